/*
 * Binds a list of UpdateMessage items to message rows in a ListView. Each row is inflated once,
 * and its views and click listeners are cached in a ViewHolder stored as the row's tag. getView
 * restyles a row for each message: a name or system label, the time, plain or linkified text, a
 * content preview that is either an image or text, and the digg and delete controls. The small
 * listener classes read the holder's current item and forward to a MessageActionListener; digg
 * taps return to bindHolder and diggOrBury, which update the message locally and start a
 * CommentActionThread. Selection mode marks messages through displayFlag, and lifecycle calls
 * pause, resume and release two image loaders that share one ImageCache.
 */
package com.ss.android.essay.base.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ShareIconManager;
import com.ss.android.essay.base.feed.adapter.BaseFeedAdapter;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.CommentActionThread;
import com.ss.android.sdk.app.RelativeTimeFormatter;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageAdapter extends BaseFeedAdapter implements AbsListView.RecyclerListener, Lifecycle
{
    /**
     * Font-size tables indexed by the font size preference 0 to 3. getView reads textSizesLarge,
     * so preference 3 gives 21sp text.
     */
    static final int[] textSizesSmall = {18, 16, 18, 21};
    static final int[] textSizesLarge = {18, 16, 18, 21};

    final AppData appConfig;
    /**
     * The backing list is stored as passed in. getCount, getItem, getView, the selection reset and
     * getSelectedItems all index into it, so after changing it the adapter needs
     * notifyDataSetChanged.
     */
    final List<UpdateMessage> items2;
    final Context context;
    final String descriptionPrefix;
    final String ugcPrefix;
    final String commentPrefix;
    final String scorePrefix;
    final String stubImageContent;
    /**
     * Chooses list-specific behaviour in getView: type 1 shows the new-message badge, and type 3
     * skips setting the description text.
     */
    final int listType;
    /**
     * One image cache shared by the avatar loader and the content image loader; onDestroy clears
     * it after releasing both loaders.
     */
    final ImageCache workQueue;
    /**
     * May be null, in which case hints fall back to toasts.
     */
    final CommentHostActivity hintHandler;
    final LayoutInflater inflater;
    final MessageActionListener listener;
    final SpipeDataManager accountManager;
    /**
     * A single Date reused by getView for each row's timestamp; it is reset before every format.
     */
    Date date = new Date();
    ShareIconManager imageLoader;
    AvatarLoader avatarLoader;
    ImageLoader contentImageLoader;
    SimpleDateFormat timeFormat;
    RelativeTimeFormatter diggHelper;
    ColorFilter grayFilter;
    /**
     * When true, the digg area is made invisible on every row, whatever the message type.
     */
    boolean hideDigg = false;

    /**
     * All loaders and formatters are built up front. The avatar and content loaders share
     * workQueue and the same ShareIconManager, so their lifecycle is driven together by onResume,
     * onPause and onDestroy.
     */
    public MessageAdapter(Context context, List<UpdateMessage> items, MessageActionListener listener,
            int type, CommentHostActivity handler, boolean hideDigg)
    {
        super(context);
        listType = type;
        accountManager = SpipeDataManager.getInstance();
        appConfig = AppData.initAdSdkIfNeeded();
        this.context = context;
        descriptionPrefix = context.getResources().getString(R.string.user_description_prefix) + "  ";
        ugcPrefix = context.getResources().getString(R.string.user_ugc_prefix) + " ";
        commentPrefix = context.getResources().getString(R.string.user_comment_prefix) + " ";
        scorePrefix = context.getResources().getString(R.string.user_score_prefix) + " ";
        stubImageContent = context.getString(R.string.stub_image_content);

        hintHandler = handler;
        items2 = items;
        this.listener = listener;
        this.hideDigg = hideDigg;
        inflater = LayoutInflater.from(context);
        workQueue = new ImageCache();
        imageLoader = new ShareIconManager(context);
        Resources r = context.getResources();
        int px = r.getDimensionPixelSize(R.dimen.ss_new_avatar_size);
        int radius = r.getDimensionPixelSize(R.dimen.ss_new_avatar_radius);
        avatarLoader = new AvatarLoader(R.drawable.ss_avatar_rounded, workQueue,
                imageLoader, px, false, radius, true);
        contentImageLoader = new ImageLoader(this.context, workQueue, 8, 16,
                2, imageLoader, 200, 200);

        // Formats each row's time as month-day and 24-hour time in the device locale.
        timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        diggHelper = new RelativeTimeFormatter(context);
        grayFilter = AppConfig.getGrayColorFilter();
    }
    
    /**
     * Shows the tip through the host activity when one was given. The toast fallback uses only the
     * string and drops the icon.
     */
    private void showHint(int iconResId, int stringResId)
    {
        if (hintHandler != null)
            hintHandler.showTip(iconResId, stringResId);
        else
            ViewUtils.showToast(context, stringResId);
    }
    
    private void updateHolder(boolean fromApi, ViewHolder holder)
    {        
        return;
    }

    @Override
    public void onResume() {
        avatarLoader.resume();
        contentImageLoader.resume();
    }

    /**
     * Finds the visible row bound to msg by scanning the ListView's children, then rebinds it
     * through bindHolder. If no visible row holds msg, holder ends as the last ViewHolder seen,
     * whose item differs, so bindHolder falls back to notifyDataSetChanged. If no child carries a
     * ViewHolder, nothing happens.
     */
    public void refreshItem(UpdateMessage msg, ListView list) {
        if (msg == null || list == null) {
            return;
        }

        int limit = list.getChildCount();
        ViewHolder holder = null;
        for (int i = 0; i < limit; i++) {
            // Children whose tag is not a ViewHolder are skipped.
            Object obj = list.getChildAt(i).getTag();
            if (obj == null || !(obj instanceof ViewHolder)) {
                continue;
            }
            holder = (ViewHolder)obj;

            if (msg == holder.item) {
                break;
            }
        }

        if (holder != null) {
            bindHolder(msg, holder);
        }
    }

    /**
     * Applies a digg to one row. If the holder still shows msg, diggOrBury runs, and when it
     * accepts, the count, enabled state and exit animation update in place without a full rebind.
     * If the holder shows another message, no digg is attempted and the whole list is redrawn
     * instead.
     */
    void bindHolder(UpdateMessage msg, ViewHolder holder)
    {
        if (msg == null || holder == null)
            return;
        
        if (holder != null && holder.item == msg)
        {
            if (diggOrBury(msg, true))
            {
                // Further taps are disabled once the user has dugg, and the text shows the count
                // that diggOrBury just incremented.
                holder.diggCount.setEnabled(msg.userDigged ? false : true);
                holder.diggCount.setText(String.valueOf(msg.diggCount));
                holder.diggAnim.playExitAnimation();
            }
        }
        else
            notifyDataSetChanged();
    }

    /**
     * Enters or leaves selection mode. In both cases every message's displayFlag is reset to 0 so
     * no earlier selection carries over. The listener is then told the selection changed, and all
     * rows redraw to show or hide their delete buttons.
     */
    @Override
    public void onLoadingChanged(boolean enabled) {
        selectionMode = enabled;

        int limit = items2.size();
        for (int i = 0; i < limit; ++i) {
            UpdateMessage msg = items2.get(i);
            msg.displayFlag = 0;
        }

        if (listener != null) {
            listener.onSelectionChanged();
        }

        notifyDataSetChanged();
    }

    /**
     * Records a digg (isDigg true) or a bury on a message. It refuses, showing a hint and
     * returning false, when the logged-in user wrote the message or it was already dugg or buried,
     * so each message takes at most one such action. Otherwise the flag and count change locally
     * first, and a CommentActionThread sends the action only when the network is available.
     * Offline, the local change still stands and the method returns true.
     */
    public boolean diggOrBury(UpdateMessage message, boolean isDigg)
    {
        SpipeDataManager acctMgr = SpipeDataManager.getInstance();
        if (acctMgr.isLogin() && acctMgr.getUserId() == message.userId)
        {
            this.showHint(0, R.string.ss_hint_digg_self_comment);
            return false;
        }

        // Check if the user has already dug/buried this entity
        if (message.userDigged)
        {
            this.showHint(0, R.string.ss_hint_digg);
            return false;
        }

        if (message.userBuried)
        {
            this.showHint(0, R.string.ss_hint_bury);
            return false;
        }

        String action;
        if(isDigg) {
            action = "digg";
            message.userDigged = true;
            message.diggCount++;
        } else {
            action = "bury";
            message.userBuried = true;
            message.buryCount++;
            this.showHint(R.drawable.ic_toast_bury, R.string.ss_comment_bury_ok);
        }

        if (!NetworkUtils.isNetworkAvailable(context))
            return true;

        // The request carries only the comment id, plus the message's group id passed to the
        // thread.
        Comment comment = new Comment();
        comment.commentId = message.commentId;
        CommentActionThread thread = new CommentActionThread(context, null, action, comment, message.groupId);
        thread.start();
        
        return true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        avatarLoader.pause();
        contentImageLoader.pause();
    }

    @Override
    public void onDestroy() {
        // Both loaders are released before the cache they share is cleared.
        avatarLoader.destroy();
        contentImageLoader.release();
        workQueue.clear();
    }
    
    protected int getItemLayout()
    {
        int item_layout = R.layout.message_item;
        return item_layout;
    }

    @Override
    public int getCount()
    {
        return items2.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items2.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the item
        UpdateMessage msg = this.items2.get(position);

        // Get/create the view for this item
        ViewHolder holder;
        // New rows are inflated and wired once. Recycled rows keep their holder and listeners,
        // which read holder.item at click time; only the text listener, which the link branch
        // clears, is set again below for plain text.
        if (convertView == null)
        {
            int layout = getItemLayout();
            convertView = inflater.inflate(layout, parent, false);

            holder = new ViewHolder(listener);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            holder.nameLayout = convertView.findViewById(R.id.name_layout);
            holder.nameLine = convertView.findViewById(R.id.name_line);
            holder.updateName = (TextView) convertView.findViewById(R.id.update_name);
            holder.updateDescription = (TextView) convertView.findViewById(R.id.update_description);
            holder.systemLabel = (TextView) convertView.findViewById(R.id.system_label);
            holder.diggLayout = convertView.findViewById(R.id.digg_layout);
            holder.diggCount = (TextView) convertView.findViewById(R.id.digg_count);
            holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
            holder.newMsgView = (TextView) convertView.findViewById(R.id.new_msg);
            holder.updateText = (TextView) convertView.findViewById(R.id.update_text);
            holder.updateContentWrapper = convertView.findViewById(R.id.update_content_wrapper);
            holder.contentPreviewText = (TextView) convertView.findViewById(R.id.update_content_text_prev);
            holder.contentPreviewImage = (ImageView) convertView.findViewById(R.id.update_content_image_prev);
            holder.contentTypeIcon = (ImageView) convertView.findViewById(R.id.update_content_type_icon);
            holder.diggAnim = (ActionAnimView) convertView.findViewById(R.id.digg_anim);
            holder.updateLayout = convertView.findViewById(R.id.update_layout);
            holder.deleteBtn = convertView.findViewById(R.id.delete_btn);
            if (listener != null) {
                holder.updateLayout.setLongClickable(true);
                holder.updateLayout.setOnLongClickListener(holder.longClickListener);
                holder.updateContentWrapper.setOnClickListener(holder.contentClickListener);
                holder.nameLayout.setOnClickListener(holder.nameClickListener);
                holder.avatarView.setOnClickListener(holder.avatarClickListener);
                holder.diggLayout.setOnClickListener(holder.diggClickListener);
                holder.deleteBtn.setOnClickListener(holder.deleteClickListener);
                holder.updateText.setOnClickListener(holder.textClickListener);
            }

            holder.rootView = convertView;
            convertView.setTag(holder);
        }
        else
        {
            // Get the holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Type 50 messages are treated as system messages: they show no name line and no avatar,
        // and their content is shown as linked text.
        boolean isSystemMessage = msg.isType50();

        // Setup the holder
        holder.item = msg;
        
        // Night mode is read on every bind, so rows pick up a theme change the next time they are
        // drawn.
        boolean nightMode = AppData.initAdSdkIfNeeded().isNightMode();
        int fontSetting;
        Resources res = context.getResources();
        // Type 40 messages get the s4 colour and a leading digg icon. Every other type resets
        // both, because recycled rows keep earlier styling.
        if (msg != null && msg.isType40()) {
            holder.updateText.setTextColor(res.getColor(nightMode ? R.color.s4_night : R.color.s4));
            holder.updateText.setCompoundDrawablesWithIntrinsicBounds(
                    nightMode ? R.drawable.ic_digg_pressed_night : R.drawable.ic_digg_pressed, 0, 0, 0);
        } else {
            holder.updateText.setTextColor(res.getColor(nightMode ? R.color.s1_night : R.color.s1));
            holder.updateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // 4dp of horizontal padding for the new-message badge, converted to pixels.
        int padding = (int)ViewUtils.dip2Px(context, 4);
        holder.newMsgView.setPadding(padding, 0, padding, 0);
        holder.newMsgView.setBackgroundResource(nightMode ? 
                R.drawable.update_new_msg_bg_night : R.drawable.update_new_msg_bg);

        holder.nameLayout.setVisibility(View.VISIBLE);
        
        // configure the text sizes
        fontSetting = appConfig.getFontSizePref();
        // Out-of-range preferences fall back to index 0; for example, a stored 5 gives
        // textSizesLarge[0], which is 18sp.
        if (fontSetting < 0 || fontSetting > 3)
        {
            fontSetting = 0;
        }
        int textSize = textSizesLarge[fontSetting];
        holder.updateText.setTextSize(textSize);

        // Load the avatar
        this.avatarLoader.displayUrl(holder.avatarView, msg.avatarUrl);
        
        if (isSystemMessage) {
            updateHolder(false, holder);
            holder.nameLine.setVisibility(View.GONE);
            holder.systemLabel.setVisibility(View.VISIBLE);
            holder.updateDescription.setVisibility(View.GONE);
        } else {
            holder.systemLabel.setVisibility(View.GONE);
            holder.nameLine.setVisibility(View.VISIBLE);
            holder.updateName.setText(String.valueOf(msg.userName));
            updateHolder(false, holder);

            // The description text is filled except for list type 3, and the view is set to GONE
            // in both branches.
            if (listType != 3) {
                holder.updateDescription.setText(msg.description);
                holder.updateDescription.setVisibility(View.GONE);
            } else {
                holder.updateDescription.setVisibility(View.GONE);
            }
        }

        // createTime is in seconds. Multiplying by the long 1000L gives milliseconds in long
        // arithmetic; for example, 1500 becomes 1,500,000 ms.
        date.setTime(msg.createTime * 1000L);
        holder.updateTime.setText(timeFormat.format(date));
        holder.updateTime.setVisibility(View.VISIBLE);

        // The new badge appears only in list type 1, and only for messages flagged as new.
        if (listType == 1 && msg.isNew) 
            holder.newMsgView.setVisibility(View.VISIBLE);
        else
            holder.newMsgView.setVisibility(View.GONE);

        // Set the update text
        boolean isText = msg.isPlainText();
        
        // Text is shown for plain-text and system messages, and only when content is non-empty;
        // otherwise the text view is hidden.
        boolean showText = isText || isSystemMessage;
        boolean isContentvalid = !StringUtils.isEmpty(msg.content);
        if (showText && isContentvalid)
        {
            holder.updateText.setVisibility(View.VISIBLE);
            if (isText) {
                // Plain text - just set it
                String text = msg.content;
                // Type 32 shows the reply comment and type 40 shows a fixed digg string instead of
                // the raw content.
                if (msg.isType32()) {
                    text = msg.getReplyComment();
                } else if (msg.isType40()) {
                    text = context.getString(R.string.message_item_digg_text);
                }
                
                
                // Auto-link detection is turned off so plain text is shown without links.
                holder.updateText.setAutoLinkMask(0);
                holder.updateText.setText(text);
                if (listener != null)
                    holder.updateText.setOnClickListener(holder.textClickListener);
            } else {
                // A link of some sort - process it
                holder.updateText.setOnClickListener(null);
                // Only system messages reach this branch, because showText requires plain text or
                // a system message.
                UrlUtils.linkify(holder.updateText, msg.content);
            }
        }
        else
            holder.updateText.setVisibility(View.GONE);

        // Show the update content preview?
        if (msg.groupId > 0)
        {
            // Only messages tied to a group (groupId above 0) show the preview block, which
            // ContentClickListener responds to.
            holder.updateContentWrapper.setVisibility(View.VISIBLE);
            // The image preview is only used when there is no comment text to show
            boolean showImagePrev = true;
            // The preview text defaults to content2. Types 32 and 40 replace it with a prefix plus
            // a comment, and an empty comment allows the image preview again. For example, a type
            // 40 message with empty content gets just the prefix as text, but shows an image when
            // a suitable one exists.
            String prevText = msg.content2;
            if (msg.isType32()) {
                String selfComment = msg.getSelfComment();
                prevText = context.getString(R.string.message_item_preview_comment_prefix) + selfComment;
                showImagePrev = StringUtils.isEmpty(selfComment);
            } else if (msg.isType40()) {
                String comment = msg.content;
                prevText = context.getString(R.string.message_item_preview_comment_prefix) + comment;
                showImagePrev = StringUtils.isEmpty(comment);
            }

            // An image preview needs free images or a left or right image style, and a non-null
            // first image.
            boolean freeImage = msg.hasFreeImages() || msg.isLeftImageStyle() || msg.isRightImageStyle();

            ImageInfo info = msg.getFirstImage();
            if (showImagePrev && freeImage && info != null)
            {
                
                // On a cache miss the old bitmap is cleared first, so a recycled row does not keep
                // showing another item's preview.
                if (!contentImageLoader.loadFromCache(holder.contentPreviewImage, info.mKey)) {
                    holder.contentPreviewImage.setImageBitmap(null);
                    contentImageLoader.bindImage(holder.contentPreviewImage, msg.getFirstImage(), false);
                }
                
                // Left image style gets the GIF button icon, right image style gets the video play
                // icon, and any other style hides the icon.
                if (msg.isLeftImageStyle()) {
                    holder.contentTypeIcon.setImageResource(R.drawable.gifbutton_textpage_normal);
                    holder.contentTypeIcon.setVisibility(View.VISIBLE);
                } else if (msg.isRightImageStyle()) {
                    holder.contentTypeIcon.setImageResource(R.drawable.bg_video_play_normal);
                    holder.contentTypeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.contentTypeIcon.setVisibility(View.GONE);
                }
                
                holder.contentPreviewImage.setVisibility(View.VISIBLE);
                holder.contentPreviewText.setVisibility(View.GONE);
            }
            else
            {
                holder.contentPreviewText.setText(prevText);
                holder.contentPreviewText.setVisibility(View.VISIBLE);
                holder.contentPreviewImage.setVisibility(View.GONE);
                holder.contentTypeIcon.setVisibility(View.GONE);
            }

        }
        else
        {
            holder.updateContentWrapper.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the digg area's space in the row. hideDigg then
        // overrides the per-type choice.
        if (isText)
            holder.diggLayout.setVisibility(View.INVISIBLE);
        else
            holder.diggLayout.setVisibility(View.VISIBLE);
        if (hideDigg)
            holder.diggLayout.setVisibility(View.INVISIBLE);

        // The colour filter is set or cleared on every bind because recycled avatar views keep it.
        if (holder.dimmed && !isSystemMessage) {
            holder.avatarView.setColorFilter(grayFilter);
        } else {
            holder.avatarView.setColorFilter(null);
        }

        // System messages hide the avatar and clear its tag.
        if (isSystemMessage) {
            holder.avatarView.setTag(null);
            holder.avatarView.setVisibility(View.GONE);
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            avatarLoader.displayUrl(holder.avatarView, msg.avatarUrl);
        }
        
        // Delete buttons appear only for type 20 messages while selection mode is on. Elsewhere
        // they are INVISIBLE, so they keep their space.
        if (selectionMode && msg.isType20()) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        } else {
            holder.deleteBtn.setVisibility(View.INVISIBLE);
        }

        // The selected state is restored from displayFlag on each bind, since the mark lives on
        // the message while the view may be recycled.
        holder.deleteBtn.setSelected(msg.displayFlag == 1);

        // Return the view
        return convertView;
    }

    /**
     * A per-row cache of views plus one instance of each click listener. The listeners hold this
     * holder and read item when clicked, so rebinding a row only needs to swap item.
     */
    public class ViewHolder
    {
        final MessageActionListener callback;
        /**
         * Gives DiggClickListener and TextClickListener access to the adapter and its context.
         */
        final MessageAdapter adapter = MessageAdapter.this;
        boolean dimmed = false;

        View rootView;
        ImageView avatarView;
        View nameLayout;
        View nameLine;
        TextView updateName;
        TextView updateDescription;
        TextView systemLabel;
        View diggLayout;
        TextView diggCount;
        TextView updateTime;
        TextView newMsgView;
        TextView updateText;
        View updateContentWrapper;
        ImageView contentPreviewImage;
        ImageView contentTypeIcon;
        TextView contentPreviewText;
        ActionAnimView diggAnim;
        View updateLayout;
        View deleteBtn;

        /**
         * The message currently shown. getView sets it and onMovedToScrapHeap sets it to null.
         */
        UpdateMessage item;

        final View.OnLongClickListener longClickListener = new ItemLongClickListener(this);
        final View.OnClickListener contentClickListener = new ContentClickListener(this);
        final View.OnClickListener avatarClickListener = new AvatarClickListener(this);
        final View.OnClickListener nameClickListener = new NameClickListener(this);
        final View.OnClickListener textClickListener = new TextClickListener(this);
        final View.OnClickListener diggClickListener = new DiggClickListener(this);
        final View.OnClickListener deleteClickListener = new DeleteClickListener(this);

        public ViewHolder(MessageActionListener callback) {
            this.callback = callback;
        }
    }

    /**
     * Callbacks for row actions. ContentClickListener passes the comment id as threadId and the
     * hasFreeImages result as starContent.
     */
    public interface MessageActionListener
    {
        void onReplyClick(long userId, String userName, String userAvatar);
        void onItemAction(long groupId, long threadId, boolean starContent);
        void onItemLongClick(UpdateMessage item);
        void onTextClick(View anchor, UpdateMessage item);
        void onSelectionChanged();
    }

    /**
     * Returns a new list of the messages whose displayFlag is 1, in list order; it is empty when
     * none are marked.
     */
    public List<UpdateMessage> getSelectedItems() {
        int limit = items2.size();
        List<UpdateMessage> ret = new ArrayList<UpdateMessage>();
        for (int i = 0; i < limit; ++i) {
            UpdateMessage msg = items2.get(i);
            if(msg.displayFlag == 1) {
                ret.add(msg);
            }
        }
        return ret;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // When the ListView scraps a row, its item is set to null so listeners that check item
        // ignore clicks. The avatar tag and image are also cleared so the next bind starts blank.
        Object tag = view.getTag();
        if (tag instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) tag;
            holder.item = null;
            holder.avatarView.setTag(null);
            holder.avatarView.setImageDrawable(null);
        }
    }
}
