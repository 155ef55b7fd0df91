/*
 * Opens the soft keyboard for the nickname EditText when its dialog appears.
 */
package com.ss.android.essay.base.user;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class NicknameInputShowListener implements DialogInterface.OnShowListener
{
	final AccountSettingFragment fragment;
	final EditText input;
	
    NicknameInputShowListener(AccountSettingFragment fragment, EditText input)
    {
    	this.fragment = fragment;
    	this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialoginterface)
    {
        Context context = fragment.getActivity();
        // Skipped when the fragment is detached, because getActivity then returns null and there
        // is no context from which to get the input method service.
        if (context != null)
        {
            InputMethodManager inputmethodmanager = (InputMethodManager)context.getSystemService("input_method");
            inputmethodmanager.showSoftInput(input, 0);
        }
    }
}
