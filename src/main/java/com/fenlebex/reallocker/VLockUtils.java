/*
 * Static helpers for a lock-screen app. They switch the lock-screen activity on and launch it,
 * show simple dialogs, and detach drawables from views, but most of the code runs a theme
 * pipeline. Theme files are queued with the system DownloadManager into an external "download"
 * folder, then either copied into an external "themes" folder or AES-decrypted into a private
 * internal folder, where JSON manifests are parsed into ThemeData. Status helpers merge the
 * database's file states, the files actually on disk, active DownloadManager rows and the download
 * service's counters into one integer status. Nearly every method swallows its exceptions and
 * reports failure as false, null or -1, printing details only when debugLog is set.
 */
package com.fenlebex.reallocker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fenlebex.reallocker.billing.Purchase;

/**
 * Every member is static, and the only state is the three log switches below.
 */
public class VLockUtils {
	/**
	 * Copied from AppConfig once, when the class loads. verbose and debugLog are derived in the
	 * same static initialisation, so assigning debugLevel later does not change them.
	 */
	static public int debugLevel = AppConfig.logLevel;
	/**
	 * True for level 2 and above.
	 */
	static public boolean verbose = debugLevel > 1;
	/**
	 * True for level 1 and above; it gates almost every log line and stack trace in this class.
	 */
	static public boolean debugLog = debugLevel > 0;
	/**
	 * Flips the manifest enabled state of LockScreenAppActivity through PackageManager.
	 * DONT_KILL_APP keeps the running process alive when the component state changes. A failure is
	 * only printed when debugLog is set, so callers get no signal that the switch did not happen.
	 */
	public static void setLockScreenEnabled(Context context, boolean enabled) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ComponentName componentName = new ComponentName(context,
					LockScreenAppActivity.class);
			packageManager.setComponentEnabledSetting(componentName,
					enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}
	/**
	 * Enables the lock-screen component, then sends the in-app start broadcast, then launches
	 * SplashActivity with the boolean extra "intent_start_lock" set to true. The component is
	 * enabled before either of the other two steps.
	 */
	public static void startLockScreen(Context context) {
		try {
			Intent intent = new Intent(context, SplashActivity.class);
			// Required because the context may be a service or receiver rather than an Activity,
			// and starting an activity from such a context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("intent_start_lock", true);
			setLockScreenEnabled(context, true);

			Intent intent2 = new Intent("com.fenlebex.reallocker.lockscreen.start");
			// LocalBroadcastManager delivers only to receivers registered inside this process,
			// never to other apps.
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
			context.startActivity(intent);
		} catch (Exception e) {
			// Unlike almost every other handler in this class, this one prints even when debugLog
			// is off.
			e.printStackTrace();
		}
	}
	/**
	 * Builds a titled dialog with a single positive button labelled from R.string.yes, using an
	 * EmptyClickListener. The context must be able to host a window, in practice an Activity;
	 * otherwise show() throws and the error is swallowed.
	 */
	public static void showMessageDialog(Context mContext, String title,
			String message) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message).setTitle(title);

			builder.setPositiveButton(
					R.string.yes,
					new EmptyClickListener());

			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * The argument order here is message first, then context, which is the reverse of
	 * showMessageDialog. A neutral button with a null listener simply dismisses the dialog.
	 */
	public static void showNeutralDialog(String message, Context mContext) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message);

			builder.setNeutralButton("OK", null);

			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * Clearing the callback drops the drawable's reference back to the view that last drew it. A
	 * drawable kept elsewhere, for example in a cache, then no longer keeps that view alive.
	 */
	public static void releaseDrawable(Drawable drawable) {
		if (null != drawable) {
			try {
				drawable.setCallback(null);
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Handles only this view's background, never its children; use releaseViewTree for a whole
	 * hierarchy.
	 */
	public static void releaseView(View view) {
		if (null != view) {
			try {
				releaseBackground(view);
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
			}
		}
	}

	/**
	 * The callback is detached before the background is removed, so the old drawable is no longer
	 * tied to v.
	 */
	private static void releaseBackground(View v) {
		try {
			Drawable bg = v.getBackground();
			if (null != bg) {
				bg.setCallback(null);
				v.setBackgroundDrawable(null);
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * Clears both the foreground image and the background. releaseViewTree must test for
	 * ImageButton before ImageView, because an ImageButton is also an ImageView and would
	 * otherwise lose only its image.
	 */
	private static void releaseImageButton(ImageButton imageButton) {
		try {
			Drawable drawable = imageButton.getDrawable();
			if (null != drawable) {
				drawable.setCallback(null);
				imageButton.setImageDrawable(null);
			}

			Drawable bg = imageButton.getBackground();
			if (null != bg) {
				bg.setCallback(null);
				imageButton.setBackgroundDrawable(null);
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * Only the image drawable is detached; the view's background is left in place.
	 */
	static void releaseImageView(ImageView imageView) {
		try {
			Drawable drawable = imageView.getDrawable();
			if (null != drawable) {
				drawable.setCallback(null);
				imageView.setImageDrawable(null);
			}

			imageView.setImageDrawable(null);
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * The progress drawable has its callback cleared before it is removed. The thumb is only
	 * removed, without clearing its callback.
	 */
	private static void releaseSeekBar(SeekBar seekBar) {
		try {
			Drawable drawable = seekBar.getProgressDrawable();
			if (null != drawable) {
				drawable.setCallback(null);
				seekBar.setProgressDrawable(null);
			}

			seekBar.setThumb(null);
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * Walks the hierarchy depth first. The order of the instanceof chain matters: subclasses are
	 * tested before their parents, and any other view, including a plain ViewGroup, only has its
	 * background cleared. Every recursive call catches its own exceptions, so a failure inside one
	 * child does not stop its siblings from being released.
	 */
	public static final void releaseViewTree(View view) {
		try {
			if (view instanceof ImageButton) {
				releaseImageButton((ImageButton) view);
			} else if (view instanceof ImageView) {
				releaseImageView((ImageView) view);
			} else if (view instanceof SeekBar) {
				releaseSeekBar((SeekBar) view);
			} else if (view instanceof Button) {
				Button btn = (Button) view;
				Drawable bg = btn.getBackground();
				if (null != bg) {
					bg.setCallback(null);
					btn.setBackgroundDrawable(null);
				}
			} else {
				releaseBackground(view);
			}

			// This check is kept outside the chain above so that a group first has its own
			// background cleared and then has each child visited.
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				int nCntChildView = vg.getChildCount();

				for (int i = 0; i < nCntChildView; i++) {
					View child = vg.getChildAt(i);
					releaseViewTree(child);
				}
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * Reads the named manifest from the private folder as UTF-8 and parses it into a new
	 * ThemeData. It returns null when the name is null or empty, the file is absent, or reading or
	 * parsing fails. The result is assigned only after the parse completes, so a half-filled theme
	 * is never returned.
	 */
	public static ThemeData loadThemeFromFile(String jsonName, Context context) {
		ThemeData theme = null;
		try {
			if (null != jsonName && jsonName.length() > 0) {
				ThemeData tempTheme = new ThemeData();

				// This is the folder decryptFile writes plaintext into, so the manifest must have
				// been decrypted before this call can find it.
				File dlPath = getPrivateDir(context);
				String filePath = dlPath.getAbsolutePath() + "/" + jsonName;

				File themeJson = new File(filePath);
				if (themeJson != null && themeJson.exists()) {
					BufferedInputStream is = new BufferedInputStream(
							new FileInputStream(themeJson));

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "utf-8"));
					char[] buffer = new char[1024];
					StringBuffer contents = new StringBuffer();
					String jsonString = null;
					int read;
					// Reads in 1024-character chunks until read returns -1, so files of any length
					// are read whole.
					while ((read = reader.read(buffer)) != -1) {
						contents.append(buffer, 0, read);
					}
					reader.close();

					jsonString = contents.toString();
					parseThemeJson(tempTheme, jsonString);

					theme = tempTheme;
				}
			}
		} catch (FileNotFoundException e) {
			if (debugLog)
				e.printStackTrace();

			if (debugLog)
				Log.e("VLockUtils", e.getStackTrace().toString());
		} catch (IOException e) {
			if (debugLog)
				e.printStackTrace();

			if (debugLog)
				Log.e("VLockUtils", e.getStackTrace().toString());
		} catch (JSONException e) {
			if (debugLog)
				e.printStackTrace();

			if (debugLog)
				Log.e("VLockUtils", e.getStackTrace().toString());
		}

		return theme;
	}

	/**
	 * The top-level keys videos, themeID, themeName, version and totalSize are required; a missing
	 * one throws JSONException to the caller. Per-file keys are all optional, because isNull is
	 * true for both an absent key and a JSON null. An empty or null string leaves tempTheme
	 * untouched.
	 */
	public static void parseThemeJson(ThemeData tempTheme, String jsonString)
			throws JSONException {
		if (null != jsonString && jsonString.length() > 0) {

			JSONObject obj = new JSONObject(jsonString);
			JSONArray fileArray = obj.getJSONArray("videos");
			tempTheme.id = obj.getInt("themeID");
			tempTheme.name = obj.getString("themeName");
			tempTheme.version = obj.getInt("version");
			tempTheme.totalSize = obj.getInt("totalSize");

			if (debugLog)
				Log.d("VLockUtils", "JSON obj.themeID="
						+ tempTheme.id);
			if (debugLog)
				Log.d("VLockUtils", "JSON obj.themeName="
						+ tempTheme.name);
			// The list is built separately and assigned after the loop. If one entry throws, the
			// header fields are already set but files is left as it was.
			ArrayList<ThemeFile> fileList = new ArrayList<ThemeFile>();
			for (int index = 0; index < fileArray.length(); index++) {
				JSONObject fileObj = fileArray.getJSONObject(index);
				ThemeFile file = new ThemeFile();

				file.fileName = fileObj.isNull("filename") ? "" : fileObj
						.getString("filename");
				file.videoId = fileObj.isNull("fileID") ? -1 : fileObj
						.getInt("fileID");
				// Flag pattern used throughout: absent or null gives false, and otherwise the flag
				// is true only for the integer 1. So "day":1 gives true, "day":2 gives false, and
				// a non-numeric string throws.
				file.typeDay = fileObj.isNull("day") ? false : (1 == fileObj
						.getInt("day"));
				file.typeNight = fileObj.isNull("night") ? false : (1 == fileObj
						.getInt("night"));
				file.typeNormal = fileObj.isNull("normal") ? false : (1 == fileObj
						.getInt("normal"));
				file.typePlugIn = fileObj.isNull("plugIn") ? false : (1 == fileObj
						.getInt("plugIn"));
				file.typePlugOut = fileObj.isNull("plugOut") ? false : (1 == fileObj
						.getInt("plugOut"));
				file.typeShowMenu = fileObj.isNull("showMenu") ? false : (1 == fileObj
						.getInt("showMenu"));
				file.isVideo = fileObj.isNull("isVideo") ? false : (1 == fileObj
						.getInt("isVideo"));
				// Missing numeric identifiers default to -1, such as version here and fileID
				// above. Sizes, dimensions and menu coordinates default to 0.
				file.fileVersion = fileObj.isNull("version") ? -1 : fileObj
						.getInt("version");
				file.videoWidth = fileObj.isNull("width") ? 0 : fileObj.getInt("width");
				file.videoHeight = fileObj.isNull("height") ? 0 : fileObj
						.getInt("height");
				file.fileSize = fileObj.isNull("size") ? 0 : fileObj.getInt("size");
				file.menuX = fileObj.isNull("menuX") ? 0 : fileObj.getInt("menuX");
				file.menuY = fileObj.isNull("menuY") ? 0 : fileObj.getInt("menuY");
				// Read as a long, unlike the other numeric fields.
				file.menuSyncTime = fileObj.isNull("menuSyncTime") ? 0 : fileObj
						.getLong("menuSyncTime");
				// Key lookups are case-sensitive, so the manifest must use exactly this
				// "reverseTYpe" spelling or the value silently stays 0.
				file.reverseType = fileObj.isNull("reverseTYpe") ? 0 : fileObj
						.getInt("reverseTYpe");
				file.reversePair = fileObj.isNull("reversePair") ? -1 : fileObj
						.getInt("reversePair");
				file.reversePairFilename = fileObj.isNull("reversePairFilename") ? "" : fileObj
						.getString("reversePairFilename");
				file.isLoop = fileObj.isNull("isLoop") ? false : (1 == fileObj
						.getInt("isLoop"));
				file.isOneshot = fileObj.isNull("isOneshot") ? false : (1 == fileObj
						.getInt("isOneshot"));
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.filename=" + file.fileName);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.fileID=" + file.videoId);
				if (debugLog) 
					Log.d("VLockUtils", "JSON theme.isDay=" + file.typeDay);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isNight=" + file.typeNight);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isNormal=" + file.typeNormal);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isPlugIn=" + file.typePlugIn);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isPlugOut=" + file.typePlugOut);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isShowMenu=" + file.typeShowMenu);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isVideo=" + file.isVideo);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.width=" + file.videoWidth);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.height=" + file.videoHeight);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.menuSyncTime="
							+ file.menuSyncTime);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.reverseType="
							+ file.reverseType);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.reversePair="
							+ file.reversePair);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.reversePairFileName="
							+ file.reversePairFilename);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isLoop=" + file.isLoop);
				if (debugLog)
					Log.d("VLockUtils", "JSON theme.isOneshot="
							+ file.isOneshot);
				fileList.add(file);
			}

			tempTheme.files = fileList;

		}
	}

	/**
	 * Lists the folder once, deletes each named file that appears in that listing, and then
	 * deletes the manifest. Names not present are skipped. A null listing, from a missing folder
	 * or an I/O error, deletes nothing. The results of delete are ignored.
	 */
	private static void deleteThemeFiles(ArrayList<String> fileArray,
			String jsonName, File dlPath) {
		try {
			if (debugLog)
				Log.d("VLockUtils", "deleteThemeFiles fileArray="
						+ fileArray.toString());

			String[] fileLists = dlPath.list();
			if (null != fileLists) {
				List<String> fileList = Arrays.asList(fileLists);

				for (String name : fileArray) {
					if (fileList.contains(name)) {
						String filePath = dlPath.getAbsolutePath() + "/" + name;
						File targetFile = new File(filePath);
						if (null != targetFile) {
							targetFile.delete();
						}
					}
				}

				if (fileList.contains(jsonName)) {
					String filePath = dlPath.getAbsolutePath() + "/" + jsonName;
					File targetFile = new File(filePath);
					if (null != targetFile) {
						targetFile.delete();
					}
				}
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	public static boolean decryptThemeFile(Context context, String jsonName) {
		// Source is the external download folder, where enqueueThemeDownload writes files.
		return decryptFile(context, jsonName, getDownloadDir(context));
	}

	public static boolean decryptThemeFileFromThemes(Context context,
			String jsonName) {
		// Source is the external themes folder, where copyDownloadToThemes places files.
		return decryptFile(context, jsonName, getThemesDir(context));
	}

	/**
	 * Decrypts dlPath/jsonName with AES, using the key from AesCipherHelper.buildKey, into a file
	 * of the same name in the private folder. It deletes the encrypted source only after the
	 * plaintext stream has been closed. It returns false when external storage is not mounted or
	 * any step throws; the source is then kept, and a partly written plaintext file can remain.
	 */
	public static boolean decryptFile(Context context, String jsonName, File dlPath) {
		try {
			if (debugLog)
				Log.d("VLockUtils", "decryptFile start");
			// Only the source is on external storage; the destination is the app's internal
			// private folder.
			if (isExternalStorageMounted()) {
				String encodedPath = dlPath.getAbsolutePath() + "/" + jsonName;
				File encryptedFile = new File(encodedPath);
				FileInputStream fis = new FileInputStream(encryptedFile);

				File jsonPath = getPrivateDir(context);
				String jsonPathStr = jsonPath.getAbsolutePath() + "/"
						+ jsonName;

				File jsonFile = new File(jsonPathStr);
				if (null != jsonFile) {
					// Any earlier plaintext is removed and recreated, so the output always starts
					// empty rather than being appended to.
					if (jsonFile.exists())
						jsonFile.delete();

					jsonFile.createNewFile();

					FileOutputStream fos = new FileOutputStream(jsonFile);

					Cipher decryptor = Cipher.getInstance("AES");
					byte[] bytes = AesCipherHelper.buildKey();
					SecretKeySpec secretKey = new SecretKeySpec(bytes, "AES");
					decryptor.init(Cipher.DECRYPT_MODE, secretKey);

					// Decrypts as bytes are written. The final block and its padding are processed
					// only when the stream is closed, so the output is incomplete until
					// cos.close() below.
					CipherOutputStream cos = new CipherOutputStream(fos,
							decryptor);

					int i;
					byte[] d = new byte[1024];
					if (debugLog)
						Log.d("VLockUtils", "decrypt start : "
								+ new Date().toString());

					// Copies in 1024-byte chunks. Each chunk is flushed, but the last block still
					// needs close().
					while ((i = fis.read(d)) != -1) {
						cos.write(d, 0, i);
						cos.flush();
					}

					fis.close();
					cos.close();

					if (debugLog)
						Log.d("VLockUtils", "decrypt end : "
								+ new Date().toString());

					// Reached only after both streams closed without error, so a failed decryption
					// never removes the encrypted original.
					encryptedFile.delete();

					return true;
				}
			}
		} catch (InvalidKeyException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (FileNotFoundException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (NoSuchPaddingException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (IOException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens themes/fileName and wraps it in a decrypting stream, so the content is decrypted as it
	 * is read and no plaintext is written to disk. The caller owns the returned stream and must
	 * close it, which also closes the file. It returns null when storage is unmounted or opening
	 * or cipher setup fails.
	 */
	public static CipherInputStream getCipherInputStream(Context context,
			String fileName) {
		CipherInputStream cis = null;
		try {
			if (debugLog)
				Log.d("VLockUtils", "getCipherInputStream start");
			if (isExternalStorageMounted()) {
				File themesPath = getThemesDir(context);
				String filePath = themesPath.getAbsolutePath() + "/"
						+ fileName;
				if (debugLog)
					Log.d("VLockUtils", "path=" + filePath);

				File inFile = new File(filePath);
				if (debugLog)
					Log.d("VLockUtils", "inFile exists=" + inFile.exists());

				FileInputStream fis = new FileInputStream(inFile);

				Cipher decryptor = Cipher.getInstance("AES");
				byte[] bytes = AesCipherHelper.buildKey();
				SecretKeySpec secretKey = new SecretKeySpec(bytes, "AES");
				decryptor.init(Cipher.DECRYPT_MODE, secretKey);

				cis = new CipherInputStream(fis, decryptor);
			}
		} catch (InvalidKeyException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (FileNotFoundException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (NoSuchPaddingException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (IOException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog)
				Log.e("VLockUtils", e.getLocalizedMessage());
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return cis;
	}

	/**
	 * Only MEDIA_MOUNTED counts, so read-only media also returns false.
	 */
	public static boolean isExternalStorageMounted() {
		boolean result = false;
		try {
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
				result = true;
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}

		return result;
	}

	/**
	 * A network that is still connecting counts as connected. No active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

			// test for connection
			if (activeNetwork != null
					&& activeNetwork.isConnectedOrConnecting()) {
				return true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}

		return result;
	}

	/**
	 * Each of the two external folders must have more than 1.2 times needSpace free, because a
	 * theme passes through the download folder before reaching the themes folder. For example,
	 * needSpace = 100,000,000 needs more than 120,000,000 bytes free in each. A null folder throws
	 * inside the try and yields false.
	 */
	public static boolean hasEnoughSpace(Context context, long needSpace) {
		try {
			File path = getThemesDir(context);
			File path2 = getDownloadDir(context);

			if (path.getFreeSpace() > needSpace * 1.2
					&& path2.getFreeSpace() > needSpace * 1.2) {
				return true;
			}
		} 
		catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds the manifest name with a two-digit pad: id 7 gives "theme07.json" and id 123 gives
	 * "theme123.json". When the database lists files for the theme, it deletes them and the
	 * manifest from both external folders and then removes the database record. Decrypted copies
	 * in the private folder are not touched. The result is false only when something throws; a
	 * theme with no listed files returns true and is left in the database.
	 */
	public static boolean deleteThemeById(Context context, int id) {
		boolean result = true;
		try {
			if (debugLog)
				Log.d("VLockUtils", "deleteThemeFiles themeID=" 
						+ id);

			LockSettingsStore.getInstance(context);
			VlockDbHelper dbHelper = VlockDbHelper
					.getInstance(context);

			String jsonName = String.format("theme%02d.json", id);
			ArrayList<String> fileArray = dbHelper.loadThemeFileList(id);
			if (fileArray != null && fileArray.size() > 0) {
				deleteThemeFiles(fileArray, jsonName, getDownloadDir(context));
				deleteThemeFiles(fileArray, jsonName, getThemesDir(context));

				dbHelper.removeTheme(id);
			}

			dbHelper.close();

		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();

			if (debugLog)
				Log.e("VLockUtils", e.getStackTrace().toString());
			result =  false;
		}
		return result;
	}

	/**
	 * Deletes one file from the private folder. It returns true when the file was deleted or was
	 * already absent, and false when delete fails or something throws.
	 */
	public static boolean deleteDecryptedFile(String fileName, Context context) {
		boolean result = true;
		try {
			if (debugLog)
				Log.d("VLockUtils", "deleteTargetFileForDecrypted fileName="
						+ fileName);

			File filePath = getPrivateDir(context);

			if (null != filePath) {
				String targetFilePath = filePath.getAbsolutePath() + "/"
						+ fileName;
				File targetFile = new File(targetFilePath);

				if (null != targetFile && targetFile.exists()) {
					result = targetFile.delete();
				}
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Same contract as deleteDecryptedFile, but for the external download folder.
	 */
	public static boolean deleteDownloadedFile(String fileName, Context context) {
		boolean result = true;
		try {
			if (debugLog)
				Log.d("VLockUtils", "deleteTargetFileForDL fileName="
						+ fileName);

			File filePath = getDownloadDir(context);

			if (null != filePath) {
				String targetFilePath = filePath.getAbsolutePath() + "/"
						+ fileName;
				File targetFile = new File(targetFilePath);

				if (null != targetFile && targetFile.exists()) {
					result = targetFile.delete();
				}
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Same contract as deleteDecryptedFile, but for the external themes folder.
	 */
	public static boolean deleteThemeFile(String fileName, Context context) {
		boolean result = true;
		try {
			if (debugLog)
				Log.d("VLockUtils", "deleteTargetFileForDL fileName="
						+ fileName);

			File filePath = getThemesDir(context);

			if (null != filePath) {
				String targetFilePath = filePath.getAbsolutePath() + "/"
						+ fileName;
				File targetFile = new File(targetFilePath);

				if (null != targetFile && targetFile.exists()) {
					result = targetFile.delete();
				}
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Queues a download of one theme file with the system DownloadManager and returns its download
	 * id, or -1 if building or queueing the request throws. fileNo 0 means the theme manifest,
	 * saved under the padded manifest name; any other number saves under targetName. Each request
	 * header value is encrypted with AesCipherHelper.encryptEcb.
	 */
	public static long enqueueThemeDownload(Context context, int themeID,
			int fileNo, String accessToken, String targetName) {
		try {
			if (debugLog) {
				Log.d("VLockUtils", "downloadFile filename=" + targetName);
			}

			String downloadURL = "https://themes.example/themefile2";
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(downloadURL));

			String fileName;
			if (fileNo == 0) {
				fileName = String.format("theme%02d.json", themeID);
			} else {
				fileName = targetName;
			}

			// Clears any earlier file of the same name, so the new download lands on an empty
			// destination path.
			deleteDownloadedFile(fileName, context);
			// getDownloadStatusMap parses this text. fileNo and themeID are each padded to two
			// digits, so fileNo 3 of theme 7 gives "ThemeID=0307", and the last two characters
			// identify the theme.
			request.setDescription("ThemeID="
					+ String.format("%02d", fileNo)
					+ String.format("%02d", themeID));
			request.setTitle(context.getString(R.string.download_title));

			// Eight random bytes are each formatted with %02d as signed decimals, so bytes 5 and
			// -3 become "05" and "-3". The resulting string is therefore 16 to 32 characters long.
			SecureRandom secRand = new SecureRandom();

			byte[] token = new byte[8];
			secRand.nextBytes(token);

			StringBuilder buffer = new StringBuilder();

			for (int loop = 0; loop < token.length; loop++) {
				buffer.append(String.format("%02d", token[loop]));
			}

			String random = buffer.toString();
			// The same random string is sent encrypted alone in the msgdata header and is also
			// appended to the access token before that value is encrypted.
			String msgData = AesCipherHelper.encryptEcb(String.valueOf(random));

			String encThemeID = AesCipherHelper.encryptEcb(String.valueOf(themeID));
			String encFileNo = AesCipherHelper.encryptEcb(String.valueOf(fileNo));
			String encAccessToken = AesCipherHelper.encryptEcb(String.valueOf(accessToken)
					+ random);
			String encIsTablet;

			// The screen_type resource string decides this; exactly "tablet" sends an encrypted
			// "1", and anything else sends "0".
			boolean isTablet = context.getString(R.string.screen_type).equals(
					"tablet");
			if (isTablet) {
				encIsTablet = AesCipherHelper.encryptEcb(String.valueOf(1));
			} else {
				encIsTablet = AesCipherHelper.encryptEcb(String.valueOf(0));
			}

			request.addRequestHeader("themeID", encThemeID);
			request.addRequestHeader("fileNo", encFileNo);
			request.addRequestHeader("accessToken", encAccessToken);
			request.addRequestHeader("isTablet", encIsTablet);
			request.addRequestHeader("msgdata", msgData);
			// Hidden from the system downloads list. The notification stays visible while the
			// download runs and after it completes.
			request.setVisibleInDownloadsUi(false);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			File filePath = getDownloadDir(context);
			String targetFilePath = filePath.getAbsolutePath() + "/" + fileName;
			// Points at the same path that deleteDownloadedFile cleared above, inside the external
			// download folder.
			Uri dest = Uri.fromFile(new File(targetFilePath));

			request.setDestinationUri(dest);

			if (debugLog) {
				Log.d("VLockUtils", "downloadFile uri=" + dest.toString());
			}
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			return dm.enqueue(request);
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return -1L;
	}

	/**
	 * Returns false for a null context, a missing Wi-Fi service or any exception.
	 */
	public static boolean isWifiEnabled(Context context) {
		boolean result = false;
		if (null != context) {
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);

				if (null != wifiManager) {
					result = wifiManager.isWifiEnabled();
				}
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Unlike the getter, this method has no try block, so an exception from the Wi-Fi manager
	 * reaches the caller. A null context returns false.
	 */
	public static boolean setWifiEnabled(boolean enabled, Context context) {
		boolean result = false;
		if (null != context) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			result = wifiManager.setWifiEnabled(enabled);
		}

		return result;
	}

	/**
	 * ringerMode is passed to AudioManager unchanged, so it should be one of the
	 * AudioManager.RINGER_MODE_ constants. Errors are swallowed.
	 */
	public static void setRingerMode(Context context, int ringerMode) {
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			audioManager.setRingerMode(ringerMode);
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}

	/**
	 * Has no exception handling; a failure in the audio service reaches the caller.
	 */
	public static int getRingerMode(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.getRingerMode();
	}

	/**
	 * getDefaultAdapter returns null on devices without Bluetooth, which gives false here.
	 */
	public static boolean isBluetoothEnabled(Context context) {
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			if (null != bluetoothAdapter) {
				return bluetoothAdapter.isEnabled();
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}

		return false;
	}

	/**
	 * enable() and disable() report whether the state change was started, not that it has
	 * finished. Devices without an adapter return false.
	 */
	public static boolean setBluetoothEnabled(boolean enabled, Context context) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (null != bluetoothAdapter) {
			if (enabled) {
				return bluetoothAdapter.enable();
			} else {
				return bluetoothAdapter.disable();
			}
		}

		return false;
	}

	/**
	 * Uses the first entry from getExternalFilesDirs, which is the primary external volume, plus a
	 * "download" subfolder that is created if needed. The result of mkdirs is ignored. It returns
	 * null when no entry exists or anything throws, for example a null entry on unavailable
	 * storage.
	 */
	public static File getDownloadDir(Context context) {
		try {
			File[] externalFilesDirArray = android.support.v4.content.ContextCompat.getExternalFilesDirs(
					context, null);

			if (null != externalFilesDirArray
					&& externalFilesDirArray.length > 0) {
				File rootFile = externalFilesDirArray[0];
				String dirPath = rootFile.getAbsolutePath() + "/"
						+ "download";

				File downloadDir = new File(dirPath);

				if (null != downloadDir && !downloadDir.exists()) {
					downloadDir.mkdirs();
				}

				return downloadDir;
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * The "themes" type argument already makes getExternalFilesDirs return that subfolder, so no
	 * name is appended here. The folder is created if missing.
	 */
	public static File getThemesDir(Context context) {
		try {
			File[] externalFilesDirArray = android.support.v4.content.ContextCompat.getExternalFilesDirs(
					context, "themes");

			if (null != externalFilesDirArray
					&& externalFilesDirArray.length > 0) {
				File rootFile = externalFilesDirArray[0];
				String dirPath = rootFile.getAbsolutePath();

				File filesDir = new File(dirPath);

				if (null != filesDir && !filesDir.exists()) {
					filesDir.mkdirs();
				}

				return filesDir;
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * getDir returns a private folder in internal app storage and creates it if needed. The result
	 * is null only if the call throws.
	 */
	public static File getPrivateDir(Context context) {
		File filesDir = null;
		try {
			filesDir = context.getDir(".md", Context.MODE_PRIVATE);
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}

		return filesDir;
	}

	/**
	 * Moves download/name to themes/name by copying through a 16 KiB buffer and then deleting the
	 * source once both streams are closed. An existing destination is overwritten, because
	 * FileOutputStream truncates it. It returns false when the source is missing or I/O fails;
	 * getDownloadDir returning null throws before the try block.
	 */
	public static boolean copyDownloadToThemes(String srcFilePath,
			Context context) {
		File srcFileName = new File(getDownloadDir(context).getAbsolutePath()
				+ "/" + srcFilePath);

		try {
			if (srcFileName != null && srcFileName.exists()) {
				File destFileName = new File(getThemesDir(context)
						.getAbsolutePath() + "/" + srcFilePath);

				InputStream in = new FileInputStream(srcFileName);
				OutputStream out = new FileOutputStream(destFileName);

				// Transfer bytes from in to out
				byte[] buf = new byte[16384];
				int len;

				// read returns 0 only for a zero-length buffer, so testing > 0 ends the loop at
				// end of stream just as -1 would.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				in.close();
				out.close();

				// delete file when it is moved from Download to Themes folder.
				srcFileName.delete();

				return true;
			}
		} catch (FileNotFoundException e) {
			if (debugLog)
				e.printStackTrace();
		} catch (IOException e) {
			if (debugLog)
				e.printStackTrace();
		}

		return false;
	}

	/**
	 * Encrypts the purchase SKU with AesCipherHelper.encryptText and compares the result with the
	 * purchase payload as strings. It returns true only on an exact match; any exception gives
	 * false.
	 */
	public static boolean verifySku(Purchase purchase) {
		String payload = new String(purchase.getPayload());
		boolean verified = false;

		String encSKU;
		try {
			encSKU = AesCipherHelper.encryptText(purchase.getSku());

			if (debugLog)
				Log.d("VLockUtils", "payload=" + payload);
			if (debugLog)
				Log.d("VLockUtils", "payload.length()="
						+ payload.length());

			if (debugLog)
				Log.d("VLockUtils", "sku=" + purchase.getSku());
			if (debugLog)
				Log.d("VLockUtils", "encSKU=" + encSKU);
			if (debugLog)
				Log.d("VLockUtils", "encSKU.length()=" + encSKU.length());

			if (payload.equals(encSKU)) {
				verified = true;
			}

		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}

		return verified;
	}

	/**
	 * Parses the theme catalogue. themeList is required, while the top-level version is optional
	 * and defaults to -1. Every field of a theme is optional except fileArray. An empty or null
	 * string returns null. Several keys are stored in fields with different names, for example
	 * isFree in enabled, encryptedSKU in creator, description in fileHash and price in
	 * packageName, so trace values by key.
	 */
	public static ThemeListResult parseThemeList(String jsonString)
			throws JSONException {
		ThemeListResult result = null;
		if (null != jsonString && jsonString.length() > 0) {
			if (debugLog)
				Log.d("VLockUtils", "readThemeListJSON jsonString="
						+ jsonString);

			JSONObject obj = new JSONObject(jsonString);
			JSONArray fileArray = obj.getJSONArray("themeList");

			int version = -1;
			if (!obj.isNull("version"))
				version = obj.getInt("version");

			ArrayList<ThemeItem> themeList = new ArrayList<ThemeItem>();
			for (int index = 0; index < fileArray.length(); index++) {
				JSONObject fileObj = fileArray.getJSONObject(index);
				ThemeItem theme = new ThemeItem();
				theme.id = fileObj.isNull("themeID") ? -1 : fileObj
						.getInt("themeID");
				theme.name = fileObj.isNull("themeName") ? null : fileObj
						.getString("themeName");
				theme.version = fileObj.isNull("themeVersion") ? -1 : fileObj
						.getInt("themeVersion");
				theme.previewPath = fileObj.isNull("sampleVideoURL") ? null
						: fileObj.getString("sampleVideoURL");
				theme.thumbPath = fileObj.isNull("samplePhotoURL") ? null
						: fileObj.getString("samplePhotoURL");
				// enabled is true only when isFree is the integer 1.
				theme.enabled = fileObj.isNull("isFree") ? false : (1 == fileObj
						.getInt("isFree"));
				theme.creator = fileObj.isNull("encryptedSKU") ? null : fileObj
						.getString("encryptedSKU");
				theme.size = fileObj.isNull("totalSize") ? -1 : fileObj
						.getInt("totalSize");
				theme.soundAvailable = fileObj.isNull("soundAvailable") ? false
						: (1 == fileObj.getInt("soundAvailable"));
				theme.categoryName = fileObj.isNull("categoryName") ? null : fileObj
						.getString("categoryName");
				theme.fileHash = fileObj.isNull("description") ? null : fileObj
						.getString("description");
				theme.packageName = fileObj.isNull("price") ? null : fileObj
						.getString("price");

				// getJSONArray throws when fileArray is absent, which aborts the whole list parse.
				// An empty array leaves subItems unassigned.
				JSONArray subArray = fileObj.getJSONArray("fileArray");
				if (null != subArray && subArray.length() > 0) {
					ArrayList<ThemeSubItem> subItemList = new ArrayList<ThemeSubItem>();
					for (int subIndex = 0; subIndex < subArray.length(); subIndex++) {
						JSONObject subObj = subArray.getJSONObject(subIndex);
						ThemeSubItem subItem = new ThemeSubItem();
						subItem.themeId = subObj.isNull("themeID") ? -1 : subObj
								.getInt("themeID");
						subItem.themeVersion = subObj.isNull("themeVersion") ? -1
								: subObj.getInt("themeVersion");
						// The sub-item key is "fileNO", with a capital O, and lookup is
						// case-sensitive.
						subItem.fileNo = subObj.isNull("fileNO") ? -1 : subObj
								.getInt("fileNO");
						subItem.fileVersion = subObj.isNull("fileVersion") ? -1
								: subObj.getInt("fileVersion");
						subItem.fileSize = subObj.isNull("fileSize") ? -1
								: subObj.getInt("fileSize");
						if (debugLog)
							Log.d("VLockUtils", "JSON fileObj.themeID="
									+ subItem.themeId);
						if (debugLog)
							Log.d("VLockUtils",
									"JSON fileObj.themeVersion="
											+ subItem.themeVersion);
						if (debugLog)
							Log.d("VLockUtils", "JSON fileObj.fileNO="
									+ subItem.fileNo);
						if (debugLog)
							Log.d("VLockUtils",
									"JSON fileObj.fileVersion="
											+ subItem.fileVersion);
						if (debugLog) 
							Log.d("VLockUtils", "JSON fileObj.fileSize="
									+ subItem.fileSize);
						subItemList.add(subItem);
					}

					ThemeSubItem[] subItems = subItemList
							.toArray(new ThemeSubItem[0]);

					theme.subItems = subItems;
				}

				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.themeID="
							+ theme.id);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.themeName="
							+ theme.name);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.themeVersion="
							+ theme.version);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.sampleVideoURL="
							+ theme.previewPath);
				if (debugLog) 
					Log.d("VLockUtils", "JSON themeList.samplePhotoURL="
							+ theme.thumbPath);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.isFree="
							+ theme.enabled);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.encryptedSKU="
							+ theme.creator);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.totalSize="
							+ theme.size);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.soundAvailable="
							+ theme.soundAvailable);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.categoryName="
							+ theme.categoryName);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.description="
							+ theme.fileHash);
				if (debugLog)
					Log.d("VLockUtils", "JSON themeList.price="
							+ theme.packageName);
				themeList.add(theme);
			}

			// Themes keep the order they have in the JSON array.
			ThemeItem[] themes = themeList.toArray(new ThemeItem[0]);
			result = new ThemeListResult();
			result.themes = themes;
			result.version = version;
		}
		return result;

	}

	/**
	 * Keeps every installed application that has a launch intent and maps it to an AppInfo with
	 * its label, icon and package name, in the order PackageManager returns them. It returns null
	 * if anything throws, so callers that loop over the result must handle null.
	 */
	public static ArrayList<AppInfo> getLaunchableApps(Context pContext) {
		try {
			final PackageManager packageManager = pContext.getPackageManager();
			List<ApplicationInfo> applications = packageManager
					.getInstalledApplications(0);
			List<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
			for (int i = 0; i < applications.size(); i++) {
				if (packageManager.getLaunchIntentForPackage(applications
						.get(i).packageName) != null) {
					appList.add(applications.get(i));
				}
			}

			ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
			for (ApplicationInfo ai : appList) {
				AppInfo appInfo = new AppInfo();
				appInfo.label = (String) packageManager.getApplicationLabel(ai);
				appInfo.icon = packageManager.getApplicationIcon(ai);
				appInfo.packageName = ai.packageName;
				appInfoList.add(appInfo);
			}

			return appInfoList;
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
		return null;
	}

	/**
	 * Turning on opens the default camera, sets torch mode, turns off the shutter sound on API 17
	 * and later, starts the preview, and returns the open camera. The caller must keep that camera
	 * and pass it back with false, which stops the preview, releases it and returns null. On
	 * failure the camera is released and null is returned.
	 */
	@SuppressLint("NewApi")
	public static Camera setFlashlight(Context cnt, boolean flashlightOn,
			Camera camera) {
		Camera activeCamera = null;
		if (flashlightOn) {
			try {
				// When turning on, the camera argument is replaced by a newly opened one.
				camera = Camera.open();
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					camera.enableShutterSound(false);
				}
				camera.startPreview();

				activeCamera = camera;
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		} else {
			try {
				if (!flashlightOn) {
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}

				}
				activeCamera = camera;
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
				if (camera != null) {
					camera.release();
					camera = null;
				}
			}
		}

		return activeCamera;
	}

	/**
	 * Returns a DownloadRetryState whose maxRetries carries a status number, and
	 * checkFileDownloadingStatus uses it directly as the theme status. Unmounted storage gives 9.
	 * A theme absent from the database, or with a negative id or no files, gives 5. Otherwise
	 * verifyThemeFiles decides between 3 and 4. Any exception returns null.
	 */
	public static DownloadRetryState checkThemeExist(Context context, int themeID) {
		DownloadRetryState retryState = null;
		try {
			if (debugLog)
				Log.d("VLockUtils", "checkThemeExist themeID="
						+ themeID);

			retryState = new DownloadRetryState();
			if (VLockUtils.isExternalStorageMounted()) {

				VlockDbHelper mDbHelper = VlockDbHelper
						.getInstance(context);
				ThemeData theme = mDbHelper.loadThemeInfo(themeID);

				// 3 is the starting value that verifyThemeFiles keeps only when every file checks
				// out.
				retryState.maxRetries = 3;
				retryState.theme = theme;

				if (theme == null) {
					retryState.maxRetries = 5;
				} else {
					if (theme.id < 0 || null == theme.files
							|| theme.files.size() <= 0) {
						retryState.maxRetries = 5;
					} else {
						retryState = verifyThemeFiles(context, 3, mDbHelper,
								theme, retryState);
					}

					mDbHelper.close();
				}

			} else {
				if (debugLog)
					Log.d("VLockUtils", "external Not OK");
				retryState.maxRetries = 9;
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
			retryState = null;
		}

		return retryState;
	}

	/**
	 * Gathers file names from the themes folder and the private folder into one list. Each file
	 * recorded as downloaded but absent from both folders is marked missing, and the theme is
	 * saved once if anything changed. Any missing or not-downloaded file sets the status to 4;
	 * otherwise the passed value remains. For example, three downloaded files all present keep 3.
	 * If either folder cannot be listed, the result is 4 and the theme is not assigned here.
	 */
	public static DownloadRetryState verifyThemeFiles(Context context,
			int retryState, VlockDbHelper mDbHelper, ThemeData theme, DownloadRetryState retryItem) {
		String[] files = VLockUtils.getThemesDir(context).list();
		String[] pFiles = VLockUtils.getPrivateDir(context).list();
		boolean modified = false;

		if (null != files && null != pFiles) {
			if (debugLog)
				Log.d("VLockUtils", "checkThemeExist files="
						+ files.toString());
			if (debugLog) 
				Log.d("VLockUtils", "checkThemeExist files="
						+ pFiles.toString());
			// Concatenates the two listings, themes names first and private names after, so one
			// contains check covers both folders.
			String[] allFiles = new String[files.length + pFiles.length];

			int loop;
			for (loop = 0; loop < files.length; loop++) {
				allFiles[loop] = files[loop];
			}

			for (loop = files.length; loop < pFiles.length + files.length; loop++) {
				allFiles[loop] = pFiles[loop - files.length];
			}

			List<String> fileList = Arrays.asList(allFiles);

			if (debugLog)
				Log.d("VLockUtils", "checkThemeExist fileList="
						+ fileList.toString());

			// A file whose status is not downloaded also forces 4, even though nothing is marked
			// or saved for it.
			for (ThemeFile item : theme.files) {
				if (item.fileStatus == ThemeFile.STATUS_DOWNLOADED) {
					if (debugLog)
						Log.d("VLockUtils",
								"checkThemeExist item.filename=" + item.fileName);

					if (!fileList.contains(item.fileName)) {
						if (debugLog)
							Log.d("VLockUtils", "file not exist");
						modified = true;

						item.fileStatus = ThemeFile.STATUS_MISSING;
						retryState = 4;
					}
				} else {
					retryState = 4;
				}
			}

			if (modified == true) {
				try {
					// A failed save is only logged; the in-memory statuses are still changed and
					// returned.
					mDbHelper.saveThemeInfo(theme);
				} catch (Exception e) {
					if (debugLog)
						Log.e("VLockUtils", e.getStackTrace().toString());
				}
			}

			retryItem.maxRetries = retryState;
			retryItem.theme = theme;
		} else {
			retryItem.maxRetries = 4;
		}

		return retryItem;
	}

	/**
	 * Counts paused, pending and running DownloadManager rows per theme ID. The status constants
	 * are bit flags, so OR-ing them filters for all three states. Keys are Integer theme IDs and
	 * values are DownloadState counters. A description whose last two characters are not digits
	 * throws NumberFormatException, and then the whole result is null. The cursor is always
	 * closed.
	 */
	public static android.support.v4.util.ArrayMap getDownloadStatusMap(Context context) {
		android.support.v4.util.ArrayMap result = null;
		Cursor cur = null;

		try {
			if (debugLog)
				Log.d("VLockUtils", "checkDownloadStatus");
			result = new android.support.v4.util.ArrayMap();

			VlockDbHelper mDbHelper = VlockDbHelper
					.getInstance(context);

			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterByStatus(DownloadManager.STATUS_PAUSED
					| DownloadManager.STATUS_PENDING
					| DownloadManager.STATUS_RUNNING);

			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			cur = dm.query(query);
			if (null != cur && cur.moveToFirst()) {
				do {
					int colPath = cur
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					String filePath = "";
					if (!cur.isNull(colPath)) {
						filePath = cur.getString(colPath);
					}

					int colStatus = cur
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int downloadStatus = -1;
					if (!cur.isNull(colStatus)) {
						downloadStatus = cur.getInt(colStatus);
					}

					int colDesc = cur
							.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
					String description = "";
					if (!cur.isNull(colDesc)) {
						description = cur.getString(colDesc);
					}

					// With "ThemeID=0307", the substring is "07", so theme 7 gets one more counted
					// download.
					if (null != description && description.length() > 0) {
						// the last two digits of the description are the theme ID
						Integer recTheme = Integer.valueOf(description.substring(
								description.length() - 2,
								description.length()));
						if (recTheme >= 0) {
							if (!result.containsKey(recTheme)) {
								DownloadState value = new DownloadState();
								value.themeId = recTheme;
								value.downloadCount = 1;
								result.put(recTheme, value);
							} else {
								DownloadState state = (DownloadState) result
										.get(recTheme);
								state.downloadCount++;
							}
						}
					}
				} while (cur.moveToNext());
			}

			mDbHelper.close();
		} catch (NumberFormatException e) {
			if (debugLog)
				e.printStackTrace();

			result = null;
		} finally {
			if (null != cur)
				cur.close();
		}

		return result;
	}

	/**
	 * Compares the versions the database records for downloaded themes with those from the latest
	 * theme list, both keyed by theme ID. Each downloaded theme whose listed version is higher
	 * gets a ThemeUpdate. For example, downloaded {7:2} against list {7:3} yields an update from 2
	 * to 3, while equal or lower versions are skipped. It returns null when either map is null or
	 * empty, and an empty map when nothing needs updating.
	 */
	public static android.support.v4.util.ArrayMap compareThemeVersion(Context context) {
		if (debugLog)
			Log.d("VLockUtils", "compareThemeVersion");
		VlockDbHelper mDbHelper = VlockDbHelper
				.getInstance(context);
		android.support.v4.util.ArrayMap updateMap = null;
		android.support.v4.util.ArrayMap themeVersion = mDbHelper
				.loadThemeListVersions();
		android.support.v4.util.ArrayMap oldThemeVersion = mDbHelper
				.loadDownloadedThemeVersions();
		if (null != themeVersion && themeVersion.size() > 0
				&& null != oldThemeVersion && oldThemeVersion.size() > 0) {
			Integer currentVersion = null;
			Integer newVersion = null;
			Integer themeID = null;

			updateMap = new android.support.v4.util.ArrayMap();

			for (int loop = 0; loop < oldThemeVersion.size(); loop++) {
				themeID = (Integer) oldThemeVersion.keyAt(loop);
				currentVersion = (Integer) oldThemeVersion.valueAt(loop);

				if (debugLog)
					Log.d("VLockUtils", "compareThemeVersion themeID="
							+ themeID);

				if (debugLog)
					Log.d("VLockUtils", "compareThemeVersion currentVer="
							+ currentVersion);
				if (themeVersion.containsKey(themeID)) {
					newVersion = (Integer) themeVersion.get(themeID);

					if (debugLog) 
						Log.d("VLockUtils", "compareThemeVersion newVer="
								+ newVersion);
					if (currentVersion < newVersion) {
						ThemeUpdate updateItem = new ThemeUpdate();
						updateItem.themeId = themeID;
						updateItem.currentVersion = currentVersion;
						updateItem.newVersion = newVersion;

						updateMap.put(themeID, updateItem);
					}

				}
			}

		}

		return updateMap;
	}

	/**
	 * Returns one status for a theme and fills optional one-element out arrays; each array may be
	 * null and is then skipped. A negative themeID returns THEME_STATUS_NOT_EXIST and leaves the
	 * arrays untouched. The base status is checkThemeExist's maxRetries. With the download service
	 * present, active downloads override it with DOWNLOADING, and otherwise active decryption
	 * gives DECRYPTING.
	 */
	public static Integer checkFileDownloadingStatus(int themeID, Context mContext,
			LockSettingsStore settingsStore, DownloadMangeService mDlService,
			int[] downloaded, int[] total, int[] downloading,
			int[] decrypting) {
		Integer themeStatus;

		if (debugLog) 
			Log.d("VLockUtils", "checkFileDownloadingStatus themeID="
					+ themeID);

		if (themeID < 0) {
			themeStatus = VLockConstants.THEME_STATUS_NOT_EXIST;
		} else {
			if (settingsStore == null) {
				LockSettingsStore.getInstance(mContext);
			}

			DownloadRetryState retryItem = VLockUtils.checkThemeExist(
					mContext,
					themeID);
			int downCount = 0;
			int downloadingCount = 0;
			int decryptingCount = 0;
			boolean runningTheme = false;
			int totalCount = 0;

			// A null retry result, caused by an exception in checkThemeExist, falls back to
			// NOT_EXIST.
			themeStatus = (retryItem != null) ? retryItem.maxRetries : VLockConstants.THEME_STATUS_NOT_EXIST;

			if (mDlService != null) {
				if (debugLog)
					Log.d("VLockUtils", "checFileDownloadingStatus mDLService running");
				decryptingCount = mDlService.getDecryptingCount(themeID);
				android.support.v4.util.ArrayMap downloadingMap = getDownloadStatusMap(mContext);

				if (downloadingMap != null && downloadingMap.size() > 0) {
					DownloadState item = (DownloadState) downloadingMap.get(themeID);
					if (null != item) {
						downloadingCount = item.downloadCount;
					}
				}

				if (mDlService.runningThemes != null
						&& mDlService.runningThemes.contains(themeID)) {
					runningTheme = true;
				}

			} else {
				if (debugLog)
					Log.d("VLockUtils", "checFileDownloadingStatus mDLService is null. No download service");
			}

			// Downloading takes priority over decrypting when both are under way.
			if (downloadingCount > 0 || runningTheme) {
				themeStatus = VLockConstants.THEME_STATUS_DOWNLOADING;
			} else if (decryptingCount > 0) {
				themeStatus = VLockConstants.THEME_STATUS_DECRYPTING;
			}

			if (retryItem != null && retryItem.theme != null
					&& retryItem.theme.files != null && retryItem.theme.files.size() > 0) {

				for (ThemeFile item : retryItem.theme.files) {
					if (item.fileStatus == ThemeFile.STATUS_DOWNLOADED) {
						downCount++;
					}
				}

				// The total is one more than the number of listed files. For example, 4 files with
				// 2 downloaded report downloaded 2 and total 5.
				totalCount = retryItem.theme.files.size() + 1;
			}

			if (debugLog)
				Log.d("VLockUtils", "checFileDownloadingStatus downloaded ="
						+ downCount);

			if (downCount < 0)
				downCount = 0;

			if (null != downloaded)
				downloaded[0] = downCount;
			if (null != decrypting)
				decrypting[0] = decryptingCount;
			// When the service marks the theme as running but DownloadManager has no active row
			// yet, 1 is reported so the caller still sees progress.
			if (null != downloading)
				downloading[0] = (downloadingCount == 0 && runningTheme) ? 1
						: downloadingCount;
			if (null != total)
				total[0] = totalCount;
		}
		return themeStatus;
	}

	/**
	 * Reads the system list of enabled accessibility services and checks whether it contains this
	 * app's WatchNotificationService component. When no service is enabled the setting can be
	 * null; contains then throws, the inner handler catches it, and the result stays false.
	 */
	public static boolean isAccessibilityServiceEnabled(Context mContext) {
		boolean value = false;
		try {
			try {
				String services = Settings.Secure.getString(mContext
						.getApplicationContext().getContentResolver(),
						Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
				if (debugLog) 
					Log.v("VLockUtils", "data = " + services);
				if (services
						.contains("com.fenlebex.reallocker/com.fenlebex.reallocker.WatchNotificationService")) {
					value = true;
				} else
					value = false;
			} catch (Exception e) {
				if (debugLog)
					Log.e("VLockUtils",
							"Error finding setting, default accessibility to not found: "
									+ e.getMessage());
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}

		return value;
	}

	/**
	 * Returns an empty string when the package is not installed or has no label.
	 */
	public static String getAppLabel(Context mContext, String packageName) {
		String appName = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			ApplicationInfo applicationInformation = packageManager
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			CharSequence applicationName = packageManager
					.getApplicationLabel(applicationInformation);

			appName = null != applicationName ? applicationName.toString() : "";
		} catch (PackageManager.NameNotFoundException e) {
			if (debugLog)
				e.printStackTrace();
			if (debugLog) 
				Log.e("VLockUtils", e.getMessage());
		}
		return appName;
	}

	/**
	 * Extracts every entry into destination and stops at the first entry that fails, returning
	 * false. Files already extracted stay on disk. try-with-resources closes the archive on every
	 * path.
	 */
	public static boolean unzipFile(String source, String destination) {
		try (ZipFile zipFile = new ZipFile(source)) {
			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();

				if (!extractZipEntry(zipFile, entry, destination)) {
					return false;
				}
			}
		} catch (Exception e) {
			if (debugLog) 
				Log.d("VLockUtils", "Error while extracting file " + source);
			return false;
		}

		return true;
	}

	/**
	 * Directory entries are skipped, because the parent folders of each file are created on
	 * demand. An entry whose resolved path leaves destination, such as "../x.json", returns false
	 * and so aborts unzipFile. An existing file is deleted and rewritten through an 8 KiB buffer.
	 * Both streams are closed in finally, the output stream first.
	 */
	private static boolean extractZipEntry(ZipFile zipFile, ZipEntry entry,
			String destination) {
		BufferedOutputStream bufferedOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			if (entry.isDirectory()) {
				return true;
			}

			File file = new File(destination, entry.getName());
			// new File(destination, ".") canonicalises to destination itself, giving the folder
			// the entry must stay inside.
			if (!isInsideDir(new File(destination, "."), file)) {
				return false;
			}
			if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
				return false;
			}

			if (file.exists()) {
				file.delete();
			}

			if (debugLog) 
				Log.d("VLockUtils", "Extracting: " + entry);

			bufferedInputStream = new BufferedInputStream(
					zipFile.getInputStream(entry));
			bufferedOutputStream = new BufferedOutputStream(
					new FileOutputStream(file));

			byte[] bytes = new byte[8192];
			int data = -1;

			while ((data = bufferedInputStream.read(bytes)) != -1) {
				bufferedOutputStream.write(bytes, 0, data);
				bufferedOutputStream.flush();
			}
		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
			return false;
		} finally {
			try {
				if (bufferedOutputStream != null)
					bufferedOutputStream.close();

				if (bufferedInputStream != null)
					bufferedInputStream.close();
			} catch (IOException ioe) {
				if (debugLog)
					ioe.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Compares canonical paths, which resolves ".." segments and symbolic links. The trailing
	 * separator stops a sibling such as "/a/themes2/f" from matching the folder "/a/themes". The
	 * folder itself does not count as inside it.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Opens the system details screen for pkgName. The result of queryIntentActivities is
	 * discarded, so a missing settings activity surfaces as an exception from startActivity, which
	 * is swallowed.
	 */
	public static void openAppSettings(Context ctxt, String pkgName) {
		if (ctxt != null && pkgName != null) {
			try {
				String packageUri = "package:" + pkgName;
				Intent intent = new Intent();
				PackageManager packageManager = ctxt.getPackageManager();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.parse(packageUri));
				packageManager.queryIntentActivities(intent, 0);
				ctxt.startActivity(intent);
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the screen where the user can turn on the service that isAccessibilityServiceEnabled
	 * checks.
	 */
	public static void openAccessibilitySettings(Context ctxt) {
		if (ctxt != null) {
			try {
				Intent intent = new Intent(
						Settings.ACTION_ACCESSIBILITY_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctxt.startActivity(intent);
			} catch (Exception e) {
				if (debugLog)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Filters the launchable apps down to those whose package names contain one of the fixed
	 * strings below, and stores the same list both as notification apps and as quick-launcher
	 * apps. If getLaunchableApps returns null, the loop throws, the error is caught and nothing is
	 * saved.
	 */
	public static void saveWhitelist(Context mContext) {
		try {
			ArrayList<AppInfo> appInfos = getLaunchableApps(mContext);
			ArrayList<String> inApps = new ArrayList<String>();
			for (AppInfo appInfo : appInfos) {

				// Matching uses contains, so any package whose name includes one of these strings
				// also qualifies. Every branch does the same thing, so the order of the checks
				// does not matter.
				if (appInfo.packageName.contains("naver.line.android")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.skype.raider")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName
						.contains("com.facebook.katana")) {
					inApps.add(appInfo.packageName);
				}

				else if (appInfo.packageName.contains("com.facebook.orca")) {
					inApps.add(appInfo.packageName);
				}

				else if (appInfo.packageName.contains("com.whatsapp")) {
					inApps.add(appInfo.packageName);

				} else if (appInfo.packageName.contains("com.viber.voip")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.tencent.mm")) {
					inApps.add(appInfo.packageName);

				}

				else if (appInfo.packageName.contains("com.kakao.talk")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.talkatone.android")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.beetalk")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.twitter.android")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.sgiggle.production")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.instagram.android")) {
					inApps.add(appInfo.packageName);

				}

				else if (appInfo.packageName.contains("com.dropbox.android")) {
					inApps.add(appInfo.packageName);

				} else if (appInfo.packageName.contains("com.android.chrome")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.android.mms")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.google.android.apps.maps")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.google.android.gm")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.google.android.apps.plus")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.google.android.talk")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.google.android.youtube")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.fenlebex.reallocker")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.meetup")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.google.android.googlequicksearchbox")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.android.vending")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.android.settings")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.android.camera")) {
					inApps.add(appInfo.packageName);
				} else if (appInfo.packageName.contains("com.android.browser")) {
					inApps.add(appInfo.packageName);
				} 
			}

			VlockDbHelper dbHelper = VlockDbHelper
					.getInstance(mContext);

			// The same list is given to both stores.
			dbHelper.saveNotifApps(inApps);
			dbHelper.saveQuickLauncherApps(inApps);

		} catch (Exception e) {
			if (debugLog)
				e.printStackTrace();
		}
	}
}
