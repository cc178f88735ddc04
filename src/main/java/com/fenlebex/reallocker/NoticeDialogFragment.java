/*
 * Builds an alert dialog from the title and message stored in the fragment arguments, with an
 * optional icon kept in a field. Every create and newInstance overload funnels into the
 * six-argument newInstance, with icon defaulting to null, type to 0 and cancelable to true. Clicks
 * on OK and Cancel reach the host activity only if it implements NoticeDialogListener; otherwise
 * the buttons just close the dialog.
 */
package com.fenlebex.reallocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A title/message dialog with OK and Cancel buttons that reports clicks to the hosting
 * activity's NoticeDialogListener. tag carries extra data for the host (e.g. a package name).
 */
public class NoticeDialogFragment extends DialogFragment {
	/**
	 * Not in the arguments bundle, so a recreated fragment comes back with tag and icon null;
	 * callers set tag after creation.
	 */
	public String tag;
	Drawable icon;

	public static NoticeDialogFragment create(Context context, String title, String message) {
		return newInstance(context, title, message, null, 0, true);
	}

	public static NoticeDialogFragment create(Context context, String title, String message, Drawable icon, int type) {
		return newInstance(context, title, message, icon, type, true);
	}

	public static NoticeDialogFragment create(Context context, String title, String message, Drawable icon, int type, boolean cancelable) {
		return newInstance(context, title, message, icon, type, cancelable);
	}

	public static NoticeDialogFragment newInstance(Context context, String title, String message, Drawable icon, int type) {
		return newInstance(context, title, message, icon, type, true);
	}

	static NoticeDialogFragment newInstance(Context context, String title, String message, Drawable icon, int type, boolean cancelable) {
		NoticeDialogFragment fragment = new NoticeDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("type", type);
		fragment.setArguments(args);
		fragment.icon = icon;
		fragment.setCancelable(cancelable);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getArguments().getString("title"));
		builder.setMessage(getArguments().getString("message"));
		if (icon != null)
			builder.setIcon(icon);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The host is checked at click time, so a dialog shown by an activity that is not
				// a listener closes silently.
				if (getActivity() instanceof NoticeDialogListener)
					((NoticeDialogListener) getActivity()).onPositiveClick(NoticeDialogFragment.this);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (getActivity() instanceof NoticeDialogListener)
					((NoticeDialogListener) getActivity()).onNegativeClick(NoticeDialogFragment.this);
			}
		});
		return builder.create();
	}
}
