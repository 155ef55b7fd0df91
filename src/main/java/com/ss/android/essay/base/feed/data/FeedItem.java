/*
 * Wraps one feed row: its view type, category, essay, optional comment and the FeedbackInfo that
 * carries per-row server data. Every accessor delegates to feedback and returns a fixed default
 * when feedback is null, so rows built without feedback still answer.
 */
package com.ss.android.essay.base.feed.data;

import com.ss.android.sdk.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class FeedItem {

    public FeedbackInfo feedback;

    /**
     * Set by the constructor: 1 for a plain essay, 2 with a comment, 5 for an ad, 7 for a pinned
     * essay, or any value passed to the one-argument constructor.
     */
    public final int viewType;

    public final int index;

    public boolean selected;

    public final String category;

    public Essay essay;

    public final Comment comment;

    /**
     * Builds a row with no category, feedback or comment around an empty PromotedEssay with id 0.
     */
    public FeedItem(int viewType) {
        index = -1;
        selected = false;
        category = null;
        essay = new PromotedEssay(0);
        comment = null;
        this.viewType = viewType;
    }

    /**
     * Java picks among these constructors by the static type of the essay argument, so an AdEssay
     * held in an Essay variable gets view type 1, not 5.
     */
    public FeedItem(String category, PinnedEssay essay, FeedbackInfo feedback) {
        index = -1;
        selected = false;
        this.category = category;
        this.essay = essay;
        this.feedback = feedback;
        this.viewType = 7;
        comment = null;
    }

    public FeedItem(String category, Essay essay, FeedbackInfo feedback) {
        index = -1;
        selected = false;
        this.category = category;
        this.essay = essay;
        this.feedback = feedback;
        this.viewType = 1;
        comment = null;
    }

    public FeedItem(String category, Essay essay, FeedbackInfo feedback, Comment comment) {
        index = -1;
        selected = false;
        this.category = category;
        this.essay = essay;
        this.feedback = feedback;
        this.viewType = 2;
        this.comment = comment;
    }

    public FeedItem(String category, AdEssay essay, FeedbackInfo feedback) {
        index = -1;
        selected = false;
        this.category = category;
        this.essay = essay;
        this.feedback = feedback;
        this.viewType = 5;
        comment = null;
    }

    public long getItemId() {
        return (feedback != null) ? feedback.getItemId() : 0L;
    }

    public long getGroupId() {
        return (feedback != null) ? feedback.getGroupId() : 0L;
    }

    public int getCellType() {
        return (feedback != null) ? feedback.getCellType() : 0;
    }

    public String getActionTag() {
        return (feedback != null) ? feedback.getActionTag() : "";
    }

    public boolean isExpanded() {
        return (feedback != null) ? feedback.isExpanded() : false;
    }

    public long getLastShownTime() {
        return (feedback != null) ? feedback.getLastShownTime() : 0;
    }

    public boolean isQuickComment() {
        return (feedback != null) ? feedback.isQuickComment() : false;
    }

    public boolean isNeihanHot() {
        return (feedback != null) ? feedback.isNeihanHot() : false;
    }

    public boolean isAllowDislike() {
        return (feedback != null) ? feedback.isAllowDislike() : false;
    }

    public List<DislikeReason> getDislikeReasons() {
        // Without feedback, a new empty list is returned on each call, so items added to it are
        // not kept.
        return (feedback != null) ? feedback.getDislikeReasons() : new ArrayList<DislikeReason>();
    }

    public String getDislikeReasonsJson() {
        return (feedback != null) ? feedback.getDislikeReasonsJson() : "";
    }
}
