/*
 * Runs on DownloadMangeService's behalf when the server request for a theme file returns, and
 * decides whether to download, re-fetch the whole theme, retry or give up. The response is read as
 * an access token in encrypted form, a theme version and a file size. If an already loaded copy of
 * the theme has a different version, the theme is marked outdated and its download restarts from
 * file "0". Otherwise the token is decrypted, cached per theme and the file download begins. The
 * service's accessTokens, dbHelper and outdatedThemes are created on first use here.
 */
package com.fenlebex.reallocker;

import android.util.Log;

import com.parse.ParseException;

import java.util.ArrayList;

class RequestFileCallback implements Runnable {
    private final String themeId;
    private final String fileNo;
    private final ParseException exception;
    private final ArrayList response;
    final DownloadServiceCallback callback;
    RequestFileCallback(DownloadServiceCallback callback, ParseException exception, ArrayList response, String themeId, String fileNo) {
        super();
        this.callback = callback;
        this.exception = exception;
        this.response = response;
        this.themeId = themeId;
        this.fileNo = fileNo;
    }

    @Override
    public void run() {
        try {
            if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile done");}
            if(this.exception == null){
                // Any response that is not exactly three entries counts as empty: the theme is
                // dropped from runningThemes and nothing is downloaded.
                if(this.response != null && this.response.size() == 3){
                    if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile object length="+response.size());}
                    
                    String encryptedToken = (String) response.get(0);
                    // Version and size arrive as strings; a non-numeric value throws
                    // NumberFormatException and takes the failure path in the catch.
                    int version = Integer.valueOf((String) response.get(1));
                    int fileSize = Integer.valueOf((String) response.get(2));
                    if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile themeVer="+version);}
                    if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile size="+fileSize);}
                    boolean needUpdate = false;
                    // A theme that has not been loaded, or a null loadedThemes map, leaves
                    // needUpdate false, so the requested file is downloaded directly.
                    if(callback.service.loadedThemes != null){
                        ThemeData loadedTheme = callback.service.loadedThemes.get(this.themeId);
                        if(loadedTheme != null){
                            // Any difference counts, not only a newer one: loaded version 3 with
                            // response version 4 (or 2) starts a full re-download.
                            if(loadedTheme.version != version){
                                needUpdate = true;
                            }
                        }
                    }
                    
                    if(!needUpdate){
                        
                        String accessToken = AesCipherHelper.decryptEcb(encryptedToken);
                        if(callback.service.accessTokens == null){
                            callback.service.accessTokens = new android.support.v4.util.SparseArrayCompat<String>();
                        }
                        // Cached under the integer theme id, so a themeId that is not numeric
                        // throws here and goes to the failure path.
                        callback.service.accessTokens.put(Integer.valueOf(this.themeId), accessToken);
                        callback.service.doDownloadFromParse(this.themeId, this.fileNo, accessToken, fileSize);
                    }else{
                        // The cached file list is dropped and the fetched copy read from the
                        // database is kept in outdatedThemes before the theme leaves loadedThemes,
                        // so the older data is still reachable while the new download runs.
                        callback.service.themeFileMap.remove(Integer.valueOf(themeId));
                        
                        if(callback.service.dbHelper == null){
                            callback.service.dbHelper = VlockDbHelper.getInstance(callback.service.getApplicationContext());
                        }
                        ThemeData downloadedTheme = callback.service.dbHelper.loadThemeInfoWithFilter(Integer.valueOf(themeId).intValue(), ThemeFile.FILTER_FETCHED);
                        if(callback.service.outdatedThemes == null){
                            callback.service.outdatedThemes = new android.support.v4.util.ArrayMap<Integer, ThemeData>();
                        }
                        callback.service.outdatedThemes.put(Integer.valueOf(themeId), downloadedTheme);
                        callback.service.loadedThemes.remove(this.themeId);
                        String token = callback.service.themePlayTokens.get(this.themeId);
                        // Restarts from file "0" with the play token held for this theme, instead
                        // of the file that was requested.
                        callback.service.startDownLoad(this.themeId, token, "0");
                    }
                }else{
                    if (DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile object=null");}
                    if(callback.service.runningThemes != null){
                        callback.service.runningThemes.remove(Integer.valueOf(this.themeId));
                    }
                }
            }else{
                if(DownloadMangeService.debugLog) {Log.e("DownloadMangeService", "callFunctionInBackground "+this.exception.getLocalizedMessage().toString());}
                // A server error leaves runningThemes untouched and hands the theme to
                // retryDownload.
                callback.service.retryDownload(this.themeId);
            }
        } catch (Exception ex) {
            if(DownloadMangeService.debugLog) {
                Log.d("DownloadMangeService", "FunctionCallback");
            }
            
            ex.printStackTrace();
            // Any thrown exception frees the running slot first, then reports the failure for this
            // theme and file.
            if(callback.service.runningThemes != null){
                callback.service.runningThemes.remove(Integer.valueOf(this.themeId));
            }
            
            callback.service.reportParseFailure(this.themeId, this.fileNo);
        }
    }

}
