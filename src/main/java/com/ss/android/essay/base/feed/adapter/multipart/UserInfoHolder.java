/*
 * Fills a feed item's author row with an avatar, a screen name and a label image, and opens the
 * author's profile on tap. The constructor rejects a null context or view, finds the four views,
 * and applies the color filter to the avatar once if night mode is on at that moment. bind sets
 * one UserInfoClickListener on both avatar and name, switches between anonymous and named display,
 * and picks the avatar source. It then calls bindLabel, which prefers a server label from the
 * app's label map and falls back to a local image level.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.EssayTag;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.Map;

public class UserInfoHolder {
    private final Context context;
    private final AppData appSettings;
    private final ColorFilter colorFilter;
    private final SimpleDraweeView avatarView;
    private final TextView nameView;
    private final ImageView labelView;
    private final SimpleDraweeView serverLabelView;
    private final String pageName;

    public UserInfoHolder(Context c, View item, ColorFilter colorFilter, String pageName) {
        if (c == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (item == null) {
            throw new IllegalArgumentException("view is null!");
        }
        this.context = c;
        appSettings = AppData.initAdSdkIfNeeded();
        this.colorFilter = colorFilter;
        this.pageName = pageName;
        avatarView = (SimpleDraweeView) item.findViewById(R.id.avatar);
        nameView = (TextView) item.findViewById(R.id.screen_name);
        labelView = (ImageView) item.findViewById(R.id.label);
        serverLabelView = (SimpleDraweeView) item.findViewById(R.id.server_load_label);
        if (appSettings.isNightMode()) {
            avatarView.setColorFilter(this.colorFilter);
        }
    }

    private Uri resourceUri(int id) {
        String url = "res://" + context.getResources().getResourcePackageName(id) + "/" + id;
        return Uri.parse(url);
    }

    /**
     * Opens nothing for a null essay, a negative userId or category 6, while userId 0 still
     * passes. The click event is logged only when pageName is non-empty, with the viewer's id and
     * the author's id.
     */
    void openProfile(Essay essay) {
        if (essay != null && essay.userId >= 0 && essay.categoryId != 6L) {
            if (!StringUtils.isEmpty(pageName)) {
                EventLogger.onEvent(context, pageName, "click_user_profile",
                        SpipeDataManager.getInstance().getUserId(), essay.userId);
            }
            // An Activity context starts the profile for a result with the default request code;
            // any other context uses a plain start.
            if (context instanceof Activity) {
                OtherHomePageActivity.startForResult(null,
                        (Activity) context,
                        essay.userId,
                        essay.userName,
                        essay.avatarUrl,
                        null,
                        essay.categoryId == 6L,
                        OtherHomePageActivity.defaultRequestCode);
            } else {
                OtherHomePageActivity.start(
                        context,
                        essay.userId,
                        essay.userName,
                        essay.avatarUrl,
                        null,
                        essay.categoryId == 6L
                );
            }
        }
    }

    /**
     * A label found in the map shows the server label and hides the local one; a missing label
     * shows the local label at the given image level and hides the server one, so exactly one is
     * visible after each call. In night mode the tag's tagUrl is loaded, otherwise its tagText is
     * parsed as the URI.
     */
    private void bindLabel(Essay essay, int defaultLevelId) {
        final SparseArray labelMap = appSettings.getLabelUrlMap();
        final EssayTag tag = (EssayTag) labelMap.get(essay.label);
        if (tag != null) {
            String url = appSettings.isNightMode() ? tag.tagUrl : tag.tagText;
            serverLabelView.setImageURI(Uri.parse(url));
            serverLabelView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setImageLevel(defaultLevelId);
            serverLabelView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the item or its essay is null, not even replacing listeners, so the row
     * keeps its previous content.
     */
    public void bind(FeedItem item, int labeLevelId) {
        if (item == null || item.essay == null) {
            return;
        }
        final Essay essay = item.essay;
        UserInfoClickListener l = new UserInfoClickListener(this, essay);
        avatarView.setOnClickListener(l);
        nameView.setOnClickListener(l);
        // Anonymous essays hide the avatar and show a fixed name in a color chosen by night mode.
        // Named essays make the avatar and name visible again, which undoes a hidden avatar on a
        // reused view.
        if (essay.isAnonymous) {
            avatarView.setVisibility(View.GONE);
            nameView.setText(R.string.anonymous_user_name);
            nameView.setTextColor(AppData.initAdSdkIfNeeded().isNightMode() ? -11516609 : -22933);
        } else {
            avatarView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(essay.userName);
            if(AppData.initAdSdkIfNeeded().isNightMode()) {
                nameView.setTextColor(context.getResources().getColor(R.color.list_item_screen_name_night));
            } else {
                nameView.setTextColor(context.getResources().getColor(R.color.list_item_screen_name));
            }
        }
        // Category 6 always gets the local bg_secret_head drawable, even for named users;
        // otherwise the avatar URL is loaded only when non-empty, so an empty URL leaves the image
        // the view already had.
        if (essay.categoryId == 6L) {
            avatarView.setImageURI(resourceUri(R.drawable.bg_secret_head));
        } else if (!StringUtils.isEmpty(essay.avatarUrl)) {
            avatarView.setImageURI(Uri.parse(essay.avatarUrl));
        }
        bindLabel(essay, labeLevelId);
    }

}
