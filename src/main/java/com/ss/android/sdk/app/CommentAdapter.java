/*
 * Turns up to three comment lists (friend, hot and recent) into the rows of one ListView. The
 * normal mode shows only recent comments, the dual mode puts hot and recent comments under their
 * own headers, and the triple mode adds a friend section and load-more footers for the friend and
 * hot sections. Positions map to rows through cached section boundaries that
 * updateSectionPositions computes and notifyDataSetChanged refreshes, so callers set the lists and
 * load state and then notify. getView asks getItemViewType for the row kind and hands the row to
 * the header, footer or comment-row builder; comment rows are bound through reusable holders whose
 * own listeners take the taps. The lifecycle callbacks pause, resume and destroy the avatar loader
 * only when the adapter created it, and they drive impression tracking of bound comments.
 */
package com.ss.android.sdk.app;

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
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.app.Lifecycle;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.base.NightModeManager;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.R;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.newmedia.app.CommentHostActivity;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.view.ActionAnimView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the impression-tracking list adapter; subclasses change layouts through the protected
 * layout getters and change styling through the empty bind hooks that each view builder calls
 * last.
 */
public class CommentAdapter extends ImpressionListAdapter implements Lifecycle {
	
	/**
	 * Called from checkLoadMore with true when the tapped footer belongs to the friend section and
	 * false for the hot section.
	 */
	public static interface OnLoadMoreListener {
		void onLoadMore(boolean isFriendSection);
	}
	
	/**
	 * Load state for each paged section, set together by setLoadState; footer text checks loading
	 * first, then the error code, and an error that has been shown is cleared back to 0.
	 */
	boolean mFriendLoading = false;
	boolean mHotLoading = false;
	boolean mFriendHasMore = false;
	boolean mHotHasMore = false;
	int mFriendError = 0;
	int mHotError = 0;
	
	/**
	 * Fixed at construction and read by getCount, the view-type methods and the position mapping;
	 * any value other than the two sectioned modes behaves as a plain list of mCommentList.
	 */
	final CommentActivity.CommentMode mMode;
	/**
	 * The setters replace these lists rather than copy them, and getCount and getView read them
	 * directly.
	 */
	protected List<Comment> mCommentList = new ArrayList<Comment>();
	protected List<Comment> mFriendList = new ArrayList<Comment>();
	protected List<Comment> mHotList = new ArrayList<Comment>();
	/**
	 * Cached triple-mode boundaries: mFriendSectionEnd is the first position after the friend
	 * header, rows and optional footer (0 when there are no friends), and mHotSectionEnd is the
	 * position of the recent-comments header.
	 */
	int mFriendSectionEnd = 0;
	int mHotSectionEnd = 0;
	/**
	 * True once the boundaries have been computed; updateSectionPositions recomputes only while it
	 * is false, and notifyDataSetChanged clears it.
	 */
	boolean mPositionsDirty = false;
	
    protected boolean mUseAnim = false;
    /**
     * Null when the adapter is built through the shorter constructors.
     */
    protected final OnCommentActionListener mItemActionListener;

    final boolean mRoundAvatar;
    protected String mGroupId;
    int mTotalCount;
    MediaItem mActionHelper;
    protected Context mContext;
    CommentHostActivity mHostActivity;
    protected AppConfig mAppConfig;
    LayoutInflater mInflater;
    RelativeTimeFormatter mStyler;
    /**
     * When a loader is passed in, mOwnsAvatarLoader stays false and the lifecycle callbacks leave
     * that loader alone; its resume, pause and destroy belong to the caller.
     */
    final AvatarCache mAvatarCache;
    final ImageCache mWorkerHandler;
	final AvatarLoader mAvatarLoader;
	final boolean mOwnsAvatarLoader;
	
	/**
	 * Day and night colors are resolved once in the constructor, so applyTheme and the header
	 * builders switch between them without resource lookups.
	 */
	final int mNicknameColor;
	final int mTimeColor;
	final int mContentColor;
	final ColorStateList mDiggTextColor;
	final int mDiggAnimColor;
	final int mNicknameColorNight;
	final int mTimeColorNight;
	final int mContentColorNight;
	final ColorStateList mDiggTextColorNight;
	final int mDiggAnimColorNight;
		
	protected final ColorFilter mColorFilter;
	protected final String mDiggFormat;
	final String mSectionFormat;
	final String mSectionTopFormat;
	final int mSectionColor;
	final int mSectionColorNight;
	
	/**
	 * Resource flag that decides whether the last hot row in dual mode keeps its divider above the
	 * recent header.
	 */
	final boolean mShowLastHotDivider;
	
	public static class TripleSectionHeaderHolder {
		public TextView sectionText;
		public ImageView avatar;
		public boolean nightMode = false;
	}
	protected static class DualSectionHeaderHolder {
		public View root;
		public TextView sectionText;
		public boolean nightMode = false;
	}
	
	/**
	 * Cached views of one comment row, plus the comment and position last bound to it; getView
	 * rewrites comment and position on every bind.
	 */
	protected class CommentHolder extends ImpressionItem {
		final CommentAdapter adapter = CommentAdapter.this;
		public View root;
		public View divider;
		public ImageView avatar;
		public TextView userName;
		public View verifiedMark;
		public TextView timeText;
		public TextView diggCount;
		public View diggLayout;
		public View userContainer;
		public ActionAnimView diggAnim;
		public TextView contentText;
		public ImageView popIcon;
		
		public Comment comment;
		public int position;
		public boolean nightMode = false;
		
