/*
 * Fragment for the logged-in user's account settings: nickname, signature, avatar, gender, logout,
 * and binding or unbinding third-party accounts. onCreateView inflates the screen and builds one
 * row per entry in platforms, tagging each row with its array index; every later click, refresh
 * and unbind result maps a row back to its ChannelInfo through that tag. onActivityCreated must
 * run after onCreateView, since it registers this fragment as a listener on userManager, creates
 * the AvatarHelper and avatar loader, and configures views found there. Asynchronous results come
 * back through onUpdated and onResultWithMessage from userManager, and through handleMsg from the
 * WeakHandler, which decodes message codes for unbinding, signature and avatar outcomes. The
 * unbinding array, parallel to platforms, marks rows whose unbind request is still pending.
 */
package com.ss.android.essay.base.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ThemeUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileLauncher;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.AvatarHelper;
import com.ss.android.sdk.app.UserInfoTask;
import com.ss.android.sdk.app.LogoutThread;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.OnResultWithMessageListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;
import com.ss.android.sdk.PlatformAdapter.PlatformCallback;

public class AccountSettingFragment extends BaseFragment implements AvatarHelper.AvatarCallback, OnResultWithMessageListener, PlatformCallback, WeakHandler.HandlerCallback{
	/**
	 * Last gender value read from userManager; saveGender compares it with the manager's current
	 * value to decide whether to upload, and onActivityCreated uses it to preselect the radio
	 * button.
	 */
	private int gender;
	/**
	 * Set in onActivityResult when a binding flow returns with repeat_bind_error; onResume shows
	 * the already-bound alert once and clears it.
	 */
	private boolean repeatBindError = false;
	protected View rootView;
	/**
	 * One listener serves every account row; it relies on each row's Integer tag to know which
	 * channel was clicked.
	 */
	protected final View.OnClickListener itemClickListener = new AccountItemClickListener(this);
	/**
	 * Channels listed as account rows; a row's Integer tag is its index in this array, so the
	 * array must not be reordered or resized while rows exist.
	 */
	protected ChannelInfo[] platforms;
	protected SpipeDataManager userManager;
	protected LinearLayout accountsContainer;
	/**
	 * Parallel to platforms: true while an unbind request for that index is pending, set by
	 * resetUnbindingItem and cleared by showUnbindResult; onAccountClicked skips the unbind dialog
	 * for such rows so one account is not unbound twice at once.
	 */
	protected boolean[] unbinding;
	final RadioGroup.OnCheckedChangeListener genderChangeListener = new GenderCheckListener(this);
	/**
	 * Delivers messages to handleMsg; it is passed to LogoutThread, MobileLauncher.startMobileAuth
	 * and AvatarHelper.
	 */
	final WeakHandler handler = new WeakHandler(this);
	ProgressBar nameProgress;
	TextView nameText;
	String newUsername; // 要修改的Username
	RadioGroup genderGroup;
	private View descLayout;
	private ProgressBar descProgress;
	private View nameLayout;
	private View avatarLayout;
	private TextView descText;

	private ProgressBar headProgress;
	AvatarHelper authManager;
	private AvatarLoader avatarLoader;
	private ImageView avatarView;
    private AvatarCache avatarCache;
    private ImageCache requestQueue;
	private boolean useAnim;
	private boolean useSwipe;
	private Activity hostActivity;
	/**
	 * Custom toast body, created on first use by showToast and reused for every later toast.
	 */
	private View toastView;
    /**
     * Input filters applied to the nickname EditText in showModifyNameDialog, read once per
     * instance by the initializer below.
     */
    private final InputFilter[] usernameFilters;
	private AppConfig appConfig;
	String newSignature; // 要设置的签名

// /////////////////////////////////////////////// Initialization
// ///////////////////////////////////////

	{
		usernameFilters = AppConfig.getInputFilters();
	}

	public AccountSettingFragment() {
	}

	/**
	 * Builds the text view used as the body of custom toasts: the lock_toast background, a fixed
	 * 190 by 120 dp box converted to pixels, 15 dp side padding and centered white 16sp text.
	 */
	private View createToastView(Context context) {
        TextView textView = new TextView(context);
        Resources resources = context.getResources();
        ViewUtils.setBackground(textView, resources.getDrawable(R.drawable.lock_toast));
        int width = (int) ViewUtils.dip2Px(context, 190.0f);
        int height = (int) ViewUtils.dip2Px(context, 120.0f);
        textView.setWidth(width);
        textView.setHeight(height);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) ViewUtils.dip2Px(context, 15.0f);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTextSize(16.0f);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

// ////////////////////////////////////////// User Information /////////////////////////////////////////////////////

