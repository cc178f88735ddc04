/*
 * Shows the detail screen for one lock-screen theme described by the launching Intent, and drives
 * its download, resume, delete, purchase and apply actions. onCreate reads the theme fields from
 * the Intent, fills the labels, wires the listeners and registers a local broadcast receiver;
 * onStart then shows the spinner with every button disabled and binds DownloadMangeService. The
 * int field themeStatus is the shared state: the status handlers write it, and
 * updateButtonsForStatus and updateApplyButton turn it into the enabled state and look of the
 * stop, delete and apply buttons. createResumeDownload hands the files still to fetch to the
 * download service, and loadThemeObject starts a polling thread that onStop interrupts and waits
 * for. Listener, receiver, connection and task objects are each built with this activity, so they
 * can reach its package-private fields and methods.
 */
package com.fenlebex.reallocker;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenlebex.reallocker.billing.BillingListener;
import com.fenlebex.reallocker.billing.InAppPurchaseHelper;

import java.util.ArrayList;

public class StartLockScreen extends FragmentActivity implements NoticeDialogListener {

	/**
	 * Read once when the class loads. A logLevel of 1 gives logEnabled true and verboseLogEnabled
	 * false; 2 or more turns on both.
	 */
	public static int logLevel = AppConfig.logLevel;
	public static boolean verboseLogEnabled = logLevel > 1;
	public static boolean logEnabled = logLevel > 0;
	static boolean sharedFlag = AppConfig.enabled;

	/**
	 * The fragment tag given to showConfirmDialog comes back through dialog.getTag(), and the
	 * click handlers compare it with these two strings to pick the action, so a dialog shown with
	 * any other tag does nothing on either button.
	 */
	static String noticeDialogTag = "NOTICE_DIALOG";
	static String downloadDialogTag = "DONWLOAD_DIALOG";

	RelativeLayout rootLayout;
	TextView titleLabel;
	TextView themeTitleLabel;
	TextView themePriceLabel;
	TextView categoryLabel;
	TextView soundLabel;
	TextView descriptionLabel;
	TextView downloadStatusLabel;
	TextView downloadStatusDescLabel;
	TextView downloadProgressLabel;
	TextView stopLabel;
	TextView deleteLabel;
	TextView applyLabel;

	ImageView soundBox;
	ImageView previewImage;
	ImageView playIcon;
	VideoView videoView;
	ImageButton applyButton;
	ImageButton stopButton;
	ImageButton deleteButton;
	ProgressBar progressBar;

	LockSettingsStore themeRecord;
	/**
	 * Comes from the "gToken" extra and is replaced by "free" for free themes;
	 * createResumeDownload returns 2 without starting anything when it is null or empty.
	 */
	String playToken;
	/**
	 * Created lazily by createResumeDownload and loadThemeObject, and closed and cleared in
	 * onDestroy.
	 */
	VlockDbHelper themeCache;
	ThemeData themeObject;
	InAppSetupTask pendingTask;
	InAppPurchaseHelper billingHelper;
	BillingListener billingListener = new PurchaseResultListener(this);
	Handler handler;
	/**
	 * Thread running ProgressPollTask, started by loadThemeObject; onStop interrupts it, joins it
	 * and clears the reference.
	 */
	Thread workerThread;
	/**
	 * refreshDownloadState cancels the previous task before it starts a new one, and onDestroy
	 * cancels the last one.
	 */
	CheckStatusTask checkStatusTask;
	DownloadMangeService downloadService;
	DownloadBroadcastReceiver downloadReceiver;
	private ServiceConnection serviceConnection = new StartLockScreenConnection(
			this);

	/**
	 * Stays -1 when the Intent has no "themeID"; refreshDownloadState treats any value of 0 or
	 * less as having nothing to download, and handleDownloadStatusIntent treats 0 separately.
	 */
	int themeId = -1;
	int photoPreviewWidth = 0;
	int photoPreviewHeight = 0;
	/**
	 * When it equals themeId, refreshDownloadState skips the status check and leaves only delete
	 * enabled, and handleDownloadStatusIntent ignores status broadcasts.
	 */
	int currentThemeId = -1;
	/**
	 * Starts at -1, or the Intent's "status"; for a value no case matches, updateButtonsForStatus
	 * disables stop and delete, and updateApplyButton changes nothing.
	 */
	int themeStatus = -1;
	String categoryName;
	String themeName;
	String samplePhotoUrl;
	String sampleVideoUrl;
	String description;
	String price;
	String sku;
	float screenScale;
	boolean isFree;
	boolean soundAvailable;

