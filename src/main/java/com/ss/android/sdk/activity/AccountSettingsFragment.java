/*
 * Drives an account settings screen with avatar, name, description, gender and logout controls,
 * plus one row per linked platform, and routes their clicks through small listener classes back
 * into its methods. Platform rows carry their index into platforms as an Integer tag, and every
 * row lookup reads that tag; unbindingFlags is a parallel array to platforms. Edits and unbinds
 * run in tasks started with start(). Their outcomes arrive through onResultWithMessage, onUpdated,
 * the AvatarHelper callbacks and handleMsg via messageHandler, and those callbacks change views
 * only while isActive() holds. onCreateView must run before onActivityCreated, since the latter
 * uses the views and accountManager it assigns.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.dialog.DialogFactory;
import com.ss.android.base.NightModeManager;
import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ThemeUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.app.AvatarHelper;
import com.ss.android.sdk.app.OnResultWithMessageListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.app.UserInfoTask;
import com.ss.android.sdk.app.LogoutThread;
import com.ss.android.sdk.model.ChannelInfo;

public class AccountSettingsFragment extends BaseFragment
        implements WeakHandler.HandlerCallback, AvatarHelper.AvatarCallback, OnResultWithMessageListener,
            PlatformAdapter.PlatformCallback {

    /**
     * One listener is shared by every platform row; the row's Integer tag, not the listener, tells
     * which platform was clicked.
     */
    protected final View.OnClickListener itemClickListener = new AccountItemClickListener(this);

    /**
     * Positive-button handler of the unbind confirmation; it keeps the row view so unbindAccount
     * can read its index tag and update its texts.
     */
    class UnbindConfirmListener implements DialogInterface.OnClickListener {
        final View view;

        public UnbindConfirmListener(View v) {
            view = v;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            unbindAccount(view);
        }
    }

    /**
     * Stores the chosen gender in accountManager and then calls syncGender.
     */
    final RadioGroup.OnCheckedChangeListener genderListener = new GenderChangeListener(this);

    /**
     * Builds the custom toast body: a 190 by 120 dp text view with the lock_toast background, 15
     * dp side padding and centred white 16sp text.
     */
    private View createToastView(Context context) {
        TextView textView = new TextView(context);
        ViewUtils.setBackground(textView, context.getResources().getDrawable(R.drawable.lock_toast));
        textView.setWidth((int) ViewUtils.dip2Px(context, 190));
        textView.setHeight((int) ViewUtils.dip2Px(context, 120));
        textView.setGravity(Gravity.CENTER);
        int padding = (int) ViewUtils.dip2Px(context, 15);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(16f);
        textView.setTextColor(0xffffffff);
        return textView;
    }

    /**
     * Shows msg in the custom centred toast; the body view is created once, cached in toastView
     * and reused, so later calls only swap its text. It needs an attached activity, since the
     * context comes from getActivity().
     */
    private void showToast(String msg) {
        Context context = getActivity();
        Toast toast = new Toast(context);
        if (toastView == null) {
            toastView = createToastView(context);
        }

        if (toastView instanceof TextView) {
            ((TextView)toastView).setText(msg);
        }

        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Detects a change by comparing the cached gender field with the value accountManager now
     * holds, not with the argument; GenderChangeListener stores the new value there first.
     * Example: cached 0, user picks male, store holds 1, so the field becomes 1 and a UserInfoTask
     * starts. The field is updated before the network check, so offline the new value is cached
     * here and no task starts.
     */
    protected void syncGender(int gender) {
        if (accountManager.isLogin() && this.gender != accountManager.getUserGender()) {
            this.gender = accountManager.getUserGender();
            Context ctx = getActivity();
            if (NetworkUtils.isNetworkAvailable(ctx)) {
                new UserInfoTask(ctx, null, null, this.gender, 3).start();
            }
        }
    }

    /**
     * Inflates one row per platform into accountsContainer, picking a layout by position so first,
     * middle and last rows differ. Example with three platforms: j=0 head, j=1 center, j=2 end; a
     * single platform uses the sole layout. No rows are added when platforms is empty.
     */
    protected void addAccountItems(LayoutInflater inflater) {
        int n = platforms.length;
        if (n <= 0) {
            return;
        }

        int j= 0;
        for (ChannelInfo info : platforms) {
            int resId = 0;
            if (n == 1) {
                resId = R.layout.ss_account_item_sole;
            } else if (j == 0) {
                resId =R.layout.ss_account_item_head;
            } else if (j == n -1) {
                resId = R.layout.ss_account_item_end;
            } else {
                resId = R.layout.ss_account_item_center;
            }

            View itemView = inflater.inflate(resId, accountsContainer, false);
            accountsContainer.addView(itemView);

            itemView.setOnClickListener(itemClickListener);

            ImageView icon = (ImageView) itemView.findViewById(R.id.ss_icon);
            icon.setImageResource(info.iconRes);

            TextView label = (TextView) itemView.findViewById(R.id.ss_name);
            label.setText(info.nameResId);

            // The position j is the index into platforms and unbindingFlags that
            // onAccountItemClick, unbindAccount, refreshItems and updateAfterUnbind read back.
            itemView.setTag(j);
            bindItemView(itemView, info);
            j++;
        }
    }

    /**
     * Ignores clicks when detached or when the view lacks a valid Integer index tag. A bound row
     * asks for unbind confirmation unless an unbind for that index is already pending; an unbound
     * row logs an event and starts authorization.
     */
    void onAccountItemClick(View view) {
        Activity a = getActivity();
        if (a != null) {
            Object tag = view.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                return;
            }

            int index = (Integer) tag;
            if (index >= 0 && index < platforms.length) {
                ChannelInfo info = platforms[index];
                if (info.bound) {
                    if (!unbindingFlags[index]) {
                        String platform = getString(info.nameResId);
                        confirmUnbind(view, platform);
                    }
                } else {
                    EventLogger.onEvent(a, "xiangping", "account_setting_" + info.name);
                    startAuthorize(info);
                }
            }
        }
    }

    /**
     * A bound row shows the platform name followed by the screen name in parentheses, e.g. name X
     * and screen name abc give X(abc), plus the selected cancel-bind hint; a null or empty screen
     * name shows the bare name. An unbound row only switches the hint to click-bind, unselected,
     * and leaves the label as it was.
     */
    protected void bindItemView(View viewItem, ChannelInfo info) {
        TextView desc = (TextView) viewItem.findViewById(R.id.ss_hint);
        TextView label = (TextView) viewItem.findViewById(R.id.ss_name);

        if (info.bound) {
            String screenName = info.screenName;
            if (screenName == null) {
                screenName = "";
            }

            label.setText(info.nameResId);

            if (!StringUtils.isEmpty(screenName)) {
                label.setText(label.getText().toString() + '(' + screenName + ')');
            } else {
                label.setText(info.nameResId);
            }

            desc.setText(R.string.account_account_cancel_bind);
            desc.setSelected(true);
        } else {
            desc.setText(R.string.account_account_click_bind);
            desc.setSelected(false);
        }
    }

    /**
     * Shows a cancellable dialog whose message is the ss_confirm_unbind string used as a format
     * pattern with platformLabel as its argument; only the positive button proceeds, through
     * UnbindConfirmListener.
     */
    protected void confirmUnbind(View view, String platformLabel) {
        Activity a = getActivity();
        if (a != null) {
            String title = getString(R.string.ss_confirm_unbind);
            AlertDialog.Builder builder = DialogFactory.createBuilder(a);
            builder.setTitle(R.string.ss_hint);
            builder.setMessage(String.format(title, platformLabel));
            builder.setNegativeButton(R.string.ss_cancel, null);
            builder.setPositiveButton(R.string.ss_confirm, new UnbindConfirmListener(view));
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Opens AuthorizeActivity for the platform's name; request code 10005 is matched in
     * onActivityResult to pick up a repeat-bind error.
     */
    protected void startAuthorize(ChannelInfo provider) {
        Intent intent = new Intent(getActivity(), AuthorizeActivity.class);
        intent.putExtra("platform", provider.name);
        startActivityForResult(intent, 10005);
    }

    /**
     * Keeps the submitted name in username so onResultWithMessage can cite it in failure texts and
     * showModifyNameDialog can pre-fill it on retry, then passes it to
     * accountManager.bindPlatform. Does nothing when detached.
     */
    protected void saveUsername(String name) {
        Activity a = getActivity();
        if (a != null) {
            EventLogger.onEvent(a, "xiangping", "account_setting_username");
            username = name;
            accountManager.bindPlatform(a, name);
        }
    }

    @Override
    public void onUpdated(boolean bindChanged, int errorCode) {
        // Redraws every row from current platform state. A logged-out user closes the screen
        // through the non-direct path; a logged-in one gets an error toast only when the fragment
        // is resumed and the bind state did not change.
        if (isActive()) {
            refreshItems();
            if (!accountManager.isLogin()) {
                closeActivity(false);
            } else {
                Activity a = getActivity();
                if (a != null) {
                    if (isResumed() && !bindChanged) {
                        ViewUtils.showToast(a, errorCode);
                    }
                }
            }
        }
    }

    @Override
    public void onResultWithMessage(boolean success, int errorCode, String message) {
        if (isActive() && (getActivity()) != null) {
            // The name request is over either way, so its progress bar hides before branching.
            nameProgress.setVisibility(View.INVISIBLE);
            if (success) {
                String name = accountManager.getUserName();
                String toast = String.format(getString(R.string.ss_modify_success), name);
                showMessage(toast);
                nameText.setText(name);
                reportEvent("changed_name");
            } else {
                switch (errorCode) {
                    case 106: // user name already taken
                        message = StringUtils.isEmpty(message) ? String.format(getString(R.string.ss_username_exists), username) : message;
                        showModifyNameDialog(true, message);
                        break;
                    case 107: // user name invalid
                        message = StringUtils.isEmpty(message) ? String.format(getString(R.string.ss_username_invalid), username) : message;
                        showModifyNameDialog(true, message);
                        break;
                    case 114: // user info locked
                        message = StringUtils.isEmpty(message) ? getString(R.string.ss_user_info_locked) : message;
                        showToast(message);
                        break;
                    default:
                        message = StringUtils.isEmpty(message) ? getString(R.string.ss_modify_retry) : message;
                        showModifyNameDialog(true, message);
                        break;
                }
            }
        }
    }

    /**
     * Enables the dialog's confirm button only while the input holds at least two characters, e.g.
     * "a" disables it and "ab" enables it. It reacts only to edits, so it does not set the
     * button's state at show time.
     */
    static class ButtonEnableWatcher implements TextWatcher {
        private final Button button;

        public ButtonEnableWatcher(Button button) {
            this.button = button;
        }

        @Override
        public void afterTextChanged(Editable s) {
            button.setEnabled(s.length() >= 2);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * In retry mode with an error message the dialog text reads ss_modify_failed followed by that
     * error, otherwise the plain tip. The field is pre-filled with the displayed name, or with the
     * last submitted username on retry, with the cursor at its end and nameFilters applied.
     * ConfirmInputListener handles the confirm button and ShowKeyboardListener runs when the
     * dialog shows.
     */
    protected void showModifyNameDialog(boolean retry, String errorMsg) {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }

        AlertDialog.Builder builder = DialogFactory.createBuilder(ctx);
        builder.setTitle(R.string.ss_modify_username);

        if (retry && !StringUtils.isEmpty(errorMsg)) {
            builder.setMessage(getString(R.string.ss_modify_failed) + errorMsg);
        } else {
            builder.setMessage(R.string.ss_modify_tip);
        }

        LayoutInflater inflater = LayoutInflater.from(ThemeUtils.getDialogContext(ctx, builder));
        View dialogView = inflater.inflate(R.layout.ss_modify_username, null);
        builder.setView(dialogView);

        final EditText input = (EditText) dialogView.findViewById(R.id.input);

        String name = nameText.getText().toString();
        if (retry && !StringUtils.isEmpty(username)) {
            name = username;
        }

        input.setText(name);

        if (!StringUtils.isEmpty(name)) {
            input.setSelection(name.length());
        }

        input.setFilters(nameFilters);

        builder.setPositiveButton(R.string.ss_modify_confirm, new ConfirmInputListener(this, input));
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new ShowKeyboardListener(this, input));
        dialog.show();

        // The positive button is looked up after show() because an AlertDialog creates its buttons
        // only then; before that getButton returns null, and then no watcher is attached.
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
            input.addTextChangedListener(new ButtonEnableWatcher(okButton));
        }
    }

    /**
     * Applies an unbind outcome to the row whose platform name matches, found by scanning
     * container children and their index tags; it returns at once when inactive, detached or given
     * an empty name. With rollback true (sent for message 1019) the platform becomes unbound and
     * shows the click-bind hint; with rollback false (1020) the bound display is restored and an
     * error toast chosen from resultCode appears. Either way the pending flag is cleared so the
     * row can be clicked again.
     */
    protected void updateAfterUnbind(boolean rollback, final String platformName, int resultCode) {
        if (!isActive() || (getActivity() == null) || StringUtils.isEmpty(platformName)) {
            return;
        }

        // Only the failure path picks a message; any code other than 12, 14 or 15 falls to the
        // unknown-error text.
        int errorTips = 0;

        if (!rollback) {
            switch (resultCode) {
                case 12: // no connection
                    errorTips = R.string.ss_unbind_fail_no_connection;
                    break;
                case 14: // network timeout
                    errorTips = R.string.ss_unbind_fail_network_timeout;
                    break;
                case 15: // network error
                    errorTips = R.string.ss_unbind_fail_network_error;
                    break;
                default:
                    errorTips = R.string.ss_unbind_fail_unknown;
                    break;
            }
        }

        int childCount = accountsContainer.getChildCount();
        TextView label, desc;

        for (int i = 0; i < childCount; i++) {
            View itemView = accountsContainer.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                continue;
            }

            int index = (Integer)tag;
            if (index >= 0 && index < platforms.length) {
                ChannelInfo info = platforms[index];
                if (info.name.equals(platformName)) {
                    unbindingFlags[index] = false;
                    desc = (TextView) itemView.findViewById(R.id.ss_hint);
                    label = (TextView) itemView.findViewById(R.id.ss_name);
                    label.setText(info.nameResId);

                    if (rollback) {
                        info.bound = false;
                        desc.setText(R.string.account_account_click_bind);
                        desc.setSelected(false);
                    } else {
                        label.setText(label.getText().toString() + '(' + info.screenName + ')');
                        desc.setText(R.string.account_account_cancel_bind);
                        desc.setSelected(true);
                        showMessage(getString(errorTips));
                    }

                    // Only one row per platform name is updated; the scan stops at the first
                    // match.
                    break;
                }
            }
        }
    }

    /**
     * Starts an unbind for the row's platform if it is still bound. It marks the index pending,
     * which blocks further confirm dialogs for that row, and shows the row as unbound at once
     * before any result; updateAfterUnbind later settles it. Views without a valid Integer tag are
     * ignored.
     */
    protected void unbindAccount(View view) {
        if ((view == null) || getActivity() == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }

        int index = (Integer) tag;
        if (index >= 0 && index < platforms.length) {
            ChannelInfo info = platforms[index];
            if (info.bound) {
                unbindingFlags[index] = true;
                TextView desc = (TextView) view.findViewById(R.id.ss_hint);
                TextView label = (TextView) view.findViewById(R.id.ss_name);
                label.setText(info.nameResId);
                desc.setText(R.string.account_account_click_bind);
                desc.setSelected(false);
                bindAccount(view, info);
            }
        }
    }

    /**
     * Starts a LogoutThread for the platform name, handing it messageHandler, whose messages reach
     * handleMsg; there, 1019 and 1020 route the platform name in obj to updateAfterUnbind.
     */
    protected void bindAccount(View view, ChannelInfo info) {
        new LogoutThread(getActivity(), messageHandler, info.name).start();
    }

    /**
     * Uses the standard toast rather than the custom centred one; skipped when detached.
     */
    protected void showMessage(String msg) {
        Activity a = getActivity();
        if (a != null) {
            ViewUtils.showToast(a, msg);
        }
    }

    /**
     * With direct set, the activity finishes unconditionally. Otherwise it finishes only if it is
     * an ActivityInterface whose shouldFinishOnLogout allows it; any other activity stays open.
     */
    protected void closeActivity(boolean direct) {
        // The isFinishing checks keep finish from being called again on an activity that is
        // already closing.
        Activity a = getActivity();
        if (a != null) {
            if (direct) {
                if (!a.isFinishing()) {
                    a.finish();
                }
            } else if (a instanceof ActivityInterface) {
                ActivityInterface act = (ActivityInterface) a;
                if (act.shouldFinishOnLogout()) {
                    if (!act.isFinishing()) {
                        act.finish();
                    }
                }
            }
        }
    }

    @Override
    public void onAvatarPathReady(String path) {
        // Shows the description progress bar and stores path in pendingName, which the 1022 case
        // of handleMsg prefers over the saved description when reopening the description dialog.
        if (isActive()) {
            descProgress.setVisibility(View.VISIBLE);
            pendingName = path;
        }
    }

    /**
     * Overridable source for the platform rows; called once in onCreateView, and its length fixes
     * the size of unbindingFlags.
     */
    protected ChannelInfo[] loadPlatforms() {
        return accountManager.getPlatforms();
    }

    protected void reportEvent(String event) {
        // Uses the activity field assigned in onActivityCreated rather than getActivity().
        EventLogger.onEvent(activity, "xiangping", event);
    }

    /**
     * Asks for confirmation; CancelListener handles the positive button, and the negative one only
     * closes the dialog.
     */
    protected void showLogoutDialog() {
        Context context = getActivity();
        if (context != null) {
            AlertDialog.Builder builder = DialogFactory.createBuilder(context);
            builder.setMessage(R.string.ss_logout_long_tip);
            builder.setTitle(R.string.ss_logout_confirm);
            builder.setPositiveButton(R.string.ss_logout_confirm1, new CancelListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Logs out only when a network connection is available; otherwise it shows a no-connection
     * toast and leaves the session as it is.
     */
    protected void logout() {
        Activity a = getActivity();
        if (a != null) {
            if (!NetworkUtils.isNetworkAvailable(a)) {
                ViewUtils.showToast(a, R.string.ss_error_no_connections);
            } else {
                EventLogger.onEvent(getActivity(), "xiangping", "account_setting_signout");
                accountManager.logout();
            }
        }
    }

    /**
     * Re-renders each row from its ChannelInfo, skipping children without an Integer tag and
     * stopping at the first tag outside platforms.
     */
    protected void refreshItems() {
        int childCount = accountsContainer.getChildCount();
        int index = 0;
        if (childCount <= 0) {
            return;
        }

        for (int i = 0; i < childCount; i++) {
            View itemView = accountsContainer.getChildAt(i);
            Object tag = itemView.getTag();
            if (tag == null || !(tag instanceof Integer)) {
                continue;
            }

            index = (Integer) tag;
            if (index >= 0 && index < platforms.length) {
                bindItemView(itemView, platforms[index]);
            } else {
                break;
            }
        }
    }

    /**
     * Dispatches results posted to messageHandler; nothing happens when the fragment is not
     * active. msg.obj carries a URL, text or platform name depending on the case, and msg.arg1 an
     * error code, where 114 selects the locked-info toast.
     */
    @Override
    public void handleMsg(Message msg) {
        if (isActive()) {
            switch (msg.what) {
                case 1023: // avatar uploaded
                    avatarProgress.setVisibility(View.GONE);
                    avatarView.setVisibility(View.VISIBLE);
                    ViewUtils.showToast(activity, R.string.account_upload_avatar_success);
                    // Only a non-empty URL is saved to the account; displayUrl receives whatever
                    // was read, possibly null.
                    String url = null;
                    if (msg.obj instanceof  String) {
                        url = (String) msg.obj;
                    }
                    if (!StringUtils.isEmpty(url)) {
                        accountManager.setAvatarUrl(url);
                    }
                    avatarLoader.displayUrl(avatarView, url);
                    reportEvent("changed_avatar");
                    break;
                case 1024: // avatar upload failed
                    avatarProgress.setVisibility(View.GONE);
                    avatarView.setVisibility(View.VISIBLE);
                    String msg1 = "";
                    if (msg.obj instanceof String) {
                        msg1 = (String) msg.obj;
                    }

                    // Code 114 uses the custom toast with the server text or the locked-info
                    // fallback; other failures use the standard toast, with a generic failure
                    // string when no text came.
                    if (msg.arg1 == 114) {
                        showToast(StringUtils.isEmpty(msg1) ? getString(R.string.ss_user_info_locked) : msg1);
                    } else if (StringUtils.isEmpty(msg1)) {
                        ViewUtils.showToast(activity, R.string.account_upload_avatar_fail);
                    } else {
                        ViewUtils.showToast(activity, msg1);
                    }
                    break;
                case 1021: // description updated
                    descProgress.setVisibility(View.GONE);
                    ViewUtils.showToast(activity, R.string.account_update_desc_success);
                    if (msg.obj instanceof String) {
                        String msg2 = (String) msg.obj;
                        accountManager.setUserDescription(msg2);
                        descText.setText(msg2);
                    }
                    reportEvent("changed_signature");
                    break;
                case 1022: // description update failed
                    descProgress.setVisibility(View.GONE);
                    String msg3 = null;
                    if (msg.obj instanceof String) {
                        msg3 = (String) msg.obj;
                    }

                    // An empty server text falls back to the locked-info string for code 114 and
                    // to the retry string otherwise.
                    if (StringUtils.isEmpty(msg3)) {
                        msg3 = getString(msg.arg1 == 114 ? R.string.ss_user_info_locked : R.string.ss_modify_retry);
                    }

                    if (msg.arg1 == 114) {
                        showToast(msg3);
                    } else {
                        // The retry dialog is pre-filled with pendingName if set, else with the
                        // stored description.
                        String veto = pendingName;
                        if (StringUtils.isEmpty(veto)) {
                            veto = accountManager.getUserDescription();
                        }

                        profileEditor.showDescriptionDialog(true, veto, msg3);
                    }
                    break;
                case 1020: // unbind failed
                    // A missing or non-String obj becomes null, which updateAfterUnbind rejects as
                    // an empty name.
                    updateAfterUnbind(false, (msg.obj instanceof String) ? (String) msg.obj : null, msg.arg1);
                    break;
                case 1019: // unbind succeeded
                    updateAfterUnbind(true, (msg.obj instanceof String) ? (String) msg.obj : null, msg.arg1);
                    break;
            }
        }
    }


    /**
     * Set in onActivityResult from the authorize screen's result, then shown and cleared in
     * onResume, which runs after the result is delivered.
     */
    private boolean repeatBindError = false;

    /**
     * Last name submitted through saveUsername; read by the retry paths of onResultWithMessage and
     * showModifyNameDialog.
     */
    String username;
    protected SpipeDataManager accountManager;
    private Activity activity;

    protected LinearLayout accountsContainer;

    private AvatarCache imageHelper;

    private AvatarLoader avatarLoader;
    private ImageCache requestQueue;

    AvatarHelper profileEditor;
    private View nameLayout;
    ProgressBar nameProgress;

    private ImageView avatarView;
    private ProgressBar avatarProgress;
    private View avatarLayout;

    private View descLayout;
    private TextView descText;
    private ProgressBar descProgress;

    TextView nameText;
    /**
     * Last gender known to this screen, 1 male and 2 female as mapped in onActivityCreated, any
     * other value unknown; syncGender compares it with accountManager to detect a change.
     */
    private int gender;
    RadioGroup genderGroup;

    /**
     * platforms[i] describes row i; unbindingFlags[i] is true from the start of an unbind of that
     * platform until updateAfterUnbind handles its result. Both get the same length in
     * onCreateView.
     */
    protected ChannelInfo[] platforms;
    protected boolean[] unbindingFlags;

    /**
     * Set by onAvatarPathReady; the description-failure case reuses it to pre-fill its retry
     * dialog.
     */
    String pendingName;

    private boolean useAnim;
    private boolean useSwipe;

    /**
     * Messages posted here reach handleMsg; it is also passed to AvatarHelper and LogoutThread.
     */
    final WeakHandler messageHandler = new WeakHandler(this);

    private View toastView;

    private AppConfig appConfig;

    /**
     * Input filters applied to the username field in showModifyNameDialog.
     */
    private final InputFilter[] nameFilters = AppConfig.getInputFilters();

    protected View rootView;

    @Override
    public void onRefresh() {}

    /**
     * Returns 0; the layout is inflated directly in onCreateView.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Swaps the avatar for its progress bar while an image is being saved; handleMsg cases 1023
     * and 1024 swap them back.
     */
    @Override
    public void onImageSaving() {
        if (isActive()) {
            avatarProgress.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views, accountManager and platforms it uses are already
        // set. It registers this fragment for account callbacks, hides the avatar, name and
        // description sections that resource flags turn off, starts the avatar load, reads the
        // use_anim and use_swipe arguments and selects the radio button for the stored gender.
        super.onActivityCreated(savedInstanceState);
        accountManager.addAuthListener(this);
        accountManager.addStatusListener(this);

        gender = accountManager.getUserGender();
        activity = getActivity();
        appConfig = AppConfig.getInstance();

        profileEditor = new AvatarHelper(getActivity(), this, messageHandler, this);

        Resources res = activity.getResources();
        if (!res.getBoolean(R.bool.account2_show_layout_avatar)) {
            avatarLayout.setVisibility(View.GONE);
        }

        if (!res.getBoolean(R.bool.account2_show_layout_name)) {
            nameLayout.setVisibility(View.GONE);
        }

        if (!res.getBoolean(R.bool.account2_show_layout_desc)) {
            descLayout.setVisibility(View.GONE);
        }

        int avatarSize = res.getDimensionPixelSize(R.dimen.social_list_avatar_size);
        int cornerSize = res.getDimensionPixelSize(R.dimen.social_list_avatar_corner);

        boolean makeCircular = res.getBoolean(R.bool.account2_avatar_make_circular);

        requestQueue = new ImageCache();

        imageHelper = new AvatarCache(activity);
        avatarLoader = new AvatarLoader(R.drawable.default_round_head, requestQueue, imageHelper, avatarSize, false, cornerSize, makeCircular);

        avatarLoader.displayUrl(avatarView, accountManager.getAvatarUrl());
        avatarLayout.setOnClickListener(new AvatarClickListener(this));

        Bundle args = getArguments();
        if (args != null) {
            useAnim = args.getBoolean("use_anim", false);
            useSwipe = args.getBoolean("use_swipe", false);
        }

        if (gender == 1) {
            genderGroup.check(R.id.gender_male_button);
        } else if (gender == 2) {
            genderGroup.check(R.id.gender_famale_button);
        } else {
            genderGroup.check(R.id.gender_unknown_button);
        }

        // Attached only after check() so restoring the stored selection does not start a gender
        // update.
        genderGroup.setOnCheckedChangeListener(genderListener);
        reportEvent("enter");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AvatarHelper gets the first chance at every result; only when it declines does request
        // 10005 record a repeat-bind error, which needs result code 0 and non-null data. Other
        // unclaimed requests go to the superclass.
        if (!profileEditor.onActivityResult(requestCode, resultCode, data)) {
            if (requestCode == 10005) {
                if (resultCode == 0 && data != null) {
                    repeatBindError = data.getBooleanExtra("repeat_bind_error", false);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, loads accountManager and platforms, wires the click listeners and
        // builds the platform rows. unbindingFlags is sized to platforms before addAccountItems,
        // so every row index has a flag.
        rootView = inflater.inflate(R.layout.ss_account_fragment2, container, false);
        accountManager = SpipeDataManager.getInstance();
        platforms = loadPlatforms();

        nameLayout = rootView.findViewById(R.id.account_user_name);
        nameLayout.setOnClickListener(new UserNameClickListener(this));

        avatarView = (ImageView) rootView.findViewById(R.id.account_head_image);
        avatarProgress = (ProgressBar) rootView.findViewById(R.id.account_head_progress);

        avatarLayout = rootView.findViewById(R.id.account_user_head);
        nameProgress = (ProgressBar) rootView.findViewById(R.id.account_name_progress);
        descLayout = rootView.findViewById(R.id.account_user_desc);
        descLayout.setOnClickListener(new SignatureClickListener(this));
        descText = (TextView) rootView.findViewById(R.id.account_desc_text);
        descProgress = (ProgressBar) rootView.findViewById(R.id.account_desc_progress);
        descText.setText(accountManager.getUserDescription());

        View logoutBtn = rootView.findViewById(R.id.logout);
        logoutBtn.setOnClickListener(new LogoutClickListener2(this));

        nameText = (TextView) rootView.findViewById(R.id.account_name_text);
        nameText.setText(accountManager.getUserName());

        accountsContainer = (LinearLayout) rootView.findViewById(R.id.ss_accounts_container);
        unbindingFlags = new boolean[platforms.length];

        for (int i = 0; i < unbindingFlags.length; i++) {
            unbindingFlags[i] = false;
        }

        addAccountItems(inflater);
        genderGroup = (RadioGroup) rootView.findViewById(R.id.gender_group);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both are null-checked because they are created only in onActivityCreated.
        if (requestQueue != null) {
            requestQueue.clear();
        }

        if (avatarLoader != null) {
            avatarLoader.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (accountManager != null) {
            // Drops the status listener registered in onActivityCreated.
            accountManager.removeStatusListener(this);
        }
    }

    @Override
    public void onResume() {
        // Closes the screen outright when the user is no longer logged in, resumes avatar loading
        // and shows the already-bound alert once if the authorize result asked for it. In night
        // mode the avatar gets a gray filter; otherwise null clears any earlier filter.
        super.onResume();
        if (!accountManager.isLogin()) {
            closeActivity(true);
        }

        if (avatarLoader != null) {
            avatarLoader.resume();
        }

        if (repeatBindError) {
            SpipeDataManager.showAccountBoundAlert(activity, useAnim, useSwipe);
        }

        repeatBindError = false;

        ColorFilter filter = NightModeManager.isNightMode() ? AppConfig.getGrayColorFilter() : null;
        avatarView.setColorFilter(filter);
    }

    @Override
    public void onStop() {
        // Pauses avatar loading; onResume resumes it.
        super.onStop();
        if (avatarLoader != null) {
            avatarLoader.pause();
        }
    }

}