	void saveGender(int gender) {
		// Uploads only when logged in, the network is available, and userManager's gender differs
		// from the cached field; the value sent is userManager's, not the argument, and the cached
		// field is updated first so an unchanged gender triggers no second upload.
		if(userManager.isLogin() && (this.gender != userManager.getUserGender())) {
            this.gender = userManager.getUserGender();
            FragmentActivity activity = this.getActivity();
            if(NetworkUtils.isNetworkAvailable(activity)) {
                new UserInfoTask(activity, null, null, this.gender, 3).start();
            }
        }

		// The argument only selects the analytics label: 1 logs male, 2 logs female, and any other
		// value logs x.
		String eventKey;
        if(gender == 1) {
            eventKey = "male";
        }
        else if(gender == 2) {
            eventKey = "female";
        }
        else {
            eventKey = "x";
        }

		EventLogger.onEvent(this.getActivity(), "profile_setting", eventKey);
	}

	private void startPlatformAuth(ChannelInfo platformInfo) {
        String eventKey;
        Intent intent;
		// Mobile accounts go through MobileLauncher's own flow; every other channel opens
		// AuthorizeActivity with the channel name as the platform extra. Both paths pass 10005,
		// the request code onActivityResult checks for repeat-bind errors.
		if (StringUtils.equal(platformInfo.name, ChannelInfo.MOBILE.name)) {
            eventKey = "account_setting_mobile";
            EventLogger.onEvent(this.getActivity(), "login", eventKey);
            MobileLauncher.startAccountFlow(this.getActivity(), 10005);
        }
        else {
            eventKey = "account_setting_" + platformInfo.name;
            EventLogger.onEvent(this.getActivity(), "login", eventKey);
            intent = new Intent(this.getActivity(), AuthorizeActivity.class);
            intent.putExtra("platform", platformInfo.name);
            this.startActivityForResult(intent, 10005);
        }
	}

	private void bindPlatform(View view, ChannelInfo info) {
		// Sends the request that resetUnbindingItem starts once an unbind is confirmed and the row
		// already looks unbound: mobile through MobileLauncher, other channels through a
		// LogoutThread named by the channel. Both receive handler, and handleMsg passes codes 1019
		// and 1020 on to showUnbindResult.
		if (StringUtils.equal(info.name, ChannelInfo.MOBILE.name)) {
            MobileLauncher.startMobileAuth(this.hostActivity, this.handler);
        }
        else {
            new LogoutThread(this.getActivity(), this.handler, info.name).start();
        }
	}

	private void showToast(String message) {
        // Shows message in a custom toast built from the shared toastView rather than a standard
        // toast; the result handlers use it when a result carries code 114.
        FragmentActivity hostActivity = this.getActivity();
        Toast toast = new Toast(hostActivity);
        if(this.toastView == null) {
            this.toastView = createToastView(hostActivity);
        }
        if(this.toastView instanceof TextView) {
            ((TextView)this.toastView).setText(message);
        }
        toast.setView(this.toastView);
        // 0x11 is the value of Gravity.CENTER, so the toast is centered on screen.
        toast.setGravity(0x11, 0, 0);
        toast.show();
    }

// ////////////////////////////////////////// Initializing UI components //////////////////////////////////////

	protected void populateAccounts(LayoutInflater inflater) {
        // The row layout depends on position: a single channel uses the sole layout, otherwise the
        // first row uses head, the last uses end and the rest use center. For three channels that
        // gives head, center, end.
        ChannelInfo[] channels = this.platforms;
        int index = 0;
        int count = channels.length;
        if(count > 0) {
            for(ChannelInfo channel : channels) {
                int layoutId;
                if (count == 1) {
                    layoutId = R.layout.ss_account_item_sole;
                }
                else if (index == 0) {
                    layoutId = R.layout.ss_account_item_head;
                }
                else if (index == count - 1) {
                    layoutId = R.layout.ss_account_item_end;
                }
                else {
                    layoutId = R.layout.ss_account_item_center;
                }

                // Inflated with attachToRoot false so the returned view is the row itself with
                // layout params from the container; it is then added and configured explicitly.
                View itemView = inflater.inflate(layoutId, accountsContainer, false);
                accountsContainer.addView(itemView);
                itemView.setOnClickListener(this.itemClickListener);
                ((ImageView) itemView.findViewById(R.id.ss_icon)).setImageResource(channel.iconRes);
                ((TextView) itemView.findViewById(R.id.ss_name)).setText(channel.nameResId);
                // This index tag is how onAccountClicked, refreshAccountItems, showUnbindResult
                // and resetUnbindingItem find the row's ChannelInfo.
                itemView.setTag(index);
                this.updateAccountItem(itemView, channel);
                ++index;
            }
        }
	}

// ////////////////////////////////////////// onClick handlers /////////////////////////////////////////////////////

