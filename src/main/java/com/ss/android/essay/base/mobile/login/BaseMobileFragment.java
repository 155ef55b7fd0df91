/*
 * Abstract base for the mobile-number screens, which presenters drive through the BaseView
 * callbacks. onViewCreated looks up the title bar, title and back button. onActivityCreated then
 * builds the presenter through createPresenter and wires the back button, so subclasses that touch
 * these views must call super first. Loading callbacks show or hide one shared progress dialog.
 * showCaptcha opens a captcha dialog whose CaptchaCallback routes user actions back to the
 * presenter, and showError turns errors into toasts. onDestroyView dismisses the dialog and
 * detaches and drops the presenter.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.essay.base.mobile.navigation.EventReporter;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.view.BaseView;
import com.ss.android.dialog.DialogFactory;

public abstract class BaseMobileFragment extends BaseFragment implements BaseView {
    
    /**
     * 代表当前手机界面的presenter实例，用于完成逻辑处理
     */
    protected BasePresenter presenter;
    /**
     * 事件日志的统计
     */
    protected EventReporter eventLogger = new EventReporter("login");
    /**
     * 标题栏、标题与返回按钮
     */
    protected View titleBar;
    protected TextView titleView;
    /**
     * Package-private so BackButtonListener can pass it as the keyboard anchor.
     */
    TextView backButton;

    /**
     * Makes attachFocusListener take effect only once per fragment instance; onDestroyView does
     * not reset it.
     */
    private boolean focusListenerAttached = false;
    /**
     * Created lazily by showProgress and reused; cleared in onDestroyView.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept across showCaptcha calls so a repeated captcha updates the same dialog; only
     * dismissCaptcha clears it.
     */
    private CaptchaDialogFragment captchaDialog;
    
    /**
     * 显示加载进度对话框
     */
    ProgressDialog showProgress() {
        // The message and the outside-touch setting are applied only when the dialog is first
        // created.
        if (progressDialog == null) {
            progressDialog = DialogFactory.createProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.mobile_sending));
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated loading reports do not show the dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // CaptchaCallback calls this only for its side effect and ignores the return value.
        return progressDialog;
    }
    
    /**
     * 隐藏加载进度对话框
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    
    /**
     * 关闭并释放验证码弹框
     */
    private void dismissCaptcha() {
        if (captchaDialog != null) {
            captchaDialog.dismiss();
            // Clearing the reference makes the next showCaptcha create a new dialog instead of
            // reshowing this one.
            captchaDialog = null;
        }
    }
    
    /**
     * 通过MobileActivity切换fragment
     */
    protected void switchFragment(Fragment fragment, boolean keepBackStack) {
        // A null activity fails the instanceof test, so a detached fragment or a host other than
        // MobileActivity silently does nothing.
        if (getActivity() != null && getActivity() instanceof MobileActivity) {
            ((MobileActivity) getActivity()).switchFragment(fragment, keepBackStack);
        }
    }
    
    /**
     * 隐藏输入法
     */
    protected void hideKeyboard(View anchorView) {
        if (getActivity() != null) {
            InputMethodManager imm = 
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
        }
    }

    @Override
    public void showError(String error, int errorCode, boolean isLocalError) {
        // Priority order: a non-empty message always wins, then errorCode 12 picks
        // R.string.error_no_network, 21 picks R.string.error_ssl, and any other code gives
        // R.string.error_unknown. For example, showError("", 21, true) toasts the SSL string and
        // leaves the captcha open.
        if (!TextUtils.isEmpty(error)) {
            ViewUtils.showToast(getActivity(), error);
        } else if (errorCode == 12) {
            ViewUtils.showToast(getActivity(), R.string.error_no_network);
        } else if (errorCode == 21) {
            ViewUtils.showToast(getActivity(), R.string.error_ssl);
        } else {
            ViewUtils.showToast(getActivity(), R.string.error_unknown);
        }
        
        // Local errors keep the captcha dialog so the user can retry in place; all other errors
        // close it and drop it.
        if (!isLocalError) {
            dismissCaptcha();
        }
    }
    
    @Override
    public void showCaptcha(String url, String ticket, int type) {
        // 弹框显示captcha
        CaptchaCallback callback = new CaptchaCallback(this, type);
        // There are three cases. With no dialog yet, one is created with the callback and added
        // under the tag "captcha". If the dialog exists but the fragment manager no longer holds
        // it, it is shown again with the new callback. If it is still attached, it keeps its
        // earlier callback. In every case its content is then updated.
        if (captchaDialog == null) {
            captchaDialog = CaptchaDialogFragment.newInstance(url, type, callback);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(captchaDialog, "captcha");
            ft.commit();
        } else if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
            captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
            captchaDialog.setCallback(callback);
        }
        captchaDialog.updateCaptcha(url, ticket, type);
    }
    
    /**
     * 首次调用时为view添加焦点监听并请求焦点，焦点变化时弹出输入法
     */
    protected void attachFocusListener(View v) {
        // Later calls are ignored even when they pass a different view.
        if (!focusListenerAttached) {
            final View view = v;
            // The existing listener is handed to FocusChangeListener so it keeps receiving events.
            final View.OnFocusChangeListener originalListener = v.getOnFocusChangeListener();
            view.setOnFocusChangeListener(new FocusChangeListener(this, view, originalListener));
            // 延迟请求焦点
            view.post(new RequestFocusRunnable(this, view));
            focusListenerAttached = true;
        }
    }
    
    @Override
    public void onLoadingShown() {
        showProgress();
    }

    @Override
    public void onLoadingHidden() {
        hideProgress();
    }
    
    /**
     * 创建并返回界面的Presenter对象
     */
    protected abstract BasePresenter createPresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Created here rather than in onViewCreated; subclasses read their typed presenter field
        // after super.onActivityCreated returns.
        presenter = createPresenter();
        // Layouts without R.id.back get no back listener.
        if (backButton != null) {
            backButton.setOnClickListener(new BackButtonListener(this));
        }
    }
    
    @Override
    public void onDestroyView() {
        // The dialog is dismissed before its reference is dropped, and showProgress creates a new
        // one if the view is built again.
        hideProgress();
        progressDialog = null;
        // After this, CaptchaCallback sees a null presenter and skips the dispatch.
        presenter.detach();
        presenter = null;
        super.onDestroyView();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With a null view, the title and back fields keep their previous values.
        if (view != null) {
            titleBar = view.findViewById(R.id.title_bar);
            titleView = (TextView) view.findViewById(R.id.title);
            backButton = (TextView) view.findViewById(R.id.back);
        }
    }
    
}
