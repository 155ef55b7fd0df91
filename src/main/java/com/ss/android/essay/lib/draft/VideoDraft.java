/*
 * Holds one MediaEntry for the video and the cover delay, replaces the text check with a check
 * that the video file exists, and adds both to the JSON. DraftManager rebuilds it from the video
 * object and cover_delay, which reads back as 0 when missing.
 */
package com.ss.android.essay.lib.draft;

import android.content.Context;
import android.util.Pair;

import com.ss.android.essaybase.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A post with one video. The cover delay is the time in ms of the frame chosen as cover, sent with
 * the upload.
 */
public class VideoDraft extends TextDraft {
    static final String KIND = "video";

    private final MediaEntry video;
    private final int coverDelay;

    public VideoDraft(String text, MediaEntry video, int coverDelay) {
        super(text);
        this.video = video;
        this.coverDelay = coverDelay;
    }

    public MediaEntry getVideo() {
        return video;
    }

    public String getVideoPath() {
        return video.originPath;
    }

    public int getCoverDelay() {
        return coverDelay;
    }

    @Override
    public Pair<Boolean, String> validate(Context context) {
        // Text may be empty here; only the video file counts, and a null path, a missing file or a
        // directory fails.
        if (video.originPath == null || !new File(video.originPath).isFile()) {
            return new Pair<Boolean, String>(false, context.getString(R.string.unknow_video_content));
        }
        return new Pair<Boolean, String>(true, null);
    }

    @Override
    String getKind() {
        return KIND;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("video", video.toJson());
        json.put("cover_delay", coverDelay);
        return json;
    }
}