	/**
	 * Called when one of the accounts is clicked.
	 * 
	 * @param view
	 */
	void onAccountClicked(View view) {
        // Each check guards a lookup: the fragment must be attached and the tag must be an Integer
        // inside platforms. A bound channel opens the unbind confirmation unless an unbind is
        // already pending for it; an unbound channel starts authorization.
        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            Object tag = view.getTag();
            if(tag != null) {
                if(tag instanceof Integer) {
                    int index = ((Integer)tag).intValue();
                    if(index >= 0) {
                        ChannelInfo[] channels = this.platforms;
                        if (index < channels.length) {
                            ChannelInfo channel = channels[index];
                            if (channel.bound) {
                                if (!this.unbinding[index]) {
                                    // 显示解绑对话框
                                    String name = this.getString(channel.nameResId);
                                    this.showUnbindDialog(view, name);
                                }
                            }
                            else {
                                // 启动绑定对话框
                                this.startPlatformAuth(channel);
                            }
                        }
                    }
                }
            }
        }
	}

	protected void updateAccountItem(View view, ChannelInfo platformInfo) {
		// Redraws a row from its ChannelInfo, both when rows are first built and on refresh, so
		// every branch sets each view it touches. A bound channel shows its label with the screen
		// name in brackets, e.g. label Mobile and screen name abc give Mobile(abc), and the hint
		// switches to the cancel-bind text.
		TextView bindTextView = (TextView) view.findViewById(R.id.ss_hint);
		TextView textView = (TextView) view.findViewById(R.id.ss_name);
        TextView textView2 = (TextView) view.findViewById(R.id.addtion_btn);
		textView2.setSelected(false);

		if (platformInfo.bound) {
			String account = platformInfo.screenName;
			if (account == null)
				account = "";
			textView.setText(platformInfo.nameResId);
			if (!StringUtils.isEmpty(account)) {
				textView.setText(textView.getText().toString() + "(" + account + ")");
			}
			else {
				textView.setText(platformInfo.nameResId);
			}
			bindTextView.setText(R.string.account_account_cancel_bind);
			bindTextView.setSelected(true);

			// Only a bound mobile account shows the extra button, which opens the password-change
			// confirmation through AccountHintClickListener.
			if (StringUtils.equal(platformInfo.name, ChannelInfo.MOBILE.name)) {
				textView2.setVisibility(View.VISIBLE);
				textView2.setOnClickListener(new AccountHintClickListener(this, platformInfo));
			}
            else {
				textView2.setVisibility(View.GONE);
			}
		}
        else {
			bindTextView.setText(R.string.account_account_click_bind);
			bindTextView.setSelected(false);
			textView2.setVisibility(View.GONE);
		}
	}

	/**
	 * Called when one of the bound accounts is clicked to start the unbinding
	 * process.
	 * 
	 * @param view
	 *            the selected account item.
	 * @param accountName
	 *            account's name.
	 */
	protected void showUnbindDialog(View view, String accountName) {
		// The confirm message is a format string filled with the account name; confirming
		// dismisses the dialog and hands the row to resetUnbindingItem through
		// UnbindConfirmListener, while cancel only closes it.
		FragmentActivity activity = this.getActivity();
        if(activity != null) {
            CharSequence title = getString(R.string.ss_confirm_unbind);
            AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
            builder.setTitle(R.string.ss_hint);
            builder.setMessage(String.format(title.toString(), accountName));
            builder.setNegativeButton(R.string.ss_cancel, null);
            builder.setPositiveButton(R.string.ss_confirm, new UnbindConfirmListener(view));
            builder.setCancelable(true);
            builder.show();
        }
	}

	protected void updateUsername(String username) {
        // Records the requested nickname before sending it, because onResultWithMessage and
        // showModifyNameDialog read newUsername to build error messages and to prefill the input
        // after a failure. Does nothing when the fragment is detached.
        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            EventLogger.onEvent(activity, "xiangping", "account_setting_username");
            this.newUsername = username;
            this.userManager.bindPlatform(activity, username);
        }
	}

	@Override
	public void onUpdated(boolean result, int errCode) {
		// Refreshes every row, closes the host if the user is no longer logged in, and otherwise
		// reports a failure by error code only while the fragment is resumed.
		if (this.isViewValid()) {
			this.refreshAccountItems();
			if(!this.userManager.isLogin()) {
				// false routes the close through ActivityInterface, so the host finishes only
				// while it is active.
				this.closeHost(false);
			}
            else {
				FragmentActivity activity = this.getActivity();
                if(activity != null) {
                    if(this.isResumed()) {
                        if(!result) {
                            ViewUtils.showToast(activity, errCode);
                        }
                    }
                }
			}
		}
	}

	@Override
	public void onResultWithMessage(boolean result, int returnCode, String errorMessage) {
		// Handles a nickname change result: the progress bar is hidden either way, and success
		// shows the name now held by userManager.
		if(this.isViewValid()) {
            FragmentActivity activity = this.getActivity();
            if(activity != null) {
                this.nameProgress.setVisibility(View.INVISIBLE);
                if(result) {
                    String s1 = this.userManager.getUserName();
                    this.showMessage(String.format(this.getString(R.string.ss_modify_success), s1));
                    this.nameText.setText(s1);
                    this.trackEvent("changed_name");
                }
                else {
                    // Codes 107 and 106 reopen the nickname dialog in failure mode with the server
                    // message or a local message formatted with the attempted name; 114 shows a
                    // custom toast and no dialog; any other code reopens the dialog with the
                    // server message or a retry hint.
                    switch(returnCode) {
                        case 107: {  // 用户昵称错误
                            this.showModifyNameDialog(true, (StringUtils.isEmpty(errorMessage) ? String.format(this.getString(R.string.ss_username_invalid), this.newUsername) : errorMessage));
                            break;
                        }

                        case 106: {  // 用户昵称冲突(昵称已被占用)
                            this.showModifyNameDialog(true, (StringUtils.isEmpty(errorMessage) ? String.format(this.getString(R.string.ss_username_exists), newUsername) : errorMessage));
                            break;
                        }

                        case 114: {
                            this.showToast((StringUtils.isEmpty(errorMessage) ? this.getString(R.string.ss_user_info_locked) : errorMessage));
                            break;
                        }

                        default: {
                            this.showModifyNameDialog(true, (StringUtils.isEmpty(errorMessage) ? this.getString(R.string.ss_modify_retry) : errorMessage));
                        }
                    }
                }
            }
		}
	}

	/**
	 * 修改用户名
	 * 
	 * @param modifyFail
	 *            上次修改用户名是否有失败（有失败的话，窗口提示和上次不同）
	 * @param tip
	 *            上次修改错误时，由服务器返回的错误信息，需显示在修改框上，告诉用户修改失败原因
	 */
	protected void showModifyNameDialog(boolean modifyFail, String tip) {
        // The message shows the failure prefix plus tip only when modifyFail is set and tip is
        // non-empty; otherwise it shows the plain instructions.
        FragmentActivity hostActivity = this.getActivity();
        if(hostActivity != null) {
            AlertDialog.Builder builder = DialogFactory.createBuilder(hostActivity);
            builder.setTitle(R.string.ss_modify_username);
            if (modifyFail && !StringUtils.isEmpty(tip)) {
                builder.setMessage(this.getString(R.string.ss_modify_failed) + tip);
            }
            else {
                builder.setMessage(R.string.ss_modify_tip);
            }
            View dialogView = LayoutInflater.from(ThemeUtils.getDialogContext(hostActivity, builder)).inflate(R.layout.ss_modify_username, null);
            builder.setView(dialogView);

            EditText editText = (EditText) dialogView.findViewById(R.id.input);

            // Prefills the current displayed name, or after a failure the name the user last
            // tried, so a rejected entry can be edited rather than retyped; the cursor is then
            // placed at the end.
            String nameText = this.nameText.getText().toString();
            if (modifyFail && !StringUtils.isEmpty(newUsername)) {
                nameText = newUsername;
            }

            editText.setText(nameText);
            if (!StringUtils.isEmpty(nameText)) {
                editText.setSelection(nameText.length());
            }
            editText.setFilters(this.usernameFilters);

            // 确定修改用户名
            builder.setPositiveButton(R.string.ss_modify_confirm, new NicknameConfirmListener(this, editText));
            // 取消修改用户名
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new NicknameInputShowListener(this, editText));
            dialog.show();

            // The positive button is looked up only after show(), since an AlertDialog creates its
            // buttons when shown; the watcher then enables it only for input of at least two
            // characters.
            Button confirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (confirmButton != null) {
                editText.addTextChangedListener(new UsernameWatcher(confirmButton));
            }
        }
	}

	/**
	 * Called back when the unbinding process of an account is completed.
	 */
	protected void showUnbindResult(boolean result, String platformName, int errorCode) {
                
		// Ignored when the view is gone, the fragment is detached, or no platform name came with
		// the result, since the name is the only way to find the row.
		if(!this.isViewValid() || this.getActivity() == null) {
            return;
        }
        
		if(StringUtils.isEmpty(platformName)) {
            return;
        }

		int errorMessageId;
		// Maps the error code to a message resource: 12, 15 and 14 each have their own string and
		// any other code uses the unknown-failure string. On success no message is shown, so the
		// id stays 0 and is not read.
		if(!result) {
            switch(errorCode) {
                case 12: {
                    errorMessageId = R.string.ss_unbind_fail_no_connection;
                    break;
                }

                case 15: {
                    errorMessageId = R.string.ss_unbind_fail_network_error;
                    break;
                }

                case 14: {
                    errorMessageId = R.string.ss_unbind_fail_network_timeout;
                    break;
                }

                default: {
                    errorMessageId = R.string.ss_unbind_fail_unknown;
                }
            }
        }
        else {
            errorMessageId = 0;
        }

		// Finds the first row whose tag points at a channel with this name, clears its pending
		// flag and redraws it; rows with missing, non-Integer or out-of-range tags are skipped.
		int childCount = this.accountsContainer.getChildCount();
		for (int i1 = 0; i1 < childCount; i1++) {
			View view = this.accountsContainer.getChildAt(i1);
			Object tag = view.getTag();
            if(tag != null) {
                if(tag instanceof Integer) {
                    int index = (Integer)tag;
                    if((index < 0) || (index >= this.platforms.length)) {
                        continue;
                    }

                    ChannelInfo info = this.platforms[index];
                    if(info.name.equals(platformName)) {
                        this.unbinding[index] = false;
                        TextView tv1 = (TextView) view.findViewById(R.id.ss_hint);
                        TextView tv2 = (TextView) view.findViewById(R.id.ss_name);

                        tv2.setText(info.nameResId);
                        // Success marks the channel unbound; failure restores the bound look that
                        // resetUnbindingItem cleared and shows the error message.
                        if(result) {
                            info.bound = false;
                            tv1.setText(R.string.account_account_click_bind);
                            tv1.setSelected(false);
                        }
                        else {
                            tv2.setText(tv2.getText().toString() + "(" + info.screenName + ")");
                            tv1.setText(R.string.account_account_cancel_bind);
                            tv1.setSelected(true);
                            this.showMessage(this.getString(errorMessageId));
                        }

                        // The mobile extra button stays hidden after success and reappears after
                        // failure, matching updateAccountItem's rule that only bound mobile rows
                        // show it.
                        if (StringUtils.equal(info.name, ChannelInfo.MOBILE.name)) {
                            TextView tv3 = (TextView) view.findViewById(R.id.addtion_btn);
                            if (tv3 != null) {
                                boolean visible = !result;
                                tv3.setVisibility(visible ? View.VISIBLE : View.GONE);
                            }
                        }

                        break;
                    }
                }
            }
		}
	}

	/**
	 * Called when unbinding of an account is confirmed: marks the item as
	 * being unbound and starts the unbind request.
	 * 
	 * @param view
	 *            the account item that is being unbound.
	 */
	protected void resetUnbindingItem(View view) {
		// Acts only on rows whose channel is still bound. The row is switched to the unbound look
		// before the request starts and the pending flag blocks another unbind dialog for it;
		// showUnbindResult later confirms or restores that look.
		FragmentActivity activity = this.getActivity();
        if(view != null && activity != null) {
            Object tag = view.getTag();
            if(tag != null) {
                if(tag instanceof Integer) {
                    int index = (Integer)tag;
                    if(index >= 0 && index < this.platforms.length) {
                        ChannelInfo info = this.platforms[index];
                        if(info.bound) {
                            this.unbinding[index] = true;

                            TextView bindHint = (TextView) view.findViewById(R.id.ss_hint);
                            TextView name = (TextView) view.findViewById(R.id.ss_name);
                            TextView addition = (TextView) view.findViewById(R.id.addtion_btn);
                            if (addition != null && addition.getVisibility() == View.VISIBLE) {
                                addition.setVisibility(View.GONE);
                            }

                            name.setText(info.nameResId);

                            bindHint.setText(R.string.account_account_click_bind);
                            bindHint.setSelected(false);

                            this.bindPlatform(view, info);
                        }
                    }
                }
            }
        }
	}

	protected void showMessage(String message) {
        FragmentActivity activity = this.getActivity();
        if(activity != null) {
            ViewUtils.showToast(activity, message);
        }
	}

	protected void closeHost(boolean alreadyFinished) {
        // alreadyFinished true finishes the host directly unless it is already finishing; false
        // finishes only a host that implements ActivityInterface and reports itself active and not
        // finishing, leaving any other host open.
        Activity hostActivity = this.getActivity();
        if(hostActivity != null) {
            if (alreadyFinished) {
                if(!hostActivity.isFinishing()) {
                    hostActivity.finish();
                }
            }
            else if(hostActivity instanceof ActivityInterface) {
                ActivityInterface activityInterface = (ActivityInterface) hostActivity;
                if(activityInterface.isActive() && !activityInterface.isFinishing()) {
                    activityInterface.finish();
                }
            }
        }
	}

	@Override
	public void onAvatarPathReady(String avatarPath) {
		if (this.isViewValid()) {
			descProgress.setVisibility(View.VISIBLE);
			this.newSignature = avatarPath;
		}
	}

	protected ChannelInfo[] getPlatforms() {
		return this.userManager.getPlatforms();
	}

