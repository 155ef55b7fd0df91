package com.ss.android.essay.base.followfans.notice;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.followfans.request.FollowFansListener;
import com.ss.android.essay.base.followfans.ui.OnUserIdListener;

import java.util.Iterator;

/**
 * Process-wide follow/fans counts and notice state. init must run before getInstance, which throws
 * until then.
 */
public class SocialData {

    private static SocialData instance;

    private SocialData(Context context) {
        // The notice and both listener lists must exist before loadPrefs, because resetState
        // notifies through them.
        this.notice = new FollowNotice();
        this.fansCount = 0;
        this.followCount = 0;
        this.fansChanged = true;
        this.followChanged = true;
        this.refreshTime = 0L;
        this.notifyHandlers = new ListenerList<>();
        this.dataListeners = new ListenerList<>();
        // Only the application context is kept, so no Activity is held by the singleton.
        this.context = context.getApplicationContext();
        this.initialized = false;
        this.loadPrefs(context);
    }

    public static SocialData getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SocialData not inited");
        } else {
            return instance;
        }
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SocialData(context);
        }

    }

    private void loadPrefs(Context context) {
        // resetState(false) zeroes refreshTime in memory only; the stored value is then read back
        // once.
        this.resetState(false);
        if (!this.initialized) {
            this.initialized = true;
            this.refreshTime = context.getSharedPreferences("com.ss.android.essay.base.followFans_setting", 0).getLong("dongtai_refresh_time", 0L);
        }

    }

    private void notifyHandlers() {
        if (this.notifyHandlers.size() > 0) {
            Iterator<FollowFansListener> iterator = this.notifyHandlers.iterator();
            while(iterator.hasNext()) {

                FollowFansListener handler = iterator.next();
                if (handler != null) {
                    if (this.followChanged) {
                        handler.onFollowingChanged(this.followCount);
                    }

                    if (this.fansChanged) {
                        handler.onFansChanged(this.fansCount);
                    }
                }
            }
        }

        // Flags are cleared even when no handler is registered. addHandler pushes the current
        // values on its own, so a late handler still gets them.
        this.followChanged = false;
        this.fansChanged = false;
    }

    public void setFollowCount(int count) {
        if (this.followCount != count) {
            this.followChanged = true;
            this.followCount = count;
            // A negative count is stored as 0.
            if (this.followCount < 0) {
                this.followCount = 0;
            }

            this.notifyHandlers();
        }

    }

    public void notifyRefreshTime(long time) {
        if (this.dataListeners.size() > 0) {
            Iterator<OnUserIdListener> iterator = this.dataListeners.iterator();
            while(iterator.hasNext()) {
                OnUserIdListener listener = iterator.next();
                if (listener != null) {
                    listener.onUserSelected(time);
                }
            }
        }

    }

    public void saveRefreshTime(long time, boolean flag) {
        // The refresh time only moves forward. An older time is ignored, and hasMessage stays set
        // with it.
        if (time >= this.refreshTime) {
            this.refreshTime = time;
            SharedPreferences.Editor editor = this.context.getSharedPreferences("com.ss.android.essay.base.followFans_setting", 0).edit();
            editor.putLong("dongtai_refresh_time", this.refreshTime);
            SharedPrefsCompat.apply(editor);
            if (flag) {
                this.notice.hasMessage = false;
                this.notice.notifyListeners();
            }
        }

    }

    public void addHandler(FollowFansListener followfansListener) {
        if (followfansListener != null) {
            this.notifyHandlers.add(followfansListener);
            // The new handler gets both current counts at once, without waiting for a change.
            followfansListener.onFollowingChanged(this.followCount);
            followfansListener.onFansChanged(this.fansCount);
        }

    }

    public void removeHandler(FollowFansListener followfansListener) {
        this.notifyHandlers.remove(followfansListener);
    }

    public void addDataListener(OnUserIdListener useIdListener) {
        this.dataListeners.add(useIdListener);
    }

    public void removeDataListener(OnUserIdListener useIdListener) {
        this.dataListeners.remove(useIdListener);
    }

    public void clearNewFollow(boolean flag) {
        this.notice.newFollowCount = 0;
        if (flag) {
            this.notice.notifyListeners();
        }

    }

    public long getRefreshTime() {
        return this.refreshTime;
    }

    public void clearFollowNotice(boolean flag) {
        this.notice.setUnreadCount(0);
        AppData.initAdSdkIfNeeded().getOrCreateFeedCache(this.context, false, 10).markAllRead();
        if (flag) {
            this.notice.notifyListeners();
        }

    }

    public int getFollowCount() {
        return this.followCount;
    }

    public void clearFansNotice(boolean flag) {
        this.notice.setTotalCount(0);
        AppData.initAdSdkIfNeeded().getOrCreateFeedCache(this.context, false, 11).markAllRead();
        if (flag) {
            this.notice.notifyListeners();
        }

    }

    /**
     * i is a delta and may be negative; a result below zero is stored as 0.
     */
    public void addFans(int i) {
        this.setFansCount(this.fansCount + i);
    }

    public int getFansCount() {
        return this.fansCount;
    }

    public void resetState(boolean flag) {
        this.notice.newFollowCount = this.notice.newLikeCount = this.notice.newFansCount = 0;
        this.fansCount = 0;
        this.followCount = 0;
        this.notice.setTotalCount(0);
        this.notice.setUnreadCount(0);
        this.refreshTime = 0L;
        this.notice.hasMessage = false;
        this.notice.message = null;
        // Only flag true also writes 0 to the stored refresh time; false leaves preferences
        // untouched.
        if (flag) {
            this.clearRefreshTime();
        }

        this.notice.notifyListeners();
        // Both flags are forced on so handlers get the zeroed counts even if they were already 0.
        this.fansChanged = true;
        this.followChanged = true;
        this.notifyHandlers();
    }

    public FollowNotice getNotice() {
        return this.notice;
    }

    public void reset() {
        this.resetState(true);
    }

    public void clearRefreshTime() {
        this.refreshTime = 0L;
        SharedPreferences.Editor editor = this.context.getSharedPreferences("com.ss.android.essay.base.followFans_setting", 0).edit();
        editor.putLong("dongtai_refresh_time", this.refreshTime);
        SharedPrefsCompat.apply(editor);
    }

    public void setFansCount(int fansCount) {
        if (this.fansCount != fansCount) {
            this.fansChanged = true;
            this.fansCount = fansCount;
            if (this.fansCount < 0) {
                this.fansCount = 0;
            }

            this.notifyHandlers();
        }

    }

    private final FollowNotice notice;
    private int fansCount;
    private int followCount;
    private boolean fansChanged;
    private boolean followChanged;
    private long refreshTime;
    private ListenerList<FollowFansListener> notifyHandlers;
    private boolean initialized;
    private ListenerList<OnUserIdListener> dataListeners;
    private Context context;
}
