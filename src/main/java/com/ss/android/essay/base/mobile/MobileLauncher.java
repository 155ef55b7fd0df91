/*
 * Static entry points into the mobile-account screens and session calls. startLogin and
 * startAccountFlow open MobileActivity with flow_type 2 or 4 and the caller's request code.
 * startEditProfile first hands an account callback to SpipeDataManager, then opens
 * EditProfileActivity with request code 2. confirmChangePassword shows a dialog whose buttons both
 * go to PasswordChangeListener, which calls requestPasswordChange on confirmation. startMobileAuth
 * routes the auth result through LoginResultHandler back to the caller's handler.
 */
package com.ss.android.essay.base.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.WeakHandler;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.navigation.ActivityFinisher;
import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.presenter.RetryCodePresenter;
import com.ss.android.sdk.app.AccountSyncThread;
import com.ss.android.sdk.app.SpipeDataManager;

public final class MobileLauncher
{
  public static void confirmChangePassword(Activity paramActivity, String paramString)
  {
    PasswordChangeListener localPasswordChangeListener = new PasswordChangeListener(paramActivity, paramString);
    // The same listener serves both buttons and tells them apart by the button value it receives.
    DialogFactory.createBuilder(paramActivity).setTitle(R.string.change_password).setMessage(paramActivity.getString(R.string.change_password_confirm, new Object[] { paramString })).setPositiveButton(R.string.ok, localPasswordChangeListener).setNegativeButton(R.string.cancel, localPasswordChangeListener).show();
  }

  public static void initSession(Context paramContext)
  {
    SpipeDataManager.getInstance().syncCurrentSession(paramContext);
  }

  /**
   * Looper.myLooper() is null on a thread without a Looper, so call this from a thread that has
   * one. The message with what 1001 and the callback is given to handleLoginResult.
   */
  public static void postAccountCallback(AccountSyncThread.AccountCallback paramAccountCallback)
  {
    Message localMessage = Message.obtain(new Handler(Looper.myLooper()), 1001, paramAccountCallback);
    SpipeDataManager.getInstance().handleLoginResult(localMessage);
  }

  static void requestPasswordChange(Activity paramActivity, String paramString)
  {
    new RetryCodePresenter(paramActivity, new MobileFlowCallback(paramActivity)).sendCode(paramString, null);
  }

  public static void startAccountFlow(Activity paramActivity, int paramInt)
  {
    // flow_type 4 makes MobileActivity open BindMobileFragment.
    ActivityFinisher.ActivityStarter.from(paramActivity).setActivityClass(MobileActivity.class).putExtra("flow_type", 4).setRequestCode(paramInt).start();
  }

  public static void startEditProfile(Activity paramActivity, AccountSyncThread.AccountCallback paramAccountCallback)
  {
    // Unlike postAccountCallback, this targets the main looper, so it does not depend on the
    // calling thread. The callback is handed over before the activity starts.
    Message localMessage = Message.obtain(new Handler(Looper.getMainLooper()), 1001, paramAccountCallback);
    SpipeDataManager.getInstance().handleLoginResult(localMessage);
    ActivityFinisher.ActivityStarter.from(paramActivity).setActivityClass(EditProfileActivity.class).setRequestCode(2).start();
  }

  public static void startLogin(Activity paramActivity, int paramInt)
  {
    ActivityFinisher.ActivityStarter.from(paramActivity).setActivityClass(MobileActivity.class).putExtra("flow_type", 2).setRequestCode(paramInt).start();
  }

  public static void startMobileAuth(Activity paramActivity, WeakHandler paramWeakHandler)
  {
    WeakHandler localWeakHandler = new WeakHandler(new LoginResultHandler(paramWeakHandler));
    new MobileApi(paramActivity).requestAuth(localWeakHandler);
  }
}
