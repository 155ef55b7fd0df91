/*
 * Contract for the TaoBao ad SDK bridge, implemented by the factory's adapter and by
 * TaoBaoAdManager, which forwards to it. Callers init the SDK context with a listener, request or
 * send slot data with a data listener, and report show and click events per slot.
 */
package com.ss.android.newmedia.ad;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public interface ITaoBaoAdAdapter {
    
    /**
     * Ad type codes; TaoBaoAdManager.getTaoBaoAdType returns -1, outside this range, when it
     * cannot forward.
     */
    static final int TYPE_WEB_LARGE = 0;
    static final int TYPE_WEB_SMALL = 1;
    static final int TYPE_APP_LARGE = 2;
    static final int TYPE_APP_SMALL = 3;
    
    public int getTaoBaoAdType(String adSlotId, String expOfPop);
    
    public void initSdkContext(Context applicationContext, List<Class<? extends Activity>> launcherActivities, ITaoBaoAdInitListener initListener);
    
    public void onAdShow(Activity activity, String adSlotId, String parmas);
    
    public void onAdClick(Activity activity, String adSlotId, String parmas, boolean launchWeb);
    
    public boolean getAdData(Context context, ITaoBaoAdDataRequestListener requestListener, String adSlotId);
    
    public void sendAdData(Context context, ITaoBaoAdDataRequestListener requestListener, String adSlotId, String expOfPop);

}
