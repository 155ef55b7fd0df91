/*
 * Holds the application-wide state of the essay app on top of LibAppData: user preferences,
 * server-driven settings, per-tab loader caches, list positions and listener lists, all kept as
 * fields of one shared object. Preferences move along three paths: loadFromPrefs fills the fields
 * from SharedPreferences, saveToPrefs writes most of them back through one editor, and many
 * setters write their own key at once with SharedPrefsCompat.apply. Server settings JSON goes
 * through applySettingsFromJson and, on the first launch after a restart, applyRepostSettings, and
 * each returns whether it changed anything. Feed lists pass through processEssayList, which shares
 * essay instances through essayCache, so updateCachedEssay and getItem work on the same objects
 * the lists hold. Some network work is started on threads or tasks and gated by timestamps kept
 * here (settings fetch, category refresh, preloading), while deleteEssays and fetchAppSettings
 * make blocking calls.
 */
package com.ss.android.essay.base.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ss.android.common.AppContext;
import com.ss.android.common.load.MemoryCache;
import com.ss.android.common.util.EventSender;
import com.ss.android.common.util.ListenerList;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ManifestInfo;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ObjectCache;
import com.ss.android.common.util.SharedPrefsCompat;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.channel.ChannelManager;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.data.EssayTag;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.FeedPageState;
import com.ss.android.essay.base.message.CommentCountLoader;
import com.ss.android.essay.base.message.MessageDataList;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.followfans.ui.RecommendFollowingActivity;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.settings.task.SettingsFetchTask;
import com.ss.android.essay.base.settings.recommend.RecommendActivity;
import com.ss.android.essay.base.share.base.ShareTimestamp;
import com.ss.android.essay.base.user.AccountSettingFragment;
import com.ss.android.essay.base.user.LoginFragment;
import com.ss.android.essay.base.web.BrowserEventListener;
import com.ss.android.essay.lib.app.LibAppData;
import com.ss.android.essay.lib.media.chooser.ChooserCallbacks;
import com.ss.android.newmedia.FavorDbHelper;
import com.ss.android.newmedia.AbsDBHelper;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.ad.AdAdapterLoader;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.ad.IAdUmengHandle;
import com.ss.android.newmedia.app.JsBridge;
import com.ss.android.newmedia.data.AdsAppBaseActivity;
import com.ss.android.newmedia.downloads.DownloadDispatcher;
import com.ss.android.newmedia.recommend.BaseRecommendActivity;
import com.ss.android.sdk.ItemKey;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.app.OnListUpdateListener;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppData extends LibAppData implements OnListUpdateListener{

    /**
     * Cap on recorded render-first-frame failures. loadFromPrefs and recordRenderFirstFrameNotSent
     * turn canSendRenderFirstFrameMsg off once the stored counter reaches 3.
     */
    private static final int MAX_GL_RETRY_COUNT = 3;

    /**
     * restartWithIntent calls each registered listener once and then unregisters it, so a listener
     * must register again to hear about a later restart.
     */
    public interface AppDataListener{
        public void onDataChanged();
    }
    
    public boolean isSaveListPosition() {
        return saveListPosition;
    }

    private boolean saveListPosition = true;
    
    public boolean isAutoPlayGif() {
        return autoPlayGif;
    }

    private boolean autoPlayGif = true;
    
    public boolean isAutoPlayVideo() {
        return autoPlayVideo;
    }

    private boolean autoPlayVideo = false;
    
    @Override
    public boolean isShareWhenFavor(){
        return shareWhenFavor;
    }
    
    @Override
    public boolean isShareFavorShowed(){
        return shareWhenFavorShowed;
    }

    public void setShareHelper(ShareTimestamp helper){
        this.shareHelper = helper;
    }
    
    public ShareTimestamp getShareHelper(){
        return shareHelper;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Written to preferences at once under "tab_position" rather than through saveToPrefs, and
     * read back in loadFromPrefs with a default of 0.
     */
    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putInt("tab_position", this.tabPosition);
        SharedPrefsCompat.apply(editor);
    }

    public String getUgcPresetText() {
        return ugcPresetText;
    }

    public String getUgcPlaceholder() {
        return ugcPlaceholder;
    }
    
    public boolean isCustomTabBarEnabled() {
        return false;
    }

    public boolean isBottomBarEnabled() {
		return false;
	}

    public boolean isDiscoveryEnabled() {
        return true;
    }

    public Class<? extends AdsAppBaseActivity> getAdsActivityClass() {
        return AdsAppActivity.class;
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public boolean isTabSwitchEnabled() {
		return true;
	}
    
    public long getFeedTipRefreshInterval(){
        // The interval is stored in seconds and returned in milliseconds: the loadFromPrefs
        // default of 300 gives 300000.
        return feedTipRefreshInterval * 1000;
    }

    public String getGameTitle()
    {
        return gameTitle;
    }

    public String getGameUrl()
    {
        return gameUrl;
    }

    public boolean isGameNeedLogin() {
        return gameNeedLogin;
    }

    public SparseArray<EssayTag> getLabelUrlMap()
    {
        return labelUrlMap;
    }

    /**
     * The primary loader is one instance for every tab, while feedCaches holds one loader per tab
     * id. All of these loaders are created lazily and none are removed in this class.
     */
    private CommentCountLoader primaryFeedCache;
    private SparseArray<CommentCountLoader> feedCaches = new SparseArray<CommentCountLoader>(4);
    private SparseArray<MessageDataList> messageCaches = new SparseArray<MessageDataList>(4);
    
    public Fragment getLoginFragment() {
        return new LoginFragment();
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public Intent createHomePageIntent(Context context, long paramLong, String paramString1, String paramString2, int paramInt) {
    return OtherHomePageActivity.createIntent(context, paramLong, paramString1, paramString2, "");
    }

    /**
     * The screen the message lists' add-friend button opens: users recommended for following.
     */
    public Intent getFollowIntent(Context context) {
        return new Intent(context, RecommendFollowingActivity.class);
    }
    
    public CommentCountLoader getOrCreateFeedCache(Context context, boolean isPrimary, int tab)
    {
        // For the primary loader, the tab and context are only used on the first call. After (ctx,
        // true, 3) creates it, a later call with (ctx, true, 5) returns the same tab-3 loader. A
        // non-primary loader is looked up and created per tab.
        CommentCountLoader loader;
        if (isPrimary)
        {
            if (primaryFeedCache == null)
                primaryFeedCache = new CommentCountLoader(context, isPrimary, tab);
            loader = primaryFeedCache;
        } 
        else 
        {
            if (feedCaches.get(tab) == null)
            {
                loader = new CommentCountLoader(context, false, tab);
                feedCaches.put(tab, loader);
            }
            else
            {
                loader = feedCaches.get(tab);
            }
        }
        
        return loader;
    }

    public MessageDataList getOrCreateMessageCache(Context context, int tabType)
    {
        MessageDataList loader;
        // One MessageDataList per tab type, created on first request with 0L as its second
        // argument and reused after that. The context given on later calls is ignored.
        if (messageCaches.get(tabType) == null)
        {
            loader = new MessageDataList(context, 0L, tabType);
            messageCaches.put(tabType, loader);
        }
        else
        {
            loader = messageCaches.get(tabType);
        }

        return loader;
    }

    @Override
    public JsBridge createJsBridge(Context context, DownloadDispatcher.Listener paramb) {
       return new com.ss.android.essay.base.web.JsBridge(this,context,paramb);
    }

    public FavorDbHelper getItemHandler(ItemType paramItemType) {
       // Every item type resolves to the same ChannelCache instance, and getDbHelper below relies
       // on this by delegating here.
       return ChannelCache.getInstance(context);
    }

    @Override
    public AbsDBHelper getDbHelper(ItemType paramItemType) {
       return getItemHandler(paramItemType);
    }

    /**
     * The essay the feeds put in essayCache under its id, when it is of the asked type.
     */
    @Override
    public MediaItem getItem(ItemKey key, ItemType type) {
        // The lookup key is the decimal string of remoteId, so only essays cached under that same
        // string form are found. The type check uses ==, and a cached essay of a different type
        // gives null.
        Essay essay = essayCache.get(String.valueOf(key.remoteId));
        return essay != null && essay.type == type ? essay : null;
    }

    @Override
    protected void initStatistics(Context context) {
       super.initStatistics(context);
       // Registers this object for auth updates, which is what makes onUpdated run after a
       // login-state change.
       SpipeDataManager.getInstance().addAuthListener(this);
       // Called only for its effect, with the returned instance unused.
       ChannelManager.getInstance(this.context);

       try {
           // getEventSenderHost can clear a host older than two days, so an expired host disables
           // the sender here. The sender is enabled only on debug builds or the local_test
           // channel.
           if (!(StringUtils.isEmpty(getEventSenderHost())) && isDebugOrLocalTest()) {
               startEventSender();
           } else {
              EventSender.getInstance().setEnabled(false);
           }
       } catch (Exception e) {
        }
    }
    
    @Override
    public String buildUserAgent(Context context, WebView view)
    {
        String ua = super.buildUserAgent(context, view);
        
        // A null or empty base user agent is returned unchanged. Otherwise a base "UA" becomes "UA
        // Name_Ver", using the app name and version name from the common config.
        if (!StringUtils.isEmpty(ua))
        {
            StringBuilder sb = new StringBuilder(ua);
            sb.append(" ").append(getCommonConfig().getAppName());
            sb.append("_").append(getCommonConfig().getVersionName());
            ua = sb.toString();
        }
        
        return ua;
    }
    
    public List<FeedItem> mergeEssayLists(List<FeedItem> mApiData, List<FeedItem> tmp)
    {
        return FeedMerger.filterNewEssays(mApiData, tmp);
    }

    public List<FeedItem> getFilteredEssays(List<FeedItem> list, boolean shouldFilter)
    {
        // The same as processEssayList with skipJokeTag false, so a false shouldFilter here always
        // takes the FeedMerger.mergeCachedEssays path.
        return processEssayList(list, shouldFilter, false);
    }

    /**
     * Returns a new list and never the input. Null or empty input gives an empty list. In the
     * filtering branch every item is kept, and local essays bypass the cache. A remote essay seen
     * for the first time is cached under item.key. A repeat updates the cached copy, which then
     * replaces the item's essay, and the selection flag (sortOrder2) is copied only when
     * shouldFilter is set. item.essay is dereferenced before any null check, so every item must
     * carry an essay.
     */
    public List<FeedItem> processEssayList(List<FeedItem> list, boolean shouldFilter, boolean skipJokeTag)
    {
        List<FeedItem> result = new ArrayList<FeedItem>();
        if (list == null || list.isEmpty())
        {
            return result;
        }
        
        // Either flag selects the per-item cache pass below. With both false,
        // FeedMerger.mergeCachedEssays does the work against the same essayCache.
        if (shouldFilter || skipJokeTag)
        {
            for (FeedItem item : list)
            {
                Essay essay = item.essay;
                if (essay.isLocal())
                    result.add(item);
                else
                {
                    // The cache key is the item's category string, not a value taken from the
                    // essay. It has to match Essay.makeKey(), or updateCachedEssay will not find
                    // essays cached here.
                    String aboveId = item.category;
                    Essay aboveEssay = essayCache.get(aboveId);
                    if (aboveEssay == null)
                    {
                        essayCache.put(aboveId, essay);
                        result.add(item);
                    }
                    else
                    {
                        if (essay != null && aboveEssay != null && shouldFilter)
                            essay.sortOrder2 = aboveEssay.sortOrder2;
                        copyEssayState(aboveEssay, essay);
                        // Pointing the item at the cached instance means every list that shows
                        // this essay holds one shared object, so a later state change made through
                        // the cache shows in all of them.
                        item.essay = aboveEssay;
                        result.add(item);
                    }
                }
            }
        } 
        else
            result = FeedMerger.mergeCachedEssays(essayCache, list);
        
        return result;
    }

    public void saveListPositionById(int id, FeedPageState state)
    {
        // An id of 0 is never saved. Other ids are keyed by their decimal string, so id 1002 is
        // stored under "1002", the same key that getListPosition and removeListPosition use.
        if (id != 0)
        {
            String key = labelKey(id);
    
            if (key != null)
            {
                if (Logger.debug())
                    Logger.d("lastpos", "save list id " + id + "postion is " + state.position);
                // The state object itself is stored, so later changes the caller makes to it also
                // show in getListPosition.
                listPositions.put(key, state);
            }
        }
    }
    
    @Override
    public void pickImage(Activity activity, Fragment fragment, int maxCount) {
        // A fragment takes precedence, so the chooser result comes back to the fragment when both
        // are given. With both null nothing is started.
        if (fragment != null)
            ChooserCallbacks.startChooser(fragment, maxCount, 3);
        else if (activity != null)
            ChooserCallbacks.startChooser(activity, maxCount, 3);
    }

    @Override
    public void applyTheme(Context context) {
        super.applyTheme(context);
        // Only activities are themed. setTheme affects only views inflated after it, so this has
        // to run before the activity sets its content view.
        if (context instanceof Activity)
        {
            int theme = R.style.DayNightTheme;
            if (isNightMode())
            {
                theme = R.style.DayNightTheme_Night;
            }
            ((Activity)context).setTheme(theme);
        }
    }

    public void restartWithIntent(Context context, boolean isArticleNightModeOn) {
        // The order matters: night mode and the loaded flag are set before listeners are told, so
        // listeners that read them in onDataChanged see the new values.
        setNightMode(isArticleNightModeOn);

        setDataLoaded(true);
        for (AppDataListener listener : dataListeners)
        {
            listener.onDataChanged();
            // Each listener is unregistered right after it is called, so it hears about this one
            // restart only.
            removeDataListener(listener);
        }

        // The new launch intent comes from IntentAppData. When it is null, no activity is started,
        // but the night mode and listener changes above still apply.
        Intent localIntent = IntentAppData.getAppData().newLaunchIntent();
        if (localIntent != null)
            context.startActivity(localIntent);
    }

    @Override
    public void applyCommentTheme(View view, Resources resources, boolean nightMode, Activity activity) {
        ((TextView) activity.findViewById(R.id.post_comment)).setText(R.string.info_input_here);
    }

    /**
     * A 4x5 color matrix that subtracts 30 from each of red, green and blue and leaves alpha
     * alone. For example, the pixel (200, 100, 20, 255) becomes (170, 70, 0, 255), because results
     * are clamped at 0. One static instance is shared by every caller of getNightColorFilter.
     */
    protected static final ColorFilter nightColorFilter = new ColorMatrixColorFilter(new float[] {
        1.000000f, 0.000000f,   0.000000f,   0.000000f, - 30f,
        0.000000f, 1.000000f,   0.000000f,   0.000000f, - 30f,
        0.000000f, 0.000000f,   1.000000f,   0.000000f, - 30f,
        0.000000f, 0.000000f,   0.000000f,   1.000000f, 0f
    });
    
    public static ColorFilter getNightColorFilter()
    {
        return nightColorFilter;
    }

    public static int composeId(int listType, int index)
    {
        // For example, listType 3 and index 7 give 3007. The index must stay below 1000 to avoid
        // clashes, because (3, 1000) and (4, 0) both give 4000. Any listType of 1 or more gives an
        // id of at least 1000.
        return listType * 1000 + index;
    }

    public static int composeLongId(long id, int index)
    {
        // For example, id 2 and index 5 give 2001005. The long result is cast to int and keeps
        // only its low 32 bits. id 2147 still fits at 2147001000, but id 2148 gives 2148001000,
        // which is past Integer.MAX_VALUE and wraps to a negative number.
        return (int) (1000000L * id + 1000L + index);
    }

    // list ids at or above 1000 are composed ids
    public static boolean isSpecialListId(int listId)
    {
        // composeId with listType 0 gives an id below 1000, which counts as special only if it
        // equals one of the listed values.
        return listId == 50 || listId == 54 || listId == 61 || listId == 62 || listId >= 1000 || listId == 63 || listId == 64;
    }

    public static void handleAdAreaClick(Activity activity, AdManager.AdAreaRule item)
    {
        // A null activity or rule is ignored, and so is any type other than the three handled
        // below.
        if (activity != null && item != null)
        {
            try
            {
                // This throws IllegalStateException when the shared instance is missing or not an
                // AppData. The catch below logs that exception along with any other, so callers
                // never see it.
                AppData appData = initAdSdkIfNeeded();
                String type = item.type;
                if ("umengapplist".equals(type))
                {
                    IAdUmengHandle handle = AdAdapterLoader.getUmengHandle(activity);
                    if (handle != null)
                        handle.openUmengHandle();
                }
                else if ("own_applist".equals(type))
                {
                    Intent intent = new Intent(activity, RecommendActivity.class);
                    String appName = appData.getCommonConfig().getAppName();
                    Bundle bundle = new Bundle();
                    BaseRecommendActivity.putRecommendArgs(activity, bundle, appName);
                    intent.putExtras(bundle);
                    // The recommend flag is cleared before the activity starts.
                    initAdSdkIfNeeded().setRecommendFlag(false);
                    activity.startActivity(intent);
                }
                else if ("wap_app".equals(type))
                {
                    String itemUrl = item.wapAppUrl;
                    // An empty URL falls back to Constants.DEFAULT_RECOMMEND_URL and an empty
                    // title to the recommend string resource. The common parameters are appended
                    // to the URL text before it is parsed into a Uri.
                    String url = StringUtils.isEmpty(itemUrl) ? Constants.DEFAULT_RECOMMEND_URL : itemUrl;
                    String itemTitle = item.title;
                    String title = StringUtils.isEmpty(itemTitle) ? activity.getString(R.string.setting_recommend) : itemTitle;
                    Intent intent = new Intent(activity, BrowserActivity.class);
                    intent.putExtra("title", title);
                    StringBuilder builder = new StringBuilder(url);
                    UrlUtils.appendCommonParams(builder);
                    intent.setData(Uri.parse(builder.toString()));
                    activity.startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Logger.w("Essay", "handleAdAreaClick exception: " + e);
            }
        }
    }

    /**
     * Protected, so instances come from this package or from subclasses. The three arguments go
     * straight to LibAppData.
     */
    protected AppData(AppContext appContext, String appName, String sessionKey)
    {
        super(appContext, appName, sessionKey);
    }
    
    /**
     * Keyed by FeedItem.category in processEssayList and by Essay.makeKey() in updateCachedEssay. Both
     * must produce the same string for one essay.
     */
    protected ObjectCache<String, Essay> essayCache = new ObjectCache<String, Essay>();
    
    /**
     * Set by restartWithIntent through setDataLoaded. It is not written to preferences, so it
     * starts false on every process start.
     */
    protected boolean dataLoaded = false;

    private ListenerList<AppDataListener> dataListeners = new ListenerList<AppDataListener>();
    
    /**
     * Tab positions live only in memory: saveToPrefs does not write them and clearListPositions
     * empties the map. They are keyed by labelKey strings.
     */
    protected HashMap<String, FeedPageState> listPositions = new HashMap<String, FeedPageState>();

    public boolean foregroundFlag = false;

    private MemoryCache<String, Bitmap> bitmapCache = new MemoryCache<String, Bitmap>(10);
    
    public void addDataListener(AppDataListener listener)
    {
        dataListeners.add(listener);
    }

    public void removeDataListener(AppDataListener listener)
    {
        dataListeners.remove(listener);
    }
    
    public void updateCachedEssay(Essay newessay)
    {
        // Only an essay already in the cache is updated. A new one is not inserted, and a null
        // essay is ignored.
        if (newessay != null)
        {
            // makeKey must give the same string that processEssayList used as item.category, or
            // the lookup misses and nothing is copied.
            String id  = newessay.makeKey();
            Essay essay = essayCache.get(id);
            if (essay != null)
            {
                FeedMerger.copyEssayState(essay, newessay);
            }
        }
    }
    
    /**
     * Delegates to FeedMerger.copyEssayState with the same argument order, so processEssayList
     * copies through this method in the same direction as updateCachedEssay.
     */
    public void copyEssayState(Essay a, Essay b)
    {
        FeedMerger.copyEssayState(a, b);
    }
    
    private ShareTimestamp shareHelper = null;
    
    public void addWebListener(BrowserEventListener listener)
    {
        webListeners.add(listener);
    }
    
    /**
     * Browser listeners registered by addWebListener. Every dispatch method below skips null
     * entries and calls the rest in list order.
     */
    protected ListenerList<BrowserEventListener> webListeners = new ListenerList<BrowserEventListener>();
    
    public void setCategoryEtag(String etag)
    {
        // A null etag or one equal to the current value causes no write. A new value is stored in
        // memory and persisted at once under "category_etag".
        if (etag != null && !etag.equals(categoryEtag))
        {
            categoryEtag = etag;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putString("category_etag", categoryEtag);
            SharedPrefsCompat.apply(editor);
        }
    }
    
    public void setSettingItem(String key, int enable)
    {
        for (BrowserEventListener listener:webListeners){
            if (listener != null)
               listener.onItemStateChanged(key, enable);
        }
    }

    /**
     * onUpdated passes the current login state here, and listeners receive it through
     * onUserStateChanged.
     */
    private void dispatchNightMode(boolean isArticleNightModeOn)
    {
        for (BrowserEventListener listener : webListeners)
            if (listener != null)
                listener.onUserStateChanged(isArticleNightModeOn);
    }

    public void dispatchWebEventWithTime(String event, long itemid, int it)
    {
        for (BrowserEventListener listener:webListeners){
        	if (listener != null)
        	   listener.onItemStateChanged(event, itemid, it);
        }
    }
    
    void saveUgcPlaceholders(final String presetText, final String placeholder)
    {
        // This also stamps lastCategoryRefreshTime, which starts the 12-hour gap that
        // refreshCategoriesIfDue checks before it refreshes again.
        lastCategoryRefreshTime = System.currentTimeMillis();
        
        ugcPresetText = presetText;
        ugcPlaceholder = placeholder;

        // Both strings are persisted at once and read back by loadFromPrefs with an empty-string
        // default.
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putString("ugc_presettext", ugcPresetText);
        editor.putString("ugc_placeholder", ugcPlaceholder);
        SharedPrefsCompat.apply(editor);
    }
    
    public void preloadEssays(final List<FeedItem> items)
    {
        // Without a context, or with a null list, nothing is preloaded. Each call starts its own
        // PreloadThread.
        if (context == null)
            return;
        
        if (items != null)
        {
            new PreloadThread(this, items).start();
        }
    }

    private String watermarkDirPath = "";
    private boolean imageToBeUploaded = true;
    private String videoPathToBeUploaded = null;
    /**
     * Starts true, so isCameraPicInfoChanged reports a change until setCameraPicInfoUpdated is
     * called. It is kept only in memory.
     */
    private boolean dataChanged = true;
    
    public boolean isCameraPicInfoChanged()
    {
        return dataChanged;
    }

    public void setCameraPicInfoUpdated(boolean flag)
    {
        dataChanged = flag;
    }


    @Override
    public void setShareFavorFlag(boolean flag)
    {
        // Records the key for the settings that changed but does not persist the flag.
        // setShareWhenFavor below persists it but does not record the key.
        changedSettingKeys.add("repost_favor");
        shareWhenFavor = flag;
    }
    
    @Override
    public void setRepostFavorState(boolean flag)
    {
    	shareWhenFavorShowed = flag;
    }
    
    @Override
    public void setShareWhenFavor(Context context, boolean flag)
    {
    	shareWhenFavor = flag;
    	SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("share_when_favor", shareWhenFavor);
        SharedPrefsCompat.apply(editor);
    }
    
    @Override
    protected void saveToPrefs(SharedPreferences.Editor editor)
    {
        // Runs after the superclass fields are written into the same editor. Several keys that
        // loadFromPrefs reads (tab position, category etag, link ad data, ugc texts, tip flags)
        // are not written here, because their own setters persist them at once.
        super.saveToPrefs(editor);

        editor.putInt("load_image_pref", loadImagePref);
        editor.putInt("font_size_pref", fontSizePref);
        editor.putBoolean("share_when_favor", shareWhenFavor);
        editor.putBoolean("share_when_favor_showed", shareWhenFavorShowed);
        editor.putBoolean("save_list_position2", saveListPosition);
        editor.putBoolean("auto_play_gif", autoPlayGif);
        editor.putBoolean("auto_play_video", autoPlayVideo);
        editor.putBoolean("ugc_publish_essay_new", ugcPublishEssayNew);
        editor.putBoolean("ugc_vote_essay_new", ugcVoteEssayNew);
        editor.putLong("gallery_last_time", galleryLastTime);
        editor.putLong("origin_image_last_time", originImageLastTime);
        editor.putLong("origin_essay_last_time", originEssayLastTime);
        editor.putInt("slide_show_time", slideShowTime);
        editor.putBoolean("show_recommand_tab", showRecommandTab);
        editor.putLong("feed_tip_refresh_interval", feedTipRefreshInterval);
        editor.putLong("feed_badge_refresh_interval", feedBadgeRefreshInterval);
        editor.putLong("back_to_recommend_interval", backToRecommendInterval);
        editor.putLong("feed_tip_display_duration", feedTipDisplayDuration);
        editor.putBoolean("has_show_refresh_tip", refreshTipShown);
        editor.putString("extra_labels", extraLabels);
        editor.putBoolean("app_guid_showed_V5.0.0", appGuidShown);
        editor.putString("title", extraLinkTitle);
        editor.putString("extra_link_url", extraLinkUrl);
        editor.putBoolean("need_login", needLogin);
        editor.putString("game_title", gameTitle);
        editor.putString("game_url", gameUrl);
        editor.putBoolean("game_need_login", gameNeedLogin);
        editor.putBoolean("ugc_vote_slide_guide", ugcVoteSlideGuide);
        // The key names must match loadFromPrefs exactly, including the generic "title" and "url"
        // keys and the "ideo_path_to_be_uploaded" spelling, or saved values load back as defaults.
        editor.putString("url", watermarkUrl);
        editor.putString("mask_avatar_file_dir_path", watermarkDirPath);
        editor.putBoolean("record_video_first_time", recordVideoFirstTime);
        editor.putBoolean("image_to_be_uploaded", imageToBeUploaded);
        editor.putString("ideo_path_to_be_uploaded", videoPathToBeUploaded);
        editor.putBoolean("auditing_for_guests", auditingForGuests);
        editor.putBoolean("location_public", locationPublic);
        editor.putBoolean("pm_push", pmPush);
        editor.putInt("pm_receive_type", pmReceiveType);
        editor.putBoolean("use_baidu_location", useBaiduLocation);
        editor.putLong("message_check_interval", messageCheckInterval);
        editor.putLong("message_check_in_chat_interval", messageCheckInChatInterval);
        editor.putLong("message_check_enable_push_interval", messageCheckEnablePushInterval);
        editor.putInt("video_playback_log_threshold", videoPlaybackLogThreshold);
        editor.putLong("notification_check_interval", notificationCheckInterval);
        editor.putInt("enable_android_fabric_library", enableFabricLibrary);
        editor.putString("event_sender_host", eventSenderHost);
        editor.putLong("event_sender_host_record_time", eventSenderHostRecordTime);
        editor.putBoolean("remember_position", rememberPosition);
        editor.putBoolean("first_dislike_show", firstDislikeShow);
        editor.putBoolean("share_hot_comment_guide_show", shareHotCommentGuideShow);
        editor.putInt("render_first_frame_msg_not_send", renderFirstFrameMsgNotSent);
        editor.putString("weixin_share_style", weixinShareStyle);
        editor.putBoolean("has_new_dongtai", hasNewDongtai);
    }

    @Override
    protected void loadFromPrefs(SharedPreferences sp)
    {
        // Each field gets a default when its key is absent. The superclass values are loaded
        // first.
        super.loadFromPrefs(sp);

        loadImagePref = sp.getInt("load_image_pref", 2);
        fontSizePref = sp.getInt("font_size_pref", 2);
        shareWhenFavor = sp.getBoolean("share_when_favor", false);
        shareWhenFavorShowed = sp.getBoolean("share_when_favor_showed", false);
        saveListPosition = sp.getBoolean("save_list_position2", true);
        recordVideoFirstTime = sp.getBoolean("record_video_first_time", true);
        imageToBeUploaded = sp.getBoolean("image_to_be_uploaded", true);
        videoPathToBeUploaded = sp.getString("ideo_path_to_be_uploaded", null);
        autoPlayGif = sp.getBoolean("auto_play_gif", true);
        autoPlayVideo = sp.getBoolean("auto_play_video", false);
        
        ugcPublishEssayNew = sp.getBoolean("ugc_publish_essay_new", true);
        ugcVoteEssayNew = sp.getBoolean("ugc_vote_essay_new", true);
        ugcDraftContent = sp.getString("ugc_draft_content", "");
        ugcPresetText = sp.getString("ugc_presettext", "");
        ugcPlaceholder = sp.getString("ugc_placeholder", "");
        galleryLastTime = sp.getLong("gallery_last_time", 0);
        originImageLastTime = sp.getLong("origin_image_last_time", 0);
        originEssayLastTime = sp.getLong("origin_essay_last_time", 0);
        slideShowTime = sp.getInt("slide_show_time", 0);

        linkAdRefreshTime = sp.getLong("link_ad_refresh_time", 0);
        linkAdJson = sp.getString("link_ad_json", "");
        feedTipRefreshInterval = sp.getLong("feed_tip_refresh_interval", 300);
        feedBadgeRefreshInterval = sp.getLong("feed_badge_refresh_interval", 60);
        // Kept in seconds: the default 8 * 3600 is 28800 seconds.
        backToRecommendInterval = sp.getLong("back_to_recommend_interval", 8 * 3600);
        feedTipDisplayDuration = sp.getLong("feed_tip_display_duration", 15);
        extraLabels = sp.getString("extra_labels", "");
        // Rebuilds labelUrlMap from the stored JSON so getLabelUrlMap works before any server
        // settings arrive. An empty string leaves the map as it is.
        parseLabels(extraLabels);
        refreshTipShown = sp.getBoolean("has_show_refresh_tip", false);
        // The stored value is read and then replaced, so after loading this flag is always true.
        // firstDislikeShow always ends false and shareHotCommentGuideShow always ends true in the
        // same way.
        refreshTipShown = true;

        appGuidShown = sp.getBoolean("app_guid_showed_V5.0.0", false);

        // The defaults are in bytes: 500 * 1024 = 512000 on mobile and 4 * 1024 * 1024 = 4194304
        // on wifi.
        mobileMaxUploadSize = sp.getLong("mobile_max_upload_size", 500 * 1024);
        wifiMaxUploadSize = sp.getLong("wifi_max_upload_size", 4 * 1024 * 1024);
        extraLinkTitle = sp.getString("title", "");
        extraLinkUrl = sp.getString("extra_link_url", "");
        needLogin = sp.getBoolean("need_login", false);

        gameTitle = sp.getString("game_title", "");
        gameUrl = sp.getString("game_url", "");
        gameNeedLogin = sp.getBoolean("game_need_login", false);
        operationEntry = sp.getBoolean("operation_entry", false);

        ugcVoteSlideGuide = sp.getBoolean("ugc_vote_slide_guide", false);
        watermarkUrl = sp.getString("url", "");
        watermarkDirPath = sp.getString("mask_avatar_file_dir_path", "");
        
        // The load default of -2 replaces the field's initial -1 whenever no choice has been
        // saved.
        lastChooseSex = sp.getInt("last_choose_sex", -2);
        auditingForGuests = sp.getBoolean("auditing_for_guests", false);
        locationPublic = sp.getBoolean("location_public", true);
        pmPush = sp.getBoolean("pm_push", true);
        pmReceiveType = sp.getInt("pm_receive_type", 0);
        
        useBaiduLocation = sp.getBoolean("use_baidu_location", false);
        nearbySexFilterTip = sp.getBoolean("nearby_sex_filter_tip", false);
        showDiscoveryRedPoint = sp.getBoolean("show_discovery_red_point", true);
        messageCheckInterval = sp.getLong("message_check_interval", 30);
        messageCheckInChatInterval = sp.getLong("message_check_in_chat_interval", 10);
        messageCheckEnablePushInterval = sp.getLong("message_check_enable_push_interval", 30);
        videoPlaybackLogThreshold = sp.getInt("video_playback_log_threshold", 80);
        notificationCheckInterval = sp.getLong("notification_check_interval", 600);
        enableFabricLibrary = sp.getInt("enable_android_fabric_library", 1);
        eventSenderHost = sp.getString("event_sender_host", "");
        eventSenderHostRecordTime = sp.getLong("event_sender_host_record_time", 0);
        tabPosition = sp.getInt("tab_position", 0);
        categoryEtag = sp.getString("category_etag", "");
        rememberPosition = sp.getBoolean("remember_position", false);
        subscribeRedTipShown = sp.getBoolean("has_show_subscribe_red_tip", false);
        firstDislikeShow = sp.getBoolean("first_dislike_show", true);
        firstDislikeShow = false;
        shareHotCommentGuideShow = sp.getBoolean("share_hot_comment_guide_show", false);
        shareHotCommentGuideShow = true;
        renderFirstFrameMsgNotSent = sp.getInt("render_first_frame_msg_not_send", 0);
        // For example, a stored count of 2 still allows sending, while 3 or more disables it until
        // the counter is reset in preferences.
        if (renderFirstFrameMsgNotSent < MAX_GL_RETRY_COUNT){
            canSendRenderFirstFrameMsg = true;
        } else {
            canSendRenderFirstFrameMsg = false;
        }
        hasNewChannel = sp.getBoolean("has_new_channel", false);
        weixinShareStyle = sp.getString("weixin_share_style", "normal");
        hasNewDongtai = sp.getBoolean("has_new_dongtai", false);
    }

    protected boolean appGuidShown = false;
    private boolean ugcPublishEssayNew = true;
    private boolean ugcVoteEssayNew = true;
    private boolean refreshTipShown = false;
    private boolean ugcVoteSlideGuide = false;

    public boolean isAppGuidShown() {
        return appGuidShown;
    }

    public void setAppGuidShown(boolean appGuidShown) {
        this.appGuidShown = appGuidShown;
        // Persisted at once under a key whose name includes the guide version, and saveToPrefs
        // writes the same key.
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("app_guid_showed_V5.0.0", this.appGuidShown);
        SharedPrefsCompat.apply(editor);
    }

    public static AppData initAdSdkIfNeeded() {

        // Returns the shared superclass instance as an AppData and does no setup of its own. It
        // throws when that instance is null or another type.
        if (!(sInstance instanceof AppData)) {
            throw new IllegalStateException("AppData not init or invalid");
        }
        return (AppData) sInstance;
    }

    private boolean needLogin;
    private String gameTitle;
    private String gameUrl;
    private boolean gameNeedLogin;
    private String watermarkUrl = "";
	private String extraLabels;

	public int getLoadImagePref() {
		return loadImagePref;
	}

	public int getFontSizePref() {
		return fontSizePref;
	}

    public boolean getUgcPublishEssayNew() {
    	return ugcPublishEssayNew;
    }

    public void setUgcPublishEssayNew(boolean ugcPublishEssayNew) {
    	// This setter and those like it write preferences only when the value actually changes, so
    	// repeated calls with the same value cost nothing.
    	if (this.ugcPublishEssayNew != ugcPublishEssayNew)
    	{
    		this.ugcPublishEssayNew = ugcPublishEssayNew;
    		 SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
    	     editor.putBoolean("ugc_publish_essay_new", this.ugcPublishEssayNew);
    	     SharedPrefsCompat.apply(editor);
    	}
    }

    public boolean getUgcVoteEssayNew() {
    	return ugcVoteEssayNew;
    }

    public void setUgcVoteEssayNew(boolean ugcVoteEssayNew) {
    	if (this.ugcVoteEssayNew != ugcVoteEssayNew)
    	{
    		this.ugcVoteEssayNew = ugcVoteEssayNew;
    		SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("ugc_vote_essay_new", this.ugcVoteEssayNew);
            SharedPrefsCompat.apply(editor);
    	}
	}

    public boolean isRefreshTipShown() {
        return refreshTipShown;
    }

    public void setRefreshTipShown(boolean refreshTipShown) {
        // Whatever argument is given, the stored preference is written as true, and loadFromPrefs
        // also forces the field to true.
        this.refreshTipShown = refreshTipShown;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("has_show_refresh_tip", true);
        SharedPrefsCompat.apply(editor);
    }

    public boolean isUgcVoteSlideGuide() {
    	return ugcVoteSlideGuide;
    }

    public void setUgcVoteSlideGuide(boolean ugcVoteSlideGuide) {
		if (ugcVoteSlideGuide != this.ugcVoteSlideGuide){
			this.ugcVoteSlideGuide = ugcVoteSlideGuide;
			SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("ugc_vote_slide_guide", this.ugcVoteSlideGuide);
            SharedPrefsCompat.apply(editor);
		}
    }

    @Override
    protected boolean applySettingsFromJson(JSONObject jdata) {
        boolean res = super.applySettingsFromJson(jdata);

        // A value above 0 turns the recommend tab on, and 0 or a missing key turns it off. Any
        // change marks the result as changed.
        boolean showUfpTab = getIntSetting(jdata, "show_ufp_tab") > 0;
        if (showUfpTab != showRecommandTab) {
            showRecommandTab = showUfpTab;
            res = true;
        }

        long feed_tip_refresh_interval = getLongSetting(jdata, "feed_tip_refresh_interval");
        // Here -1 means no usable value, so the current interval is kept. This -1 guard is
        // repeated for the next three intervals.
        if (-1 != feed_tip_refresh_interval &&  feed_tip_refresh_interval != feedTipRefreshInterval) {
            feedTipRefreshInterval = feed_tip_refresh_interval;
            res = true;
        }

        long feed_badge_refresh_interval = getLongSetting(jdata, "feed_badge_refresh_interval");
        if (-1 != feed_badge_refresh_interval && feed_badge_refresh_interval != feedBadgeRefreshInterval) {
            feedBadgeRefreshInterval = feed_badge_refresh_interval;
            res = true;
        }

        long back_to_recommend_interval = getLongSetting(jdata, "back_to_recommend_interval");
        if (-1 != back_to_recommend_interval && back_to_recommend_interval != backToRecommendInterval) {
            backToRecommendInterval = back_to_recommend_interval;
            res = true;
        }

        long feed_tip_display_duration = getLongSetting(jdata, "feed_tip_display_duration");
        if (-1 != feed_tip_display_duration && feed_tip_display_duration != feedTipDisplayDuration) {
            feedTipDisplayDuration = feed_tip_display_duration;
            res = true;
        }

        JSONArray array = jdata.optJSONArray("extra_labels");
        if (array != null) {

            // The array is compared as its serialized text, so a reordered but otherwise equal
            // array still counts as a change and is parsed again.
            String extraLabelsValue = array.toString();
            if(!StringUtils.isEmpty(extraLabelsValue)){
                if (!extraLabelsValue.equals(extraLabels)) {
                    extraLabels = extraLabelsValue;
                    parseLabels(extraLabels);
                    res = true;
                }

            }

        }
        
        JSONObject jExtraLink = jdata.optJSONObject("extra_link");
        if (jExtraLink != null)
        {
            // optString returns an empty string for a missing key, so an extra_link object without
            // "url" clears the URL.
            String urlValue = jExtraLink.optString("url");
            if (urlValue != null && !urlValue.equals(extraLinkUrl))
            {
                extraLinkUrl = urlValue;
                res = true;
            }
            
            String titleValue = jExtraLink.optString("title");
            if (titleValue != null && !titleValue.equals(extraLinkTitle))
            {
                extraLinkTitle = titleValue;
                res = true;
            }
            
            boolean needLoginValue = jExtraLink.optBoolean("need_login");
            if (needLoginValue != needLogin)
            {
                needLogin = needLoginValue;
                res = true;
            }
        }
        else
        {
            // clear extra link
            extraLinkUrl = "";
            extraLinkTitle = "";
            needLogin = false;
            res = true;
        }

        jExtraLink = jdata.optJSONObject("extra_link2");
        if (jExtraLink != null)
        {
            String urlValue = jExtraLink.optString("url");
            if (urlValue != null && !urlValue.equals(gameUrl))
            {
                gameUrl = urlValue;
                res = true;
            }

            String titleValue = jExtraLink.optString("title");
            if (titleValue != null && !titleValue.equals(gameTitle))
            {
                gameTitle = titleValue;
                res = true;
            }

            boolean needLoginValue = jExtraLink.optBoolean("need_login");
            if (needLoginValue != gameNeedLogin)
            {
                gameNeedLogin = needLoginValue;
                res = true;
            }
        }
        else
        {
            // clear extra link
            gameTitle = "";
            gameUrl = "";
            gameNeedLogin = false;
            res = true;
        }

        JSONArray jsArray = jdata.optJSONArray("essay_king_watermark");
        if(jsArray != null && jsArray.length() > 0){
        	String url = null;
        	// Only the first array element is used. A change of URL records the app's files
        	// directory as the watermark directory and starts a ShareImageTask with the new URL
        	// and that directory.
        	JSONObject jsObject = jsArray.optJSONObject(0);
        	if (jsObject != null) {
				url = jsObject.optString("url");
			}
        	if (url != null && !url.equals(watermarkUrl)) {
				this.watermarkUrl = url;
				String avatarUri = watermarkUrl;
				String filesDir = watermarkDirPath = context.getFilesDir().getAbsolutePath();
				new ShareImageTask( this,avatarUri, filesDir).start();
				res = true;
			}
        }
        
        // Missing keys read as 0 through optInt, which turns auditing_for_guests and
        // use_baidu_location off.
        boolean auditingForGuests2 = jdata.optInt("auditing_for_guests") > 0;
        if (auditingForGuests2 != auditingForGuests)
        {
        	auditingForGuests = auditingForGuests2;
        	res = true;
        }
        
        int videoPlaybackLogThreshold2 = jdata.optInt("video_playback_log_threshold");
        // Only values from 1 to 100 are accepted. For example, 0 or 150 leaves the threshold
        // unchanged.
        if (videoPlaybackLogThreshold2 > 0 && videoPlaybackLogThreshold2 <= 100 && videoPlaybackLogThreshold2 != videoPlaybackLogThreshold)
        {
            videoPlaybackLogThreshold = videoPlaybackLogThreshold2;
            res = true;
        }

        boolean useBaiduLocation2 = jdata.optInt("use_baidu_location") > 0;
        if (useBaiduLocation != useBaiduLocation2)
        {
        	useBaiduLocation = useBaiduLocation2;
        	res = true;
        }
        
        // Unlike the feed intervals above, these three message intervals have no -1 check and take
        // whatever getLongSetting returns.
        long messageCheckEnablePushInterval2 = getLongSetting(jdata, "message_check_enable_push_interval");
        if (messageCheckEnablePushInterval2 != getMessageCheckEnablePushInterval())
        {
            messageCheckEnablePushInterval = messageCheckEnablePushInterval2;
        	res = true;
        }

        long messageCheckInterval2 = getLongSetting(jdata, "message_check_interval");
        if (messageCheckInterval2 != getMessageCheckInterval())
        {
            messageCheckInterval = messageCheckInterval2;
        	res = true;
        }

        long messageCheckInChatInterval2 = getLongSetting(jdata, "message_check_in_chat_interval");
        if (messageCheckInChatInterval2 != getMessageCheckInChatInterval())
        {
            messageCheckInChatInterval = messageCheckInChatInterval2;
        	res = true;
        }
            
        boolean rememberPosition2 = getIntSetting(jdata, "remember_position") > 0;
        if (rememberPosition2 != isRememberPosition())
        {
            rememberPosition = rememberPosition2;
            res = true;
        }

        long notificationCheckInterval2 = getLongSetting(jdata, "notification_check_interval");
        // A non-positive notification interval is ignored. The value is kept in seconds and
        // getNotificationCheckInterval converts it to milliseconds.
        if (notificationCheckInterval2 > 0 && notificationCheckInterval2 != getNotificationCheckInterval())
        {
            notificationCheckInterval = notificationCheckInterval2;
            res = true;
        }
        
        int enableFabricLibrary2 = getIntSetting(jdata, "enable_android_fabric_library");
        if (enableFabricLibrary2 != getEnableFabricLibrary())
        {
            enableFabricLibrary = enableFabricLibrary2;
            res = true;
        }

        String weixinShareStyle2 = getStringSetting(jdata, "weixin_share_style");
        // weixinShareStyle is the receiver of equals, so it has to stay non-null between calls.
        if (!weixinShareStyle.equals(weixinShareStyle2)) {
            weixinShareStyle = weixinShareStyle2;
            res = true;
        }
        
        return res;
    }

    @Override
    protected boolean applyRepostSettings(JSONObject jdata, boolean isFirstLaunchAfterRestart)
    {
        boolean applyRes = super.applyRepostSettings(jdata, isFirstLaunchAfterRestart);
        
        // The repost settings only change local values on the first launch after a restart, and
        // only a setting still at its default is moved.
        if (isFirstLaunchAfterRestart)
        {
            int font_size = getIntSetting(jdata, "font_size");
            // Server font_size 1 maps to local 1 and 2 maps to local 3. For example, a local 2 and
            // a server value of 2 give fontSizePref 3, which getTopIconSize turns into 21.
            if (fontSizePref == 2 && font_size > 0 && font_size < 3)
            {
                if (font_size == 1)
                    fontSizePref = 1;
                if (font_size == 2)
                    fontSizePref = 3;
                applyRes = true;
            }

            int apn_notify = getIntSetting(jdata, "apn_notify");
            if (notifyEnabled && apn_notify == 0)
            {
                notifyEnabled = false;
                applyRes = true;
            }

            int load_image = getIntSetting(jdata, "load_image");
            // Server load_image 1 maps to local 0 and 2 maps to local 1. applyActivityFlags treats
            // 1 as always load and 0 as never.
            if (loadImagePref == 2 && load_image > 0 && load_image < 3)
            {
                if (load_image == 1)
                    loadImagePref = 0;
                if (load_image == 2)
                    loadImagePref = 1;
                applyRes = true;
            }

            int save_position = getIntSetting(jdata, "save_position");
            // The server can only turn saving positions and GIF autoplay off and video autoplay
            // on. It cannot move any of them back.
            if (saveListPosition && save_position == 0)
            {
                saveListPosition = false;
                applyRes = true;
            }

            int gif_auto_play = getIntSetting(jdata, "gif_auto_play");
            if (autoPlayGif && gif_auto_play == 0)
            {
                autoPlayGif = false;
                applyRes = true;
            }

            int video_auto_play = getIntSetting(jdata, "video_auto_play");
            if (!autoPlayVideo && video_auto_play == 1)
            {
                autoPlayVideo = true;
                applyRes = true;
            }
        }
        
        return applyRes;
    }

    public void setLoadImagePref(int loadImagePref) {
    	// The value is not written here: the key is recorded in changedSettingKeys and saveToPrefs
    	// stores the field later. The key names match those read in applyRepostSettings.
    	changedSettingKeys.add("load_image");
        this.loadImagePref = loadImagePref;
    }

    public void setFontSizePref(int fontSizePref) {
    	changedSettingKeys.add("font_size");
        this.fontSizePref = fontSizePref;
    }
    
    private int loadImagePref = 2;
    private int fontSizePref = 2;

    private long linkAdRefreshTime = 0L;
    private String linkAdJson = "";
	private long feedTipRefreshInterval = 0L;
	private long feedBadgeRefreshInterval = 0L;
	private long backToRecommendInterval = 0L;
    private long feedTipDisplayDuration = 0L;
    private boolean operationEntry = false;
    private boolean hasNewChannel;
    /**
     * Maps a label number to its EssayTag. It is rebuilt by parseLabels and handed out by
     * getLabelUrlMap as the live instance.
     */
    private SparseArray<EssayTag> labelUrlMap = new SparseArray<EssayTag>();

    private long galleryLastTime = 0L;

    private long originImageLastTime = 0L;

    private long originEssayLastTime = 0L;
    private int slideShowTime = 0;
    private String ugcDraftContent = "";
    private boolean hasLastVideoState = false;
    private long lastVideoGroupId = 0L;
    private int lastVideoPosition = 0;
    
	private boolean guideShown;
    private String ugcPresetText = "";
    private String ugcPlaceholder = "";
    
    private String extraLinkUrl;
    private String extraLinkTitle;

    static String labelKey(int label)
    {
        // A plain decimal string, so it never returns null and the null checks on its result
        // always pass.
        return String.valueOf(label);
    }

    private void parseLabels(String value) {

        if(!StringUtils.isEmpty(value)){
            try {
                // The map is cleared only after the JSON parses, so malformed text leaves the old
                // labels in place. An error partway through the loop leaves the entries added up
                // to that point.
                JSONArray array = new JSONArray(value);
                int length = array.length();
                labelUrlMap.clear();
                for(int i = 0; i < length; i++){
                    JSONObject jObjt = array.getJSONObject(i);

                    if(jObjt != null){
                        EssayTag tag = new EssayTag();
                        // A missing "label" reads as 0, and with duplicate labels the later entry
                        // wins. tagText takes "day_url" and tagUrl takes "night_url".
                        int label = tag.tagType = jObjt.optInt("label");
                        tag.tagText = jObjt.optString("day_url");
                        tag.tagUrl = jObjt.optString("night_url");
                        labelUrlMap.put(label, tag);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getTopIconSize(){
        int result = 18;
        // Font preference 1, 2 and 3 give 16, 18 and 21. Any other value keeps 18.
        switch (getFontSizePref()){
            case 1:
                result = 16;
                break;
            case 2:
                result = 18;
                break;
            case 3:
                result = 21;
                break;
            default:
                break;
        }

        return result;
    }

    public int getBottomIconSize(){
        int result = 16;
        // Font preference 1, 2 and 3 give 15, 16 and 17. Any other value keeps 16.
        switch (getFontSizePref()){
            case 1:
                result = 15;
                break;
            case 2:
                result = 16;
                break;
            case 3:
                result = 17;
                break;
            default:
                break;
        }

        return result;
    }

    public long getLinkAdRefreshTime() {
        return linkAdRefreshTime;
    }

    public void setLinkAdRefreshTime(long linkAdRefreshTime) {
        this.linkAdRefreshTime = linkAdRefreshTime;

        // The link ad time and JSON are each persisted by their setter and read in loadFromPrefs,
        // with defaults of 0 and "".
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putLong("link_ad_refresh_time", this.linkAdRefreshTime);
        SharedPrefsCompat.apply(editor);
    }

    public void setLinkAdJson(String linkAdJson) {
        this.linkAdJson = linkAdJson;

        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putString("link_ad_json", this.linkAdJson);
        SharedPrefsCompat.apply(editor);
    }
    
    void deleteEssays(final List<FeedItem> mSelectedEssays)
    {
        // One blocking POST is sent per essay, so this must not run on the main thread. Null items
        // and items without an essay are skipped.
        for (int i = 0, size = mSelectedEssays.size(); i < size; ++i)
        {
            FeedItem item = mSelectedEssays.get(i);
            
            if (item == null || item.essay == null)
            {
                continue;
            }
            
            try
            {
                List parameters = new ArrayList<BasicNameValuePair>();

                parameters.add(new BasicNameValuePair("group_id", String
                        .valueOf(item.essay.remoteId)));
                
                String response = NetworkUtils.executePost(8192, SpipeDataManager.UGC_DELETE_URL, parameters);
                
                Logger.d("AppData", "delete essay response: " + response);
            }
            catch (Throwable e)
            {
                Logger.d("AppData", "delete essay exception: " + e);
            }
        }
    }

    private boolean pendingRefresh;

    private boolean subscribeRedTipShown;

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean hasPendingRefresh() {
        return pendingRefresh;
    }

    public boolean isSubscribeRedTipShown() {
        return subscribeRedTipShown;
    }

    public void markSubscribeRedTipShown() {
        subscribeRedTipShown = true;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("has_show_subscribe_red_tip", true);
        SharedPrefsCompat.apply(editor);
    }

    private String categoryEtag;

    public String getCategoryEtag() {
        return categoryEtag;
    }

    void fetchAppSettings(Context context) {

		try {
	      // A blocking GET, so it must run off the main thread.
	      String response = NetworkUtils.executeGet(-1, "http://api.example/2/essay/settings/");
	      JSONObject jsonObject = new JSONObject(response);
	      // get throws when "message" is missing, and the catch below handles that like a network
	      // failure.
	      if ("success".equals(jsonObject.get("message"))) {
	        JSONObject data = jsonObject.optJSONObject("data");
	        JSONObject ugcPlaceholder = null;
	        if (data != null) ugcPlaceholder = data.optJSONObject("ugc");
	        // Without a "ugc" object both strings stay empty. They are posted to the UI handler
	        // inside a DeferredCallTask, so the fields are not updated on this thread.
	        String ugc_presettext = "";
	        String ugc_placeholder = "";
	        if (ugcPlaceholder != null) {
	        	ugc_presettext = ugcPlaceholder.optString("presettext");
	        	ugc_placeholder = ugcPlaceholder.optString("placeholder");
	        }
	
	        DeferredCallTask task = new DeferredCallTask(this, ugc_presettext, ugc_placeholder);
	        uiHandler.post(task);
	      }
	      else
	      {
	        Logger.d("AppData", "get settings error: " + response);
	      }
	    }
		catch (Throwable e)
		{
	      // The error code is computed and discarded, and nothing else reports the failure.
	      UrlUtils.getErrorCode(context, e);
	    }
	}
    
    public boolean applyActivityFlags(Context context)
    {
        // Preference 1 always allows images and 2 allows them only on wifi. 0 or any other value
        // returns false.
        if (loadImagePref == 1)
        {
            return true;
        }
        
        // only on wifi
        if (loadImagePref == 2)
        {
            return NetworkUtils.isWifi(context);
        }
        return false;
    }
    
    public int getLastVideoPositionIfValid(){
        // Returns 0 unless setHasLastVideoState(true) was called. setLastVideoPlayState stores the
        // values without setting that flag.
        return  hasLastVideoState ? lastVideoPosition : 0;
    }

    public void setHasLastVideoState(boolean state){
        this.hasLastVideoState = state;

    }

    public void setLastVideoPlayState(long lastVideoGroupId, int lastVideoPosition){
        Logger.d("AppData", "setLastVideoPlayState called group id " + lastVideoGroupId + " position " + lastVideoPosition);

        this.lastVideoGroupId = lastVideoGroupId;
        this.lastVideoPosition = lastVideoPosition;
    }

    public long getLastVideoGroupId() {
        return  hasLastVideoState ? lastVideoGroupId : 0L;
    }

    private boolean shareEnabled = false;

    public void setShareEnabled(boolean shareEnabled)
    {
        this.shareEnabled = shareEnabled;
    }
    
    public void setShareHotCommentGuideShow(boolean isShown)
    {
        // Persists only on a change. loadFromPrefs overrides this flag and firstDislikeShow on the
        // next start no matter what is stored.
        if (shareHotCommentGuideShow != isShown){
            shareHotCommentGuideShow = isShown;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("share_hot_comment_guide_show", shareHotCommentGuideShow);
            SharedPrefsCompat.apply(editor);
        }
    }

    public void setFirstDislikeShow(boolean isShown)
    {
        if (firstDislikeShow != isShown){
            firstDislikeShow = isShown;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("first_dislike_show", firstDislikeShow);
            SharedPrefsCompat.apply(editor);
        }
    }

    private long mobileMaxUploadSize;

    private long wifiMaxUploadSize;

    public long getMobileMaxUploadSize() {
        return mobileMaxUploadSize;
    }

    public long getWifiMaxUploadSize() {
        return wifiMaxUploadSize;
    }

    /**
     * Persisted by its setter. loadFromPrefs uses -2 as the default.
     */
    private int lastChooseSex = -1;

    public void setLastChooseSex(int lastChooseSex) {
        this.lastChooseSex = lastChooseSex;
        SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putInt("last_choose_sex", this.lastChooseSex);
        SharedPrefsCompat.apply(editor);
    }

    private boolean auditingForGuests = false;

    private boolean locationPublic = true;
    
    private boolean pmPush = true;
    
    private boolean rememberPosition = false;
    
    public boolean isRememberPosition() {
        return rememberPosition;
    }

    private int tabPosition = 0;

    private int pmReceiveType = 0;
    private long messageCheckEnablePushInterval = 0L;
    private long messageCheckInterval = 0L;
    private long messageCheckInChatInterval = 0L;
    private long notificationCheckInterval = 0L;
    private int videoPlaybackLogThreshold;
    private int enableFabricLibrary = 0;
    private String weixinShareStyle = "normal";

    public long getMessageCheckEnablePushInterval()
    {
        return messageCheckEnablePushInterval;
    }
    
    public long getMessageCheckInterval()
    {
        return messageCheckInterval;
    }

    public long getMessageCheckInChatInterval()
    {
        return messageCheckInChatInterval;
    }

    public void startEventSender(){
        EventSender.getInstance().setHost(eventSenderHost);
        EventSender.getInstance().setEnabled(true);
    }

    public void stopEventSender(){
        EventSender.getInstance().setHost(eventSenderHost);
        EventSender.getInstance().setEnabled(false);

    }

    private String eventSenderHost = "";
    private long eventSenderHostRecordTime = 0L;

    public String getEventSenderHost() {
        // the host expires after two days
        if (System.currentTimeMillis() - eventSenderHostRecordTime > 2 * 24 * 3600 * 1000){
            eventSenderHost = "";
            eventSenderHostRecordTime = 0;
        }

        return eventSenderHost;
    }

    public void setEventSenderHost(String eventSenderHost) {
        // The record time moves only when the host changes, so sending the same host again does
        // not extend its two days. A null host leaves the fields alone but still stops the sender
        // below.
        if (eventSenderHost != null && !eventSenderHost.equals(this.eventSenderHost)){
            this.eventSenderHost = eventSenderHost;
            this.eventSenderHostRecordTime = System.currentTimeMillis();
        }

        if (StringUtils.isEmpty(eventSenderHost)){
            stopEventSender();
        } else {
            startEventSender();
        }
    }

    public boolean isDebugOrLocalTest(){
        ManifestInfo config = ManifestInfo.getInstance(context);
        // True for debug logging builds or when the manifest channel is "local_test".
        // isLocalTestChannel reads the channel from appContext instead.
        return Logger.debug() || "local_test".equals(config.getString("meta_umeng_channel", null));

    }

    @Override
    public String getAppName() {
        return "neihan_android";
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /**
     * The vote screen clears the start-up flag while a vote result shows and sets it again
     * afterwards; left swipes are ignored while it is false.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public long getNotificationCheckInterval() {
        // The stored seconds become milliseconds: the default 600 gives 600000.
        return notificationCheckInterval * 1000L;
    }
    
    public int getEnableFabricLibrary()
    {
        return enableFabricLibrary;
    }

    public boolean isFirstDislikeShow() {
        return firstDislikeShow;
    }

    public boolean isShareHotCommentGuideShow() {
        return shareHotCommentGuideShow;
    }
    
    private int renderFirstFrameMsgNotSent = 0;
    private boolean canSendRenderFirstFrameMsg = true;

    public void recordRenderFirstFrameNotSent() {
        Logger.e("AppData","setRenderFirstFrameMsgNotSent called");
        // The counter grows and is persisted only while sending is allowed, so it stops at 3.
        // Three calls starting from 0 give 1, 2 and then 3, and the third call also clears the
        // flag.
        if (canSendRenderFirstFrameMsg) {
            renderFirstFrameMsgNotSent++;
            SharedPreferences.Editor editor = getAppSharedPrefs(
                    context).edit();
            editor.putInt("render_first_frame_msg_not_send", renderFirstFrameMsgNotSent);
            SharedPrefsCompat.apply(editor);
        }

        if (renderFirstFrameMsgNotSent >= MAX_GL_RETRY_COUNT){
            canSendRenderFirstFrameMsg = false;
        }
    }
    public boolean canSendRenderFirstFrameMsg() {
        // Also requires API level 17 or higher, whatever the counter says.
        return canSendRenderFirstFrameMsg && Build.VERSION.SDK_INT >= 17;
    }

    public int getGlMaxTextureSize() {
        // The query runs once and is cached. A result of 0 is not cached, so the query repeats on
        // the next call. It needs a current GL context on the calling thread.
        if (glMaxTextureSize == 0){
            int[] retval  = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE,retval,0);
            glMaxTextureSize = retval[0];
        }

        return glMaxTextureSize;
    }

    private int glMaxTextureSize;

    public void clearListPositions()
    {
        if(listPositions != null)
        {
            listPositions.clear();
        }
    }

    public FeedPageState getListPosition(int tab)
    {
        String key = labelKey(tab);

        if (key == null)
            return null;

        // Never returns null. An unknown tab gets a fresh FeedPageState that is not stored, so
        // changes to it are lost unless saveListPositionById is called.
        FeedPageState positionObj = listPositions.get(key);

        if (positionObj == null)
            positionObj = new FeedPageState();
        Logger.d("lastpos", "get list id " + tab + "postion is " + positionObj.position);
        return positionObj;
    }

    public void removeListPosition(int tab)
    {
        if(listPositions != null)
        {
            listPositions.remove(String.valueOf(tab));
        }
    }

    public void refreshCategoriesIfDue(Context context) {
        long now = System.currentTimeMillis();

        // at most every 12 hours since the last save and every hour since the last attempt
        if (now - lastCategoryRefreshTime < 43200000L ||
                now - lastTabRefreshTime < 3600000L ||
                !NetworkUtils.isNetworkAvailable(context))
        {
            return;
        }

        // The attempt time is stamped before the thread starts, so a failed refresh still waits an
        // hour. The application context keeps the thread from holding the caller's activity.
        lastTabRefreshTime = now;

        Context appContext = context.getApplicationContext();
        new AppInitThread(this, appContext).start();
    }

    @Override
    public void setShareFavorShowed(Context context, boolean sp) {
		this.shareWhenFavorShowed = sp;
		SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("share_when_favor_showed", this.shareWhenFavorShowed);
        SharedPrefsCompat.apply(editor);
	}
    
    public void setShowDiscoveryRedPoint(boolean newValue) {
        if (showDiscoveryRedPoint != newValue) {
            showDiscoveryRedPoint = newValue;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("show_discovery_red_point", newValue);
            SharedPrefsCompat.apply(editor);
        }
    }


    @Override
    public boolean shouldOverrideUrl(String url) {
        if(!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // For the "private_message" host, new messages are polled only while the app is in the
            // foreground and online. In every case false is returned for this host.
            if (StringUtils.equal(host, "private_message")) {
                String packageName1 = context.getPackageName();
                if(UrlUtils.isAppInForeground(context, packageName1, this)){
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        PrivateMessageManager.getInstance().pollNewMessages();
                    }
                }
                return false;
            } else {
                 return super.shouldOverrideUrl(url);
            }
        }
        else{
            return super.shouldOverrideUrl(url);
        }
    }

    public boolean isTabRedDotShown() {
        return tabRedDotShown;
    }

    public void setTabRedDotShown(boolean tabRedDotShown) {
        // Kept only in memory, so the flag is false after every process start.
        if (tabRedDotShown != this.tabRedDotShown){
            this.tabRedDotShown = tabRedDotShown;
        }
    }

    private boolean tabRedDotShown = false;

    @Override
    public void setSlideHintFlag(boolean isSlided){
        super.setSlideHintFlag(isSlided);
        // The count is read from preferences. Calls 1 and 2 save the count, and on call 3 the
        // count passes 2 and the slide hint is marked shown instead. saveToPrefs still writes the
        // count later.
        slideShowTime++;
        if (slideShowTime > 2) {
            setSlideHintShowed(context, true);
        } else {
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putInt("slide_show_time", slideShowTime);
            SharedPrefsCompat.apply(editor);
        }
    }

    public int getPmReceiveType() {
		return pmReceiveType;
	}

    public boolean isPmPush() {
		return pmPush;
	}

	public boolean isLocationPublic() {
		return locationPublic;
	}

	public int getLastChooseSex() {
		return lastChooseSex;
	}

	public boolean shouldShareWithWeixin()
	{	
        // Only the exact style "app" returns false. The default "normal", or any other string,
        // returns true.
        return !"app".equals(weixinShareStyle);
	}

	public void markGuideShown(){
		// Kept only in memory, so the guide counts as not shown after each process start.
		guideShown = true;
	}

	public boolean isGuideShown(){
		return guideShown;
	}

	private long lastTabRefreshTime = 0L;
    private long lastCategoryRefreshTime = 0L;

    @Override
    public void onUpdated(boolean success, int error) {
        // Called for auth updates after initStatistics registers this object. Messages are
        // refreshed only when logged in, and the web listeners get the login state either way.
        if (SpipeDataManager.getInstance().isLogin()) {
            refreshMessagesIfNeeded();
        }
        dispatchNightMode(SpipeDataManager.getInstance().isLogin());
    }
	
	@Override
	public void handleMsg(Message m) {
		super.handleMsg(m);
		// The settings are applied through the setters, which persist only changed values.
		// lastMessageCheckTime moves forward even when obj is not SettingsData, which starts the
		// one-hour wait in refreshMessagesIfNeeded.
		if (m.what == 7991){
		    if (m.obj instanceof SettingsFetchTask.SettingsData){
		        SettingsFetchTask.SettingsData settingsData = (SettingsFetchTask.SettingsData)m.obj;
		        setLocationPublic(settingsData.locationVisible);
		        setPmPush(settingsData.allowPush);
		        setPmReceiveType(settingsData.blockType);
		    }

		    lastMessageCheckTime = System.currentTimeMillis();
		}
		
	}
	
	public void setPmReceiveType(int pmReceiveType){
		if (this.pmReceiveType != pmReceiveType){
	    	this.pmReceiveType = pmReceiveType;
	    	
	    	SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putInt("pm_receive_type", this.pmReceiveType);
            SharedPrefsCompat.apply(editor);
	    }
		
	}
	
	public void setLocationPublic(boolean isLocationPublic) {
		if (this.locationPublic != isLocationPublic){
			this.locationPublic = isLocationPublic;
			
			SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
	        editor.putBoolean("location_public", this.locationPublic);
	        SharedPrefsCompat.apply(editor);
		}
	}

	private long lastMessageCheckTime = 0L;

	private long lastNetworkCheckTime = 0L;

    public void refreshMessagesIfNeeded(){
	    if (!SpipeDataManager.getInstance().isLogin()){
	        return;
        }

	    long now = System.currentTimeMillis();
	    // For example, if the last attempt never got a response, the next one can go out 5 minutes
	    // later once the last response is more than an hour old.
	    if (now - lastMessageCheckTime < 3600000L ||
                now - lastNetworkCheckTime < 5 * 60 * 1000 ||
                !NetworkUtils.isNetworkAvailable(context) ){
	        // not checking less than 5 minutes apart
            // if checked less than 1 hours, do not check.
            // 如果距上次校验在5分钟之内，不执行
	        return;
        }

	    fetchRemoteSettings();

    }

    public void fetchRemoteSettings(){
	    // Runs with no checks of its own and stamps the attempt time first. The task gets the UI
	    // handler, which delivers its result to handleMsg.
	    lastNetworkCheckTime = System.currentTimeMillis();
	    new SettingsFetchTask(this.uiHandler).start();
    }
	
	public void setPmPush(boolean pmPush) {
		if (this.pmPush != pmPush){
			this.pmPush = pmPush;
			
			SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
	        editor.putBoolean("pm_push", this.pmPush);
	        SharedPrefsCompat.apply(editor);
		}
	}

	@Override
    public Fragment createAccountFragment() {
        return new AccountSettingFragment();
    }

    @Override
    public Fragment createFragment() {
        // Always the login fragment, the same one getLoginFragment returns.
        return getLoginFragment();
    }

    public void setPendingState(boolean hasPendingState) {
        this.pendingState = hasPendingState;
    }

    public boolean hasPendingState() {
        return pendingState;
    }

    private boolean pendingState = false;

    @Override
    public CommentActivity.CommentViewFactory getCommentActivityConfig(Activity activity) {
        return new CommentBarTheme();
    }

    public boolean isShowDiscoveryRedPoint() {

        return showDiscoveryRedPoint;
    }

    private boolean showDiscoveryRedPoint = false;

    /**
     * The keys added to changedSettingKeys by this and the other user setters match the names read
     * in applyRepostSettings. They must stay in step.
     */
    public void setSaveListPosition(boolean checked)
    {
    	changedSettingKeys.add("save_position");
        saveListPosition = checked;
    }

    private boolean useBaiduLocation = false;
    private boolean nearbySexFilterTip = true;
    private boolean firstDislikeShow = true;
    private boolean shareHotCommentGuideShow = false;
    private boolean hasNewDongtai;

    public boolean hasNewDongtai() {
        return hasNewDongtai;
    }

    public void setHasNewDongtai(boolean hasNewDongtai) {
        // Written only on a change and read back by loadFromPrefs with a default of false.
        // saveToPrefs writes the same key.
        if (hasNewDongtai != this.hasNewDongtai) {
            this.hasNewDongtai = hasNewDongtai;
            SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
            editor.putBoolean("has_new_dongtai", this.hasNewDongtai);
            SharedPrefsCompat.apply(editor);
        }
    }

    public boolean isNearbySexFilterTip() {
		return nearbySexFilterTip;
	}

	public void markNearbySexFilterTipShown() {
		// Only ever sets the flag to true. loadFromPrefs reads it with a default of false, which
		// replaces the field's initial true.
		nearbySexFilterTip = true;
		SharedPreferences.Editor editor = getAppSharedPrefs(context).edit();
        editor.putBoolean("nearby_sex_filter_tip", true);
        SharedPrefsCompat.apply(editor);
	}


	public void setAutoPlayGif(boolean checked)
    {
    	// The key matches the one read in applyRepostSettings. The flag is written to preferences
    	// by saveToPrefs, not here.
    	changedSettingKeys.add("gif_auto_play");
    	autoPlayGif = checked;
    }

    public void setAutoPlayVideo(boolean checked)
    {
        // Recorded as "video_auto_play", the same name applyRepostSettings reads. Like the GIF
        // flag, it is persisted later by saveToPrefs.
        changedSettingKeys.add("video_auto_play");
        autoPlayVideo = checked;
    }
    
    public boolean isLocalTestChannel(){
        // Compares the channel reported by appContext, unlike isDebugOrLocalTest, which reads the
        // manifest and also accepts debug builds.
        return StringUtils.equal("local_test", appContext.getChannel());
    }

    private boolean recordVideoFirstTime = true;

}
