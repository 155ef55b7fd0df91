/*
 * Entry point that runs third-party login for the platform named in the "platform" extra.
 * initViews sets up the Sina APIs, a WeChat API when an app key exists, and registers as an auth
 * listener on SpipeDataManager. The first onResume then starts the platform's native flow (Sina,
 * Qzone SSO, WeChat) or falls back to launchAuthPage, which opens AuthActivity for a web login.
 * Results come back through onActivityResult, the SDK callbacks, onAuthResult and onUpdated, which
 * set this activity's result and close it.
 */
package com.ss.android.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.NewMediaCustomConfig;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.oauth.QzoneAuthHelper;
import com.ss.android.sdk.oauth.WeixinAuthHelper;
import com.ss.android.sdk.sso.QzoneSsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 第三方授权入口
 *
 */
public class AuthorizeActivity extends BaseTitleBarActivity implements com.sina.a.b_2.b_3, WeakHandler.HandlerCallback,
        WeixinAuthHelper.AuthCallback, OnListUpdateListener, SdkActivity {

    /**
     * These request codes tell the Sina, web-page and Qzone results apart in onActivityResult.
     */
    private static final int REQ_SINA_AUTH = 32973;
    private static final int REQ_WEB_AUTH = 32972;
    private static final int REQ_QZONE_AUTH = 32974;

    private static final String QZONE_SCOPE = "get_simple_userinfo,get_user_info,add_share,add_t,add_pic_t,add_topic,get_info,get_other_info,get_fanslist,get_idollist,add_idol,get_repost_list";
    private com.sina.a.b_2 sinaAuthApi;
    private com.sina.a.d sinaWeiboApi;
    private SpipeDataManager platformManager;

    private String platformName;

    private boolean useAnim;
    
    /**
     * Set by requestAuth; when the next onUpdated reports no login, the web auth page opens
     * instead of the screen closing.
     */
    private boolean authPending = false;
    
    /**
     * True after initViews; the first onResume or any activity result clears it, so onResume
     * starts an auth flow only once.
     */
    private boolean resumeAuth = true;

    WeakHandler uiHandler;

    /**
     * Guards a() so that its Sina path runs only once.
     */
    boolean authStarted;

    private IWXAPI wxApi;

    com.sina.a.b_2.a_2 sinaCallback;
    
    com.sina.weibo.sdk.auth.c_2 weiboAuthListener;
    
    QzoneSsoHandler.AuthCallback qzoneAuthListener;
    
    /**
     * -1 until onAuthResult runs, then 1 on success or 0 on failure; onResume uses -1 to spot a
     * WeChat resume with no result yet.
     */
    private int authResult = -1;

    public AuthorizeActivity() {
        uiHandler = new WeakHandler(this);
        authStarted = false;
        sinaCallback = new SinaAuthCallback(this);
        weiboAuthListener = new WeiboAuthListener(this);
        qzoneAuthListener = new QzoneAuthListener(this);
    }

    @Override
    public void onUpdated(boolean authOk, int result) {
        // Branches are checked in order: a logged-in platform wins over a bind failure, which wins
        // over a pending share request. For example, a failed ss_states_fail_session_expire result
        // on a mobile (non-WiFi) connection is shown as the try-wifi message before the screen
        // closes.
        if (platformManager.isPlatformLoggedIn(platformName)) {
            Intent intent = new Intent();
            if (authOk) {
                intent.putExtra("auth_ext_value", result);
            }
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else if (result == R.string.ss_states_fail_bind_account) {
            Intent intent = new Intent();
            intent.putExtra("repeat_bind_error", true);
            setResult(RESULT_CANCELED, intent);
            onBackPressed();
            authPending = false;
        } else if (authPending) {
            authPending = false;
            launchAuthPage();
        } else {
            if (!authOk) {
                if (result == R.string.ss_states_fail_session_expire) {
                    NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(this);
                    if (networkType != NetworkUtils.NetworkType.NONE
                            && networkType != NetworkUtils.NetworkType.WIFI) {
                        result = R.string.ss_states_fail_session_expire_try_wifi;
                    }
                }
                ViewUtils.showToast(this, result);
            }
            onBackPressed();
        }
    }

    @Override
    public void a() {
        // Only the first call goes on; if either sinaAuthApi call returns false, the web auth page
        // is used instead.
        if (!authStarted) {
            authStarted = true;
            if (!sinaAuthApi.b(this) || !sinaAuthApi.a(this, REQ_SINA_AUTH, null)) {
                launchAuthPage();
            }
        }
    }

    @Override
    public void onAuthResult(boolean success) {
        if (success) {
            authResult = 1;
            // On success the screen closes here only if the platform already reports a login;
            // otherwise closing is left to onUpdated.
            if (platformManager.isPlatformLoggedIn(platformName)) {
                setResult(RESULT_OK);
                onBackPressed();
            }
        } else {
            authResult = 0;
            onBackPressed();
        }
    }

    @Override
    public void handleMsg(Message msg) {
        if (!isActive()) {
            return;
        }
        switch (msg.what) {
            case 13:
                authStarted = true;
                launchAuthPage();
                break;
            default:
                break;
        }
    }
    
    /**
     * Marks the request so that onUpdated answers a missing login by opening the web auth page.
     */
    void requestAuth(String tip, String url, String urlDesc) {
        authPending = true;
        platformManager.publishShareExtended(this, platformName, tip, url, urlDesc);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText(R.string.ss_authorize_title);
        
        sinaAuthApi = com.sina.a.b_2.a(this);
        sinaWeiboApi = new com.sina.a.d(this);
        platformManager = SpipeDataManager.getInstance();

        Intent intent = getIntent();
        platformName = intent.getStringExtra("platform");
        // The WeChat API is created only when the settings app key is non-empty; otherwise wxApi
        // stays null and onResume shows the not-installed toast.
        if ("weixin".equals(platformName)) {
            String appId = settings.getAppKey();
            if (!StringUtils.isEmpty(appId)) {
                wxApi = WXAPIFactory.createWXAPI(this, appId, true);
                wxApi.registerApp(appId);
            }
        }
        useAnim = intent.getBooleanExtra("use_anim", false);
        // An unknown platform closes the screen before any listener is registered.
        if (!platformManager.hasPlatform(platformName)) {
            finish();
        } else {
            platformManager.addAuthListener(this);
            resumeAuth = true;
        }
    }
    
    @Override
    protected int getLayoutResId() {
        return  R.layout.ss_authorize_activity;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result means a flow has already run, so the next onResume must not start another
        // one.
        resumeAuth = false;
        if (requestCode == REQ_SINA_AUTH) {
            if (settings.isUsingWeiboSdk()) {
                sinaWeiboApi.a(requestCode, resultCode, data);
            } else {
                sinaAuthApi.a(resultCode, data, sinaCallback);
            }
        } else if (requestCode == REQ_QZONE_AUTH) {
            QzoneAuthHelper.handleActivityResult(resultCode, data, qzoneAuthListener);
        } else if (requestCode == REQ_WEB_AUTH) {
            // A switch-connect callback is reported to the caller like a bind failure, with
            // repeat_bind_error set.
            if (platformManager.isConnectSwitchCallback(resultCode, data)) {
                Intent intent = new Intent();
                intent.putExtra("repeat_bind_error", true);
                setResult(RESULT_CANCELED, intent);
                onBackPressed();
            } else {
                // When handleAuthCallback accepts the data, the screen stays open for the listener
                // callbacks; otherwise it closes.
                if (platformManager.handleAuthCallback(this, resultCode, data)) {
                    // wait
                } else {
                    onBackPressed();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the field is only set in initViews; removing the listener stops the
        // manager from calling back into a destroyed activity.
        if (platformManager != null) {
            platformManager.removeAuthListener(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // For WeChat, a resume after the request was sent but before onAuthResult ran is treated
        // as an abandoned request and closes the screen.
        if ("weixin".equals(platformName) && (!resumeAuth && authResult == -1)) {
            onBackPressed();
        } else if (resumeAuth){
            resumeAuth = false;
            if ("sina_weibo".equals(platformName)) {
                // The Weibo SDK path is used only when settings enable it and sCloseWeiBoSso is
                // false; the other path arms a 5000 ms timeoutRunnable and cancels any earlier one
                // first.
                if (settings.isUsingWeiboSdk() && !NewMediaCustomConfig.sCloseWeiBoSso) {
                    sinaWeiboApi.a(this, weiboAuthListener);
                } else {
                    sinaAuthApi.a(this, this);
                    uiHandler.removeCallbacks(timeoutRunnable);
                    uiHandler.postDelayed(timeoutRunnable, 5000);
                }
            } else if ("qzone_sns".equals(platformName)) {
                // Qzone is first tried with the last flag false, then with it true, and only when
                // both fail does it fall back to the web page.
                boolean result = QzoneAuthHelper.startAuth(this,
                                                                      REQ_QZONE_AUTH, 
                                                                      QZONE_SCOPE, false);
                if (!result) {
                    result = QzoneAuthHelper.startAuth(this,
                                                                 REQ_QZONE_AUTH,
                                                                 QZONE_SCOPE, 
                                                                 true);
                    if (!result) {
                        launchAuthPage();
                    }
                }
            } else if ("weixin".equals(platformName)) {
                if (wxApi!= null && wxApi.isWXAppInstalled()) {
                    // If the WeChat request cannot be sent, the screen just closes, with no web
                    // fallback.
                    if (!WeixinAuthHelper.sendAuthRequest(this,
                                                 wxApi,
                                                 "snsapi_userinfo",
                                                 "wx_state")) {
                        finish();
                    }
                } else {
                    ViewUtils.showToast(this,
                                           R.string.toast_weixin_not_install);
                    finish();
                }
            } else {
                launchAuthPage();
            }
        }
    }

    void launchAuthPage() {
        // AuthActivity loads the platform's web login URL, and its result comes back as
        // REQ_WEB_AUTH.
        String url = SpipeDataManager.buildLoginUrl(platformName);
        Intent intent = new Intent(this, AuthActivity.class);
        intent.setData(Uri.parse(url));
        startActivityForResult(intent, REQ_WEB_AUTH);
    }
    
    private final Runnable timeoutRunnable = new SendMessageRunnable(this);

}
