/*
 * Shows another user's profile page. It hosts an OtherProfileFragment under a video player area
 * placed at the top of the screen. The static helpers build the launching Intent. When the current
 * logged-in user's own id is requested, they send the caller to ProfileActivity instead, and they
 * skip launching when the caller is already an OtherHomePageActivity showing that id. On start,
 * initViews reads the Intent extras written by createIntent and passes them to the fragment as
 * arguments; if the extras are unusable, the activity finishes. While resumed, the activity is
 * registered on the EventBus and shows each PopupAction it receives.
 */
package com.ss.android.essay.base.profile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.popup.PopupAction;
import com.ss.android.essay.base.video.PlayerHost;
import com.ss.android.essay.base.video.PlayerHostProvider;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class OtherHomePageActivity extends BaseTitleBarActivity implements PlayerHostProvider {

    private long userId;
    private String userName;
    private String avatarUrl;
    private String userDescription;
    private IWXAPI wxApi;
    private PlayerHost videoController;
    /**
     * Set from the "intent_secret" extra. When it is true, no user extras are read, so userId
     * keeps its default of 0.
     */
    private boolean secret;

    public static void start(Context context, long userId, String userName, String avatarUrl, String userDescription) {
        start(context, userId, userName, avatarUrl, userDescription, false);
    }

    /**
     * Nothing happens when the caller is an OtherHomePageActivity already showing the same
     * positive user id, which prevents stacking identical pages.
     */
    public static void start(Context context, long userId, String userName, String avatarUrl, String userDescription, boolean secret) {
        if (isSelf(context, userId)) {
            return;
        }
        Intent intent = createIntent(context, userId, userName, avatarUrl, userDescription, secret);
        if (intent != null)
            context.startActivity(intent);
    }

    public static void showConfirmDialog(Context context, CharSequence msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = DialogFactory.createBuilder(context);
        builder.setMessage(msg);
        Resources res = context.getResources();
        builder.setPositiveButton(res.getText(R.string.yes), ok);
        builder.setNegativeButton(res.getText(R.string.cancel), cancel);
        builder.show();
    }

    public static int defaultRequestCode = 100;
    /**
     * If only a fragment is given, its activity is used for the self check and for building the
     * Intent. When a fragment is present, it starts the activity itself, so the result comes back
     * to the fragment's onActivityResult.
     */
    public static void startForResult(Fragment fragment, Activity activity, long userId, String userName, String avatarUrl, String userDescription, boolean secret, int requestCode) {
        if (activity == null && fragment != null) {
            activity = fragment.getActivity();
        }
        if (isSelf(activity, userId)) {
            return;
        }
        Intent intent = createIntent(activity, userId, userName, avatarUrl, userDescription, secret);
        if (intent != null && fragment != null)
            fragment.startActivityForResult(intent, requestCode);
        else if (intent != null && activity != null)
            activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Only returns true for a context that is an OtherHomePageActivity with the same positive id;
     * a non-positive id never counts as a match.
     */
    private static boolean isSelf(Context context, long userId) {
        boolean isSelf = false;
        if (context instanceof OtherHomePageActivity) {
            OtherHomePageActivity activity = (OtherHomePageActivity)context;
            if (userId > 0 && activity.getProfileUserId() == userId) {
                isSelf = true;
            }
        }
        return isSelf;
    }

    public static Intent createIntent(Context context, long userId, String userName, String avatarUrl, String userDescription) {
        return createIntent(context, userId, userName, avatarUrl, userDescription, false);
    }

    /**
     * A logged-in user asking for their own id gets a plain ProfileActivity Intent with no extras.
     * Every other case targets this activity, and the extras are the secret flag alone or the four
     * user extras, never both. readIntentExtras reads the same keys back.
     */
    public static Intent createIntent(Context context, long userId, String userName, String avatarUrl, String userDescription, boolean secret) {
        SpipeDataManager spipeDataManager = SpipeDataManager.getInstance();
        long firstUser = spipeDataManager.getUserId();
        final Intent intent;
        if (spipeDataManager.isLogin() && firstUser == userId) {
            intent = new Intent();
            intent.setClass(context, ProfileActivity.class);
        } else {
            intent = new Intent(context, OtherHomePageActivity.class);
            if (secret) {
                intent.putExtra("intent_secret", secret);
            }else{
                intent.putExtra("user_id", userId);
                intent.putExtra("user_name", userName);
                intent.putExtra("user_avatar_url", avatarUrl);
                intent.putExtra("user_description", userDescription);
            }
        }
        return intent;
    }

    private void trackEvent(String action) {
        EventLogger.onEvent(this, "other_profile", action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WXAPI is only created and registered when AppData supplies a non-empty app key;
        // otherwise wxApi stays null.
        String appKey = AppData.initAdSdkIfNeeded().getAppKey();
        if (!StringUtils.isEmpty(appKey)){
            wxApi = WXAPIFactory.createWXAPI(this, appKey, true);
            wxApi.registerApp(appKey);
        }
    }

    /**
     * The EventBus calls this by its onEvent name for each posted PopupAction, which is shown on
     * this activity.
     */
    public void onEvent(PopupAction action) {
        action.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause and registering in onResume means popups are only received
        // while this activity is in the foreground.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Returns false when there is no Intent, or when a non-secret launch has a missing or
     * non-positive "user_id" (the default here is -1). A secret launch returns true with every
     * user field left unset.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        secret = intent.getBooleanExtra("intent_secret", false);
        if (secret) {
            return true;
        } else {
            userId = intent.getLongExtra("user_id", -1);
            if (userId <= 0) {
                return false;
            }
            avatarUrl = intent.getStringExtra("user_avatar_url");
            userName = intent.getStringExtra("user_name");
            userDescription = intent.getStringExtra("user_description");
        }
        return true;
    }

    private void initVideoView() {
        FrameLayout topVideoHolder = (FrameLayout) findViewById(R.id.top_video_holder);
        // leave room for the status bar when it is drawn over the content
        if(statusBarConfig != null && (statusBarConfig.getFlags() & 1) != 0){
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topVideoHolder.getLayoutParams();
            params.topMargin += ViewUtils.getStatusBarHeight(this);
        }
        // The player is bound to topVideoHolder and is handed out through getPlayerHost;
        // onBackPressed also relies on it being created here.
        videoController = new VideoPlayerContext(this, topVideoHolder);
    }

    @Override
    public PlayerHost getPlayerHost() {
        return videoController;
    }

    @Override
    public int getRootViewId() {
        return R.id.root_view;
    }

    @Override
    public int getScreenOrientation() {
        return 1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Reading the extras must come first, because the fragment arguments below are built from
        // the fields it sets.
        if (!readIntentExtras()) {
            finish();
        } else {
            trackEvent("enter");
            initVideoView();
            Bundle arg = new Bundle();
            arg.putLong("user_id", userId);
            arg.putString("user_name", userName);
            arg.putString("user_avatar_url", avatarUrl);
            arg.putString("user_description", userDescription);
            // pass the user's info to OtherProfileFragment through its arguments
            Fragment profileFragment = new OtherProfileFragment();
            profileFragment.setArguments(arg);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The "my_fragment" tag is the key onBackPressed uses to find this fragment again.
            ft.replace(R.id.container, profileFragment, "my_fragment");
            ft.commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.user_profile_activity;
    }

    @Override
    protected int getNightBackgroundColor() {
        return R.color.main_bg_night;
    }

    @Override
    protected int getDefaultBackgroundColor() {
        return R.color.main_bg;
    }

    public long getProfileUserId() {
        return userId;
    }

    @Override
    public void onBackPressed() {
        // While the player reports isInteractive() as true, the back press is swallowed here.
        // Otherwise the fragment's finishWithResult handles it, and the default back behaviour
        // only runs when no fragment is found under the tag.
        if (!videoController.isInteractive()) {
            AbsProfileFragment profileFragment = (AbsProfileFragment)getSupportFragmentManager().findFragmentByTag("my_fragment");
            if (profileFragment == null) {
                super.onBackPressed();
            }else{
                profileFragment.finishWithResult();
            }
        }
    }

}
