/*
 * Shows the signed-in user's account settings: the nickname, one row per third-party platform, and
 * rename and logout actions. onCreateView takes the SpipeDataManager singleton and its platform
 * array, then builds the rows, each tagged with its array index; clicks, unbind results and
 * refreshes use that tag to reach platforms and unbindingFlags. Tapping an unbound row opens
 * AuthorizeActivity. A bound row asks for confirmation, then runs a LogoutThread whose result
 * comes back through loginCallback to handleMsg. Rename results return in onResultWithMessage, and
 * status changes arrive in onUpdated.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.app.LogoutThread;
import com.ss.android.sdk.app.OnResultWithMessageListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.app.TextInputFilter;
import com.ss.android.sdk.model.ChannelInfo;

/**
 * Manager account for user.
 *
 */
public class AccountFragment extends BaseFragment implements WeakHandler.HandlerCallback,
		OnResultWithMessageListener, PlatformAdapter.PlatformCallback {
	
	/**
	 * Name of the platform last sent to AuthorizeActivity by onAccountItemClick.
	 */
	protected String currentPlatform;
	/**
	 * Set in onCreateView; onActivityCreated, onResume and onUpdated use it without a null check,
	 * so they depend on onCreateView having run first.
	 */
	protected SpipeDataManager  accountManager;
	
	/**
	 * Data to hold account setting.
	 */
	protected ChannelInfo[] platforms;

	/**
	 * Hold the view of account setting.
	 */
	protected View rootView;
	
	/**
	 * Nickname view.
	 */
	TextView nicknameView;

	/**
	 * Account item container.
	 */
	LinearLayout accountContainer;

	/**
	 * Unbinding flags to protect multi unbinding.
	 */
	boolean[] unbindingFlags;

	/**
	 * Click delegate for account items.
	 */
	View.OnClickListener itemClickListener = new ItemClickListener(this);
	/**
	 * Passed to every LogoutThread; the messages it receives are delivered to handleMsg through
	 * the HandlerCallback interface.
	 */
	final WeakHandler loginCallback = new WeakHandler(this);

	/**
	 * Dynamic build account setting item into account container.
	 * @param layoutInflater used to inflate layout structure
	 */
	void buildAccountItems(LayoutInflater layoutInflater) {
		final int count = this.platforms.length;
		if (count>0) {
			View accountItem;
			ChannelInfo platformInfo = null;

			// The index becomes the row's tag and must equal the array position, because clicks,
			// unbind results and refreshes look up platforms[index] and unbindingFlags[index] from
			// it.
			int index = 0;
			int layoutId;
			for (ChannelInfo item : this.platforms) {
				platformInfo = item;
				// Layout depends on position: with three platforms, index 0 gets the head layout,
				// 1 the center and 2 the end; a single platform gets the sole layout.
				if (count==1) {
					layoutId = R.layout.ss_account_item_sole;
				}
				else if (index==0) {
					layoutId = R.layout.ss_account_item_head;
				}
				else if (index==count-1) {
					layoutId = R.layout.ss_account_item_end;
				}
				else {
					layoutId = R.layout.ss_account_item_center;
				}
				accountItem = layoutInflater.inflate(layoutId,
						this.accountContainer, false);
				this.accountContainer.addView(accountItem);
				accountItem.setOnClickListener(itemClickListener);
				((ImageView)accountItem.findViewById(R.id.ss_icon)).
						setImageResource(platformInfo.iconRes);
				((TextView)accountItem.findViewById(R.id.ss_name)).
						setText(platformInfo.nameResId);

				accountItem.setTag(Integer.valueOf(index));
				this.bindItemState(accountItem, platformInfo);
				index++;
			}
		}
	}

	/**
	 * Handle account item click action.
	 * @param view clicked view
	 */
	void onAccountItemClick(View view) {
		final FragmentActivity activity =	getActivity();
		if (activity == null) {
			return;
		}


		final Object tag = view.getTag();
		// Views without an Integer tag, or with an index outside platforms, do nothing.
		if (tag!=null && tag instanceof Integer) {
			final int index = (Integer)tag;
			if (index<0 || index>= platforms.length) {
				return;
			}

			ChannelInfo info = this.platforms[index];
			// A bound row offers unbinding, but not while its unbind is still running:
			// unbindPlatform sets the flag and onUnbindResult clears it.
			if (info.bound) {
				if (!this.unbindingFlags[index]) {
					this.showUnbindDialog(view, this.getString(info.nameResId));
				}
				return;
			}

			// An unbound row starts authorization; AuthorizeActivity receives the platform name
			// under the "platform" extra.
			EventLogger.onEvent(activity, "xiangping", "account_setting_" + info.name);
			this.currentPlatform = info.name;

			final Intent intent = new Intent(activity, AuthorizeActivity.class);
			intent.putExtra("platform", info.name);
			this.startActivity(intent);
		}
	}

	/**
	 * Bind account item state as binded or unbinded.
	 * @param view view for account item
	 * @param channelInfo account information
	 */
	void bindItemState(View view, ChannelInfo channelInfo) {
		// Either view may be absent from the row layout, so each use is null-checked.
		final TextView nameView = (TextView)view.findViewById(R.id.ss_nickname);
		final TextView hintView = (TextView)view.findViewById(R.id.ss_hint);
		if (channelInfo.bound) {
			String accountName = channelInfo.screenName;
			if (accountName == null)
			{
				accountName = "";
			}
			if (nameView != null) {
				nameView.setVisibility(View.VISIBLE);
				nameView.setText(accountName);
			}
			if (hintView != null) {
				hintView.setVisibility(View.GONE);
			}
		}
		else {
			if (nameView != null) {
				nameView.setVisibility(View.INVISIBLE);
			}
			if (hintView != null) {
				hintView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Confirm click listener for unbind dialog.
	 */
	class UnbindConfirmListener implements DialogInterface.OnClickListener {
		/**
		 * The account row; its Integer tag tells unbindPlatform which platform to unbind.
		 */
		final View v;

		/**
		 * Constructor.
		 * @param v account item that the click action performs
		 */
		public UnbindConfirmListener(View v) {
			this.v = v;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.dismiss();
			unbindPlatform(this.v);
		}
	}

	/**
	 * Show dialog to confirm unbind.
	 * @param view dialog parent view
	 * @param accountTitle to indicate what platform is to unbind
	 */
	void showUnbindDialog(View view, String accountTitle) {
		final FragmentActivity activity =	getActivity();
		if (activity == null) {
			return;
		}

		// The platform's display name fills the template's format placeholder.
		final String template = getString(R.string.ss_confirm_unbind);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.ss_hint);
		builder.setMessage(String.format(template, accountTitle));
		builder.setNegativeButton(R.string.ss_cancel, null);
		builder.setPositiveButton(R.string.ss_confirm,
				new UnbindConfirmListener(view));
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Ignored when detached or before onCreateView has set the manager.
	 */
	protected void modifyUsername(String username) {
		FragmentActivity activity = getActivity();
    	if (activity == null || accountManager == null) { 
    		return; 
    	}
		EventLogger.onEvent(activity, "xiangping", "account_setting_username");
		// Stored before the request so onResultWithMessage can show the same name in its retry
		// dialog and error toast.
		pendingUsername = username;
		accountManager.bindPlatform(activity, username);
	}

	/**
	 * Rows are refreshed first. A signed-out state then asks the host to close, and
	 * finishHost(false) leaves hosts that do not opt in open. A failed update shows its error
	 * toast only while the fragment is resumed.
	 */
	@Override
	public void onUpdated(boolean success, int error) {
		if (!this.isViewValid()) {
			return;
		}

		this.refreshAccountItems();
		if (!accountManager.isLogin()) {
			finishHost(false);
		}
		else {
			FragmentActivity activity = this.getActivity();
			if (activity != null && this.isResumed() && !success) {
				ViewUtils.showToast(activity, error);
			}
		}
	}

	/**
	 * With retry true the dialog reports the failure and formats suggested into the message;
	 * otherwise it shows the plain rename prompt.
	 */
	protected void showModifyUsernameDialog(boolean retry, String suggested) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (retry) {
			builder.setTitle(R.string.ss_modify_failed);
			builder.setMessage(String.format(getString(R.string.ss_username_exists), suggested));

		} else {
			builder.setTitle(R.string.ss_modify_username);
			builder.setMessage(R.string.ss_modify_tip);
		}

		View content = LayoutInflater.from(activity).inflate(R.layout.ss_modify_username, null);
		builder.setView(content);
		EditText inputView = (EditText) content.findViewById(R.id.input);
		// The input is limited to 20 characters and also passes through TextInputFilter.
		inputView.setFilters(usernameFilters);
		builder.setPositiveButton(R.string.ss_modify_confirm, new UsernameConfirmListener(this, inputView));
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
		// Fetched after show(), since AlertDialog creates its buttons then; if it is still null
		// the input gets no watcher.
		Button view = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (view != null) {
			inputView.addTextChangedListener(new ButtonTextWatcher(view));
		}

		// Setting empty text after the watcher is attached runs afterTextChanged with length 0, so
		// the confirm button starts disabled.
		inputView.setText("");
	}

	/**
	 * Last name passed to modifyUsername; null until a rename has been requested.
	 */
	String pendingUsername;
	/**
	 * Success shows the manager's current name in a toast and the nickname view. Error 106 reopens
	 * the dialog in retry mode with the rejected name, and 107 does the same and also toasts that
	 * name. Any other error shows the message, or a generic retry text when it is empty.
	 */
	@Override
	public void onResultWithMessage(boolean success, int error, String message) {
		if (!this.isViewValid()) {
			return;
		}
		FragmentActivity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		if (success) {
			String userName = accountManager.getUserName();
			showToast(String.format(getString(R.string.ss_modify_success), userName));
			nicknameView.setText(userName);
			return;
		}

		if (error == 106) {
			showModifyUsernameDialog(true, pendingUsername);
		} else if (error == 107) {
			showModifyUsernameDialog(true, pendingUsername);
			showToast(String.format(getString(R.string.ss_username_invalid), pendingUsername));
		} else {
			showToast(StringUtils.isEmpty(message) ? getString(R.string.ss_modify_retry) : message);
		}
	}

	/**
	 * Enables a button only while its text field holds enough characters.
	 */
	static class ButtonTextWatcher implements TextWatcher {
		private final Button button;

		public ButtonTextWatcher(Button button) {
			this.button = button;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence dest, int i, int i1, int couter) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Two characters is the minimum: "a" disables the button, "ab" enables it; with the
			// 20-character filter the accepted range is 2 to 20.
			button.setEnabled(editable.length() >= 2);
		}
	}

	/**
	 * Handle unbind platform task result.
	 * @param success true if unbind successfully
	 * @param platform platform title
	 * @param errorCode error code when failed
	 */
	void onUnbindResult(boolean success, String platform, int errorCode) {
		// Results arriving after the view is destroyed are dropped.
		if (!this.isViewValid()) {
			return;
		}

		// A null platform, which handleMsg passes when the message carries no String, returns here
		// without touching any row.
		if (this.getActivity()==null || StringUtils.isEmpty(platform)) {
			return;
		}

		final int failureStringId;
		// Codes 12, 14 and 15 each pick their own failure string; any other code falls back to the
		// unknown-failure string.
		if (!success) {
			switch (errorCode) {
				case 12:
					failureStringId = R.string.ss_unbind_fail_no_connection;
					break;
				case 14:
					failureStringId = R.string.ss_unbind_fail_network_timeout;
					break;
				case 15:
					failureStringId = R.string.ss_unbind_fail_network_error;
					break;
				default:
					failureStringId  = R.string.ss_unbind_fail_unknown;
			}
		}
		else {
			failureStringId = 0;
		}

		// Only the platform name is known here, so rows are scanned and the first one whose
		// platform name matches is updated before returning.
		final int itemCount = this.accountContainer.getChildCount();
		for (int i=0; i< itemCount; i++) {
			View view = this.accountContainer.getChildAt(i);
			Object tag = view.getTag();
			if (tag==null || !(tag instanceof Integer)) {
				continue;
			}
			final int index = (Integer)tag;
			if (index<0 || index>=this.platforms.length) {
				continue;
			}

			ChannelInfo info = this.platforms[index];
			if (info.name.equals(platform)) {
				// Cleared on both outcomes so the row can be tapped for unbinding again.
				this.unbindingFlags[index] = false;
				final View nameView = view.findViewById(R.id.ss_nickname);
				final TextView hintView = (TextView)view.findViewById(R.id.ss_hint);
				// Success marks the platform unbound and shows the bind hint; failure restores the
				// nickname and shows a toast.
				if (success) {
					info.bound = false;
					if (nameView != null) {
						nameView.setVisibility(View.INVISIBLE);
					}
					if (hintView != null) {
						hintView.setText(R.string.ss_hint_bind);
						hintView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (nameView != null) {
						nameView.setVisibility(View.VISIBLE);
					}
					if (hintView != null) {
						hintView.setVisibility(View.GONE);
						this.showToast(this.getString(failureStringId));
					}
				}
				return;
			}
		}
	}

	/**
	 * Do unbind platform action.
	 * @param view user click action view
	 */
	void unbindPlatform(View view) {
		// Called from the unbind confirmation; a row that is null, untagged, out of range or
		// already unbound is left alone.
		if (view == null) {
			return;
		}
		final FragmentActivity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		final Object tag = view.getTag();
		if (tag==null || !(tag instanceof Integer)) {
			return;
		}
		final int index = (Integer)tag;
		if (index<0 || index>=this.platforms.length) {
			return;
		}

		ChannelInfo info = this.platforms[index];
		if (!info.bound) {
			return;
		}

		// Set before the thread starts so further taps on this row open no other dialog until
		// onUnbindResult clears it.
		this.unbindingFlags[index] = true;
		final TextView hintView = (TextView)view.findViewById(R.id.ss_hint);
		final View nameView = view.findViewById(R.id.ss_nickname);
		if (nameView != null) {
			nameView.setVisibility(View.INVISIBLE);
		}
		if (hintView != null) {
			// While the request runs the row shows the logout hint in place of the nickname.
			hintView.setText(R.string.ss_hint_logout);
			hintView.setVisibility(View.VISIBLE);
		}
		// The thread reports back through loginCallback, which routes to handleMsg and then
		// onUnbindResult.
		new LogoutThread(activity, this.loginCallback, info.name).start();
	}

	void showToast(String msg) {
		FragmentActivity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		ViewUtils.showToast(activity, msg);
	}

	/**
	 * message.obj carries the platform name and arg1 the error code for onUnbindResult; other
	 * message codes are ignored.
	 */
	@Override
	public void handleMsg(Message message) {

		if (!this.isViewValid()) {
			return;
		}

		// 1019: unbind succeeded, 1020: unbind failed
		switch (message.what) {
			case 1019:
				this.onUnbindResult(true, message.obj instanceof String?(String)message.obj:null,
						message.arg1);
				break;
			case 1020:
				this.onUnbindResult(false, message.obj instanceof String?(String)message.obj:null,
						message.arg1);
				break;
		}
	}

	/**
	 * With force, the host is finished unless it is already finishing. Without it, only a host
	 * implementing ActivityInterface whose shouldFinishOnLogout returns true is finished, and any
	 * other host stays open.
	 */
	protected void finishHost(boolean force) {
		Activity activity = this.getActivity();
		if (activity == null) {
			return;
		}

		if (force) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
			return;
		}
		if (activity instanceof ActivityInterface) {
			ActivityInterface ai = (ActivityInterface)activity;
			if (ai.shouldFinishOnLogout() && !ai.isFinishing()) {
				ai.finish();
			}
		}
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fragment lifecycle runs onCreateView before onActivityCreated, so accountManager is
		// already set here.
		this.accountManager.addAuthListener(this);
		this.accountManager.addStatusListener(this);
	}

	/**
	 * Create view to display.
	 * @param layoutInflater layout information
	 * @param viewGroup container
	 * @param bundle data
	 * @return the view to inflater.
	 */
	@Override
	public View onCreateView(LayoutInflater layoutInflater,
		ViewGroup viewGroup, Bundle bundle) {
		rootView = layoutInflater.inflate(R.layout.ss_account_fragment,
                null);

		// The platform array fixes the number of rows and the size of unbindingFlags.
		accountManager = SpipeDataManager.getInstance();
		platforms = accountManager.getPlatforms();

		View view = rootView.findViewById(R.id.username);
		view.setOnClickListener(new UsernameClickListener(this));

		view = rootView.findViewById(R.id.logout);
		view.setOnClickListener(new LogoutClickListener(this));

		this.nicknameView = (TextView) rootView.findViewById(R.id.ss_nickname);
		this.nicknameView.setText(accountManager.getUserName());

		this.accountContainer = (LinearLayout)rootView.
				findViewById(R.id.ss_accounts_container);

		this.unbindingFlags = new boolean[this.platforms.length];
		for (int i=0; i<this.unbindingFlags.length; i++) {
			this.unbindingFlags[i] = false;
		}

		// Runs last because it needs accountContainer, and it leaves every row tagged and showing
		// its state.
		this.buildAccountItems(layoutInflater);

		return rootView;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		if (accountManager != null) {
			this.accountManager.removeStatusListener(this);
		}
	}

	protected void signOut() {
		FragmentActivity activity = getActivity();
    	if (activity == null) {
    		return;
    	}
		// Without a network connection only a toast is shown and the session is kept.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ViewUtils.showToast(activity, R.string.ss_error_no_connections);
			return;
		}
		EventLogger.onEvent(getActivity(), "xiangping", "account_setting_signout");
		accountManager.logout();
	}


	/**
	 * Reapplies bindItemState to every tagged row so the visible state follows the current
	 * platforms data.
	 */
	protected void refreshAccountItems() {
		final int itemCount = this.accountContainer.getChildCount();
		if (itemCount>0) {
			for (int i=0; i< itemCount; i++) {
				View view = this.accountContainer.getChildAt(i);
				Object tag = view.getTag();
				if (tag==null || !(tag instanceof Integer)) {
					continue;
				}
				final int index = (Integer)tag;
				if (index<0 || index>=this.platforms.length) {
					return;
				}
				bindItemState(view, this.platforms[index]);
			}
		}
	}

	@Override
	public void onResume() {		
		super.onResume();

		// Returning to the screen while signed out closes the host unconditionally, unlike the
		// opt-in close in onUpdated.
		if (!accountManager.isLogin()) {
			finishHost(true);
		}
	}

	final InputFilter[] usernameFilters = {
			new InputFilter.LengthFilter(20), new TextInputFilter()};

	protected void showLogoutConfirm() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.ss_logout_long_tip);
		builder.setTitle(R.string.ss_logout_confirm);
		builder.setPositiveButton(R.string.ss_logout_confirm1, new SignOutConfirmListener(this));
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
