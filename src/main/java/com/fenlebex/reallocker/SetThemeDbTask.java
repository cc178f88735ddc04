/*
 * Saves a theme through VlockDbHelper and caches it in loadedThemes under its id as a string,
 * then, when runDownloads is on, picks one of three paths. Queued themes resume with
 * handleThemeStatus(theme.id, 0); themes in outdatedThemes are compared with the stored old
 * version so only new or changed files go into themeFileMap; other themes have all their non-.png
 * file ids plus 999999 stored there. A settings-decrypt-finish broadcast follows each path that
 * completes with downloads still on. Errors after the save are only logged.
 */
package com.fenlebex.reallocker;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Saves a parsed ThemeData and caches it in loadedThemes. It then builds the list of file ids still
 * to fetch and continues the download. It returns false only when saving fails.
 */
class SetThemeDbTask extends AsyncTask<ThemeData,Void,Boolean>
{

/**
 * Holds the localized message of a save exception and is sent with the error broadcast; it stays
 * empty otherwise.
 */
String errorMessage="";
final DownloadMangeService service;
/**
 * Kept on the task so the catch block can report the failing theme's id.
 */
ThemeData theme;

    SetThemeDbTask(DownloadMangeService service)
    {
        super();
        this.service=service;
    }

    protected Boolean updateThemeDb(ThemeData... params)
    {
        if(DownloadMangeService.debugLog)Log.d("DownloadMangeService","SetThemeDBTask doInBackground");
        try
        {
            theme = params[0];
            // A null theme returns false with no broadcast.
            if (theme == null)
            {
                if (theme != null)
                {
                    service.sendErrorBroadcast(theme.id, 0, errorMessage);
                }
                return false;
            }
            if (service.dbHelper == null)
            {
                service.dbHelper = VlockDbHelper.getInstance(service.getApplicationContext());
            }

            // A throw from saving reaches the catch below, which broadcasts the error with the
            // theme id and 0 and returns false.
            service.dbHelper.saveThemeInfo(theme);

            if (service.loadedThemes == null)
            {
                service.loadedThemes = new HashMap<String, ThemeData>();
            }
            // Keyed by the id as a string, so theme 12 is stored under "12".
            service.loadedThemes.put(String.valueOf(theme.id), theme);
        }
        catch (Exception e)
        {
            try
            {
                if(DownloadMangeService.debugLog)e.printStackTrace();
                errorMessage = e.getLocalizedMessage();
                if (theme != null)
                {
                    service.sendErrorBroadcast(theme.id, 0, errorMessage);
                }
            }
            catch (Exception e2)
            {
                if(DownloadMangeService.debugLog)e2.printStackTrace();
            }
            return false;
        }

        try
        {
            // Runs before the runDownloads check, so the count is lowered even when downloads are
            // stopped.
            service.countDecrypt(theme.id, false);
            // With downloads stopped the theme stays saved, but no file list is built and no
            // broadcast is sent.
            if (!service.runDownloads) {
                return true;
            }
            // There are three cases. A queued theme just continues. A theme in outdatedThemes refetches
            // only changed files. Any other theme gets its full file list.
            if (service.queuedThemes != null && service.queuedThemes.contains(theme.id)) {


                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService","SetThemeDBTask update process. startNextDownload for themeID="+theme.id);
                // A queued theme keeps its current themeFileMap entry; handleThemeStatus is called
                // with file number 0.
                service.handleThemeStatus(theme.id,0);

            } else if (service.outdatedThemes != null && service.outdatedThemes.containsKey(theme.id)) {
                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "SetThemeDBTask New version available. Check file");
                //handle new version
                Integer themeIDInt = theme.id;

                ThemeData oldTheme = service.outdatedThemes.get(themeIDInt);
                // Removing the entry means a later save of this theme takes the normal path.
                service.outdatedThemes.remove(themeIDInt);

                ArrayList<Integer> dontDownloadList = new ArrayList<Integer>();
                // If the new version lists no files, themeFileMap is left as it was and no
                // download is started.
                if (theme.files != null && theme.files.size() > 0) {
                    ArrayList<ThemeFile> themeFileList = theme.files;
                    ArrayList<ThemeFile> oldFileList = oldTheme.files;
                    Iterator<ThemeFile> oldFileIt = oldFileList.iterator();
                    while (oldFileIt.hasNext()) {
                        ThemeFile oldFile = oldFileIt.next();
                        Iterator<ThemeFile> newFileIt = themeFileList.iterator();
                        while (newFileIt.hasNext()) {
                            ThemeFile newFile = newFileIt.next();
                            // A file counts as unchanged when some old file has the same videoId
                            // and fileVersion. Example: old files 5 v1 and 6 v1 against new files
                            // 5 v1, 6 v2 and 7 v1 give an unchanged list of [5].
                            if (oldFile.videoId == newFile.videoId && oldFile.fileVersion == newFile.fileVersion) {

                                dontDownloadList.add(new Integer(oldFile.videoId));
                                if (DownloadMangeService.debugLog) Log.d("DownloadMangeService", "DON'T DOWNLOAD fileID=" + oldFile.videoId);
                            }
                        }
                    }

                    ArrayList<Integer> changedFileIds = new ArrayList<Integer>();
                    Iterator<ThemeFile> themeFileIt = themeFileList.iterator();
                    boolean hasChangedPng = false;
                    while (themeFileIt.hasNext()) {
                        ThemeFile file = themeFileIt.next();
                        // contains boxes videoId to an Integer and compares by value; in the
                        // example, 6 and 7 pass on.
                        if (!dontDownloadList.contains(file.videoId)) {
                            if (DownloadMangeService.debugLog) Log.d("DownloadMangeService", "setThemDBTask themeFileMap fileID = " + file.videoId);
                            // Changed .png files are not listed one by one; a single 999999 entry
                            // stands for all of them, and it is left out when no .png file
                            // changed.
                            if (!file.fileName.contains(".png")) {
                                changedFileIds.add(new Integer(file.videoId));
                            } else {
                                hasChangedPng = true;
                            }
                        }
                    }
                    if (hasChangedPng) {
                        changedFileIds.add(new Integer(999999));
                    }
                    // Both branches store the list; only a theme with no existing entry gets
                    // handleThemeStatus here, while an existing entry just has its list replaced.
                    if (service.themeFileMap.containsKey(themeIDInt)) {
                        service.themeFileMap.put(themeIDInt, changedFileIds);
                    } else {
                        service.themeFileMap.put(themeIDInt, changedFileIds);
                        service.handleThemeStatus(theme.id,0);

                    }
                    if (!service.runDownloads) {
                        return true;
                    }

                    if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "setThemDBTask startDownLoad");

                }
            } else {

                if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "SetThemeDBTask normal process. for themeID="+theme.id);
                ArrayList<ThemeFile> themeFileList = theme.files;
                if (service.themeFileMap == null)
                {
                    // Created on first need.
                    service.themeFileMap = new android.support.v4.util.ArrayMap<Integer, ArrayList<Integer>>();
                }
                if (theme.files != null)
                {
                    ArrayList<Integer> fileIDList = new ArrayList<Integer>();
                    Iterator<ThemeFile> themeFileIt = theme.files.iterator();
                    while (themeFileIt.hasNext()) {
                        ThemeFile file = themeFileIt.next();
                        //add only non .png file
                        if (!file.fileName.contains(".png")) {
                            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "setThemDBTask themeFileMap fileID = " + file.videoId);
                            fileIDList.add(new Integer(file.videoId));
                        }
                    }

                    // 999999 is added even when the theme has no .png files. Example: ids 1 and 3
                    // with non-.png names and id 2 with a .png name give [1, 3, 999999].
                    fileIDList.add(new Integer(999999));

                    service.themeFileMap.put(theme.id, fileIDList);
                    // Stopping downloads after the list is stored skips handleThemeStatus and the
                    // broadcast, but the list stays in themeFileMap.
                    if (!service.runDownloads) {
                        return true;
                    }
                    service.handleThemeStatus(theme.id,0);

                }
            }
            // Reached by the queued, outdated and normal paths unless they returned early,
            // including when the theme's file list is null.
            service.sendSettingDecryptFinishBroadcast(theme.id);

        }
        catch (Exception e)
        {
            if(DownloadMangeService.debugLog)Log.d("DownloadMangeService", "SetThemeDBTask");
            if(DownloadMangeService.debugLog)e.printStackTrace();
        }
        // Errors after the save are only logged, so the task still reports true.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Adds nothing to the default, and the Boolean result is not used.
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(ThemeData... params) {
        return updateThemeDb(params);
    }
}
