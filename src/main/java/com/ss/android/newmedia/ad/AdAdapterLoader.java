/*
 * Gives callers ad handles from an implementation class found by reflection, and falls back to
 * null when it cannot be loaded. init() moves loadState from -1 to 0, and only after that can
 * getUmengHandle or initTaoBao trigger the load; before then they return or pass null. A loaded
 * factory receives the shared DefaultAdConfigProvider, which reads the static slot fields here,
 * and loadState becomes 1.
 */
package com.ss.android.newmedia.ad;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;

import java.util.List;

public class AdAdapterLoader {
    /**
     * Read by DefaultAdConfigProvider at call time, so the factory sees whatever value these hold
     * when it asks.
     */
    protected static String umengSlot = null;
    protected static String umengSlotId = null;
    protected static String umengFeedSlotId = null;
    protected static String eWallSlotId = null;
    
    private static boolean initAttempted = false;
    private static IAdAdapterFactory adAdapterFactory = null;
    /**
     * -1 before init(), 0 once init() ran but no factory was loaded, 1 after a successful load.
     */
    private static int loadState = -1;
    private static final IAdConfigProvider configProvider = new DefaultAdConfigProvider();
    
    public static IAdUmengHandle getUmengHandle(Activity activity) {
        loadFactory();
        
        IAdUmengHandle adHandle = null;
        if (adAdapterFactory != null) {
            adHandle = adAdapterFactory.getADUmengHandleImpl(activity);
        }
        return adHandle;
    }
    
    public static void init() {
        // Only the first call while the state is -1 has any effect, so repeated init() calls never
        // retry a failed load.
        if (loadState == -1) {
            loadState = 0;
            loadFactory();
        }
    }
    
    public static void initTaoBao(Context context, List<Class<? extends Activity>> launcherActivities) {
        loadFactory();
        
        ITaoBaoAdAdapter adapter = null;
        if (adAdapterFactory != null) {
            adapter = adAdapterFactory.getTaoBaoAdAdapter();
        }
        
        // A null adapter is still handed over; TaoBaoAdManager then stores null and skips SDK
        // init, so a later call with a real adapter can still install it.
        TaoBaoAdManager.getInstance().initAdapter(context.getApplicationContext(), adapter, launcherActivities);
    }
    
    // Loads the optional factory implementation once, only after init() has been called.
    private synchronized static void loadFactory() {
        if (loadState == -1) {
            return;
        }
        
        // The flag is set before the attempt, so a class that is missing or fails to instantiate
        // is tried only once per process.
        if (initAttempted) {
            return;
        }
        
        initAttempted = true;
        
        if (StringUtils.isEmpty("com.ss.android.newmedia.ad.impl.AdAdapterFactoryImpl")) {
            return;
        }
        
        try {
            Object obj = Class.forName("com.ss.android.newmedia.ad.impl.AdAdapterFactoryImpl").newInstance();
            // An object of another type leaves the factory null and loadState at 0; the log line
            // still reports that state.
            if (obj instanceof IAdAdapterFactory) {
                adAdapterFactory = (IAdAdapterFactory) obj;
                adAdapterFactory.setAdConfigProvider(configProvider);
                loadState = 1;
            }
            Logger.d("AdAdapterFactory", "load AdAdapterFactoryImpl done: " + loadState);
        } catch (Throwable t) {
            Logger.w("AdAdapterFactory", "load AdAdapterFactoryImpl exception: " + t);
        }
    }

}
