/*
 * Comment dialog that recolours itself for a day or night theme. onCreate caches the buttons,
 * root, input frame and hint views. Each time the dialog is shown, onShown reads the current
 * night-mode setting and applyTheme swaps colours and backgrounds to match. applyTheme depends on
 * onCreate having run first. The buttons, title view and title bar are null-checked, but rootView,
 * inputLayout, repostLabel, bottomHint and footerHint are used directly and must exist.
 */
package com.ss.android.sdk;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.R;
import com.ss.android.base.NightModeManager;

public class ThemedCommentDialog extends BaseCommentDialog {
   protected TextView bottomHint;
   protected View inputLayout;
   protected TextView leftButton;
   protected boolean nightMode = false;
   protected TextView repostLabel;
   protected TextView rightButton;
   protected View rootView;
   protected AppConfig settings;

   public ThemedCommentDialog(Activity activity, boolean flag) {
      super(activity, flag);
   }

   @Override
   protected boolean hasExtraOption() {
      return false;
   }

   @Override
   protected void onShown() {
      // The base show handling runs first, then the theme is applied, so every show reflects the
      // current mode.
      super.onShown();
      this.refreshTheme();
   }

   public void refreshTheme() {
      // Read fresh on each call, so a theme change made while the dialog was hidden takes effect
      // the next time it opens.
      this.nightMode = NightModeManager.isNightMode();
      Logger.i("ThemedCommentDialog", "tryRefreshTheme");
      Logger.i("ThemedCommentDialog mNightMode", String.valueOf(this.nightMode));
      this.applyTheme();
   }

   protected void applyTheme() {
      Resources resources = this.getContext().getResources();
      int titleBarBackground;
      int buttonBackground;
      int titleColor;
      ColorStateList buttonTextColor;
      // The first block picks the button text colours, the title bar and button backgrounds and
      // the title colour. Only the ColorStateList is loaded at once; the others stay resource ids.
      if(this.nightMode) {
         buttonTextColor = resources.getColorStateList(R.color.btn_common_text_night);
         titleBarBackground = R.drawable.bg_titlebar_night;
         buttonBackground = R.drawable.btn_common_night;
         titleColor = R.color.title_text_color_night;
      } else {
         buttonTextColor = resources.getColorStateList(R.color.btn_common_text);
         titleBarBackground = R.drawable.bg_titlebar;
         buttonBackground = R.drawable.btn_common;
         titleColor = R.color.title_text_color;
      }

      // The button fields stay null when the base views are not TextViews, so they are styled only
      // when present.
      if(this.leftButton != null) {
         ViewUtils.setBackgroundResource(this.leftButton, buttonBackground);
         this.leftButton.setTextColor(buttonTextColor);
      }

      if(this.rightButton != null) {
         ViewUtils.setBackgroundResource(this.rightButton, buttonBackground);
         this.rightButton.setTextColor(buttonTextColor);
      }

      if(this.titleView != null) {
         this.titleView.setTextColor(resources.getColor(titleColor));
      }

      if(this.titleBar != null) {
         this.titleBar.setBackgroundResource(titleBarBackground);
      }

      int hintColor;
      // This block styles the views found in onCreate without null checks, so a layout lacking any
      // of those ids fails here.
      if(this.nightMode) {
         hintColor = resources.getColor(R.color.comment_dlg_bottom_hint_night);
         this.rootView.setBackgroundColor(resources.getColor(R.color.comment_dlg_bg_night));
         ViewUtils.setBackgroundResource(this.inputLayout, R.drawable.ss_textfield_bg_night);
         this.inputEdit.setTextColor(resources.getColor(R.color.comment_dlg_text_night));
         this.inputEdit.setHintTextColor(resources.getColor(R.color.comment_dlg_text_hint_night));
         this.repostLabel.setTextColor(resources.getColor(R.color.comment_dlg_repost_label_night));
      } else {
         hintColor = resources.getColor(R.color.comment_dlg_bottom_hint);
         this.rootView.setBackgroundColor(resources.getColor(R.color.comment_dlg_bg));
         ViewUtils.setBackgroundResource(this.inputLayout, R.drawable.ss_textfield_bg);
         this.inputEdit.setTextColor(resources.getColor(R.color.comment_dlg_text));
         this.inputEdit.setHintTextColor(resources.getColor(R.color.comment_dlg_text_hint));
         this.repostLabel.setTextColor(resources.getColor(R.color.comment_dlg_repost_label));
      }

      this.bottomHint.setTextColor(hintColor);
      // The footer hint takes the same colour as the bottom hint in both themes.
      this.footerHint.setTextColor(hintColor);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The instanceof checks leave the typed fields null for non-text buttons, which applyTheme
      // tolerates.
      if(this.leftButtonView instanceof TextView) {
         this.leftButton = (TextView)this.leftButtonView;
      }

      if(this.rightButtonView instanceof TextView) {
         this.rightButton = (TextView)this.rightButtonView;
      }

      // These ids must be present in the dialog's layout for applyTheme to succeed.
      this.rootView = this.findViewById(R.id.root_view);
      this.inputLayout = this.findViewById(R.id.input_layout);
      this.bottomHint = (TextView)this.findViewById(R.id.comment_bottom_hint);
      this.repostLabel = (TextView)this.findViewById(R.id.repost_label);
      this.settings = AppConfig.getInstance();
   }
}