		/**
		 * Each listener is built once per holder and is handed that holder, so it sees whatever
		 * comment the row shows now rather than the comment it was created with.
		 */
		public final View.OnClickListener avatarClickListener = new DiggUpClickListener(this);
		public final View.OnClickListener nameClickListener = new DiggDownClickListener(this);
		public final View.OnClickListener diggClickListener = new DiggButtonClickListener(this);
        public final View.OnClickListener contentClickListener = new ReplyClickListener(this);
	}
	
	public static interface OnCommentActionListener {
		void onItemAction(Comment comment, View view, int actionId);
	}
	
	/**
	 * position stays -1 until getFooterView binds the footer; the footer text view's click
	 * listener is handed this holder.
	 */
	protected class SectionFooterHolder {
		final CommentAdapter adapter = CommentAdapter.this;
		public View root;
		public TextView textView;
		public View divider;
		public boolean nightMode = false;
		public int position = -1;
		
		public View.OnClickListener clickListener = new CommentOptionClickListener(this);
	}
	
	public CommentAdapter(Context context, AvatarLoader loader, CommentActivity.CommentMode mode) {
		this(context, loader, mode, true);
	}
	
	public CommentAdapter(Context context, AvatarLoader loader, CommentActivity.CommentMode mode, boolean roundAvatar) {
        this(context, loader, mode, roundAvatar, null);
    }
	
	/**
	 * Only a context that is a CommentHostActivity gets tips shown inside the activity; for any
	 * other context showHint falls back to toasts.
	 */
	public CommentAdapter(Context context, AvatarLoader loader, CommentActivity.CommentMode mode, boolean roundAvatar, OnCommentActionListener itemActionListener) {
		mMode = mode;
		mRoundAvatar = roundAvatar;
		mContext = context;
		if (context instanceof CommentHostActivity) {
			mHostActivity = (CommentHostActivity) context;
		} else {
			mHostActivity = null;
		}
		mAppConfig = AppConfig.getInstance();
		mInflater = LayoutInflater.from(context);
		mColorFilter = AppConfig.getGrayColorFilter();
        mItemActionListener = itemActionListener;
		mStyler = new RelativeTimeFormatter(context);
		mAvatarCache = new AvatarCache(context);

		final Resources res = mContext.getResources();
        int avatarSize = res.getDimensionPixelSize(R.dimen.ss_new_avatar_size);
        
        mWorkerHandler = new ImageCache();
        // When the adapter creates the loader, it shares mWorkerHandler and mAvatarCache, shows
        // the placeholder from getAvatarDrawable, and is sized by the avatar dimension and corner
        // radius.
        if (loader != null) {
        	mAvatarLoader = loader;
        	mOwnsAvatarLoader = false;
        } else {
        	mOwnsAvatarLoader = true;
        	int loadingResId = getAvatarDrawable();
        	int avatarRoundSize = res.getDimensionPixelSize(R.dimen.ss_new_avatar_radius);
        	mAvatarLoader = new AvatarLoader(loadingResId, mWorkerHandler, mAvatarCache, avatarSize, false,
        			avatarRoundSize, roundAvatar);
        }
        
        mNicknameColor = res.getColor(R.color.ss_comment_nickname);
        mTimeColor = res.getColor(R.color.ss_comment_time);
        mDiggTextColor = res.getColorStateList(R.color.ss_comment_digg_text);
        mDiggAnimColor = res.getColor(R.color.anim_increase_text);
        mContentColor = res.getColor(R.color.ss_comment_content);
        mNicknameColorNight = res.getColor(R.color.ss_comment_nickname_night);
        mTimeColorNight = res.getColor(R.color.ss_comment_time_night);
        mDiggTextColorNight = res.getColorStateList(R.color.ss_comment_digg_text_night);
        mDiggAnimColorNight = res.getColor(R.color.anim_increase_text_night);
        mContentColorNight = res.getColor(R.color.ss_comment_content_night);
        
        mDiggFormat = res.getString(R.string.ss_comment_digg_fmt);
        mSectionFormat = res.getString(R.string.ss_comment_section_fmt);
        mSectionTopFormat = res.getString(R.string.ss_comment_section_top_fmt);
        mSectionColor = res.getColor(R.color.ss_comment_section);
        mSectionColorNight = res.getColor(R.color.ss_comment_section_night);
        
        mShowLastHotDivider = res.getBoolean(R.bool.comment_adapter2_show_last_hot_cell_divider);
	}
	
	/**
	 * The toast fallback drops the icon and shows only the text.
	 */
	private void showHint(int icon, int text) {
		if (mHostActivity != null) {
			mHostActivity.showTip(icon, text);
		} else {
			ViewUtils.showToast(mContext, text);
		}
	}
	
	protected boolean isFlatStyle() {
		return false;
	}
	
	/**
	 * Hook that runs after a comment row is fully bound; it does nothing here.
	 */
	protected void bindCommentHolder(int position, View view, CommentHolder holder) {
		
	}
	
    /**
     * Only rows whose layout contains a digg_anim view animate.
     */
    protected void playDiggAnim(CommentHolder holder) {
        if (holder != null && holder.diggAnim != null) {
        	holder.diggAnim.playExitAnimation();
        }
    }
    
