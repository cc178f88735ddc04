package com.fenlebex.reallocker;

import android.util.Log;

import com.parse.ParseException;

import java.util.ArrayList;

class RequestFileCallback implements Runnable {
    private final String themeKey;
    private final String downloadPath;
    private final ParseException exception;
    private final ArrayList response;
    final DownloadServiceCallback task;
    RequestFileCallback(DownloadServiceCallback task, ParseException exception, ArrayList response, String themeKey, String downloadPath) {
        super();
        this.task = task;
        this.exception = exception;
        this.response = response;
        this.themeKey = themeKey;
        this.downloadPath = downloadPath;
    }

    @Override
    public void run() {
        try {
            if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile done");}
            if(this.exception == null){
                if(this.response != null && this.response.size() == 3){
                    if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile object length="+response.size());}
                    
                    String sourceString = (String) response.get(0);
                    int version = Integer.valueOf((String) response.get(1));
                    int size = Integer.valueOf((String) response.get(2));
                    if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile themeVer="+version);}
                    if(DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile size="+size);}
                    boolean needUpdate = false;
                    if(task.service.loadedThemes != null){
                        ThemeInfo2 rec = task.service.loadedThemes.get(this.themeKey);
                        if(rec != null){
                            if(rec.version != version){
                                needUpdate = true;
                            }
                        }
                    }
                    
                    if(!needUpdate){
                        
                        String targetString = AesCipherHelper.decryptEcb(sourceString);
                        if(task.service.accessTokens == null){
                            task.service.accessTokens = new android.support.v4.util.SparseArrayCompat<String>();
                        }
                        task.service.accessTokens.put(Integer.valueOf(this.themeKey), targetString);
                        task.service.doDownloadFromParse(this.themeKey, this.downloadPath, targetString, size);
                    }else{
                        task.service.themeFileMap.remove(Integer.valueOf(themeKey));
                        
                        if(task.service.dbHelper == null){
                            task.service.dbHelper = VlockDbHelper.getInstance(task.service.getApplicationContext());
                        }
                        ThemeInfo2 destRecord = task.service.dbHelper.loadThemeInfoWithFilter(Integer.valueOf(themeKey).intValue(), ThemeFile.LOAD_TYPE);
                        if(task.service.outdatedThemes == null){
                            task.service.outdatedThemes = new android.support.v4.util.ArrayMap<Integer, ThemeInfo2>();
                        }
                        task.service.outdatedThemes.put(Integer.valueOf(themeKey), destRecord);
                        task.service.loadedThemes.remove(this.themeKey);
                        String token = task.service.themePlayTokens.get(this.themeKey);
                        task.service.startDownLoad(this.themeKey, token, "0");
                    }
                }else{
                    if (DownloadMangeService.debugLog) {Log.d("DownloadMangeService", "initParse requestFile object=null");}
                    if(task.service.runningThemes != null){
                        task.service.runningThemes.remove(Integer.valueOf(this.themeKey));
                    }
                }
            }else{
                if(DownloadMangeService.debugLog) {Log.e("DownloadMangeService", "callFunctionInBackground "+this.exception.getLocalizedMessage().toString());}
                task.service.retryDownload(this.themeKey);
            }
        } catch (Exception ex) {
            if(DownloadMangeService.debugLog) {
                Log.d("DownloadMangeService", "FunctionCallback");
            }
            
            ex.printStackTrace();
            if(task.service.runningThemes != null){
                task.service.runningThemes.remove(Integer.valueOf(this.themeKey));
            }
            
            task.service.reportParseFailure(this.themeKey, this.downloadPath);
        }
    }

}
