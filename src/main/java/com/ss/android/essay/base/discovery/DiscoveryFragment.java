/*
 * Shows a discovery screen: a list of channels under a swipeable banner header, a tip view for
 * loading, empty and no-connection states, and a game entry button. Views are found in
 * onCreateView, and adapters, the banner header and the image loader are wired in
 * onActivityCreated, which then shows whatever DiscoveryListManager already holds. Later data
 * arrives as EventBus events, registered for the life of the view, that rebuild the list and
 * banners. The banner pager advances itself through a WeakHandler message sent 3000 ms after each
 * banner update or page selection. currentPage is shared by the pager callbacks, the dot
 * indicators, the banner tip and BannerClickListener.
 */
package com.ss.android.essay.base.discovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.activity.ui.ActivityDetailActivity;
import com.ss.android.essay.base.activity.ui.ActivityShowActivity;
import com.ss.android.essay.base.channel.DiscoveryListManager;
import com.ss.android.essay.base.channel.adapter.ChannelAdapter;
import com.ss.android.essay.base.channel.adapter.ChannelViewHolder;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.channel.model.ChannelItem;
import com.ss.android.essay.base.channel.ui.ChannelActivity;
import com.ss.android.essay.base.detail.ui.DetailActivity;
import com.ss.android.essay.base.web.SimpleBrowserActivity;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.BannerItem;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.view.SpinnerDrawable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DiscoveryFragment extends BaseFragment implements ViewPager.OnPageChangeListener, WeakHandler.HandlerCallback {
    
    /**
     * Singleton set in onActivityCreated; RetryClickListener reads this field directly, so it is
     * null before then.
     */
    protected DiscoveryListManager channelManager;

    /**
     * Index of the banner shown. It is set to 0 on every banner update and set again in
     * onPageSelected, and BannerClickListener uses it to pick the tapped banner.
     */
    int currentPage = 0;
    
    protected ChannelAdapter channelAdapter;
    protected SpipeDataManager userManager;
    protected AppData appConfig;

    private TextView tipView;
    private TextView bannerTip;
    private ListView listView;
    private View gameEntryView;
    private SSViewPager bannerPager;
    private BannerAdapter bannerAdapter;
    private LinearLayout dotLayout;
    private RelativeLayout bottomBar;
    private ViewGroup bannerContainer;
    /**
     * Gray filter in night mode, otherwise null; it is applied to every banner page when that page
     * is instantiated.
     */
    private ColorFilter bannerColorFilter;
    /**
     * Loads banner images; paused in onStop, resumed in onResume and released in onDestroyView.
     */
    private ImageLoader bannerSlideshow;
    
    private boolean nightMode;
    /**
     * Last value from onHiddenChanged; onPause and onResume skip row timing while hidden because
     * onHiddenChanged has already paused it.
     */
    private boolean hidden;
    /**
     * Display width in pixels; banner heights are scaled from it.
     */
    private int screenWidth;
    
    /**
     * Indicator dots shown in dotLayout, resized by obtainDotViews with type 1, with surplus dots
     * kept in recycledDots.
     */
    private View[] bannerDots = null;
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Rebuilt from scratch by each refreshList call and handed to channelAdapter.
     */
    private List<Object> items = new ArrayList<Object>();
    
    private List<View> recycledDots = new LinkedList<View>();
    
    private View.OnClickListener retryListener = new RetryClickListener(this);
    private View.OnClickListener gameEntryListener = new GameEntryClickListener(this);
    
    /**
     * Pager adapter whose pages are the views in dotViews: one ImageView per banner, built by
     * obtainDotViews with type 0 and reused when pages are rebuilt. setBanners must run before
     * notifyDataSetChanged so the view array, the placeholders and the banner list all have the
     * same length.
     */
    class BannerAdapter extends PagerAdapter {

        private View[] dotViews = null;
        /**
         * One loading drawable per banner position, made lazily and discarded whenever
         * setBannerCount runs.
         */
        private Drawable[] placeholders = null;
        protected List<BannerItem> banners;
        
        private final View.OnClickListener clickListener = new BannerClickListener(this);
        
        /**
         * This adapter's own pool of surplus page views, separate from the fragment's pool of
         * dots.
         */
        private List<View> recycledDots = new LinkedList<View>();
        
        private BannerAdapter() {
            banners = new ArrayList<BannerItem>();
        }
        
        final DiscoveryFragment getFragment() {
            return DiscoveryFragment.this;
        }
        
        /**
         * Parses the text after pos as a long, trimming spaces, and returns 0 when that fails for
         * any reason. For example "bar:12" with pos 4 gives 12 and "bar:x" gives 0. Callers treat
         * zero or less as no id.
         */
        private long parseBannerId(String uri, int pos) {
            long id = 0;
            try {
                id = Long.parseLong(uri.substring(pos).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }

        /**
         * The returned drawable shows the spinner at level 0 and the fail image at level 1.
         */
        private Drawable createLoadingDrawable(Resources res) {
            SpinnerDrawable spinner = new SpinnerDrawable(
                    res.getDrawable(R.drawable.scroll_banner_loading_circle),
                    res.getDrawable(R.drawable.scroll_banner_loading_eyes)
            );
            Drawable fail = res.getDrawable(R.drawable.banner_load_fail);
            LevelListDrawable d = new LevelListDrawable();
            d.addLevel(0, 0, spinner);
            d.addLevel(1, 1, fail);
            return d;
        }
        
        /**
         * Caches the drawable per position so returning to a page reuses it; placeholders must
         * already be sized by setBannerCount.
         */
        private Drawable getPlaceholder(View v, int pos) {
            if (placeholders[pos] != null) return placeholders[pos];
            Resources res = v.getResources();
            placeholders[pos] = createLoadingDrawable(res);
            return placeholders[pos];
        }
    
        private void loadBanner(int pos, ImageView imageView) {
            BannerItem banner = banners.get(pos);
            if (banner != null) {
                imageView.setImageDrawable(getPlaceholder(imageView, pos));
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Keeps the image's aspect ratio at full screen width: a 640 by 200 image on a
                // 1080 px wide screen gives 1080 * 200 / 640 = 337.5, truncated to 337.
                lp.height = (int) (1.0f * banner.image.mHeight * screenWidth / banner.image.mWidth);
                imageView.setLayoutParams(lp);
                // The whole header container takes the height of the page loaded most recently.
                setBannerHeight(lp.height);
                bannerSlideshow.bindImage(imageView, banner.image, false);
            }
        }
        
        /**
         * A zero, negative or unparsable id opens the activity list, and a positive one opens that
         * activity's detail screen. The logged value is the parsed id either way.
         */
        void openActivityBanner(BannerItem banner) {
            long activityId = parseBannerId(banner.url, "activity:".length());
            if (activityId <= 0) {
                Intent i = new Intent(getActivity(), ActivityShowActivity.class);
                startActivity(i);
            } else {
                Intent i = new Intent(getActivity(), ActivityDetailActivity.class);
                i.putExtra("activity_id", activityId);
                startActivity(i);
            }
            EventLogger.onEvent(getActivity(), "enter_Activities", "click_banner", activityId, 0);
        }
        
        /**
         * The whole banner URL is the browser's data; a title extra is added only when the banner
         * has a non-empty title.
         */
        void openBrowserBanner(BannerItem banner) {
            Intent i = new Intent(getActivity(), SimpleBrowserActivity.class);
            i.setData(Uri.parse(banner.url));
            if (!StringUtils.isEmpty(banner.title)) {
                i.putExtra("title", banner.title);
            }
            startActivity(i);
        }
        
        /**
         * Resizes the page views through this adapter's own pool and gives each one the banner
         * click listener. It also clears all cached placeholders, because a position may now
         * belong to a different banner.
         */
        private void setBannerCount(int count) {
            dotViews = obtainDotViews(0, dotViews, count, recycledDots);
            for (int i = 0; i < count; i++) {
                dotViews[i].setOnClickListener(clickListener);
            }
            placeholders = new Drawable[count];
        }
        
        void startDownload(BannerItem banner) {
            String id;
            try {
                // Everything after the first nine characters, the length of "download:", is used
                // as the download id.
                id = banner.url.substring("download:".length());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            UrlUtils.startDownload(id, null, getActivity(), true);
        }

        final void openBarBanner(BannerItem banner) {
            long barId = parseBannerId(banner.url, "bar:".length());
            if (barId > 0) {
                // The label is 1-based: at currentPage 2 it reads find_banner_3. The id is
                // narrowed to int when the channel opens.
                EventLogger.onEvent(getActivity(), "enter_bar", "find_banner_" + (currentPage +  1), barId, 0);
                ChannelActivity.start(getActivity(), (int)barId, "bar_find");
            }
        }
    
        final void openDetailBanner(BannerItem banner) {
            long id = parseBannerId(banner.url, "detail:".length());
            // Non-positive or unparsable ids are ignored; a valid one opens DetailActivity, which
            // is told to fetch the item by id.
            if (id > 0) {
                Context context = getActivity();
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("get_detail_by_id", true);
                intent.putExtra("detail_id", id);
                context.startActivity(intent);
            }
        }
        
        /**
         * Returns null for a position outside the view array, and instantiateItem then returns
         * null as the page object.
         */
        protected View getBannerView(int position) {
            if (position >= 0 && position < dotViews.length) return dotViews[position];
            else return null;
        }
    
        /**
         * Resizes the views first, then copies the elements into the adapter's own list. A null
         * argument changes nothing and returns false.
         */
        public boolean setBanners(List<BannerItem> banners) {
            if (banners != null) {
                setBannerCount(banners.size());
                this.banners.clear();
                this.banners.addAll(banners);
                return true;
            } else {
                return false;
            }
        }
    
        public BannerItem getBanner(int position) {
            return banners.get(position);
        }
    
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(getBannerView(position));
        }
    
        @Override
        public int getCount() {
            return banners.size();
        }
    
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged,
            // so a new banner list is rebound to the reused views.
            return POSITION_NONE;
        }
    
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getBannerView(position);
            if (v == null) {
                return null;
            } else {
                loadBanner(position, (ImageView) v);
                ((ImageView) v).setColorFilter(bannerColorFilter);
                // A reused view can still be attached to an earlier parent, and a view may have
                // only one parent, so it is detached before being added.
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ( (ViewGroup) parent).removeView(v);
                }
                container.addView(v);
                return v;
            }
        }
    
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Copies the channels whose visible flag is set, in iteration order, into a new list.
     */
    private Collection<ChannelInfo> filterSubscribed(Collection<ChannelInfo> channels) {
        Collection<ChannelInfo> result = new ArrayList<ChannelInfo>();
        for (ChannelInfo ci : channels) {
            if (ci.visible) {
                result.add(ci);
            }
        }
        return result;
    }
    
    /**
     * Sizes the entire banner header; updateBanner passes WRAP_CONTENT when there are no banners.
     */
    private void setBannerHeight(int height) {
        ViewGroup.LayoutParams lp = bannerContainer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = height;
        bannerContainer.setLayoutParams(lp);
    }
    
    private void initBannerHeader(ListView lv, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The list is passed for layout params only; the header is attached by addHeaderView
        // below. onActivityCreated calls this before listView.setAdapter, the order that older
        // ListView versions require for headers.
        bannerContainer = (ViewGroup) inflater.inflate(R.layout.scroll_banner_layout, lv, false);
        
        bottomBar = (RelativeLayout)bannerContainer.findViewById(R.id.bottom_bar_layout);
        bannerPager = (SSViewPager) bannerContainer.findViewById(R.id.scroll_banner);
        dotLayout = (LinearLayout) bannerContainer.findViewById(R.id.dot_layout);
        bannerPager.setOnPageChangeListener(this);
        bannerTip = (TextView) bannerContainer.findViewById(R.id.banner_tip);

        lv.addHeaderView(bannerContainer);
    }
    
    private void updateBanner(List<BannerItem> banners) {
        // A null list leaves the pager, dots and timer as they were.
        if (banners != null) {
            // Returns the pager to the first page so it matches currentPage after the update.
            bannerPager.setCurrentItem(0, false);
            // Pending auto-scroll is cancelled here and rescheduled only when there are banners,
            // so an empty list leaves none pending.
            cancelAutoScroll();
            currentPage = 0;
            int count = banners.size();
            bannerAdapter.setBanners(banners);
            bannerAdapter.notifyDataSetChanged();
            refreshDots(banners);
            if (count > 0) {
                scheduleAutoScroll();
                if (bannerPager.getVisibility() == View.GONE) {
                    bannerPager.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (bannerPager.getVisibility() == View.VISIBLE) {
                    bannerPager.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);
                }
                setBannerHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
    
    // Resizes the view array to count, moving surplus views (up to six) to the recycled list
    // and filling new slots from the recycled list before creating fresh views.
    private View[] obtainDotViews(int type, View[] oldViews, int count, List<View> recycled) {
        // A fresh array is allocated up front, but it is used only when the length changes; an
        // equal length returns the old array itself.
        View[] dotViews = new View[count];
        if (oldViews == null) 
            oldViews = new View[0];
            
        int oldLength = oldViews.length;
        if (oldLength == count) {
            return oldViews;
        } else {
            int recycledSize = recycled.size();
            // Shrinking keeps the first count views and pools the rest until the pool holds six.
            // With 5 old views, count 2 and a pool of 4, views 2 and 3 are pooled and view 4 is
            // dropped.
            if (oldLength >= count) {
                System.arraycopy(oldViews, 0, dotViews, 0, count);
                for (int i = count; i < oldLength; ++i) {
                    recycled.add(oldViews[i]);
                    ++ recycledSize;
                    if (recycledSize >= 6) break;
                }
                oldViews = dotViews;
                return oldViews;
            } else {
                int i = 0;
                if (oldLength > 0) {
                    System.arraycopy(oldViews, 0, dotViews, 0, oldLength);
                    i += oldLength;
                }
                // Pool views fill a slot only while its index is below the pool size. With 2 old
                // views, a pool of 4 and count 5, slots 2 and 3 come from the pool and slot 4 is
                // created.
                for (int j = i; j < recycledSize && j < count; ++j) {
                    dotViews[j] = recycled.get(0);
                    recycled.remove(0);
                    i = j + 1;
                }
                if (type == 1) {
                    // Dots are square, with a 10 dp right margin, and all new dots share this one
                    // params object.
                    int pointSize = getResources().getDimensionPixelSize(R.dimen.banner_point_size);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSize, pointSize);
                    lp.rightMargin = (int) ViewUtils.dip2Px(getActivity(), 10.0f);
                    for (int j = i; j < count; ++j) {
                        dotViews[j] = createDotView();
                        dotViews[j].setLayoutParams(lp);
                    }
                } else {
                    // Type 0 builds the banner page ImageViews, stretched to fit.
                    for (int j = i; j < count; ++j) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dotViews[j] = new ImageView(getActivity());
                        dotViews[j].setLayoutParams(params);
                        ((ImageView)dotViews[j]).setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                }
                oldViews = dotViews;
                return oldViews;
            }
        }
    }
    
    private void refreshDots(List<BannerItem> banners) {
        int count = banners.size();
        // The layout is emptied and refilled in array order, so dot i sits at child index i, which
        // onPageSelected relies on.
        dotLayout.removeAllViews();

        bannerDots = obtainDotViews(1, bannerDots, count, recycledDots);
        
        if (count != 0) {
            for (int i = 0; i < count; ++i) {
                View dotView = bannerDots[i];
                // currentPage is 0 after updateBanner, so with at least one banner this index and
                // the tip lookup below are in range; with none, the tip keeps its old text.
                if (i == currentPage) {
                    dotView.setSelected(true);
                } else {
                    dotView.setSelected(false);
                }
                ViewParent parent = dotView.getParent();
                if (parent != null) {
                    ((ViewGroup)parent).removeView(dotView);
                }
                dotLayout.addView(bannerDots[i]);
            }
            bannerTip.setText(banners.get(currentPage).title);
        }
    }
    
    private View createDotView() {
        View dot = new View(getActivity());
        // The background is fixed when the dot is made, so recycled dots keep the look of the mode
        // they were made in.
        dot.setBackgroundResource(nightMode ? R.drawable.bg_banner_point_night : R.drawable.bg_banner_point);
        return dot;
    }
    
    private void scheduleAutoScroll() {
        // Uses the message code that handleMsg checks, delayed by 3000 ms.
        handler.sendEmptyMessageDelayed(0x3e8, 3000);
    }
    
    private void cancelAutoScroll() {
        // Called before each schedule so at most one advance is pending.
        handler.removeMessages(0x3e8);
    }
    
    private void updateContent() {
        // With channels cached, the list is shown, and banners are shown only if there are some.
        // With no channels, the tip shows a loading image while a request runs, or a tap-to-retry
        // prompt otherwise.
        if (!channelManager.channels.isEmpty()) {
            refreshList();
            if (!channelManager.banners.isEmpty()) {
                updateBanner(channelManager.banners);
            }
        } else {
            if (channelManager.isRequesting()) {
                int resId = nightMode ? R.drawable.ugc_tip_loading_essay_night : R.drawable.ugc_tip_loading_essay;
                tipView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                tipView.setText(null);
                tipView.setOnClickListener(null);
            } else {
                int resId = nightMode ? R.drawable.ugc_tip_no_connection_night : R.drawable.ugc_tip_no_connection;
                tipView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                tipView.setText(R.string.click_to_retry);
                tipView.setOnClickListener(retryListener);
            }
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private void refreshList() {
        items.clear();
        List<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
        channelInfos.addAll(filterSubscribed(channelManager.channels.values()));
        // Ordering comes from ChannelInfo's own comparison.
        Collections.sort(channelInfos);
        int subscribedCount = 0;
        int size = channelInfos.size();
        // Counts only the subscribed channels before the first unsubscribed one, and only the
        // channels after those are listed. For sorted flags S, S, U, U, S the count is 2 and the
        // items are U, U, S.
        for (int i = 0; i < size; ++i) {
            if (channelInfos.get(i).subscribed) {
                subscribedCount++;
            } else {
                break;
            }
        }

        if (subscribedCount < size) {
            items.addAll(ChannelItem.wrapAll(channelInfos.subList(subscribedCount, size)));
        }

        channelAdapter.replaceItems(items);
        channelAdapter.notifyDataSetChanged();
    }
    
    /**
     * Only rows attached to the list are visited; rows whose tag is a ChannelViewHolder report
     * their stay time. resumeChildViews below is its pair and marks an enter time.
     */
    private void pauseChildViews() {
        int cnt = listView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            View child = listView.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && (tag instanceof ChannelViewHolder)) {
                ((ChannelViewHolder)tag).reportStayTime();
            }
        }
    }
    
    private void resumeChildViews() {
        int cnt = listView.getChildCount();
        for (int i = 0; i < cnt; ++i) {
            View child = listView.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && (tag instanceof ChannelViewHolder)) {
                ((ChannelViewHolder)tag).markEnterTime();
            }
        }
    }
    
    /**
     * Reached from GameEntryClickListener; it logs the tap, then either asks for login or opens
     * the game page.
     */
    final void openGameEntry() {
        EventLogger.onEvent(getActivity(), "enter_game", "find");
        // Without login, the game opens from onActivityResult after EssayLoginActivity returns with
        // request code 1002.
        if (appConfig.isGameNeedLogin() && (!userManager.isLogin())) {
            Activity activity = getActivity();
            ViewUtils.showToast(activity, R.string.ugc_toast_setting_need_login, Gravity.CENTER);
            Intent intent = new Intent(activity, EssayLoginActivity.class);
            startActivityForResult(intent, 1002);
        } else {
            openGameBrowser();
        }
    }

    private void openGameBrowser() {
        Activity activity = getActivity();
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // Every ${device_id} in the configured URL is replaced, and a null device id becomes the
        // text "null".
        String gameUrl = appConfig.getGameUrl().replace("${device_id}", String.valueOf(deviceId));
        Intent intent = new Intent(getActivity(), SimpleBrowserActivity.class);
        intent.putExtra("title", activity.getString(R.string.game_entry));
        intent.setData(Uri.parse(gameUrl));
        startActivity(intent);
    }
    
    // Advances the banner; wraps to the first page without animation.
    @Override
    public void handleMsg(Message msg) {
        // Ignored unless isViewValid passes and the code is the auto-scroll one.
        if (isViewValid() && 0x3e8 == msg.what) {
            currentPage = bannerPager.getCurrentItem();
            int i = currentPage + 1;
            boolean animateSwitch;
            // With 3 banners, page 2 wraps to 0 and page 0 moves to 1. No new message is sent
            // here; the page change calls onPageSelected, which schedules the next one.
            if (i >= bannerAdapter.getCount()) {
                i = 0;
                animateSwitch = false;
            } else {
                animateSwitch = true;
            }
            bannerPager.setCurrentItem(i, animateSwitch);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Config is loaded before night mode and the game settings are read from it below.
        appConfig = AppData.initAdSdkIfNeeded();
        userManager = SpipeDataManager.getInstance();
        nightMode = appConfig.isNightMode();
        if (nightMode) {
            bannerColorFilter = AppData.getGrayColorFilter();
        }
        String gameTitle = appConfig.getGameTitle();
        String gameUrl = appConfig.getGameUrl();
        if (StringUtils.isEmpty(gameTitle) || StringUtils.isEmpty(gameUrl)) {
            // The game entry is hidden unless both a title and a URL are configured.
            gameEntryView.setVisibility(View.GONE);
        } else {
            gameEntryView.setVisibility(View.VISIBLE);
        }
        FragmentActivity activity = getActivity();
        channelManager = DiscoveryListManager.getInstance(activity);
        ImageCache bannerImageMemCache = new ImageCache();
        Resources res = getResources();
        initBannerHeader(listView, getActivity());
        // This local width bounds the image loader only; the field of the same name is set further
        // down.
        int screenWidth = res.getDisplayMetrics().widthPixels;
        bannerSlideshow = new ImageLoader(activity, bannerImageMemCache, 4, 8, 2, new AvatarCache(activity), screenWidth, (int)ViewUtils.dip2Px(activity, 500.0f));
        bannerAdapter = new BannerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        channelAdapter = new ChannelAdapter(activity);
        listView.setAdapter(channelAdapter);
        listView.setRecyclerListener(channelAdapter);
        // loadBanner scales page heights by this field; the new adapter has no banners yet, so no
        // page is built before it is set.
        this.screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        updateContent();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request is handled, and the game opens based on the current login state
        // rather than the result code.
        if (requestCode == 1002) {
            if (userManager.isLogin()) {
                openGameBrowser();
            }
            return;
        }
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.discovery_fragment, container, false);
        listView = (ListView)root.findViewById(R.id.listview);
        tipView = (TextView)root.findViewById(R.id.ugc_tip);
        gameEntryView = root.findViewById(R.id.game_entry);
        gameEntryView.setOnClickListener(gameEntryListener);
        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this);
        return root;
    }

    public void onDestroyView() {
        super.onDestroyView();
        if (bannerSlideshow != null)
            bannerSlideshow.release();
        // Stops auto-scroll so no advance reaches the pager after its view is gone.
        cancelAutoScroll();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(DiscoveryListManager.SubscribeEvent event) {
        if (isViewValid()) {
            ChannelInfo info = channelManager.getChannel(event.categoryId);
            // A failure toast is shown only when event.subscribe is false, worded by the channel's
            // current flag: subscribe_failed if it is not subscribed, otherwise
            // unsubscribe_failed.
            if (!event.subscribe) {
                ViewUtils.showToast(getActivity(), !info.subscribed ? R.string.subscribe_failed : R.string.unsubscribe_failed);
            }
            refreshList();
        }
    }

    public void onEvent(DiscoveryListManager.DiscoveryData event) {
        if (isViewValid()) {
            // On a successful load, an empty channel map shows the empty tip; otherwise the tip is
            // hidden and the list rebuilt. On failure, the retry tip appears only when nothing is
            // cached, and the old list stays.
            if (event.loaded) {
                if (channelManager.channels.isEmpty()) {
                    int resId = appConfig.isNightMode() ? R.drawable.ugc_tip_empty_list_night : R.drawable.ugc_tip_empty_list;
                    tipView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(null);
                    tipView.setOnClickListener(null);
                } else {
                    tipView.setVisibility(View.INVISIBLE);
                }
                refreshList();
            } else {
                if (channelManager.channels.isEmpty()) {
                    int resId = appConfig.isNightMode() ? R.drawable.ugc_tip_no_connection_night : R.drawable.ugc_tip_no_connection;
                    tipView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                    tipView.setText(R.string.click_to_retry);
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setOnClickListener(retryListener);
                } else {
                    tipView.setVisibility(View.INVISIBLE);
                }
            }
            // Runs for both outcomes; a null list from the manager leaves the banners unchanged.
            updateBanner(channelManager.getBanners());
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (hidden) {
            pauseChildViews();
        } else {
            // onPause and onResume read the same hidden flag, so rows are timed only once.
            resumeChildViews();
        }
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // The new dot is selected before the old one is cleared, and currentPage is updated last
        // because its old value names the dot to clear. Moving from 1 to 2 selects dot 2, clears
        // dot 1 and sets currentPage to 2.
        View dotView = dotLayout.getChildAt(position);
        if (dotView != null) {
           dotView.setSelected(true);
        }
        bannerTip.setText(bannerAdapter.getBanner(position).title);
        dotView = dotLayout.getChildAt(currentPage);
        if (dotView != null) {
           dotView.setSelected(false);
        }
        // Restarting the timer makes every selection, manual or automatic, wait a full 3000 ms
        // before the next advance.
        cancelAutoScroll();
        scheduleAutoScroll();
        currentPage = position;
    }

    public void onPause() {
        super.onPause();
        if (!hidden) {
            pauseChildViews();
        }
    }

    public void onResume() {
        super.onResume();
        // Only the image loader resumes here; auto-scroll stays off until the next banner update
        // or page selection.
        if (bannerSlideshow != null)
            bannerSlideshow.resume();
        if (!hidden) {
            resumeChildViews();
        }
    }

    public void onStop() {
        super.onStop();
        if (bannerSlideshow != null)
            bannerSlideshow.pause();
        cancelAutoScroll();
    }

}
