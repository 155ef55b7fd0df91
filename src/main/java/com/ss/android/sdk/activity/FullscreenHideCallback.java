/*
 * When the fullscreen video frame hides, tells the fragment's chrome client to hide its custom
 * view; if there is no chrome client, nothing happens.
 */
package com.ss.android.sdk.activity;

import com.ss.android.common.ui.view.FullscreenVideoFrame;

class FullscreenHideCallback implements FullscreenVideoFrame.OnHideListener {
    final BrowserFragment owner;

    FullscreenHideCallback(BrowserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onHide() {
        if (owner.chromeClient != null)
            owner.chromeClient.onHideCustomView();
    }
}
