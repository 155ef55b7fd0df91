/*
 * Adapts comment lists into rows for a list view in one of three layouts picked by CommentMode: a
 * flat list, a hot block and a recent block each under a header, or friend, hot and recent blocks
 * with optional "load more" footers under the first two. updateSectionPositions caches where the
 * friend and hot blocks end, and getCount, getItemViewType, getComment and getView all read that
 * cached layout, so notifyDataSetChanged must run after the lists or has-more flags change.
 * getView sends header and footer positions to the create*View helpers and fills comment rows
 * through CommentHolder, which also feeds impression tracking. Digg and bury taps update the
 * comment object locally and show hints through the host activity or a toast, and the Lifecycle
 * callbacks start, stop and report impression tracking.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.base.NightModeManager;
import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.detail.RetweetTextBuilder;
import com.ss.android.essay.base.detail.ui.DetailItemCallback;
import com.ss.android.essay.base.widget.ClickSpanMovementMethod;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.activity.CommentActivity.CommentMode;
import com.ss.android.sdk.app.CommentActionThread;
import com.ss.android.sdk.app.ImpressionHelper;
import com.ss.android.sdk.app.ImpressionItem;
import com.ss.android.sdk.app.ImpressionListAdapter;
import com.ss.android.sdk.app.ItemListenable;
import com.ss.android.sdk.app.RelativeTimeFormatter;
import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends ImpressionListAdapter implements Lifecycle {
    public interface OnItemActionListener {
        /**
         * The adapter keeps this as itemListener.
         */
        public void onItemAction(Comment comment, View view,int itemDirtyFlag);
    }

    public interface OnSectionLoadMoreListener {
        /**
         * maybeLoadMore passes true when the tapped footer closes the friend block and false when
         * it closes the hot block.
         */
        public void onLoadMore(boolean isFriend);
    }

    /**
     * Per-row view cache for comment rows, stored as the row view's tag, so a recycled view keeps
     * its looked-up children and listeners.
     */
    protected class CommentHolder extends ImpressionItem {
        /**
         * Reference to the enclosing adapter, so code that receives only the holder can still
         * reach the adapter.
         */
        final CommentAdapter adapter = CommentAdapter.this;
        public View convertView;
        public View divider;
        public SimpleDraweeView avatarView;
        public TextView nameText;
        public View markView;
        public TextView timeText;
        public TextView diggCountText;
        public View diggLayout;
        public View userContainer;
        public ActionAnimView diggAnimView;
        public TextView contentText;
        public ImageView popIcon;
        public ImageView hotImage;

        /**
         * Set on every bind, including to null, so click handling always sees the comment
         * currently shown in this row and not one from an earlier use of the recycled view.
         */
        public Comment comment;
        public int position;
        /**
         * Holds the mode applyItemTheme last used for this row.
         */
        public boolean isNightMode = false;

        /**
         * One listener of each kind per holder, created with the holder and bound to it, so
         * getView attaches them once when it inflates the row and never has to rebind them.
         */
        public final View.OnClickListener avatarClickListener = new LikeClickListener(this);
        public final View.OnClickListener nameClickListener = new DislikeClickListener(this);
        public final View.OnClickListener diggClickListener = new DiggCountClickListener(this);
        public final View.OnClickListener contentClickListener = new MediaClickListener(this);
    }

    /**
     * Tag for dual-mode header rows. isNightMode is tracked, but no theme hook runs when it
     * changes; onBindDualSection runs on every bind instead.
     */
    protected static class DualSectionHolder {
        public TextView sectionText;
        public View container;
        public boolean isNightMode = false;
    }

    /**
     * Tag for triple-mode header rows. onBindTripleSectionHeader runs only when the night-mode
     * flag stored here differs from the current mode.
     */
    public static class TripleSectionHolder {
        public TextView sectionText;
        public ImageView avatarView;
        public boolean isNightMode = false;
    }

    /**
     * Tag for the "load more" footer rows of triple mode.
     */
    protected class SectionFooterHolder {
        final CommentAdapter adapter = CommentAdapter.this;
        public View convertView;
        public TextView textView;
        public View divider;

        public boolean isNightMode = false;
        /**
         * Stays -1 until createSectionFooterView binds a friend or hot footer, and is left
         * unchanged when a release build gets a position that is not a footer.
         */
        public int position = -1;

        public View.OnClickListener clickListener = new SubReplyClickListener(this);
    }

    protected Context context;
    LayoutInflater inflater;
    protected AppConfig appConfig;
    /**
     * Day colors are read once in the constructor; each has a night twin below that applyItemTheme
     * picks by the row's night flag.
     */
    final int nicknameColor;
    final int timeColor;
    final ColorStateList diggColorState;
    final int sectionColor;
    final int contentColor;

    final int nicknameNightColor;
    final int timeNightColor;
    final ColorStateList diggNightColorState;
    final int sectionNightColor;
    final int contentNightColor;

    /**
     * Format string with the digg count as its argument, used for the row's count text both on
     * bind and after a digg.
     */
    protected final String diggFormat;

    /**
     * sectionFormat heads the recent block and sectionTopFormat heads the hot block in dual mode;
     * both take an item count.
     */
    final String sectionFormat;
    final String sectionTopFormat;

    final boolean enableDivider;
    final CommentMode commentMode;
    /**
     * Read from a boolean resource; in dual mode it keeps the divider under the last hot row,
     * which is otherwise hidden.
     */
    final boolean showLastHotDivider;

    protected final ColorFilter nightFilter;

    protected final OnItemActionListener itemListener;
    /**
     * Formats a comment's creation time, given in milliseconds, for the time text.
     */
    RelativeTimeFormatter avatarHelper;
    /**
     * Used only by the dual-mode recent header, and there never shown below the size of the recent
     * list.
     */
    int totalCount;

    /**
     * When set, the matching footer shows the loading text instead of the "more" or error text.
     */
    boolean friendLoading = false;
    boolean hotLoading = false;

    /**
     * Each flag adds one footer row after its block in triple mode, and maybeLoadMore fires only
     * for blocks whose flag is set.
     */
    boolean friendHasMore = false;
    boolean hotHasMore = false;

    /**
     * Code 12 selects the no-network footer text and any other positive code selects the
     * unknown-error text. createSectionFooterView clears the code once shown, so the next bind
     * shows the plain "more" text again.
     */
    int friendErrorCode = 0;
    int hotErrorCode = 0;

    /**
     * Handed to every CommentActionThread started by diggOrBury.
     */
    MediaItem diggListener;

    /**
     * Recent comments. This list is the last block in the sectioned modes and the whole list in
     * NORMAL mode.
     */
    protected List<Comment> comments = new ArrayList<Comment>();

    protected List<Comment> friendComments = new ArrayList<Comment>();
    protected List<Comment> hotComments = new ArrayList<Comment>();

    /**
     * Exclusive end positions of the friend and hot blocks, each counting its header and optional
     * footer. Example: 2 friend comments with more and 3 hot without more give 4 and 8, so the
     * recent header sits at 8.
     */
    int friendSectionEnd = 0;
    int hotSectionEnd = 0;
    /**
     * True means the two section ends are already computed; updateSectionPositions then returns
     * early until notifyDataSetChanged clears the flag.
     */
    boolean positionsDirty = false;

    /**
     * Non-null only when the context is a CommentHostActivity; showMessage then shows a tip
     * through it instead of a toast.
     */
    CommentHostActivity activityCallback;
    /**
     * Key for creating the impression tracker and for reporting it in onStop; reporting is skipped
     * while it is empty.
     */
    protected String dataKey;

    protected OnSectionLoadMoreListener loadMoreListener;

    /**
     * Passed as the "use_anim" extra on every profile or browser intent started from avatar or
     * name clicks.
     */
    protected boolean useAnim = false;

    DetailItemCallback detailView;

    public CommentAdapter(Context context, CommentMode commentMode, boolean enableDivider,
            OnItemActionListener listener, DetailItemCallback detailView) {

        this.commentMode = commentMode;
        this.enableDivider = enableDivider;
        this.context = context;

        // Host-specific tips work only when the adapter was built directly with that activity, not
        // with a wrapping or application context.
        if (this.context instanceof CommentHostActivity)
            activityCallback = (CommentHostActivity)this.context;
        else
            activityCallback = null;

        appConfig = AppConfig.getInstance();
        inflater = LayoutInflater.from(context);
        nightFilter = AppConfig.getGrayColorFilter();
        itemListener = listener;
        avatarHelper = new RelativeTimeFormatter(context);

        // Colors, formats and the divider flag are resolved once here, so later resource changes
        // need a new adapter.
        Resources resources = context.getResources();
        nicknameColor = resources.getColor(R.color.ss_comment_nickname);
        timeColor = resources.getColor(R.color.ss_comment_time);
        diggColorState = resources.getColorStateList(R.color.ss_comment_digg_text);
        sectionColor = resources.getColor(R.color.s4);
        contentColor = resources.getColor(R.color.ss_comment_content);

        nicknameNightColor = resources.getColor(R.color.ss_comment_nickname_night);
        timeNightColor = resources.getColor(R.color.ss_comment_time_night);
        diggNightColorState = resources.getColorStateList(R.color.ss_comment_digg_text_night);
        sectionNightColor = resources.getColor(R.color.s4_night);
        contentNightColor = resources.getColor(R.color.ss_comment_content_night);

        diggFormat = resources.getString(R.string.ss_comment_digg_fmt);
        sectionFormat = resources.getString(R.string.ss_comment_section_fmt);
        sectionTopFormat = resources.getString(R.string.ss_comment_section_top_fmt);

        showLastHotDivider = resources.getBoolean(R.bool.comment_adapter2_show_last_hot_cell_divider);
        this.detailView = detailView;
    }

    /**
     * iconId reaches only the activity tip; the toast path shows just the text.
     */
    private void showMessage(int iconId,int textId){
        if(activityCallback!=null){
            activityCallback.showTip(iconId, textId);
        }else{

            ViewUtils.showToast(context, textId);
        }
    }

    /**
     * Builds the "load more" row that closes the friend or hot block in triple mode. Its text
     * comes from the loading flag, a pending error code or the default "more" text.
     */
    protected View createSectionFooterView(int pos, View convertView, ViewGroup parent) {
        SectionFooterHolder holder = null;
        // A recycled view whose tag is not a footer holder is dropped and a new one inflated
        // rather than cast.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof SectionFooterHolder) {
                holder = (SectionFooterHolder)tag;
            } else {
                convertView = null;
            }
        }
        if (convertView == null) {
            convertView = inflater.inflate(getFooterLayoutRes(), parent, false);
            holder = new SectionFooterHolder();
            holder.convertView = convertView;
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            // The row itself reports disabled through isEnabled, so taps reach only this listener
            // on the text view.
            holder.textView.setOnClickListener(holder.clickListener);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }

        int textId = -1;
        // The friend footer is at friendSectionEnd - 1. Example: with friendSectionEnd 4 the
        // footer is position 3, after the header at 0 and comments at 1 and 2.
        if (pos == friendSectionEnd - 1) {
            // Debug builds stop on a footer request for a block without more data; release builds
            // still show the "more" text.
            if (Logger.debug() && !friendHasMore) {
                throw new IllegalStateException("getSectionFooter while friend section has_more is false " + pos);
            }
            textId = R.string.ss_comment_section_more_friend;
            if (friendLoading) {
                textId = R.string.ss_comment_section_loading;
            } else {
                // The error branch is taken only when not loading, and resetting the code makes
                // the error text appear for one bind.
                if (friendErrorCode == 12) {
                    textId = R.string.ss_comment_section_error_no_network;
                } else if (friendErrorCode > 0) {
                    textId = R.string.ss_comment_section_error_unknown;
                }
                friendErrorCode = 0;
            }
            holder.textView.setText(textId);
            holder.position = pos;
        } else if (pos == hotSectionEnd - 1) {
            if (Logger.debug() && !hotHasMore) {
                throw new IllegalStateException("getSectionFooter while hot section has_more is false " + pos);
            }
            textId = R.string.ss_comment_section_more_hot;
            if (hotLoading) {
                textId = R.string.ss_comment_section_loading;
            } else {
                if (hotErrorCode == 12) {
                    textId = R.string.ss_comment_section_error_no_network;
                } else if (hotErrorCode > 0) {
                    textId = R.string.ss_comment_section_error_unknown;
                }
                hotErrorCode = 0;
            }
            holder.textView.setText(textId);
            holder.position = pos;
        } else {
            // A position that is neither footer leaves the recycled text and position as they were
            // in release builds.
            if (Logger.debug()) {
                throw new IllegalStateException("getSectionFooter while position is invalid: " + pos);
            }
        }

        // onBindFooter runs only when the stored mode differs from the current one; a new holder
        // starts false, so a fresh view in day mode skips it.
        boolean nightMode = NightModeManager.isNightMode();
        if (holder.isNightMode != nightMode) {
            holder.isNightMode = nightMode;
            onBindFooter(holder);
        }
        return convertView;
    }

    /**
     * Builds the hot or recent header in dual mode. The recycled view's tag is cast directly,
     * which relies on the list passing back only views of type 1 here.
     */
    protected View createDualSectionView(int pos, View convertView, ViewGroup parent) {
        DualSectionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(getSectionLayoutRes(), parent, false);
            holder = new DualSectionHolder();
            holder.container = convertView;
            holder.sectionText = (TextView) convertView.findViewById(R.id.section_text);
            convertView.setTag(holder);
        } else {
            holder = (DualSectionHolder)convertView.getTag();
        }

        String fmt;
        int count;
        // Position 0 heads the hot block only when hot comments exist; with none, position 0 is
        // the recent header.
        if (!hotComments.isEmpty() && pos == 0) {
            fmt = sectionTopFormat;
            count = hotComments.size();
        } else {
            fmt = sectionFormat;
            // The recent count is the total minus the hot comments, raised to at least the loaded
            // recent list. Example: total 50 and 3 hot give 47; total 0, 3 hot and 10 recent give
            // -3, shown as 10.
            count = totalCount - hotComments.size();
            if (count < comments.size()) {
                count = comments.size();
            }
        }
        // The chosen format receives the count as its only argument.
        holder.sectionText.setText(String.format(fmt, count));

        boolean nightMode = NightModeManager.isNightMode();
        if (holder.isNightMode != nightMode) {
            holder.isNightMode = nightMode;
        }

        // Subclass hook, called on every bind after the text is set.
        onBindDualSection(pos, convertView, holder);

        return convertView;
    }

    /**
     * Builds one of the three headers in triple mode, replacing a recycled view whose tag is not a
     * triple header holder.
     */
    protected View createTripleSectionView(int pos, View convertView, ViewGroup parent) {
        TripleSectionHolder holder = null;
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof TripleSectionHolder) {
                holder = (TripleSectionHolder)tag;
            } else {
                convertView = null;
            }
        }

        if (convertView == null) {
            convertView = inflater.inflate(getTripleSectionLayoutRes(), parent, false);
            holder = new TripleSectionHolder();
            holder.sectionText = (TextView) convertView.findViewById(R.id.section_text);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.ss_avatar);
            convertView.setTag(holder);
        }

        // The recent label is the default. With friend comments, position 0 gets the friend label.
        // When the friend block is empty, friendSectionEnd is 0, so position 0 is the hot header
        // and gets the hot label.
        int textId = R.string.ss_comment_section_recent;
        if (pos == friendSectionEnd && !hotComments.isEmpty()) {
            textId = R.string.ss_comment_section_hot;
        } else if (pos == 0 && !friendComments.isEmpty()) {
            textId = R.string.ss_comment_section_friend;
        }
        holder.sectionText.setText(textId);

        // onBindTripleSectionHeader runs only when the mode differs from the one stored in the
        // holder, while onBindTripleSection below runs on every bind.
        boolean nightMode = NightModeManager.isNightMode();
        if (holder.isNightMode != nightMode) {
            holder.isNightMode = nightMode;
            onBindTripleSectionHeader(holder);
        }

        onBindTripleSection(pos, convertView, holder);

        return convertView;
    }

    /**
     * Plays the digg animation of the row, if it has one.
     */
    protected void playDiggAnim(CommentHolder holder) {
        if (holder != null && holder.diggAnimView != null)
            holder.diggAnimView.playExitAnimation();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Only NORMAL mode has no header or footer rows, so every row is a comment and can be
        // enabled.
        return commentMode == CommentMode.NORMAL;
    }

    @Override
    public void onResume() {
        enabled = true;
        // Tracking resumes only when the recent list has entries; hot and friend comments alone do
        // not start it.
        if (!comments.isEmpty()) {
            startTracking();
        }
    }

    public int getFooterLayoutRes() {
        return R.layout.ss_comment_section_footer;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Triple layout: each non-empty friend or hot block adds one header row and, when its
        // has-more flag is set, one footer row; the recent block adds only a header. Example: 2
        // friend with more, 3 hot without, 10 recent give 4 + 4 + 11 = 19.
        if (commentMode == CommentMode.TRIPLE_SECTION) {
            if (!friendComments.isEmpty()) {
                // section
                count += friendComments.size() + 1;
                if (friendHasMore) {
                    // +1 for more
                    count += 1;
                }
            }
            if (!hotComments.isEmpty()) {
                count += hotComments.size() + 1;
                if (hotHasMore) {
                    count += 1;
                }
            }
            if (!comments.isEmpty()) {
                count += comments.size() + 1;
            }
        } else if (commentMode == CommentMode.DUAL_SECTION) {
            // Dual mode adds a header to each non-empty block and has no footers, so 3 hot and 10
            // recent give 15 rows.
            if (!hotComments.isEmpty()) {
                count += hotComments.size() + 1;
            }
            if (!comments.isEmpty()) {
                count += comments.size() + 1;
            }
        } else {
            // NORMAL mode has no header rows, so positions map straight onto comments.
            count = comments.size();
        }
        return count;
    }

    /**
     * Maps a list position to its comment, or returns null for header, footer and out-of-range
     * positions, which getView then treats as a row with no data.
     */
    public Comment getComment(int pos) {
        Comment reply = null;
        if (pos >= 0) {
            if (commentMode == CommentMode.TRIPLE_SECTION) {
                // section 1 + list1 + more1? + section2 + list2 + comment
                updateSectionPositions();
                // With the example ends 4 and 8, position 8 is the recent header. When both friend
                // and hot are empty, hotSectionEnd is 0, so position 0 is the recent header.
                if (pos == hotSectionEnd) {
                    // comment_hot section or comment section
                    return reply;
                }
                if (pos <= hotSectionEnd) {
                    if (pos < friendSectionEnd) {
                        // comment_friend section
                        int index = pos - 1;
                        if (index >= 0 && index < friendComments.size()) {
                            reply = friendComments.get(index);
                        }
                    } else {
                        // comment_hot section
                        int index = pos - (friendSectionEnd + 1);
                        if (index >= 0 && index < hotComments.size()) {
                            reply = hotComments.get(index);
                        }
                    }
                    return reply;
                }
                // Skips everything up to and including the recent header. Example: with
                // hotSectionEnd 8, position 9 becomes index 0.
                pos -= hotSectionEnd + 1;
            } else if (commentMode == CommentMode.DUAL_SECTION) {
                // section 1 + hot list + section 2 + comment list
                int secondStart = hotComments.isEmpty() ? 0 : hotComments.size() + 1;
                if (pos == 0 || pos == secondStart) {
                    // section or no data item
                    return reply;
                }
                if (pos < secondStart) {
                    int index = pos - 1;
                    if (index < hotComments.size()) {
                        reply = hotComments.get(index);
                    }
                    return reply;
                } else if (pos >= secondStart) {
                    // Skips the recent header, so with secondStart 4 position 5 becomes recent
                    // index 0.
                    pos -= (secondStart + 1);
                }
            }

            // Positions past the list end give null rather than throwing.
            if (pos < comments.size()) {
                reply = comments.get(pos);
            }
        }
        return reply;
    }

    @Override
    public Object getItem(int pos) {
        return getComment(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions, so they do not follow a comment when the lists change.
        return pos;
    }

    public int getItemLayoutRes() {
        return R.layout.ss_new_comment_row;
    }

    public int getSectionLayoutRes() {
        return R.layout.ss_comment_section;
    }

    public int getTripleSectionLayoutRes() {
        return R.layout.ss_comment_triple_section;
    }

    @Override
    public int getItemViewType(int pos) {
        // Returns 0 for comment rows, 1 for headers and 2 for "load more" footers, matching
        // getViewTypeCount. Example with ends 4 and 8, friend more set and hot more not: 0, 4 and
        // 8 give 1, 3 gives 2, and the rest give 0.
        if (commentMode == CommentMode.TRIPLE_SECTION) {
            updateSectionPositions();
            if (pos > 0) {
                if (pos < hotSectionEnd) {
                    if (pos < friendSectionEnd) {
                        // The last row before friendSectionEnd is a footer only when friendHasMore
                        // is set; otherwise it is the last friend comment.
                        if (pos == friendSectionEnd - 1 && friendHasMore) {
                            return 2;
                        }
                        return 0;
                    } else if (pos == friendSectionEnd) {
                        return 1;
                    }
                    // Same rule for the hot block: its last row is a footer only while hotHasMore
                    // is set.
                    if (pos == hotSectionEnd - 1 && hotHasMore) {
                        return 2;
                    }
                    return 0;
                } else if (pos == hotSectionEnd) {
                    return 1;
                }
                return 0;
            }
            // title or 0 == pos
            return 1;
        } else if (commentMode == CommentMode.DUAL_SECTION) {
            // Dual mode returns 1 for position 0 and for the recent header at secondStart, and 0
            // for every other row.
            int secondStart = hotComments.isEmpty() ? 0 : hotComments.size() + 1;
            if (secondStart > 0 && pos >= secondStart) {
                if (pos == secondStart) {
                    return 1;
                }
                return 0;
            } else if (pos == 0) {
                // first section or no item
                return 1;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Computed up front so the type checks and getComment below see the same section ends.
        updateSectionPositions();
        boolean showDivider;
        if (commentMode == CommentMode.TRIPLE_SECTION) {
            int viewType = getItemViewType(pos);
            // Header and footer rows return early; only type 0 rows fall through to the comment
            // row code.
            if (viewType == 1) {
                return createTripleSectionView(pos, convertView, parent);
            } else if (viewType == 2) {
                return createSectionFooterView(pos, convertView, parent);
            }
        } else if (commentMode == CommentMode.DUAL_SECTION) {
            int viewType = getItemViewType(pos);
            if (viewType == 1) {
                return createDualSectionView(pos, convertView, parent);
            }
        }

        CommentHolder holder;
        // The tag is cast to CommentHolder without a check, which depends on the list recycling
        // only type 0 views into this path.
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayoutRes(), parent, false);
            holder = new CommentHolder();
            holder.convertView = convertView;
            holder.divider = convertView.findViewById(R.id.divider);
            holder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.ss_avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.ss_user);
            holder.markView = convertView.findViewById(R.id.mark_v);
            holder.timeText = (TextView) convertView.findViewById(R.id.comment_time);
            holder.userContainer = convertView.findViewById(R.id.user_container);
            holder.diggLayout = convertView.findViewById(R.id.digg_layout);
            holder.diggCountText = (TextView) convertView.findViewById(R.id.digg_count);
            holder.contentText = (TextView) convertView.findViewById(R.id.ss_content);
            holder.hotImage = (ImageView) convertView.findViewById(R.id.hot_comment_image);
            holder.diggAnimView = (ActionAnimView) convertView.findViewById(R.id.digg_anim);
            holder.popIcon = (ImageView) convertView.findViewById(R.id.popicon);

            // The digg layout and pop icon are optional in the layout, so their listeners are
            // attached only when the views exist.
            if (null != holder.diggLayout)
                holder.diggLayout.setOnClickListener(holder.diggClickListener);
            if (null != holder.popIcon) {
                holder.popIcon.setOnClickListener(holder.contentClickListener);
            }
            holder.avatarView.setOnClickListener(holder.avatarClickListener);
            holder.nameText.setOnClickListener(holder.nameClickListener);
            holder.userContainer.setOnClickListener(holder.nameClickListener);
            // A boolean resource decides whether content taps go to the shared content listener or
            // to a reply listener built for this holder.
            boolean registerContentClick = context.getResources().getBoolean(R.bool.comment_adapter2_register_content_click_event);
            if (registerContentClick) {
                holder.contentText.setOnClickListener(holder.contentClickListener);
            } else {
                View.OnClickListener click = new ReplyClickListener(this, holder);
                holder.contentText.setOnClickListener(click);
            }
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder)convertView.getTag();
        }

        Comment comment = getComment(pos);
        holder.comment = comment;
        holder.position = pos;

        // Null here means the position is not a comment; the holder still records the null comment
        // and position so its listeners see no stale comment.
        if (comment == null) {
            Logger.w("CommentAdapter" ,"exception item is null");
            return convertView;
        }

        if (comment != null) {
            holder.nameText.setText(comment.userName);
        }
        // key mark
        if (comment.userVerified) {
            holder.markView.setVisibility(View.VISIBLE);
        } else {
            holder.markView.setVisibility(View.INVISIBLE);
        }

        // time
        if (holder.timeText != null) {
            // createTime is in seconds and is scaled to milliseconds for the formatter; a value of
            // 1000 becomes 1000000.
            holder.timeText.setText(avatarHelper.formatTime(comment.createTime * 1000L));
        }

        // digg/bury count
        holder.diggCountText.setText(String.format(diggFormat, comment.diggCount));

        if (appConfig.isFeedEnabled()) {
            holder.diggCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ss_comment_digg, 0, 0, 0);
        } else {
            holder.diggCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ss_comment_digg, 0);
        }
        // The count text is disabled once the user has digged, so its color state list can show
        // the digged look.
        holder.diggCountText.setEnabled(!comment.userDigged);
        // The hot mark is shown only for comments whose status is 5.
        holder.hotImage.setVisibility(comment.status == 5 ? View.VISIBLE : View.GONE);
        holder.contentText.setText(RetweetTextBuilder.buildRetweetText(context, comment));
        holder.contentText.setMovementMethod(ClickSpanMovementMethod.getInstance());
        // Theme colors are reapplied on every bind, but only when reporting is enabled in
        // AppConfig; otherwise the row keeps its colors from the layout.
        if (appConfig.isReportEnabled()) {
            holder.isNightMode = NightModeManager.isNightMode();
            applyItemTheme(holder);
        }

        if (commentMode == CommentMode.DUAL_SECTION) {
            int secondStart = hotComments.isEmpty() ? 0 : hotComments.size() + 1;
            // The divider is hidden on the last row and, unless showLastHotDivider is set, on the
            // last hot row. Example: with 3 hot, secondStart is 4, so row 3 hides it because 3 + 1
            // equals 4.
            showDivider = (pos + 1 != getCount()) &&
                    (pos + 1 != secondStart || showLastHotDivider);
            if (holder.divider != null) {
                holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            }
        }

        // An empty avatar URL leaves whatever image the recycled view already holds.
        if (!StringUtils.isEmpty(comment.userAvatarUrl)) {
            holder.avatarView.setImageURI(Uri.parse(comment.userAvatarUrl));
        }
        // Keys the row's impression by the comment id.
        holder.init(20, String.valueOf(comment.commentId));

        // The row is added to impression tracking only when insertItem returns true for this
        // position and holder.
        if (insertItem(pos, holder)) {
            addImpression(holder);
        }

        // Subclass hook, called last so it can override anything set above.
        onBindItem(pos, convertView, holder);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the highest type from getItemViewType plus one: three types with footers, two
        // with headers only, one otherwise.
        return commentMode == CommentMode.TRIPLE_SECTION ? 3 :
               (commentMode == CommentMode.DUAL_SECTION ? 2 : 1);
    }

    @Override
    public boolean isEnabled(int pos) {
        if (commentMode != CommentMode.NORMAL) {
            updateSectionPositions();
            // In sectioned modes only comment rows are enabled; headers and footers are not.
            return getItemViewType(pos) == 0;
        }
        return true;
    }

    protected void onBindDualSection(int pos, View convertView,
            DualSectionHolder holder) {
    }

    protected void onBindFooter(SectionFooterHolder holder) {
    }

    protected void onBindItem(int pos, View convertView, CommentHolder holder) {
    }

    protected void onBindTripleSection(int pos, View convertView,
            TripleSectionHolder holder) {
    }

    protected void onBindTripleSectionHeader(TripleSectionHolder holder) {
    }

    @Override
    public void onPause() {
        // Tracking stops and stays off until onResume runs again.
        stopTracking();
        this.enabled = false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        // Impressions are reported only when a tracker was created and the data key is set.
        if (impressionTracker != null && !StringUtils.isEmpty(dataKey)) {
            ImpressionHelper.getInstance().reportImpression(impressionTracker, dataKey);
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * @param comment
     * @return true if digged/bury operation success
     */
    public boolean diggOrBury(Comment comment, boolean isDigg) {
        // Checks run in order: the user's own comment (only when logged in), then an earlier digg,
        // then an earlier bury; each of these shows a hint and returns false.
        boolean success = false;
        SpipeDataManager sdm = SpipeDataManager.getInstance();
        if (sdm.isLogin() && sdm.getUserId() == comment.userId) {
            showMessage(0, R.string.ss_hint_digg_self_comment);
        } else if (comment.userDigged) {
            showMessage(0, R.string.ss_hint_digg);
            EventLogger.onEvent(context, "comment", "already_digg");
        } else if (comment.userBuried) {
            showMessage(0, R.string.ss_hint_bury); 
            EventLogger.onEvent(context, "comment", "already_bury");
        } else {
            String action;
            // The comment object is changed before any request, so the row shows the new count at
            // once.
            if (isDigg) {
                action = "digg";
                comment.userDigged = true;
                ++comment.diggCount;
                EventLogger.onEvent(context, "comment", "digg_button");
            } else {
                action = "bury";
                comment.userBuried = true;
                ++comment.buryCount;
                showMessage(R.drawable.ic_toast_bury, R.string.ss_comment_bury_ok); 
                EventLogger.onEvent(context, "comment", "bury_button");
            }
            // With no network no request is sent, yet the local change stays and true is still
            // returned.
            if (NetworkUtils.isNetworkAvailable(context))
                new CommentActionThread(context, null, action, comment,
                        diggListener).start();
            success = true;
        }
        return success;
    }

    protected void refreshDiggState(Comment comment, CommentHolder holder) {
        // Always performs a digg, never a bury, and marks the comment hint as shown before trying.
        if (comment != null && holder != null) {
        appConfig.setCommentHintShowed(context, true);
        // The holder may have been recycled for another comment since the tap; the row is then
        // updated in place only if it still shows this comment.
        if (holder != null && holder.comment == comment) {
            boolean success = diggOrBury(comment, true);
            if(success) {
                    holder.diggCountText.setEnabled(!comment.userDigged);
                    holder.diggCountText.setText(String.format(diggFormat, comment.diggCount));
                    if (appConfig.isDiggAnimEnabled() && null != holder.diggAnimView) {
                        playDiggAnim(holder);
                }
            }
        } else {
                // Reached when the holder shows another comment; a full rebind redraws every row
                // from the comment data.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Applies the day or night colors and digg icon to a comment row.
     */
    protected void applyItemTheme(CommentHolder holder) {
        boolean nightMode = holder.isNightMode;
        holder.nameText.setTextColor(nightMode ? nicknameNightColor : nicknameColor);
        if (holder.timeText != null) {
            holder.timeText.setTextColor(nightMode ? timeNightColor : timeColor);
        }
        holder.diggCountText.setTextColor(nightMode ? diggNightColorState : diggColorState);
        int drawable = nightMode ? R.drawable.ss_comment_digg_night : R.drawable.ss_comment_digg;

        if (null != holder.diggAnimView) {
            holder.diggAnimView.setTextColor(nightMode ? sectionNightColor : sectionColor);
        }
        holder.contentText.setTextColor(nightMode ? contentNightColor : contentColor);
        // Both branches need the digg layout, so rows without it keep their current icon; the icon
        // goes to the left of the count when feed is enabled and to the right otherwise.
        if (shouldShowDiggCountOnly() && holder.diggLayout != null) {
            ViewUtils.setCompoundDrawable(holder.diggCountText, drawable);
        } else if (holder.diggLayout != null) {
            if (appConfig.isFeedEnabled()) {
                holder.diggCountText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
            } else {
                holder.diggCountText.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            }
        }

        // A null filter clears the night gray filter when the row returns to day mode.
        holder.avatarView.setColorFilter(nightMode ? nightFilter: null);
    }

    protected boolean shouldShowDiggCountOnly() {
        return false;
    }

    protected void onAvatarOrNameClick(CommentHolder holder, boolean isAvatar) {
        if (holder != null && holder.comment != null) {
            // Clicks do nothing unless profile clicks are enabled in AppConfig.
            if (appConfig.isProfileClickEnabled()) {
                String label = isAvatar ? "click_avatar" : "click_name";
                EventLogger.onEvent(context, "comment", label);

                Comment item = holder.comment;
                // A positive user id opens the app's home page for that user; otherwise an HTTP
                // profile URL, if any, opens in the in-app browser.
                if (item.userId > 0) {
                    Intent intent = appConfig.createHomePageIntent(context, item.userId, item.userName, item.userAvatarUrl, 0);
                    if (intent != null) {
                        intent.putExtra("use_anim", useAnim);
                        context.startActivity(intent);
                    }
                } else if (!StringUtils.isEmpty(item.userProfileUrl)) {
                    // The whole URL is lowercased before the HTTP check and parse.
                    String str = item.userProfileUrl.toLowerCase();
                    if (UrlUtils.isHttpUrl(str)) {
                        // Any failure while building or starting the browser intent is ignored, so
                        // the click then does nothing.
                        try {
                            Intent intent = new Intent(context, BrowserActivity.class);
                            intent.putExtra("use_anim", useAnim);
                            intent.setData(Uri.parse(str));
                            context.startActivity(intent);
                        } catch (Exception exception) {
                        }
                    }
                }
            }
        }
    }

    public void setDetailView(DetailItemCallback detailView) {
        this.detailView = detailView;
    }

    public void setDiggListener(MediaItem diggListener) {
        this.diggListener = diggListener;
    }

    public void setRecentComments(List<Comment> comments) {
        // Null becomes an empty list. Otherwise the caller's list object is kept, not copied.
        // Neither setter refreshes the list, so notifyDataSetChanged must follow.
        if (comments == null) {
            this.comments = new ArrayList<Comment>();
        } else {
            this.comments = comments;
        }
    }

    public void setHotComments(List<Comment> hotComments) {
        if (hotComments == null) {
            this.hotComments = new ArrayList<Comment>();
        } else {
            this.hotComments = hotComments;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the flag first forces the section ends to be recomputed before the list asks
        // for the new count and views.
        positionsDirty = false;
        updateSectionPositions();
        super.notifyDataSetChanged();
    }

    protected void updateSectionPositions() {
        // Only triple mode uses cached ends; other modes compute positions inline.
        if (positionsDirty || commentMode != CommentMode.TRIPLE_SECTION) {
            return;
        }

        // 1 + count(comment_friend) + 1?
        friendSectionEnd = friendComments.isEmpty() ? 0 : friendComments.size() + 1;
        // The friend footer counts only when the block exists. Example: 2 friend comments with
        // more give 2 + 1 + 1 = 4.
        if (friendSectionEnd > 0 && friendHasMore) {
            friendSectionEnd += 1;
        }
        // 1 + count(comment_hot) + 1?
        hotSectionEnd = hotComments.isEmpty() ? friendSectionEnd : friendSectionEnd +
                hotComments.size() + 1;
        // With no hot comments hotSectionEnd equals friendSectionEnd, and no footer is added even
        // if hotHasMore is set.
        if (hotSectionEnd > friendSectionEnd && hotHasMore) {
            hotSectionEnd += 1;
        }
        // Marks the ends as computed; later calls reuse them until notifyDataSetChanged.
        positionsDirty = true;
    }
   
    @Override
    public ItemListenable getTracker(){
        // Created lazily with the current dataKey, so dataKey must be set before the first call.
        if (impressionTracker == null) {
            impressionTracker = ImpressionHelper.getInstance().createTracker(2, dataKey);
        }
        return impressionTracker;
    }
   
    void maybeLoadMore(View view, int position) {
        if (loadMoreListener != null) {
            // Acts only on a position that is the footer of a block with more data; other
            // positions and a missing listener are ignored.
            if (position == friendSectionEnd - 1 && friendHasMore
                    || position == hotSectionEnd - 1 && hotHasMore) {
                loadMoreListener.onLoadMore(position == friendSectionEnd - 1);
            }
        }
    }

}
