/*
 * Settings screen fragment that fills its rows from AppData preferences and hands each control to
 * a small listener class. Those listeners call its setters or write to appConfig directly, then
 * set settingsChanged; onStop calls applyChangesIfNeeded to save and refresh once. Server-side
 * options (location visibility, chat push) go through SettingsUpdateTask, whose result comes back
 * on the handler as message 7004 or 7005, and handleMsg keeps or rolls back the checkbox. The
 * lifecycle order matters: onCreate sets appConfig, onCreateView builds and seeds the views, and
 * onActivityCreated sets activity, clearCacheTask and adManager. It also listens to AdManager for
 * the recommendation row and to the cache helper for the cache size.
 */
package com.ss.android.essay.base.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ss.android.common.app.ActivityHost;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.update.UpdateHelper;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.nearby.NearbyLocation;
import com.ss.android.essay.base.settings.task.SettingsUpdateTask;
import com.ss.android.essay.base.widget.LoadingDialog;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.sdk.app.SettingsHelper;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.dialog.DialogFactory;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements
        WeakHandler.HandlerCallback, AdManager.AdListener, AppConfig.Refreshable, SettingsHelper.Listener {

    /**
     * Host activity, cached in onActivityCreated and null before that; the loading dialog, the
     * toasts and the night-mode restart all use it.
     */
    Activity activity;
    
    /**
     * Update badge; updateCheckedStates shows or hides it.
     */
    protected View versionNewView;
    protected TextView cacheSizeView;

    protected View recommendationView;
    protected View userLicenseView;

    protected View useHelpView;

    /**
     * Seeded from isShareWhenFavor and given FirstToggleListener in onCreateView;
     * updateCheckedStates re-syncs it on resume.
     */
    protected CheckBox shareWhenFavorCheckBox;

    protected CheckBox autoPlayGifCheckBox;
    protected CheckBox autoPlayVideoCheckBox;
    protected CheckBox savePositionCheckBox;
    protected CheckBox notifyCheckBox;
    protected CheckBox nightModeCheckBox;

    //位置公开
    protected View locationPublishView;
    protected CheckBox locationPublishCheckBox;

    protected View pmPermissionView;
    /**
     * Shows the PM receive rule; updatePermissionText sets its text on every resume.
     */
    protected TextView permissionUserView;

    protected View allowPmPushView;
    protected CheckBox allowPmPushCheckBox;

    /**
     * Raised by every local preference change; applyChangesIfNeeded lowers it and saves once.
     */
    protected boolean settingsChanged = false;
    protected boolean loaded = false;

    /**
     * Created in onActivityCreated with this fragment as both host and listener;
     * ClearCacheClickListener calls requestClear on it, and onCacheCleared is the callback.
     */
    protected SettingsHelper clearCacheTask;

    /**
     * Passed to each SettingsUpdateTask, which posts its result here, so the outcome reaches
     * handleMsg.
     */
    protected WeakHandler handler = new WeakHandler(this);

    protected AdManager adManager;

    /**
     * Set in onCreate from AppData.initAdSdkIfNeeded; onCreateView and every listener need it set
     * already.
     */
    protected AppData appConfig;
    /**
     * Set in onCreateView; only its login check is used, to decide which rows appear.
     */
    protected SpipeDataManager featureConfig;

    /**
     * Built on first use and reused; onDestroyView dismisses it.
     */
    protected LoadingDialog loadingDialog;

    /**
     * Sends location_visibility to the server with whatever coordinates NearbyLocation has, then
     * shows the loading dialog until handleMsg gets the result; extra stays empty when no source
     * is available.
     */
    final void setLocationVisibility(boolean visible) {

        // The value is sent as the string true or false, not as a JSON boolean.
        String strVisibility = visible ? "true" : "false";

        JSONObject extra = new JSONObject();

        try {
            NearbyLocation loc = new NearbyLocation();
            // Each source is added only when it reports a fix, so extra can hold zero to three
            // coordinate pairs.
            if (loc.hasGps()) {
                extra.put("longitude", loc.gpsLongitude);
                extra.put("latitude", loc.gpsLatitude);
            }

            if (loc.hasBd()) {
                extra.put("bd_longitude", loc.bdLongitude);
                extra.put("bd_latitude", loc.bdLatitude);
            }

            if (loc.hasAm()) {
                extra.put("am_longitude", loc.amLongitude);
                extra.put("am_latitude", loc.amLatitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SettingsUpdateTask settingsUpdateTask = new SettingsUpdateTask("location_visibility", strVisibility, extra, handler);
        settingsUpdateTask.start();

        showLoadingDialog();
    }

    /**
     * Same flow as setLocationVisibility for allow_push, with a null extra payload.
     */
    final void setAllowPushNotification(boolean allow) {
        String strAllow = allow ? "true" : "false";
        SettingsUpdateTask settingsUpdateTask = new SettingsUpdateTask("allow_push", strAllow, null, handler);
        settingsUpdateTask.start();

        showLoadingDialog();
    }

    /**
     * Shows the share icon cache plus the image pipeline's main disk cache, in megabytes with one
     * decimal; zero is true after a clear to skip the recount.
     */
    private void updateCacheSize(boolean zero) {
        FragmentActivity activity = getActivity();
        // Returns quietly before the view exists or after the fragment detaches.
        if (cacheSizeView == null || activity == null)
            return;
        if (zero) {
            cacheSizeView.setText("0.0M");
            return;
        }
        long size = new ShareIconManager(activity).calculateCacheSize()
                + com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainDiskStorageCache().getSize();
        DecimalFormat format = new DecimalFormat("0.0");
        // Integer division to KB comes first: 5,500,000 bytes gives 5371 KB, 5371 / 1024.0 gives
        // 5.245, which prints as 5.2M.
        cacheSizeView.setText(format.format(size / 1024L / 1024.0) + "M");
    }
    
    /**
     * Only code 1 shows the followers-only text; 0 and any other value show allow-all.
     */
    private void updatePermissionText(){
        String permissionText = null;
        switch (appConfig.getPmReceiveType()){
            case 1:
                permissionText = getString(R.string.pm_allow_following);
                break;
            case 0:
            default:
                permissionText = getString(R.string.pm_allow_all);
                break;
        }

        permissionUserView.setText(permissionText);
    }
    
    /**
     * Uses the activity field, so it must run after onActivityCreated has set it.
     */
    private void showLoadingDialog(){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(getString(R.string.handle_seting));
        }

        loadingDialog.show();
    }

    @Override
    public void handleMsg(Message msg) {
        int what = msg.what;

        switch (what) {
            // 7004 reports a successful settings update, 7005 a failed one
            case 7004:
            case 7005: {
                // Both codes share one path; success only decides whether the checkbox value is
                // kept or reverted.
                boolean success = what == 7004;

                // The dialog is hidden, not dismissed, so showLoadingDialog can show the same
                // instance again.
                if(loadingDialog != null){
                    loadingDialog.hide();
                }

                // obj carries the key the task was started with; any other key just hides the
                // dialog.
                String key = (String)msg.obj;

                if("location_visibility".equals(key)){
                    if(success){
                        // On success the stored value is taken from the checkbox the user already
                        // toggled.
                        appConfig.setLocationPublic(locationPublishCheckBox.isChecked());
                    }else{
                        // On failure the checkbox goes back to the stored value and a toast
                        // reports the error.
                        boolean isChecked = appConfig.isLocationPublic();
                        locationPublishCheckBox.setChecked(isChecked);
                        ViewUtils.showToast(activity, R.string.handle_falid);
                    }
                }else if("allow_push".equals(key)){
                    if(success){
                        appConfig.setPmPush(allowPmPushCheckBox.isChecked());
                    }else{
                        boolean isChecked = appConfig.isPmPush();
                        allowPmPushCheckBox.setChecked(isChecked);
                        ViewUtils.showToast(activity, R.string.handle_falid);
                    }
                }

            }
        }

    }
    
    /**
     * Looks up the setting_app_recommend ad area and lets AppData handle the click; it does
     * nothing before onActivityCreated or when no rule exists.
     */
    protected void showAppRecommend() {
        FragmentActivity activity = getActivity();
        if (activity == null || adManager == null)
            return;
        AdManager.AdAreaRule rule = adManager.findAdArea("setting_app_recommend", null);
        if (rule != null) {
            AppData.handleAdAreaClick(activity, rule);
        }
    }

    /**
     * Runs once in onActivityCreated, after onCreateView has found the row, and again on each ad
     * update.
     */
    private void updateRecommendationVisibility() {
        if (adManager == null || recommendationView == null)
            return;
        if (hasRecommendation()) {
            recommendationView.setVisibility(View.VISIBLE);
        } else {
            recommendationView.setVisibility(View.GONE);
        }
    }

    /**
     * Only rule types umengapplist, own_applist and wap_app count; a missing rule or any other
     * type hides the row. Callers must ensure adManager is set.
     */
    private boolean hasRecommendation() {
        AdManager.AdAreaRule rule = adManager.findAdArea("setting_app_recommend", null);
        if (rule != null) {
            String type = rule.type;
            if ("umengapplist".equals(type)) {
                return true;
            } else if ("own_applist".equals(type)) {
                return true;
            } else if ("wap_app".equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Host editor and guide-reset views; they are shown and wired only in debug or local-test
     * builds.
     */
    private View eventHostContainer;
    private TextView hostOkButton;

    private View resetGuideView;

    /**
     * Stores the typed event host when it ends in a colon and digits; an empty field clears the
     * host, and other text only gets an error toast.
     */
    final void saveHost() {
        FragmentActivity activity = getActivity();
        if (hostInput != null) {
            String s = hostInput.getEditableText().toString().trim();
            // Anything before a colon and trailing digits matches, so name:8080 is stored as typed
            // and plain name fails; even :80 with no host passes.
            Pattern pattern = Pattern.compile("^\\s*(.*?):(\\d+)\\s*$");
            Matcher m = pattern.matcher(s);
            if (m.matches()) {
                appConfig.setEventSenderHost(s);
                ViewUtils.showToast(activity, R.string.event_host_success);
            } else {
                // Empty text cannot match, since the pattern needs a colon, so this branch turns
                // the custom host off.
                if (TextUtils.isEmpty(s)) {
                    appConfig.setEventSenderHost("");
                    ViewUtils.showToast(activity, R.string.event_host_close);
                } else {
                    ViewUtils.showToast(activity, R.string.event_host_error);
                }
            }
        }
    }

    /**
     * Null outside debug or local-test builds, which is why saveHost checks it.
     */
    private EditText hostInput;

    /**
     * The feedback row opens the feedback screen with the app key, as the profile's feedback
     * button does.
     */
    private final View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            intent.putExtra("key_appkey", appConfig.getAppKey());
            startActivity(intent);
        }
    };

    /**
     * Kept as a field and attached to the recommendation row in onCreateView.
     */
    private final View.OnClickListener recommendationClickListener = new AppRecommendClickListener(
            this);

    public void onAdEmpty() {

    }

    @Override
    public void onAdUpdated() {
        // AdManager can call back once the view is gone, so the row update runs only while the
        // view is valid.
        if (isViewValid()) {
            updateRecommendationVisibility();
        }
    }

    @Override
    public void refresh() {
        // AppConfig.Refreshable hook; it re-reads the checkbox states only while the view exists.
        if (isViewValid()) {
            updateCheckedStates();
        }
    }

    @Override
    public void onCacheCleared() {
        // SettingsHelper callback after a clear; it shows 0.0M without recounting the caches.
        updateCacheSize(true);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so recommendationView exists when its visibility is first
        // set.
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        clearCacheTask = new ClearCacheController(activity, this, this);
        adManager = AdManager.getInstance(getActivity());
        adManager.addAdListener(this);
        updateRecommendationVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appConfig must be ready before onCreateView reads preferences from it.
        appConfig = AppData.initAdSdkIfNeeded();
    }

    protected int getLayoutId() {
        return R.layout.setting_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        featureConfig = SpipeDataManager.getInstance();
        // Each control below is seeded from stored preferences before its listener is attached, so
        // the initial setChecked calls neither fire listeners nor mark settings changed.
        View view = inflater.inflate(getLayoutId(), container, false);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.title_setting);
        view.findViewById(R.id.back).setOnClickListener(new CloseClickListener(
                this));
        TextView releaseInfoView = ((TextView) view.findViewById(R.id.release_info));
        String info = appConfig.getVersionDisplay();
        releaseInfoView.setText(info);
        
        ((TextView) view.findViewById(R.id.copyright))
        .setText(R.string.app_copyright);
        
        view.findViewById(R.id.clear).setOnClickListener(
                new PrimaryActionClickListener(this));

        view.findViewById(R.id.feedback).setOnClickListener(
                feedbackClickListener);
        
        view.findViewById(R.id.friend_recommendation).setOnClickListener(new SecondaryActionClickListener(this));

        recommendationView = view.findViewById(R.id.recommendation);
        recommendationView.setOnClickListener(recommendationClickListener);

        View updateView = view.findViewById(R.id.update);
        updateView.setOnClickListener(new TertiaryActionClickListener(this));

        versionNewView = view.findViewById(R.id.version_new);
        String currentVersion = appConfig.getCommonConfig().getVersionName();
        String version = String.format(getString(R.string.current_version), currentVersion);
        TextView currentVersionView = ((TextView) view.findViewById(R.id.current_version));
        currentVersionView.setText(version);
        shareWhenFavorCheckBox = (CheckBox) view
                .findViewById(R.id.checkbox_share_when_favor);
        shareWhenFavorCheckBox.setChecked(appConfig.isShareWhenFavor());
        shareWhenFavorCheckBox
                .setOnCheckedChangeListener(new FirstToggleListener(this));
        
        locationPublishView = view.findViewById(R.id.location_publish);
        locationPublishCheckBox = ((CheckBox) view
                .findViewById(R.id.checkbox_location_publish));

        allowPmPushView = view.findViewById(R.id.allow_pm_push);
        allowPmPushCheckBox = ((CheckBox) view
                .findViewById(R.id.checkbox_allow_pm_push));

        pmPermissionView = view.findViewById(R.id.pm_permission);
        permissionUserView = (TextView) view.findViewById(R.id.permission_user);
        
        // Location, chat push and PM permission rows apply only to a logged-in user; when logged
        // out they are hidden and get no listeners.
        if(featureConfig.isLogin()) {
            locationPublishCheckBox.setChecked(appConfig.isLocationPublic());

            locationPublishCheckBox
                    .setOnCheckedChangeListener(new SecondToggleListener(this));

            allowPmPushCheckBox.setChecked(appConfig.isPmPush());
            allowPmPushCheckBox
                    .setOnCheckedChangeListener(new ChatPushToggleListener(this));

            pmPermissionView.setOnClickListener(new PMBlockClickListener(this));
        } else {
            locationPublishView.setVisibility(View.GONE);
            allowPmPushView.setVisibility(View.GONE);
            pmPermissionView.setVisibility(View.GONE);
        }



        autoPlayGifCheckBox = (CheckBox) view
                .findViewById(R.id.checkbox_auto_play_gif);
        autoPlayGifCheckBox.setChecked(appConfig.isAutoPlayGif());
        autoPlayGifCheckBox.setOnCheckedChangeListener(new GifAutoPlayListener(this));
        
        autoPlayVideoCheckBox = (CheckBox) view
                .findViewById(R.id.checkbox_auto_play_video);
        autoPlayVideoCheckBox.setChecked(appConfig.isAutoPlayVideo());
        autoPlayVideoCheckBox.setOnCheckedChangeListener(new AutoPlayVideoListener(this));

        savePositionCheckBox = (CheckBox) view
                .findViewById(R.id.checkbox_save_position);
        savePositionCheckBox.setChecked(appConfig.isSaveListPosition());
        savePositionCheckBox.setOnCheckedChangeListener(new SavePositionListener(this));
      
        useHelpView = view.findViewById(R.id.use_help);
        useHelpView.setOnClickListener(new UseHelpClickListener(this));
        
        userLicenseView = view.findViewById(R.id.user_license);
        userLicenseView.setOnClickListener(new UserLicenseClickListener(this));
        

        nightModeCheckBox = (CheckBox) view
                .findViewById(R.id.checkbox_night_mode);
        nightModeCheckBox.setChecked(appConfig.isNightMode());
        nightModeCheckBox.setOnCheckedChangeListener(new NightModeListener(this));

        notifyCheckBox = (CheckBox) view.findViewById(R.id.checkbox_notify);
        notifyCheckBox.setChecked(appConfig.hasNewDongtai());
        
        notifyCheckBox.setOnCheckedChangeListener(new NotifyListener(this));

        RadioGroup rgLoadImage = (RadioGroup) view.findViewById(R.id.rg_load_image);
        RadioButton rbLoadImageAlways = (RadioButton) view.findViewById(R.id.rb_load_image_always);
        RadioButton rbLoadImageWifi = (RadioButton) view.findViewById(R.id.rb_load_image_wifi);
        RadioButton rbLoadImageNever = (RadioButton) view.findViewById(R.id.rb_load_image_never);
        // A stored value outside 0 to 2 leaves no button checked.
        int loadIntPref = appConfig.getLoadImagePref();
        if (loadIntPref == 1) {
            rbLoadImageAlways.setChecked(true);
        } else if (loadIntPref == 2) {
            rbLoadImageWifi.setChecked(true);
        } else if (loadIntPref == 0) {
            rbLoadImageNever.setChecked(true);
        }
        rgLoadImage.setOnCheckedChangeListener(new LoadImageListener(this, rbLoadImageAlways, rbLoadImageWifi, rbLoadImageNever));

        RadioGroup rgFontSize = (RadioGroup) view.findViewById(R.id.rg_font_size);
        RadioButton rbFontSizeSmall = (RadioButton) view.findViewById(R.id.rb_font_size_small);
        RadioButton rbFontSizeMedium = (RadioButton) view.findViewById(R.id.rb_font_size_medium);
        RadioButton rbFontSizeLarge = (RadioButton) view.findViewById(R.id.rb_font_size_large);

        // A font size outside 1 to 3 likewise leaves no button checked.
        int fontSizePref = appConfig.getFontSizePref();
        if (fontSizePref == 1) {
            rbFontSizeSmall.setChecked(true);
        } else if (fontSizePref == 2) {
            rbFontSizeMedium.setChecked(true);
        } else if (fontSizePref == 3) {
            rbFontSizeLarge.setChecked(true);
        }

        rgFontSize.setOnCheckedChangeListener(new FontSizeListener(this, rbFontSizeSmall, rbFontSizeMedium, rbFontSizeLarge));

        // With updates disabled, the update row is hidden and the share_when_favor row gets the
        // head-row background that matches the current theme.
        if (!appConfig.isUpdateEnabled()) {
            updateView.setVisibility(View.GONE);
            View view2 = view.findViewById(R.id.share_when_favor);
            if (appConfig.isNightMode()) {
                view2.setBackgroundResource(R.drawable.bg_row_head_night);
            } else {
                view2.setBackgroundResource(R.drawable.bg_row_head);
            }
        }

        cacheSizeView = (TextView) view.findViewById(R.id.cache_size);

        view.findViewById(R.id.contact_us).setOnClickListener(
                new ContactUsClickListener(this));

        eventHostContainer = view.findViewById(R.id.event_host);
        resetGuideView = view.findViewById(R.id.reset_app_guide);
        // Outside debug or local-test builds, hostInput and hostOkButton stay null and both rows
        // are hidden.
        if (appConfig.isDebugOrLocalTest()) {
            hostInput = (EditText) view.findViewById(R.id.host_input);
            eventHostContainer.setVisibility(View.VISIBLE);

            hostInput.setText(appConfig.getEventSenderHost());
            hostInput.setOnEditorActionListener(new SubmitEditorActionListener(this));

            hostOkButton = (TextView) view.findViewById(R.id.host_ok);
            hostOkButton.setOnClickListener(new SubmitClickListener(this));

            resetGuideView.setOnClickListener(new ResetGuideClickListener(this));
        } else {
            eventHostContainer.setVisibility(View.GONE);
            resetGuideView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the loading dialog from staying up after the view is gone; the
        // field keeps the instance for reuse.
        super.onDestroyView();
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Logs an on or off event under more_tab, then flags and stores the preference; saving to disk
     * waits for onStop.
     */
    void setGifAutoPlay(boolean isChecked) {
        EventLogger.onEvent(getActivity(), "more_tab",
                isChecked ? "gif_auto_play_switcher_on"
                        : "gif_auto_play_switcher_off");
        settingsChanged = true;
        appConfig.setAutoPlayGif(isChecked);
    }

    /**
     * Same pattern as setGifAutoPlay, with its own event names.
     */
    void setAutoPlayVideo(boolean isChecked) {
        EventLogger.onEvent(getActivity(), "more_tab",
                isChecked ? "auto_play_video_on"
                        : "auto_play_video_off");
        settingsChanged = true;
        appConfig.setAutoPlayVideo(isChecked);
    }

    /**
     * Unlike the other setters, it logs no event.
     */
    void setSavePosition(boolean isChecked) {
        settingsChanged = true;
        appConfig.setSaveListPosition(isChecked);
    }

    /**
     * Stores the share-favor flag and sets the repost favor state to true whatever isChecked is.
     */
    void applyNotifySetting(boolean isChecked) {
        settingsChanged = true;

        appConfig.setShareFavorFlag(isChecked);
        appConfig.setRepostFavorState(true);
    }

    @Override
    public void onResume() {
        // Re-syncs values that may have changed elsewhere; the cache size is recounted on every
        // resume.
        super.onResume();
        updateCheckedStates();
        updateCacheSize(false);
        updatePermissionText();
    }

    /**
     * Saves at most once per batch of changes; the flag is cleared first, so with a null appConfig
     * the batch is dropped without saving.
     */
    void applyChangesIfNeeded() {
        if (settingsChanged) {
            settingsChanged = false;
            if (appConfig != null) {
                appConfig.saveSettings(getActivity());
                refreshAppSettings();
                appConfig.refreshAll();
            }
        }
    }

    /**
     * Overridable step that applyChangesIfNeeded runs between saving and refreshAll.
     */
    protected void refreshAppSettings() {
        appConfig.refreshSettingsNow();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Changes on this screen reach storage here, when the fragment stops, not as each control
        // changes.
        applyChangesIfNeeded();
    }

    /**
     * Only three checkboxes are re-synced; the update badge shows when an update is available and
     * updates are enabled, and it is left unchanged if UpdateHelper returns no instance.
     */
    void updateCheckedStates() {
        if (isViewValid()) {
            shareWhenFavorCheckBox.setChecked(appConfig.isShareWhenFavor());
            savePositionCheckBox.setChecked(appConfig.isSaveListPosition());
            autoPlayGifCheckBox.setChecked(appConfig.isAutoPlayGif());
            UpdateHelper updateInfo = UpdateHelper.getInstance();
            if (updateInfo != null) {
                if (updateInfo.isUpdateAvailable() && appConfig.isUpdateEnabled())
                    versionNewView.setVisibility(View.VISIBLE);
                else
                    versionNewView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SettingsHelper whose clearing step shows a non-cancelable progress dialog and starts
     * ClearCacheThread to do the work.
     */
    static class ClearCacheController extends SettingsHelper {

        public ClearCacheController(Context context, ActivityHost host, SettingsHelper.Listener callback) {
            super(context, host, callback);
        }

        @Override
        public void showClearingProgress() {
            AlertDialog dialog = DialogFactory.createBuilder(context)
                    .setTitle(R.string.tip).setMessage(R.string.clearing_cache)
                    .setCancelable(false).show();
            // The helper keeps the dialog only through this weak reference, so it can reach the
            // dialog later only while something else still holds it.
            dialogRef = new WeakReference<AlertDialog>(dialog);
            new ClearCacheThread(this).start();
        }

    }

}