    /**
     * Colors the row from holder.nightMode, which the caller sets first; the time, animation, digg
     * layout and divider views may be absent from the row layout and are null-checked, while name,
     * digg count, content and avatar must exist.
     */
    protected void applyTheme(CommentHolder holder) {
    	boolean night = holder.nightMode;
    	
    	holder.userName.setTextColor(night ? mNicknameColorNight : mNicknameColor);
    	if (holder.timeText != null) {
    		holder.timeText.setTextColor(night ? mTimeColorNight : mTimeColor);
    	}
    	holder.diggCount.setTextColor(night ? mDiggTextColorNight : mDiggTextColor);
    	
    	int diggDrawable = night ? R.drawable.ss_comment_digg_night : R.drawable.ss_comment_digg;
    	
    	if (holder.diggAnim != null) {
    		holder.diggAnim.setTextColor(night ? mDiggAnimColorNight : mDiggAnimColor);
    	}
    	holder.contentText.setTextColor(night ? mContentColorNight : mContentColor);
		
    	// Flat style puts the digg drawable behind the count; otherwise the drawable sits left of
    	// the count when the feed is enabled and right of it when not, the same placement getView
    	// uses.
    	if (isFlatStyle() && holder.diggLayout != null) {
    		ViewUtils.setBackgroundResource(holder.diggCount, diggDrawable);
    	} else if (holder.diggLayout != null) {
	    	if (mAppConfig.isFeedEnabled()) {
				holder.diggCount.setCompoundDrawablesWithIntrinsicBounds(diggDrawable, 0, 0, 0);
			} else {
				holder.diggCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, diggDrawable, 0);
			}
    	}
		
    	if (holder.divider != null) {
    		holder.divider.setBackgroundResource(night ? R.drawable.doubleline_comment_night : R.drawable.doubleline_comment);
    	}
    	
