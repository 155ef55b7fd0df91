/*
 * Builds the rows of the essay feed and runs inline video playback from list scroll and visibility
 * events. getViewItems turns each FeedItem into a stack of parts chosen by its viewType and essay
 * kind, and records in positionById the adapter count at that moment, which getPosition reads
 * back. Scroll callbacks pause or sync videos. When scrolling stops, or 500 ms after the list
 * attaches, playMostVisible starts the most visible video holder. Selection lives in each essay's
 * sortOrder2: holders set it to 1, getItems collects those items and onLoadingChanged resets all
 * of them to 0.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.os.PowerManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.activity.ui.AbsActivityDetailFragment;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.BaseViewHolder;
import com.ss.android.essay.base.feed.adapter.multipart.MultipartAdapter;
import com.ss.android.essay.base.feed.adapter.multipart.VideoContentViewHolder;
import com.ss.android.essay.base.feed.data.AdEssay;
import com.ss.android.essay.base.feed.data.ArticleEssay;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment;
import com.ss.android.essay.base.feed.ui.FeedListFragment.FeedListAdapter;
import com.ss.android.essay.base.popup.IdleAction;
import com.ss.android.essay.base.share.essay.EssayActionManager;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.sdk.ItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EssayListAdapter extends FeedListAdapter
  implements Lifecycle, AbsActivityDetailFragment.ActivityAdapter, BaseFeedFragment.FeedListCallback
{
  /**
   * Static scratch buffers handed to ViewUtils.visibleRatio, so that measuring does not allocate;
   * every adapter instance shares them.
   */
  private static final Point tmpPoint = new Point();
  private static final int[] tmpLocation = new int[2];
  private Activity activity;
  private FeedItemCallback essayCallback;
  private final boolean showDetail;
  private EssayActionManager shareHelper;
  private final boolean showActions;
  private final int layoutMode;
  private final String fromId;
  private final String fromPage;
  private AppData appConfig;
  private PowerManager.WakeLock wakeLock = null;
  /**
   * Snapshot of appConfig.applyActivityFlags, compared again in onPauseVideos to detect a changed
   * setting.
   */
  private boolean loadImagesOnWifi = true;
  /**
   * The default of 18 is replaced in the constructor by appConfig.getTopIconSize().
   */
  private int textSizeMode = 18;
  private boolean useEssayHeader = false;
  private boolean showHeaderBar = false;
  private boolean showMyEssays = false;
  /**
   * Passed to each HeaderInfoPart built afterwards, so changing it affects only parts created
   * later.
   */
  public boolean enabled = false;
  /**
   * Select mode, set by onLoadingChanged and read through isExpanded by MyEssayInfoPart to show
   * the selector button.
   */
  public boolean expanded = false;
  /**
   * Gate for playMostVisible: onListIdle sets it to false and onListDetached sets it back to true.
   */
  private boolean isVisible = true;
  /**
   * Maps item.category to the adapter count recorded when that item's parts were built, so items
   * sharing a category overwrite each other.
   */
  private final HashMap<String, Integer> positionById = new HashMap();
  private final int scrollOffset;
  private int contentWidth;
  private String categoryName;
  /**
   * Stays null unless the app is in night mode, and is handed to the image-bearing parts.
   */
  private ColorFilter colorFilter;
  private NotifyingImageLoader prefetcher;
  private ImageCache imageLoader;

  public EssayListAdapter(Activity activity, boolean useEssayHeader, FeedItemCallback essayCallback, EssayActionManager shareHelper, String categoryName, boolean showMyEssays, int scrollOffset, String fromPage, String fromId, boolean showDetail, int layoutMode)
  {
    // Delegates with showActions false, so QuickCommentPart is never added for adapters built this
    // way.
    this(activity, useEssayHeader, essayCallback, shareHelper, categoryName, showMyEssays, scrollOffset, fromPage, fromId, showDetail, layoutMode, false);
  }

  public EssayListAdapter(Activity activity, boolean useEssayHeader, FeedItemCallback essayCallback, EssayActionManager shareHelper, String categoryName, boolean showMyEssays, int scrollOffset, String fromPage, String fromId, boolean showDetail, int layoutMode, boolean showActions)
  {
    super(activity);
    this.activity = activity;
    this.essayCallback = essayCallback;
    this.shareHelper = shareHelper;
    this.appConfig = AppData.initAdSdkIfNeeded();
    this.loadImagesOnWifi = this.appConfig.applyActivityFlags((Context) activity);
    this.textSizeMode = this.appConfig.getTopIconSize();
    this.useEssayHeader = useEssayHeader;
    this.categoryName = categoryName;
    this.fromPage = fromPage;
    this.fromId = fromId;
    this.scrollOffset = scrollOffset;
    this.layoutMode = layoutMode;
    this.wakeLock = createWakeLock(this.activity);
    Resources resources = activity.getResources();
    // Usable image width, which is the screen width minus the list padding: a 1080 px screen with
    // 30 px padding gives 1050.
    this.contentWidth = (resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelOffset(R.dimen.list_large_image_padding));
    if (this.appConfig.isNightMode())
      this.colorFilter = AppData.getNightColorFilter();
    this.showMyEssays = showMyEssays;
    this.showDetail = showDetail;
    AppData.initAdSdkIfNeeded().getGlMaxTextureSize();
    this.showActions = showActions;
    this.imageLoader = new ImageCache();
    ShareIconManager shareIconManager = new ShareIconManager(this.activity);
    // One prefetcher is shared by every VideoContentPart and follows the lifecycle through
    // onResume, onPause and onDestroy.
    this.prefetcher = new NotifyingImageLoader(this.activity, this.imageLoader, 10, 10, 5, shareIconManager, 100, 100, -1);
    this.prefetcher.setProgressEnabled(true);
  }

  /**
   * The fraction returned here is compared against 0.7 in playMostVisible, with scrollOffset
   * passed through to the measurement.
   */
  private float measureVisibleRatio(View view)
  {
    return ViewUtils.visibleRatio(this.activity, view, this.scrollOffset, tmpPoint, tmpLocation);
  }

  // Items matching one of the first three list entries get the fixed types 1001-1003
  private int getViewType(FeedItem item)
  {
    // With a null item or essay the result is 0, and without showMyEssays it is the essay's label.
    int type = 0;
    if ((item != null) && (item.essay != null))
    {
      Essay essay = item.essay;
      if (this.showMyEssays)
      {
        FeedItem firstItem = getItemAt(0);
        // The match is by remoteId rather than position, so a later duplicate of entry 0 still
        // gets 1001, and when entries 0 and 1 share an id, 1001 wins.
        if ((firstItem != null) && (firstItem.essay != null) && (firstItem.essay.remoteId == essay.remoteId))
          return 1001;
        FeedItem secondItem = getItemAt(1);
        if ((secondItem != null) && (secondItem.essay != null) && (secondItem.essay.remoteId == essay.remoteId))
          return 1002;
        FeedItem thirdItem = getItemAt(2);
        if ((thirdItem != null) && (thirdItem.essay != null) && (thirdItem.essay.remoteId == essay.remoteId))
          return 1003;
      }
      type = essay.label;
    }
    return type;
  }

  // Plays the video that is the most visible one (more than 70% shown) and pauses all others
  final void playMostVisible(AbsListView listView)
  {
    // While the list is hidden nothing is started.
    if (!this.isVisible)
      return;
    int count = listView.getChildCount();
    int bestIndex = -1;
    float bestRatio = 0.0F;
    // Ties keep the earlier child because the comparison is strict, and the threshold is 0.7:
    // ratios 0.5, 0.8, 0.8 choose index 1, while all ratios at or below 0.7 leave bestIndex at -1.
    for (int k = 0; k < count; k++)
    {
      Object tag = listView.getChildAt(k).getTag();
      float ratio;
      if ((tag instanceof VideoContentViewHolder) && (ratio = measureVisibleRatio(((VideoContentViewHolder)tag).getCoverView())) > bestRatio && ratio > 0.7F)
      {
        bestIndex = k;
        bestRatio = ratio;
      }
    }
    // Second pass: only the chosen holder may start, and only if shouldAutoPlay agrees; every
    // other video holder is paused, which includes all of them when none qualified.
    for (int m = 0; m < count; m++)
    {
      Object tag = listView.getChildAt(m).getTag();
      if ((tag instanceof VideoContentViewHolder))
      {
        VideoContentViewHolder videoHolder = (VideoContentViewHolder)tag;
        if (bestIndex == m)
        {
          if (videoHolder.shouldAutoPlay(this.appConfig))
            videoHolder.bindVideo(this.activity, false, false);
        }
        else
          videoHolder.pauseIfPlaying();
      }
    }
  }

  private void stopVideo()
  {
    // Does nothing when the activity has no player.
    VideoPlayController videoPlayController = getVideoPlayer();
    if (videoPlayController != null)
      videoPlayController.syncPosition();
  }

  private VideoPlayController getVideoPlayer()
  {
    return VideoPlayerContext.getPlayerFrom(this.activity);
  }

  public PowerManager.WakeLock createWakeLock(Context context)
  {
    // The lock is only created here and is handed to every VideoContentPart, which decides when to
    // use it.
    return ((PowerManager)context.getSystemService("power")).newWakeLock(536870922, "MyWakelockTag");
  }

  // Searches upwards from the middle visible row for an item of view type 1
  @Override
  public FeedItem findItem(ListView listView)
  {
    if (listView == null)
      return null;
    // Midpoint of the visible rows, adjusted for header views: first 2, last 10 and 1 header give
    // 5.
    int i = (listView.getLastVisiblePosition() + listView.getFirstVisiblePosition()) / 2 - listView.getHeaderViewsCount();
    // The loop stops before position 0, so the first item is never examined, and a negative
    // midpoint clamped to 0 runs no iterations.
    for (int position = i < 0 ? 0 : i; position > 0; position--)
    {
      MultipartAdapter.ViewItem viewItem = getViewItem(position);
      // Only parts carrying an essayRef can be tested for viewType 1.
      if ((viewItem instanceof BaseEssayPart))
      {
        FeedItem feedItem = ((BaseEssayPart)viewItem).essayRef;
        if (feedItem.viewType == 1)
          return feedItem;
      }
    }
    return null;
  }

  @Override
  protected List<MultipartAdapter.ViewItem> getViewItems(FeedItem item)
  {
    ArrayList parts = new ArrayList();
    // Recorded before any part is added, so the stored value is this item's first adapter
    // position.
    this.positionById.put(item.category, Integer.valueOf(getCount()));
    // viewType 0 becomes the last-refresh marker and 8 the login card, and ads need viewType 5
    // together with an AdEssay.
    if (item.viewType == 0)
    {
      parts.add(new LastRefreshPart());
    }
    else if (item.viewType == 8)
    {
      parts.add(new LoginItemPart());
    }
    else if ((item.viewType == 5) && (item.essay != null) && ((item.essay instanceof AdEssay)))
    {
      parts.add(new AdPart(item, this.contentWidth, this));
    }
    else if ((item.essay != null) && (item.essay.type == ItemType.ARTICLE) && ((item.essay instanceof ArticleEssay)))
    {
      // A multi-image article with at least two thumbnails uses the image layout, and any other
      // article uses the plain essence item.
      if ((item.essay.isMultiImage) && (item.essay.thumbImages.size() > 1))
        parts.add(new EssenceImagePart(item, this.colorFilter, this));
      else
        parts.add(new EssenceItemPart(item, this.colorFilter));
    }
    else if ((item.essay != null) && (item.essay.type == ItemType.ESSAY))
    {
      if (this.useEssayHeader)
        parts.add(new MyEssayInfoPart(item, this.categoryName, this, this.essayCallback));
      else
        parts.add(new HeaderInfoPart(item, this.categoryName, this.colorFilter, this.enabled, getViewType(item), this.essayCallback, this.showDetail, this.layoutMode, this.showActions, this));
      if ((!StringUtils.isEmpty(item.essay.content)) || (item.essay.activity != null))
        parts.add(new TextContentPart(item, this.showHeaderBar, this.essayCallback, this.categoryName, this));
      if ((item.isExpanded()) && (!StringUtils.isEmpty(item.essay.categoryName)))
        parts.add(new ChannelNamePart(item, this.essayCallback, this.categoryName, this.fromPage, this.fromId));
      // Media choice: multi-image wins over video, and images that carry a video get a
      // VideoContentPart flagged true instead of a still image.
      if (item.essay.isMultiImage)
      {
        parts.add(new MultiImagePart(item, this.colorFilter, this.categoryName, this.essayCallback));
      }
      else if (item.essay.isVideo)
      {
        parts.add(new VideoContentPart(item, this.categoryName, this.contentWidth, this.colorFilter, false, this.wakeLock, this.prefetcher));
      }
      else if (item.essay.hasImages())
      {
        if ((item.essay != null) && (item.essay.hasVideo()))
          parts.add(new VideoContentPart(item, this.categoryName, this.contentWidth, this.colorFilter, true, this.wakeLock, this.prefetcher));
        else
          parts.add(new ImageContentPart(item, this.categoryName, this.contentWidth, this.colorFilter));
      }
      if (!item.essay.comments.isEmpty())
        parts.add(new HotCommentsPart(item, this.categoryName, this.essayCallback));
      if ((item.isQuickComment()) && (this.showActions))
        parts.add(new QuickCommentPart(item));
      // The operation bar appears only for staff essays on the local test channel.
      if ((AppData.initAdSdkIfNeeded().isLocalTestChannel()) && (item.essay.isStaff))
        parts.add(new OperationBarPart(item));
      // Audit rows (viewType 7) replace the usual bottom action bar.
      if (item.viewType == 7)
        parts.add(new AuditBarPart(item));
      else
        parts.add(new BottomBarPart(item, this.shareHelper, this.essayCallback, this.categoryName, this.useEssayHeader));
    }
    return parts;
  }

  @Override
  public void onResume()
  {
    if (this.prefetcher != null)
      this.prefetcher.resume();
  }

  @Override
  public void recycleView(View view)
  {
    if (view == null)
      return;
    // Views whose holder implements Refreshable refresh themselves when recycled.
    Object tag = view.getTag();
    if ((tag != null) && ((tag instanceof Refreshable)))
      ((Refreshable)tag).refresh();
  }

  @Override
  public void onListAttached(AbsListView listView)
  {
    // The delay lets the rows lay out before visibility is measured.
    listView.postDelayed(new ScrollCheckTask(this, listView), 500L);
  }

  @Override
  public void onScrollStateChange(AbsListView listView, int scrollState)
  {
    // State 0 is AbsListView's idle state, so autoplay is chosen only once scrolling settles,
    // while the player position is synced on every state change.
    if (scrollState == 0)
      playMostVisible(listView);
    stopVideo();
  }

  @Override
  public void onScrolled(AbsListView listView, int left, int top, int oldLeft, int oldTop)
  {
    stopVideo();
  }

  @Override
  public void setItems(List<FeedItem> items)
  {
    // clear also empties positionById, so positions are rebuilt from the new items.
    clear();
    addItems(items);
  }

  @Override
  public void onLoadingChanged(boolean loading)
  {
    // Entering or leaving select mode drops every selection. Every item must carry an essay here.
    this.expanded = loading;
    int count = getItemCount();
    for (int j = 0; j < count; j++)
      ((FeedItem)getItemAt(j)).essay.sortOrder2 = 0;
    // The same event is posted by MyEssayInfoHolder.toggleSelected after a selection changes.
    de.greenrobot.event.EventBus.getDefault().post(new IdleAction());
    // Rebinding lets MyEssayInfoHolders show or hide their selector for the new mode.
    notifyDataSetChanged();
  }

  @Override
  public void setInteractive(boolean interactive)
  {
    this.showHeaderBar = interactive;
  }

  @Override
  public int getPosition(FeedItem item)
  {
    // Returns 0 for a null item, an unknown category or a negative stored value, so 0 can also
    // mean not found.
    int position = 0;
    if (item != null)
    {
      Integer storedPosition = this.positionById.get(item.category);
      if (storedPosition != null)
      {
        position = storedPosition.intValue();
        if (position < 0)
          position = 0;
      }
    }
    return position;
  }

  @Override
  public void onStop()
  {
  }

  @Override
  public void onListDetached(AbsListView listView)
  {
    Logger.d("EssayListAdapter", "onShow is called");
    // Marks the list visible, tells the shown holders, then schedules a new autoplay check. A
    // holder implementing both interfaces receives onShow twice.
    this.isVisible = true;
    int count = listView.getChildCount();
    for (int j = 0; j < count; j++)
    {
      Object tag = listView.getChildAt(j).getTag();
      if ((tag instanceof VisibilityListener))
        ((VisibilityListener)tag).onShow();
      if ((tag instanceof VisibilityAware))
        ((VisibilityAware)tag).onShow();
    }
    onListAttached(listView);
  }

  @Override
  public void setExpired(boolean expired)
  {
    // Switches getViewType to the 1001-1003 numbering for header parts built after this call.
    this.showMyEssays = expired;
  }

  @Override
  public void onPause()
  {
    if (this.prefetcher != null)
      this.prefetcher.pause();
  }

  @Override
  public void onListIdle(AbsListView listView)
  {
    Logger.d("EssayListAdapter", "onHide is called");
    // After this, playMostVisible does nothing until onListDetached marks the list visible again.
    // Every video on screen is paused.
    this.isVisible = false;
    int count = listView.getChildCount();
    for (int j = 0; j < count; j++)
    {
      Object tag = listView.getChildAt(j).getTag();
      if ((tag instanceof VideoContentViewHolder))
        ((VideoContentViewHolder)tag).pauseIfPlaying();
      if ((tag instanceof VisibilityListener))
        ((VisibilityListener)tag).onHide();
      if ((tag instanceof VisibilityAware))
        ((VisibilityAware)tag).onHide();
    }
  }

  @Override
  public void onDestroy()
  {
    if (this.prefetcher != null)
      this.prefetcher.release();
  }

  @Override
  public void onListScrolled(AbsListView listView)
  {
    // Any scroll movement pauses every video holder on screen.
    int count = listView.getChildCount();
    for (int j = 0; j < count; j++)
    {
      Object tag = listView.getChildAt(j).getTag();
      if ((tag instanceof VideoContentViewHolder))
        ((VideoContentViewHolder)tag).pauseIfPlaying();
    }
  }

  @Override
  public void clear()
  {
    super.clear();
    this.positionById.clear();
  }

  @Override
  public List<FeedItem> getItems()
  {
    // Returns only the items whose essay has sortOrder2 equal to 1, which
    // MyEssayInfoHolder.toggleSelected sets.
    int count = getItemCount();
    ArrayList selectedItems = new ArrayList();
    for (int j = 0; j < count; j++)
    {
      FeedItem feedItem = getItemAt(j);
      if (feedItem.essay.sortOrder2 == 1)
        selectedItems.add(feedItem);
    }
    return selectedItems;
  }

  @Override
  protected int getLayoutTypeCount()
  {
    // The part view types shown here (7, 9, 11, 12) lie below this count.
    return 16;
  }

  // Refreshes the list when the image or text size settings have changed
  @Override
  public void onPauseVideos()
  {
    // Re-reads both settings and rebinds the list only when at least one of them differs from the
    // stored snapshot.
    boolean changed = false;
    boolean loadImages = this.appConfig.applyActivityFlags((Context) this.activity);
    if (loadImages != this.loadImagesOnWifi)
    {
      this.loadImagesOnWifi = loadImages;
      changed = true;
    }
    int textSize = this.appConfig.getTopIconSize();
    if (textSize != this.textSizeMode)
    {
      this.textSizeMode = textSize;
      changed = true;
    }
    if (changed)
      notifyDataSetChanged();
  }

  public int getTextSizeModeValue()
  {
    return this.textSizeMode;
  }

  public boolean isExpanded()
  {
    return this.expanded;
  }

  @Override
  public void onMovedToScrapHeap(View view)
  {
    // Scrapped rows unbind and receive onHide; VisibilityAware holders are not notified here.
    if (view != null)
    {
      Object tag = view.getTag();
      if (tag != null)
      {
        if ((tag instanceof BaseViewHolder))
          ((BaseViewHolder)tag).onUnbind();
        if ((tag instanceof VisibilityListener))
          ((VisibilityListener)tag).onHide();
      }
    }
  }

  /**
   * Implemented by holders that recycleView refreshes.
   */
  public static abstract interface Refreshable
  {
    public abstract void refresh();
  }

  /**
   * Receives onShow from onListDetached and onHide from onListIdle and onMovedToScrapHeap.
   */
  public static abstract interface VisibilityListener
  {
    public abstract void onShow();

    public abstract void onHide();
  }

  /**
   * Gets the same calls as VisibilityListener, except on scrap.
   */
  public static abstract interface VisibilityAware
  {
    public abstract void onShow();

    public abstract void onHide();
  }
}
