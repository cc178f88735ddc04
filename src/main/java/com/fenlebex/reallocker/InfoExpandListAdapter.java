/*
 * Supplies the expanded rows of the notification list, one per key in the activity's
 * notificationKeys, and looks each entry up in notificationMap. getView fills a row with the icon,
 * app label, age, ticker text and extra values, and attaches a swipe touch listener to each newly
 * inflated row. Each method catches its own exceptions and falls back to 0, null or -1.
 */
package com.fenlebex.reallocker;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public class InfoExpandListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private MainSectionFragment fragment;
	private Typeface typeface;
	
	public InfoExpandListAdapter(MainSectionFragment fragment,Typeface tf)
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
		// The row id is the NotificationInfo's hash code; -1 results when the key or entry is
		// missing.
		id=info.hashCode();
		}catch(Exception e)
		{if(MainSectionFragment.debug)e.printStackTrace();}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view=convertView;
		InfoExpandViewHolder holder;
		try
		{
			Object obj=fragment.activity.notificationKeys.get(position);
			Integer key=(Integer)obj;
			NotificationInfo info=fragment.activity.notificationMap.get(key);
			if (view == null)
			{
				view = inflater.inflate(R.layout.info_expand_list_item, null);

				holder = new InfoExpandViewHolder();
				holder.icon=(ImageView)view.findViewById(R.id.infoExpandListItemIcon);
				holder.appText=(TextView)view.findViewById(R.id.infoExpandListItemAppText);
				holder.timestampText=(TextView)view.findViewById(R.id.infoExpandListItemTimestampText);
				holder.titleText=(TextView)view.findViewById(R.id.infoExpandListItemTitleText);
				holder.descriptionText=(TextView)view.findViewById(R.id.infoExpandListItemDescriptionText);
				holder.appText.setTypeface(this.typeface);
				holder.timestampText.setTypeface(this.typeface);
				holder.titleText.setTypeface(this.typeface);
				holder.descriptionText.setTypeface(this.fragment.activity.fontOregano);
				// The holder goes under a keyed tag so that the plain tag stays free for the
				// notification key set below.
				view.setTag(R.id.theme_grid_id_data,holder);
				view.setDrawingCacheEnabled(true);
				// attach a touch listener to the view
				ExpandItemSwipeTouchListener swipeListener=new ExpandItemSwipeTouchListener(
					 fragment.activity.getApplicationContext(),
					 fragment.activity.scale,
					 view,
				     fragment);
				swipeListener.attachFragment(fragment);
				// The swipe listener is created only when a row is inflated, so recycled rows keep
				// theirs. It is also stored under R.id.expand_listener, and each new row starts
				// with its removing flag false.
				view.setOnTouchListener(swipeListener);
				view.setTag(R.id.expand_listener,swipeListener);
				view.setTag(R.id.removing,Boolean.valueOf(false));
				
			}else
			{
				holder = (InfoExpandViewHolder)view.getTag(R.id.theme_grid_id_data);
			}
			view.setTag(key);
			// These position-based tags are what MarqueeScrollListener looks up with
			// findViewWithTag while the expanded list is shown; being selected starts the marquee.
			holder.appText.setTag("appText"+(position));
			holder.titleText.setTag("titleText"+(position));
			holder.descriptionText.setTag("contentText"+(position));
			holder.appText.setSelected(true);
			holder.titleText.setSelected(true);
			holder.descriptionText.setSelected(true);
			
			// display time after noficiation was sent.
			Long  currentTimestamp=Long.valueOf((new Date()).getTime());
			// The age is the current time minus the notification's when, in milliseconds, shown in
			// the largest fitting unit. For example, 7,500,000 ms gives 7500 seconds, then 125
			// minutes, then 2 hours, which stays because 2 is not above 23.
			Long timestamp=currentTimestamp-info.notification.when;
			Long timestampLabel=timestamp/1000;
			holder.timestampText.setText(timestampLabel+fragment.activity.getString(R.string.seconds_ago));
			if(timestampLabel>59)
			{
				timestampLabel=timestampLabel/60;
				holder.timestampText.setText(timestampLabel+fragment.activity.getString(R.string.min_ago));
				if(timestampLabel>59)
				{
					timestampLabel=timestampLabel/60;holder.timestampText.setText(timestampLabel+fragment.activity.getString(R.string.hour_ago));
					if(timestampLabel>23)
					{
						timestampLabel=timestampLabel/24;holder.timestampText.setText(timestampLabel+fragment.activity.getString(R.string.day_ago));
					}
				}
			}
			// set the text view values from the notification object.
			holder.icon.setImageBitmap(info.notification.largeIcon);
			holder.appText.setText(info.appLabel);
			holder.titleText.setText(info.notification.tickerText);
			holder.descriptionText.setText(info.extraValues.toString());
			// keep the marquee of the text views running.
			holder.appText.setSelected(true);
			holder.titleText.setSelected(true);
			holder.descriptionText.setSelected(true);
		}catch(Exception e)
		{
			if(MainSectionFragment.debug)e.printStackTrace();
		}
		return view;
	}

}
