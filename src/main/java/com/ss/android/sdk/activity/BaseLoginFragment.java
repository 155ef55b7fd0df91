/*
 * Shows the list of login platforms through a PlatformAdapter and closes its host once a platform
 * is bound. onActivityCreated builds the adapter, loads its items and registers the fragment as an
 * auth listener on the adapter's SpipeDataManager. After that, onUpdated and onResume refresh the
 * auth state and call finishIfNeeded. onActivityResult handles request 1001 by starting the login
 * intent for the returned auth_ext_value and finishing the host. loginManager and spipeManager
 * stay null until onActivityCreated runs, so onResume and the callbacks depend on the lifecycle
 * calling it first.
 */
package com.ss.android.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.PlatformAdapter;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.ChannelInfo;

public class BaseLoginFragment extends BaseFragment
    implements PlatformAdapter.PlatformCallback
{

    public BaseLoginFragment()
    {
        checkFirstAuth = false;
        authResultHandled = false;
    }

    /**
     * Overridable hook for how finishIfNeeded closes the host; the default just finishes the
     * activity.
     */
    protected void finishActivity(Activity activity)
    {
        activity.finish();
    }

    @Override
    public void onUpdated(boolean success, int count)
    {
        // Ignored once the view is gone. After an update, the host finishes only if it asks to
        // through shouldFinishOnLogout.
        if(!isViewValid())
            return;
        loginManager.refreshAuthState();
        if(spipeManager.hasBoundPlatform())
            finishIfNeeded(false);
    }

    // finishes the host when forced or when the host asks to be finished
    protected void finishIfNeeded(boolean fragmentOnly)
    {
        Activity activity = getActivity();
        if(activity == null)
            return;
        // A host that is not an ActivityInterface is never finished unless fragmentOnly is true.
        boolean flag;
        if(fragmentOnly)
            flag = true;
        else
        if(activity instanceof ActivityInterface)
        {
            ActivityInterface activityContainer = (ActivityInterface)activity;
            flag = activityContainer.shouldFinishOnLogout();
        } else
        {
            flag = false;
        }
        if(flag && !activity.isFinishing())
            finishActivity(activity);
    }

    /**
     * Layout that onCreateView inflates; a subclass overrides it to supply its own screen.
     */
    protected int getLayoutResId()
    {
        return R.layout.ss_login_fragment;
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
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args != null)
        {
            // If there are no arguments or the key is missing, checkFirstAuth stays false, and the
            // login hand-off in onActivityResult never happens.
            checkFirstAuth = args.getBoolean("check_first_auth", false);
        }
        activity = getActivity();
        // The fragment serves as both callbacks of the adapter. loadItems must run before getItems
        // so that platforms holds the loaded list.
        loginManager = new PlatformAdapter(activity, this, this, LayoutInflater.from(activity));
        loginManager.setGrayUnauthorized(false);
        loginManager.loadItems();
        spipeManager = loginManager.getManager();
        // This registration is what makes onUpdated fire when the auth state changes.
        spipeManager.addAuthListener(this);
        platforms = loginManager.getItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 0x3e9 is request code 1001; every other code is passed to the superclass.
        if(requestCode == 0x3e9)
        {
            Activity activity = getActivity();
            // Results that arrive after the view is destroyed or the fragment is detached are
            // dropped.
            if(!isViewValid() || activity == null)
                return;
            // -1 is Activity.RESULT_OK; a cancelled result or a missing Intent does nothing.
            if(resultCode == -1 && data != null)
            {
                int authExt = data.getIntExtra("auth_ext_value", 0);
                // All three conditions must hold: the user is logged in, auth_ext_value is
                // positive (a missing extra reads as 0), and check_first_auth was set. For
                // example, a value of 2 with the flag set starts the login intent for 2.
                if(spipeManager.isLogin() && authExt > 0 && checkFirstAuth)
                {
                    Intent intent = spipeManager.getLoginIntent(activity, authExt);
                    if(intent != null)
                    {
                        startActivity(intent);
                        // The host closes only after the new screen has started, and
                        // authResultHandled is set only when an intent was returned.
                        if(!activity.isFinishing())
                            activity.finish();
                        authResultHandled = true;
                    }
                }
            }
        } else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the layout_ attributes on the root of the XML are not applied.
        return inflater.inflate(getLayoutResId(), null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On every resume, a bound platform finishes the host regardless of shouldFinishOnLogout,
        // unlike onUpdated.
        loginManager.refreshAuthState();
        if(spipeManager.hasBoundPlatform())
            finishIfNeeded(true);
    }

    protected boolean checkFirstAuth;
    /**
     * Platform entries taken from the adapter after loadItems.
     */
    protected ChannelInfo platforms[];
    protected SpipeDataManager spipeManager;
    protected PlatformAdapter loginManager;
    /**
     * Host activity cached in onActivityCreated and handed to the adapter.
     */
    protected Context activity;
    /**
     * Set once onActivityResult has started the login intent and finished the host.
     */
    protected boolean authResultHandled;
}
