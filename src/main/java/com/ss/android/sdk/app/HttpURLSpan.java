/*
 * Link span that opens its URL in BrowserActivity instead of using URLSpan's default handling.
 * Clicks on empty or non-http URLs do nothing, because onClick returns before starting any
 * activity.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.style.URLSpan;
import android.view.View;

import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.activity.BrowserActivity;

public class HttpURLSpan extends URLSpan {

    /**
     * Lets the span be restored from a Parcel through URLSpan's parcel constructor.
     */
    public HttpURLSpan(Parcel parcel) {
        super(parcel);
    }

    public HttpURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View view) {
        String url = getURL();
        if (StringUtils.isEmpty(url) || !UrlUtils.isHttpUrl(url)) {
            return;
        }

        Context context = view.getContext();
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
