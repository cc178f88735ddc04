/*
 * Unpacks one download request intent for DownloadMangeService and turns it into service calls. It
 * acts only while the service's runDownloads flag is set, and it skips a theme that already has a
 * key in themePlayTokens. A non-update request starts downloading one file, while an update
 * request loads the file set for newVersion from the database and hands it to startUpdate. Apart
 * from the theme branch, it can ask the service to recheck the theme list and then queue a
 * DownloadCompleteTask with a nested completion intent. Any exception is swallowed and printed
 * only when debug logging is on.
 */
package com.fenlebex.reallocker;

import android.content.Intent;

import java.util.ArrayList;

class DownloadIntentTask implements Runnable
{
	final DownloadMangeService		service;
	private final Intent				intent;

	DownloadIntentTask(final DownloadMangeService service, final Intent intent)
	{
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run()
	{
		try
		{
			// When the flag is off, the whole intent is dropped, including the theme-list check
			// and the completion intent.
			if (service.runDownloads)
			{
				final String themeId = intent.getStringExtra("themeID");
				final String playToken = intent.getStringExtra("playToken");
				String fileId = intent.getStringExtra("fileNo");
				final boolean free = intent.getBooleanExtra("isFree", false);
				final boolean update = intent.getBooleanExtra("update", false);
				final ArrayList<Integer> fileList = intent.getIntegerArrayListExtra("download_theme_files");
				final int newVersion = intent.getIntExtra("newVersion", -1);
				final int currentVersion = intent.getIntExtra("currentVersion", -1);
				final boolean checkList = intent.getBooleanExtra("checkThemeList", false);

				final String url = intent.getStringExtra("url");
				if (themeId != null && themeId.length() > 0)
				{
					if (service.themePlayTokens == null || !service.themePlayTokens.containsKey(themeId))
					{
						if (!update)
						{
							if (fileList != null && fileList.size() > 0)
							{
								if (service.themeFileMap == null)
								{
									service.themeFileMap = new android.support.v4.util.ArrayMap<Integer, ArrayList<Integer>>();
								}
								// If the theme already has a file list, the list is replaced and
								// fileId is cleared, so no new download starts here. Only a theme
								// seen for the first time starts with its first file: a list [12,
								// 15] gives fileId "12".
								if (service.themeFileMap.containsKey(Integer.valueOf(themeId)))
								{
									service.themeFileMap.put(Integer.valueOf(themeId), fileList);
									fileId = null;
								}
								else
								{
									service.themeFileMap.put(Integer.valueOf(themeId), fileList);
									fileId = String.valueOf(fileList.get(0).intValue());
								}
							}
							// Paid downloads need a non-empty play token, and free ones pass the
							// literal "free" in its place. With neither, nothing starts.
							if (!free && playToken != null && playToken.length() > 0 && fileId != null)
							{
								service.startDownLoad(themeId, playToken, fileId);
							}
							else if (free && fileId != null)
							{
								service.startDownLoad(themeId, "free", fileId);
							}
						}
						else
						{
							if (service.dbHelper == null)
							{
								service.dbHelper = VlockDbHelper.getInstance(service.getApplicationContext());
							}
							// Integer.valueOf throws on a non-numeric themeId, and the outer catch
							// absorbs that exception.
							final ThemeSlotHolder fileSet = service.dbHelper.loadThemeFileSet(Integer.valueOf(themeId).intValue(), newVersion);
							service.startUpdate(themeId, playToken, fileSet.fileNames, currentVersion);
						}
					}
				}
				if (checkList)
				{
					service.checkThemeList();
				}

				final Intent completeIntent = intent.getParcelableExtra("dlCmpIntent");
				if (completeIntent != null)
				{
					(new DownloadCompleteTask(service)).execute(completeIntent);
				}
			}
		}
		catch (final Exception e)
		{
			if (DownloadMangeService.debugLog)
			{
				e.printStackTrace();
			}
		}
	}
}
