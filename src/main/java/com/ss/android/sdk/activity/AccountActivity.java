/*
 * Hosts a new AccountFragment in the generic fragment container layout, with a back button that
 * closes the screen and the account title set; onCreate prepares the window and content view and
 * then calls onAction to fill them.
 */
package com.ss.android.sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.newmedia.R;

/**
 * 以AccountFragment为内容的Activity
 *
 */
public class AccountActivity extends StatefulBaseActivity {

    protected void onAction()
    {
        findViewById(R.id.back).setOnClickListener(new CloseClickListener(this));
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.ss_account_title);

        AccountFragment fragment = new AccountFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, "account_fragment");
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature has to be removed before setContentView, because Android rejects
        // window feature requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_activity);
        onAction();
    }
}
