/*
 * Supplies UpdateMessage rows to an adapter-backed list and lets the user pick rows for deletion.
 * getView inflates or recycles a row, caches its views in a ViewHolder, binds the item, then
 * applies night-mode colors, the font-size preference and the avatar. Each ViewHolder owns five
 * click listeners that read holder.item when clicked and forward to the ItemActionListener.
 * Selection is kept in each item's displayFlag: onLoadingChanged switches selection mode and
 * clears the flags, DeleteClickListener3 toggles single flags, and getSelectedItems collects the
 * items flagged 1.
 */
package com.ss.android.essay.base.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.adapter.BaseFeedAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter2 extends BaseFeedAdapter {
    /**
     * Text sizes indexed by the font-size preference 0 to 3 and passed to setTextSize, so they are
     * in sp. Both tables hold the same values, so preference 1 gives 16 for both the preview and
     * the update text.
     */
    static final int[] previewTextSizes = new int[]{18, 16, 18, 21};
    static final int[] updateTextSizes = new int[]{18, 16, 18, 21};
    final Context context;
    /**
     * The constructor stores the caller's list reference. Items added to it show after
     * notifyDataSetChanged, and displayFlag is written straight into these items.
     */
    private final List<UpdateMessage> items3;
    private final ItemActionListener listener;
    private ColorFilter nightFilter;
    private final LayoutInflater inflater;
    /**
     * One formatter and one Date are shared by all rows. getView resets the Date before each
     * format call, so no row shows another row's time.
     */
    private SimpleDateFormat timeFormat;
    private Date date = new Date();
    private final AppData settings;

    public MessageAdapter2(Context paramContext, List<UpdateMessage> paramList, ItemActionListener paramItemActionListener) {
        super(paramContext);
        this.settings = AppData.initAdSdkIfNeeded();
        this.context = paramContext;
        this.items3 = paramList;
        this.listener = paramItemActionListener;
        this.inflater = LayoutInflater.from(paramContext);
        this.timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        this.nightFilter = AppData.getNightColorFilter();
    }

    /**
     * Recolors a row only when the holder's cached nightMode differs from the setting, so a rebind
     * in the same mode does no work. A new holder starts at false, so in day mode the first bind
     * skips this and the layout's own colors stay. The method reads holder.item, so the item must
     * be bound first.
     */
    private void applyTheme(ViewHolder paramViewHolder) {
        if (paramViewHolder.nightMode != this.settings.isNightMode()) {
            paramViewHolder.nightMode = this.settings.isNightMode();
            Resources localResources = this.context.getResources();
            int textColor;
            if (paramViewHolder.nightMode) {
                ViewUtils.setBackgroundResource(paramViewHolder.root, R.drawable.msg_bg_list_item_night);
                textColor = localResources.getColor(R.color.update_name_night);
                paramViewHolder.nameText.setTextColor(textColor);
                paramViewHolder.timeText.setTextColor(-12564911);
                if (paramViewHolder.item.isType40()) {
                    paramViewHolder.updateText.setTextColor(-11513776);
                    paramViewHolder.updateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_digg_pressed_night, 0, 0, 0);
                } else {
                    paramViewHolder.updateText.setTextColor(localResources.getColor(R.color.update_text_night));
                    paramViewHolder.updateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                paramViewHolder.previewText.setTextColor(-12564911);
            } else {
                ViewUtils.setBackgroundResource(paramViewHolder.root, R.drawable.bg_list_item);
                textColor = localResources.getColor(R.color.update_name);
                paramViewHolder.nameText.setTextColor(textColor);
                paramViewHolder.timeText.setTextColor(-6710887);
                paramViewHolder.updateText.setTextColor(localResources.getColor(R.color.update_text));
                if (paramViewHolder.item.isType40()) {
                    paramViewHolder.updateText.setTextColor(-44032);
                    paramViewHolder.updateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_digg_pressed, 0, 0, 0);
                } else {
                    paramViewHolder.updateText.setTextColor(localResources.getColor(R.color.update_text));
                    paramViewHolder.updateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                paramViewHolder.previewText.setTextColor(-10066330);
            }
        }
    }

    /**
     * Layout inflated for new rows. A subclass may return another layout, but that layout needs
     * every id that getView looks up.
     */
    protected int getLayoutId() {
        return R.layout.item_profile_comment;
    }

    /**
     * Switches selection mode on or off. In both directions it clears displayFlag on every item,
     * so no selection survives a toggle. The listener is then told, and all rows redraw so their
     * delete buttons show or hide.
     */
    @Override
    public void onLoadingChanged(boolean paramBoolean) {
        this.selectionMode = paramBoolean;
        int i = this.items3.size();
        for (int j = 0; j < i; j++) {
            this.items3.get(j).displayFlag = 0;
        }
        if (this.listener != null) {
            this.listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the items whose displayFlag is 1, in list order. The list is empty when
     * nothing is selected.
     */
    public List<UpdateMessage> getSelectedItems() {
        int i = this.items3.size();
        List<UpdateMessage> localArrayList = new ArrayList<>();
        for (int j = 0; j < i; j++) {
            UpdateMessage localUpdateMessage = (UpdateMessage) this.items3.get(j);
            if (localUpdateMessage.displayFlag == 1) {
                localArrayList.add(localUpdateMessage);
            }
        }
        return localArrayList;
    }

    @Override
    public int getCount() {
        return this.items3.size();
    }

    @Override
    public Object getItem(int paramInt) {
        return this.items3.get(paramInt);
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        boolean nightMode;
        ViewHolder vh;
        UpdateMessage update = this.items3.get(paramInt);
        // A null convertView means a new row: the layout is inflated, its views are looked up
        // once, and the holder is stored in the view's tag for reuse.
        if (paramView == null) {
            int layoutId = getLayoutId();
            paramView = this.inflater.inflate(layoutId, paramViewGroup, false);

            vh = new ViewHolder(this.listener);

            vh.avatar = ((SimpleDraweeView) paramView.findViewById(R.id.avatar));
            vh.nameLayout = paramView.findViewById(R.id.name_layout);
            vh.nameText = ((TextView) paramView.findViewById(R.id.update_name));
            vh.timeText = ((TextView) paramView.findViewById(R.id.update_time));
            vh.updateText = ((TextView) paramView.findViewById(R.id.update_text));
            vh.previewText = ((TextView) paramView.findViewById(R.id.update_content_text_prev));
            vh.updateLayout = paramView.findViewById(R.id.update_layout);
            vh.deleteButton = paramView.findViewById(R.id.delete_btn);
            // Listeners are attached only when a listener exists, because the avatar and name
            // listeners call it without checking for null.
            if (this.listener != null) {
                vh.nameLayout.setOnClickListener(vh.nameClickListener);
                vh.avatar.setOnClickListener(vh.avatarClickListener);
                vh.deleteButton.setOnClickListener(vh.deleteClickListener);
                vh.updateText.setOnClickListener(vh.updateClickListener);
                vh.previewText.setOnClickListener(vh.previewClickListener);
            }

            vh.root = paramView;
            paramView.setTag(vh);
        } else {
            vh = (ViewHolder) paramView.getTag();
        }
        // Rebinding the holder to this row's item keeps the listeners and applyTheme acting on the
        // right item after recycling.
        vh.item = update;
        // The update text color and icon are set on every bind because a recycled row can switch
        // between type 40 and other types while its theme flag stays unchanged. In that case
        // applyTheme would skip them.
        nightMode = AppData.initAdSdkIfNeeded().isNightMode();
        if ((update != null) && (update.isType40())) {
            vh.updateText.setTextColor(nightMode ? -11513776 : -44032);
            vh.updateText.setCompoundDrawablesWithIntrinsicBounds(nightMode ? R.drawable.ic_digg_pressed_night : R.drawable.ic_digg_pressed, 0, 0, 0);
        } else {
            Resources resources = this.context.getResources();
            vh.updateText.setTextColor(resources.getColor(nightMode ? R.color.update_text_night : R.color.update_text));
            vh.updateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        applyTheme(vh);
        int fontSize = this.settings.getFontSizePref();
        // Preferences outside 0 to 3 fall back to index 0. For example, 5 becomes 0 and gets size
        // 18.
        if ((fontSize < 0) || (fontSize > 3)) {
            fontSize = 0;
        }

        int i = previewTextSizes[fontSize];
        int j = updateTextSizes[fontSize];
        vh.previewText.setTextSize(i);
        vh.updateText.setTextSize(j);
        vh.nameText.setText(String.valueOf(update.userName));
        // createTime is in seconds. Multiplying it by 1000L in long arithmetic gives the
        // milliseconds that Date expects.
        this.date.setTime(update.createTime * 1000L);
        vh.timeText.setText(this.timeFormat.format(this.date));
        // Auto-linking is cleared before setText because TextView applies the mask when the text
        // is set, so content stays plain text.
        vh.updateText.setAutoLinkMask(0);
        vh.updateText.setText(update.content);
        vh.previewText.setText(update.content2);
        // Uses the holder flag that applyTheme has just refreshed. It dims the avatar in night
        // mode and clears any filter left from an earlier bind.
        if (vh.nightMode) {
            vh.avatar.setColorFilter(this.nightFilter);
        } else {
            vh.avatar.setColorFilter(null);
        }

        Uri uri = Uri.parse(update.avatarUrl);
        vh.avatar.setImageURI(uri);

        // The delete toggle is visible only for type-20 items in selection mode. INVISIBLE keeps
        // its space, so the row layout does not shift.
        if ((this.selectionMode) && (update.isType20())) {
            vh.deleteButton.setVisibility(View.VISIBLE);
        } else {
            vh.deleteButton.setVisibility(View.INVISIBLE);
        }
        // The selected state is restored from displayFlag on every bind, so a recycled button does
        // not carry another row's selection.
        vh.deleteButton.setSelected(update.displayFlag == 1);
        return paramView;
    }

    /**
     * Row callbacks: onMoreClick comes from the update text, onItemChecked from the preview text
     * with groupId and the free-image flag, onUserClick from the avatar and name, and
     * onSelectionChanged after selection changes.
     */
    public interface ItemActionListener {
        void onMoreClick(View paramView, UpdateMessage paramUpdateMessage);

        void onItemChecked(long paramLong, boolean paramBoolean);

        void onUserClick(long paramLong, String title, String subtitle);

        void onSelectionChanged();
    }

    /**
     * Per-row cache of views and the bound item. Its listeners are built once with the holder and
     * read item only when clicked.
     */
    public class ViewHolder {
        // Owning adapter, used by the click listeners for its context
        final MessageAdapter2 adapter = MessageAdapter2.this;
        View deleteButton;
        final View.OnClickListener avatarClickListener = new AvatarClickListener2(this);
        final View.OnClickListener deleteClickListener = new DeleteClickListener3(this);
        final View.OnClickListener updateClickListener = new UpdateClickListener(this);
        final View.OnClickListener nameClickListener = new NameClickListener2(this);
        final View.OnClickListener previewClickListener = new PreviewClickListener(this);
        final ItemActionListener callback;
        SimpleDraweeView avatar;
        UpdateMessage item;
        View nameLayout;
        TextView nameText;
        boolean nightMode = false;
        TextView previewText;
        View root;
        TextView timeText;
        TextView updateText;
        View updateLayout;

        public ViewHolder(ItemActionListener paramItemActionListener) {
            this.callback = paramItemActionListener;
        }
    }
}
