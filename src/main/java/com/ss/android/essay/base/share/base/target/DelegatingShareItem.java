/*
 * Read-only view of a WebShareContent that forwards every getter to the wrapped item unchanged,
 * except the title. WrappingShareTarget wraps web pages in it before sending them to Weixin. The
 * delegate is set once in the constructor and is not checked, so a null delegate throws a
 * NullPointerException on the first getter call. The class is package-private, so only classes in
 * this target package can use it.
 */
package com.ss.android.essay.base.share.base.target;

import com.ss.android.share.interfaces.content.WebShareContent;

class DelegatingShareItem implements WebShareContent {

    private WebShareContent delegate;

    public DelegatingShareItem(WebShareContent delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isAd() {
        return delegate.isAd();
    }

    @Override
    public String getCategory() {
        return delegate.getCategory();
    }

    @Override
    public long getGroupId() {
        return delegate.getGroupId();
    }

    @Override
    public long getItemId() {
        return delegate.getItemId();
    }

    @Override
    public long getAdId() {
        return delegate.getAdId();
    }

    @Override
    public int getAggrType() {
        return delegate.getAggrType();
    }

    @Override
    public boolean isGif() {
        return delegate.isGif();
    }

    @Override
    public String getLink() {
        return delegate.getLink();
    }

    @Override
    public String getAppName() {
        return delegate.getAppName();
    }

    // the text of the wrapped item is used as the title
    @Override
    public String getTitle() {
        return delegate.getText();
    }

    @Override
    public String getText() {
        // Because getTitle also returns the delegate's text, title and text are the same string
        // for the wrapped item.
        return delegate.getText();
    }

    @Override
    public byte[] getThumbData() {
        return delegate.getThumbData();
    }

    @Override
    public String getThumbUrl() {
        return delegate.getThumbUrl();
    }

    @Override
    public String getThumbPath() {
        return delegate.getThumbPath();
    }

    @Override
    public String getContent() {
        return delegate.getContent();
    }

    @Override
    public int getContentType() {
        return delegate.getContentType();
    }

    @Override
    public boolean isImageWebpage() {
        return delegate.isImageWebpage();
    }
}
