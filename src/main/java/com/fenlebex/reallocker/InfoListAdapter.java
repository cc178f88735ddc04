/*
 * Builds one row per key in the activity's notificationKeys, each showing the matching
 * notification's large icon and ticker text from notificationMap. The count, items and ids come
 * from the same key list, and each method catches its own failures, giving 0, null or -1.
 */
package com.fenlebex.reallocker;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Adapter for the compact icon list
public class InfoListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private MainSectionFragment fragment;
	private Typeface typeface;
	
	public InfoListAdapter(MainSectionFragment fragment,Typeface tf)
	{
		this.fragment=fragment;
		try
		{
			inflater = LayoutInflater.from(this.fragment.getActivity().getApplicationContext());
			typeface=tf;
		}
		catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
	}

	@Override
	public int getCount()
	{
		int count=0;
		try{
			count=fragment.activity.notificationKeys.size();
		}catch(Exception e)
		{if(MainSectionFragment.debug)e.printStackTrace();}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		Object obj=null;
		try{
			obj=fragment.activity.notificationKeys.get(position);
		}catch(Exception e)
		{if(MainSectionFragment.debug)e.printStackTrace();}
		return obj;
	}

	@Override
	public long getItemId(int position)
	{
		long id=-1;
		try{
			Object obj=fragment.activity.notificationKeys.get(position);
			NotificationInfo info=fragment.activity.notificationMap.get(obj);
			// Uses the same id rule as the expanded adapter: the entry's hash code, or -1 when the
			// lookup fails.
			id=info.hashCode();
		}catch(Exception e)
		{if(MainSectionFragment.debug)e.printStackTrace();}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view=convertView;
		InfoListViewHolder holder;
		try
		{
			Object obj=fragment.activity.notificationKeys.get(position);
			Integer key=(Integer)obj;
			NotificationInfo info=fragment.activity.notificationMap.get(key);
			if (view == null)
			{
				view = inflater.inflate(R.layout.info_list_item, null);

				holder = new InfoListViewHolder();
				holder.icon=(ImageView)view.findViewById(R.id.infoListItemIcon);
				holder.text=(TextView)view.findViewById(R.id.infoListItemText);
				holder.text.setTypeface(this.typeface);
				// The holder sits under a keyed tag because the plain tag is overwritten with the
				// notification key below.
				view.setTag(R.id.theme_grid_id_data,holder);
			}else
			{
				holder = (InfoListViewHolder)view.getTag(R.id.theme_grid_id_data);
			}
			view.setTag(key);
			// "text" plus the position is the tag MarqueeScrollListener searches for while the
			// compact list is shown; setSelected starts the marquee.
			holder.text.setTag("text"+(position));
			holder.icon.setImageBitmap(info.notification.largeIcon);
			holder.text.setText(info.notification.tickerText);
			holder.text.setSelected(true);
		}catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
		return view;
	}

}
