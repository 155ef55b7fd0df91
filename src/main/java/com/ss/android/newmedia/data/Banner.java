/*
 * Parses the recommended-apps JSON into Banner objects and passes them between components as
 * Parcelables. decode appends the usable entries to a list the caller owns. writeToParcel and the
 * Parcel constructor must handle the nine fields in the same order, or every field after a
 * mismatch is read wrongly.
 */
package com.ss.android.newmedia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One entry of the recommended-apps response. display says where it shows ("banner" or "list"),
 * action what a tap does, with its targets in actionUrls. resourceId is set only for built-in
 * entries, whose image is bundled.
 */
public class Banner implements Parcelable {
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_API = "api";
    public static final String ACTION_API_LIST = "api_list";

    public String name;
    public String verboseName;
    public String description;
    public String imageUrl;
    public String display;
    public String action;
    public String[] actionUrls;
    public String packageName;
    /**
     * decode never sets it, so parsed entries keep 0.
     */
    public int resourceId;

    public Banner() {
    }

    /**
     * Reads in exactly writeToParcel's order; it is package-private, so code outside the package
     * goes through CREATOR.
     */
    Banner(Parcel in) {
        name = in.readString();
        verboseName = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        display = in.readString();
        action = in.readString();
        actionUrls = in.createStringArray();
        packageName = in.readString();
        resourceId = in.readInt();
    }

    /**
     * Adds the entries of a {"message": "success", "data": [...]} response to banners. Entries
     * without display or action are skipped. Any other message gives false.
     */
    public static boolean decode(JSONObject json, List<Banner> banners) {
        // A null json or any message other than "success" gives false and leaves banners
        // untouched; "success" with no data array gives true and adds nothing.
        if (json == null || !"success".equals(json.optString("message"))) {
            return false;
        }
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Banner banner = new Banner();
                banner.name = item.optString("name");
                banner.verboseName = item.optString("verbose_name");
                banner.description = item.optString("description");
                banner.imageUrl = item.optString("image_url");
                // The null fallback here, unlike the empty string of the other fields, lets the
                // check below see a missing display or action.
                banner.display = item.optString("display", null);
                banner.action = item.optString("action", null);
                banner.packageName = item.optString("package_name");
                JSONArray urls = item.optJSONArray("action_urls");
                // actionUrls is never null: a missing array gives a zero-length array, so the loop
                // reads urls only when urls exists.
                banner.actionUrls = new String[urls != null ? urls.length() : 0];
                for (int j = 0; j < banner.actionUrls.length; j++) {
                    banner.actionUrls[j] = urls.optString(j);
                }
                // An entry with display "list" but no action is built and then dropped; the others
                // are appended in response order.
                if (banner.display != null && banner.action != null) {
                    banners.add(banner);
                }
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(verboseName);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(display);
        dest.writeString(action);
        // Parcel writes a null array as a marker, and createStringArray reads it back as null.
        dest.writeStringArray(actionUrls);
        dest.writeString(packageName);
        dest.writeInt(resourceId);
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
