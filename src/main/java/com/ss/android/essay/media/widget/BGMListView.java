/*
 * Shows a horizontal strip of background-music choices: adapter position 0 is an action row (local
 * music, original-sound switch, music-off switch) and every later position is a music item. The
 * backing list starts with a placeholder and two bundled tracks, and a successful loader refresh
 * appends its items after them. selectedPos is -1 for no music, 0 for a local file and 1 or more
 * for a list row; it travels with the start time and path through saved state and snapshots. Local
 * broadcasts, registered while attached, feed download progress into visible rows and a picked
 * local file into the selection.
 */
package com.ss.android.essay.media.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ClipDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.Logger;
import com.ss.android.essay.media.R;
import com.ss.android.essay.media.music.BgmDownloader;
import com.ss.android.essay.media.music.MusicItem;
import com.ss.android.essay.media.music.MusicListLoader;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.sdk.app.ListManager;

import java.util.ArrayList;
import java.util.List;

public class BGMListView extends RecyclerView implements ListManager.ListChangeListener {
    /**
     * Path of the chosen track, set by a local-media result broadcast, restored state or
     * setBgmState, and handed to the listener together with startTime.
     */
    public String bgmPath;
    int startTime;
    /**
     * Adapter data: index 0 is a placeholder the action row sits on, so music rows start at index
     * 1 and list indexes match adapter positions.
     */
    List<MusicItem> bgmList;
    private List<MusicItem> defaultBgms;

    private BgmAdapter adapter;
    //获取背景音乐数据
    private MusicListLoader bgmPlayer;
    //加载背景音乐封面图
    private AvatarLoader avatarLoader;
    BgmDownloader bgmDownloader;
    /**
     * View types returned by BgmAdapter.getItemViewType; only position 0 gets typeActionItem.
     */
    private final int typeBgmItem = 0;
    private final int typeActionItem = 1;
    BGMListView.ActionListener actionListener;
    private DownloadProgressReceiver downloadReceiver;
    private MediaResultReceiver resultReceiver;
    int videoDuration;
    /**
     * Selection index: a negative value lights the music-off switch, 0 the local-music button, and
     * a positive value the title of the row at that adapter position.
     */
    int selectedPos = -1;

    //原声开关状态，true为默认，有原声
    boolean originalSoundOn = true;

    public BGMListView(Context context) {
        super(context);
        init();
    }

