/*
 * Hosts MediaPreviewFragment in the content area and hands it the launching intent's extras as its
 * arguments.
 */
package com.ss.android.essay.base.publish.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class PreviewActivity extends FragmentActivity {

    private MediaPreviewFragment previewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of being added a second time.
        if (savedInstanceState != null) {
            previewFragment = (MediaPreviewFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        previewFragment = new MediaPreviewFragment();

        // Missing extras leave the fragment without arguments, and it then cancels.
        Bundle arg = getIntent().getExtras();
        previewFragment.setArguments(arg);

        ft.add(android.R.id.content, previewFragment);
        ft.commit();
    }
}
