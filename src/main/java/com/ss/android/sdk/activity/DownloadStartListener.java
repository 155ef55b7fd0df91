/*
 * WebView download hook: each download the page starts goes unchanged to the fragment's
 * showAdDialog with its URL, user agent, content disposition, MIME type and length, instead of
 * being saved here.
 */
package com.ss.android.sdk.activity;

import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener {
    DownloadStartListener(BrowserFragment fragment) {
        owner = fragment;
    }

    final BrowserFragment owner;

    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimetype,
                                final long contentLength) {
        owner.showAdDialog(url, userAgent, contentDisposition, mimetype, contentLength);
    }
}
