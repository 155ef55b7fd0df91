/*
 * Clickable text span for an essay's hot link. A click opens the link URL in SimpleBrowserActivity
 * and logs an event with the essay's remoteId; drawing sets no underline, a day or night color and
 * a fixed size.
 */
package com.ss.android.essay.base.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.web.SimpleBrowserActivity;

/**
 * Link inside an essay. It opens essay.hotLinkUrl in SimpleBrowserActivity and logs the essay id.
 */
public final class EssayLinkSpan extends ClickableSpan {

    private final Context context;
    private final Essay essay;
    private final int linkColor;
    private final int linkColorNight;

    public EssayLinkSpan(Context context, Essay essay) {
        this.essay = essay;
        this.context = context;
        // Both colors are parsed once per span, so updateDrawState only has to pick one of them.
        linkColor = Color.parseColor("#5cb6f6");
        linkColorNight = Color.parseColor("#2c495f");
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, SimpleBrowserActivity.class);
        intent.setData(Uri.parse(essay.hotLinkUrl));
        // The title extra is sent only when hotLinkText is not empty.
        if (!StringUtils.isEmpty(essay.hotLinkText)) {
            intent.putExtra("title", essay.hotLinkText);
        }
        context.startActivity(intent);
        EventLogger.onEvent(context, "neihan_hot", "nhhot_link", essay.remoteId, 0L);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        // Night mode is read on every draw, so the color follows a mode switch the next time the
        // text is redrawn.
        boolean isNight = AppData.initAdSdkIfNeeded().isNightMode();
        ds.setColor(isNight ? linkColorNight : linkColor);
        // The size is 15dp converted to pixels for this context's density, and it replaces the
        // size of the surrounding text.
        ds.setTextSize(ViewUtils.dip2Px(context, 15.0F));
    }

}
