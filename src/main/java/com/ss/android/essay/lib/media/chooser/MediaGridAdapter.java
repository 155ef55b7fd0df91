/*
 * Feeds a four-column grid of square media cells, sized from the screen width, from a list of
 * items and a set of selected items. Cells with id -1 show a take-picture or record-video entry.
 * Other cells show a Fresco thumbnail and a selection toggle, and type 1 cells also show a
 * duration label that is shaded when outside the set range. A tap on the toggle goes through
 * toggleItem to the shared ChooserManager. Once registerListeners attaches the callbacks, the
 * manager's refresh and type-change events copy its selection and item lists back into this
 * adapter; unregisterListeners detaches them.
 */
package com.ss.android.essay.lib.media.chooser;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essaybase.lib.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This adapter shows media thumbnails, or a capture entry with a text hint for
 * special items.
 */
public class MediaGridAdapter extends BaseAdapter {
  /**
   * Position-ordered backing list for the grid; updateData and the type-change listener both clear
   * and refill it.
   */
  final List<ChooserItem> items = new ArrayList<ChooserItem>();
  /**
   * Local mirror of the manager's selection, used to draw checkmarks and to decide whether a tap
   * adds or removes; the initial capacity of 9 only sizes the set and is not the selection limit,
   * which is maxSelectCount.
   */
  final Set<ChooserItem> selectedItems = new HashSet<ChooserItem>(9);

  private int itemSize = 0;
  /**
   * Inclusive millisecond range that a video's whole-second duration must fall in to be drawn
   * without the shadow; both stay 0 until setDurationRange is called, so until then every video of
   * one second or more is shaded.
   */
  private int minDurationMs;
  private int maxDurationMs;

  private final Context context;
  private final int maxSelectCount;
  final ChooserManager selection = ChooserManager.getInstance();

  /**
   * Only mode 1 shows the selection indicator on media cells; any other mode hides it with GONE.
   */
  private final int mode;

  public MediaGridAdapter(Context context, int mode, int maxSelectCount) {
    this.context = context;
    this.mode = mode;
    this.maxSelectCount = maxSelectCount;
    int gap = context.getResources().getDimensionPixelOffset(R.dimen.media_chooser_grid_column_spacing);
    // Screen width minus five gaps (two edges and three between columns), split over four columns;
    // for example a 1080 px screen with 8 px gaps gives (1080 - 40) / 4 = 260 px per cell.
    itemSize = (ViewUtils.getScreenWidth(context) - 5 * (gap)) / 4;
  }

  /**
   * Held in fields so the same instances are passed to both the add and the remove calls in the
   * register methods.
   */
  private ChooserManager.ChooserRefreshListener selectionListener = new GridSelectionListener(this);

  private ChooserManager.TypeChangeListener pageListener = new GridPageListener(this);

  public void setDurationRange(int minDurationMs, int maxDurationMs) {
    this.minDurationMs = minDurationMs;
    this.maxDurationMs = maxDurationMs;
  }

  /**
   * Copies both collections into the adapter's own list and set, so later changes to the arguments
   * do not reach the grid until the next update.
   */
  public void updateData(Collection<? extends ChooserItem> items, Collection<? extends ChooserItem> selectedItems) {
    this.items.clear();
    this.items.addAll(items);
    this.selectedItems.clear();
    this.selectedItems.addAll(selectedItems);
    notifyDataSetChanged();
  }

  /**
   * Toggles one item against the shared selection, deciding by the local mirror rather than the
   * manager. Removing always goes through; adding is refused with a toast once the manager already
   * holds maxSelectCount items, so with a limit of 9 and 9 chosen, a tenth tap only shows the
   * message. The sender is marked selected only when an add succeeds, and the mirror itself
   * updates through the refresh listener.
   */
  void toggleItem(View sender, ChooserItem data) {
    boolean selected = false;
    if (selectedItems.contains(data)) {
      selection.removeSelected(data);
    } else {
      if (selection.getSelectedCount() >= maxSelectCount) {
        // A limit of 1 gets the single-choice message instead of the numeric one.
        final String message = maxSelectCount > 1
            ? context.getString(R.string.media_choose_select_limit_error, maxSelectCount)
            : context.getString(R.string.media_choose_only_single);
        ViewUtils.showToast(context, message);
        // Returning here leaves the sender's selected state as it was.
        return;
      }
      selection.addSelected(data);
      selected = true;
    }
    sender.setSelected(selected);
  }


