/*
 * Shows a full-screen prompt offering to download an advertised app. Once the activity exists, it
 * picks the app ad whose package matches the last shown guide app, loads that ad's cached image,
 * logs an impression and fills in the hint and button texts. If no ad matches or no image can be
 * loaded, the host activity is finished instead. The accept and toggle listeners read adEntry and
 * downloadButton directly, so those fields must be set before the user can click.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.utility.KeyUtils;

import java.util.Iterator;

public class BindAppFragment extends BaseFragment
{

    public BindAppFragment()
    {
        acceptClickListener = new BindAcceptListener(this);
        toggleClickListener = new BindToggleListener(this);
    }

    /**
     * Reads the image from the avatar cache at 640 by 960 under a key made from the ad url;
     * returns null when the cache cannot be written or reading throws.
     */
    private Bitmap loadBitmap(Context context)
    {
        Bitmap bitmap = null;
        AvatarCache avatarCache = new AvatarCache(context);
        String key = KeyUtils.toCacheKey(adEntry.url);
        if (AvatarCache.canWrite())
        {
            try
            {
                bitmap = avatarCache.getBitmap(key, 640, 960);
            }
            catch (Throwable throwable)
            {
                Logger.d("BindAppFragment", "load bind app bitmap exception: " + throwable);
            }
        }
        return bitmap;
    }

    /**
     * Returns the first ad whose packageName equals the last shown guide app, or null when that
     * name is empty or no ad matches.
     */
    private AdManager.AppAdInfo findAdEntry()
    {
        AppConfig appConfig = AppConfig.getInstance();
        String packageName = appConfig.getLastShowGuideApp();
        Iterator<AdManager.AppAdInfo> iterator = AdManager.getInstance(getActivity()).getAppAdList().iterator();
        while (iterator.hasNext())
        {
            AdManager.AppAdInfo appAdInfo = iterator.next();
            if (!StringUtils.isEmpty(packageName) && packageName.equals(appAdInfo.packageName))
                return appAdInfo;
        }
        return null;
    }

    /**
     * Runs after onCreateView in the fragment lifecycle, so the views it fills are already bound.
     */
    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        Activity activity = getActivity();
        if (activity == null)
            return;
        adEntry = findAdEntry();
        if (adEntry == null)
        {
            activity.finish();
            return;
        }
        // Without an image there is nothing to show, so the activity is closed before any
        // impression is logged.
        Bitmap bitmap = loadBitmap(activity);
        if (bitmap == null)
        {
            activity.finish();
            return;
        }
        EventLogger.onEvent(activity, "splash_ad", adEntry.ruleId != 0 ? "bind_impression_" + adEntry.ruleId : "bind_impression");
        guideImage.setImageBitmap(bitmap);
        hintText.setText(adEntry.hintText);
        startButton.setText(adEntry.buttonText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = inflater.inflate(R.layout.bind_app_fragment, container, false);
        // Setting a listener, even a null one, marks the root clickable, so it takes taps on its
        // empty areas.
        view.setOnClickListener(null);
        guideImage = (ImageView)view.findViewById(R.id.guide_image);
        downloadButton = view.findViewById(R.id.download_btn);
        hintText = (TextView)view.findViewById(R.id.hint_text);
        startButton = (TextView)view.findViewById(R.id.start_btn);
        // The selected state is what BindAcceptListener reads as accept; the toggle listener flips
        // it.
        downloadButton.setSelected(true);
        downloadButton.setOnClickListener(toggleClickListener);
        startButton.setOnClickListener(acceptClickListener);
        return view;
    }

    private ImageView guideImage;
    private TextView hintText;
    private TextView startButton;
    /**
     * Package-visible so the listeners can read them; adEntry stays null until onActivityCreated
     * finds a match.
     */
    AdManager.AppAdInfo adEntry;
    View downloadButton;
    private final android.view.View.OnClickListener acceptClickListener;
    private final android.view.View.OnClickListener toggleClickListener;
}