    public BGMListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BGMListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Scans only attached children, so a row scrolled off screen is not found and null comes back.
     * Each holder is reached through the view tag its constructor set, and its adapter position
     * indexes bgmList to compare music ids; the action row fails the instanceof check and is
     * skipped.
     */
    private BgmItemViewHolder findBgmHolder(int bgmId) {
        BgmItemViewHolder holder = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView == null) {
                continue;
            }
            Object tag = childView.getTag();
            if (tag == null || !(tag instanceof BgmItemViewHolder)) {
                continue;
            }
            BgmItemViewHolder itemHolder = (BgmItemViewHolder) tag;
            int pos = itemHolder.getPosition();
            if (bgmList.get(pos).musicId == bgmId) {
                holder = itemHolder;
                break;
            }
        }
        return holder;
    }

    private void init() {
        setSaveEnabled(true);
        // Horizontal and not reversed, so children sit left to right in adapter order, which
        // clearSelectedState relies on when it turns a position into a child index.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        adapter = new BgmAdapter();
        setAdapter(adapter);
        bgmList = new ArrayList<>();
        // Defaults go in before the loader is asked for data, so the adapter already has three
        // positions (action row plus two bundled tracks) on first layout.
        loadDefaultBgms();
        bgmList.addAll(defaultBgms);

        downloadReceiver = new DownloadProgressReceiver();
        resultReceiver = new MediaResultReceiver();

        bgmPlayer = new MusicListLoader(getContext());
        bgmPlayer.addListener(this);
        // Results arrive through onListChanged, which rebuilds bgmList.
        bgmPlayer.refresh();

        bgmDownloader = BgmDownloader.getInstance(getContext());
    }

    /**
     * 加载默认的本地背景音乐，第一项占用操作按钮的位置
     */
    private void loadDefaultBgms() {
        // An empty MusicItem that only reserves position 0 for the action row; the adapter binds
        // that position as the action row, so bindBgm never receives it.
        defaultBgms = new ArrayList<>();
        MusicItem defaultBgm = new MusicItem();
        defaultBgms.add(defaultBgm);
        MusicItem comicalBgm = new MusicItem();
        // A negative id marks a bundled track: bindBgm then uses status as a drawable resource for
        // the cover and hides the download controls.
        comicalBgm.musicId = -1;
        comicalBgm.name = getContext().getString(R.string.bgm_comical);
        comicalBgm.status = R.drawable.ic_bgm_funny;
        comicalBgm.localPath = "funny.mp3";
        defaultBgms.add(comicalBgm);

        MusicItem rainBgm = new MusicItem();
        rainBgm.musicId = -1;
        rainBgm.name = getContext().getString(R.string.bgm_rain);
        rainBgm.status = R.drawable.ic_bgm_rain;
        rainBgm.localPath = "rain.mp3";
        defaultBgms.add(rainBgm);
    }

    /**
     * 清除当前选中项的选中状态
     */
    final void clearSelectedState() {
        // Stays 0 when the first child carries no holder tag, so that child is then treated as
        // position 0.
        int startposition = 0;
        View firstView = getChildAt(0);
        if (firstView != null) {
            Object tag = firstView.getTag();
            if (tag != null && tag instanceof RecyclerView.ViewHolder) {
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) tag;
                startposition = holder.getPosition();
                // When the action row is the first visible child and selectedPos is 0 or negative,
                // the highlight is on that row: 0 clears the local-music button, -1 the music-off
                // switch, and nothing else is touched.
                if (!(selectedPos > 0) && startposition == 0 && tag instanceof ActionViewHolder) {
                    ActionViewHolder actionHolder = (ActionViewHolder) tag;
                    if (selectedPos == 0) {
                        actionHolder.localMusicView.setSelected(false);
                    } else if (selectedPos == -1) {
                        actionHolder.bgmSwitchView.setSelected(false);
                    }
                    return;
                }
            }
        }
        // Returns when the selected row is not on screen, including a selectedPos of 0 or -1 once
        // the list has scrolled. Example: first visible position 3 with 4 children covers 3..6;
        // selectedPos 5 passes (5 - 3 + 1 = 3, not above 4) and maps to child index 2, while
        // selectedPos 7 gives 5 > 4 and returns.
        if (startposition > selectedPos || selectedPos - startposition + 1 > getChildCount()) {
            return;
        }
        View selectedChild = getChildAt(selectedPos - startposition);
        if (selectedChild != null) {
            Object tag = selectedChild.getTag();
            if (tag != null && tag instanceof BgmItemViewHolder) {
                BgmItemViewHolder holder = (BgmItemViewHolder) tag;
                // Rechecks the position so a child that does not hold the expected row is left
                // alone.
                if (holder.getPosition() == selectedPos) {
                    holder.titleView.setSelected(false);
                }
            }
        }
    }

    /**
     * 保存当前状态
     */
    public Object getSnapshot() {
        // Captures the same five values as onSaveInstanceState, as an in-memory object for
        // restoreState instead of a Parcel.
        BgmSnapshot shortSnapShot = new BgmSnapshot();
        shortSnapShot.videoDuration = videoDuration;
        shortSnapShot.originalSoundOn = originalSoundOn;
        shortSnapShot.selectedPos = selectedPos;
        shortSnapShot.startTime = startTime;
        shortSnapShot.bgmPath = bgmPath;
        return shortSnapShot;
    }

    /**
     * 设置状态并刷新列表
     */
    public void setBgmState(int videoDuration, boolean originalSoundOn, int selectedPos, int startTime, String bgmFilePath) {
        this.videoDuration = videoDuration;
        this.originalSoundOn = originalSoundOn;
        this.selectedPos = selectedPos;
        this.startTime = startTime;
        this.bgmPath = bgmFilePath;
        // notifyDataSetChanged rebinds the visible rows, so the action row and the row titles show
        // the new selection and sound state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void restoreState(Object state) {
        // Accepts only an object returned by getSnapshot; anything else fails this cast with a
        // ClassCastException.
        BgmSnapshot shortSnapShot = (BgmSnapshot) state;
        setBgmState(shortSnapShot.videoDuration, shortSnapShot.originalSoundOn, shortSnapShot.selectedPos, shortSnapShot.startTime, shortSnapShot.bgmPath);
    }

    /**
     * 切换了原声开关
     */
    public void setOriginalSoundOn(boolean isOriginalOpen) {
        originalSoundOn = isOriginalOpen;
        // Rebinding the action row updates the switch's text and selected state in bindState.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListChanged(boolean isActive, boolean success, int sessionId) {
        // Rebuilds only after a finished, successful load; defaults go in first so position 0 and
        // the two bundled tracks keep their places ahead of the loaded items.
        if (!isActive && success) {
            bgmList.clear();
            bgmList.addAll(defaultBgms);
            bgmList.addAll(bgmPlayer.getItems());
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isLocalMusicSelected() {
        // Position 0 is the action row, so 0 means the local-music button, not a list track.
        return selectedPos == 0;
    }

    public String getBgmPath() {
        return bgmPath;
    }

    public int getStartTime() {
        return startTime;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both receivers use the process-local broadcast manager and are unregistered on detach,
        // so broadcasts sent while the view is detached are not received.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        IntentFilter downloadFilter = new IntentFilter("com.ss.android.lib.bgm");
        lbm.registerReceiver(downloadReceiver, downloadFilter);

        IntentFilter playResultFilter = new IntentFilter("com.ss.android.media.result");
        lbm.registerReceiver(resultReceiver, playResultFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getContext());
        lbm.unregisterReceiver(downloadReceiver);
        lbm.unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast holds for state produced by onSaveInstanceState below; the parent restores from
        // the super state it wrapped.
        SaveState myState = (SaveState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        selectedPos = myState.mSelectPos;
        originalSoundOn = myState.mOriginalOpen;
        startTime = myState.mLocalStartTime;
        bgmPath = myState.bgmFilePath;
        videoDuration = myState.mVideoDuration;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SaveState myState = new SaveState(superState);
        myState.mSelectPos = selectedPos;
        myState.mOriginalOpen = originalSoundOn;
        myState.mLocalStartTime = startTime;
        myState.bgmFilePath = bgmPath;
        myState.mVideoDuration = videoDuration;
        return myState;
    }

    /**
     * Parcel form of the view state; the Parcel constructor must read fields in exactly the order
     * writeToParcel writes them, after the base state.
     */
    static class SaveState extends BaseSavedState {
        int mSelectPos = -1;
        boolean mOriginalOpen = true;
        int mLocalStartTime;
        int mVideoDuration;
        String bgmFilePath;
        public static final Creator<SaveState> CREATOR = new SaveStateCreator();

        public SaveState(Parcel source) {
            super(source);
            mSelectPos = source.readInt();
            // The boolean travels as an int, 1 for true and 0 for false, and any positive value
            // reads back as true.
            mOriginalOpen = source.readInt() > 0;
            mLocalStartTime = source.readInt();
            bgmFilePath = source.readString();
            mVideoDuration = source.readInt();
        }

        public SaveState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mSelectPos);
            dest.writeInt(mOriginalOpen ? 1 : 0);
            dest.writeInt(mLocalStartTime);
            dest.writeString(bgmFilePath);
            dest.writeInt(mVideoDuration);
        }
    }

    public void setAvatarLoader(AvatarLoader avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    public class MediaResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing start_point defaults to 0; an intent without a path is ignored and leaves
            // the selection as it was.
            int startPoint = intent.getIntExtra("start_point", 0);
            String filePath = intent.getStringExtra("path");
            if (filePath == null) {
                return;
            }
            startTime = startPoint;
            bgmPath = filePath;
            // Local music is already selected and highlighted, so only the listener hears about
            // the new file.
            if (selectedPos == 0) {
                if (actionListener != null) {
                    actionListener.onBgmSelected(bgmPath, startTime, 0);
                }
            } else {
                // Must run before selectedPos changes, because clearSelectedState finds the old
                // highlighted view from selectedPos.
                clearSelectedState();
                selectedPos = 0;
                if (actionListener != null) {
                    actionListener.onBgmSelected(bgmPath, startTime, 0);
                }
                View childView = getChildAt(0);
                Object tag;
                int position;
                // The local-music button is lit here only when the action row is the first child
                // on screen; otherwise bindState lights it on its next bind.
                if (childView != null) {
                    tag = childView.getTag();
                    if (tag != null && tag instanceof ActionViewHolder) {
                        ActionViewHolder holder = (ActionViewHolder) tag;
                        position = holder.getPosition();
                        if (position != 0) {
                            return;
                        }
                        holder.localMusicView.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Plain holder returned by getSnapshot and read by restoreState; unlike SaveState it is not
     * written to a Parcel.
     */
    class BgmSnapshot {
        /**
         * videoDuration:录制的时长
         * originalSoundOn：原声的状态
         * selectedPos：当前选中的项
         * startTime：本地音乐的开始时间
         */
        private int videoDuration;
        private boolean originalSoundOn;
        private int selectedPos;
        private int startTime;
        private String bgmPath;
    }

    /**
     * 接收背景音乐下载进度更新的广播
     */
    public class DownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int bgmId = intent.getIntExtra("bgm_id", 0);
            // Progress for a row that is not on screen is dropped; bindBgm derives that row's
            // state from the downloader when it is bound again. A missing progress extra counts as
            // 0 percent.
            BgmItemViewHolder holder = findBgmHolder(bgmId);
            if (holder != null) {
                int progress = intent.getIntExtra("bgm_download_progress", 0);
                Logger.d("BGMDownloader", "progress : " + progress);
                holder.setDownloadProgress(progress);
            }
        }
    }

    class ActionViewHolder extends RecyclerView.ViewHolder {
        TextView localMusicView;
        TextView originalSwitchView;
        TextView bgmSwitchView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            // The tag lets findBgmHolder, clearSelectedState and MediaResultReceiver get this
            // holder back from a child view.
            itemView.setTag(this);
            localMusicView = (TextView) itemView.findViewById(R.id.local_music);
            // clickListener is already set here: field initializers run after super(itemView) and
            // before the rest of this constructor body.
            localMusicView.setOnClickListener(clickListener);
            originalSwitchView = (TextView) itemView.findViewById(R.id.original_swither);
            originalSwitchView.setOnClickListener(clickListener);
            bgmSwitchView = (TextView) itemView.findViewById(R.id.bgm_swither);
            bgmSwitchView.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new com.ss.android.essay.media.widget.ActionItemClickListener(this);

        private void bindState() {
            // The switch shows as selected when original sound is off, the reverse of
            // originalSoundOn.
            originalSwitchView.setText(originalSoundOn ? R.string.original_sound_on : R.string.original_sound_off);
            originalSwitchView.setSelected(!originalSoundOn);
            // A negative selectedPos lights only the music-off switch and 0 only the local-music
            // button; a positive value means a list row holds the highlight, so both are cleared.
            if (selectedPos < 0) {
                bgmSwitchView.setSelected(true);
                localMusicView.setSelected(false);
            } else if (selectedPos == 0) {
                localMusicView.setSelected(true);
                bgmSwitchView.setSelected(false);
            } else {
                localMusicView.setSelected(false);
                bgmSwitchView.setSelected(false);
            }
        }
    }

    class BgmItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        TextView titleView;
        private View downloadButton;
        private TextView progressText;
        private View coverView;

        public BgmItemViewHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            avatarView = (ImageView) itemView.findViewById(R.id.bgm_avatar);
            titleView = (TextView) itemView.findViewById(R.id.bgm_title);
            downloadButton = itemView.findViewById(R.id.download_btn);
            progressText = (TextView) itemView.findViewById(R.id.download_progress);
            coverView = itemView.findViewById(R.id.translucent_cover);
            itemView.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new com.ss.android.essay.media.widget.BgmItemClickListener(this);

        private void bindBgm(MusicItem item) {
            if (item != null) {
                titleView.setText(item.name);
                // The title's selected state is the only per-row selection mark, matched by
                // adapter position.
                titleView.setSelected(getPosition() == selectedPos);
                if (item.musicId < 0) {
                    //默认的本地背景音乐
                    avatarView.setImageResource(item.status);
                    downloadButton.setVisibility(GONE);
                    progressText.setVisibility(GONE);
                } else {
                    if (avatarLoader != null) {
                        // Without an AvatarLoader from setAvatarLoader the cover image is not set
                        // here.
                        avatarLoader.displayInfo(avatarView, item.middleImage);
                    }
                    // Maps downloader state onto setDownloadProgress: 100 when downloaded, 0 while
                    // downloading (later percentages come from DownloadProgressReceiver), -1 when
                    // not started.
                    if (bgmDownloader.isDownloaded(item)) {
                        setDownloadProgress(100);
                    } else if (bgmDownloader.isDownloading(item)) {
                        setDownloadProgress(0);
                    } else {
                        setDownloadProgress(-1);
                    }
                }
            }
        }

        public void setDownloadProgress(int progress) {
            // The cover's background must be a ClipDrawable. Its level runs 0..10000, and 10000 -
            // progress * 100 shrinks the cover as progress rises: 0% gives 10000, 40% gives 6000,
            // 100% gives 0.
            ClipDrawable clipDrawable = (ClipDrawable) coverView.getBackground();
            clipDrawable.setLevel(10000 - progress * 100);
            // Negative means not downloaded and shows the download button; 0 to 99 shows the
            // percent text; 100 or more hides both.
            if (progress < 0) {
                downloadButton.setVisibility(VISIBLE);
                progressText.setVisibility(GONE);
            } else if (progress >= 0 && progress < 100) {
                downloadButton.setVisibility(GONE);
                progressText.setVisibility(VISIBLE);
                progressText.setText(progress + "%");
            } else if (progress >= 100) {
                downloadButton.setVisibility(GONE);
                progressText.setVisibility(GONE);
            }
        }
    }

    private class BgmAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Includes the placeholder at index 0, so the count is the number of tracks plus the
            // action row.
            return bgmList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? typeActionItem : typeBgmItem;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 binds the action row and ignores bgmList's placeholder item.
            if (position == 0) {
                ((ActionViewHolder) holder).bindState();
            } else {
                MusicItem item = bgmList.get(position);
                ((BgmItemViewHolder) holder).bindBgm(item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view = null;
            if (viewType == typeBgmItem) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.bgm_item_layout, parent, false);
                viewHolder = new BgmItemViewHolder(view);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.bgm_action_item, parent, false);
                viewHolder = new ActionViewHolder(view);
            }
            return viewHolder;
        }
    }

    /**
     * Callbacks to the host; MediaResultReceiver calls onBgmSelected with selectedPos 0 when a
     * local file arrives.
     */
    public interface ActionListener {
        void onLocalMusicRequested();

        void onOriginalSoundToggled(boolean soundOn);

        void onBgmSelected(String bgmUrl, int startTime, int selectedPos);
    }

    public void setIActionCLickListner(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Only stores the value for snapshots and saved state; nothing is rebound.
     */
    public void setVideoDuration(int duration) {
        videoDuration = duration;
    }
}
