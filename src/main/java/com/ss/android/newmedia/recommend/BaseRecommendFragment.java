/*
 * Shows app recommendations as a paged banner gallery over a list of rows, first from the cached
 * JSON or subclass defaults, then from a network request whose results pass through
 * onBannersLoaded. That method splits banners by display type into the pager and the list, sets
 * placeholder and dot visibility and rebuilds the rows. After a successful load it starts a count
 * query whose answer returns through onCountsUpdated as row badges. Both adapters load images by
 * cache key, trying memory, then imageManager's storage, then a download, and match finished
 * bitmaps to views by the key stored as the image's tag.
 */
package com.ss.android.newmedia.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.loader.ImageLoaderAdapter;
import com.ss.android.common.load.MemoryCache;
import com.ss.android.common.ui.view.DotIndicator;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.ApiBannerInfo;
import com.ss.android.newmedia.data.Banner;
import com.ss.android.newmedia.query.BannerCallback;
import com.ss.android.newmedia.query.BannerHandler;
import com.ss.android.newmedia.query.CountCallback;
import com.ss.android.newmedia.query.CountHandler;
import com.ss.android.newmedia.query.NumberQueryThread;
import com.ss.android.newmedia.query.RecommendThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply openBanner for taps and onListBannersLoaded for API-backed list rows; views
 * must be bound in onCreateView before initViews runs from onActivityCreated.
 */
