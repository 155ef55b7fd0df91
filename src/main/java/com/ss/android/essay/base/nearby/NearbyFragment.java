package com.ss.android.essay.base.nearby;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.settings.task.SettingsUpdateTask;
import com.ss.android.essay.base.widget.LoadingDialog;
import com.ss.android.essay.base.widget.SuccessDialog;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows nearby users in one of three states: a login tip when signed out, a location guide when
 * the user's location is not public, or the list. loadNearby starts a NearbyLoader that carries
 * the current location, sex filter and a request id. The loader replies on handler with message
 * 901 or 902, and a reply whose id no longer equals requestId is dropped. The loading flag keeps
 * requests to one at a time, and lastLoadTime lets a loaded list be reused for five minutes. The
 * filter dialog, the clear-location request and the auth callback all lead back into the same
 * state switches.
 */
public class NearbyFragment extends BaseFragment implements WeakHandler.HandlerCallback, OnListUpdateListener {
    protected View rootView;
    protected ListView listView;
    protected TextView tipText;
    protected View locationUnableView;
    protected View emptyView;
    protected Dialog filterDialog;
    protected LoadingDialog clearingDialog;
    protected PopupWindow filterTipPopup;
    protected View guideView;
    protected View guideButton;
    protected View loginTipLayout;
    protected View loginButton;

    protected AppData userSettings;
    protected SpipeDataManager accountManager;

    protected boolean loading;
    protected NearbyAdapter adapter;
    protected List<NearbyUser> items = new ArrayList<NearbyUser>();
    /**
     * One of -1, 0, 1 or 2, matching the tags on the dialog buttons; -1 is the "all" choice.
     */
    protected int sexFilter = -1;
    /**
     * Loader replies, clear-location results and the delayed tip dismissal all arrive through this
     * handler.
     */
    protected WeakHandler handler = new WeakHandler(this);
    /**
     * Incremented for each started load and each filter change; only replies carrying the current
     * value are applied.
     */
    private int requestId = 0;
    /**
     * Time of the last successful load, which starts loadNearby's five-minute reuse window.
     */
    private long lastLoadTime;

    /**
     * Bottom sheet with four sex choices and a clear-location button. It is created on the first
     * click and reused, so onCreate runs only the first time it is shown.
     */
    class SexFilterDialog extends Dialog {
        final NearbyFragment fragment = NearbyFragment.this;
        List<View> buttons;
        public View clearButton;
        public View allButton;
        public View manButton;
        public View womanButton;
        public View nullButton;

