/*
 * Binds images to ImageViews. bindImage and displayImage try memoryCache and then secondaryCache;
 * on a miss they show a pooled placeholder, mark the view in pendingViews and queue the key with
 * asyncLoader. Through LoaderAdapter, loadImage finds the file on disk or downloads it, then
 * decodes and scales it, and deliverResult gives the result to each waiting view whose tag still
 * equals the key and caches it. Download progress goes through MessageProgressCallback to a
 * main-looper handler, where handleMsg raises the placeholder's level. A view's tag ties it to its
 * current request, so rebinding a view makes older results skip it.
 */
package com.ss.android.newmedia.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.load.MemoryCache;
import com.ss.android.common.util.ObjectCache;
import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ProgressCallback;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.utility.KeyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class ImageLoader
  implements WeakHandler.HandlerCallback
{
  static final Bitmap PLACEHOLDER_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
  /**
   * This is the shared value stored for every key in pendingViews, which acts only as a set of
   * waiting views; because the map is weak-keyed, collected views drop out on their own.
   */
  final Object loadingTag = new Object();
  /**
   * Holds placeholders pooled by recycleView, which bindImage reuses newest-first instead of
   * creating new wrappers.
   */
  final LinkedList<PlaceholderDrawable> recycledDrawables = new LinkedList<>();
  final WeakHashMap<ImageView, Object> pendingViews = new WeakHashMap<>();
  final int placeholderResId;
  /**
   * When true, images are scaled to maxWidth and their height is cropped; when false, they are
   * scaled by maxHeight and their width is cropped (see loadBitmapFromFile).
   */
  final boolean fitWidth;
  final ImageCache pool;
  final AvatarCache pathProvider;
  final Context appContext;
  final Resources resources;
  protected final int maxWidth;
  final int maxHeight;
  final ProgressCallback<String> progressCallback;
  MemoryCache<String, Bitmap> memoryCache;
  /**
   * Starts as null; each lookup tries memoryCache first and falls back to this cache when it is
   * set, and deliverResult fills both.
   */
  ObjectCache<String, Bitmap> secondaryCache = null;
  AsyncLoader<String, ImageInfo, Boolean, ImageView, LoadResult> asyncLoader;
  AsyncLoader.LoaderProxy<String, ImageInfo, Boolean, ImageView, LoadResult> loaderAdapter;
  /**
   * Uses the main looper, so handleMsg runs on the main thread whatever thread posts progress.
   */
  final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
  /**
   * ALWAYS by default; under any other policy, loadImage downloads only on Wi-Fi or for forced
   * requests.
   */
  LoadImagePolicy loadPolicy;
  private boolean progressEnabled;
  /**
   * Cleared by release() and set again by resume(); displayImage, bindImage, deliverResult and
   * handleMsg do nothing while it is false.
   */
  boolean alive;
  boolean resumed;

  /**
   * Delegates with no placeholder (0) and width fitting.
   */
  public ImageLoader(Context paramContext, ImageCache paramImageCache, int paramInt1, int paramInt2, int paramInt3, AvatarCache paramAvatarCache, int paramInt4, int paramInt5)
  {
    this(paramContext, paramImageCache, paramInt1, paramInt2, paramInt3, paramAvatarCache, paramInt4, paramInt5, 0, true);
  }

  /**
   * Delegates with a placeholder resource and width fitting.
   */
  public ImageLoader(Context paramContext, ImageCache paramImageCache, int paramInt1, int paramInt2, int paramInt3, AvatarCache paramAvatarCache, int paramInt4, int paramInt5, int paramInt6)
  {
    this(paramContext, paramImageCache, paramInt1, paramInt2, paramInt3, paramAvatarCache, paramInt4, paramInt5, paramInt6, true);
  }

  /**
   * paramInt1 sizes the memory cache, paramInt2 and paramInt3 go to AsyncLoader unchanged,
   * paramInt4 and paramInt5 are the maximum width and height, and paramInt6 is a placeholder
   * drawable id used only when positive. The fitted dimension must be positive; the other may be
   * zero, which means no crop.
   */
  public ImageLoader(Context paramContext, ImageCache paramImageCache, int paramInt1, int paramInt2, int paramInt3, AvatarCache paramAvatarCache, int paramInt4, int paramInt5, int paramInt6, boolean paramBoolean)
  {
    // Keeps only the application context, so a long-lived loader holds no Activity.
    this.appContext = paramContext.getApplicationContext();
    this.resources = this.appContext.getResources();
    this.maxWidth = paramInt4;
    this.maxHeight = paramInt5;
    this.pool = paramImageCache;
    this.pathProvider = paramAvatarCache;
    this.loadPolicy = LoadImagePolicy.ALWAYS;
    this.placeholderResId = paramInt6;
    this.fitWidth = paramBoolean;
    if ((paramBoolean) && (this.maxWidth <= 0))
      throw new IllegalArgumentException("fitWidth but maxWidth is not positive");
    if ((!paramBoolean) && (this.maxHeight <= 0))
      throw new IllegalArgumentException("fitHeight but maxHeight is not positive");
    this.progressCallback = new MessageProgressCallback(this);
    this.memoryCache = new MemoryCache<>(paramInt1);
    this.loaderAdapter = new LoaderAdapter(this);
    this.asyncLoader = new AsyncLoader<>(paramInt2, paramInt3, this.loaderAdapter);
    this.alive = true;
    this.resumed = true;
  }

  /**
   * Maps the URL through KeyUtils.toCacheKey first; when that key is null, the method returns null
   * without reading either cache.
   */
  public Bitmap getCachedBitmap(String paramString)
  {
    String str = KeyUtils.toCacheKey(paramString);
    Bitmap localBitmap = null;
    if (str != null)
    {
      localBitmap = this.memoryCache.get(str);
      if ((localBitmap == null) && (this.secondaryCache != null))
        localBitmap = this.secondaryCache.get(str);
    }
    return localBitmap;
  }

  /**
   * Decodes the file for a paramInt1 x paramInt2 target and crops it rather than distorting it. An
   * exception during decoding returns null, while a failed crop keeps the uncropped bitmap.
   */
  public Bitmap loadBitmapFromFile(boolean paramBoolean, int paramInt1, int paramInt2, String paramString)
  {
    Bitmap localBitmap;
    try
    {
      if (paramBoolean)
      {
        if (paramInt2 <= 0)
        {
          localBitmap = BitmapUtils.decodeForWidth(paramString, paramInt1);
        }
        else
        {
          localBitmap = BitmapUtils.decodeForWidth(paramString, paramInt1);
          if (localBitmap != null)
          {
            try
            {
              // Example: with limits 600x1000 and a decoded 300x900 bitmap, the scaled height is
              // 900*600/300 = 1800 > 1000, so the top 300 x (300*1000/600 = 500) pixels are kept.
              int i1 = localBitmap.getWidth();
              // crop the bottom when the scaled height exceeds the limit
              if ((int)(localBitmap.getHeight() * (paramInt1 * 1.0F) / i1) > paramInt2)
                localBitmap = Bitmap.createBitmap(localBitmap, 0, 0, i1, (int)(i1 * 1.0F * paramInt2 / paramInt1));
            }
            catch (Exception localException2)
            {
            }
          }
        }
      }
      else
      {
        // Height mode decodes against paramInt2 and crops only when paramInt1 is positive.
        localBitmap = BitmapUtils.decodeBitmap(paramString, 1000, paramInt2);
        if ((paramInt1 > 0) && (localBitmap != null))
        {
          try
          {
            int i = localBitmap.getWidth();
            int j = localBitmap.getHeight();
            // crop both sides evenly when the scaled width exceeds the limit
            if ((int)(paramInt2 * 1.0F * i / j) > paramInt1)
            {
              // Example: with limits 300x400 and a decoded 800x400 bitmap, the scaled width is 800
              // > 300, so k = 400*300/400 = 300 columns are kept, starting at (800-300)/2 = 250.
              int k = (int)(j * 1.0F * paramInt1 / paramInt2);
              localBitmap = Bitmap.createBitmap(localBitmap, (i - k) / 2, 0, k, j);
            }
          }
          catch (Exception localException3)
          {
          }
        }
      }
    }
    catch (Exception localException1)
    {
      localBitmap = null;
    }
    return localBitmap;
  }

  /**
   * Called from LoaderAdapter.doInBackground; paramBoolean forces a download whatever the network
   * type or policy, unless there is no network. The method returns a path result for supported
   * GIFs and videos, a bitmap result otherwise, or null; every Throwable, including out-of-memory,
   * is logged and turned into null.
   */
  LoadResult loadImage(String paramString, ImageInfo paramImageInfo, boolean paramBoolean)
  {
    try
    {
      String str1 = this.pathProvider.getImagePath(paramString);
      String str2 = this.pathProvider.getInternalImagePath(paramString);
      StringBuffer localStringBuffer1 = new StringBuffer(str1);
      StringBuffer localStringBuffer2 = new StringBuffer(str2);
      File localFile1 = new File(str1);
      File localFile2 = new File(str2);
      // A copy at either the external or the internal path counts as already on disk, and then no
      // download is tried.
      boolean loaded = (localFile1.isFile()) || (localFile2.isFile());
      NetworkUtils.NetworkType localNetworkType = NetworkUtils.getNetworkType(this.appContext);
      // Example: a file not on disk, an unforced request, a mobile network and a policy other than
      // ALWAYS give no download, so null is returned.
      boolean canDownload = (!loaded) && ((paramBoolean) || (localNetworkType == NetworkUtils.NetworkType.WIFI) || (this.loadPolicy == LoadImagePolicy.ALWAYS)) && (localNetworkType != NetworkUtils.NetworkType.NONE);
      if ((!loaded) && (canDownload))
      {
        String str3 = this.pathProvider.getImageDir(paramString);
        String str4 = this.pathProvider.getInternalImageDir(paramString);
        String str5 = this.pathProvider.getImageName(paramString);
        StringBuffer localStringBuffer3 = new StringBuffer(str3);
        StringBuffer localStringBuffer4 = new StringBuffer(str4);
        StringBuffer localStringBuffer5 = new StringBuffer(str5);
        // Videos also get a second set of paths derived from the extra key, which are passed with
        // the buffers to VideoFileCallback.
        String str6 = paramImageInfo.getExtraKey();
        String str7 = this.pathProvider.getImagePath(str6);
        String str8 = this.pathProvider.getInternalImagePath(str6);
        String str9 = this.pathProvider.getImageDir(str6);
        String str10 = this.pathProvider.getInternalImageDir(str6);
        String str11 = this.pathProvider.getImageName(str6);
        // Progress is reported only after setProgressEnabled(true); otherwise a null callback is
        // passed.
        ProgressCallback<String> localCallback = null;
        if (this.progressEnabled)
          localCallback = this.progressCallback;
        if (paramImageInfo.mIsVideo)
          loaded = UrlUtils.downloadWithCallback(this.appContext, -1, paramImageInfo.mUri, paramImageInfo.mUrlList, localStringBuffer3, localStringBuffer4, localStringBuffer5, localCallback, paramString, this.pool, new VideoFileCallback(this, str6, localStringBuffer3, str9, localStringBuffer4, str10, localStringBuffer5, str11, localStringBuffer1, str7, localStringBuffer2, str8));
        else
          loaded = UrlUtils.downloadImage(this.appContext, -1, paramImageInfo.mUri, paramImageInfo.mUrlList, str3, str4, str5, localCallback, paramString, this.pool);
      }
      // The paths are read back from the buffers that VideoFileCallback also received, not from
      // str1 and str2.
      String str12 = localStringBuffer1.toString();
      String str13 = localStringBuffer2.toString();
      if (!loaded)
        return null;
      // The external file wins; the internal path is used only when the external one is not a
      // file.
      File localFile3 = new File(str12);
      if (!localFile3.isFile())
      {
        localFile3 = new File(str13);
        str12 = str13;
      }
      if (!localFile3.isFile())
        return null;
      // Supported GIFs and videos are returned as a path for the subclass hooks; both support
      // checks are false in this class.
      if ((isGifSupported()) && (paramImageInfo.mIsGif))
        return new LoadResult(str12);
      if ((isVideoSupported()) && (paramImageInfo.mIsVideo))
        return new LoadResult(str12);
      int k = this.maxWidth;
      int m = this.maxHeight;
      // A fixed display size in the info overrides the loader's maximum width and height.
      if ((paramImageInfo != null) && (paramImageInfo.isFixedDisplaySize()))
      {
        k = paramImageInfo.mWidth;
        m = paramImageInfo.mHeight;
      }
      // Re-encoding as JPEG at quality 80 and decoding back as purgeable RGB_565 gives a
      // 2-byte-per-pixel bitmap. If decoding returned null, compress throws and the catch returns
      // null.
      Bitmap localBitmap = loadBitmapFromFile(this.fitWidth, k, m, str12);
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      localBitmap.compress(Bitmap.CompressFormat.JPEG, 80, localByteArrayOutputStream);
      localBitmap.recycle();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      localByteArrayOutputStream.close();
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localOptions.inPurgeable = true;
      localOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      Bitmap localBitmap2 = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
      return new LoadResult(localBitmap2);
    }
    catch (Throwable localThrowable)
    {
      Logger.d("ImageLoader", "loadImage exception " + localThrowable);
    }
    return null;
  }

  /**
   * Detaches a view from its request. When the view shows a placeholder, the placeholder is pooled
   * and the view is cleared, so two views never display the same pooled drawable.
   */
  public void recycleView(ImageView paramImageView)
  {
    if (paramImageView == null)
      return;
    this.pendingViews.remove(paramImageView);
    if (this.placeholderResId > 0)
    {
      Drawable localDrawable = paramImageView.getDrawable();
      if (localDrawable instanceof PlaceholderDrawable)
      {
        PlaceholderDrawable localPlaceholderDrawable = (PlaceholderDrawable)localDrawable;
        this.recycledDrawables.add(localPlaceholderDrawable);
        paramImageView.setImageDrawable(null);
      }
    }
  }

  /**
   * Unlike bindImage, this skips the cache and the placeholder and always queues a forced load.
   * The tag is set only when paramBoolean is true, and deliverResult updates only views whose tag
   * equals the key. A null key calls onVideoFrameLoaded with nulls and queues nothing.
   */
  public void displayImage(ImageView paramImageView, ImageInfo paramImageInfo, boolean paramBoolean)
  {
    if ((!this.alive) || (paramImageView == null))
      return;
    recycleView(paramImageView);
    String str = null;
    if (paramImageInfo != null)
      str = paramImageInfo.mKey;
    if (str == null)
    {
      onVideoFrameLoaded(str, paramImageView, null);
      return;
    }
    if (paramBoolean)
      paramImageView.setTag(str);
    this.pendingViews.put(paramImageView, this.loadingTag);
    this.asyncLoader.loadData(str, paramImageInfo, Boolean.valueOf(true), paramImageView);
  }

  /**
   * Subclass hook called from handleMsg for each pending view, with the key and a 0..99
   * percentage, whether or not the view's tag matches.
   */
  protected void onLoadProgress(ImageView paramImageView, String paramString, int paramInt)
  {
  }

  /**
   * Subclasses return true to receive videos as a file path through onVideoFrameLoaded instead of
   * a bitmap.
   */
  protected boolean isVideoSupported()
  {
    return false;
  }

  /**
   * Wraps the two strings in an ImageInfo and binds it without forcing a download.
   */
  public void displayUrl(ImageView paramImageView, String paramString1, String paramString2)
  {
    bindImage(paramImageView, new ImageInfo(paramString1, paramString2), false);
  }

  /**
   * Receives the file path of a video result; displayImage also calls it with a null key and null
   * path when there is nothing to load.
   */
  protected void onVideoFrameLoaded(String paramString1, ImageView paramImageView, String paramString2)
  {
  }

  /**
   * paramBoolean tells whether a bitmap was set; bindImage calls it on a cache hit or a null key,
   * and deliverResult after each matching view.
   */
  protected void onImageLoaded(String paramString, ImageView paramImageView, boolean paramBoolean)
  {
  }

  /**
   * Receives every view that waited on paramString; a view whose tag changed was rebound and is
   * skipped. The background level becomes 2 when a bitmap is set and 1 on failure, the same as in
   * bindImage.
   */
  void deliverResult(String paramString, ImageInfo paramImageInfo, Collection<ImageView> paramCollection, LoadResult paramLoadResult)
  {
    if ((!this.alive) || (paramString == null) || (paramCollection == null))
      return;
    Bitmap localBitmap = null;
    String localPath = null;
    if (paramLoadResult != null)
    {
      localBitmap = paramLoadResult.bitmap;
      localPath = paramLoadResult.path;
    }
    // Queued requests always carry a non-null info, since bindImage and displayImage return before
    // queuing when the key is null.
    boolean isGif = (isGifSupported()) && (paramImageInfo.mIsGif);
    boolean isVideo = (isVideoSupported()) && (paramImageInfo.mIsVideo);
    boolean delivered = false;
    for (ImageView localImageView : paramCollection)
    {
      if (!paramString.equals(localImageView.getTag()))
        continue;
      if (isGif)
      {
        onGifLoaded(paramString, localImageView, localPath);
        continue;
      }
      if (isVideo)
      {
        onVideoFrameLoaded(paramString, localImageView, localPath);
        continue;
      }
      Drawable localDrawable = localImageView.getBackground();
      recycleView(localImageView);
      if (localBitmap != null)
      {
        localImageView.setImageBitmap(localBitmap);
        if (localDrawable != null)
          localDrawable.setLevel(2);
      }
      else
      {
        localImageView.setImageDrawable(null);
        if (localDrawable != null)
          localDrawable.setLevel(1);
      }
      if (localBitmap != null)
        localImageView.setImageBitmap(localBitmap);
      onImageLoaded(paramString, localImageView, localBitmap != null);
      this.pendingViews.remove(localImageView);
      delivered = true;
    }
    // The bitmap is cached only if some view took it; GIF results are never cached, and path
    // results carry no bitmap.
    if ((!isGif) && (delivered) && (localBitmap != null))
    {
      this.memoryCache.put(paramString, localBitmap);
      if (this.secondaryCache != null)
        this.secondaryCache.put(paramString, localBitmap);
    }
  }

  /**
   * Affects only downloads started afterwards, because loadImage reads the flag when it picks the
   * callback.
   */
  public void setProgressEnabled(boolean paramBoolean)
  {
    this.progressEnabled = paramBoolean;
  }

  /**
   * Subclasses return true to receive GIFs as a path through onGifLoaded; here GIFs decode like
   * other images.
   */
  protected boolean isGifSupported()
  {
    return false;
  }

  /**
   * Binds from the caches only and never queues a load. The background level becomes 1 for a null
   * key and 2 on a hit, and a miss returns false with nothing set; the key is used without
   * toCacheKey.
   */
  public boolean loadFromCache(ImageView paramImageView, String paramString)
  {
    boolean bool = false;
    recycleView(paramImageView);
    paramImageView.setTag(paramString);
    Drawable localDrawable = paramImageView.getBackground();
    if (paramString == null)
    {
      if (localDrawable != null)
        localDrawable.setLevel(1);
    }
    else
    {
      Bitmap localBitmap = this.memoryCache.get(paramString);
      if ((localBitmap == null) && (this.secondaryCache != null))
        localBitmap = this.secondaryCache.get(paramString);
      if (localBitmap != null)
      {
        paramImageView.setImageBitmap(localBitmap);
        if (localDrawable != null)
          localDrawable.setLevel(2);
        bool = true;
      }
    }
    return bool;
  }

  /**
   * Tags the view with the info key, then shows a cached bitmap at once, or on a miss sets the
   * background level to 0, adds a placeholder and queues the load with paramBoolean as the force
   * flag. A null key sets level 1 and reports a failure at once.
   */
  public void bindImage(ImageView paramImageView, ImageInfo paramImageInfo, boolean paramBoolean)
  {
    if ((!this.alive) || (paramImageView == null))
      return;
    recycleView(paramImageView);
    String str = null;
    if (paramImageInfo != null)
      str = paramImageInfo.mKey;
    paramImageView.setTag(str);
    Drawable localDrawable = paramImageView.getBackground();
    if (str == null)
    {
      if (localDrawable != null)
        localDrawable.setLevel(1);
      onImageLoaded(null, paramImageView, false);
      return;
    }
    Bitmap localBitmap = this.memoryCache.get(str);
    if ((localBitmap == null) && (this.secondaryCache != null))
      localBitmap = this.secondaryCache.get(str);
    if (localBitmap != null)
    {
      paramImageView.setImageBitmap(localBitmap);
      if (localDrawable != null)
        localDrawable.setLevel(2);
      onImageLoaded(str, paramImageView, true);
      return;
    }
    if (localDrawable != null)
      localDrawable.setLevel(0);
    if (this.placeholderResId > 0)
    {
      PlaceholderDrawable localObject = null;
      // A new placeholder is built from resources only when the pool is empty.
      if (!this.recycledDrawables.isEmpty())
        localObject = this.recycledDrawables.removeLast();
      if (localObject == null)
      {
        Drawable localDrawable2 = this.resources.getDrawable(this.placeholderResId);
        localObject = new PlaceholderDrawable(localDrawable2);
      }
      paramImageView.setImageDrawable(localObject);
      // Resets a reused placeholder to level 0, so draw() shows nothing until progress raises the
      // level.
      localObject.setLevel(0);
    }
    this.pendingViews.put(paramImageView, this.loadingTag);
    this.asyncLoader.loadData(str, paramImageInfo, Boolean.valueOf(paramBoolean), paramImageView);
  }

  /**
   * Receives the key, the view and the GIF file path, which is null when loading failed.
   */
  protected void onGifLoaded(String paramString1, ImageView paramImageView, String paramString2)
  {
  }

  /**
   * Reactivates a paused or released loader.
   */
  public void resume()
  {
    this.alive = true;
    this.resumed = true;
    this.asyncLoader.resume();
  }

  /**
   * alive stays true, so binds are still accepted while paused.
   */
  public void pause()
  {
    this.resumed = false;
    this.asyncLoader.pause();
    this.memoryCache.trimToSize(8);
  }

  /**
   * Clears the memory cache and the ImageCache that was passed in; entry points stay inactive
   * until resume().
   */
  public void release()
  {
    this.alive = false;
    this.pendingViews.clear();
    this.asyncLoader.stop();
    this.memoryCache.clear();
    if (this.pool != null)
      this.pool.clear();
  }

  // Progress messages carry the key in obj and a 0..99 percentage in arg1.
  @Override
  public void handleMsg(Message paramMessage)
  {
    // Cap value: any arg1 above 99 is treated as 99, and a negative arg1 is raised to 0.
    int i = 99;
    if ((this.alive) && (paramMessage.what == 100))
    {
      String str;
      if (paramMessage.obj instanceof String)
        str = (String)paramMessage.obj;
      else
        str = null;
      if (!StringUtils.isEmpty(str))
      {
        int progress = paramMessage.arg1;
        if (progress < 0)
          progress = 0;
        if (progress <= 99)
          i = progress;
        // Maps the percentage onto the Drawable level range: arg1 45 gives level 4500, and the cap
        // gives 9900.
        int j = i * 100;
        for (ImageView localImageView : this.pendingViews.keySet())
        {
          if (localImageView == null)
            continue;
          onLoadProgress(localImageView, str, i);
          // Only views still bound to this key get their placeholder level raised.
          if (str.equals(localImageView.getTag()))
          {
            Drawable localDrawable = localImageView.getDrawable();
            if (localDrawable instanceof PlaceholderDrawable)
              localDrawable.setLevel(j);
          }
        }
      }
    }
  }

  /**
   * Wraps the configured placeholder, drawing it centered at its own size and only when its level
   * is above zero, so the level both shows it and carries progress.
   */
  private static class PlaceholderDrawable extends Drawable
  {
    final Drawable drawable;

    public PlaceholderDrawable(Drawable paramDrawable)
    {
      this.drawable = paramDrawable;
    }

    @Override
    public void draw(Canvas paramCanvas)
    {
      if ((this.drawable != null) && (this.drawable.getLevel() > 0))
        this.drawable.draw(paramCanvas);
    }

    @Override
    public int getIntrinsicHeight()
    {
      return this.drawable != null ? this.drawable.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth()
    {
      return this.drawable != null ? this.drawable.getIntrinsicWidth() : 0;
    }

    @Override
    public int getOpacity()
    {
      // Returns PixelFormat.TRANSLUCENT.
      return -3;
    }

    @Override
    public void setAlpha(int paramInt)
    {
    }

    @Override
    public void setColorFilter(ColorFilter paramColorFilter)
    {
    }

    // keeps the wrapped drawable at its intrinsic size, centered in the bounds
    @Override
    protected void onBoundsChange(Rect paramRect)
    {
      if (this.drawable == null)
        return;
      int i = this.drawable.getIntrinsicWidth();
      int j = this.drawable.getIntrinsicHeight();
      int k = paramRect.width();
      int m = paramRect.height();
      // When either side has no positive size, the wrapped bounds are left unchanged.
      if ((k <= 0) || (m <= 0) || (i <= 0) || (j <= 0))
        return;
      // Example: with bounds of 200x100 at the origin and a 40x20 drawable, the wrapped bounds
      // become 80,40 to 120,60.
      int n = paramRect.left + (k - i) / 2;
      int i1 = paramRect.top + (m - j) / 2;
      this.drawable.setBounds(n, i1, n + i, i1 + j);
    }

    @Override
    protected boolean onLevelChange(int paramInt)
    {
      // With no wrapped drawable, the level change reports no change in appearance.
      if (this.drawable == null)
        return false;
      this.drawable.setLevel(paramInt);
      invalidateSelf();
      return true;
    }
  }

  /**
   * Holds either a decoded bitmap or, for GIF and video, a file path; isBitmap says which one is
   * set.
   */
  static class LoadResult
  {
    public final boolean isBitmap;
    public final Bitmap bitmap;
    public final String path;

    public LoadResult(Bitmap paramBitmap)
    {
      this.isBitmap = true;
      this.bitmap = paramBitmap;
      this.path = null;
    }

    public LoadResult(String paramString)
    {
      this.isBitmap = false;
      this.bitmap = null;
      this.path = paramString;
    }
  }

}
