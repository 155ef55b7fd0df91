/*
 * Singleton that fronts the TaoBao ad SDK by implementing ITaoBaoAdAdapter and forwarding to an
 * adapter installed through initAdapter. Forwarding calls do nothing, or return -1 or false, when
 * AppConfig.isTaobaoSdkEnabled returns true or the adapter is not ready. initAdapter loads the
 * saved refresh time and place hold through prefs tasks, stores the adapter and starts SDK init
 * with TaoBaoInitListener, whose success sets sdkInitialized and forces refreshAdData.
 * refreshAdData requests data per slot when the interval has passed, and TaoBaoDataListener
 * records and saves the new time.
 */
package com.ss.android.newmedia.ad;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;

import java.util.List;

public class TaoBaoAdManager implements ITaoBaoAdAdapter {
    /**
     * Iterated by refreshAdData; empty entries are skipped.
     */
    private static final String[] adSlotIds = { "TAOBAO_AD_SLOT_ID_1", "TAOBAO_AD_SLOT_ID_2" };

    /**
     * Static, set only by TaoBaoInitListener on success; together with a non-null adapter it gates
     * every forwarding call except initSdkContext.
     */
    static boolean sdkInitialized = false;

    /**
     * -1 means never refreshed; written by RefreshTimeLoader and TaoBaoDataListener, read by
     * isNeedRefresh and RefreshTimeSaver.
     */
    long lastRefreshTime = -1;
    private long lastPlaceHoldTime = -1;

    PlaceHoldInfo placeHold;

    private ITaoBaoAdAdapter adapter = null;

    private static TaoBaoAdManager instance = null;
    
    private String extraKey = "";
    private String extraTag = "";
    
    private TaoBaoAdManager() {

    }

    /**
     * Synchronized so concurrent first callers share one instance.
     */
    public static synchronized TaoBaoAdManager getInstance() {
        if (instance == null) {
            instance = new TaoBaoAdManager();
        }
        return instance;
    }

    private boolean isAdapterReady() {
        return adapter != null && sdkInitialized;
    }

    // Stored as "adType|startTime|endTime".
    public class PlaceHoldInfo {
        public int adType;
        public long startTime;
        public long endTime;

        /**
         * Example: "1|1000|2000" sets adType 1, startTime 1000, endTime 2000; any other field
         * count keeps the current values.
         */
        public void parse(String json) {
            if (json != null) {
                String[] fields = json.split("\\|");
                if (fields != null && fields.length == 3) {
                    adType = Integer.valueOf(fields[0]);
                    startTime = Long.valueOf(fields[1]);
                    endTime = Long.valueOf(fields[2]);
                }
            }
        }

        @Override
        public String toString() {
            // Writes the same pipe format that parse reads.
            return String.valueOf(adType) + "|" + String.valueOf(startTime) + "|"
                    + String.valueOf(endTime);
        }
    }

    public void saveRefreshTime(Context context) {
        if (!AppConfig.getInstance().isTaobaoSdkEnabled()) {
            AppConfig.startEditorTask(context, new RefreshTimeSaver(this));
        }
    }

    public void initAdapter(Context context, ITaoBaoAdAdapter adapter,
            List<Class<? extends Activity>> launcherActivities) {
        // Once a non-null adapter is stored, later calls return here; a null adapter leaves room
        // for a later real one.
        if (AppConfig.getInstance().isTaobaoSdkEnabled() || this.adapter != null) {
            return;
        }
        
        // Saved state is loaded only when a real adapter arrives.
        if (adapter != null) {
            loadRefreshTime(context);
            loadPlaceHold(context);
        }
        
        this.adapter = adapter;
        initSdkContext(context, launcherActivities,
                new TaoBaoInitListener(this, context));
    }

