/*
 * Password login screen. onCreate chooses a preset number and onCreateView binds the views.
 * onActivityCreated then builds the validator, fills the number, sets the login button's first
 * state, and wires the watcher and the login, forget-password and register listeners.
 * createPresenter supplies a SessionPresenter, which reports back through two callbacks:
 * onLoginSuccess posts the account callback and finishes the activity with RESULT_OK, and
 * onLoginError shows the message in a dialog with confirm and cancel buttons.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.InputValidator;
import com.ss.android.common.util.StringUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.essay.base.mobile.MobileLauncher;
import com.ss.android.mobilelib.model.UserModel;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.SessionPresenter;
import com.ss.android.mobilelib.view.LoginView;
import com.ss.android.sdk.app.AccountSyncThread;

/**
 * Password login by mobile number. The login button calls login, which validates the input
 * and submits it through presenter9.
 */
public class MobileLoginFragment extends BaseMobileFragment implements LoginView
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.mobile_login_fragment, container, false);
        loginButton = (TextView) view.findViewById(R.id.login_btn);
        forgetButton = (TextView) view.findViewById(R.id.forget);
        passwordInput = (EditText) view.findViewById(R.id.password_input);
        mobileInput = (EditText) view.findViewById(R.id.mobile_input);
        registerButton = (TextView) view.findViewById(R.id.right_text);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        String mobile = presetMobile;
        int maxMobileLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
        // The rules are that the number is not empty, the number passes the length rule set by
        // mobile_max_length, and the password is not empty; login() runs them before anything is
        // submitted.
        validator = InputValidator.with(getActivity())
                .notEmpty(mobileInput, R.string.error_mobile_empty)
                .length(mobileInput, maxMobileLength,
                        R.string.error_mobile_length)
                .notEmpty(passwordInput, R.string.error_password_empty);

        titleView.setText(R.string.login_toutiao);
        registerButton.setText(R.string.btn_register);
        registerButton.setVisibility(View.VISIBLE);

        mobileInput.setText(mobile);
        // The button starts enabled whenever a preset number exists; from the first edit on,
        // LoginWatcher also requires a password.
        loginButton.setEnabled(!StringUtils.isEmpty(mobile));
        // A number already at full length moves the focus listener to the password field; for
        // example, with a limit of 11 and 11 preset characters, the password field gets it.
        // Otherwise the mobile field gets the listener and the cursor is placed at the end of the
        // number.
        if (!TextUtils.isEmpty(mobile) && mobile.length() >= maxMobileLength)
        {
            attachFocusListener(passwordInput);
        } else
        {
            // mobile equals presetMobile, so the cursor lands after the preset text, or at 0 when
            // there is none.
            int selection = TextUtils.isEmpty(presetMobile) ? 0 : presetMobile.length();
            mobileInput.setSelection(selection);
            attachFocusListener(mobileInput);
        }
        // One watcher on both fields keeps the login button in step with an edit to either field.
        LoginWatcher watcher = new LoginWatcher(this);
        passwordInput.addTextChangedListener(watcher);
        mobileInput.addTextChangedListener(watcher);
        loginButton.setOnClickListener(new LoginClickListener(this));

        // forget password
        forgetButton.setOnClickListener(new ForgetPasswordClickListener(this));

        // register
        registerButton.setOnClickListener(new RegisterButtonListener(this));

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            presetMobile = args.getString("mobile");
        } else
        {
            presetMobile = UserModel.getInstance().getLastMobile();
        }
    }

    final void login()
    {
        // Invalid input stops here and nothing is sent; the keyboard is hidden only on the submit
        // path.
        if (validator.validate())
        {
            hideKeyboard(mobileInput);
            presenter9.submit(mobileInput.getText().toString(), passwordInput.getText().toString(),
                    null);
        }
    }

    @Override
    public void onLoginSuccess(AccountSyncThread.AccountCallback callback)
    {
        // Both callbacks return early unless isActive() is true, in which case no event is logged
        // and no activity or dialog is touched.
        if (!isActive())
        {
            return;
        }
        eventLogger.report(getActivity(), "login_success");
        // The account callback is handed to MobileLauncher before the activity finishes.
        MobileLauncher.postAccountCallback(callback);
        // Requires the host activity to be a MobileActivity; any other host throws
        // ClassCastException here.
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onLoginError(String message)
    {
        if (!isActive())
        {
            return;
        }
        eventLogger.report(getActivity(), "login_error");
        // When StringUtils.isEmpty(message) is true, only the event is logged and no dialog
        // appears.
        if (!StringUtils.isEmpty(message))
        {
            AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
            builder.setMessage(message);
            // LoginPopConfirmListener and LoginPopCancelListener receive this fragment to handle
            // the button that was chosen.
            builder.setPositiveButton(R.string.ok, new LoginPopConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new LoginPopCancelListener(this));
            builder.show();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // implementation of BaseMobileFragment
    //
    // /////////////////////////////////////////////////////////////////////////

    @Override
    protected BasePresenter createPresenter()
    {
        // Kept typed as SessionPresenter so login can call submit without a cast.
        presenter9 = new SessionPresenter(getActivity(), this);
        return presenter9;
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // data member
    //
    // /////////////////////////////////////////////////////////////////////////

    private SessionPresenter presenter9;
    private InputValidator validator;
    EditText mobileInput;
    EditText passwordInput;
    TextView loginButton;
    private TextView forgetButton;
    private TextView registerButton;
    /**
     * The number to prefill, set in onCreate before onActivityCreated reads it.
     */
    private String presetMobile;
}
