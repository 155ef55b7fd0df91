/*
 * Adds a bottom toolbar to the web browser fragment, with refresh, share, a font-size bar with
 * three sizes, and a retry view for failed loads. Clicks go through ToolbarClickListener to the
 * package methods here. Font choices and day/night changes reach the page as app_setting_change
 * events over the JS bridge, and the last font size sent is kept so it can be resent when the
 * theme changes. When offline, or after a failed load, the toolbar and page are hidden and the
 * load-failed view is shown. While resumed, the fragment is registered on the EventBus so an
 * ExposedRefAction opens the share dialog.
 */
package com.ss.android.essay.base.web;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.popup.ExposedRefAction;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;
import com.ss.android.essay.base.share.user.UserShareLauncher;
import com.ss.android.sdk.model.ShareCard;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserSettingsFragment extends WebBrowserFragment {
    private Animation refreshAnimation;
    private View bottomBar;
    private ImageButton refreshButton;
    private ImageButton shareButton;
    private ImageButton fontButton;
    private View fontSizeBar;
    private View fontSizeDivider;
    private View browserView;
    private Button smallFontButton;
    private Button middleFontButton;
    private Button largeFontButton;
    private Button doneButton;
    private ImageView iconView;
    private TextView fontSizeText;
    private View loadFailedView;
    private TextView loadFailedText;
    private ImageView retryButton;

    /**
     * One listener serves every toolbar button and chooses its action by view id.
     */
    private View.OnClickListener clickListener = new ToolbarClickListener(this);
    /**
     * Last font size sent to the page: 0 small, 1 standard, 2 large. It starts at 1, matching the
     * middle button selected in onCreateView.
     */
    private int fontSizeSetting = 1;

    /**
     * Binds views from the layout that getLayoutId supplies to the parent and wires all clicks. It
     * preselects the standard size and starts with either the browser or the failed view,
     * depending on the current connectivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        refreshButton = (ImageButton) view.findViewById(R.id.ibtn_refresh);
        shareButton = (ImageButton) view.findViewById(R.id.ibtn_share);
        fontButton = (ImageButton) view.findViewById(R.id.ibtn_font);
        bottomBar = view.findViewById(R.id.ll_bottombar);
        fontSizeBar = view.findViewById(R.id.view_fontsize);
        smallFontButton = (Button) view.findViewById(R.id.btn_small);
        middleFontButton = (Button) view.findViewById(R.id.btn_middle);
        largeFontButton = (Button) view.findViewById(R.id.btn_large);
        doneButton = (Button) view.findViewById(R.id.btn_done);
        fontSizeText = (TextView) view.findViewById(R.id.tv_textsize);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        fontSizeDivider = view.findViewById(R.id.divider_fontsize);
        loadFailedView = view.findViewById(R.id.view_load_failed);
        loadFailedText = (TextView) view.findViewById(R.id.tv_load_failed);
        retryButton = (ImageButton) view.findViewById(R.id.ibtn_retry);
        browserView = view.findViewById(R.id.browser_view);

        refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
        refreshButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        smallFontButton.setOnClickListener(clickListener);
        middleFontButton.setOnClickListener(clickListener);
        largeFontButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);

        smallFontButton.setSelected(false);
        middleFontButton.setSelected(true);
        largeFontButton.setSelected(false);
        updateBottomBar(NetworkUtils.isNetworkAvailable(getActivity()));

        return view;
    }

    /**
     * Registered only between onResume and onPause, so popup events reach onEvent only while the
     * fragment is resumed. EventBus finds that method by its onEvent name.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Logs only when opening the bar; closing it is silent.
     */
    final void showFontSizeBar(boolean show) {
        if (show) {
            EventLogger.onEvent(getActivity(), "webview", "change_word_size");
            fontSizeBar.setVisibility(View.VISIBLE);
        } else {
            fontSizeBar.setVisibility(View.GONE);
        }
    }

    /**
     * true shows the toolbar and page and hides the failure view and text; false does the reverse.
     * When shown, the failure text is set INVISIBLE, not GONE.
     */
    private void updateBottomBar(boolean show) {
        if (show) {
            loadFailedView.setVisibility(View.GONE);
            loadFailedText.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            browserView.setVisibility(View.VISIBLE);
        } else {
            loadFailedView.setVisibility(View.VISIBLE);
            loadFailedText.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            browserView.setVisibility(View.GONE);
        }
    }

    /**
     * Each size method logs its own event, leaves just its own button selected and sends its size
     * code (0, 1 or 2) with day mode 1, or 0 at night.
     */
    final void selectSmallFont() {
        EventLogger.onEvent(getActivity(), "webview", "change_word_smallsize");
        smallFontButton.setSelected(true);
        middleFontButton.setSelected(false);
        largeFontButton.setSelected(false);
        notifySettingChange(nightMode ? 0 : 1, 0);
    }

    final void selectStandardFont() {
        EventLogger.onEvent(getActivity(), "webview", "change_word_standard");
        smallFontButton.setSelected(false);
        middleFontButton.setSelected(true);
        largeFontButton.setSelected(false);
        notifySettingChange(nightMode ? 0 : 1, 1);
    }

    final void selectLargeFont() {
        EventLogger.onEvent(getActivity(), "webview", "change_word_largesize");
        smallFontButton.setSelected(false);
        middleFontButton.setSelected(false);
        largeFontButton.setSelected(true);
        notifySettingChange(nightMode ? 0 : 1, 2);
    }

    /**
     * Reloads only when a network is available, spinning the retry button while it does. Otherwise
     * it shows a no-network toast and the failed view stays.
     */
    final void retryLoad() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            showLoading(true);
            refresh();
        } else {
            ViewUtils.showToast(getActivity(), R.string.no_network);
        }
    }

    /**
     * Skipped when the view is no longer valid or there is no bridge. fontSizeSetting changes only
     * after the event is sent, so a skipped or failed send keeps the old size. Example: choosing
     * small at night sends day_mode 0 and font_size 0.
     */
    public void notifySettingChange(int dayMode, int fontSize) {
        if (!isViewValid() || jsBridge == null) {
            return;
        }

        try {
            JSONObject message = new JSONObject();
            message.put("day_mode", dayMode);
            message.put("font_size", fontSize);
            jsBridge.sendEvent("app_setting_change", message);
            fontSizeSetting = fontSize;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the retry spinner. Even after a successful load, the failed view is shown if the
     * device has gone offline.
     */
    @Override
    protected void onLoadFinished(boolean success) {
        showLoading(false);
        if (success) {
            updateBottomBar(NetworkUtils.isNetworkAvailable(getActivity()));
        } else {
            updateBottomBar(false);
        }
    }

    /**
     * Starting animates the retry button and hides the failure text; stopping only clears the
     * animation.
     */
    public void showLoading(boolean show) {
        if (show) {
            retryButton.startAnimation(refreshAnimation);
            loadFailedText.setVisibility(View.INVISIBLE);
        } else {
            retryButton.clearAnimation();
        }
    }

    /**
     * Works only with a JsBridge. It takes the card returned by flushPendingCallback or, if that
     * is null, builds one from the page title and URL, then opens the share menu in a
     * MoreActionDialog.
     */
    public void shareArticle() {
        EventLogger.onEvent(getActivity(), "webview", "click_share");
        if (jsBridge != null && jsBridge instanceof JsBridge) {
            ShareCard card = ((JsBridge)jsBridge).flushPendingCallback();
            if (card == null) {
                card = new ShareCard(webView.getTitle(), "", null, webView.getUrl(), false);
            }

            MoreActionDialog dialog = new MoreActionDialog(getActivity(), R.style.more_action_dialog);
            dialog.showSimpleMenu(null);
            UserShareLauncher launcher = new UserShareLauncher(getActivity(), card, "");
            launcher.showShareDialog(dialog);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_browser_fragment;
    }

    /**
     * SimpleBrowserActivity calls this pair when it hides or shows its title bar.
     */
    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only ExposedRefAction triggers sharing; other popup actions are ignored.
     */
    public void onEvent(final PopupAction action) {
        if (action instanceof ExposedRefAction) {
            shareArticle();
        }
    }

    /**
     * After the base theme update, it resends the kept font size with the new day/night flag. It
     * then recolors the toolbar, font bar, texts, icon, divider, failed view and the three size
     * buttons from day or night resources.
     */
    @Override
    protected void updateBackground() {
        super.updateBackground();

        notifySettingChange(nightMode ? 0 : 1, fontSizeSetting);
        int bgColor = nightMode ? R.color.bg_browser_bottom_bar_night :
                R.color.bg_browser_bottom_bar_day;
        int textColor = nightMode ? R.color.bg_browser_text_night :
                R.color.bg_browser_text_day;
        int iconId = nightMode ? R.drawable.ic_word_night : R.drawable.ic_word;
        int dividerColor = nightMode ? R.color.bg_browser_bottom_bar_night : R.color.bg_row_border;
        int fontColor = nightMode ? R.drawable.bg_fontsize_text_night_selector :
                R.drawable.bg_fontsize_text_day_selector;
        int loadFailedTextColor = nightMode ? R.color.default_text_color_in_night_mode : R.color.bg_browser_font_size_nofoucus_day;
        int loadFailedBackgroundColor = nightMode ? R.color.main_bg_night : R.color.transparent;

        Resources res = getResources();
        bottomBar.setBackgroundColor(res.getColor(bgColor));
        fontSizeBar.setBackgroundColor(res.getColor(bgColor));
        doneButton.setTextColor(res.getColor(textColor));
        fontSizeText.setTextColor(res.getColor(textColor));
        iconView.setImageResource(iconId);
        fontSizeDivider.setBackgroundColor(res.getColor(dividerColor));
        loadFailedView.setBackgroundColor(res.getColor(loadFailedBackgroundColor));
        loadFailedText.setTextColor(res.getColor(loadFailedTextColor));
        smallFontButton.setTextColor(res.getColorStateList(fontColor));
        middleFontButton.setTextColor(res.getColorStateList(fontColor));
        largeFontButton.setTextColor(res.getColorStateList(fontColor));
        if (nightMode) {
            smallFontButton.setBackgroundResource(R.drawable.bg_fontsize_left_night_selector);
            middleFontButton.setBackgroundResource(R.drawable.bg_fontsize_middle_night_selector);
            largeFontButton.setBackgroundResource(R.drawable.bg_fontsize_right_night_selector);
        } else {
            smallFontButton.setBackgroundResource(R.drawable.bg_fontsize_left_day_selector);
            middleFontButton.setBackgroundResource(R.drawable.bg_fontsize_middle_day_selector);
            largeFontButton.setBackgroundResource(R.drawable.bg_fontsize_right_day_selector);
        }
    }
}