    public void refreshAdData(Context context, boolean force) {
        if (AppConfig.getInstance().isTaobaoSdkEnabled() || context == null
                || adSlotIds == null || adSlotIds.length == 0) {
            return;
        }
        
        // Computed even when forced; force only bypasses the interval.
        boolean reget = isNeedRefresh();

        if (!reget && !force) {
            if (Logger.debug()) {
                Logger.d("TaoBaoAdManager", "noneed refreshTaoBaoAdData");
            }
            return;
        }
        
        String tag = AppConfig.getInstance().getTaobaoSdkTags();
        
        for (int i = 0; i < adSlotIds.length; i++) {
            String adSlot = adSlotIds[i];
            if (!StringUtils.isEmpty(adSlot)) {
                try {
                    // Each slot gets its own listener, and an exception from one slot is swallowed
                    // so the remaining slots are still sent.
                    getInstance().sendAdData(context.getApplicationContext(),
                            new TaoBaoDataListener(this, context), adSlot, tag);
                } catch (Throwable e) {
                }

            }
        }
    }

    public void loadRefreshTime(Context context) {
        if (!AppConfig.getInstance().isTaobaoSdkEnabled()) {
            AppConfig.startPrefsTask(context, new RefreshTimeLoader(this));
        }
    }

    public boolean isNeedRefresh() {
        long now = System.currentTimeMillis();
        boolean reget = true;
        // Interval is in seconds, scaled by 1000L in long math. Example: interval 3600, last
        // 1,000,000 ms, now 4,600,000 gives a gap of 3,600,000, which is due; one millisecond
        // earlier is not.
        if (lastRefreshTime == -1
                || (now - lastRefreshTime) >= (AppConfig.getInstance()
                        .getTaobaoSdkRefreshInterval() * 1000L)) {
            reget = true;

            if (Logger.debug()) {
                Logger.d("TaoBaoAdManager", "isNeedRefresh = " + reget);
            }
        } else {
            reget = false;
            if (Logger.debug()) {
                Logger.d("TaoBaoAdManager", "isNeedRefresh = " + reget);
            }
        }
        return reget;
    }

    public void loadPlaceHold(Context context) {
        if (AppConfig.getInstance().isTaobaoSdkEnabled() || context == null) {
            return;
        }
        
        AppConfig.startPrefsTask(context.getApplicationContext(),
                new PlaceHoldLoader(this));
    }

    @Override
    public int getTaoBaoAdType(String adSlotId, String expOfPop) {
        if (!AppConfig.getInstance().isTaobaoSdkEnabled() && isAdapterReady()) {
            return adapter.getTaoBaoAdType(adSlotId, expOfPop);
        } else {
            return -1;
        }
    }

    @Override
    public void initSdkContext(Context applicationContext,
            List<Class<? extends Activity>> launcherActivities,
            ITaoBaoAdInitListener initListener) {
        // Not gated by sdkInitialized, since this is the call whose listener sets it.
        if (adapter != null) {
            adapter.initSdkContext(applicationContext, launcherActivities,
                    initListener);
        }
    }

    @Override
    public boolean getAdData(Context context,
            ITaoBaoAdDataRequestListener requestListener, String adSlotId) {
        if (!AppConfig.getInstance().isTaobaoSdkEnabled() && isAdapterReady()) {
            return adapter.getAdData(context, requestListener, adSlotId);
        } else {
            return false;
        }
    }

    @Override
    public void sendAdData(Context context,
            ITaoBaoAdDataRequestListener requestListener, String adSlotId,
            String expOfPop) {
        if (!AppConfig.getInstance().isTaobaoSdkEnabled() && isAdapterReady()) {
            adapter.sendAdData(context, requestListener, adSlotId, expOfPop);
            // Notified right after forwarding with a null slot id, so the refresh time is stamped
            // when the request is sent, whatever the adapter later reports.
            if (requestListener != null) {
                requestListener.onDataReceived(null);
            }
        }
    }

    @Override
    public void onAdShow(Activity activity, String adSlotId, String parmas) {
        // Show and click events with an empty slot id are dropped.
        if (!AppConfig.getInstance().isTaobaoSdkEnabled() && isAdapterReady() && !StringUtils.isEmpty(adSlotId)) {
            adapter.onAdShow(activity, adSlotId, parmas);
        }
    }

    @Override
    public void onAdClick(Activity activity, String adSlotId, String parmas,
            boolean launchWeb) {
        if (!AppConfig.getInstance().isTaobaoSdkEnabled() && isAdapterReady() && !StringUtils.isEmpty(adSlotId)) {
            adapter.onAdClick(activity, adSlotId, parmas, launchWeb);
        }
    }
}
