/*
 * Models one feed essay and fills it from a server JSON object. applyJson reads the text, author,
 * share and category data, comments, activity, images, videos, image lists and class pairs. Beside
 * most parsed parts it keeps the raw JSON text in a string field, and the getters for that text
 * return an empty string instead of null. The string-taking parse and set methods rebuild the same
 * parsed lists from such text, so an essay can be restored from stored strings. The list parsers
 * clear their target list before refilling it.
 */
package com.ss.android.essay.base.feed.data;

import android.util.Pair;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.detail.query.EssayStatusUpdateThread.UgcStats;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Essay extends MediaItem {

    /**
     * Media kinds with the integer codes that getValue returns, from -1 for none up to 5 for a
     * simple article.
     */
    public static enum MEDIA_TYPE {
        MEDIA_NONE(-1), MEDIA_TEXT(0), MEDIA_PIC(1), MEDIA_GIF(2), MEDIA_VIDEO(3), MEDIA_MULTI_PIC(4), MEDIA_SIMPLE_ARTICLE(5);

        int nativeInt;

        private MEDIA_TYPE(int ni) {
            nativeInt = ni;
        }

        public int getValue() {
            return nativeInt;
        }

    }

    public String content;
    public String userName;
    public long categoryId;
    public int label;
    public String categoryName;
    public boolean isStaff;
    public boolean canShare = true;
    public int sortOrder2;
    public boolean hasHotComments;
    public long userId;
    public int followings;
    public int followers;
    public int ugcCount;
    public boolean userVerified;
    public boolean isFollowing;
    public long createTime;
    public String avatarUrl;
    public boolean isGif;
    public boolean isAnonymous;
    public VideoInfo video360p;
    public VideoInfo video480p;
    public VideoInfo video720p;
    public String video360pJson;
    public String video480pJson;
    public String video720pJson;
    public boolean isVideo;
    public int playCount;
    public int duration;
    public ImageInfo middleImage;
    public ImageInfo largeImage;
    public String middleImageJson;
    public String largeImageJson;
    public ActivityItem activity;
    public String activityJson;
    public boolean isMultiImage;
    public int imprCount;
    public String userJson;
    public String extraJson;
    public String hotLinkText;
    public String hotLinkUrl;
    public int imprCountFallback;

    /**
     * These lists are final and are cleared and refilled in place, so code holding a reference
     * sees each new parse.
     */
    public final ArrayList<Comment> comments = new ArrayList<Comment>();
    public final List<Pair<Integer, String>> auditClasses = new ArrayList<Pair<Integer, String>>();
    public final List<Pair<Integer, String>> predictClasses = new ArrayList<Pair<Integer, String>>();
    public final ArrayList<ImageInfo> largeImages = new ArrayList<ImageInfo>();
    public final ArrayList<ImageInfo> thumbImages = new ArrayList<ImageInfo>();

    /**
     * Raw JSON text behind the parsed lists, kept so the getters below can hand it out and the
     * parse methods can rebuild from it.
     */
    private String commentsJson;
    private String largeImageListJson;
    protected String thumbImageListJson;
    private String auditClassesJson;
    private String predictClassesJson;
    private int shareCount;

    /**
     * Decimal text of the constructor id, computed once; makeKey returns it, so the key never
     * changes after construction.
     */
    private final String idString;

    public Essay(long id) {
        this(ItemType.ESSAY, id);
    }

    public Essay(ItemType itemType, long id) {
        super(itemType, id);
        idString = String.valueOf(id);
    }

    @Override
    public void applyJson(final JSONObject jobj) {
        // The base parse runs first; the fields below are then set from the same object.
        super.applyJson(jobj);
        content = jobj.optString("content");

        // The user object is both parsed into the author fields and kept as text; with no user
        // object, both stay as they were.
        JSONObject userObj = jobj.optJSONObject("user");
        if (userObj != null) {
            parseUser(userObj);
            userJson = userObj.toString();
        }

        shareCount = jobj.optInt("share_count");
        categoryId = jobj.optInt("category_id");
        categoryName = jobj.optString("category_name");
        // The JSON "level" value is stored in the inherited position field.
        position = jobj.optInt("level");
        createTime = jobj.optLong("create_time");
        // isGif must be set before the large image is parsed below, because that parse copies it
        // onto the image.
        isGif = ResponseUtils.optBoolean(jobj, "is_gif", false);
        hasHotComments = ResponseUtils.optBoolean(jobj, "has_hot_comments", false);
        JSONArray commentsArray = jobj.optJSONArray("comments");
        if (commentsArray != null) {
            // The comments array is turned back into text and handed to parseComments, which also
            // keeps that text for getCommentsJson.
            parseComments(commentsArray.toString());
        }
        label = jobj.optInt("label");

        // Sharing defaults to allowed when the key is missing, unlike the other flags here, which
        // default to false.
        canShare = ResponseUtils.optBoolean(jobj, "is_can_share", true);
        playCount = jobj.optInt("play_count");
        duration = jobj.optInt("duration");
        isAnonymous = jobj.optBoolean("is_anonymous", false);

        JSONObject activityJson = jobj.optJSONObject("activity");
        if (activityJson != null) {
            this.activityJson = activityJson.toString();
            // parseActivity gives null when the activity id is not positive, so activity may be
            // null while activityJson holds text.
            activity = parseActivity(activityJson);
        }

        isVideo = ResponseUtils.optBoolean(jobj, "is_video", false);
        JSONObject imageJson;

        // Video essays take their pictures from the cover keys and other essays from the image
        // keys; for example, with is_video true the large image comes from large_cover.
        imageJson = isVideo ? jobj.optJSONObject("large_cover") : jobj.optJSONObject("large_image");
        // Only the large image is parsed with isForceGIF, so only it carries the essay's GIF flag;
        // the middle image keeps what ImageInfo.fromJson set.
        largeImage = parseImage(imageJson, false, true);
        if (imageJson != null) {
            this.largeImageJson = imageJson.toString();
        }

        imageJson = isVideo ? jobj.optJSONObject("medium_cover") : jobj.optJSONObject("middle_image");
        middleImage = parseImage(imageJson, false, false);
        if (imageJson != null) {
            this.middleImageJson = imageJson.toString();
        }

        // Renditions are read from the top-level object for videos and from the nested gifvideo
        // object for GIFs. When both flags are set, the GIF pass runs second and replaces all
        // three renditions, storing null for any size its object lacks.
        if (isVideo) {
            parseVideos(jobj);
        }

        if (isGif) {
            parseVideos(jobj.optJSONObject("gifvideo"));
        }

        // Only when is_multi_image is set are the two arrays cached and parsed, and
        // parseImageLists changes neither list unless both arrays exist.
        isMultiImage = ResponseUtils.optBoolean(jobj, "is_multi_image", false);
        if (isMultiImage) {
            JSONArray jarray = jobj.optJSONArray("thumb_image_list");
            if (jarray != null) {
                thumbImageListJson = jarray.toString();
            }

            JSONArray largeArray = jobj.optJSONArray("large_image_list");
            if (largeArray != null) {
                largeImageListJson = largeArray.toString();
            }
            parseImageLists(jarray, largeArray);
        }
        imprCount = jobj.optInt("impr_count", 0);

        JSONArray jarray = jobj.optJSONArray("audit_classes");
        if (jarray != null) {
            auditClassesJson = jarray.toString();
            parsePairs(jarray, auditClasses);
        }
        jarray = jobj.optJSONArray("predict_classes");
        if (jarray != null) {
            predictClassesJson = jarray.toString();
            parsePairs(jarray, predictClasses);
        }

        isStaff = ResponseUtils.optBoolean(jobj, "is_staff", false);
        // The hot link text and URL are set only when the neihan_hot_link object exists; otherwise
        // both keep their earlier values.
        JSONObject jobjHotLink = jobj.optJSONObject("neihan_hot_link");
        if (jobjHotLink != null) {
            hotLinkText = jobjHotLink.optString("text", "");
            hotLinkUrl = jobjHotLink.optString("url", "");
        }
        // impr_count is read twice: imprCount defaults to 0 and this one to -1. A missing key
        // gives 0 and -1, while a value of 12 gives 12 in both.
        imprCountFallback = jobj.optInt("impr_count", -1);
    }

    /**
     * Rebuilds pairs as (id, name) from each object entry of jarray. A null array returns before
     * clearing, so the old pairs stay. Non-object entries are skipped, so a three-entry array with
     * one string yields two pairs.
     */
    private void parsePairs(final JSONArray jarray, final List<Pair<Integer, String>> pairs) {
        if (jarray == null)
            return;

        final int count = jarray.length();
        pairs.clear();
        for (int i = 0; i < count; i++) {
            final JSONObject jobj = jarray.optJSONObject(i);
            if (jobj != null) {
                final int id = jobj.optInt("id");
                final String name = jobj.optString("name");
                pairs.add(Pair.create(id, name));
            }
        }
    }

    /**
     * Reads the 360p, 480p and 720p renditions from jobj, each with its raw text. A missing key
     * sets that rendition to null, since extractVideoInfo returns null for a null object, but
     * leaves its text field unchanged. A null jobj returns before any change.
     */
    private void parseVideos(final JSONObject jobj) {
        if (jobj == null)
            return;

        JSONObject v360pJson = jobj.optJSONObject("360p_video");
        video360p = VideoInfo.extractVideoInfo(v360pJson);
        if (v360pJson != null) {
            this.video360pJson = v360pJson.toString();
        }

        JSONObject v480pJson = jobj.optJSONObject("480p_video");
        video480p = VideoInfo.extractVideoInfo(v480pJson);
        if (v480pJson != null) {
            this.video480pJson = v480pJson.toString();
        }

        JSONObject v720pJson = jobj.optJSONObject("720p_video");
        video720p = VideoInfo.extractVideoInfo(v720pJson);
        if (v720pJson != null) {
            this.video720pJson = v720pJson.toString();
        }
    }

    public int getShareCount() {
        return shareCount;
    }

    /**
     * Prefers 480p and falls back to 360p; 720p is never returned here, and null means neither
     * exists.
     */
    public VideoInfo getPlayableVideo() {
        return video480p != null ? video480p : video360p;
    }

    public boolean hasVideo() {
        final VideoInfo pv = getPlayableVideo();
        // A video essay counts even without a playable rendition, while a GIF counts only when a
        // 480p or 360p rendition exists.
        return (isGif && pv != null) || isVideo;
    }

    public boolean hasImages() {
        // Both the large and the middle image must have parsed.
        return (largeImage != null && middleImage != null);
    }

    /**
     * An essay without a server id (a placeholder row) exists only locally.
     */
    public boolean isLocal() {
        return remoteId <= 0;
    }

    @Override
    public boolean hasExtraInfo() {
        return false;
    }

    @Override
    public String makeKey() {
        return idString;
    }

    /**
     * Wraps ImageInfo.fromJson and returns null instead of throwing on any exception. With
     * isForceGIF, the image's GIF flag is overwritten with this essay's isGif, so isGif must be
     * set first.
     */
    public ImageInfo parseImage(final JSONObject jobj, boolean wantThumbURLMaker, boolean isForceGIF) {
        try {
            ImageInfo image = ImageInfo.fromJson(jobj, wantThumbURLMaker);
            if (image != null && isForceGIF) {
                image.mIsGif = isGif;
            }
            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same guard as parseImage, applied to a video object: any exception gives null.
     */
    public VideoInfo parseVideo(final JSONObject jobj) {
        try {
            return VideoInfo.extractVideoInfo(jobj);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getCommentsJson() {
        return commentsJson == null ? "" : commentsJson;
    }

    public String getLargeImageListJson() {
        return largeImageListJson == null ? "" : largeImageListJson;
    }

    public String getThumbImageListJson() {
        return thumbImageListJson == null ? "" : thumbImageListJson;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * Null stats are ignored; otherwise the counts are updated and userJson is rebuilt so the
     * cached text matches the fields.
     */
    public void applyDetailInfo(UgcStats stats) {
        if (stats != null) {
            followings = stats.followings;
            followers = stats.followers;
            ugcCount = stats.ugcCount;
            buildUserJson();
        }
    }

    public String getAuditClassesJson() {
        return auditClassesJson == null ? "" : auditClassesJson;
    }

    public String getPredictClassesJson() {
        return predictClassesJson == null ? "" : predictClassesJson;
    }

    /**
     * Stores the text before parsing, so it is kept even if parsing fails. Comments with a
     * non-positive commentId are dropped, and a kept comment without a positive groupId gets this
     * essay's remoteId. A failure after the list is cleared leaves only the comments added so far;
     * a failure while reading the text leaves the old list.
     */
    public void parseComments(final String commentsJson) {
        if (!StringUtils.isEmpty(commentsJson)) {
            this.commentsJson = commentsJson;
            try {
                final JSONArray jsonArray = new JSONArray(this.commentsJson);
                Comment comment;
                comments.clear();

                final int count = jsonArray.length();
                for (int i = 0; i < count; ++i) {
                    final JSONObject jobj = jsonArray.optJSONObject(i);
                    comment = new Comment();
                    comment.parseFromJson(jobj);

                    if (comment.commentId > 0) {
                        if (comment.groupId <= 0) {
                            comment.groupId = remoteId;
                        }
                        comments.add(comment);
                    }
                }

            } catch (Exception e) {}
        }
    }

    /**
     * Rebuilds auditClasses from text such as getAuditClassesJson returns. Empty text is ignored;
     * bad text leaves the old pairs but still replaces the stored string.
     */
    public void parseAuditClasses(final String auditClassesJson) {
        if (!StringUtils.isEmpty(auditClassesJson)) {
            this.auditClassesJson = auditClassesJson;
            try {
                final JSONArray jsonArray = new JSONArray(this.auditClassesJson);
                parsePairs(jsonArray, auditClasses);
            } catch (JSONException e) {}
        }
    }

    /**
     * Works like parseAuditClasses, for the predicted classes.
     */
    public void parsePredictClasses(final String predictClassesJson) {
        if (!StringUtils.isEmpty(predictClassesJson)) {
            this.predictClassesJson = predictClassesJson;
            try {
                final JSONArray jsonArray = new JSONArray(this.predictClassesJson);
                parsePairs(jsonArray, predictClasses);
            } catch (JSONException e) {}
        }
    }

    /**
     * Does nothing unless both strings are non-empty; both are stored before parsing, so they stay
     * set even when parsing fails.
     */
    public void setImageLists(String thumbImageListJson, String largeImageListJson) {
        if (!StringUtils.isEmpty(largeImageListJson) && !StringUtils.isEmpty(thumbImageListJson)) {
            this.largeImageListJson = largeImageListJson;
            this.thumbImageListJson = thumbImageListJson;
            try {
                JSONArray largeArray = new JSONArray(this.largeImageListJson);
                JSONArray thumbArray = new JSONArray(thumbImageListJson);
                parseImageLists(thumbArray, largeArray);
            } catch (Exception e) {}
        }

    }

    /**
     * Thumbnails are always marked non-GIF, while each large image takes its own is_gif key,
     * defaulting to false. Missing either array leaves both lists as they were.
     */
    public void parseImageLists(final JSONArray thumbImagesInfo, final JSONArray largeImagesInfo) {
        if (thumbImagesInfo == null || largeImagesInfo == null) {
            return;
        }

        thumbImages.clear();
        for (int i = 0; i < thumbImagesInfo.length(); i++) {
            final JSONObject jobj = thumbImagesInfo.optJSONObject(i);
            if (jobj != null) {
                ImageInfo image = ImageInfo.fromJson(jobj, false);
                image.mIsGif = false;
                thumbImages.add(image);
            }
        }

        largeImages.clear();
        for (int i = 0; i < largeImagesInfo.length(); i++) {
            final JSONObject jobj = largeImagesInfo.optJSONObject(i);
            if (jobj != null) {
                ImageInfo image = ImageInfo.fromJson(jobj, false);
                image.mIsGif = jobj.optBoolean("is_gif", false);
                largeImages.add(image);
            }
        }
    }

    /**
     * Reads the same eight keys that buildUserJson writes, so a userJson string can be parsed back
     * here.
     */
    public void parseUser(final JSONObject jobj) {
        userId = jobj.optLong("user_id");
        userName = jobj.optString("name");
        avatarUrl = jobj.optString("avatar_url");
        userVerified = jobj.optBoolean("user_verified");
        isFollowing = jobj.optBoolean("is_following");
        followings = jobj.optInt("followings");
        followers = jobj.optInt("followers");
        ugcCount = jobj.optInt("ugc_count");
    }

    /**
     * Returns an ActivityItem only for a non-null object with a positive id; id 0 or a missing id
     * gives null.
     */
    public ActivityItem parseActivity(JSONObject jobjActivity) {
        if (jobjActivity != null) {
            final long id = jobjActivity.optLong("id");
            if (id > 0) {
                ActivityItem activity = new ActivityItem(id);
                activity.applyJson(jobjActivity);
                return activity;
            }
        }
        return null;
    }

    /**
     * Serialises the author fields under the keys parseUser reads; on a JSON error userJson keeps
     * its earlier value.
     */
    public void buildUserJson() {
        try {
            final JSONObject jobj = new JSONObject();
            jobj.put("user_id", userId);
            jobj.put("name", userName);
            jobj.put("avatar_url", avatarUrl);
            jobj.put("is_following", isFollowing);
            jobj.put("user_verified", userVerified);
            jobj.put("followings", followings);
            jobj.put("followers", followers);
            jobj.put("ugc_count", ugcCount);
            userJson = jobj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
