/*
 * Drives the login screen. A shared click listener handles one view per sign-in method, each
 * tagged with a platform name, and starts either mobile login or an authorization activity. A
 * stored user-agreement flag gates the screen: a cached dialog keeps showing until the user
 * accepts it, and the Agree* listeners update both the setting and the toggle. Auth state comes
 * from a PlatformAdapter and its SpipeDataManager, which onActivityCreated creates; after any
 * refresh, a bound platform closes the activity.
 */
package com.ss.android.essay.base.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileLauncher;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.activity.AuthorizeActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;

public class LoginFragment extends BaseFragment
    implements PlatformAdapter.PlatformCallback
{

    protected Context context;
    protected SpipeDataManager authPlatform;
    /**
     * Read from the check_first_auth argument. When true, a successful authorization may redirect
     * to a follow-up login screen.
     */
    protected boolean checkFirstAuth;
    View mobilePlatformView;
    protected PlatformAdapter accountManager;
    View qzonePlatformView;
    View renrenPlatformView;
    protected ChannelInfo platforms[];
    protected AppConfig settings;
    View tencentPlatformView;
    View weiboPlatformView;
    View weixinPlatformView;
    private View.OnClickListener platformClickListener;
    /**
     * Set once onActivityResult has started the follow-up login intent.
     */
    protected boolean authorized;
    /**
     * Created lazily by showProtocolDialog and reused. The OK handler only hides it, and
     * onDestroyView dismisses it.
     */
    protected Dialog protocolDialog;
    View kaixinPlatformView;
    /**
     * Its selected state mirrors whether the user has agreed to the protocol.
     */
    TextView agreeButton;
    final View.OnClickListener agreeClickListener = new AgreeToggleListener(this);

    public LoginFragment()
    {
        checkFirstAuth = false;
        authorized = false;
        platformClickListener = new PlatformClickListener(this);
    }

    private int getLayoutRes()
    {
        return R.layout.login_fragment;
    }

    /**
     * Picks one of three routes by platform name. Weixin without the app installed shows a toast,
     * and mobile goes to the mobile launcher. Any other name starts AuthorizeActivity with the
     * name as its platform extra, and the result returns under request code 1001.
     */
    void loginWithPlatform(String s)
    {
        if (StringUtils.equal(s, "weixin") && !UrlUtils.isWeixinInstalled(context))
            ViewUtils.showToast(getActivity(), R.string.login_no_weixin_app_toast);
        else if (StringUtils.equal(s, "mobile"))
        {
            EventLogger.onEvent(getActivity(), "login", "login_mobile");
            MobileLauncher.startLogin(getActivity(), 185);
        } else
        {
            EventLogger.onEvent(context, "login", (new StringBuilder()).append("auth_").append(s).toString());
            Intent intent = new Intent(context, AuthorizeActivity.class);
            intent.putExtra("platform", s);
            startActivityForResult(intent, 1001);
        }
    }

    final void showProtocolDialog()
    {
        // Built only on first use, so the page loads once; later calls just show the same dialog
        // again.
        if (protocolDialog == null)
        {
            protocolDialog = new Dialog(getActivity(), R.style.protocol_dialog);
            protocolDialog.setContentView(R.layout.protocol_layout);
            WebView webview = (WebView)protocolDialog.findViewById(R.id.webview);
            webview.loadUrl("http://s.cdn.example/static/essay/jokeCommunityUserAgreement.html");
            Button button = (Button)protocolDialog.findViewById(R.id.ok_btn);
            button.setOnClickListener(new AgreeOkListener(this));
            protocolDialog.setOnCancelListener(new AgreeCancelListener(this));
        }
        protocolDialog.show();
    }

    private void bindPlatformView(View view, String s)
    {
        // PlatformClickListener reads this tag back as the platform name, so each view must carry
        // a name that loginWithPlatform handles.
        view.setTag(s);
        view.setOnClickListener(platformClickListener);
    }

    protected void finishActivity(Activity activity)
    {
        activity.finish();
    }

    @Override
    public void onUpdated(boolean flag, int i)
    {
        // Ignores updates that arrive after the view is gone. finishIfNeeded(false) closes the
        // activity only if the activity reports itself active.
        if (isViewValid())
        {
            accountManager.refreshAuthState();
            if (authPlatform.hasBoundPlatform())
                finishIfNeeded(false);
        }
    }

    protected void finishIfNeeded(boolean flag)
    {
        Activity activity = getActivity();
        // Finishes only when an activity is attached and not already finishing, and either the
        // caller forces it or the activity implements ActivityInterface and is active.
        if (activity != null
                && (flag || (activity instanceof ActivityInterface && ((ActivityInterface)activity).isActive()))
                && !activity.isFinishing())
            finishActivity(activity);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.ss_platform_item3;
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Setup order matters: the adapter must exist before its manager and items are read, and
        // settings must be loaded before the agree toggle is set up.
        Bundle bundle1 = getArguments();
        if (bundle1 != null)
            checkFirstAuth = bundle1.getBoolean("check_first_auth", false);
        context = getActivity();
        accountManager = new PlatformAdapter(context, this, this, LayoutInflater.from(context));
        accountManager.setGrayUnauthorized(false);
        accountManager.loadItems();
        authPlatform = accountManager.getManager();
        authPlatform.addAuthListener(this);
        platforms = accountManager.getItems();
        settings = AppConfig.getInstance();
        View view = getView();
        mobilePlatformView = view.findViewById(R.id.platform_mobile);
        qzonePlatformView = view.findViewById(R.id.platform_qzone);
        weiboPlatformView = view.findViewById(R.id.platform_weibo);
        tencentPlatformView = view.findViewById(R.id.platform_tencent);
        renrenPlatformView = view.findViewById(R.id.platform_renren);
        kaixinPlatformView = view.findViewById(R.id.platform_kaixin);
        weixinPlatformView = view.findViewById(R.id.platform_weixin);
        bindPlatformView(mobilePlatformView, "mobile");
        bindPlatformView(qzonePlatformView, "qzone_sns");
        bindPlatformView(weiboPlatformView, "sina_weibo");
        bindPlatformView(tencentPlatformView, "qq_weibo");
        bindPlatformView(renrenPlatformView, "renren_sns");
        bindPlatformView(kaixinPlatformView, "kaixin_sns");
        bindPlatformView(weixinPlatformView, "weixin");
        agreeButton = (TextView)view.findViewById(R.id.agree_selected_btn);
        agreeButton.setSelected(settings.hasAgreedProtocol());
        agreeButton.setOnClickListener(agreeClickListener);
        // Without a stored agreement the dialog opens at once, and cancelling it finishes the
        // activity.
        if(!settings.hasAgreedProtocol())
            showProtocolDialog();
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent)
    {
        // Request 2 with RESULT_OK (-1) closes the screen, and 1001 is the authorization request
        // from loginWithPlatform. Any other code, including the 185 from mobile login, goes to the
        // base class.
        if (i == 2 && j == -1)
            getActivity().finish();
        else
        if (i == 1001)
        {
            Activity activity = getActivity();
            if (isViewValid() && activity != null && j == -1 && intent != null)
            {
                int k = intent.getIntExtra("auth_ext_value", 0);
                // Redirects only when the user is logged in, the result carried a positive
                // auth_ext_value and the fragment was opened with check_first_auth. A null login
                // intent leaves the screen open.
                if (authPlatform.isLogin() && k > 0 && checkFirstAuth)
                {
                    Intent intent1 = authPlatform.getLoginIntent(activity, k);
                    if (intent1 != null)
                    {
                        startActivity(intent1);
                        if (!activity.isFinishing())
                            activity.finish();
                        authorized = true;
                    }
                }
            }
        } else
        {
            super.onActivityResult(i, j, intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflates the layout from getLayoutRes without attaching it to the container; the
        // fragment system adds it.
        return layoutinflater.inflate(getLayoutRes(), null);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if(protocolDialog != null)
            protocolDialog.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes auth state on every resume and, if any platform is bound, forces the activity
        // to finish.
        accountManager.refreshAuthState();
        if (authPlatform.hasBoundPlatform())
            finishIfNeeded(true);
    }


}
