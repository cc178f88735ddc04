/*
 * Writes the chosen theme into LockSettingsStore off the UI thread, then updates
 * UserVideoSettingActivity on the UI thread. On success it sets currentUserTheme and shows a
 * confirmation toast. On failure it clears the flag and shows an error toast. The task clears
 * activity.applyTask whether it finishes or is cancelled, so a new task can be started.
 * doInBackground, onPostExecute and onCancelled each forward to a named method.
 */
package com.fenlebex.reallocker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Saves the current themeId as the active theme, marks the user theme as in use, and reports the
 * outcome with a toast.
 */
class ApplyUserThemeTask  extends AsyncTask<Void, Void, Boolean> {

	final UserVideoSettingActivity activity;
	boolean shouldApply = false;
	
	public ApplyUserThemeTask(UserVideoSettingActivity activity, boolean shouldApply) {
		super();
		this.activity = activity;
		this.shouldApply = shouldApply;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return saveUserTheme(params);
	}

	
	protected Boolean saveUserTheme(Void... params) {
		// Starts true and becomes false only if writing a setting throws.
		Boolean result = true;
		
		try {
			// The store is fetched lazily and kept on the activity, so later tasks reuse it.
			if (this.activity.settingsStore == null)  this.activity.settingsStore = LockSettingsStore.getInstance(this.activity.getApplicationContext()); 
			// If the second put throws, theme_id has already been changed while the result still
			// reports failure.
			this.activity.settingsStore.putInt("theme_id", this.activity.themeId);
			this.activity.settingsStore.putBoolean("using_user_theme", true);
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			result = false;
		}

		return result;
	}  
	
	@Override
	protected void onCancelled() {
		// super.onCancelled(result) in onThemeCancelled calls this no-argument version, so on
		// cancel applyTask is cleared twice, which does no harm.
		super.onCancelled();    
		this.activity.applyTask = null;  
	}     

	protected void onThemeSaved(Boolean result) {
		try {
			Context appContext = this.activity.getApplicationContext();
			// saveUserTheme always returns a non-null Boolean, so unboxing here cannot throw.
			if (result == true) {
				this.activity.currentUserTheme = true;
				Toast.makeText(appContext, R.string.applyed_message, Toast.LENGTH_SHORT).show(); 
			} else {
				try {
					this.activity.currentUserTheme = false;
					Toast.makeText(appContext, R.string.applyed_error_message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
				}
			}
		} catch (Exception e) {
			if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
		} finally {
			// applyTask is cleared and saving is re-enabled on every outcome, including when a
			// toast fails.
			try {
				this.activity.applyTask = null;  
				this.activity.saveBtn.setEnabled(true);
			} catch (Exception e) {
				if (UserVideoSettingActivity.debugLogging) { e.printStackTrace(); }
			}
		}
	}

	protected void onThemeCancelled(Boolean result) {  
		// On cancel only applyTask is cleared, and the save button keeps whatever state it had.
		super.onCancelled(result);     
		this.activity.applyTask = null;  
		
	}     

	@Override
	protected void onPostExecute(Boolean result) {
		onThemeSaved(result);
	}

	@Override
	protected void onCancelled(Boolean result) {
		onThemeCancelled(result);
	}
}
