/*
 * Clickable text span that opens its URL through an ACTION_VIEW intent tagged with the app
 * package, first rewriting an sslocal scheme to an app-specific one.
 */
package com.ss.android.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.TokenHolder;

public class UrlSpan extends ClickableSpan {

  private String url;

  public UrlSpan(String url) {
    super();
    this.url = url;
  }

  @Override
  public void onClick(View widget) {

    if (!StringUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      Context ctx = widget.getContext();

      if (null != ctx && null != uri) {
        // 将sslocal://开头的地址修改为snssdk开头
        if ("sslocal".equals(uri.getScheme())) {
          // Replaces the first "sslocal" with "snssdk" plus the token and stores the result in the
          // field, so later clicks reuse the rewritten URL.
          url = url.replaceFirst("sslocal", "snssdk" + TokenHolder.getToken());

          uri = Uri.parse(url);
        }

        // Any exception from starting the activity, such as having no handler for the URI, is
        // swallowed, so the click simply does nothing.
        try {
          // 通过Intent传递地址，用以App捕获
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.putExtra(Browser.EXTRA_APPLICATION_ID, ctx.getPackageName());
          ctx.startActivity(intent);
        } catch (Exception e) {
          // ignored
        }
      }
    }

  }

}