		// Night mode dims the avatar with the gray filter, and day mode clears any filter left by
		// a recycled row.
		holder.avatar.setColorFilter(night ? mColorFilter : null);
	}
    
    /**
     * Feeds the count in the dual-mode recent header, which subtracts the hot size from it.
     */
    public void setTotalCount(int totalCount) {
    	mTotalCount = totalCount;
    }
    
    protected OnLoadMoreListener mLoadMoreListener;
    
    public void setLoadMoreListener(OnLoadMoreListener listener) {
    	this.mLoadMoreListener = listener;
    }
    
    /**
     * Requests a load when the footer of a section with more to load is clicked. The flag tells
     * the listener which section it is.
     */
    void checkLoadMore(View view, int position) {
		// With the example boundaries from updateSectionPositions, position 4 (the friend footer)
		// requests a load; an empty friend section makes mFriendSectionEnd - 1 equal -1, so only
		// the hot footer can match.
		if ((position == mFriendSectionEnd - 1 && mFriendHasMore) ||
			(position == mHotSectionEnd - 1 && mHotHasMore)) {
    		if (mLoadMoreListener != null) {
    			boolean friendSection = (position == mFriendSectionEnd - 1);
    			mLoadMoreListener.onLoadMore(friendSection);
    		}
    	}
    }
    
    /**
     * The per-position header binders run on every header bind, while bindSectionHeader and
     * bindSectionFooter run only when the holder's night flag changes, which makes those two the
     * place for theme colors.
     */
    protected void bindTripleSectionHeader(int pos, View convertView, TripleSectionHeaderHolder holder) {
    	
    }
    
	protected void bindDualSectionHeader(int pos, View convertView, DualSectionHeaderHolder holder) {
		
	}
    
    protected void bindSectionHeader(TripleSectionHeaderHolder holder) {
    	
    }
    
    protected void bindSectionFooter(SectionFooterHolder holder) {
    	
    }

	/**
	 * Subclasses can swap the row, header and footer layouts here, but the replacements must keep
	 * the view ids that the builders look up.
	 */
	public int getCommentRowLayout() {
		return R.layout.ss_new_comment_row;
	}

    /**
     * Placeholder drawable that an adapter-created avatar loader shows while an image loads.
     */
    public int getAvatarDrawable() {
        return mRoundAvatar ? R.drawable.ss_avatar_rounded : R.drawable.ss_avatar_rounded;
    }
	
	public int getSectionLayout() {
		return R.layout.ss_comment_section;
	}
	
	public int getTripleSectionLayout() {
		return R.layout.ss_comment_triple_section;
	}
	
	public int getFooterLayout() {
		return R.layout.ss_comment_section_footer;
	}
    
    @Override
    public int getCount() {
    	int count = 0;
    	if (mMode == CommentActivity.CommentMode.TRIPLE_SECTION) {
	    	if (!mFriendList.isEmpty()) {
	    		count += mFriendList.size() + 1;
	    		if (mFriendHasMore) {
	    			count++;
	    		}
	    	}
	    	if (!mHotList.isEmpty()) {
	    		count += mHotList.size() + 1;
	    		if (mHotHasMore) {
	    			count++;
	    		}
	    	}
	    	if (!mCommentList.isEmpty()) {
	    		count += mCommentList.size() + 1;
	    	}
    	} else if (mMode == CommentActivity.CommentMode.DUAL_SECTION) {
    		if (!mHotList.isEmpty()) {
	    		count += mHotList.size() + 1;
	    	}
    		if (!mCommentList.isEmpty()) {
	    		count += mCommentList.size() + 1;
	    	}
    	} else {
    		count = mCommentList.size();
    	}
        return count;
    }
    
    @Override
    public Object getItem(int position) {
		return getCommentAt(position);
    }

    /**
     * Ids are positions, so an id changes whenever a section grows or shrinks.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
    	int type = 0;
    	if (mMode == CommentActivity.CommentMode.TRIPLE_SECTION) {
	    	// With the boundaries from the updateSectionPositions example (friend end 5, hot end
	    	// 8): 0 is a header, 4 a footer, 5 a header, 6 and 7 hot rows, 8 the recent header,
	    	// and 9 onward recent rows.
	    	updateSectionPositions();
	    	// Position 0 is always a header: the friend header, or the header of whichever section
	    	// comes first when there are no friends.
	    	if (position <= 0) {
	    		type = 1;
	    	} else if (position >= mHotSectionEnd) {
	    		if (position == mHotSectionEnd) {
	    			type = 1;
	    		} else {
	    			type = 0;
	    		}
	    	} else if (position < mFriendSectionEnd) {
	    		if (position == mFriendSectionEnd - 1 && mFriendHasMore) {
	    			type = 2;
	    		} else {
	    			type = 0;
	    		}
	    	} else {
	    		if (position == mFriendSectionEnd) {
	    			type = 1;
	    		} else if (position == mHotSectionEnd - 1 && mHotHasMore) {
	    			type = 2;
	    		} else {
	    			type = 0;
	    		}
	    	}
    	} else if (mMode == CommentActivity.CommentMode.DUAL_SECTION) {
    		// With 2 hot comments hotSize is 3, so 0 and 3 are headers, 1 and 2 are hot rows, and
    		// 4 onward are recent rows; with no hot comments only position 0 is a header.
    		int hotSize = mHotList.isEmpty() ? 0 : mHotList.size() + 1;
    		if (hotSize > 0 && position >= hotSize) {
    			if (position == hotSize) {
    				type = 1;
    			} else {
    				type = 0;
    			}
    		} else {
    			if (position == 0) {
    				type = 1;
    			} else {
    				type = 0;
    			}
    		}
    	}
    	return type;
    }
    
    /**
     * Maps a list position back to its source list by subtracting the headers in front of it;
     * negative positions and positions past the end of a list give null.
     */
    public Comment getCommentAt(int position) {
		Comment item = null;
		if (position >= 0) {
			if (mMode == CommentActivity.CommentMode.TRIPLE_SECTION) {
				updateSectionPositions();
				
				if (position == mHotSectionEnd) {
					// do nothing
				} else if (position > mHotSectionEnd) {
					// Recent rows start one past their header: with mHotSectionEnd at 8, position
					// 9 is mCommentList index 0.
					int relPos = position - (mHotSectionEnd + 1);
					if (relPos >= mCommentList.size()) {
						// do nothing, use item = null;
					} else {
						item = mCommentList.get(relPos);
					}
				} else {
					if (position < mFriendSectionEnd) {
						// Friend rows start after the header at 0, so position 1 is index 0; the
						// footer position lands one past the last index and gives null.
						int relPos = position - 1;
						if (relPos < mFriendList.size()) {
							item = mFriendList.get(relPos);
						}
					} else {
						// Hot rows start one past the hot header at mFriendSectionEnd; the hot
						// footer lands past the end of the list and gives null.
						int relPos = position - (mFriendSectionEnd + 1);
						if (relPos >= 0 && relPos < mHotList.size()) {
							item = mHotList.get(relPos);
						}
					}
				}
			} else if (mMode == CommentActivity.CommentMode.DUAL_SECTION) {
				int hotSize = mHotList.isEmpty() ? 0 : mHotList.size() + 1;
				if (position == 0 || position == hotSize) {
					// do nothing
				} else if (position < hotSize) {
					int relPos = position - 1;
					if (relPos < mHotList.size()) {
						item = mHotList.get(relPos);
					}
				} else {
					// In dual mode recent rows start after the second header: with hotSize 3,
					// position 4 is index 0.
					int relPos = position - (hotSize + 1);
					if (relPos >= mCommentList.size()) {
						// do nothing
					} else {
						item = mCommentList.get(relPos);
					}
				}
			} else {
				if (position < mCommentList.size()) {
					item = mCommentList.get(position);
				}
			}
		}
		return item;
	}
    
    /**
     * Reuses convertView only when its tag is a TripleSectionHeaderHolder; otherwise it inflates a
     * new header.
     */
    protected View getTripleSectionView(int position, View convertView, ViewGroup parent) {
    	TripleSectionHeaderHolder holder = null;
        View sectionView = null;
        
        if (convertView != null) {
            Object obj = convertView.getTag();
            if (obj instanceof TripleSectionHeaderHolder) {
            	sectionView = convertView;
                holder = (TripleSectionHeaderHolder)obj;
            }
        }
        
        if (sectionView == null) {
            sectionView = mInflater.inflate(getTripleSectionLayout(), parent, false);
            holder = new TripleSectionHeaderHolder();
            holder.sectionText = (TextView)sectionView.findViewById(R.id.section_text);
            holder.avatar = (ImageView) sectionView.findViewById(R.id.ss_avatar);
            sectionView.setTag(holder);
        }
        
        // The title follows the section the header opens. The header at mFriendSectionEnd opens
        // hot when hot comments exist, and position 0 opens friends when any exist. Every other
        // header is the recent header, including one at mFriendSectionEnd when hot is empty.
        int sectionTitle = R.string.ss_comment_section_recent;
        if (position == mFriendSectionEnd && !mHotList.isEmpty()) {
        	sectionTitle = R.string.ss_comment_section_hot;
        } else if (position == 0 && !mFriendList.isEmpty()) {
        	sectionTitle = R.string.ss_comment_section_friend;
        }
        holder.sectionText.setText(sectionTitle);
        
        // holder.nightMode starts false, so the theme hook runs on the first night-mode bind and
        // whenever the mode flips, not on every bind.
        boolean isNight = NightModeManager.isNightMode();
        if (holder.nightMode != isNight) {
            holder.nightMode = isNight;
            bindSectionHeader(holder);
        }
        bindTripleSectionHeader(position, sectionView, holder);
        return sectionView;
    }
    
	protected View getDualSectionView(int position, View convertView, ViewGroup parent) {
		DualSectionHeaderHolder holder = null;
		View sectionView = null;
        
        // Casts the recycled view's tag without a check, relying on the list to pass back only
        // views of the same view type.
        if (convertView == null) {
        	sectionView = mInflater.inflate(getSectionLayout(), parent, false);
            holder = new DualSectionHeaderHolder();
            holder.root = sectionView;
            holder.sectionText = (TextView)sectionView.findViewById(R.id.section_text);
            sectionView.setTag(holder);
        } else {
        	sectionView = convertView;
        	holder = (DualSectionHeaderHolder) sectionView.getTag();
        }
        
        String formatStr;
        int count;
        
        // The first header is the hot header only when hot comments exist; otherwise it is the
        // recent header.
        if (!mHotList.isEmpty() && position == 0) {
        	formatStr = mSectionTopFormat;
        	count = mHotList.size();
        } else {
        	formatStr = mSectionFormat;
        	count = mTotalCount - mHotList.size(); // total 里面本身已经含有 hot 了。。。
        	// Floors the count at the number of loaded rows so an unset or stale total never shows
        	// fewer than are listed: total 50 with 3 hot gives 47, and total 0 with 20 loaded
        	// gives 20.
        	if (count < mCommentList.size()) {
        		count = mCommentList.size();
        	}
        }
        
        holder.sectionText.setText(String.format(formatStr, count));
        
        boolean nightMode = NightModeManager.isNightMode();
        // The text color changes only when the night flag flips, so on the first day-mode bind the
        // layout's own color stays.
        if (holder.nightMode != nightMode) {
        	holder.nightMode = nightMode;
        	holder.sectionText.setTextColor(nightMode ? mSectionColorNight : mSectionColor);
        }
        
    	// Backgrounds are set on every bind because a recycled header can move between the top and
    	// middle slots; with no hot section the text background stays the middle style even at the
    	// top.
    	int rootResId = nightMode ? R.drawable.middle_topbar_comment_night : R.drawable.middle_topbar_comment;
    	int sectionResId = R.drawable.bg_comment_section_text2;
    	
    	if (position == 0) {
    		rootResId = nightMode ? R.drawable.up_topbar_comment_night : R.drawable.up_topbar_comment;
    		sectionResId = R.drawable.bg_comment_section_text1;
    	}
    	if (mHotList.size() == 0) {
    		sectionResId = R.drawable.bg_comment_section_text2;
    	}
    	ViewUtils.setBackgroundResource(holder.root, rootResId);
    	ViewUtils.setBackgroundResource(holder.sectionText, sectionResId);
    	
    	bindDualSectionHeader(position, sectionView, holder);
    	
        return sectionView;
	}
    
    /**
     * Uses the same reuse check as the triple header, keyed on SectionFooterHolder.
     */
    protected View getFooterView(int position, View convertView, ViewGroup parent) {
    	SectionFooterHolder holder = null;
        View sectionView = null;
        
        if (convertView != null) {
            Object obj = convertView.getTag();
            if (obj instanceof SectionFooterHolder) {
            	sectionView = convertView;
                holder = (SectionFooterHolder)obj;
            }
        }
        
        if (sectionView == null) {
            sectionView = mInflater.inflate(getFooterLayout(), parent, false);
            holder = new SectionFooterHolder();
            holder.root = sectionView;
            holder.textView = (TextView)sectionView.findViewById(R.id.text);
            holder.textView.setOnClickListener(holder.clickListener);
            holder.divider = sectionView.findViewById(R.id.divider);
            sectionView.setTag(holder);
        }
        
        // Loading text wins; otherwise error code 12 selects the no-network text, any other
        // positive code selects the generic error, and 0 leaves the load-more prompt.
        if (position == mFriendSectionEnd - 1) {
        	// Debug builds fail fast when a footer is built where the flags say none exists;
        	// release builds carry on and bind it.
        	if (Logger.debug() &&!mFriendHasMore) {
        		throw new IllegalStateException("getSectionFooter while friend section has_more is false " + position);
        	}
        	// The error is cleared once it has been shown, so the next bind of this footer shows
        	// the load-more text again unless setLoadState reports a new error.
        	int textRes = R.string.ss_comment_section_more_friend;
        	if (mFriendLoading) {
        		textRes = R.string.ss_comment_section_loading;
        	} else {
        		if (mFriendError == 12) {
        			textRes = R.string.ss_comment_section_error_no_network;
        		} else if (mFriendError > 0) {
        			textRes = R.string.ss_comment_section_error_unknown;
        		}
        		// reset error
        		mFriendError = 0;
        	}
        	holder.textView.setText(textRes);
            // Records which footer slot this view now fills.
            holder.position = position;
        } else if (position == mHotSectionEnd - 1) {
        	if (Logger.debug() && !mHotHasMore) {
        		throw new IllegalStateException("getSectionFooter while hot section has_more is false " + position);
        	}
        	int textRes = R.string.ss_comment_section_more_hot;
        	if (mHotLoading) {
        		textRes = R.string.ss_comment_section_loading;
        	} else {
        		if (mHotError == 12) {
        			textRes = R.string.ss_comment_section_error_no_network;
        		} else if (mHotError > 0) {
        			textRes = R.string.ss_comment_section_error_unknown;
        		}
        		mHotError = 0;
        	}
        	holder.textView.setText(textRes);
            holder.position = position;
        } else {
        	// In release builds an unexpected position leaves the recycled footer's text and
        	// position unchanged.
        	if (Logger.debug()) {
        		throw new IllegalStateException("getSectionFooter while position is invalid: " + position);
        	}
        }
        
    	boolean isNight = NightModeManager.isNightMode();
        if (holder.nightMode != isNight) {
            holder.nightMode = isNight;
            bindSectionFooter(holder);
        }
        return sectionView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Refreshes the cached boundaries before the type checks; they are recomputed only after
    	// notifyDataSetChanged has cleared the cache.
    	updateSectionPositions();
    	
    	if (mMode == CommentActivity.CommentMode.TRIPLE_SECTION) {
	    	int viewType = getItemViewType(position);
	    	if (viewType == 1) {
	    		return getTripleSectionView(position, convertView, parent);
	    	} else if (viewType == 2) {
	    		return getFooterView(position, convertView, parent);
	    	}
    	} else if (mMode == CommentActivity.CommentMode.DUAL_SECTION) {
    		int viewType = getItemViewType(position);
	    	if (viewType == 1) {
	    		return getDualSectionView(position, convertView, parent);
	    	}
    	}
    	
    	CommentHolder holder = null;
        View sectionView = convertView;
        
        // In normal mode every view is a comment row; in the sectioned modes the list recycles
        // views by type, so a non-null convertView that reaches this point carries a
        // CommentHolder.
        if (sectionView == null) {
            sectionView = mInflater.inflate(getCommentRowLayout(), parent, false);
            holder = new CommentHolder();
            holder.root = sectionView;
            holder.divider = sectionView.findViewById(R.id.divider);
            holder.avatar = (ImageView) sectionView.findViewById(R.id.ss_avatar);
            holder.userName = (TextView) sectionView.findViewById(R.id.ss_user);
            holder.verifiedMark = sectionView.findViewById(R.id.mark_v);
            holder.timeText = (TextView) sectionView.findViewById(R.id.comment_time);
            holder.userContainer = sectionView.findViewById(R.id.user_container);
            holder.diggLayout = sectionView.findViewById(R.id.digg_layout);
            holder.diggCount = (TextView) sectionView.findViewById(R.id.digg_count);
            holder.contentText = (TextView) sectionView.findViewById(R.id.ss_content);
            holder.diggAnim = (ActionAnimView) sectionView.findViewById(R.id.digg_anim);
            holder.popIcon = (ImageView) sectionView.findViewById(R.id.popicon);
            if (holder.diggLayout != null) {
            	holder.diggLayout.setOnClickListener(holder.diggClickListener);
            }
            if (holder.popIcon != null) {
            	holder.popIcon.setOnClickListener(holder.contentClickListener);
            }
            // Avatar and name taps go to separate listeners, and the name listener also covers the
            // whole user container.
            holder.avatar.setOnClickListener(holder.avatarClickListener);
            holder.userName.setOnClickListener(holder.nameClickListener);
            holder.userContainer.setOnClickListener(holder.nameClickListener);
            // Content taps are wired only when the resource flag allows it; the pop icon always
            // uses the same listener when the layout has one.
            if (mContext.getResources().getBoolean(R.bool.comment_adapter2_register_content_click_event)) {
                holder.contentText.setOnClickListener(holder.contentClickListener);
            }
            sectionView.setTag(holder);
        } else {
        	holder = (CommentHolder) sectionView.getTag();
        }
        
    	// A null comment leaves the row showing its previous contents, with holder.comment set to
    	// null so the click handlers see null.
    	Comment c = getCommentAt(position);
        holder.comment = c;
        holder.position = position;
        if (c == null) {
        	Logger.w(CommentAdapter.class.getSimpleName(), "exception item is null");
        	return sectionView;
        }
        
        
        if (c != null) {
            holder.userName.setText(c.userName);
        }
        if (c.userVerified) {
            holder.verifiedMark.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedMark.setVisibility(View.INVISIBLE);
        }
        if (holder.timeText != null) {
            // createTime is in seconds, and the formatter takes milliseconds.
            holder.timeText.setText(mStyler.formatTime(c.createTime * 1000L));
        }

        holder.diggCount.setText(String.format(mDiggFormat, c.diggCount));
        if (mAppConfig.isFeedEnabled()) {
            holder.diggCount.setCompoundDrawablesWithIntrinsicBounds(
            		R.drawable.ss_comment_digg, 0, 0, 0);
        } else {
            holder.diggCount.setCompoundDrawablesWithIntrinsicBounds(
            		0, 0, R.drawable.ss_comment_digg, 0);
        }
        // Disabling the count once the user has dug lets the color state list show its disabled
        // color, the same state updateDiggView sets after a tap.
        holder.diggCount.setEnabled(!c.userDigged);
        
        holder.contentText.setText(c.text);
        
        // Theme colors are reapplied only when report is enabled in AppConfig; otherwise the row
        // keeps its layout colors.
        if (mAppConfig.isReportEnabled()) {
        	holder.nightMode = NightModeManager.isNightMode();
        	applyTheme(holder);
        }
        
        // Only the last row of the list gets the bottom background and loses its divider. The last
        // hot row (hotSize - 1, so 2 with two hot comments) also loses its divider unless
        // mShowLastHotDivider is set.
        if (mMode == CommentActivity.CommentMode.DUAL_SECTION) {
        	int hotSize = mHotList.isEmpty() ? 0 : mHotList.size() + 1;
        	int count = getCount();
        	boolean nightMode = holder.nightMode;
        	boolean isLastItem = (position + 1 == count);
        	boolean showDivider = !isLastItem && (position + 1 != hotSize || mShowLastHotDivider);
        	int bgResId = isLastItem ? (nightMode ? R.drawable.down_commentlistbg_comment_night : R.drawable.down_commentlistbg_comment)
        			: (nightMode ? R.drawable.middle_commentlistbg_comment_night : R.drawable.middle_commentlistbg_comment);
        	ViewUtils.setBackgroundResource(holder.root, bgResId);
        	if (holder.divider != null) {
        		holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        	}
        }

        String url = c.userAvatarUrl;
        if (mAvatarLoader != null) {
        	mAvatarLoader.displayUrl(holder.avatar, url);
        }
        // Registers the row for impression tracking under the comment id; addImpression runs only
        // when insertItem reports the item as newly inserted.
        holder.init(20, String.valueOf(c.commentId));
        boolean insert = insertItem(position, holder);
        if (insert) {
        	addImpression(holder);
        }
        // The subclass hook runs last so it can override anything bound above.
        bindCommentHolder(position, sectionView, holder);
        return sectionView;
    }
    
	@Override
	public boolean areAllItemsEnabled() {
		return mMode == CommentActivity.CommentMode.NORMAL;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean enabled = true;
		// In the sectioned modes only comment rows are clickable list items; footers react through
		// their own text-view listener.
		if (mMode != CommentActivity.CommentMode.NORMAL) {
			updateSectionPositions();
			int viewType = getItemViewType(position);
			enabled = viewType == 0;
		}
		return enabled;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return: 0 to 2 in triple mode, and 0 and 1 in
		// dual mode.
		int count = 1;
		if (mMode == CommentActivity.CommentMode.TRIPLE_SECTION) {
			count = 3;
		} else if (mMode == CommentActivity.CommentMode.DUAL_SECTION) {
			count = 2;
		}
		return count;
	}

	/**
	 * Example: 3 friends with more and 2 hot without more give mFriendSectionEnd = 3 + 1 + 1 = 5
	 * and mHotSectionEnd = 5 + 2 + 1 = 8. An empty hot list makes both ends equal, so no hot
	 * footer can exist. Only triple mode uses these values.
	 */
	protected void updateSectionPositions() {
		if (!mPositionsDirty && mMode == CommentActivity.CommentMode.TRIPLE_SECTION) {
			mFriendSectionEnd = mFriendList.isEmpty() ? 0 : mFriendList.size() + 1;
			if (mFriendSectionEnd > 0 && mFriendHasMore) {
				mFriendSectionEnd++;
			}
			mHotSectionEnd = mHotList.isEmpty() ? mFriendSectionEnd : mFriendSectionEnd + mHotList.size() + 1;
			if (mHotSectionEnd > mFriendSectionEnd && mHotHasMore) {
				mHotSectionEnd++;
			}
			// Caches the result; later changes to the lists or the has-more flags take effect only
			// after notifyDataSetChanged clears the flag.
			mPositionsDirty = true;
		}
	}

	@Override
	public void onResume() {
		if (mOwnsAvatarLoader) {
			mAvatarLoader.resume();
		}
		enabled = true;
		if (!mCommentList.isEmpty()) {
			startTracking();
		}
	}

	@Override
	public void onPause() {
		// Stops tracking and clears the enabled flag, undoing onResume.
		stopTracking();
		enabled = false;
	}

	@Override
	public void onStop() {
		if (mOwnsAvatarLoader) {
			mAvatarLoader.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (mWorkerHandler != null) {
			mWorkerHandler.clear();
		}
		if (mOwnsAvatarLoader) {
			mAvatarLoader.destroy();
		}
		if (impressionTracker != null && !StringUtils.isEmpty(mGroupId)) {
			ImpressionHelper.getInstance().reportImpression(impressionTracker, mGroupId);
		}
	}

	@Override
	public ItemListenable getTracker() {
		if (impressionTracker == null) {
			impressionTracker = ImpressionHelper.getInstance().createTracker(2, mGroupId);
		}
		return impressionTracker;
	}

	/**
	 * Checks in order for the user's own comment, an earlier digg and an earlier bury; the first
	 * match only shows a hint and returns false. Otherwise the local comment is changed and true
	 * is returned. The server request starts only when a network is available, so offline the
	 * change stays local.
	 */
	public boolean diggOrBury(Comment comment, boolean digg) {
		boolean updated = false;
		SpipeDataManager dm = SpipeDataManager.getInstance();
        if (dm.isLogin() && dm.getUserId() == comment.userId) {
            showHint(0, R.string.ss_hint_digg_self_comment);
        } else if (comment.userDigged) {
            showHint(0, R.string.ss_hint_digg);
            EventLogger.onEvent(mContext, "comment", "already_digg");
        } else if (comment.userBuried) {
            showHint(0, R.string.ss_hint_bury);
            EventLogger.onEvent(mContext, "comment", "already_bury");
        } else {
        	String action = null;
        	if (digg) {
        		action = "digg";
        		comment.userDigged = true;
        		comment.diggCount += 1;
        		EventLogger.onEvent(mContext, "comment", "digg_button");
            } else {
            	action = "bury";
            	comment.userBuried = true;
            	comment.buryCount += 1;
            	// Only a bury shows a success hint here; for a digg, updateDiggView shows the new
            	// count and plays the animation.
            	showHint(R.drawable.ic_toast_bury, R.string.ss_comment_bury_ok);
            	EventLogger.onEvent(mContext, "comment", "bury_button");
            }
        	if (NetworkUtils.isNetworkAvailable(mContext)) {
        		new CommentActionThread(mContext, null, action, comment, mActionHelper).start();
        	}
			updated = true;
        }
		return updated;
	}
	
	/**
	 * Always digs and never buries. If the holder has since been recycled for another comment,
	 * this falls back to a full refresh without applying the digg.
	 */
	protected void updateDiggView(Comment comment, CommentHolder commentHolder) {
		if (comment == null || commentHolder == null)
			return;

		// Marks the comment hint as seen as soon as a digg is attempted, even when the digg is
		// then rejected.
		mAppConfig.setCommentHintShowed(mContext, true);

		if (commentHolder != null && commentHolder.comment == comment) {
			if (diggOrBury(comment, true)) {
				commentHolder.diggCount.setEnabled(!comment.userDigged);
				commentHolder.diggCount.setText(String.format(
						mDiggFormat, comment.diggCount));
				if (mAppConfig.isDiggAnimEnabled() && commentHolder.diggAnim != null) {
					playDiggAnim(commentHolder);
				}
			}
		} else {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * diggUp only picks the logged event name: true for an avatar tap, false for a name tap.
	 */
	protected void openUserProfile(final CommentHolder commentHolder, boolean diggUp) {
        if (commentHolder == null || commentHolder.comment == null || 
        		!mAppConfig.isProfileClickEnabled()) {
            return;
        }

        String eventName = diggUp ? "click_avatar" : "click_name";
        EventLogger.onEvent(mContext, "comment", eventName);

        Comment c = commentHolder.comment;

        // A positive user id opens the in-app home page; otherwise an http profile URL, lowercased
        // as a whole, opens in BrowserActivity, and a failed launch is ignored.
        if (c.userId > 0) {
            Intent intent = mAppConfig.createHomePageIntent(
            		mContext, c.userId, c.userName, c.userAvatarUrl, 0);
            if (intent != null) {
                intent.putExtra("use_anim", mUseAnim);
                mContext.startActivity(intent);
            }
        } else if (!StringUtils.isEmpty(c.userProfileUrl)) {
            String url = c.userProfileUrl.toLowerCase();
			if (UrlUtils.isHttpUrl(url)) {
				try {
					Intent intent = new Intent(mContext, BrowserActivity.class);
					intent.putExtra("use_anim", mUseAnim);
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
				} catch (Exception e) {}
			}
        }
    }
	
	/**
	 * Scans only the visible children for the holder bound to the comment. If none matches, holder
	 * is the last comment holder seen, so updateDiggView finds a different comment and refreshes
	 * the whole list; with no comment rows visible, nothing happens.
	 */
	public void refreshItemInList(Comment comment, ListView listview) {
		if (listview != null) {
			View view = null;
			CommentHolder holder = null;
			int size = listview.getChildCount();
			for (int i = 0; i < size; i++) {
				view = listview.getChildAt(i);
				Object obj = view.getTag();
				if (obj instanceof CommentHolder) {
					holder = (CommentHolder) obj;
					if (holder.comment == comment) {
						break;
					}
				}
			}
			if (holder != null) {
				updateDiggView(comment, holder);
			}
		}
	}
	
	/**
	 * A null list becomes a fresh empty list; any other list is kept by reference, so later
	 * changes to it show up in the adapter. Call notifyDataSetChanged afterwards so the section
	 * boundaries are recomputed.
	 */
	public void setCommentList(List<Comment> commentList) {
		if (commentList == null) {
			mCommentList = new ArrayList<Comment>();
		} else {
			mCommentList = commentList;
		}
	}
	
	/**
	 * Same null handling and sharing as setCommentList; hot size also shifts the dual-mode
	 * positions and header count.
	 */
	public void setHotList(List<Comment> hotList) {
		if (hotList == null) {
			mHotList = new ArrayList<Comment>();
		} else {
			mHotList = hotList;
		}
	}
	
	/**
	 * Same null handling and sharing as setCommentList; used only by triple mode.
	 */
	public void setFriendList(List<Comment> friendList) {
		if (friendList == null) {
			mFriendList = new ArrayList<Comment>();
		} else {
			mFriendList = friendList;
		}
	}
	
	/**
	 * Clearing the flag before the recompute is what refreshes the cached section boundaries; the
	 * base class then redraws with the new values.
	 */
	@Override
	public void notifyDataSetChanged() {
		mPositionsDirty = false;
		updateSectionPositions();
		super.notifyDataSetChanged();
	}
	
	public void setActionHelper(MediaItem helper) {
		mActionHelper = helper;
	}
	
	protected boolean mLoadingFlag;
	public void setLoadingFlag(boolean isLoading) {
		mLoadingFlag = isLoading;
	}
	
	/**
	 * Passed straight to the loader, whether it came from the caller or was created here.
	 */
	public void setAvatarLoaderEnabled(boolean enabled) {
		if (mAvatarLoader != null) {
			mAvatarLoader.setDownloadEnabled(enabled);
		}
	}

	/**
	 * Errors are forced to 0 while a section is loading, so its footer shows the loading text.
	 * Nothing is redrawn until notifyDataSetChanged, which also recomputes the footer positions
	 * from the new has-more flags.
	 */
	public void setLoadState(boolean friendHasMore, boolean friendLoading, int friendError,
			boolean hotHasMore, boolean hotLoading, int hotError) {
		mFriendHasMore = friendHasMore;
		mFriendLoading = friendLoading;
		mHotHasMore = hotHasMore;
		mHotLoading = hotLoading;
		mFriendError = mFriendLoading ? 0 : friendError;
		mHotError = mHotLoading ? 0 : hotError;
	}

}
