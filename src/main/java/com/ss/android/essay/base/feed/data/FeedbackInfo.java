/*
 * Keeps per-row feedback data for a feed item: ids, cell type, action tag, display state and the
 * dislike options. parseFeedback fills only the dislike, quick comment and hot flags from JSON.
 * The ids, cell type, action tag, expanded state and last shown time are set only through setters.
 * The dislike reasons are held both as a parsed list and as raw text, and parseDislikeReasonsJson
 * rebuilds the list from text such as getDislikeReasonsJson returns.
 */
package com.ss.android.essay.base.feed.data;

import com.ss.android.common.ResponseUtils;
import com.ss.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackInfo {
    private long itemId;

    private String actionTag;

    private boolean expanded;

    private long lastShownTime = 0;

    private boolean allowDislike;

    private String dislikeReasonsJson;

    /**
     * Final and refilled in place; getDislikeReasons hands out this same list, so callers see
     * later parses and can change it.
     */
    private final List<DislikeReason> dislikeReasons = new ArrayList<DislikeReason>();

    private boolean quickComment;

    private boolean neihanHot;

    private int cellType;

    private long groupId;

    /**
     * When dislike_reason is absent, the earlier reasons and text are kept. The three flags are
     * reassigned on every call, with false as the default passed in.
     */
    public void parseFeedback(final JSONObject feedbackJson) {

        allowDislike = ResponseUtils.optBoolean(feedbackJson, "allow_dislike", false);

        final JSONArray replyJsonArr = feedbackJson.optJSONArray("dislike_reason");
        if (replyJsonArr != null) {
            dislikeReasonsJson = replyJsonArr.toString();
            parseDislikeReasons(replyJsonArr);
        }

        quickComment = ResponseUtils.optBoolean(feedbackJson, "quick_comment", false);
        neihanHot = ResponseUtils.optBoolean(feedbackJson, "is_neihan_hot", false);
    }

    /**
     * A null array returns before clearing. Non-object entries are skipped, so two objects and one
     * number give two reasons.
     */
    private void parseDislikeReasons(final JSONArray jarray) {
        if (jarray == null)
            return;

        final int count = jarray.length();
        dislikeReasons.clear();
        for (int i = 0; i < count; i++) {
            final JSONObject jobj = jarray.optJSONObject(i);
            if (jobj != null) {
                dislikeReasons.add(DislikeReason.fromJson(jobj));
            }
        }
    }

    /**
     * Empty text is ignored. The text is stored before parsing, so bad text replaces the stored
     * string but leaves the old list.
     */
    public void parseDislikeReasonsJson(final String reasonsJson) {
        if (!StringUtils.isEmpty(reasonsJson)) {
            this.dislikeReasonsJson = reasonsJson;
            try {
                final JSONArray jsonArray = new JSONArray(this.dislikeReasonsJson);
                parseDislikeReasons(jsonArray);
            } catch (JSONException e) {}
        }
    }

    /**
     * @return the itemId
     */
    public long getItemId() {
        return itemId;
    }

    /**
     * @param cellType the cellType to set
     */
    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * @param actionTag the actionTag to set
     */
    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    /**
     * @param expanded the expanded to set
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * @param lastShownTime the lastShownTime to set
     */
    public void setLastShownTime(long lastShownTime) {
        this.lastShownTime = lastShownTime;
    }

    /**
     * @param allowDislike the allowDislike to set
     */
    public void setAllowDislike(boolean allowDislike) {
        this.allowDislike = allowDislike;
    }

    /**
     * @param quickComment the quickComment to set
     */
    public void setQuickComment(boolean quickComment) {
        this.quickComment = quickComment;
    }

    /**
     * @param neihanHot the neihanHot to set
     */
    public void setNeihanHot(boolean neihanHot) {
        this.neihanHot = neihanHot;
    }

    /**
     * @return the groupId
     */
    public long getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the actionTag
     */
    public String getActionTag() {
        // May return null, since no default is assigned to actionTag.
        return actionTag;
    }

    /**
     * Returns 0 until setCellType is called.
     */
    public int getCellType() {
        return cellType;
    }

    /**
     * @return the expanded
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @return the lastShownTime
     */
    public long getLastShownTime() {
        return lastShownTime;
    }

    /**
     * @return the dislikeReasonsJson
     */
    public String getDislikeReasonsJson() {
        // Returns an empty string while no reasons text has been stored.
        return dislikeReasonsJson == null ? "" : dislikeReasonsJson;
    }

    /**
     * @return the allowDislike
     */
    public boolean isAllowDislike() {
        return allowDislike;
    }

    /**
     * @return the quickComment
     */
    public boolean isQuickComment() {
        return quickComment;
    }

    /**
     * @return the dislikeReasons
     */
    public List<DislikeReason> getDislikeReasons() {
        return dislikeReasons;
    }

    /**
     * @return the neihanHot
     */
    public boolean isNeihanHot() {
        return neihanHot;
    }

}
