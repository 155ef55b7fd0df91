/*
 * Screen where the user types a phone number and must accept the user agreement. onCreate takes
 * the preset number from the "mobile" argument, or from the last used number when there are no
 * arguments. onCreateView binds the views and sets the agreement checkbox from the stored state,
 * and onActivityCreated fills the field and wires validation and the next button. Tapping the
 * license row toggles agreement; turning it off shows a dialog whose OK button records agreement
 * and selects the box again. Subclasses decide how invalid input is reported and how the code is
 * sent.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.InputValidator;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.mobilelib.model.UserModel;
import com.ss.android.mobilelib.view.RetryCodeView;

/**
 * 输入手机号fragment
 * 
 */
public abstract class MobileInputFragment extends BaseMobileFragment implements RetryCodeView
{
    /**
     * Created at construction, so it already exists when onCreateView attaches it to the license
     * row.
     */
    final View.OnClickListener licenseClickListener = new LicenseClickListener(this);

    // /////////////////////////////////////////////////////////////////////////
    //
    // Fragment related
    //
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // When arguments exist but have no "mobile" key, presetMobile stays null even if a last
        // number is stored.
        if (args != null)
        {
            presetMobile = args.getString("mobile");
        } else
        {
            presetMobile = UserModel.getInstance().getLastMobile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.mobile_input_fragment, container, false);
        mobileInput = (EditText) v.findViewById(R.id.mobile_input);
        nextButton = (TextView) v.findViewById(R.id.next_btn);
        licenseLayout = v.findViewById(R.id.license_layout);
        licenseLayout.setOnClickListener(licenseClickListener);
        agreeButton = (TextView) v.findViewById(R.id.agree_selected_btn);
        // The checkbox starts in the stored agreement state, so a user who agreed before does not
        // have to agree again.
        agreeButton.setSelected(AppData.initAdSdkIfNeeded().hasAgreedProtocol());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        attachFocusListener(mobileInput);
        int maxMobileLength = getActivity().getResources().getInteger(R.integer.mobile_max_length);
        validator = InputValidator.with(getActivity())
                .notEmpty(mobileInput, R.string.error_mobile_empty)
                .length(mobileInput, maxMobileLength,
                        R.string.error_mobile_length);

        mobileInput.setText(presetMobile);
        if (!TextUtils.isEmpty(presetMobile))
        {
            // Puts the cursor at the end of the preset text; for example, a preset of 11
            // characters places it at position 11.
            mobileInput.setSelection(presetMobile.length());
        }
        MobileInputWatcher watcher = new MobileInputWatcher(this);
        mobileInput.addTextChangedListener(watcher);

        // set click listener
        nextButton.setOnClickListener(new MobileNextClickListener(this));
        // The watcher reacts only to later edits, so the button's first state is set here from the
        // preset text.
        if (mobileInput != null && !TextUtils.isEmpty(mobileInput.getText()))
        {
            nextButton.setEnabled(true);
        } else
        {
            nextButton.setEnabled(false);
        }
    }

    
    
    
    final void dismissCaptcha()
    {
        // The dialog is built once and reused; later calls only show it again.
        if (protocolDialog == null) {
            protocolDialog = new Dialog(getActivity(), R.style.protocol_dialog);
            protocolDialog.setContentView(R.layout.protocol_layout);
            // The dialog is not cancelable, so back presses and outside taps cannot close it; only
            // the OK button, through AgreeClickListener, hides it.
            protocolDialog.setCancelable(false);
            WebView webview = ((WebView)protocolDialog.findViewById(R.id.webview));
            webview.loadUrl("http://cdn.example/static/essay/jokeCommunityUserAgreement.html");
            ((Button)protocolDialog.findViewById(R.id.ok_btn)).setOnClickListener(new AgreeClickListener(this));
        }
        protocolDialog.show();
    }
    
    Dialog protocolDialog;
    
    
    // /////////////////////////////////////////////////////////////////////////
    //
    // helper method
    //
    // /////////////////////////////////////////////////////////////////////////

    protected abstract void onInputInvalid();

    protected abstract void sendCode();

    // /////////////////////////////////////////////////////////////////////////
    //
    // data member
    //
    // /////////////////////////////////////////////////////////////////////////

    protected EditText mobileInput;
    protected TextView nextButton;
    InputValidator validator;
    private String presetMobile;
    protected View licenseLayout;
    TextView agreeButton;
}