        public SexFilterDialog(Context context) {
            super(context, R.style.more_action_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sex_choose_dialog);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            setCanceledOnTouchOutside(true);
            allButton = findViewById(R.id.sex_all);
            manButton = findViewById(R.id.sex_man);
            womanButton = findViewById(R.id.sex_woman);
            nullButton = findViewById(R.id.sex_null);
            clearButton = findViewById(R.id.location_clear);
            allButton.setOnClickListener(clickListener);
            manButton.setOnClickListener(clickListener);
            womanButton.setOnClickListener(clickListener);
            nullButton.setOnClickListener(clickListener);
            clearButton.setOnClickListener(clickListener);

            // Tags hold the filter value each button stands for and are read back in the click
            // listener.
            allButton.setTag(-1);
            manButton.setTag(1);
            womanButton.setTag(2);
            nullButton.setTag(0);

            // Buttons are ordered by filter value plus one so get(sexFilter + 1) finds the
            // selected one: -1 gives all at 0, 0 gives null at 1, 1 gives man at 2, 2 gives woman
            // at 3.
            buttons = new ArrayList<View>(4);
            buttons.add(allButton);
            buttons.add(nullButton);
            buttons.add(manButton);
            buttons.add(womanButton);

            // Preselects the button for the filter in force when the dialog is first built; later
            // changes move the selection in the click listener.
            buttons.get(sexFilter + 1).setSelected(true);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除位置按钮没有性别标签
                if (view == clearButton) {
                    dismiss();
                    clearLocation();
                    return;
                }
                // Choosing the value already in force only closes the dialog, so no reload
                // happens.
                int sex = (Integer) view.getTag();
                if (sex != sexFilter) {
                    setSexFilter(sex);
                    // Selection is updated here because the reused dialog is not rebuilt on its
                    // next show.
                    for (View button : buttons) {
                        button.setSelected(button == view);
                    }
                }
                dismiss();
            }
        };
    }

    private View.OnClickListener retryListener = new RetryClickListener(this);

    public View.OnClickListener sexFilterClickListener = new SexFilterClickListener(this);

    /*
      * 设置性别过滤
     */
    protected void setSexFilter(int sex) {
        // Persisted so onActivityCreated restores the same filter next time.
        sexFilter = sex;
        userSettings.setLastChooseSex(sexFilter);
        // A request still running for the old filter is superseded, so its reply is ignored.
        requestId++;
        // Resetting loading and emptying items stops loadNearby from returning early or reusing
        // the cached list, so a fresh request starts.
        loading = false;
        items.clear();
        adapter.notifyDataSetChanged();
        loadNearby();
    }

    @Override
    public void onUpdated(boolean success, int error) {
        // Called by the account manager after an auth change. It repeats onActivityCreated's state
        // choice, but only on success and while the view exists.
        if (isViewValid() && success) {
            if (!accountManager.isLogin()) {
                showLoginTip();
            } else if (userSettings.isLocationPublic()) {
                showList();
            } else {
                showGuide();
            }
        }
    }

    protected void loadNearby() {
        // Only one load at a time.
        if (loading) return;
        // A list loaded less than 300000 ms (five minutes) ago is just redrawn; an older one is
        // cleared and fetched again. For example, a list loaded 360000 ms ago is refetched.
        if (!items.isEmpty()) {
            if (System.currentTimeMillis() - lastLoadTime > 300000) {
                items.clear();
            } else {
                adapter.notifyDataSetChanged();
                return;
            }
        }

        locationUnableView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        // Offline, the tip becomes a click-to-retry prompt wired to retryListener, but only when
        // there are no items to show.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            if (items.isEmpty()) {
                if (userSettings.isNightMode()) {
                    tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_no_connection_night, 0, 0);
                } else {
                    tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_no_connection, 0, 0);
                }
                tipText.setText(R.string.click_to_retry);
                tipText.setOnClickListener(retryListener);
                tipText.setVisibility(View.VISIBLE);
            }
        } else {
            if (userSettings.isNightMode()) {
                tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_loading_essay_night, 0, 0);
            } else {
                tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_loading_essay, 0, 0);
            }
            tipText.setText(R.string.loading);
            tipText.setVisibility(View.VISIBLE);
            // Location sources are read fresh on each load. With none usable, the
            // location-unavailable view replaces the loading tip and no request is sent.
            NearbyLocation location = new NearbyLocation();
            if (!location.hasAnyLocation()) {
                locationUnableView.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
            } else {
                // loading stays true until a 901 or 902 reply carrying this id arrives, or the
                // filter changes.
                requestId++;
                loading = true;
                NearbyLoader.NearbyRequest request = new NearbyLoader.NearbyRequest();
                request.requestId = requestId;
                request.sexFilter = sexFilter;
                request.location = location;
                // The request object comes back inside the reply, so handleMsg can compare its id
                // with requestId.
                new NearbyLoader(getActivity(), handler, request).start();
            }
        }
    }

    protected void clearLocation() {
        // Coordinates of each usable source go with the visibility change; a source that fails its
        // has-check is left out of params.
        JSONObject params = new JSONObject();
        try {
            NearbyLocation location = new NearbyLocation();
            if (location.hasGps()) {
                params.put("longitude", location.gpsLongitude);
                params.put("latitude", location.gpsLatitude);
            }
            if (location.hasBd()) {
                params.put("bd_longitude", location.bdLongitude);
                params.put("bd_latitude", location.bdLatitude);
            }
            if (location.hasAm()) {
                params.put("am_longitude", location.amLongitude);
                params.put("am_latitude", location.amLatitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result comes back on handler as 7004 or 7005, and both close the clearing dialog
        // opened just below.
        SettingsUpdateTask settingTask = new SettingsUpdateTask("location_visibility",
                "false", params, handler);
        settingTask.start();
        clearingDialog = new LoadingDialog(getActivity());
        clearingDialog.setMessage(getString(R.string.clearing_location));
        clearingDialog.show();
    }

    /**
     * Guide state: empties the list and hides the activity's filter button. getActivity() is cast,
     * so the host must be a NearbyActivity.
     */
    final void showGuide() {
        guideView.setVisibility(View.VISIBLE);
        loginTipLayout.setVisibility(View.GONE);
        items.clear();
        adapter.notifyDataSetChanged();
        NearbyActivity nearbyActivity = (NearbyActivity) getActivity();
        nearbyActivity.setRightTextVisible(false);
    }

    /**
     * List state: hides both overlays, loads or reuses cached items, and shows the filter button.
     */
    final void showList() {
        guideView.setVisibility(View.GONE);
        loginTipLayout.setVisibility(View.GONE);
        loadNearby();
        NearbyActivity nearbyActivity = (NearbyActivity) getActivity();
        nearbyActivity.setRightTextVisible(true);
    }

    /**
     * Same as showGuide, but with the login tip visible instead of the guide.
     */
    private void showLoginTip() {
        loginTipLayout.setVisibility(View.VISIBLE);
        guideView.setVisibility(View.GONE);
        items.clear();
        adapter.notifyDataSetChanged();
        NearbyActivity nearbyActivity = (NearbyActivity) getActivity();
        nearbyActivity.setRightTextVisible(false);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // 附近的人加载完成
            case 901:
                NearbyLoader.NearbyRequest request = (NearbyLoader.NearbyRequest) msg.obj;
                // A reply from a superseded request, whether after a filter change or a newer
                // load, is ignored.
                if (requestId == request.requestId) {
                    loading = false;
                    if (request.users.isEmpty()) {
                        tipText.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    tipText.setVisibility(View.GONE);
                    // Items are appended, which relies on loadNearby having emptied the list
                    // before this request started.
                    items.addAll(request.users);
                    adapter.notifyDataSetChanged();
                    // Starts the five-minute reuse window checked in loadNearby.
                    lastLoadTime = System.currentTimeMillis();
                    // A successful load may show the one-time filter tip.
                    showFilterTip();
                }
                break;
            // 附近的人加载失败
            case 902:
                request = (NearbyLoader.NearbyRequest) msg.obj;
                if (requestId == request.requestId) {
                    // On failure the tip stays visible and becomes a timeout-style retry prompt.
                    loading = false;
                    if (userSettings.isNightMode()) {
                        tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout_night, 0, 0);
                    } else {
                        tipText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ugc_tip_timeout, 0, 0);
                    }
                    tipText.setOnClickListener(retryListener);
                    tipText.setText(R.string.click_to_retry);
                }
                break;
            // 清除位置成功
            case 7004:
                if (clearingDialog != null) clearingDialog.dismiss();
                // The location is marked private locally only after success is reported. The
                // dialog's OK button then switches to the guide through
                // ClearLocationClickListener.
                userSettings.setLocationPublic(false);
                SuccessDialog dialog = new SuccessDialog(getActivity());
                dialog.setMessage(getString(R.string.clear_location_success));
                dialog.setOkListener(new ClearLocationClickListener(this, dialog));
                dialog.show();
                break;
            // 清除位置失败
            case 7005:
                if (clearingDialog != null) clearingDialog.dismiss();
                ViewUtils.showToast(getActivity(), R.string.clear_location_failed);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Settings and account state are read here, after onCreateView, because the views they
        // drive must already exist.
        userSettings = AppData.initAdSdkIfNeeded();
        accountManager = SpipeDataManager.getInstance();
        accountManager.addAuthListener(this);
        sexFilter = userSettings.getLastChooseSex();
        // Values below -1 are replaced by a default and saved at once: 2 when the account's gender
        // is 1, otherwise -1.
        if (sexFilter < -1) {
            if (SpipeDataManager.getInstance().getUserGender() == 1) {
                sexFilter = 2;
            } else {
                sexFilter = -1;
            }
            userSettings.setLastChooseSex(sexFilter);
        }
        adapter = new NearbyAdapter(getActivity());
        // The adapter is given the items list itself, so changing items and calling
        // notifyDataSetChanged is how the list is updated.
        adapter.setUsers(items);
        listView.setAdapter(adapter);
        // Initial state choice, in order: login tip, then guide, then list.
        if (!accountManager.isLogin()) {
            showLoginTip();
        } else if (!userSettings.isLocationPublic()) {
            showGuide();
        } else {
            showList();
        }
    }

    private void showFilterTip() {
        // Shown at most once, because markNearbySexFilterTipShown sets the flag checked here.
        if (isActive() && !userSettings.isNearbySexFilterTip()) {
            TextView view = new TextView(getActivity());
            view.setBackgroundResource(R.drawable.bg_nearby_sex_filter_tip);
            view.setText(R.string.nearby_sex_filter_tip);
            view.setTextColor(getResources().getColor(R.color.nearby_tip_normal));
            view.setGravity(Gravity.CENTER);
            filterTipPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            filterTipPopup.setOutsideTouchable(false);
            view.setOnClickListener(new DismissFilterTipClickListener(this));
            // Places the tip 14 px from the right and 65 dp from the top of rootView, with the dp
            // value converted to pixels for the screen density.
            int top = (int) ViewUtils.dip2Px(getActivity(), 65f);
            filterTipPopup.showAtLocation(rootView, Gravity.RIGHT | Gravity.TOP, 14, top);
            userSettings.markNearbySexFilterTipShown();
            // Dismisses the tip after 5000 ms unless it was tapped or the filter button closed it
            // first.
            handler.postDelayed(new DismissFilterTipRunnable(this), 5000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nearby_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new ItemClickListener(this));
        tipText = (TextView) rootView.findViewById(R.id.ugc_tip);
        emptyView = rootView.findViewById(R.id.empty_list);
        locationUnableView = rootView.findViewById(R.id.location_unable);
        locationUnableView.setOnClickListener(new LocationSettingsClickListener(this));
        guideView = rootView.findViewById(R.id.nearby_guide);
        guideButton = rootView.findViewById(R.id.nearby_guide_btn);
        guideButton.setOnClickListener(new SiteOnClickListener(this));
        loginTipLayout = rootView.findViewById(R.id.login_tip_layout);
        loginButton = rootView.findViewById(R.id.nearby_login_btn);
        loginButton.setOnClickListener(new LoginClickListener(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is shown in its own window rather than inside rootView, so it is closed here
        // so it does not outlive the view.
        if (filterTipPopup != null) {
            if (filterTipPopup.isShowing()) {
                filterTipPopup.dismiss();
            }
            filterTipPopup = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only dismissed, not cleared, so filterTipPopup still points to it.
        if (hidden && filterTipPopup != null && filterTipPopup.isShowing()) {
            filterTipPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the state on return, for example from login or settings. It redraws only when
        // the matching overlay is not already visible, so an existing list is kept.
        if (!accountManager.isLogin()) {
            if (loginTipLayout.getVisibility() != View.VISIBLE) {
                showLoginTip();
            }
        } else if (!userSettings.isLocationPublic() && guideView.getVisibility() != View.VISIBLE) {
            showGuide();
        }
    }
}
