/*
 * Adapts a DownloadCallback result to RequestFileCallback. It wraps the callback's service, theme
 * id and file number in a new DownloadServiceCallback and adds no behaviour of its own.
 */
package com.fenlebex.reallocker;

import com.parse.ParseException;

import java.util.ArrayList;

/**
 * Handles the answer to a free file request. It has the same form as the answer to a paid request,
 * so it goes through RequestFileCallback's steps for the same service.
 */
class ThemeDownloadRunnable extends RequestFileCallback {
    ThemeDownloadRunnable(DownloadCallback callback, ParseException exception, ArrayList response, String themeId, String fileNo) {
        super(new DownloadServiceCallback(callback.service, themeId, fileNo), exception, response, themeId, fileNo);
    }
}
