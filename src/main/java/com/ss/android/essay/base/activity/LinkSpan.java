/*
 * Clickable text span drawn in the paint's link color with an underline. Clicks go to a
 * LinkListener unless it reports itself blocked.
 */
package com.ss.android.essay.base.activity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {
   private final LinkSpan.LinkListener listener;

   public LinkSpan(LinkSpan.LinkListener listener) {
      this.listener = listener;
   }

   @Override
   public void onClick(View view) {
      if(view.getContext() != null) {
         // With a null listener a click does nothing. The boolean returned by onLinkClicked is
         // ignored.
         if(this.listener == null || !this.listener.isBlocked()) {
            if(this.listener != null) {
               this.listener.onLinkClicked();
            }
         }
      }

   }

   @Override
   public void updateDrawState(TextPaint paint) {
      paint.setColor(paint.linkColor);
      paint.setUnderlineText(true);
   }

   public interface LinkListener {
      boolean isBlocked();

      boolean onLinkClicked();
   }
}
