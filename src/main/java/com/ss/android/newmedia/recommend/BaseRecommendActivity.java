/*
 * Hosts the recommendation fragment under the title bar and logs an open event. A title bar tap
 * scrolls the content to the top, and back from the task root restarts the app's launch screen.
 * putRecommendArgs fills a bundle with the keys the fragment reads in onActivityCreated, including
 * the download used by its placeholder.
 */
package com.ss.android.newmedia.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ScrollView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.query.RecommendThread;
import com.ss.android.sdk.activity.BaseTitleBarActivity;

import org.json.JSONObject;

public abstract class BaseRecommendActivity extends BaseTitleBarActivity {
    
    protected boolean hasLoaded = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.recommend_activity;
    }
    
    @Override
    protected int getTitleBarMode() {
        return 2;
    }

    /**
     * Fills args for the fragment: the app name, the density-based screen type for the
     * recommendation request, and the default download opened when the gallery placeholder is
     * tapped.
     */
    public static void putRecommendArgs(Context context, Bundle args, String appName) {
        String screenType = RecommendThread.getDensityName(context);

        args.putString("tag", "recommend");
        args.putString(BaseRecommendFragment.JSON_APP_NAME, appName);
        args.putString(BaseRecommendFragment.JSON_SCREEN_TYPE, screenType);
        args.putString(BaseRecommendFragment.JSON_DEFAULT_BANNER_NAME, "funny");
        args.putString(BaseRecommendFragment.JSON_DEFAULT_BANNER_APK_PACKAGE,
               "com.ss.android.gallery.funny");
        args.putString(BaseRecommendFragment.JSON_DEFAULT_BANNER_APK_URL,
               "http://d.download.example/funny.apk");
    }
    
    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        
        Intent intent = getIntent();
        String gdExtJson = intent != null ? intent.getStringExtra("gd_ext_json") : null;
        
        JSONObject gdExtJsonObj = null;
        // A missing, empty or unparsable extra still logs the event, only with null extras.
        if (!StringUtils.isEmpty(gdExtJson)) {
            try {
                gdExtJsonObj = new JSONObject(gdExtJson);
            } catch (Exception e) {
                // malformed extra json is logged without extras
            }
        }
        EventLogger.onEvent(this, "more_tag", "recommend_app_click", 0L, 0L, gdExtJsonObj);
        
        View container = findViewById(R.id.scroll_view);
        titleBar.setOnClickListener(new ScrollToTopListener(this, (ScrollView)container));
        // After recreation the fragment manager restores the earlier fragment under this tag, so
        // adding another here would stack two copies.
        if (null != getSupportFragmentManager().findFragmentByTag("recommand_fragment")) {
            return;
        }
        final BaseRecommendFragment fragment = createFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment, "recommand_fragment");
        ft.commit();
    }
    
    protected abstract BaseRecommendFragment createFragment();

    /**
     * When this is the task root, leaving would exit the app, so the package's launch intent is
     * taken before finish and started after it; a null intent just finishes.
     */
    public void onBackPressed() {
        if (!isFinishing()) {
            Intent intent = null;
            if (isTaskRoot()) {
                intent = PackageUtils.getLaunchIntent(this, getPackageName());
            }
            finish();
            if (intent != null)
                startActivity(intent);
        }
    }

}