	boolean paused = false;
	/**
	 * Guards unbindService in onStop, which clears it. It is also kept across instance-state
	 * saves.
	 */
	boolean serviceBound = false;
	/**
	 * Both counters are copied from status broadcasts and read by updateDownloadStatusText;
	 * downloadedCount also decides whether delete is enabled for the incomplete and update states.
	 */
	int downloadedCount = 0;
	int totalFileCount = 0;
	boolean started = false;
	/**
	 * Set only by setProgressVisible; while true, onBackPressed does nothing.
	 */
	boolean busy = false;
	/**
	 * Starts as the Intent's "totalSize" (-1 when absent); createResumeDownload overwrites it with
	 * the summed file sizes when it has a file list.
	 */
	int totalSize = -1;
	int themeVersion = 1;

	/**
	 * Sends a local broadcast with themeId and the given state. Delivery stays within the app
	 * process. Any exception is only logged, so callers go on as if it was sent.
	 */
	void sendDownloadStateBroadcast(int themeState) {
		try {
			Intent downloadIntent = new Intent(
					"com.fenlebex.reallocker.theme.file.downloadstate.changed");
			downloadIntent.putExtra("theme_id",
					themeId);
			downloadIntent.putExtra("theme_state",
					themeState);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(downloadIntent);
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the apply label and image for a status and stores the status in themeStatus; btnEnable
	 * only decides whether the enabled state is touched, so with false the button keeps whatever
	 * enabled state it had. Status 11 changes neither label nor themeStatus and runs
	 * ApplyThemeTask with saveAsCurrent instead. A status no case matches leaves everything
	 * unchanged.
	 */
	void updateApplyButton(int status, boolean saveAsCurrent,
			boolean btnEnable) {
		try {
			// 1/5: download, 2: buy, 3: ready to apply, 4: resume,
			// 6/7: working, 10: update, 11: apply the theme
			switch (status) {
			case 1: {
				applyLabel.setText(R.string.apply_download);
				applyButton.setImageResource(R.drawable.apply_get_btn);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(true);
				}
			}
				break;
			case 2: {
				applyLabel.setText(R.string.apply_buy);
				applyButton.setImageResource(R.drawable.apply_buy_btn);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(true);
				}
			}
				break;
			case VLockConstants.THEME_STATUS_COMPLETED: {
				applyLabel.setText(R.string.apply_theme);
				applyButton.setImageResource(R.drawable.apply_apply_btn);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(true);
				}
			}
				break;
			case VLockConstants.THEME_STATUS_INCOMPLETE: {
				applyLabel.setText(R.string.apply_resume);
				applyButton.setImageResource(R.drawable.apply_get_btn);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(true);
				}
			}
				break;
			case VLockConstants.THEME_STATUS_NOT_EXIST: {
				applyLabel.setText(R.string.apply_download);
				applyButton.setImageResource(R.drawable.apply_get_btn);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(true);
				}
			}
				break;
			// Both working states disable the button rather than enable it when btnEnable is true.
			case VLockConstants.THEME_STATUS_DECRYPTING: {
				applyLabel.setText(R.string.apply_working);
				applyButton.setImageResource(R.drawable.apply_working_image);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(false);
				}
			}
				break;
			case VLockConstants.THEME_STATUS_DOWNLOADING: {
				applyLabel.setText(R.string.apply_working);
				applyButton.setImageResource(R.drawable.apply_working_image);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(false);
				}
			}
				break;
			case 10: {
				applyLabel.setText(R.string.apply_update);
				applyButton.setImageResource(R.drawable.apply_get_btn);
				themeStatus = status;
				if (btnEnable) {
					applyButton.setEnabled(true);
				}
			}
				break;
			case 11: {
				new ApplyThemeTask(this, saveAsCurrent, status).execute();
			}
				break;
			}

		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the theme id, counts and status from a status broadcast; each missing extra becomes
	 * -1. Only a broadcast for this screen's theme is acted on. For theme 0 it just posts
	 * ScreenUpdateTask; for any other theme that is not currentThemeId it stores the counts, maps
	 * the status into themeStatus and posts DownloadStatusUpdateTask on the UI thread with the
	 * per-state counts.
	 */
	void handleDownloadStatusIntent(Intent receivedIntent) {
		try {
			int targetThemeID = receivedIntent.getIntExtra(
					"theme_id", -1);
			int downloaded = receivedIntent.getIntExtra(
					"downloaded", -1);
			int downloadingCnt = receivedIntent.getIntExtra(
					"downloadingCnt", -1);
			int totalFiles = receivedIntent.getIntExtra(
					"totalFiles", -1);
			int decryptingCnt = receivedIntent.getIntExtra(
					"decryptingCnt", -1);
			int retStatus = receivedIntent.getIntExtra(
					"status", -1);

			if (logEnabled) {
				Log.d("StartLockScreen", "targetThemeID=" + targetThemeID);
			}

			if (logEnabled) {
				Log.d("StartLockScreen", "downloaded=" + downloaded);
			}

			if (logEnabled) {
				Log.d("StartLockScreen", "downloadingCnt=" + downloadingCnt);
			}

			if (logEnabled) {
				Log.d("StartLockScreen", "totalFiles=" + totalFiles);
			}

			if (logEnabled) {
				Log.d("StartLockScreen", "decryptingCnt=" + decryptingCnt);
			}

			if (logEnabled) {
				Log.d("StartLockScreen", "retStatus=" + retStatus);
			}

			// A broadcast for another theme is ignored, and so is one without "theme_id" (read as
			// -1), unless this screen's themeId is also -1.
			if (targetThemeID == themeId) {
				if (themeId == 0) {
					runOnUiThread(new ScreenUpdateTask(this));
				} else if (themeId != currentThemeId) {
					// The counts are stored before DownloadStatusUpdateTask is posted, so the task reads the
					// values from this broadcast.
					totalFileCount = totalFiles;
					downloadedCount = downloaded;
					CheckStatusResult result = new CheckStatusResult();
					result.themeId = targetThemeID;
					result.valid = true;
					result.decryptingCount = decryptingCnt;
					result.downloadingCount = downloadingCnt;

					// A status outside these five cases leaves themeStatus at its earlier value,
					// but the update task is still posted.
					switch (retStatus) {
					case VLockConstants.THEME_STATUS_COMPLETED: {
						if (logEnabled) {
							Log.d("StartLockScreen",
									"CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_COMPLETED");
						}
						themeStatus = VLockConstants.THEME_STATUS_COMPLETED;
					}
						break;
					case VLockConstants.THEME_STATUS_INCOMPLETE:
						if (logEnabled) {
							Log.d("StartLockScreen",
									"CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_INCOMPLETE");
						}
						themeStatus = VLockConstants.THEME_STATUS_INCOMPLETE;
						break;
					case VLockConstants.THEME_STATUS_NOT_EXIST:
						if (logEnabled) {
							Log.d("StartLockScreen",
									"CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_NOT_EXIST");
						}
						themeStatus = VLockConstants.THEME_STATUS_NOT_EXIST;
						break;

					case VLockConstants.THEME_STATUS_DECRYPTING:
						if (logEnabled) {
							Log.d("StartLockScreen",
									"CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_DECRYPTING");
						}
						themeStatus = VLockConstants.THEME_STATUS_DECRYPTING;
						break;
					case VLockConstants.THEME_STATUS_DOWNLOADING:
						if (logEnabled) {
							Log.d("StartLockScreen",
									"CheckStatusTask onPostExecute VLockConstants.THEME_STATUS_DOWNLOADING");
						}
						themeStatus = VLockConstants.THEME_STATUS_DOWNLOADING;
						break;
					}

					runOnUiThread(new DownloadStatusUpdateTask(this, result));

				}
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the text "NN files / NN files downloaded. Currently ..." from downloadedCount and
	 * totalFileCount, followed by what the service is doing now. It reads the counters from the
	 * fields, not from result.
	 */
	void updateDownloadStatusText(CheckStatusResult result) {
		try {
			String dlStatus;

			// When both counters are zero the text reads "00 files / 01 files".
			if (downloadedCount == 0 && totalFileCount == 0) {
				dlStatus = String.format("%02d files / %02d files", 0, 1);

			} else if (downloadedCount == 0 && totalFileCount == 0) {
				dlStatus = "0 files / ? files";

			} else {
				// Shows one more than downloadedCount: 2 downloaded of 5 gives "03 files / 05
				// files". If the broadcast lacked both counts they are -1 and the text becomes "00
				// files / -1 files".
				dlStatus = String.format("%02d files / %02d files",
						downloadedCount + 1, totalFileCount);

			}

			if (logEnabled) {
				Log.d("StartLockScreen", "dlStatus=" + dlStatus);
			}

			String dlDescription = "";
			// Downloading takes precedence over decrypting; with neither, or with no result, the
			// sentence ends right after "Currently ".
			if (result != null && result.downloadingCount > 0) {
				dlDescription += getString(R.string.download_status_downloading);
			} else if (result != null && result.decryptingCount > 0) {
				dlDescription += getString(R.string.download_status_decrypting);
			}

			downloadStatusDescLabel.setText(dlStatus + " downloaded. "
					+ "Currently " + dlDescription);

			// The progress label is cleared when there is no result or when the result reports the
			// completed status.
			if (result == null
					|| (result != null && result.status == VLockConstants.THEME_STATUS_COMPLETED)) {
				downloadProgressLabel.setText("");
			}

		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	void showConfirmDialog(String title, String confirmText, String tag) {
		try {
			NoticeDialogFragment dlg = NoticeDialogFragment.create(this, title,
					confirmText);
			// Show the dialog.
			dlg.show(getSupportFragmentManager(), tag);
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the stop and delete buttons change here; the resume flag is written to the log only.
	 */
	void setDownloadButtonsEnabled(final boolean resume,
			final boolean stop, final boolean delete) {
		try {
			if (logEnabled) {
				Log.d("StartLockScreen", "setDLBtnState resumeOn=" + resume
						+ ", stopOn=" + stop + ", deleteOn=" + delete);
			}

			stopButton.setEnabled(stop);
			deleteButton.setEnabled(delete);
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * true shows the spinner and disables stop, delete and apply; false hides it and rebuilds all
	 * three buttons from themeStatus. Unlike setProgressVisible it does not touch busy, so back
	 * still works while loading.
	 */
	void setLoading(boolean loading) {
		try {
			progressBar.setVisibility(loading ? ProgressBar.VISIBLE
					: ProgressBar.GONE);
			if (loading) {
				stopButton.setEnabled(false);
				deleteButton.setEnabled(false);
				applyButton.setEnabled(false);
			} else {
				updateButtonsForStatus();
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Also sets busy, so onBackPressed does nothing while this spinner is shown.
	 */
	final void setProgressVisible(boolean show) {
		try {
			progressBar
					.setVisibility((show) ? ProgressBar.VISIBLE : ProgressBar.GONE);
			busy = show;
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Cancelling first makes sure only the newest CheckStatusTask is running. A theme other than
	 * currentThemeId gets a new task with parameters {themeId, 1}; the current theme just hides
	 * the spinner with stop off and delete on, leaving apply unchanged; a themeId of 0 or less
	 * hides the spinner and enables only apply.
	 */
	final void refreshDownloadState() {
		try {
			if (checkStatusTask != null) {
				checkStatusTask.cancel(true);
			}

			if (themeId > 0 && themeId != currentThemeId) {
				checkStatusTask = new CheckStatusTask(this, this);
				Integer[] procParams = { themeId, 1 };
				checkStatusTask.execute(procParams);
			} else if (themeId > 0 && themeId == currentThemeId) {
				progressBar.setVisibility(ProgressBar.GONE);
				stopButton.setEnabled(false);
				deleteButton.setEnabled(true);
			} else {
				progressBar.setVisibility(ProgressBar.GONE);
				stopButton.setEnabled(false);
				deleteButton.setEnabled(false);
				applyButton.setEnabled(true);
			}
			
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	// Returns 1 when the download was started, 2 without a token or on failure,
	// 3 when there is not enough space.
	final int createResumeDownload() {
		try {
			int retStatus = 1;
			if (playToken == null || playToken.length() <= 0) {
				retStatus = 2;
				return retStatus;
			}

			if (logEnabled) {
				Log.d("StartLockScreen", "createResumeDL glToken length=" + playToken.length());
			}
			if (themeCache == null) {
				themeCache = VlockDbHelper.getInstance(getApplicationContext());
			}

			// Loads only the files the theme still has to fetch, using FILTER_TO_FETCH.
			themeObject = themeCache
					.loadThemeInfoWithFilter(themeId, ThemeFile.FILTER_TO_FETCH);

			if (themeObject != null && themeObject.files != null
					&& themeObject.files.size() > 0 && playToken != null
					&& playToken.length() > 0) {

				if (logEnabled) {
					Log.d("StartLockScreen", "createResumeDL has thmObj");
				}

				totalSize = 0;
				ArrayList<Integer> toDLList = new ArrayList<Integer>();
				boolean imageFound = false;
				// Lists the videoId of each non-.png file with a videoId of 0 or more, and counts
				// every file's size, even one with a negative videoId that is not listed. Example:
				// a.mp4 (id 3, 100), b.png (id 4, 20) and c (id -1, 5) give list [3], totalSize
				// 125, and an image found.
				for (int ii = 0; ii < themeObject.files.size(); ii++) {
					ThemeFile theFile = (ThemeFile) themeObject.files.get(ii);
					if (theFile.videoId >= 0 && !theFile.fileName.contains(".png")) {
						toDLList.add(theFile.videoId);
					} else if (theFile.videoId >= 0
							&& theFile.fileName.contains(".png")) {
						imageFound = true;
					}
					totalSize += theFile.fileSize;
				}

				// Check if space is available
				boolean hasSpace = VLockUtils.hasEnoughSpace(
						getApplicationContext(), (long) totalSize);
				if (!hasSpace) {
					retStatus = 3;
					return retStatus;
				}

				// The fixed value 999999 goes last in the list, and only when at least one .png
				// file with a videoId of 0 or more was seen, so [3] in the example becomes [3,
				// 999999].
				if (imageFound) {
					toDLList.add(999999);
				}

				Intent downloadIntent = new Intent(getApplicationContext(),
						DownloadMangeService.class);
				downloadIntent.putExtra("themeID",
						String.valueOf(themeObject.id));
				downloadIntent.putExtra("playToken",
						playToken);
				downloadIntent.putExtra("download_theme_files",
						toDLList);
				// The service's "isFree" flag is true exactly when the token is the "free" value
				// that onCreate sets for free themes.
				downloadIntent.putExtra("isFree",
						playToken.equals("free") ? true : false);
				startService(downloadIntent);
				// Replaces themeObject with the full theme record and starts a new
				// ProgressPollTask thread.
				loadThemeObject();
				retStatus = 1;
			} else if (playToken != null && playToken.length() > 0) {
				// Check if space is available
				boolean hasSpace = VLockUtils.hasEnoughSpace(
						getApplicationContext(), (long) totalSize);
				if (!hasSpace) {
					retStatus = 3;
					return retStatus;
				}

				Intent downloadIntent = new Intent(getApplicationContext(),
						DownloadMangeService.class);
				downloadIntent.putExtra("themeID",
						String.valueOf(themeId));
				downloadIntent.putExtra("playToken",
						playToken);
				downloadIntent.putExtra("fileNo", "0");
				downloadIntent.putExtra("isFree",
						playToken.equals("free") ? true : false);
				startService(downloadIntent);
				loadThemeObject();
				retStatus = 1;
			} else {
				retStatus = 2;
			}

			// Both start paths end by broadcasting state 7 for this theme before returning 1.
			sendDownloadStateBroadcast(7);

			return retStatus;

		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}

		return 2;
	}

	/**
	 * Maps themeStatus to the resume, stop and delete flags, then redraws the apply button with
	 * btnEnable true. For the incomplete state and status 10, delete is enabled only once at least
	 * one file has been downloaded.
	 */
	final void updateButtonsForStatus() {
		try {
			switch (themeStatus) {
			case 1:
				setDownloadButtonsEnabled(true, false, false);
				break;
			case 2:
				setDownloadButtonsEnabled(false, false, false);
				break;
			case VLockConstants.THEME_STATUS_COMPLETED:
				setDownloadButtonsEnabled(false, false, true);
				break;
			case VLockConstants.THEME_STATUS_INCOMPLETE:
				setDownloadButtonsEnabled(true, false, downloadedCount > 0);
				break;
			case VLockConstants.THEME_STATUS_NOT_EXIST:
				setDownloadButtonsEnabled(true, false, false);
				break;
			case VLockConstants.THEME_STATUS_DECRYPTING:
				setDownloadButtonsEnabled(false, false, false);
				break;
			case VLockConstants.THEME_STATUS_DOWNLOADING:
				setDownloadButtonsEnabled(false, true, false);
				break;
			case 10:
				setDownloadButtonsEnabled(true, false, downloadedCount > 0);
				break;
			default:
				setDownloadButtonsEnabled(false, false, false);
			}

			updateApplyButton(themeStatus, false, true);

		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the full record for themeId (not only the files to fetch) into themeObject, then
	 * starts the polling thread kept in workerThread. Each call starts another thread.
	 */
	final void loadThemeObject() {
		try {
			if (themeCache == null) {
				themeCache = VlockDbHelper.getInstance(getApplicationContext());
			}

			themeObject = themeCache.loadThemeInfo(themeId);

			workerThread = new Thread(new ProgressPollTask(this));
			workerThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A confirmed notice dialog runs DeleteThemeTask and a confirmed download dialog runs
	 * ResumeDownloadTask. A dialog with a null tag throws in equals, which is caught and logged.
	 */
	@Override
	public void onPositiveClick(NoticeDialogFragment dialog) {
		try {
			String tag = dialog.getTag();
			if (tag.equals(noticeDialogTag)) {
				new DeleteThemeTask(this).execute();
			} else if (tag.equals(downloadDialogTag)) {
				new ResumeDownloadTask(this).execute();
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Declining the notice dialog does nothing; declining the download dialog rebuilds the buttons
	 * from themeStatus.
	 */
	@Override
	public void onNegativeClick(NoticeDialogFragment dialog) {
		try {
			String tag = dialog.getTag();
			if (tag.equals(noticeDialogTag)) {

			} else if (tag.equals(downloadDialogTag)) {
				updateButtonsForStatus();
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * The billing helper sees each result first, and super gets only what it does not handle. When
	 * billingHelper is null, super is not called at all.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (billingHelper != null) {
				if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					if (logEnabled) {
						Log.d("StartLockScreen", "onActivityResult handled by IABUtil.");
					}
				}
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * While busy is true the press is ignored; otherwise the activity finishes and its view tree
	 * is released at once rather than waiting for onDestroy.
	 */
	@Override
	public void onBackPressed() {
		try {
			if (!busy) {
				finish();
				
				if (rootLayout != null) {
					VLockUtils.releaseViewTree(rootLayout);
					rootLayout = null;
				}
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads every theme field from the Intent, using -1 for missing ids, status and size, 1 for
	 * the version and false for the flags. Any exception during setup is logged and ends the
	 * activity with finish().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			if (logEnabled) {
				Log.d("StartLockScreen", "onCreate");
			}

			setContentView(R.layout.theme_setting_layout);
			screenScale = getResources().getDisplayMetrics().density;

			rootLayout = (RelativeLayout) findViewById(R.id.themeSettingRoot);

			titleLabel = (TextView) findViewById(R.id.themeSettingTitleLabel);
			themeTitleLabel = (TextView) findViewById(R.id.themeSettingThemeTitleLabel);
			themePriceLabel = (TextView) findViewById(R.id.themeSettingThemePriceLabel);
			categoryLabel = (TextView) findViewById(R.id.themeSettingThemeCategoryLabel);
			soundLabel = (TextView) findViewById(R.id.themeSettingThemeSoundLabel);
			descriptionLabel = (TextView) findViewById(R.id.themeSettingDescLabel);
			downloadStatusLabel = (TextView) findViewById(R.id.themeSettingDownloadStatusLabel);
			downloadStatusDescLabel = (TextView) findViewById(R.id.themeSettingDonwloadStatusDescLabel);
			downloadProgressLabel = (TextView) findViewById(R.id.themeSettingDonwloadProgressLabel);
			stopLabel = (TextView) findViewById(R.id.themeSettingStopLabel);
			deleteLabel = (TextView) findViewById(R.id.themeSettingDeleteLabel);
			applyLabel = (TextView) findViewById(R.id.themeSettingApplyLabel);

			soundBox = (ImageView) findViewById(R.id.themeSettingThemeSoundBox);
			previewImage = (ImageView) findViewById(R.id.themeSettingPreviewImageView);
			playIcon = (ImageView) findViewById(R.id.themeSettingPlayIcon);
			videoView = (VideoView) findViewById(R.id.themeSettingVideoView);
			applyButton = (ImageButton) findViewById(R.id.themeSettingApplyBtn);
			stopButton = (ImageButton) findViewById(R.id.themeSettingStopBtn);
			deleteButton = (ImageButton) findViewById(R.id.themeSettingDeleteBtn);
			progressBar = (ProgressBar) findViewById(R.id.themeSettingProgressBar);

			// The font is loaded from the app's assets and applied to every label, including the
			// download status labels.
			Typeface font = Typeface.createFromAsset(getAssets(),
					"fonts/NothingYouCouldDo.ttf");
			titleLabel.setTypeface(font);
			themeTitleLabel.setTypeface(font);
			themePriceLabel.setTypeface(font);
			categoryLabel.setTypeface(font);
			soundLabel.setTypeface(font);
			descriptionLabel.setTypeface(font);

			downloadStatusLabel.setTypeface(font);
			downloadStatusDescLabel.setTypeface(font);
			stopLabel.setTypeface(font);
			deleteLabel.setTypeface(font);
			applyLabel.setTypeface(font);
			downloadProgressLabel.setTypeface(font);

			Intent settingIntent = getIntent();
			themeId = settingIntent.getIntExtra("themeID",
					-1);
			categoryName = settingIntent
					.getStringExtra("categoryName");
			isFree = settingIntent.getBooleanExtra("isFree", false);
			soundAvailable = settingIntent.getBooleanExtra(
					"soundAvailable", false);
			themeName = settingIntent
					.getStringExtra("themeName");
			samplePhotoUrl = settingIntent
					.getStringExtra("samplePhotoURL");
			sampleVideoUrl = settingIntent
					.getStringExtra("sampleVideoURL");
			description = settingIntent
					.getStringExtra("description");
			price = settingIntent.getStringExtra("price");
			currentThemeId = settingIntent.getIntExtra(
					"currentThemeID", -1);
			themeStatus = settingIntent.getIntExtra(
					"status", -1);
			playToken = settingIntent.getStringExtra("gToken");
			sku = settingIntent.getStringExtra("sku");
			totalSize = settingIntent.getIntExtra("totalSize",
					-1);
			themeVersion = settingIntent.getIntExtra(
					"themeVersion", 1);

			// Free themes use the token "free", which passes createResumeDownload's token check
			// and sets the service's isFree flag.
			if (isFree) {
				playToken = "free";
			}

			if (categoryName != null) {
				categoryLabel.setText(categoryName);
			}

			if (isFree) {
				themePriceLabel.setText(R.string.free);
			} else {
				if (price != null && price.length() > 0) {
					themePriceLabel.setText(price);
				} else {
					themePriceLabel.setText(R.string.buy);
				}
			}

			if (!soundAvailable) {
				soundBox.setVisibility(ImageView.GONE);
				soundLabel.setVisibility(TextView.GONE);
			}

			if (themeName != null) {
				themeTitleLabel.setText(themeName);
			}

			if (description != null) {
				descriptionLabel.setText(description);
			}

			previewImage.setOnTouchListener(new VideoTouchListener(this));

			videoView.setOnCompletionListener(new PreviewVideoCompletionListener(this));
			videoView.setOnErrorListener(new PreviewVideoErrorListener(this));
			videoView.setOnPreparedListener(new PreviewVideoPreparedListener(this));

			applyButton.setOnClickListener(new ThemeButtonClickListener(this));
			stopButton.setOnClickListener(new StartDownloadClickListener(this));
			deleteButton.setOnClickListener(new DeleteClickListener(this));

			// The play icon is hidden when there is no preview video URL.
			if (sampleVideoUrl == null || sampleVideoUrl.length() <= 0) {
				playIcon.setVisibility(ImageView.GONE);
			}

			// The receiver is registered here and unregistered only in onDestroy, so it still
			// receives broadcasts while the activity is stopped.
			downloadReceiver = new DownloadBroadcastReceiver(this);
			IntentFilter downloadFilter = new IntentFilter(
					"com.fenlebex.reallocker.theme.file_decrypt.finished");
			downloadFilter.addAction("com.fenlebex.reallocker.theme.download.completed");
			downloadFilter.addAction("com.fenlebex.reallocker.theme.file_download.error");
			downloadFilter
					.addAction("com.fenlebex.reallocker.theme.setting.file_decrypt.finished");
			downloadFilter.addAction("com.fenlebex.reallocker.lockscreen.start");
			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(downloadReceiver, downloadFilter);

			// The apply button first reflects the Intent's status, before any status check or
			// broadcast arrives.
			updateApplyButton(themeStatus, false, true);

		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}

			finish();
		}
	}

	/**
	 * Unregisters the receiver, closes the database helper, cancels the status task, releases the
	 * views and drops the references. super.onDestroy sits in finally so it runs even if a step
	 * throws.
	 */
	@Override
	protected void onDestroy() {
		if (logEnabled) {
			Log.d("StartLockScreen", "onDestroy");
		}
		try {
			if (downloadReceiver != null) {
				LocalBroadcastManager.getInstance(getApplicationContext())
						.unregisterReceiver(downloadReceiver);
				downloadReceiver = null;
			}

			if (themeCache != null) {
				themeCache.close();
				themeCache = null;
			}

			if (checkStatusTask != null) {
				checkStatusTask.cancel(true);
				checkStatusTask = null;
			}
			
			if (rootLayout != null) {
				VLockUtils.releaseViewTree(rootLayout);
				rootLayout = null;
			}

			titleLabel = null;
			themeTitleLabel = null;
			themePriceLabel = null;
			categoryLabel = null;
			soundLabel = null;
			descriptionLabel = null;
			downloadStatusLabel = null;
			downloadStatusDescLabel = null;
			stopLabel = null;
			deleteLabel = null;
			applyLabel = null;

			categoryName = null;
			themeName = null;
			samplePhotoUrl = null;
			sampleVideoUrl = null;
			description = null;
			price = null;

			soundBox = null;
			previewImage = null;
			playIcon = null;
			videoView = null;
			applyButton = null;
			stopButton = null;
			deleteButton = null;
			progressBar = null;
			themeRecord = null;
			playToken = null;
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		} finally {
			super.onDestroy();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			if (logEnabled) {
				Log.d("StartLockScreen", "onNewIntent");
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (logEnabled) {
			Log.d("StartLockScreen", "onPause");
		}
	}

	/**
	 * Each value is read only when its key is present, so a missing key keeps the value onCreate
	 * set. The keys must match those written in onSaveInstanceState, including "mScale", "glToken"
	 * and "mDLBound".
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		try {
			if (inState.containsKey("categoryName"))
				categoryName = inState.getString("categoryName");

			if (inState.containsKey("isFree"))
				isFree = inState.getBoolean("isFree");

			if (inState.containsKey("soundAvailable"))
				soundAvailable = inState.getBoolean("soundAvailable");

			if (inState.containsKey("themeID"))
				themeId = inState.getInt("themeID");

			if (inState.containsKey("themeName"))
				themeName = inState.getString("themeName");

			if (inState.containsKey("samplePhotoURL"))
				samplePhotoUrl = inState.getString("samplePhotoURL");

			if (inState.containsKey("sampleVideoURL"))
				sampleVideoUrl = inState.getString("sampleVideoURL");

			if (inState.containsKey("description"))
				description = inState.getString("description");

			if (inState.containsKey("price"))
				price = inState.getString("price");

			if (inState.containsKey("mScale"))
				screenScale = inState.getFloat("mScale");

			if (inState.containsKey("photoPreviewWidth"))
				photoPreviewWidth = inState.getInt("photoPreviewWidth");

			if (inState.containsKey("photoPreviewHeight"))
				photoPreviewHeight = inState.getInt("photoPreviewHeight");

			if (inState.containsKey("currentThemeID"))
				currentThemeId = inState.getInt("currentThemeID");

			if (inState.containsKey("status"))
				themeStatus = inState.getInt("status");

			if (inState.containsKey("glToken"))
				playToken = inState.getString("glToken");

			if (inState.containsKey("mDLBound"))
				serviceBound = inState.getBoolean("mDLBound");

			if (inState.containsKey("downloadedNum"))
				downloadedCount = inState.getInt("downloadedNum");

			if (inState.containsKey("totalFileNum"))
				totalFileCount = inState.getInt("totalFileNum");

			if (inState.containsKey("totalSize")) {
				totalSize = inState.getInt("totalSize");
			}
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (logEnabled) {
				Log.d("StartLockScreen", "onResume");
			}

			paused = false;
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null strings are not written; the containsKey checks on restore then leave those fields
	 * unchanged. super runs after the fields are saved, even if saving throws.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			if (categoryName != null)
				outState.putString("categoryName", categoryName);

			outState.putBoolean("isFree", isFree);
			outState.putBoolean("soundAvailable", soundAvailable);
			outState.putInt("themeID", themeId);

			if (themeName != null)
				outState.putString("themeName", themeName);

			if (samplePhotoUrl != null)
				outState.putString("samplePhotoURL", samplePhotoUrl);

			if (sampleVideoUrl != null)
				outState.putString("sampleVideoURL", sampleVideoUrl);

			if (description != null)
				outState.putString("description", description);

			if (price != null)
				outState.putString("price", price);

			outState.putFloat("mScale", screenScale);
			outState.putInt("photoPreviewWidth", photoPreviewWidth);
			outState.putInt("photoPreviewHeight", photoPreviewHeight);
			outState.putInt("currentThemeID", currentThemeId);
			outState.putInt("status", themeStatus);

			if (playToken != null)
				outState.putString("glToken", playToken);

			outState.putBoolean("mDLBound", serviceBound);
			outState.putInt("downloadedNum", downloadedCount);
			outState.putInt("totalFileNum", totalFileCount);
			outState.putInt("totalSize", totalSize);
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * The spinner shows with all buttons disabled until something calls setLoading(false) or
	 * updateButtonsForStatus. BIND_AUTO_CREATE creates the service if it is not running.
	 * serviceBound is not set here, and onStop unbinds only when it is true.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			setLoading(true);

			started = true;
			Intent lockIntent = new Intent(getApplicationContext(),
					DownloadMangeService.class);
			bindService(lockIntent, serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unbinds the service, then interrupts the polling thread and waits in join until it returns,
	 * which blocks the UI thread for that time. super.onStop is outside the try, so it runs even
	 * when a step throws.
	 */
	@Override
	protected void onStop() {
		try {
			if (logEnabled) {
				Log.d("StartLockScreen", "onStop");
			}
			
			paused = true;

			if (serviceBound) {
				unbindService(serviceConnection);
				serviceBound = false;
			}

			if (workerThread != null) {
				workerThread.interrupt();
				workerThread.join();
				workerThread = null;
			}

			downloadProgressLabel.setText("");
			
			System.gc();
		} catch (Exception e) {
			if (logEnabled) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	/**
	 * On the first focus gain after layout, records the preview size and starts PhotoPreviewTask
	 * on a new thread. If either size is still 0, the next focus gain measures again and starts
	 * another thread. After a restore with saved nonzero sizes, no thread is started here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			try {
				if (photoPreviewWidth == 0 || photoPreviewHeight == 0) {
					photoPreviewWidth = previewImage.getWidth();
					photoPreviewHeight = previewImage.getHeight();

					Thread puller = new Thread(new PhotoPreviewTask(this));
					puller.start();
				}
			} catch (Exception e) {
				if (logEnabled) {
					e.printStackTrace();
				}
			}
		}
	}

}
