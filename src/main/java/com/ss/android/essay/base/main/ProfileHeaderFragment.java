/*
 * Base for fragments with a title bar and the signed-in account's avatar. Subclasses give the
 * layout and set up their own views in initViews during onCreateView, where the avatar is also
 * found and wired to open the profile. onActivityCreated then registers for auth and session
 * updates and binds the avatar. Later updates arrive through onUpdated and onResult, each applied
 * only while the views are valid. In night mode the avatar gets the app's night color filter.
 */
package com.ss.android.essay.base.main;

import android.graphics.ColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.OnStringResultListener;
import com.ss.android.sdk.app.SpipeDataManager;

public abstract class ProfileHeaderFragment extends BaseFragment implements
        OnListUpdateListener, OnStringResultListener {
    
    private SimpleDraweeView avatarView;
    protected View titleBar;
    public AppData appSettings;
    protected SpipeDataManager accountManager;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected void onProfileClicked() {
    }
    
    /**
     * Needs accountManager, so it runs only from onActivityCreated. When nobody is logged in, the
     * image is left as it is.
     */
    private void bindAvatar() {
        boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
        if (isNightMode) {
            ColorFilter cf = AppData.getNightColorFilter();
            
            avatarView.setColorFilter(cf);
        }

        if (accountManager.isLogin()) {
            avatarView.setImageURI(Uri.parse(accountManager.getAvatarUrl()));
        }
    }

    @Override
    public void onResult(String response) {
        // The string result is taken directly as the avatar URI.
        if (isViewValid()) {
            avatarView.setImageURI(Uri.parse(response));
        }
    }

    @Override
    public void onUpdated(boolean isLogin, int state) {
        // Nothing happens unless the isLogin argument is true; the current account state then
        // decides between the avatar URL and clearing the image.
        if (isViewValid() && isLogin) {
            if (accountManager.isLogin()) {
                avatarView.setImageURI(Uri.parse(accountManager.getAvatarUrl()));
            } else {
                avatarView.setImageURI(null);
            }
        }
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appSettings = AppData.initAdSdkIfNeeded();
        accountManager = SpipeDataManager.getInstance();
        accountManager.addAuthListener(this);
        accountManager.addSessionListener(this);
        bindAvatar();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The subclass layout must contain a SimpleDraweeView with id profile_avatar, because it
        // gets a click listener right away; initViews runs after that wiring.
        View view = inflater.inflate(getLayoutId(), container, false);
        titleBar = view.findViewById(R.id.title_bar);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.profile_avatar);
        avatarView.setOnClickListener(new AvatarClickListener(this));
        initViews(view);
        return view;
    }
}
