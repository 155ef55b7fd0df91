/*
 * Keeps one pending post per channel as a draft in DraftManager, keyed by channel id, and turns
 * the bound channel's draft into a publish task. getInstance rebinds the single shared instance to
 * the given channel and resets session id and publish type to 0 on every call. So setSessionId and
 * setPublishType must follow the last getInstance before create runs. createEntry picks the draft
 * class from the media list, and create reads the draft back and prefers video, then images, then
 * text.
 */
package com.ss.android.essay.base.publish.session;

import android.content.Context;

import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.lib.app.ApiUrls;
import com.ss.android.essay.lib.draft.DraftItem;
import com.ss.android.essay.lib.draft.DraftManager;
import com.ss.android.essay.lib.draft.GifDraft;
import com.ss.android.essay.lib.draft.ImageDraft;
import com.ss.android.essay.lib.draft.MediaEntry;
import com.ss.android.essay.lib.draft.SingleImageDraft;
import com.ss.android.essay.lib.draft.TextDraft;
import com.ss.android.essay.lib.draft.VideoDraft;
import com.ss.android.essay.lib.publish.ImagesPublishTask;
import com.ss.android.essay.lib.publish.PublishSender;
import com.ss.android.essay.lib.publish.PublishTask;
import com.ss.android.essay.lib.publish.PublishTaskFactory;
import com.ss.android.essay.lib.publish.TextPublishTask;
import com.ss.android.essay.lib.publish.VideoPublishTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述： 发射会话管理
 */
public class PublishSessionManager implements PublishTaskFactory {

    /**
     * Created lazily inside the synchronized getInstance, then reused by every caller.
     */
    private static PublishSessionManager sInstance;

    private static final String channelKey = ApiUrls.ugcPostPath;

    private ChannelInfo channel;
    private int publishType = 0;
    private long sessionId = 0;

    private PublishSessionManager(){

    }

    public static synchronized PublishSessionManager getInstance(ChannelInfo channel){
        if (sInstance == null){
            sInstance = new PublishSessionManager();
        }
        // Every call overwrites these fields, so any earlier reference to the instance now sees
        // the new channel and zeroed settings.
        sInstance.channel = channel;
        sInstance.sessionId = 0;
        sInstance.publishType = 0;
        return sInstance;
    }

    /**
     * 设置匿名发射
     */
    public void setPublishType(int publishType){
        // Passed to task.setAnonymous when create builds a task.
        this.publishType = publishType;
    }

    /**
     *  设置会话id
     */
    public void setSessionId(long sessionId){
        this.sessionId = sessionId;
    }

    /**
     * An empty media list gives a TextDraft, and a video keeps only the first entry. Two or more
     * images give an ImageDraft, and a single image gives a GifDraft if its file is a GIF, else a
     * SingleImageDraft. Every branch builds a draft, so the result is never null.
     */
    private DraftItem createEntry(String text, boolean isVideo, int videoCoverTime, List<MediaEntry> mediaList){
        DraftItem entry;
        if(CollectionUtils.isEmpty(mediaList)){
            entry = new TextDraft(text);
        }else{
            if (isVideo){
                entry = new VideoDraft(text, mediaList.get(0), videoCoverTime);
            }else{
                if (mediaList.size() > 1){
                    entry = new ImageDraft(text, mediaList);

                }else{
                    MediaEntry mediaEntry = mediaList.get(0);
                    if (FileUtils.isGif(new File(mediaEntry.originPath))){
                        entry = new GifDraft(text,mediaEntry);
                    }else{
                        //单张
                        entry = new SingleImageDraft(text, mediaEntry);
                    }

                }

            }
        }
        return entry;

    }

    /**
     * 增加内容
     */
    public void addEntry(int channelId, String text, boolean isVideo, int cover, List<MediaEntry> mediaList){
        // Same as cacheEntry except for the parameter order and the missing return value.
        DraftItem entry = createEntry(text, isVideo, cover, mediaList);
        if (entry != null){
            DraftManager.getInstance().saveDraft(channelId, entry);
        }
    }

    /**
     * 缓存草稿
     */
    public DraftItem cacheEntry(int channelId, String text, List<MediaEntry>mediaList, boolean isVideo, int cover){
        DraftItem entry = createEntry(text, isVideo, cover, mediaList);
        if ( entry != null){
            DraftManager.getInstance().saveDraft(channelId, entry);
        }
        return entry;
    }

    /**
     * 是否缓存了草稿
     * @param channelId
     * @return 是否缓存了草稿
     */
    public boolean hasEntry(int channelId){

        // RecordVideoPublishFlow uses this to skip recording when a draft already exists.
        return DraftManager.getInstance().getDraft(channelId) != null;
    }


    /**
     *  删除某个频道的的临时内容
     */
    public void removeEntry(int channelId){
        DraftManager.getInstance().removeDraft(channelId);
    }

    public DraftItem getEntry(int channelId){
        return DraftManager.getInstance().getDraft(channelId);
    }

    /**
     * 重新保存草稿
     */
    public void refreshEntry(int channelId) {
        // Saves the stored draft again unchanged, and does nothing when the channel has none.
        DraftItem entry = getEntry(channelId);
        if (entry != null){
            DraftManager.getInstance().saveDraft(channelId, entry);
        }
    }

    @Override
    public PublishTask create(Context context, PublishSender sender) {
        // Returns null when no channel is bound or the channel has no draft.
        if (channel == null) return null;
        DraftItem entry = getEntry(channel.id);
        if (entry == null) return null;

        String textToMessage = "";
        String textToHead = "";
        int coverTime = 0;
        String videoFile = "";
        List<String> picturesList = new ArrayList<String>();

        // These instanceof tests are independent, so a draft matching several types fills each
        // matching field.
        if (entry instanceof TextDraft){
            textToMessage = ((TextDraft) entry).getText();  //纯文字

        }
        if (entry instanceof VideoDraft){   //视频类型的
            VideoDraft videoDraft = (VideoDraft) entry;
            videoFile = videoDraft.getVideoPath();
            textToMessage = videoDraft.getText();
            coverTime = videoDraft.getCoverDelay();

        }
        if (entry instanceof ImageDraft){  //图片
            picturesList.addAll(((ImageDraft) entry).getOriginPaths());

        }

        /**
         * 发射的优先级： 视频 > 图片 > 文字
         */
        PublishTask task = null;
        // Example: a VideoDraft with path "v.mp4" and text "hi" yields a VideoPublishTask carrying
        // "hi"; the image and text checks then skip because task is already set.
        if (!StringUtils.isEmpty(videoFile)){    //单视频
            task = new VideoPublishTask(
                    context,
                    sender, textToMessage, videoFile, coverTime, "joke",textToHead,channel.id,sessionId,channelKey);

        }

        if (task == null && !picturesList.isEmpty()){    //多图
            task = new ImagesPublishTask(
                    context,
                    sender, textToMessage, picturesList, "joke",textToHead,channel.id,sessionId,channelKey);

        }

        // Text is the last resort, so a draft with empty text and no media produces no task and
        // create returns null.
        if (task == null && !StringUtils.isEmpty(textToMessage)) { //文字

        task = new TextPublishTask(
                context,
                sender, textToMessage, "joke",textToHead,channel.id,sessionId,channelKey);
        }

        if (task != null) {
            // Uses the publishType set since the last getInstance, and 0 otherwise.
            task.setAnonymous(publishType);
        }

        return task;
    }


}