public abstract class BaseRecommendFragment extends BaseFragment implements
        CountCallback, BannerCallback {
    BannerAdapter bannerAdapter;
    RecommendListAdapter listAdapter;
    /**
     * Pager pages in response order; only onBannersLoaded refills it, and the pager adapter, the
     * click listener and the page listener all index into it.
     */
    protected List<Banner> banners = new ArrayList<Banner>();
    /**
     * List rows; the list adapter reads them by position and refreshListItems builds one row per
     * entry.
     */
    protected List<Banner> listBanners = new ArrayList<Banner>();
    /**
     * Badge counts keyed by banner name; new answers overwrite per name and entries are never
     * removed, so a name missing from a later answer keeps its old count.
     */
    protected HashMap<String, Integer> badgeCounts = new HashMap<String, Integer>();
    
    DotIndicator dotImageView;
    View dotContainer;
    /**
     * Pager page count as of the last onBannersLoaded, read by the page listener to size the dots.
     */
    int bannerCount = 1;
    /**
     * Index of the shown pager page, written by BannerPageChangeListener and read by
     * BannerClickListener to pick the banner to open.
     */
    int currentPage = 0;
    /**
     * Target size passed to imageManager when decoding banner and list images; set in initViews.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;
    public static final String JSON_APP_NAME = "app_name";
    private static final String RECOMMEND_URL = "http://api.example/in_app/app_recommend/";
    public static final String JSON_SCREEN_TYPE = "screen_type";
    public static final String JSON_DEFAULT_BANNER_NAME = "banner_default_name";
    public static final String JSON_DEFAULT_BANNER_APK_PACKAGE = "banner_default_package";
    public static final String JSON_DEFAULT_BANNER_APK_URL = "banner_default_url";
    
    String appName;
    /**
     * Overwritten in onActivityCreated whenever arguments exist; Bundle.getString gives null for a
     * missing key, so this default survives only without arguments.
     */
    String screenType = "android_hdpi";
    String tag;
    String defaultBannerName;
    String defaultBannerPackage;
    String defaultBannerUrl;

    private ViewPager viewPager;
    View galleryPlaceholder;
    View listPlaceholder;
    LinearLayout listContainer;

    AvatarCache imageManager;
    ImageCache bitmapTasks;
    /**
     * One listener for every pager view; it reads currentPage rather than the clicked view.
     */
    public View.OnClickListener onBannerClickListener = new BannerClickListener(this);
    View.OnClickListener itemClickListener = new ListItemClickListener(this);
    
    protected abstract void openBanner(Banner banner);
    protected abstract void onListBannersLoaded(final List<ApiBannerInfo> res);

    @Override
    public void onCountsUpdated(boolean success, int errCode, int req_id,
            String[] names, int[] counts) {
        // A failed or empty answer leaves badges as they are; names is indexed by the length of
        // counts, so it must hold at least as many entries.
        if (!success || counts == null)
            return;
        for (int i = 0; i < counts.length; ++i) {
            badgeCounts.put(names[i], counts[i]);
        }
        updateBadges();
    }

    @Override
    public void onBannersLoaded(boolean success, String jsonResponse,
            List<Banner> banners) {
        // A null list keeps the current content; a non-empty response is saved so the next
        // initViews can show it before the network answers.
        if (banners == null)
            return;
        if (!StringUtils.isEmpty(jsonResponse)) {
            AppConfig.getInstance().setRecommend(jsonResponse);
        }
        this.banners.clear();
        listBanners.clear();
        // display is compared case-insensitively and must be non-null; a banner matching neither
        // the banner type nor the list type is dropped.
        for (Banner banner : banners) {
            if (banner.display.equalsIgnoreCase(RecommendThread.bannerType)) {
                this.banners.add(banner);
            } else if (banner.display.equalsIgnoreCase(RecommendThread.listType)) {
                listBanners.add(banner);
            }
        }
        
        bannerCount = this.banners.size();
        // Visibility, traced: with pager banners the pager and placeholder both show; with none
        // but some list rows, both hide; with neither, the placeholder stays so its tap can still
        // offer the default download.
        if (bannerCount > 0) {
            viewPager.setVisibility(View.VISIBLE);
            galleryPlaceholder.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            if (listBanners.isEmpty()) {
                galleryPlaceholder.setVisibility(View.VISIBLE);
            } else {
                galleryPlaceholder.setVisibility(View.GONE);
            }
        }
        // Dots appear only for more than one page: for 3 banners, 3 dots with the first selected;
        // for 0 or 1 the dot row hides.
        if (bannerCount > 1) {
            dotContainer.setVisibility(View.VISIBLE);
            dotImageView.setDots(bannerCount, 0);
        } else {
            dotContainer.setVisibility(View.GONE);
        }
        if (listBanners.size() > 0) {
            listPlaceholder.setVisibility(View.GONE);
        } else {
            listPlaceholder.setVisibility(View.VISIBLE);
        }
        
        // Rows are rebuilt before the pager refresh; because getItemPosition answers
        // POSITION_NONE, notifyDataSetChanged rebuilds every page too.
        refreshListItems();
        bannerAdapter.notifyDataSetChanged();
        // The pager keeps its page across the change; the dots were reset to the first one.
        viewPager.setCurrentItem(0, false);
        
        // initViews passes false for cached and default data, so the API hook and count query run
        // only for results reported as successful.
        if (success) {
            ArrayList<ApiBannerInfo> res = null;
            for (Banner banner : listBanners) {
                // Only list rows whose action is API or API_LIST are passed on, as name and
                // display-name pairs; with none, res stays null and the hook is not called.
                if (banner.action.equalsIgnoreCase(Banner.ACTION_API) || 
                    banner.action.equalsIgnoreCase(Banner.ACTION_API_LIST)) {
                    if (res == null)
                        res = new ArrayList<ApiBannerInfo>();
                    res.add(new ApiBannerInfo(banner.name, banner.verboseName));
                }
            }
            if (res != null && res.size() > 0) {
                onListBannersLoaded(res);
            }
            
            // The recent-apps string goes to the count query, whose result comes back through
            // CountHandler into onCountsUpdated.
            String recentPackages = AppConfig.getInstance()
                    .getLocalRecentAppsString();
            CountHandler callback = new CountHandler(this);
            new NumberQueryThread(callback, recentPackages).start();
        }
    }
    
    protected int getLayoutId() {
        return R.layout.recommend_fragment;
    }
    
    /**
     * Order matters: the image helpers and both adapters must exist before cached or default
     * banners are shown, since onBannersLoaded uses both adapters and the views bound in
     * onCreateView.
     */
    protected void initViews() {
        
        bannerWidth = (int) ViewUtils.dip2Px(getActivity(), 150);
        bannerHeight = (int) ViewUtils.dip2Px(getActivity(), 120);
        bannerWidth = (int) ViewUtils.dip2Px(getActivity(), 320);
        bannerHeight = (int) ViewUtils.dip2Px(getActivity(), 400);
        imageManager = new AvatarCache(getActivity());
        bitmapTasks = new ImageCache();
        bannerAdapter = new BannerAdapter(getActivity());
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(new BannerPageChangeListener(this));

        galleryPlaceholder.setOnClickListener(new DownloadClickListener(this));

        listAdapter = new RecommendListAdapter(getActivity());

        // show the cached recommendation first, or the built-in defaults
        String recommendJson = AppConfig.getInstance().getRecommend();
        if (!StringUtils.isEmpty(recommendJson)) {
            ArrayList<Banner> banners = new ArrayList<Banner>();
            try {
                // A decode that returns false shows nothing; a parse exception is printed and
                // likewise leaves the earlier content.
                if (Banner.decode(new JSONObject(recommendJson), banners)) {
                    onBannersLoaded(false, recommendJson, banners);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        } else {
            List<Banner> banners = getDefaultBanners();
            if (banners != null) {
                onBannersLoaded(false, null, banners);
            }
        }
        // Without a network the cached or default content is all that shows; the thread reports
        // back through BannerHandler to onBannersLoaded.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            BannerHandler callback = new BannerHandler(this);
            // the thread takes the list's address; the app's name goes in it as app_name
            RecommendThread thread = new RecommendThread(callback,
                    RECOMMEND_URL + "?" + JSON_APP_NAME + "=" + appName, screenType);
            thread.start();
        }
    }
    
    /**
     * Banners shown when no cached response exists; subclasses override it, and null shows nothing
     * until the network load arrives.
     */
    protected List<Banner> getDefaultBanners() {
        return null;
    }
    
    /**
     * Each row is inflated anew with no recycled view, so every row gets a fresh holder and the
     * shared click listener; badge views are set not here but by updateBadges.
     */
    void refreshListItems() {
        listContainer.removeAllViews();
        for (int i = 0; i < listBanners.size(); i++) {
            View itemView = listAdapter.getView(i, null, listContainer);
            itemView.setOnClickListener(itemClickListener);
            listContainer.addView(itemView);
        }
        listContainer.invalidate();
    }

    /**
     * Reapplies badges from badgeCounts to every row holder. Traced: a missing name or a count of
     * 0 hides the badge, 7 shows 7, and 150 shows 99+.
     */
    protected void updateBadges() {
        int count = listContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = listContainer.getChildAt(i);
            Object o = itemView.getTag();
            if (o != null && o instanceof ListItemHolder) {
                ListItemHolder holder = (ListItemHolder)o;
                if (holder.banner.name != null && badgeCounts.get(holder.banner.name) != null) {
                    int num = badgeCounts.get(holder.banner.name).intValue();
                    String badge = null;
                    if (num > 0) {
                        if (num > 99) {
                            badge = "99+";
                        } else {
                            badge = String.valueOf(num);
                        }
                    }
                    if (badge != null) {
                        holder.number.setVisibility(View.VISIBLE);
                        holder.number.setText(badge);
                    } else {
                        holder.number.setVisibility(View.GONE);
                    }
                } else {
                    holder.number.setVisibility(View.GONE);
                }
            }
        }
        listContainer.invalidate();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle args = getArguments();
        // Without fragment arguments the hosting activity's intent extras are read instead, so
        // putRecommendArgs may fill either.
        if (args == null) {
            args = getActivity().getIntent().getExtras();
        }
        if (args != null) {
            appName = args.getString(JSON_APP_NAME);
            screenType = args.getString(JSON_SCREEN_TYPE);
            tag = args.getString("tag");
            defaultBannerName = args.getString(JSON_DEFAULT_BANNER_NAME);
            defaultBannerPackage = args.getString(JSON_DEFAULT_BANNER_APK_PACKAGE);
            defaultBannerUrl = args.getString(JSON_DEFAULT_BANNER_APK_URL);
        }
        // Runs after the fields above so the request built in initViews uses the loaded app name
        // and screen type.
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only binds views; initViews, called later from onActivityCreated, depends on these
        // fields being set.
        View root = inflater.inflate(getLayoutId(), container, false);
        dotContainer = root.findViewById(R.id.dot_container);
        dotImageView = (DotIndicator) root.findViewById(R.id.dot_imageview);
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        galleryPlaceholder = root.findViewById(R.id.gallery_placeholder);
        listPlaceholder = root.findViewById(R.id.list_placeholder);
        listContainer = (LinearLayout) root.findViewById(R.id.list_container);
        
        return root;
    }

    @Override
    public void onDestroy() {
        // The pager adapter is released before the base teardown and the download task cache after
        // it; both may be null if initViews never ran.
        if (bannerAdapter != null)
            bannerAdapter.onDestroy();
        super.onDestroy();
        if (bitmapTasks != null) {
            bitmapTasks.clear();
        }
    }
    
    @Override
    public void onResume() {
        // bannerAdapter is created in initViews from onActivityCreated, which precedes onResume
        // and onStop, so it is non-null here.
        bannerAdapter.onResume();
        super.onResume();
    }
    
    @Override
    public void onStop() {
        bannerAdapter.onStop();
        super.onStop();
    }
    
    /**
     * Per-page view state; position becomes -1 once the view is recycled, so lookups by position
     * skip it.
     */
    private static class BannerHolder {
        public int position;
        public ImageView image;
        public TextView desc;
    }
    
    /**
     * Row view state stored as the row's tag; it carries the banner for clicks and for badge
     * lookup.
     */
    static class ListItemHolder {
        public Banner banner;
        public ImageView image;
        public TextView title;
        public TextView desc;
        public TextView number;
        public ImageView arrow;
    }
    
    
    
    /**
     * Builds list rows for refreshListItems and loads their icons through the ImageLoaderAdapter
     * base, whose imageCache and imageLoader it uses.
     */
    class RecommendListAdapter extends ImageLoaderAdapter<String, String, Void, ImageView, Bitmap> {
        
        public RecommendListAdapter(Context context) {
            super(16, 16, 3);
            this.context = context;
        }

        @Override
        public int getCount() {
            return listBanners.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is offered; rows read listBanners directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = null;
            ListItemHolder holder = null;
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(
                        R.layout.item_for_recommend_list, null);
                holder = new ListItemHolder();
                holder.image = (ImageView)itemView.findViewById(R.id.imageview);
                holder.title = (TextView)itemView.findViewById(R.id.title);
                holder.desc = (TextView)itemView.findViewById(R.id.desc);
                holder.number = (TextView)itemView.findViewById(R.id.number);
                holder.arrow = (ImageView)itemView.findViewById(R.id.arrow);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ListItemHolder)itemView.getTag();
            }
            // The image's tag is set to the URL's cache key so onLoaded can find the row when the
            // bitmap arrives.
            Banner banner = listBanners.get(position);
            holder.banner = banner;
            String url = banner.imageUrl;
            String key = com.ss.android.utility.KeyUtils.toCacheKey(url);
            holder.title.setText(banner.verboseName);
            holder.desc.setText(banner.description);
            // Download banners get the download arrow; every other action gets the plain arrow.
            if (banner.action.equalsIgnoreCase(Banner.ACTION_DOWNLOAD)) {
                holder.arrow.setImageResource(R.drawable.icon_download_in_list);
            } else {
                holder.arrow.setImageResource(R.drawable.icon_arrow);
            }
            
            holder.image.setTag(key);
            // A positive resourceId uses a bundled image and skips loading entirely.
            if (banner.resourceId > 0) {
                holder.image.setImageResource(banner.resourceId);
            } else {
                loadImageInto(key, url, null, holder.image);
            }
            return itemView;
        }
        
        private final Context context;
        
        
        @Override
        public Bitmap loadInBackground(String key, String url, Void manager) {
            Bitmap bitmap = null;
            try {
                bitmap = decodeImage(key, url);
                if (bitmap == null) {
                    bitmap = fetchImage(key, url);
                }
            } catch (Throwable t) {
                Logger.w("BaseRecommendActivity", "load image error: " + t);
            }
            return bitmap;
        }
        
        /**
         * Reads the image for key from imageManager with the banner width and height as target
         * size; null when nothing is stored.
         */
        protected Bitmap decodeImage(String key, String url) {
            Bitmap bitmap = imageManager.getBitmap(key, bannerWidth, bannerHeight);
            return bitmap;
        }
        
        // downloads the image (at most 10 MB) into the local cache, then decodes it
        protected Bitmap fetchImage(String key, String url) {
            Bitmap bitmap = null;
            try {
                // The download writes to imageManager's paths for this key, so decodeImage can
                // then find it.
                String dir = imageManager.getImageDir(key);
                String fileName = imageManager.getImageName(key);
                UrlUtils.downloadImage(null, 10485760,
                        url, null, dir, imageManager.getInternalImageDir(key), 
                        fileName, null, bitmapTasks);
            } catch (Throwable t) {
                // A failed download returns null without trying to decode.
                return bitmap;
            }
            bitmap = decodeImage(key, url);
            return bitmap;
        }
        

        /**
         * A null key leaves the view as it is; a memory hit is shown at once, otherwise the load
         * is queued and finishes in onLoaded.
         */
        protected void loadImageInto(String key, String url, Void manager,
                ImageView v) {
            if (key == null)
                return;
            
            Bitmap bitmap = imageCache.get(key);
            if (bitmap != null) {
                v.setImageBitmap(bitmap);
                return;
            } else {
                imageLoader.loadData(key, url, null, v);
            }
        }


        /**
         * Returns at once when isViewValid is false. Every row is scanned, since any row whose
         * image tag equals the key takes the bitmap; a null bitmap is not cached but is still set,
         * clearing that image.
         */
        @Override
        public void onLoaded(String key, String url, Void manager, ImageView v,
                Bitmap b) {
            if (!isViewValid()) return;
            if (key != null && b != null)
                imageCache.put(key, b);
            if (key != null && listContainer != null) {
                int count = listContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View itemView = listContainer.getChildAt(i);
                    Object o = itemView.getTag();
                    if (o != null && o instanceof ListItemHolder) {
                        ListItemHolder holder = (ListItemHolder)o;
                        if (key.equals(holder.image.getTag())) {
                            holder.image.setImageBitmap(b);
                        }
                    }
                }
            }
        }
        
    }

    /**
     * Pager adapter that reuses page views and loads each page's image through its own
     * AsyncLoader, acting as that loader's proxy for background work and results.
     */
    class BannerAdapter extends PagerAdapter implements Lifecycle,
             AsyncLoader.LoaderProxy<String, String, Void, View, Bitmap> {
        boolean visible = true;
        boolean destroyed = false;
        /**
         * Pages removed by the pager, reused newest first by instantiateItem.
         */
        private LinkedList<View> recycledViews;
        /**
         * Views handed out by instantiateItem; onLoaded and loadImageAt search it for the view
         * showing a key or position.
         */
        private HashSet<View> visibleViews;
        private final Context context;
        MemoryCache<String, Bitmap> imageCache;
        AsyncLoader<String, String, Void, View, Bitmap> imageLoader;

        public BannerAdapter(Context context) {
            this.context = context;
            recycledViews = new LinkedList<View>();
            visibleViews = new HashSet<View>();
            imageCache = new MemoryCache<String, Bitmap>(3);
            imageLoader = new AsyncLoader<String, String, Void, View, Bitmap>(16, 3, this);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null)
                return;
            View view = (View) object;
            container.removeView(view);
            // The view is cleared before reuse so a late bitmap for its old key no longer matches
            // its image tag.
            recycledViews.addFirst(view);
            recycleView(view);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Reuses the most recently recycled view when one exists, else inflates; the view itself
         * is the page key checked by isViewFromObject.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (recycledViews.size() > 0) {
                view = recycledViews.removeFirst();
            }
            view = createBannerView(position, view, container);
            container.addView(view);
            visibleViews.add(view);
            return view;
        }

        void recycleView(View view) {
            BannerHolder holder = (BannerHolder) view.getTag();
            holder.position = -1;
            holder.image.setTag(null);
            holder.image.setImageDrawable(null);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        protected View createBannerView(int position, View convertView,
                ViewGroup parent) {
            View view = null;
            BannerHolder holder = null;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_as_banner, null);
                holder = new BannerHolder();
                holder.image = (ImageView) view.findViewById(R.id.imageview);
                holder.desc = (TextView) view.findViewById(R.id.item_desc);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (BannerHolder) convertView.getTag();
            }
            // Set on reuse as well; every page shares the fragment's banner click listener.
            view.setOnClickListener(onBannerClickListener);
            Banner banner = banners.get(position);
            String url = banner.imageUrl;
            String key = com.ss.android.utility.KeyUtils.toCacheKey(url);
            holder.position = position;
            holder.desc.setText(banner.description);
            // This key tag is what onLoaded and loadImageAt compare against.
            holder.image.setTag(key);
            loadBannerImage(key, url, view);
            return view;
        }

        @Override
        public void onResume() {
            imageLoader.resume();
        }

        /**
         * Called when a page is selected. Out-of-range positions and URLs with no key are ignored;
         * the view at that position is reloaded only if its image is still hidden, and a view
         * whose tag differs from the key ends the search.
         */
        public void loadImageAt(int position) {
            if (banners == null || position < 0 || position >= banners.size())
                return;
            Banner banner = banners.get(position);
            String url = banner.imageUrl;
            String key = com.ss.android.utility.KeyUtils.toCacheKey(url);
            if (key == null) {
                return;
            }
            
            Iterator<View> it = visibleViews.iterator();
            while (it.hasNext()) {
                View view = it.next();
                BannerHolder holder = (BannerHolder) view.getTag();
                if (holder.position == position) {
                    if (!(key.equals(holder.image.getTag()))) {
                        return;
                    }
                    if (holder.image.getVisibility() != View.VISIBLE) {
                        loadBannerImage(key, url, view);
                    }
                }
            }
        }

        /**
         * The description shows in place of the image until a bitmap is ready; a memory hit swaps
         * them at once, and a null key or empty URL leaves the description showing.
         */
        protected void loadBannerImage(String key, String url, View view) {
            BannerHolder holder = (BannerHolder) view.getTag();
            holder.desc.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.image.setTag(key);
            if (key == null)
                return;
            Bitmap bitmap = imageCache.get(key);
            if (bitmap != null) {
                holder.desc.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageBitmap(bitmap);
                return;
            }
            if (url != null && url.length() > 0) {
                imageLoader.loadData(key, url, null, view);
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
            imageCache.trim();
            imageLoader.pause();
        }

        @Override
        public void onDestroy() {
            imageCache.clear();
            imageLoader.stop();
        }


        /**
         * Called by the loader through LoaderProxy: stored copy first, download on a miss, any
         * Throwable logged with null returned.
         */
        @Override
        public Bitmap doInBackground(String key, String url, Void manager) {
            Bitmap bitmap = null;
            try {
                bitmap = decodeImage(key, url);
                if (bitmap == null) {
                    bitmap = fetchImage(key, url);
                }
            } catch (Throwable t) {
                Logger.w("BaseRecommendActivity", "load banner image error: " + t);
            }
            return bitmap;
        }
        protected Bitmap decodeImage(String key, String url) {
            Bitmap bitmap = imageManager.getBitmap(key, bannerWidth, bannerHeight);
            return bitmap;
        }
        // downloads the image (at most 10 MB) into the local cache, then decodes it
        protected Bitmap fetchImage(String key, String url) {
            Bitmap bitmap = null;
            try {
                UrlUtils.downloadImage(null, 10485760,
                        url, null, imageManager.getImageDir(key), imageManager.getInternalImageDir(key), 
                        imageManager.getImageName(key), null, bitmapTasks);
            } catch (Throwable t) {
                return bitmap;
            }
            bitmap = decodeImage(key, url);
            return bitmap;
        }
        /**
         * Returns at once when isViewValid is false; a non-null bitmap is cached and shown on
         * every tracked view whose image tag equals the key, and a null bitmap leaves descriptions
         * showing.
         */
        @Override
        public void onLoaded(String key, String url, Void manager, Collection<View> v,
                Bitmap bitmap) {
            if (!isViewValid()) return;
            
            if (key != null && bitmap != null) {
                imageCache.put(key, bitmap);
                Iterator<View> it = visibleViews.iterator();
                while (it.hasNext()) {
                    View view = it.next();
                    BannerHolder holder = (BannerHolder) view.getTag();
                    Object currentKey = holder.image.getTag();
                    if (currentKey != null && key.equals(currentKey)) {
                        holder.desc.setVisibility(View.GONE);
                        holder.image.setVisibility(View.VISIBLE);
                        holder.image.setImageBitmap(bitmap);
                    }
                }
            }
        }

    }


}