  public ChooserItem getMedia(int index) {
    return items.get(index);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getMedia(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id names a slot, not an item, and changes when the
    // data changes.
    return position;
  }

  public void registerListeners() {
    selection.addSelectionListener(selectionListener);
    selection.addTypeChangeListener(pageListener);
  }

  public void unregisterListeners() {
    selection.removeSelectionListener(selectionListener);
    selection.removeTypeChangeListener(pageListener);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    final View view;
    // Inflates a layout and looks up its children only for a fresh view; recycled views reuse the
    // holder stored in their tag.
    if (convertView == null) {
      final LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.media_chooser_item, null);
      holder = new ViewHolder();
      holder.thumbnail = (SimpleDraweeView) view.findViewById(R.id.media_view);
      holder.typeIndicator = (ImageView) view.findViewById(R.id.media_type_indicator);
      holder.deviceText = (TextView) view.findViewById(R.id.media_device);
      holder.selectedIndicator = (ImageView) view.findViewById(R.id.media_selected_indicator);
      holder.durationText = (TextView) view.findViewById(R.id.video_duration);
      holder.shadowView = view.findViewById(R.id.shadow_view);
      view.setTag(holder);
    } else {
      view = convertView;
      holder = (ViewHolder) convertView.getTag();
    }
    // Forces each thumbnail to the square cell size computed in the constructor; if the inflated
    // view has no layout params, its size is left to the layout.
    final ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
    if (params != null) {
      params.width = this.itemSize;
      params.height = this.itemSize;
    }
    // Set before the id check because a recycled view may come from either kind of cell; capture
    // cells hide the indicator again below.
    holder.selectedIndicator.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);

    final ChooserItem item = items.get(position);
    // Id -1 marks a capture entry; every other id is treated as a media file with a path.
    if (item.getId() == -1) {
      // Show the capture icon and text hint for special items.
      holder.thumbnail.setImageBitmap(null);
      holder.typeIndicator.setVisibility(View.INVISIBLE);
      holder.durationText.setVisibility(View.INVISIBLE);
      holder.shadowView.setVisibility(View.INVISIBLE);
      holder.deviceText.setVisibility(View.VISIBLE);
      holder.selectedIndicator.setVisibility(View.INVISIBLE);
      
      final int type = item.getType();
      if (0 == type) {
        // Take a picture.
        holder.deviceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_media_chooser_take_picture, 0, 0);
        holder.deviceText.setText(R.string.media_take_pic_chooser);
      } else if (1 == type) {
        // Make a video.
        holder.deviceText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_media_chooser_record_video, 0, 0);
        holder.deviceText.setText(R.string.media_record_video_chooser);
      }
    } else {
      holder.deviceText.setVisibility(View.INVISIBLE);
      holder.durationText.setVisibility(View.INVISIBLE);
      // Adjust the state of checkbox.
      holder.selectedIndicator.setSelected(selectedItems.contains(item));
      // A new listener on each bind ties the recycled indicator to the item now at this position.
      holder.selectedIndicator.setOnClickListener(new GridItemClickListener(this, holder.selectedIndicator, item));

      final int type = item.getType();
      if (2 == type) {
        // Show the type indicator.
        holder.typeIndicator.setVisibility(View.VISIBLE);
        // Only type 2 reaches this branch, so the drawable level is always set to 2 here.
        holder.typeIndicator.getDrawable().setLevel(item.getType());
      } else {
        holder.typeIndicator.setVisibility(View.INVISIBLE);
      }
      if (1 == type) {
        // Show video duration text.
        holder.durationText.setVisibility(View.VISIBLE);
        // Whole seconds of the duration: the division by 1000L truncates before rounding, so 1999
        // ms becomes 1 s.
        final int durationSec = Math.round(item.getDuration() / 1000L);
        // Compares in milliseconds at whole-second precision: with a range of 3000 to 15000, a 2 s
        // or a 16 s clip is shaded, while 3 s through 15 s are not.
        if(durationSec * 1000 < minDurationMs || durationSec * 1000 > maxDurationMs) {
          holder.shadowView.setVisibility(View.VISIBLE);
        } else {
          holder.shadowView.setVisibility(View.INVISIBLE);
        }
        holder.durationText.setText(formatDuration(durationSec));
      } else {
        holder.durationText.setVisibility(View.INVISIBLE);
        holder.shadowView.setVisibility(View.INVISIBLE);
      }
      // Use Fresco to display thumbnail.
      ImageRequest imageRequest = ImageRequestBuilder
              .newBuilderWithSource(Uri.parse("file://" + item.getPath()))
              .setResizeOptions(new ResizeOptions(itemSize, itemSize))
              .build();
      // Passing the old controller lets Fresco reuse it for the recycled view, and the resize
      // options make it decode at cell size rather than full resolution.
      DraweeController controller = Fresco.newDraweeControllerBuilder()
              .setOldController(holder.thumbnail.getController())
              .setImageRequest(imageRequest)
              .build();
      holder.thumbnail.setController(controller);
    }

    return view;
  }

  /**
   * Splits seconds into hours, minutes and seconds and drops the hour field when it is zero; for
   * example 75 gives 01:15 and 3725 gives 01:02:05. The fixed locale keeps the output independent
   * of the device locale.
   */
  private String formatDuration(int durationSec) {
    final int seconds = durationSec % 60;
    final int tmpMin = durationSec / 60;
    final int hours = tmpMin / 60;
    final int minutes = tmpMin % 60;
    if (hours == 0) {
      return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    } else {
      return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }
  }

  /**
   * Child views of one cell, looked up once at inflation and stored in that cell's tag.
   */
  static class ViewHolder {
    SimpleDraweeView thumbnail;
    ImageView typeIndicator;
    TextView deviceText;
    ImageView selectedIndicator;
    TextView durationText;
    View shadowView;
  }
}