// /////////////////////////////////////////////// Utility
// ////////////////////////////////////////

	protected void trackEvent(String label) {
		// Uses hostActivity, which is assigned in onActivityCreated, so this should only be called
		// after that point.
		EventLogger.onEvent(this.hostActivity, "xiangping", label);
	}

	protected void showLogoutDialog() {
		FragmentActivity activity = this.getActivity();
        if(activity != null) {
            AlertDialog.Builder builder = DialogFactory.createBuilder(activity);
            builder.setMessage(R.string.ss_logout_long_tip);
            builder.setTitle(R.string.ss_logout_confirm);
            builder.setPositiveButton(R.string.ss_logout_confirm1, new DismissClickListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
	}

	protected void signOut() {
		FragmentActivity activity = this.getActivity();
        if(activity != null) {
            // Refuses to log out while offline, showing a no-connection toast instead; otherwise
            // logs the event and asks userManager to log out.
            if(!NetworkUtils.isNetworkAvailable(activity)) {
                ViewUtils.showToast(activity, R.string.ss_error_no_connections);
                return;
            }

            EventLogger.onEvent(this.getActivity(), "xiangping", "account_setting_signout");
            this.userManager.logout();
        }
	}

	protected void refreshAccountItems() {
        int index = 0;
        // Redraws every row from platforms; an out-of-range tag ends the whole refresh, so rows
        // after it keep their old state, while rows without an Integer tag are skipped.
        int count = this.accountsContainer.getChildCount();
        if(count > 0) {
            for(; index < count; ++index) {
                View view = this.accountsContainer.getChildAt(index);
                Object tag = view.getTag();
                if(tag != null) {
                    if(tag instanceof Integer) {
                        int id = (Integer)tag;
                        if((id < 0) || (id >= this.platforms.length)) {
                            return;
                        }
                        this.updateAccountItem(view, this.platforms[id]);
                    }
                }
            }
        }
	}

// ///////////////////////////////////////////////// Messaging
// /////////////////////////////////////

	@Override
	public void handleMsg(Message message) {
		// result starts true and only 1020 clears it; the two unbind codes break out of the switch
		// to reach showUnbindResult at the end, while every other case returns early.
		boolean result = true;
		if (!this.isViewValid()) {
			return;
		}

		switch (message.what) {
		case 1019: { // unbind succeeded
			break;
		}

		case 1020: { // unbind failed
			result = false;
			break;
		}

		case 1021: { // signature updated
			this.descProgress.setVisibility(View.GONE);
			ViewUtils.showToast(this.hostActivity, R.string.account_update_desc_success);
            // The new signature text arrives in obj and is stored in userManager before being
            // displayed; a non-String obj leaves both unchanged.
            if(message.obj instanceof String) {
                String desc = (String)message.obj;
                this.userManager.setUserDescription(desc);
                this.descText.setText(desc);
            }
			this.trackEvent("changed_signature");
			return;
		}

		case 1022: { // signature update failed
			this.descProgress.setVisibility(View.GONE);
			// The error text comes from obj, falling back to a local string chosen by arg1.
			// Example: arg1 114 with no text gives the user-info-locked string as a custom toast;
			// any other code reopens the description dialog in failure mode, prefilled with the
			// signature last attempted or, if none, the stored one.
			String desc = null;
            if(message.obj instanceof String) {
                desc = ((String)message.obj);
            }
            if(StringUtils.isEmpty(desc)) {
                desc = this.getString(message.arg1 == 114 ? R.string.ss_user_info_locked : R.string.ss_modify_retry);
            }
            if (message.arg1 == 114) {
                this.showToast(desc);
                return;
            }
            String signature = this.newSignature;
            String lastSignature = StringUtils.isEmpty(signature) ? this.userManager.getUserDescription() : signature;
            this.authManager.showDescriptionDialog(true, lastSignature, desc);
            return;
		}

		case 1023: { // avatar uploaded
			this.headProgress.setVisibility(View.GONE);
			this.avatarView.setVisibility(View.VISIBLE);
			ViewUtils.showToast(this.hostActivity, R.string.account_upload_avatar_success);
            // The uploaded avatar URL comes in obj; it is saved to userManager only when
            // non-empty, but displayUrl is called either way.
            String avatarUrl = null;
            if(message.obj instanceof String) {
                avatarUrl = (String)message.obj;
            }
            if(!StringUtils.isEmpty(avatarUrl)) {
                this.userManager.setAvatarUrl(avatarUrl);
            }
            this.avatarLoader.displayUrl(this.avatarView, avatarUrl);
            this.trackEvent("changed_avatar");
			return;
		}

		case 1024: { // avatar upload failed
			this.headProgress.setVisibility(View.GONE);
			this.avatarView.setVisibility(View.VISIBLE);
			String error = "";
            if(message.obj instanceof String) {
                error = ((String)message.obj);
            }
            // arg1 114 shows a custom toast with the server text or the locked string; otherwise
            // the server text, or a generic failure string when it is empty, goes in a normal
            // toast.
            if(message.arg1 == 114) {
                String desc = error;
                if(StringUtils.isEmpty(desc)) {
                    desc = this.getString(R.string.ss_user_info_locked);
                }
                this.showToast(desc);
            }
            else if(!StringUtils.isEmpty(error)) {
                ViewUtils.showToast(this.hostActivity, error);
            }
            else {
                ViewUtils.showToast(this.hostActivity, R.string.account_upload_avatar_fail);
            }
            return;
		}

		default:
			return;
		}

		// For the unbind codes, obj carries the platform name and arg1 the error code.
		this.showUnbindResult(result, (message.obj instanceof String) ? ((String) message.obj) : null, message.arg1);
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onImageSaving() {
		if (this.isViewValid()) {
			this.headProgress.setVisibility(View.VISIBLE);
			this.avatarView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		// Depends on fields set in onCreateView, such as userManager, the section layouts and
		// genderGroup.
		super.onActivityCreated(bundle);

		// Registers this fragment as auth and status listener on userManager; onDestroyView
		// removes the status listener.
		this.userManager.addAuthListener((OnListUpdateListener) this);
		this.userManager.addStatusListener((OnResultWithMessageListener) this);
		this.gender = this.userManager.getUserGender();
		this.hostActivity = this.getActivity();
		this.appConfig = AppConfig.getInstance();
		this.authManager = new AvatarHelper(this.getActivity(), this, this.handler, this);

		// Resource booleans decide whether the avatar, name and signature sections are shown.
		Resources resources = this.hostActivity.getResources();
        boolean flag = resources.getBoolean(R.bool.account2_show_layout_avatar);
        if(!flag) {
            this.avatarLayout.setVisibility(View.GONE);
        }

        flag = resources.getBoolean(R.bool.account2_show_layout_name);
        if(!flag) {
            this.nameLayout.setVisibility(View.GONE);
        }

        flag = resources.getBoolean(R.bool.account2_show_layout_desc);
        if(!flag) {
            this.descLayout.setVisibility(View.GONE);
        }

        // The avatar loader uses the default round head placeholder, size and corner radius from
        // dimensions, and circular cropping when the resource flag is set; it is paused in onStop,
        // resumed in onResume and released in onDestroy.
        int pixelSize = resources.getDimensionPixelSize(R.dimen.social_list_avatar_size);
        int radius = resources.getDimensionPixelSize(R.dimen.social_list_avatar_corner);
        flag = resources.getBoolean(R.bool.account2_avatar_make_circular);
        this.requestQueue = new ImageCache();
        this.avatarCache = new AvatarCache(hostActivity);
        this.avatarLoader = new AvatarLoader(R.drawable.default_round_head, this.requestQueue, this.avatarCache, pixelSize, false, radius, flag);
		this.avatarLoader.displayUrl(this.avatarView, this.userManager.getAvatarUrl());
		this.avatarLayout.setOnClickListener(new AvatarClickListener(this));
		// Animation and swipe options, forwarded to the already-bound alert in onResume; both stay
		// false when no arguments are given.
		Bundle args = this.getArguments();
        if(args != null) {
            this.useAnim = args.getBoolean("use_anim", false);
            this.useSwipe = args.getBoolean("use_swipe", false);
        }

		// The radio button is checked before the change listener is attached, so this initial
		// selection does not reach genderChangeListener.
		if (this.gender == 1) { // Male
			this.genderGroup.check(R.id.gender_male_button);
		}
        else if (this.gender == 2) { // Female
			this.genderGroup.check(R.id.gender_famale_button);
		}
        else { // Other
			this.genderGroup.check(R.id.gender_unknown_button);
		}

		this.genderGroup.setOnCheckedChangeListener(this.genderChangeListener);
		this.trackEvent("enter");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AvatarHelper gets the first chance to consume the result; only if it declines is 10005,
		// the code both paths in startPlatformAuth pass, checked. A result code of 0, the value of
		// Activity.RESULT_CANCELED, with repeat_bind_error set records the flag that onResume,
		// which runs after onActivityResult, turns into an alert. Other request codes go to the
		// superclass.
		if (!authManager.onActivityResult(requestCode, resultCode, data)) {
			if (requestCode == 10005) { // 三方平台绑定返回码
				if (resultCode == 0) {
					if (data != null) {
						this.repeatBindError = data.getBooleanExtra("repeat_bind_error", false);
					}
				}
			}
			else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// userManager and platforms must be set before the rows are built, since each row's tag
		// indexes platforms.
		this.rootView = inflater.inflate(R.layout.ss_account_fragment2, container, false);
		this.userManager = SpipeDataManager.getInstance();
		this.platforms = this.getPlatforms();

		this.nameLayout = this.rootView.findViewById(R.id.account_user_name);
		// 输入框
		this.nameLayout.setOnClickListener(new SkipClickListener(this));

		this.avatarView = (ImageView) this.rootView.findViewById(R.id.account_head_image);
		
		// 头像loding
		this.headProgress = (ProgressBar) this.rootView.findViewById(R.id.account_head_progress);
		this.avatarLayout = this.rootView.findViewById(R.id.account_user_head);

		// 姓名loding
		this.nameProgress = (ProgressBar) this.rootView.findViewById(R.id.account_name_progress);
		this.descLayout = this.rootView.findViewById(R.id.account_user_desc);
		this.descLayout.setOnClickListener(new SignatureClickListener(this));

		// 签名Text
		this.descText = (TextView) this.rootView.findViewById(R.id.account_desc_text);
		// 签名loding
		this.descProgress = (ProgressBar) this.rootView.findViewById(R.id.account_desc_progress);
		this.descText.setText(this.userManager.getUserDescription());

		// Log out button.
		this.rootView.findViewById(R.id.logout).setOnClickListener(new ProtocolClickListener(this));

		this.nameText = (TextView) this.rootView.findViewById(R.id.account_name_text);
		this.nameText.setText(this.userManager.getUserName());

		this.accountsContainer = (LinearLayout) this.rootView.findViewById(R.id.ss_accounts_container);
		// Sized to platforms so every row index is valid in both arrays.
		this.unbinding = new boolean[this.platforms.length];
		for (int i1 = 0; i1 < this.unbinding.length; i1++) {
			this.unbinding[i1] = false;
		}
		this.populateAccounts(inflater);

		// Found here but configured in onActivityCreated.
		this.genderGroup = ((RadioGroup) this.rootView.findViewById(R.id.gender_group));

		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the image cache and loader created in onActivityCreated; the null checks cover
		// a fragment destroyed before that ran.
		if (this.requestQueue != null) {
			this.requestQueue.clear();
		}
		if (this.avatarLoader != null) {
			this.avatarLoader.destroy();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the status listener so onResultWithMessage is not called for a fragment
		// whose views are gone.
		if (this.userManager != null) {
			this.userManager.removeStatusListener((OnResultWithMessageListener) this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A logged-out user cannot stay on this screen: the host is finished directly through
		// closeHost(true).
		if(!this.userManager.isLogin()) {
            this.closeHost(true);
        }

		if(this.avatarLoader != null) {
			this.avatarLoader.resume();
		}
		// Consumes repeatBindError set in onActivityResult: the alert is shown once and the flag
		// is always cleared.
		if(this.repeatBindError) {
            SpipeDataManager.showAccountBoundAlert(this.hostActivity, this.useAnim, this.useSwipe);
        }

		this.repeatBindError = false;
        // Night mode applies the gray color filter to the avatar; day mode passes null to clear
        // it.
        int night = NightModeManager.isNightMode() ? 1 : 0;
        ColorFilter cf = (night != 0 ? AppConfig.getGrayColorFilter() : null);
		(this.avatarView).setColorFilter(cf);
	}

	@Override
	public void onStop() {
		super.onStop();
		if(this.avatarLoader != null) {
			this.avatarLoader.pause();
		}
	}

	/**
	 * Enables the nickname dialog's confirm button only while the input has at least two
	 * characters: with one character the button is disabled, with two it is enabled again.
	 */
	static class UsernameWatcher implements TextWatcher {
        private final Button button;

        public UsernameWatcher(Button confirmButton) {
            super();
            button = confirmButton;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean invalid = editable.length() < 2;
            button.setEnabled(!invalid);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    }

	/**
	 * Positive button of the unbind dialog: dismisses it, then starts the unbind for the row it
	 * was built with.
	 */
	class UnbindConfirmListener implements DialogInterface.OnClickListener {
        final View view;

        public UnbindConfirmListener(View view) {
            super();
            this.view = view;
        }

        @Override
        public void onClick(DialogInterface di, int which) {
            di.dismiss();
            AccountSettingFragment.this.resetUnbindingItem(this.view);
        }
    }
}
