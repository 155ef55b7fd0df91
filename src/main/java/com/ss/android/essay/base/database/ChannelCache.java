/*
 * Caches essays, their comments, channels, banners, activities, categories and private messages in
 * a local SQLite database, and maps each table's rows to and from the app's model objects.
 * DbOpenHelper creates and migrates the schema, while ChannelCache is a process-wide singleton
 * that opens it through openDatabase and shares the inherited db handle across its methods. Reads
 * and batch writes are synchronized methods that run directly, most of them inside one transaction
 * per call. Small single-row changes are instead packed into ContentValues tagged with an
 * "ss_op_key" code that matches a case in applyOp, and passed to saveValues. The isDbReady
 * override starts an hourly cleanup that trims essay_meta, list_item and comment, and the
 * converters read columns by position, so they must stay in step with the column arrays and the
 * two join queries.
 */
package com.ss.android.essay.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.activity.model.ActivityItem;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.model.ChannelInfo;
import com.ss.android.essay.base.channel.model.ChannelTab;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedbackInfo;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.newmedia.AbsDBHelper;
import com.ss.android.newmedia.FavorDbHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.BannerItem;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.Comment;
import com.ss.android.utility.KeyUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton cache built on FavorDbHelper; db, closed, saveValues, queryItems and saveFavorList are
 * inherited, and the methods here combine them with their own table logic.
 */
public class ChannelCache extends FavorDbHelper {
    /**
     * LOCK guards the lazy creation of instance in getInstance, so concurrent first callers all
     * receive the same object.
     */
    private static final Object LOCK = new Object();
    private static ChannelCache instance;
    /**
     * Column order matters here: toEssay reads indexes 0 to 43 by position, and queryList and
     * queryComments read the columns appended after these at offsets starting from
     * essayColumns.length, which is 44. Adding, removing or reordering a name means changing
     * toEssay and both offsets together.
     */
    static final String[] essayColumns = new String[]{"item_id", "tag", "category_id", "level", "behot_time", "share_url", "digg_count", "bury_count", "repin_count", "comment_count", "user_digg", "user_bury", "user_repin", "user_repin_time", "content", "has_hot_comments", "label", "is_gif", "user", "large_image", "middle_image", "stats_timestamp", "activity_str", "is_video", "video_url", "can_share", "play_times", "video_duration", "video_360p", "video_480p", "video_720p", "god_comments", "is_anonymous", "category_name", "is_multi_image", "thumb_image_list", "large_image_list", "is_staff", "show_counts", "audit_tag_list", "predict_tag_list", "neihan_hot_url", "neihan_hot_url_label", "share_count"};
    /**
     * Order matches toActivity, which reads id at index 0 through end_time at index 11.
     */
    static final String[] activityColumns = new String[]{"id", "title", "content", "category_id", "banner", "share_url", "creater_str", "user_count", "content_count", "status", "start_time", "end_time"};
    /**
     * In commentQuery these columns follow the 44 essay columns, so toComment is handed 44 as its
     * start index, and comment_online_time, the thirteenth name, sits at 44 + 12 = 56.
     */
    public static final String[] commentColumns = new String[]{"comment_id", "comment_group_id", "comment_content", "comment_user_id", "comment_user_name", "comment_user_avatar_url", "comment_user_verified", "comment_digg_count", "comment_bury_count", "comment_user_digg", "comment_user_bury", "comment_create_time", "comment_online_time", "comment_display_time"};
    /**
     * Order matches toBanner and bannerValues: the action column carries the banner's url field,
     * and the url column carries the image URI.
     */
    public static final String[] bannerColumns = new String[]{"id", "img_width", "img_height", "action", "url", "url_list", "tip"};
    /**
     * Order matches toChannel; valid_flag at index 15 is selected but never read back, because
     * saveChannels uses it only during its own transaction.
     */
    public static final String[] channelColumns = new String[]{"id", "tag", "name", "icon_url", "post_rule_id", "report_rule_id", "place_holder", "pre_set_text", "is_subscribed", "is_discovery", "intro", "topic", "subscribe_count", "subscribe_time", "visible", "valid_flag", "small_icon", "today_update_count", "total_essay_count", "is_recommend", "has_enter", "display_order"};
    /**
     * Order matches toConversation, which reads the session id from index 0 and the unread count
     * from index 5.
     */
    public static final String[] pmSessionColumns = new String[]{"pm_session_id", "pm_session_content", "pm_session_time", "pm_session_user_name", "pm_session_user_avatar", "pm_session_new_msg_count"};
    /**
     * Order matches toMessage; session_id and modify_time are stored by messageValues but not
     * selected here.
     */
    public static final String[] pmColumns = new String[]{"id", "content_type", "text", "send_time", "from_type", "from_id", "from_user_name", "from_user_avatar", "to_type", "to_id", "to_user_name", "to_user_avatar", "status", "content"};
    static final String essayColumnsCsv = TextUtils.join(",", essayColumns);
    static final String commentEssayColumnsCsv = TextUtils.join(",", essayColumns);
    static final String commentColumnsCsv = TextUtils.join(",", commentColumns);
    /**
     * Parameters are, in order, the list id, an exclusive upper bound on list_online_time and a
     * row limit, and rows come newest first. Passing the smallest list_online_time of one page as
     * the next bound pages backwards. Only list rows whose essay still exists in essay_meta
     * appear, because of the join, and the ten list_item columns follow the 44 essay columns.
     */
    static final String listQuery = ("SELECT " + essayColumnsCsv + ", list_online_time, list_display_time, list_value_int, list_value_str, list_catetory_name_visibility, list_dongtai_user_id, list_allow_dislike, list_dislike_reason, list_quick_comment, list_is_neihan_hot FROM list_item JOIN essay_meta ON list_item.list_id = ?  AND list_item.list_online_time < ?  AND list_item.list_item_id = essay_meta.item_id  ORDER BY list_item.list_online_time DESC LIMIT ?");
    /**
     * Joins each comment to its essay through comment_group_id = item_id, so a comment whose essay
     * has been evicted from essay_meta is not returned. Parameters are an exclusive bound on
     * comment_online_time and a limit, and rows come newest first.
     */
    static final String commentQuery = ("SELECT " + commentEssayColumnsCsv + "," + commentColumnsCsv + " FROM essay_meta JOIN comment ON item_id = comment_group_id AND comment_online_time < ? ORDER BY comment_online_time DESC LIMIT ?");
    /**
     * Starts at 0, so the first isDbReady check that finds the database open runs a cleanup
     * straight away.
     */
    private long lastCleanTime = 0;
    final String listWhere = "list_id=?";
    final String itemWhere = "item_id=?";
    final String listItemWhere = "list_id=? AND list_item_id=?";
    final String commentWhere = "comment_id=?";
    final String idWhere = "id=?";
    /**
     * The single query spec used for favorites: passed to queryItems and saveFavorList, and
     * returned by getItemSpec for every item type.
     */
    final AbsDBHelper.QuerySpec<Essay> essaySpec = new EssayMetaTable(this);
    long lastSyncTime = 0;

    /**
     * Opens essay.db; on a fresh install onCreate builds the final schema, and on an older file
     * onUpgrade replays only the steps newer than the stored version.
     */
    private static class DbOpenHelper extends SQLiteOpenHelper {
        public DbOpenHelper(Context context) {
            // Raising this version is what makes onUpgrade run; any new schema step needs both an
            // onUpgrade block and the matching change in onCreate.
            super(context, "essay.db", null, 18);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds the full version-18 schema in one pass. It must match the end state that
            // onUpgrade reaches from any older version. Because all statements share one try, a
            // failure stops the remaining statements and is only logged.
            try {
                // last_use_time is NOT NULL with no default, so every insert must supply it;
                // essayValues always does, and cleanDatabase evicts by this column.
                db.execSQL("CREATE TABLE essay_meta ( item_id INTEGER PRIMARY KEY, tag VARCHAR, category_id INTEGER NOT NULL DEFAULT 0, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, bury_count INTEGER, repin_count INTEGER, comment_count INTEGER , user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_digg_time INTEGER, user_repin_time INTEGER, content TEXT, has_hot_comments INTEGER, label INTEGER, is_gif INTEGER, user VARCHAR, large_image VARCHAR, middle_image VARCHAR, stats_timestamp INTEGER NOT NULL DEFAULT 0, last_use_time INTEGER NOT NULL, activity_id INTEGER, activity_str VARCHAR, is_video INTEGER, video_url VARCHAR, can_share INTEGER NOT NULL DEFAULT 1, play_times INTEGER, video_duration INTEGER, video_360p VARCHAR, video_480p VARCHAR, video_720p VARCHAR, god_comments VARCHAR, is_anonymous INTEGER, category_name VARCHAR, is_multi_image INTEGER, thumb_image_list VARCHAR, large_image_list VARCHAR, is_staff INTEGER, show_counts INTEGER, audit_tag_list VARCHAR, predict_tag_list VARCHAR, neihan_hot_url VARCHAR, neihan_hot_url_label VARCHAR, share_count INTEGER  )");
                // The composite key lets one essay appear in several lists but only once per list,
                // which is why saveEssays updates by (list_id, list_item_id) before inserting.
                db.execSQL("CREATE TABLE list_item ( list_id INTEGER NOT NULL, list_item_id INTEGER NOT NULL, list_online_time INTEGER NOT NULL DEFAULT 0, list_display_time INTEGER NOT NULL DEFAULT 0, list_value_int INTEGER, list_value_str VARCHAR, list_catetory_name_visibility INTEGER, list_dongtai_user_id INTEGER, list_allow_dislike INTEGER, list_dislike_reason VARCHAR, list_quick_comment INTEGER, list_is_neihan_hot INTEGER,  PRIMARY KEY (list_id, list_item_id)  )");
                db.execSQL("CREATE TABLE essay_list_info ( list_id INTEGER NOT NULL, last_position_group_id VARCHAR,  PRIMARY KEY (list_id)  )");
                // Serves listQuery's filter on list_id with a descending list_online_time order,
                // and also the cutoff lookup in cleanDatabase.
                db.execSQL("CREATE INDEX idx_time ON list_item (list_id, list_online_time DESC)");
                db.execSQL("CREATE TABLE activity_item ( id INTEGER PRIMARY KEY, title VARCHAR, content VARCHAR, category_id INTEGER, banner VARCHAR, share_url VARCHAR, creater_str VARCHAR, user_count VARCHAR, content_count INTEGER, status INTEGER, start_time INTEGER, end_time INTEGER  )");
                db.execSQL("CREATE TABLE item_action (item_id INTEGER NOT NULL, action INTEGER NOT NULL, timestamp INTEGER NOT NULL,  PRIMARY KEY (item_id, action) );");
                db.execSQL("CREATE INDEX idx_action_time ON item_action (timestamp)");
                db.execSQL("CREATE TABLE comment ( comment_id INTEGER NOT NULL, comment_group_id INTEGER NOT NULL, comment_content VARCHAR, comment_user_id INTEGER, comment_user_name VARCHAR, comment_user_avatar_url VARCHAR, comment_user_verified INTEGER, comment_digg_count INTEGER, comment_bury_count INTEGER, comment_user_digg INTEGER, comment_user_bury INTEGER, comment_create_time INTEGER, comment_online_time INTEGER, comment_display_time INTEGER, comment_status INTEGER,  PRIMARY KEY ( comment_id ) )");
                // Serves the ordering in commentQuery and the cutoff query in cleanComments.
                db.execSQL("CREATE INDEX idx_rank_comment_time ON comment (comment_online_time DESC)");
                db.execSQL("CREATE TABLE channel_info ( id INTEGER NOT NULL, tag VARCHAR, name VARCHAR, icon_url VARCHAR, post_rule_id INTEGER NOT NULL DEFAULT 1, report_rule_id INTEGER NOT NULL DEFAULT 1, place_holder VARCHAR, pre_set_text VARCHAR, is_subscribed INTEGER NOT NULL DEFAULT 0, is_discovery INTEGER NOT NULL DEFAULT 1, intro VARCHAR, topic VARCHAR, subscribe_count INTEGER, subscribe_time INTEGER, visible INTEGER, valid_flag INTEGER, small_icon VARCHAR, today_update_count INTEGER, total_essay_count INTEGER, is_recommend INTEGER, has_enter INTEGER, display_order INTEGER,  PRIMARY KEY (id) )");
                // No primary key, so duplicates are avoided only because saveBanners deletes every
                // row before inserting the new set.
                db.execSQL("CREATE TABLE scroll_banner_info ( id INTEGER NOT NULL, img_width INTEGER NOT NULL, img_height INTEGER NOT NULL, action VARCHAR, url VARCHAR, tip VARCHAR, url_list VARCHAR ) ");
                db.execSQL("CREATE TABLE pm ( id INTEGER NOT NULL, session_id INTEGER, content_type INTEGER NOT NULL DEFAULT 1, text VARCHAR, send_time INTEGER NOT NULL DEFAULT 0, modify_time INTEGER NOT NULL DEFAULT 0, status INTEGER, from_type INTEGER, from_id INTEGER, from_user_name VARCHAR, from_user_avatar VARCHAR, to_type INTEGER, to_id INTEGER, to_user_name VARCHAR, to_user_avatar VARCHAR, content VARCHAR,  PRIMARY KEY (id ) )");
                db.execSQL("CREATE TABLE pm_session ( pm_session_id INTEGER NOT NULL, pm_session_content VARCHAR, pm_session_time INTEGER NOT NULL DEFAULT 0, pm_session_user_name VARCHAR, pm_session_user_avatar VARCHAR, pm_session_new_msg_count INTEGER,  PRIMARY KEY (pm_session_id ) )");
                // No key either; saveCategories clears the table and rewrites it whole.
                db.execSQL("CREATE TABLE category_info( type INTEGER NOT NULL, name VARCHAR NOT NULL, list_id INTEGER, url VARCHAR, umeng_event VARCHAR )");
            } catch (Exception e) {
                Logger.e("DBHelper", "create db exception: " + e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Files older than 6 get the item_action table and its timestamp index, created in the
            // same form as onCreate.
            if (oldVersion < 6) {
                try {
                    db.execSQL("CREATE TABLE item_action (item_id INTEGER NOT NULL, action INTEGER NOT NULL, timestamp INTEGER NOT NULL,  PRIMARY KEY (item_id, action) );");
                    db.execSQL("CREATE INDEX idx_action_time ON item_action (timestamp)");
                } catch (Exception e) {
                    Logger.w("DBHelper", "upgrade to v6 exception: " + e);
                }
            }
            if (oldVersion < 8) {
                try {
                    // Before version 8 the essay data lived in other tables; those are dropped and
                    // essay_meta and list_item are created in their current full form. That is why
                    // every later ALTER on those two tables is limited to oldVersion >= 8:
                    // re-adding an existing column would make SQLite throw.
                    db.execSQL("DROP INDEX IF EXISTS idx_recent");
                    db.execSQL("DROP INDEX IF EXISTS idx_favor");
                    db.execSQL("DROP INDEX IF EXISTS idx_id");
                    db.execSQL("DROP TABLE IF EXISTS essay");
                    db.execSQL("DROP TABLE IF EXISTS hot_list");
                    db.execSQL("CREATE TABLE essay_meta ( item_id INTEGER PRIMARY KEY, tag VARCHAR, category_id INTEGER NOT NULL DEFAULT 0, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, bury_count INTEGER, repin_count INTEGER, comment_count INTEGER , user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_digg_time INTEGER, user_repin_time INTEGER, content TEXT, has_hot_comments INTEGER, label INTEGER, is_gif INTEGER, user VARCHAR, large_image VARCHAR, middle_image VARCHAR, stats_timestamp INTEGER NOT NULL DEFAULT 0, last_use_time INTEGER NOT NULL, activity_id INTEGER, activity_str VARCHAR, is_video INTEGER, video_url VARCHAR, can_share INTEGER NOT NULL DEFAULT 1, play_times INTEGER, video_duration INTEGER, video_360p VARCHAR, video_480p VARCHAR, video_720p VARCHAR, god_comments VARCHAR, is_anonymous INTEGER, category_name VARCHAR, is_multi_image INTEGER, thumb_image_list VARCHAR, large_image_list VARCHAR, is_staff INTEGER, show_counts INTEGER, audit_tag_list VARCHAR, predict_tag_list VARCHAR, neihan_hot_url VARCHAR, neihan_hot_url_label VARCHAR, share_count INTEGER  )");
                    db.execSQL("CREATE TABLE list_item ( list_id INTEGER NOT NULL, list_item_id INTEGER NOT NULL, list_online_time INTEGER NOT NULL DEFAULT 0, list_display_time INTEGER NOT NULL DEFAULT 0, list_value_int INTEGER, list_value_str VARCHAR, list_catetory_name_visibility INTEGER, list_dongtai_user_id INTEGER, list_allow_dislike INTEGER, list_dislike_reason VARCHAR, list_quick_comment INTEGER, list_is_neihan_hot INTEGER,  PRIMARY KEY (list_id, list_item_id)  )");
                    db.execSQL("CREATE TABLE essay_list_info ( list_id INTEGER NOT NULL, last_position_group_id VARCHAR,  PRIMARY KEY (list_id)  )");
                    db.execSQL("CREATE INDEX idx_time ON list_item (list_id, list_online_time DESC)");
                    db.execSQL("DROP TABLE IF EXISTS new_essay");
                    db.execSQL("DROP TABLE IF EXISTS new_gallery");
                    db.execSQL("DROP TABLE IF EXISTS tag_list");
                    db.execSQL("DROP TABLE IF EXISTS date_list");
                } catch (Exception e2) {
                    Logger.w("DBHelper", "upgrade to v8 exception: " + e2);
                }
            }
            if (oldVersion < 9) {
                try {
                    db.execSQL("CREATE TABLE activity_item ( id INTEGER PRIMARY KEY, title VARCHAR, content VARCHAR, category_id INTEGER, banner VARCHAR, share_url VARCHAR, creater_str VARCHAR, user_count VARCHAR, content_count INTEGER, status INTEGER, start_time INTEGER, end_time INTEGER  )");
                    // Below 8 the essay_meta just created already has the activity columns, so
                    // they are added only to tables that came from version 8.
                    if (oldVersion >= 8) {
                        db.execSQL("ALTER TABLE essay_meta ADD activity_id INTEGER");
                        db.execSQL("ALTER TABLE essay_meta ADD activity_str VARCHAR");
                    }
                } catch (Exception e3) {
                    Logger.w("DBHelper", "upgrade to v9 exception: " + e3);
                }
            }
            // Same guard as above: essay_meta rebuilt in the previous step already has is_video
            // and video_url.
            if (oldVersion >= 8 && oldVersion < 10) {
                try {
                    db.execSQL("ALTER TABLE essay_meta ADD is_video INTEGER");
                    db.execSQL("ALTER TABLE essay_meta ADD video_url VARCHAR");
                } catch (Exception e4) {
                    Logger.w("DBHelper", "upgrade to v10 exception: " + e4);
                }
            }
            // comment and channel_info are created here in final form, so their later ALTER steps
            // are limited to oldVersion >= 10.
            if (oldVersion < 10) {
                try {
                    db.execSQL("CREATE TABLE comment ( comment_id INTEGER NOT NULL, comment_group_id INTEGER NOT NULL, comment_content VARCHAR, comment_user_id INTEGER, comment_user_name VARCHAR, comment_user_avatar_url VARCHAR, comment_user_verified INTEGER, comment_digg_count INTEGER, comment_bury_count INTEGER, comment_user_digg INTEGER, comment_user_bury INTEGER, comment_create_time INTEGER, comment_online_time INTEGER, comment_display_time INTEGER, comment_status INTEGER,  PRIMARY KEY ( comment_id ) )");
                    db.execSQL("CREATE INDEX idx_rank_comment_time ON comment (comment_online_time DESC)");
                    db.execSQL("CREATE TABLE channel_info ( id INTEGER NOT NULL, tag VARCHAR, name VARCHAR, icon_url VARCHAR, post_rule_id INTEGER NOT NULL DEFAULT 1, report_rule_id INTEGER NOT NULL DEFAULT 1, place_holder VARCHAR, pre_set_text VARCHAR, is_subscribed INTEGER NOT NULL DEFAULT 0, is_discovery INTEGER NOT NULL DEFAULT 1, intro VARCHAR, topic VARCHAR, subscribe_count INTEGER, subscribe_time INTEGER, visible INTEGER, valid_flag INTEGER, small_icon VARCHAR, today_update_count INTEGER, total_essay_count INTEGER, is_recommend INTEGER, has_enter INTEGER, display_order INTEGER,  PRIMARY KEY (id) )");
                } catch (Exception e5) {
                    Logger.w("DBHelper", "upgrade to v10 exception: " + e5);
                }
            }
            // From here on there is no try/catch, so a failing statement propagates out of
            // onUpgrade. SQLiteOpenHelper runs the upgrade inside a transaction and sets the
            // version only on success, so the database is left at its old version.
            if (oldVersion < 11) {
                db.execSQL("CREATE TABLE scroll_banner_info ( id INTEGER NOT NULL, img_width INTEGER NOT NULL, img_height INTEGER NOT NULL, action VARCHAR, url VARCHAR, tip VARCHAR, url_list VARCHAR ) ");
            }
            if (oldVersion >= 8 && oldVersion < 11) {
                // The NOT NULL column needs its default of 1 so existing rows get a value when
                // SQLite adds it.
                db.execSQL("ALTER TABLE essay_meta ADD can_share INTEGER NOT NULL DEFAULT 1");
                db.execSQL("ALTER TABLE essay_meta ADD play_times INTEGER");
                db.execSQL("ALTER TABLE essay_meta ADD video_duration INTEGER");
                db.execSQL("ALTER TABLE essay_meta ADD video_360p VARCHAR");
                db.execSQL("ALTER TABLE essay_meta ADD video_480p VARCHAR");
                db.execSQL("ALTER TABLE essay_meta ADD video_720p VARCHAR");
            }
            // Rows already stored at version 11 get can_share set to 1 for every essay, matching
            // the column default used for the other upgrade paths.
            if (oldVersion >= 11 && oldVersion < 12) {
                db.execSQL("UPDATE essay_meta SET can_share =1");
            }
            if (oldVersion < 13) {
                // Created with the content column, so the later content ALTER applies only to
                // files already at 13 or above.
                db.execSQL("CREATE TABLE pm ( id INTEGER NOT NULL, session_id INTEGER, content_type INTEGER NOT NULL DEFAULT 1, text VARCHAR, send_time INTEGER NOT NULL DEFAULT 0, modify_time INTEGER NOT NULL DEFAULT 0, status INTEGER, from_type INTEGER, from_id INTEGER, from_user_name VARCHAR, from_user_avatar VARCHAR, to_type INTEGER, to_id INTEGER, to_user_name VARCHAR, to_user_avatar VARCHAR, content VARCHAR,  PRIMARY KEY (id ) )");
                db.execSQL("CREATE TABLE pm_session ( pm_session_id INTEGER NOT NULL, pm_session_content VARCHAR, pm_session_time INTEGER NOT NULL DEFAULT 0, pm_session_user_name VARCHAR, pm_session_user_avatar VARCHAR, pm_session_new_msg_count INTEGER,  PRIMARY KEY (pm_session_id ) )");
            }
            if (oldVersion >= 10 && oldVersion < 14) {
                db.execSQL("ALTER TABLE channel_info ADD small_icon VARCHAR");
            }
            if (oldVersion >= 8 && oldVersion < 15) {
                db.execSQL("ALTER TABLE essay_meta ADD god_comments VARCHAR");
                db.execSQL("ALTER TABLE essay_meta ADD is_anonymous INTEGER");
            }
            if (oldVersion >= 10 && oldVersion < 15) {
                db.execSQL("ALTER TABLE channel_info ADD today_update_count INTEGER");
                db.execSQL("ALTER TABLE channel_info ADD total_essay_count INTEGER");
            }
            if (oldVersion < 16) {
                // Created for every file below 16, including those that came through the rebuilt
                // tables above.
                db.execSQL("CREATE TABLE category_info( type INTEGER NOT NULL, name VARCHAR NOT NULL, list_id INTEGER, url VARCHAR, umeng_event VARCHAR )");
            }
            if (oldVersion >= 8 && oldVersion < 16) {
                try {
                    // The ALTERs and the list delete share one try, so if one statement fails the
                    // rest of this step, including the delete below, is skipped and only a warning
                    // is logged.
                    db.execSQL("ALTER TABLE essay_meta ADD category_name VARCHAR");
                    db.execSQL("ALTER TABLE essay_meta ADD is_multi_image INTEGER");
                    db.execSQL("ALTER TABLE essay_meta ADD thumb_image_list VARCHAR");
                    db.execSQL("ALTER TABLE essay_meta ADD large_image_list VARCHAR");
                    db.execSQL("ALTER TABLE list_item ADD list_catetory_name_visibility INTEGER");
                    db.execSQL("ALTER TABLE list_item ADD list_dongtai_user_id INTEGER");
                    // While the two list_item columns are added, the rows of the list keyed by
                    // AppData.composeId(3, 8) are removed, and SocialData's refresh time is
                    // cleared in the same step.
                    db.delete("list_item", "list_item.list_id = ? ", new String[]{String.valueOf((long) AppData.composeId(3, 8))});
                    SocialData.getInstance().clearRefreshTime();
                } catch (Exception e6) {
                    Logger.w("DBHelper", "upgrade to v16 exception: " + e6);
                }
            }
            if (oldVersion >= 8 && oldVersion < 17) {
                // Essay and list columns added in version 17, for files whose essay_meta and
                // list_item were not rebuilt here.
                db.execSQL("ALTER TABLE essay_meta ADD is_staff INTEGER");
                db.execSQL("ALTER TABLE essay_meta ADD show_counts INTEGER");
                db.execSQL("ALTER TABLE essay_meta ADD audit_tag_list VARCHAR");
                db.execSQL("ALTER TABLE essay_meta ADD predict_tag_list VARCHAR");
                db.execSQL("ALTER TABLE essay_meta ADD neihan_hot_url VARCHAR");
                db.execSQL("ALTER TABLE essay_meta ADD neihan_hot_url_label VARCHAR");
                db.execSQL("ALTER TABLE list_item ADD list_allow_dislike INTEGER");
                db.execSQL("ALTER TABLE list_item ADD list_dislike_reason VARCHAR");
                db.execSQL("ALTER TABLE list_item ADD list_quick_comment INTEGER");
                db.execSQL("ALTER TABLE list_item ADD list_is_neihan_hot INTEGER");
            }
            if (oldVersion >= 13 && oldVersion < 17) {
                // Only pm tables created before 13 lack content; the block below 13 already
                // creates it.
                db.execSQL("ALTER TABLE pm ADD content VARCHAR");
            }
            if (oldVersion >= 8 && oldVersion < 18) {
                db.execSQL("ALTER TABLE essay_meta ADD share_count INTEGER");
            }
            if (oldVersion >= 10 && oldVersion < 18) {
                // These columns are already in the comment and channel_info tables created in the
                // block below 10, hence the >= 10 guard.
                db.execSQL("ALTER TABLE comment ADD comment_status INTEGER");
                db.execSQL("ALTER TABLE channel_info ADD is_recommend INTEGER");
                db.execSQL("ALTER TABLE channel_info ADD has_enter INTEGER");
                db.execSQL("ALTER TABLE channel_info ADD display_order INTEGER");
            }
        }
    }

    /**
     * Private, so getInstance is the only way to build the cache.
     */
    private ChannelCache(Context context) {
        super(context);
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep an
     * activity alive; the context of later calls is ignored once instance exists.
     */
    public static ChannelCache getInstance(Context context) {
        ChannelCache channelCache;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ChannelCache(context.getApplicationContext());
            }
            channelCache = instance;
        }
        return channelCache;
    }

    @Override
    protected SQLiteDatabase openDatabase(Context context) {
        return new DbOpenHelper(context).getWritableDatabase();
    }

    /**
     * Turns one row of listQuery or commentQuery into an Essay, reading the leading essayColumns
     * by position. Integer flags count as true when above 0. JSON text columns are parsed only
     * when non-empty, and a malformed value just prints its stack trace, leaving that field as the
     * Essay constructor set it. Column-to-field pairs are not all alike: level fills position,
     * behot_time fills createTime, user_repin fills pinned, and stats_timestamp fills sortOrder.
     */
    protected Essay toEssay(Cursor cursor) {
        long itemId = cursor.getLong(0);
        Essay item = new Essay(itemId);
        item.tag = cursor.getString(1);
        item.categoryId = cursor.getLong(2);
        item.position = cursor.getInt(3);
        item.createTime = cursor.getLong(4);
        item.shareUrl = cursor.getString(5);
        item.diggCount = cursor.getInt(6);
        item.buryCount = cursor.getInt(7);
        item.repinCount = cursor.getInt(8);
        item.commentCount = cursor.getInt(9);
        boolean z2 = cursor.getLong(10) > 0;
        item.userDigg = z2;
        z2 = cursor.getLong(11) > 0;
        item.userBury = z2;
        z2 = cursor.getLong(12) > 0;
        item.pinned = z2;
        // user_repin_time becomes updateTime, which queryFavorites later uses as the feed item id.
        item.updateTime = cursor.getLong(13);
        item.content = cursor.getString(14);
        z2 = cursor.getInt(15) > 0;
        item.hasHotComments = z2;
        item.label = cursor.getInt(16);
        item.isGif = cursor.getInt(17) > 0;
        String userJson = cursor.getString(18);
        String largeImageJson = cursor.getString(19);
        String middleImageJson = cursor.getString(20);
        // stats_timestamp becomes sortOrder; saveEssays stamps it with the batch time.
        item.sortOrder = cursor.getLong(21);
        String activityJson = cursor.getString(22);
        if (!StringUtils.isEmpty(userJson)) {
            try {
                item.parseUser(new JSONObject(userJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(largeImageJson)) {
            try {
                item.largeImage = item.parseImage(new JSONObject(largeImageJson), false, true);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(middleImageJson)) {
            try {
                item.middleImage = item.parseImage(new JSONObject(middleImageJson), false, false);
            } catch (JSONException e22) {
                e22.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(activityJson)) {
            try {
                item.activity = item.parseActivity(new JSONObject(activityJson));
            } catch (JSONException e222) {
                e222.printStackTrace();
            }
        }
        z2 = cursor.getInt(23) > 0;
        item.isVideo = z2;
        // The video_url column is kept as raw text in extraJson rather than parsed like the three
        // resolution columns below.
        item.extraJson = cursor.getString(24);
        z2 = cursor.getInt(25) > 0;
        item.canShare = z2;
        item.playCount = cursor.getInt(26);
        item.duration = cursor.getInt(27);
        String video360pJson = cursor.getString(28);
        String video480pJson = cursor.getString(29);
        String video720pJson = cursor.getString(30);
        if (!StringUtils.isEmpty(video360pJson)) {
            try {
                item.video360p = item.parseVideo(new JSONObject(video360pJson));
            } catch (JSONException e2222) {
                e2222.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(video480pJson)) {
            try {
                item.video480p = item.parseVideo(new JSONObject(video480pJson));
            } catch (JSONException e22222) {
                e22222.printStackTrace();
            }
        }
        if (!StringUtils.isEmpty(video720pJson)) {
            try {
                item.video720p = item.parseVideo(new JSONObject(video720pJson));
            } catch (JSONException e222222) {
                e222222.printStackTrace();
            }
        }
        // god_comments and the tag, image-list and hot-link columns below are handed to the Essay
        // as stored strings, and the Essay's own parse methods decode them.
        item.parseComments(cursor.getString(31));
        z2 = cursor.getInt(32) > 0;
        item.isAnonymous = z2;
        item.categoryName = cursor.getString(33);
        z2 = cursor.getInt(34) > 0;
        item.isMultiImage = z2;
        item.setImageLists(cursor.getString(35), cursor.getString(36));
        z2 = cursor.getInt(37) > 0;
        item.isStaff = z2;
        item.imprCount = cursor.getInt(38);
        item.parseAuditClasses(cursor.getString(39));
        item.parsePredictClasses(cursor.getString(40));
        item.hotLinkUrl = cursor.getString(41);
        item.hotLinkText = cursor.getString(42);
        item.setShareCount(cursor.getInt(43));
        return item;
    }

    /**
     * Reads comment columns from a start index, which must be where commentColumns begins in the
     * cursor (44 in commentQuery); the two time columns after them are read by queryComments
     * itself.
     */
    private Comment toComment(Cursor cursor, int index) {
        Comment comment = new Comment();
        comment.commentId = cursor.getLong(index);
        comment.groupId = cursor.getLong(index + 1);
        comment.text = cursor.getString(index + 2);
        comment.userId = cursor.getLong(index + 3);
        comment.userName = cursor.getString(index + 4);
        comment.userAvatarUrl = cursor.getString(index + 5);
        comment.userVerified = cursor.getInt(index + 6) > 0;
        comment.diggCount = cursor.getInt(index + 7);
        comment.buryCount = cursor.getInt(index + 8);
        comment.userDigged = cursor.getInt(index + 9) > 0;
        comment.userBuried = cursor.getInt(index + 10) > 0;
        comment.createTime = cursor.getLong(index + 11);
        comment.status = cursor.getInt(index + 11);
        return comment;
    }

    /**
     * Rebuilds a banner from a row in bannerColumns order, with the image width, height, URI and
     * URL list going into banner.image.
     */
    private BannerItem toBanner(Cursor cursor) {
        BannerItem banner = new BannerItem();
        banner.id = cursor.getInt(0);
        banner.image.mWidth = cursor.getInt(1);
        banner.image.mHeight = cursor.getInt(2);
        banner.url = cursor.getString(3);
        banner.image.mUri = cursor.getString(4);
        ((ImageInfo) banner.image).mUrlList = cursor.getString(5);
        banner.title = cursor.getString(6);
        // The image cache key is derived from the stored URI, not stored as a column, so it always
        // matches whatever URI was saved.
        banner.image.mKey = KeyUtils.toCacheKey(banner.image.mUri);
        return banner;
    }

    /**
     * Inverse of toBanner: the same columns get the same fields, so a banner saved by saveBanners
     * and read by getBanners comes back with the same values.
     */
    private ContentValues bannerValues(BannerItem banner) {
        ContentValues values = new ContentValues();
        values.put("action", banner.url);
        values.put("url_list", ((ImageInfo) banner.image).mUrlList);
        values.put("url", banner.image.mUri);
        values.put("id", Integer.valueOf(banner.id));
        values.put("img_height", Integer.valueOf(banner.image.mHeight));
        values.put("img_width", Integer.valueOf(banner.image.mWidth));
        values.put("tip", banner.title);
        return values;
    }

    /**
     * Builds the essay_meta row for an Essay. sync is true when the row already exists: item_id is
     * then left out, because the update targets the row through its where clause, while an insert
     * needs the primary key. last_use_time is set to now on every write, so recently written
     * essays survive cleanDatabase's eviction.
     */
    protected ContentValues essayValues(Essay item, boolean sync) {
        int i = 1;
        ContentValues values = new ContentValues();
        values.put("last_use_time", Long.valueOf(System.currentTimeMillis()));
        if (!sync) {
            values.put("item_id", Long.valueOf(item.remoteId));
        }
        // Per-user flags become 1 or 0 through toInt; saveEssays and saveComments merge these with
        // the stored values before calling here.
        values.put("user_repin", Integer.valueOf(toInt(item.pinned)));
        values.put("user_repin_time", Long.valueOf(item.updateTime));
        values.put("user_digg", Integer.valueOf(toInt(item.userDigg)));
        values.put("user_bury", Integer.valueOf(toInt(item.userBury)));
        values.put("tag", item.tag);
        values.put("category_id", Long.valueOf(item.categoryId));
        values.put("level", Integer.valueOf(item.position));
        values.put("behot_time", Long.valueOf(item.createTime));
        values.put("share_url", item.shareUrl);
        values.put("digg_count", Integer.valueOf(item.diggCount));
        values.put("bury_count", Integer.valueOf(item.buryCount));
        values.put("repin_count", Integer.valueOf(item.repinCount));
        values.put("comment_count", Integer.valueOf(item.commentCount));
        values.put("content", item.content);
        values.put("has_hot_comments", Integer.valueOf(item.hasHotComments ? 1 : 0));
        values.put("label", Integer.valueOf(item.label));
        values.put("is_gif", Integer.valueOf(item.isGif ? 1 : 0));
        values.put("user", item.userJson);
        values.put("large_image", item.largeImageJson);
        values.put("middle_image", item.middleImageJson);
        // stats_timestamp is written only for a positive sortOrder, so an update with 0 keeps the
        // stored value, and an insert falls back to the column default of 0.
        if (item.sortOrder > 0) {
            values.put("stats_timestamp", Long.valueOf(item.sortOrder));
        }
        // activity_id is set only when a parsed activity exists, while activity_str is written
        // whatever its value.
        if (item.activity != null) {
            values.put("activity_id", Long.valueOf(item.activity.remoteId));
        }
        values.put("activity_str", item.activityJson);
        values.put("is_video", Boolean.valueOf(item.isVideo));
        values.put("can_share", Integer.valueOf(item.canShare ? 1 : 0));
        values.put("play_times", Integer.valueOf(item.playCount));
        values.put("video_duration", Integer.valueOf(item.duration));
        values.put("video_360p", item.video360pJson);
        values.put("video_480p", item.video480pJson);
        values.put("video_720p", item.video720pJson);
        values.put("god_comments", item.getCommentsJson());
        values.put("is_anonymous", Integer.valueOf(item.isAnonymous ? 1 : 0));
        values.put("category_name", item.categoryName);
        values.put("is_multi_image", Integer.valueOf(item.isMultiImage ? 1 : 0));
        values.put("thumb_image_list", item.getThumbImageListJson());
        values.put("large_image_list", item.getLargeImageListJson());
        if (!item.isStaff) {
            i = 0;
        }
        values.put("is_staff", Integer.valueOf(i));
        values.put("show_counts", Integer.valueOf(item.imprCount));
        values.put("audit_tag_list", item.getAuditClassesJson());
        values.put("predict_tag_list", item.getPredictClassesJson());
        // A null hot link url or label is stored as an empty string rather than NULL.
        values.put("neihan_hot_url", item.hotLinkUrl == null ? "" : item.hotLinkUrl);
        values.put("neihan_hot_url_label", item.hotLinkText == null ? "" : item.hotLinkText);
        values.put("share_count", Integer.valueOf(item.getShareCount()));
        return values;
    }

    @Override
    protected ContentValues toValues(MediaItem item, boolean sync) {
        if (item instanceof Essay) {
            return essayValues((Essay) item, sync);
        }
        return null;
    }

    /**
     * Leaves out id: saveMessages adds the server messageId itself when it inserts. session_id is
     * the conversation partner's user id, which links a message to its pm_session row and lets
     * applyOp case 105 delete it.
     */
    private ContentValues messageValues(Message2 msg) {
        ContentValues values = new ContentValues();
        values.put("session_id", Long.valueOf(msg.getConversation().userId));
        values.put("content_type", Integer.valueOf(msg.type));
        values.put("text", msg.text);
        values.put("send_time", Long.valueOf(msg.createTime));
        values.put("modify_time", Long.valueOf(msg.modifyTime));
        values.put("from_type", Integer.valueOf(msg.fromType));
        values.put("from_id", Long.valueOf(msg.fromId));
        values.put("from_user_name", msg.fromUser.name);
        values.put("from_user_avatar", msg.fromUser.avatarUrl);
        values.put("to_type", Integer.valueOf(msg.toType));
        values.put("to_id", Long.valueOf(msg.toId));
        values.put("to_user_name", msg.toUser.name);
        values.put("to_user_avatar", msg.toUser.avatarUrl);
        values.put("status", Integer.valueOf(msg.status));
        values.put("content", msg.rawContent);
        return values;
    }

    /**
     * Leaves out comment_online_time and comment_display_time; saveComments adds both from the
     * feed item before each write.
     */
    private ContentValues commentValues(Comment comment) {
        ContentValues values = new ContentValues();
        values.put("comment_id", Long.valueOf(comment.commentId));
        values.put("comment_group_id", Long.valueOf(comment.groupId));
        values.put("comment_content", comment.text);
        values.put("comment_user_id", Long.valueOf(comment.userId));
        values.put("comment_user_name", comment.userName);
        values.put("comment_user_avatar_url", comment.userAvatarUrl);
        values.put("comment_user_verified", Integer.valueOf(comment.userVerified ? 1 : 0));
        values.put("comment_digg_count", Integer.valueOf(comment.diggCount));
        values.put("comment_bury_count", Integer.valueOf(comment.buryCount));
        values.put("comment_user_digg", Integer.valueOf(comment.userDigged ? 1 : 0));
        values.put("comment_user_bury", Integer.valueOf(comment.userBuried ? 1 : 0));
        values.put("comment_create_time", Long.valueOf(comment.createTime));
        values.put("comment_status", Integer.valueOf(comment.status));
        return values;
    }

    /**
     * Every channel written through here gets valid_flag 1, which the sweep in saveChannels relies
     * on to tell this batch apart from earlier rows.
     */
    private ContentValues channelValues(ChannelInfo channelInfo) {
        int i = 1;
        ContentValues values = new ContentValues();
        values.put("id", Integer.valueOf(channelInfo.id));
        values.put("name", channelInfo.name);
        values.put("tag", channelInfo.tag);
        values.put("icon_url", channelInfo.icon);
        values.put("post_rule_id", Integer.valueOf(channelInfo.contentFlags));
        values.put("report_rule_id", Integer.valueOf(channelInfo.eid));
        values.put("place_holder", channelInfo.placeholder);
        values.put("pre_set_text", channelInfo.presetText);
        values.put("is_subscribed", Integer.valueOf(channelInfo.subscribed ? 1 : 0));
        // selected is stored in is_discovery, and toChannel reads it back the same way.
        values.put("is_discovery", Integer.valueOf(channelInfo.selected ? 1 : 0));
        values.put("intro", channelInfo.intro);
        values.put("topic", channelInfo.hotTopic);
        values.put("subscribe_count", Integer.valueOf(channelInfo.subscribeCount));
        values.put("subscribe_time", Long.valueOf(channelInfo.sortTime));
        values.put("visible", Integer.valueOf(channelInfo.visible ? 1 : 0));
        values.put("valid_flag", Integer.valueOf(1));
        values.put("small_icon", channelInfo.smallIcon);
        values.put("today_update_count", Integer.valueOf(channelInfo.todayUpdates));
        values.put("total_essay_count", Integer.valueOf(channelInfo.totalUpdates));
        if (!channelInfo.recommended) {
            i = 0;
        }
        values.put("is_recommend", Integer.valueOf(i));
        values.put("display_order", Integer.valueOf(channelInfo.sortRank));
        return values;
    }

    /**
     * Reads a channel_info row in channelColumns order into a new ChannelInfo.
     */
    private ChannelInfo toChannel(Cursor cursor) {
        int id = cursor.getInt(0);
        String tag = cursor.getString(1);
        String name = cursor.getString(2);
        String iconUrl = cursor.getString(3);
        int contentFlags = cursor.getInt(4);
        int reportFlags = cursor.getInt(5);
        String placeholder = cursor.getString(6);
        String presetText = cursor.getString(7);
        boolean subscribed = cursor.getInt(8) > 0;
        boolean pinned = cursor.getInt(9) > 0;
        String intro = cursor.getString(10);
        String topic = cursor.getString(11);
        int subscribeCount = cursor.getInt(12);
        long subscribeTime = cursor.getLong(13);
        boolean visible = cursor.getInt(14) > 0;
        // Index 15, valid_flag, is skipped, so small_icon is read from 16.
        String smallIcon = cursor.getString(16);
        int todayUpdates = cursor.getInt(17);
        int totalEssayCount = cursor.getInt(18);
        boolean recommended = cursor.getInt(19) > 0;
        boolean hasEnter = cursor.getInt(20) > 0;
        int displayOrder = cursor.getInt(21);
        ChannelInfo channel = new ChannelInfo(id);
        channel.name = name;
        channel.icon = iconUrl;
        channel.placeholder = placeholder;
        channel.presetText = presetText;
        channel.contentFlags = contentFlags;
        channel.eid = reportFlags;
        channel.tag = tag;
        channel.subscribed = subscribed;
        channel.selected = pinned;
        channel.intro = intro;
        channel.hotTopic = topic;
        channel.subscribeCount = subscribeCount;
        channel.sortTime = subscribeTime;
        channel.visible = visible;
        channel.smallIcon = smallIcon;
        channel.todayUpdates = todayUpdates;
        channel.totalUpdates = totalEssayCount;
        channel.recommended = recommended;
        // The has_enter column, set through setChannelHasEnter, becomes labelDismissed.
        channel.labelDismissed = hasEnter;
        channel.sortRank = displayOrder;
        return channel;
    }

    /**
     * Reads a pm row in pmColumns order, building separate Sender objects for the sending and
     * receiving user from their id, name and avatar columns.
     */
    protected Message2 toMessage(Cursor cursor) {
        Message2 msg = new Message2();
        msg.messageId = cursor.getLong(0);
        msg.type = cursor.getInt(1);
        msg.text = cursor.getString(2);
        msg.createTime = cursor.getLong(3);
        msg.fromType = cursor.getInt(4);
        msg.fromId = cursor.getLong(5);
        String fromUserName = cursor.getString(6);
        String fromUserAvatar = cursor.getString(7);
        Message2.Sender sender = new Message2.Sender();
        sender.userId = msg.fromId;
        sender.name = fromUserName;
        sender.avatarUrl = fromUserAvatar;
        msg.fromUser = sender;
        msg.toType = cursor.getInt(8);
        msg.toId = cursor.getLong(9);
        String toUserName = cursor.getString(10);
        String toUserAvatar = cursor.getString(11);
        Message2.Sender toSender = new Message2.Sender();
        toSender.userId = msg.toId;
        toSender.name = toUserName;
        toSender.avatarUrl = toUserAvatar;
        msg.toUser = toSender;
        msg.status = cursor.getInt(12);
        // For status 5 the client id is taken to be the stored id, which is the id saveMessages
        // later looks up by clientId.
        if (5 == msg.status) {
            msg.clientId = msg.messageId;
        }
        msg.rawContent = cursor.getString(13);
        // The stored content JSON supplies url for every message and, only for type 2, the large
        // and thumb images plus the gif flag; a parse failure leaves those fields unset.
        if (msg.rawContent != null) {
            try {
                JSONObject obj = new JSONObject(msg.rawContent);
                msg.url = obj.optString("url");
                if (msg.type == 2) {
                    msg.largeImage = ImageInfo.fromJson(obj.optJSONObject("large_image"), false);
                    msg.thumbImage = ImageInfo.fromJson(obj.optJSONObject("thumb_image"), false);
                    msg.isGif = obj.optBoolean("is_gif");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * Maps a pm_session row by pmSessionColumns position: name from index 3, time from 2, avatar
     * from 4, last text from 1, unread count from 5.
     */
    protected Conversation toConversation(Cursor cursor) {
        long sessionId = cursor.getLong(0);
        Conversation conversation = new Conversation(sessionId);
        conversation.setName(cursor.getString(3));
        conversation.setLastTime(cursor.getLong(2));
        conversation.setAvatarUrl(cursor.getString(4));
        conversation.setLastText(cursor.getString(1));
        conversation.setUnreadCount(cursor.getInt(5));
        return conversation;
    }

    /**
     * Rebuilds an activity from an activity_item row; the banner and creator JSON are kept raw and
     * also parsed, and a parse failure leaves image or user unset.
     */
    protected ActivityItem toActivity(Cursor cursor) {
        long remoteId = cursor.getLong(0);
        ActivityItem item = new ActivityItem(remoteId);
        item.title = cursor.getString(1);
        item.text = cursor.getString(2);
        item.categoryId = cursor.getInt(3);
        item.imageJson = cursor.getString(4);
        if (!StringUtils.isEmpty(item.imageJson)) {
            try {
                item.image = item.parseImage(new JSONObject(item.imageJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        item.shareUrl = cursor.getString(5);
        item.userJson = cursor.getString(6);
        if (!StringUtils.isEmpty(item.userJson)) {
            try {
                item.parseUser(new JSONObject(item.userJson));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        item.userCount = cursor.getInt(7);
        item.groupCount = cursor.getInt(8);
        item.status = cursor.getInt(9);
        item.startTime = cursor.getLong(10);
        item.endTime = cursor.getLong(11);
        return item;
    }

    /**
     * Inverse of toActivity, used by both saveActivity and saveActivities for their
     * update-then-insert writes.
     */
    protected ContentValues activityValues(ActivityItem item) {
        ContentValues values = new ContentValues();
        values.put("id", Long.valueOf(item.remoteId));
        values.put("title", item.title);
        values.put("content", item.text);
        values.put("category_id", Integer.valueOf(item.categoryId));
        values.put("banner", item.imageJson);
        values.put("share_url", item.shareUrl);
        values.put("creater_str", item.userJson);
        values.put("user_count", Integer.valueOf(item.userCount));
        values.put("content_count", Integer.valueOf(item.groupCount));
        values.put("status", Integer.valueOf(item.status));
        values.put("start_time", Long.valueOf(item.startTime));
        values.put("end_time", Long.valueOf(item.endTime));
        return values;
    }

    // Runs the queued writes of this helper by their "ss_op_key"; other keys go to the superclass.
    @Override
    protected void applyOp(int operation, ContentValues values) {
        // Null or empty values do nothing.
        if (values != null && values.size() != 0) {
            switch (operation) {
                case 101:
                    // Case 101, from saveLastReadGroupId: tries an update first and inserts the
                    // same values, which carry list_id, only when no row matched.
                    String listId = String.valueOf(values.getAsLong("list_id").longValue());
                    if (db.update("essay_list_info", values, "list_id=?", new String[]{listId}) <= 0) {
                        db.insert("essay_list_info", null, values);
                        return;
                    }
                    return;
                case 102:
                    // Case 102, from saveCommentAction: update only, so a comment not yet in the
                    // table is not created.
                    db.update("comment", values, "comment_id=?", new String[]{String.valueOf(values.getAsLong("comment_id").longValue())});
                    return;
                case 103:
                    // Case 103, from updatePmSessionCount: sets the unread count of one session,
                    // and does nothing if the session row is absent.
                    String[] pmSessionIdArr = new String[]{String.valueOf(values.getAsLong("pm_session_id").longValue())};
                    db.update("pm_session", values, "pm_session_id = ?", pmSessionIdArr);
                    return;
                case 104:
                    // Case 104, from clearPmTables: empties both message tables whatever the
                    // values hold.
                    db.delete("pm", null, null);
                    db.delete("pm_session", null, null);
                    return;
                case 105:
                    // Case 105, from deleteConversation: removes the session and then every
                    // message whose session_id matches it.
                    String[] whereArg = new String[]{String.valueOf(values.getAsLong("pm_session_id").longValue())};
                    db.delete("pm_session", "pm_session_id = ?", whereArg);
                    db.delete("pm", "session_id = ?", whereArg);
                    return;
                case 106:
                    // Cases 106 and 107 both update channel_info by id; they differ only in the
                    // columns their producers put: setChannelSubscribed or setChannelHasEnter.
                    String[] idArr = new String[]{String.valueOf(values.getAsInteger("id").intValue())};
                    db.update("channel_info", values, "id = ? ", idArr);
                    return;
                case 107:
                    String[] channelIdArr = new String[]{String.valueOf(values.getAsInteger("id").intValue())};
                    db.update("channel_info", values, "id = ? ", channelIdArr);
                    return;
                default:
                    // Other codes, including 1 from saveEssayOp and updateCommentCount, are
                    // handled by the superclass.
                    super.applyOp(operation, values);
                    return;
            }
        }
    }

    @Override
    protected boolean isDbReady() {
        boolean isOpen = super.isDbReady();
        if (isOpen) {
            cleanIfDue();
        }
        return isOpen;
    }

    /**
     * Runs cleanDatabase at most once per 3600000 ms, one hour. With lastCleanTime at 0 the first
     * call always cleans, and the time is recorded before cleaning, so a failed cleanup still
     * waits an hour before the next try.
     */
    public void cleanIfDue() {
        long now = System.currentTimeMillis();
        if (now - this.lastCleanTime > 3600000) {
            this.lastCleanTime = now;
            cleanDatabase();
            if (Logger.debug()) {
                Logger.d("DBHelper", "try clean db time " + (System.currentTimeMillis() - now));
            }
        }
    }

    /**
     * Keeps roughly the newest 5000 non-repinned essays by last_use_time and the newest 5000
     * list_item rows by list_online_time, then trims comments. Each table's cutoff is found and
     * applied in its own try, so a failure in one does not stop the next.
     */
    public void cleanDatabase() {
        long minCleanTime;
        String[] args;
        Cursor cursor = null;
        try {
            // The limit "5000, 1" means skip 5000 rows and return one, giving the 5001st newest
            // time. With 6200 eligible rows, the rows at or below that time are deleted, about
            // 1200 of them (more if several rows share the cutoff time). With 5000 or fewer rows
            // the cursor is empty, the cutoff stays 0 and nothing is deleted.
            cursor = db.query("essay_meta", new String[]{"last_use_time"}, "user_repin != 1", null, null, null, "last_use_time DESC", "5000, 1");
            if (cursor.moveToFirst()) {
                minCleanTime = cursor.getLong(0);
            } else {
                minCleanTime = 0;
            }
            cursor.close();
            cursor = null;
            args = new String[]{String.valueOf(minCleanTime)};
            if (minCleanTime > 0) {
                // The user_repin condition keeps repinned essays however old they are; only
                // clearRepinState makes them evictable again.
                int affectedRow = db.delete("essay_meta", "last_use_time <= ? AND user_repin != 1", args);
                if (Logger.debug()) {
                    Logger.d("DBHelper", "doCleanDB delete essay count " + affectedRow);
                }
            }
        } catch (Exception e) {
            Logger.e("DBHelper", "clean essay cause exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cursor = null;
        try {
            // The cutoff counts list_item rows across all lists together, not per list, so a large
            // list can push out the rows of a smaller one.
            cursor = db.query("list_item", new String[]{"list_online_time"}, null, null, null, null, "list_online_time DESC", "5000, 1");
            if (cursor.moveToFirst()) {
                minCleanTime = cursor.getLong(0);
            } else {
                minCleanTime = 0;
            }
            cursor.close();
            cursor = null;
            args = new String[]{String.valueOf(minCleanTime)};
            if (minCleanTime > 0) {
                int affectedRow2 = db.delete("list_item", "list_online_time <= ?", args);
                if (Logger.debug()) {
                    Logger.d("DBHelper", "doCleanDB delete essay list item count " + affectedRow2);
                }
            }
        } catch (Exception e2) {
            Logger.e("DBHelper", "clean essay cause exception: " + e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        cleanComments();
    }

    /**
     * Same cutoff scheme as cleanDatabase, but it keeps about the newest 2000 comments by
     * comment_online_time.
     */
    private void cleanComments() {
        long minCleanTime;
        String[] args;
        Cursor cursor = null;
        try {
            cursor = db.query("comment", new String[]{"comment_online_time"}, null, null, null, null, "comment_online_time DESC", "2000, 1");
            if (cursor.moveToFirst()) {
                minCleanTime = cursor.getLong(0);
            } else {
                minCleanTime = 0;
            }
            cursor.close();
            cursor = null;
            args = new String[]{String.valueOf(minCleanTime)};
            if (minCleanTime > 0) {
                int affectedRow = db.delete("comment", "comment_online_time <= ?", args);
                if (Logger.debug()) {
                    Logger.d("DBHelper", "doCleanDB delete comment list item count " + affectedRow);
                }
            }
        } catch (Exception e) {
            Logger.e("DBHelper", "clean comment cause exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Queues a code-1 operation carrying the essay's type, id, tag and counters; nothing is queued
     * once the helper is closed or for a null item. user is included only when userJson is
     * non-empty.
     */
    public synchronized void saveEssayOp(Essay item) {
        if (!this.closed) {
            if (item != null) {
                ContentValues values = new ContentValues();
                values.put("ss_op_key", Integer.valueOf(1));
                values.put("op_item_type", Integer.valueOf(item.type.getValue()));
                values.put("item_id", Long.valueOf(item.remoteId));
                values.put("tag", item.tag);
                if (!StringUtils.isEmpty(item.userJson)) {
                    values.put("user", item.userJson);
                }
                values.put("digg_count", Integer.valueOf(item.diggCount));
                values.put("bury_count", Integer.valueOf(item.buryCount));
                values.put("comment_count", Integer.valueOf(item.commentCount));
                values.put("stats_timestamp", Long.valueOf(item.sortOrder));
                saveValues(values);
            }
        }
    }

    /**
     * Writes one activity at once, updating by id and inserting only when no row matched. Unlike
     * the readers it does not check isDbReady first.
     */
    public synchronized void saveActivity(ActivityItem item) {
        if (item != null) {
            String remoteId = String.valueOf(item.remoteId);
            ContentValues values = activityValues(item);
            db.beginTransaction();
            try {
                if (db.update("activity_item", values, "id = ?", new String[]{remoteId}) <= 0) {
                    db.insert("activity_item", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores one page of feed items for list listKey in a single transaction. Each kept essay gets
     * a list_item row (for view type 1 only) and an essay_meta row merged with what is already
     * stored. Any exception is logged, and the whole batch is rolled back because the transaction
     * ends without being marked successful.
     */
    public synchronized void saveEssays(List<? extends FeedItem> essayListCell, long listKey) {
        if (!(essayListCell == null || essayListCell.isEmpty() || !isDbReady())) {
            long stats_start = System.currentTimeMillis();
            Cursor c = null;
            try {
                // Reused for every item: index 0 stays listKey, and index 1, starting as "0", is
                // overwritten with each essay id before the list_item update.
                String[] listId = new String[]{String.valueOf(listKey), "0"};
                String[] essayId = new String[]{""};
                String[] updateFlags = new String[]{"user_repin", "user_digg", "user_bury", "digg_count", "bury_count", "user_repin_time"};
                long currentTimeMillis = System.currentTimeMillis();
                db.beginTransaction();
                for (FeedItem essayListCell2 : essayListCell) {
                    // Null cells and view type 5 are skipped; only view type 1 writes a list_item
                    // row, and other view types still update essay_meta.
                    if (!(essayListCell2 == null || 5 == essayListCell2.viewType)) {
                        Essay item = essayListCell2.essay;
                        // Essays without a positive remote id, and ARTICLE items, are never
                        // cached.
                        if (item != null && item.remoteId > 0 && item.type != ItemType.ARTICLE) {
                            // The whole batch shares one sortOrder, which essayValues writes to
                            // stats_timestamp.
                            item.sortOrder = currentTimeMillis;
                            essayId[0] = String.valueOf(item.remoteId);
                            ContentValues values = new ContentValues();
                            if (essayListCell2.viewType == 1) {
                                Integer num;
                                listId[1] = String.valueOf(item.remoteId);
                                values.put("list_online_time", Long.valueOf(essayListCell2.getItemId()));
                                values.put("list_display_time", Long.valueOf(essayListCell2.getGroupId()));
                                values.put("list_value_int", Integer.valueOf(essayListCell2.getCellType()));
                                values.put("list_value_str", essayListCell2.getActionTag());
                                String str = "list_catetory_name_visibility";
                                if (essayListCell2.isExpanded()) {
                                    num = Integer.valueOf(1);
                                } else {
                                    num = Integer.valueOf(0);
                                }
                                values.put(str, num);
                                values.put("list_dongtai_user_id", Long.valueOf(item.userId));
                                str = "list_allow_dislike";
                                if (essayListCell2.isAllowDislike()) {
                                    num = Integer.valueOf(1);
                                } else {
                                    num = Integer.valueOf(0);
                                }
                                values.put(str, num);
                                values.put("list_dislike_reason", essayListCell2.getDislikeReasonsJson());
                                str = "list_quick_comment";
                                if (essayListCell2.isQuickComment()) {
                                    num = Integer.valueOf(1);
                                } else {
                                    num = Integer.valueOf(0);
                                }
                                values.put(str, num);
                                values.put("list_is_neihan_hot", Integer.valueOf(essayListCell2.isNeihanHot() ? 1 : 0));
                                // Update-then-insert on the (list_id, list_item_id) key; the key
                                // columns are added to values only for the insert, because the
                                // update matches on them already.
                                if (db.update("list_item", values, "list_id=? AND list_item_id=?", listId) <= 0) {
                                    Long valueOf = Long.valueOf(listKey);
                                    values.put("list_id", valueOf);
                                    Long valueOf2 = Long.valueOf(item.remoteId);
                                    values.put("list_item_id", valueOf2);
                                    db.insert("list_item", null, values);
                                }
                            }
                            // Reads the stored user flags and counts so fresh server data does not
                            // wipe local state.
                            c = db.query("essay_meta", updateFlags, "item_id=?", essayId, null, null, null, "1");
                            boolean isExist = c.moveToNext();
                            if (isExist) {
                                // Merge rules: pinned and updateTime are taken from the stored
                                // row; userDigg and userBury can only be turned on; counts keep
                                // the larger value. For example, a stored digg_count of 12 and an
                                // incoming 10 leaves 12 in both the item and the row.
                                item.pinned = c.getInt(0) > 0;
                                if (c.getInt(1) > 0) {
                                    item.userDigg = true;
                                }
                                if (c.getInt(2) > 0) {
                                    item.userBury = true;
                                }
                                int oldDigg = c.getInt(3);
                                int oldBury = c.getInt(4);
                                if (oldDigg > item.diggCount) {
                                    item.diggCount = oldDigg;
                                }
                                if (oldBury > item.buryCount) {
                                    item.buryCount = oldBury;
                                }
                                item.updateTime = c.getLong(5);
                            }
                            c.close();
                            c = null;
                            // isExist is passed as sync, so an existing row is updated without
                            // rewriting item_id, while a new row gets it for the insert.
                            values = toValues(item, isExist);
                            if (isExist) {
                                db.update("essay_meta", values, "item_id=?", essayId);
                            } else {
                                db.insert("essay_meta", null, values);
                            }
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.w("DBHelper", "insertList exception " + e);
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e2) {
                    }
                }
                try {
                    db.endTransaction();
                } catch (Exception e3) {
                }
            }
            if (Logger.debug()) {
                Logger.d("DBHelper", "insertList time (ms): " + (System.currentTimeMillis() - stats_start) + " " + essayListCell.size());
            }
        }
    }

    /**
     * Returns up to count essays of list listKey whose list_online_time is below time, newest
     * first, each wrapped with its list metadata. An empty list comes back when the database is
     * not ready or the query throws.
     */
    public synchronized List<FeedItem> queryList(int listKey, long time, int count) {
        List<FeedItem> list = new ArrayList<>();
        if (isDbReady()) {
            // A time of 0 or less is replaced by a fixed upper bound, so the first page starts
            // from the newest row; a count of 0 or less becomes 500.
            long maxTime = time <= 0 ? 1125899906842624L : time;
            int limit = count <= 0 ? 500 : count;
            String[] args = new String[]{String.valueOf(listKey), String.valueOf(maxTime), String.valueOf(limit)};
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(listQuery, args);
                while (cursor.moveToNext()) {
                    Essay item = toEssay(cursor);
                    // The list_item columns start right after the 44 essay columns and are read in
                    // listQuery's order.
                    int index = essayColumns.length;
                    long onlineTime = cursor.getLong(index++);
                    long displayTime = cursor.getLong(index++);
                    int valueInt = cursor.getInt(index++);
                    String valueStr = cursor.getString(index++);
                    int categoryNameVisibility = cursor.getInt(index++);
                    // list_dongtai_user_id is read only to advance the index; the value is not
                    // used.
                    cursor.getInt(index++);
                    boolean allowDislike = cursor.getInt(index++) > 0;
                    String dislikeReason = cursor.getString(index++);
                    boolean quickComment = cursor.getInt(index++) > 0;
                    boolean neihanHot = cursor.getInt(index) > 0;
                    FeedbackInfo info = new FeedbackInfo();
                    info.setItemId(onlineTime);
                    info.setGroupId(displayTime);
                    info.setCellType(valueInt);
                    info.setActionTag(valueStr);
                    info.setExpanded(categoryNameVisibility == 1);
                    info.setAllowDislike(allowDislike);
                    info.parseDislikeReasonsJson(dislikeReason);
                    info.setQuickComment(quickComment);
                    info.setNeihanHot(neihanHot);
                    list.add(new FeedItem(item.makeKey(), item, info));
                }
            } catch (Exception e) {
                Logger.w("DBHelper", "queryList exception " + e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                    }
                }
            }
        }
        return list;
    }

    /**
     * Loads favorite essays through the superclass query with essaySpec and wraps each in a
     * FeedItem. The item id comes from updateTime (the repin time), the group id from createTime,
     * and every entry is marked expanded.
     */
    public synchronized List<FeedItem> queryFavorites(long time, int count) {
        List items = queryItems(essaySpec, null, time, count);
        List<FeedItem> list = new ArrayList<>();
        if (items != null && items.size() != 0) {
            for (Essay essay : (List<Essay>) items) {
                FeedbackInfo info = new FeedbackInfo();
                info.setItemId(essay.updateTime);
                info.setGroupId(essay.createTime);
                info.setExpanded(true);
                list.add(new FeedItem(essay.makeKey(), essay, info));
            }
        }
        return list;
    }

    /**
     * Collects the essays of the given feed items and hands them to saveFavorList; this method
     * itself is not synchronized.
     */
    public void saveFavorites(List<FeedItem> list) {
        List essays = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (FeedItem feedItem : list) {
                essays.add(feedItem.essay);
            }
        }
        // A null or empty list still calls saveFavorList, with an empty list.
        saveFavorList(essaySpec, essays);
    }

    /**
     * Returns the stored group id of the last read position for a list. It returns "" when no row
     * exists or the query fails, and null when the column holds NULL, since Cursor.getString gives
     * null for NULL. It does not check isDbReady.
     */
    public synchronized String getLastReadGroupId(int listKey) {
        String ret;
        ret = "";
        Cursor cursor = null;
        try {
            cursor = db.query("essay_list_info", new String[]{"last_position_group_id"}, "list_id=?", new String[]{String.valueOf(listKey)}, null, null, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(0);
            }
        } catch (Exception e2) {
            Logger.w("DBHelper", "getLastReadGroupId exception " + e2.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Queued as code 101, whose applyOp case updates or inserts the essay_list_info row.
     */
    public synchronized void saveLastReadGroupId(int listKey, String groupId) {
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(101));
        values.put("list_id", Integer.valueOf(listKey));
        values.put("last_position_group_id", groupId);
        saveValues(values);
    }

    /**
     * Queued as code 102; only one flag is set to 1 and neither flag is ever cleared here, so a
     * comment can end up with both set.
     */
    public synchronized void saveCommentAction(long commentId, boolean digg) {
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(102));
        values.put("comment_id", Long.valueOf(commentId));
        if (digg) {
            values.put("comment_user_digg", Integer.valueOf(1));
        } else {
            values.put("comment_user_bury", Integer.valueOf(1));
        }
        saveValues(values);
    }

    /**
     * Stores comment-type feed items (view type 2) with their essays in one transaction, merging
     * each essay and each comment with its stored row. A null essay or comment on such an item
     * throws, which is logged and rolls back the whole batch.
     */
    public synchronized void saveComments(List<FeedItem> essayListCell) {
        Cursor c = null;
        if (isDbReady()) {
            if (essayListCell != null) {
                try {
                    db.beginTransaction();
                    for (FeedItem essayListCell2 : essayListCell) {
                        if (2 == essayListCell2.viewType) {
                            Essay item = essayListCell2.essay;
                            ContentValues values;
                            String[] updateFlags = new String[]{"user_repin", "user_digg", "user_bury", "digg_count", "bury_count", "user_repin_time"};
                            c = db.query("essay_meta", updateFlags, "item_id=?", new String[]{String.valueOf(item.remoteId)}, null, null, null);
                            if (c.moveToFirst()) {
                                item.pinned = c.getInt(0) > 0;
                                if (c.getInt(1) > 0) {
                                    item.userDigg = true;
                                }
                                if (c.getInt(2) > 0) {
                                    item.userBury = true;
                                }
                                int oldDigg = c.getInt(3);
                                int oldBury = c.getInt(4);
                                if (oldDigg > item.diggCount) {
                                    item.diggCount = oldDigg;
                                }
                                if (oldBury > item.buryCount) {
                                    item.buryCount = oldBury;
                                }
                                item.updateTime = c.getLong(5);
                                // Same essay merge as in saveEssays; true leaves item_id out of
                                // the update, false includes it for the insert.
                                values = essayValues(item, true);
                                db.update("essay_meta", values, "item_id=?", new String[]{String.valueOf(item.remoteId)});
                            } else {
                                values = essayValues(item, false);
                                db.insert("essay_meta", null, values);
                            }
                            c.close();
                            c = null;
                            Comment item2 = essayListCell2.comment;
                            String[] projection = new String[]{"comment_user_digg", "comment_user_bury", "comment_digg_count", "comment_bury_count"};
                            // Comment merge: the user's digg and bury flags can only be turned on,
                            // and each count keeps the larger of the stored and incoming values.
                            c = db.query("comment", projection, "comment_id=?", new String[]{String.valueOf(item2.commentId)}, null, null, null);
                            if (c.moveToFirst()) {
                                if (c.getInt(0) > 0) {
                                    item2.userDigged = true;
                                }
                                if (c.getInt(1) > 0) {
                                    item2.userBuried = true;
                                }
                                int diggCount = c.getInt(2);
                                int buryCount = c.getInt(3);
                                if (item2.diggCount < diggCount) {
                                    item2.diggCount = diggCount;
                                }
                                if (item2.buryCount < buryCount) {
                                    item2.buryCount = buryCount;
                                }
                                values = commentValues(item2);
                                // Both time columns are overwritten from the feed item on every
                                // save, so a comment's place in queryComments follows its most
                                // recent feed position.
                                values.put("comment_online_time", Long.valueOf(essayListCell2.getItemId()));
                                values.put("comment_display_time", Long.valueOf(essayListCell2.getGroupId()));
                                db.update("comment", values, "comment_id=?", new String[]{String.valueOf(item2.commentId)});
                            } else {
                                values = commentValues(item2);
                                values.put("comment_online_time", Long.valueOf(essayListCell2.getItemId()));
                                values.put("comment_display_time", Long.valueOf(essayListCell2.getGroupId()));
                                db.insert("comment", null, values);
                            }
                            c.close();
                            c = null;
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.d("DBHelper", "insertCommentList cause exception " + e.toString());
                } finally {
                    db.endTransaction();
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * Returns up to count comments whose comment_online_time is below time, newest first, each
     * paired with its essay. A count of 0 or less becomes 200, and a time of 0 or less becomes the
     * fixed upper bound also used by queryList.
     */
    public synchronized ArrayList<FeedItem> queryComments(long time, int count) {
        ArrayList<FeedItem> list = new ArrayList<>();
        if (isDbReady()) {
            if (count <= 0) {
                count = 200;
            }
            if (time <= 0) {
                time = 1125899906842624L;
            }
            Cursor c = db.rawQuery(commentQuery, new String[]{String.valueOf(time), String.valueOf(count)});
            try {
                while (c.moveToNext()) {
                    Essay item = toEssay(c);
                    int counter = essayColumns.length;
                    Comment comment = toComment(c, counter);
                    // Steps back from the end of the comment columns to the two time columns: 44 +
                    // 14 - 2 = 56 is comment_online_time, and 57 is comment_display_time.
                    counter = counter + commentColumns.length - 2;
                    long itemId = c.getLong(counter);
                    long groupId = c.getLong(counter + 1);
                    FeedbackInfo info = new FeedbackInfo();
                    info.setItemId(itemId);
                    info.setGroupId(groupId);
                    // Comment feed items are keyed by comment id rather than essay key, so two
                    // comments on one essay stay distinct.
                    list.add(new FeedItem(String.valueOf(comment.commentId), item, info, comment));
                }
            } catch (Exception ex) {
                Logger.d("DBHelper", "queryCommentList cause exception " + ex.toString());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return list;
    }

    /**
     * Replaces all categories with list and returns true only when every row is inserted. It
     * returns false for a null or empty list or when the database is not ready. Exceptions are not
     * caught here and reach the caller.
     */
    public synchronized boolean saveCategories(List<ChannelTab> list) {
        boolean z = false;
        synchronized (this) {
            if (list != null) {
                if (isDbReady()) {
                    int length = list.size();
                    if (length == 0) {
                        z = false;
                    } else {
                        boolean isOK = false;
                        try {
                            ContentValues values = new ContentValues(5);
                            db.beginTransaction();
                            // The delete and the inserts share one transaction, so the table is
                            // never left half rewritten.
                            db.delete("category_info", null, null);
                            for (int i = 0; i < length; i++) {
                                ChannelTab category = list.get(i);
                                values.put("type", Integer.valueOf(category.type));
                                values.put("name", category.name);
                                values.put("list_id", Integer.valueOf(category.listId));
                                values.put("url", category.url);
                                values.put("umeng_event", category.umengEvent);
                                if (db.insert("category_info", null, values) != -1) {
                                    // values is reused for each row and cleared after a successful
                                    // insert.
                                    values.clear();
                                } else {
                                    // Returning here goes through the finally block, which ends
                                    // the transaction without marking it successful, so the delete
                                    // is rolled back too and the previous categories remain.
                                    return false;
                                }
                            }
                            db.setTransactionSuccessful();
                            isOK = true;
                        } finally {
                            db.endTransaction();
                        }
                        z = isOK;
                    }
                }
            }
        }
        return z;
    }

    /**
     * Returns every stored category in table order, or null, not an empty list, when the table is
     * empty or the database is not ready.
     */
    public synchronized List<ChannelTab> getCategories() {
        List<ChannelTab> categories = null;
        synchronized (this) {
            if (isDbReady()) {
                Cursor cursor = null;
                try {
                    cursor = db.query("category_info", new String[]{"type", "name", "list_id", "url", "umeng_event"}, null, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() != 0) {
                            categories = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                int type = cursor.getInt(0);
                                String name = cursor.getString(1);
                                int listId = cursor.getInt(2);
                                String url = cursor.getString(3);
                                String umengEvent = cursor.getString(4);
                                categories.add(new ChannelTab(type, name, listId, url, umengEvent));
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return categories;
    }

    /**
     * Returns the activity with this id, or null when none is stored or the database is not ready.
     */
    public synchronized ActivityItem getActivity(long activityId) {
        ActivityItem activityItem = null;
        synchronized (this) {
            if (isDbReady()) {
                Cursor cursor = null;
                try {
                    cursor = db.query("activity_item", activityColumns, "id = ?", new String[]{String.valueOf(activityId)}, null, null, null);
                    if (cursor.moveToFirst()) {
                        activityItem = toActivity(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return activityItem;
    }

    /**
     * Returns the stored activity with the latest start_time, or null when there is none or the
     * query fails.
     */
    public synchronized ActivityItem getFirstActivity() {
        Cursor cursor = null;
        ActivityItem activityItem = null;
        if (isDbReady()) {
            db.beginTransaction();
            try {
                cursor = db.query("activity_item", activityColumns, null, null, null, null, "start_time DESC");
                if (cursor.moveToFirst()) {
                    activityItem = toActivity(cursor);
                }
                cursor.close();
                cursor = null;
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return activityItem;
    }

    /**
     * Updates each activity by id, inserting when no row matched, all in one transaction, so any
     * failure rolls back the whole list. It does not check isDbReady.
     */
    public synchronized void saveActivities(List<ActivityItem> activityItems) {
        if (!(activityItems == null || activityItems.isEmpty())) {
            String[] idArr = new String[1];
            db.beginTransaction();
            try {
                for (ActivityItem item : activityItems) {
                    ContentValues values = activityValues(item);
                    idArr[0] = String.valueOf(item.remoteId);
                    if (db.update("activity_item", values, "id = ?", idArr) <= 0) {
                        db.insert("activity_item", null, values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Pages activities backwards by start time: up to count rows with start_time below time,
     * newest first. A time of 0 or less becomes the fixed upper bound, and a count of 0 or less
     * becomes 30.
     */
    public synchronized List<ActivityItem> queryActivities(long time, int count) {
        List<ActivityItem> items = new ArrayList<>();
        if (isDbReady()) {
            if (time <= 0) {
                time = 1125899906842624L;
            }
            if (count <= 0) {
                count = 30;
            }
            String[] timeArr = new String[]{String.valueOf(time)};
            Cursor cursor = null;
            db.beginTransaction();
            try {
                cursor = db.query("activity_item", activityColumns, "start_time < ?", timeArr, null, null, "start_time DESC", String.valueOf(count));
                while (cursor.moveToNext()) {
                    items.add(toActivity(cursor));
                }
                cursor.close();
                cursor = null;
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return items;
    }

    /**
     * Returns every stored channel and adds each one to channelMap only when its id is absent, so
     * entries already in the map win. channelMap must not be null. There is no ORDER BY, so row
     * order is whatever SQLite returns.
     */
    public synchronized List<ChannelInfo> queryChannels(Map<Integer, ChannelInfo> channelMap) {
        ArrayList<ChannelInfo> list = new ArrayList<>();
        if (isDbReady()) {
            Cursor cursor = null;
            try {
                cursor = db.query("channel_info", channelColumns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    ChannelInfo channel = toChannel(cursor);
                    list.add(channel);
                    if (!channelMap.containsKey(channel.id)) {
                        channelMap.put(channel.id, channel);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns all stored banners, or an empty list when the database is not ready.
     */
    public synchronized ArrayList<BannerItem> getBanners() {
        Cursor c = null;
        ArrayList<BannerItem> list = new ArrayList<>();
        if (isDbReady()) {
            try {
                c = db.query("scroll_banner_info", bannerColumns, null, null, null, null, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        list.add(toBanner(c));
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return list;
    }

    /**
     * Writes channels with a mark-and-sweep: each saved channel gets valid_flag 1, rows still at 0
     * from the previous save are deleted, and then every row is reset to 0. For example, stored A
     * and B and a new map of B and C leave B and C, with A removed. A null channelMap leaves
     * channel_info untouched.
     */
    public synchronized void saveChannels(LinkedHashMap<Integer, ChannelInfo> channelMap, List<BannerItem> banners) {
        if (isDbReady() || (channelMap == null && banners == null)) {
            db.beginTransaction();
            try {
                if (channelMap != null) {
                    for (ChannelInfo info : channelMap.values()) {
                        ContentValues values = channelValues(info);
                        String[] infoArr = new String[]{String.valueOf(info.id)};
                        if (db.update("channel_info", values, "id=?", infoArr) <= 0) {
                            db.insert("channel_info", null, values);
                        }
                    }
                    db.delete("channel_info", "valid_flag <> ?", new String[]{"1"});
                    ContentValues values2 = new ContentValues(1);
                    values2.put("valid_flag", Integer.valueOf(0));
                    db.update("channel_info", values2, null, null);
                }
                if (banners != null) {
                    // saveBanners opens a nested transaction; if it fails, the nested transaction
                    // ends unsuccessful and the outer channel save is rolled back with it.
                    saveBanners(banners);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.d("DBHelper", "insertChannelList cause exception " + ex.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Updates the subscription straight away rather than queuing it. Subscribing stores the
     * current time, unsubscribing stores 0, and true is returned only if a row with the channel's
     * id was updated. valid_flag is not touched.
     */
    public synchronized boolean setSubscribed(ChannelInfo channel, boolean subscribed) {
        boolean z = false;
        synchronized (this) {
            if (isDbReady()) {
                int dbValue = subscribed ? 1 : 0;
                long subscribeTime = subscribed ? System.currentTimeMillis() : 0;
                String[] channelId = new String[]{String.valueOf(String.valueOf(channel.id))};
                ContentValues values = new ContentValues();
                values.put("is_subscribed", Integer.valueOf(dbValue));
                values.put("subscribe_time", Long.valueOf(subscribeTime));
                if (db.update("channel_info", values, "id=?", channelId) > 0) {
                    z = true;
                }
            }
        }
        return z;
    }

    /**
     * Queued form of a subscription change, as code 106, with the caller's own subscribe time
     * instead of the current time.
     */
    public synchronized void setChannelSubscribed(int channelId, boolean subscribed, long subscribeTime) {
        ContentValues values = new ContentValues(3);
        values.put("ss_op_key", Integer.valueOf(106));
        values.put("id", Integer.valueOf(channelId));
        values.put("is_subscribed", Integer.valueOf(subscribed ? 1 : 0));
        values.put("subscribe_time", Long.valueOf(subscribeTime));
        saveValues(values);
    }

    /**
     * Queued as code 107; has_enter is what toChannel later reads into labelDismissed.
     */
    public synchronized void setChannelHasEnter(int channelId, boolean hasEnter) {
        ContentValues values = new ContentValues(3);
        values.put("ss_op_key", Integer.valueOf(107));
        values.put("id", Integer.valueOf(channelId));
        values.put("has_enter", Integer.valueOf(hasEnter ? 1 : 0));
        saveValues(values);
    }

    /**
     * Replaces every stored banner with the given list in one transaction; if an exception occurs,
     * the catch returns and the finally block rolls back, so the old banners remain.
     */
    public synchronized void saveBanners(List<BannerItem> banners) {
        if (isDbReady() && banners != null) {
            db.beginTransaction();
            try {
                db.delete("scroll_banner_info", null, null);
                for (BannerItem banner : banners) {
                    ContentValues values = bannerValues(banner);
                    db.insert("scroll_banner_info", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                return;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns up to maxCount messages of one conversation, newest first by send_time.
     */
    public synchronized List<Message2> getMessages(long conversationId, int maxCount) {
        List<Message2> messages = new ArrayList<>();
        if (isDbReady()) {
            Cursor c = null;
            try {
                db.beginTransaction();
                c = db.query("pm", pmColumns, "session_id = ?", new String[]{String.valueOf(conversationId)}, null, null, "send_time DESC", String.valueOf(maxCount));
                while (c.moveToNext()) {
                    messages.add(toMessage(c));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.d("DBHelper", "queryPMList cause exception " + e.toString());
            } finally {
                db.endTransaction();
                if (c != null) {
                    c.close();
                }
            }
        }
        return messages;
    }

    /**
     * Stores messages and keeps each conversation's session summary current, all in one
     * transaction. Any exception is logged and rolls back the whole batch.
     */
    public synchronized void saveMessages(List<Message2> messages) {
        if (isDbReady() && !CollectionUtils.isEmpty(messages)) {
            String[] statusColumn = new String[]{"status"};
            String[] timeColumn = new String[]{"pm_session_time"};
            Cursor cursor = null;
            try {
                db.beginTransaction();
                for (Message2 message : messages) {
                    ContentValues values = messageValues(message);
                    String[] mid = new String[]{String.valueOf(message.messageId)};
                    String[] localId = new String[]{String.valueOf(message.clientId)};
                    // A message is first looked up under its clientId, to find a row stored
                    // earlier under a local id.
                    cursor = db.query("pm", statusColumn, "id= ?", localId, null, null, null);
                    if (cursor.moveToFirst()) {
                        // When the local row exists and the message is not status 5, that row is
                        // replaced by one keyed with the server messageId. A status-5 message with
                        // an existing row is left unchanged.
                        if (5 != message.status) {
                            db.delete("pm", "id= ?", localId);
                            values.put("id", Long.valueOf(message.messageId));
                            db.insert("pm", null, values);
                        }
                    } else if (db.update("pm", values, "id= ?", mid) <= 0) {
                        values.put("id", Long.valueOf(message.messageId));
                        db.insert("pm", null, values);
                    }
                    cursor.close();
                    cursor = null;
                    Message2.Sender sender = message.getConversation();
                    long sessionId = sender.userId;
                    String[] sessionIds = new String[]{String.valueOf(sessionId)};
                    cursor = db.query("pm_session", timeColumn, "pm_session_id = ?", sessionIds, null, null, null);
                    long lastTime = 0;
                    if (cursor.moveToFirst()) {
                        lastTime = cursor.getLong(0);
                    }
                    ContentValues sessionValue = new ContentValues();
                    sessionValue.put("pm_session_content", message.text);
                    sessionValue.put("pm_session_time", Long.valueOf(message.createTime));
                    sessionValue.put("pm_session_user_name", sender.name);
                    sessionValue.put("pm_session_user_avatar", sender.avatarUrl);
                    // The session summary is inserted when no session time is stored, and updated
                    // only when the message is newer. For example, a stored time of 1000 and a
                    // message created at 900 leaves the session unchanged, so replaying older
                    // messages cannot roll back the last text.
                    if (lastTime <= 0) {
                        sessionValue.put("pm_session_id", Long.valueOf(sessionId));
                        db.insert("pm_session", null, sessionValue);
                    } else if (lastTime < message.createTime) {
                        db.update("pm_session", sessionValue, "pm_session_id = ?", sessionIds);
                    }
                    cursor.close();
                    cursor = null;
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.d("DBHelper", "insertPMList cause exception");
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Queued as code 103; applyOp updates only an existing session row.
     */
    public synchronized void updatePmSessionCount(long sessionId, int newMessageCount) {
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(103));
        values.put("pm_session_id", Long.valueOf(sessionId));
        values.put("pm_session_new_msg_count", Integer.valueOf(newMessageCount));
        saveValues(values);
    }

    /**
     * Deletes one message at once; ids of 0 or less are ignored, and the session summary is not
     * changed.
     */
    public synchronized void deletePm(long msgId) {
        if (msgId > 0 && isDbReady()) {
            try {
                db.beginTransaction();
                db.delete("pm", "id = ?", new String[]{String.valueOf(msgId)});
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.d("DBHelper", "delete pm cause exception" + e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Queued as code 105, which removes the session row and all of its messages; a null
     * conversation queues nothing.
     */
    public synchronized void deleteConversation(Conversation conversation) {
        if (conversation != null && isDbReady()) {
            long sessionId = conversation.getUserId();
            ContentValues values = new ContentValues();
            values.put("ss_op_key", Integer.valueOf(105));
            values.put("pm_session_id", Long.valueOf(sessionId));
            saveValues(values);
        }
    }

    /**
     * Returns every session, most recent first by pm_session_time.
     */
    public synchronized List<Conversation> getConversations() {
        Cursor c = null;
        List<Conversation> conversations = new ArrayList<>();
        if (isDbReady()) {
            try {
                db.beginTransaction();
                c = db.query("pm_session", pmSessionColumns, null, null, null, null, "pm_session_time DESC");
                while (c.moveToNext()) {
                    conversations.add(toConversation(c));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.d("DBHelper", "queryPMSessionList cause exception " + e.toString());
            } finally {
                db.endTransaction();
                if (c != null) {
                    c.close();
                }
            }
        }
        return conversations;
    }

    /**
     * Queued as code 104, which empties pm and pm_session; applyOp's case for it reads nothing
     * from the values.
     */
    public synchronized void clearPmTables() {
        ContentValues values = new ContentValues();
        values.put("ss_op_key", Integer.valueOf(104));
        values.put("delete", "pm");
        saveValues(values);
    }

    /**
     * Queues a code-1 operation with item type 3 and the new comment count; applyOp passes code 1
     * on to the superclass.
     */
    public synchronized void updateCommentCount(long itemId, int count) {
        ContentValues vals = new ContentValues(4);
        vals.put("ss_op_key", Integer.valueOf(1));
        vals.put("item_id", Long.valueOf(itemId));
        vals.put("op_item_type", Integer.valueOf(3));
        vals.put("comment_count", Integer.valueOf(count));
        saveValues(vals);
    }

    /**
     * Every item type maps to the essay spec; the type is ignored.
     */
    @Override
    protected AbsDBHelper.QuerySpec<?> getItemSpec(ItemType type) {
        return essaySpec;
    }

    /**
     * Removes one essay from one list only; the essay_meta row and its place in other lists
     * remain.
     */
    public synchronized void deleteListItem(int listId, long itemId) {
        if (isDbReady()) {
            String[] idArr = new String[]{String.valueOf(listId), String.valueOf(itemId)};
            db.delete("list_item", "list_item.list_id = ?  AND list_item.list_item_id = ? ", idArr);
        }
    }

    public synchronized int deleteUserItems(long userId) {
        int i = 0;
        if (userId >= 0 && isDbReady()) {
            // Only the list keyed by AppData.composeId(3, 8) is touched. list_dongtai_user_id
            // holds the essay's userId, which saveEssays stores. Returns 0 for a negative userId
            // or when the database is not ready.
            String[] whereArgs = new String[]{String.valueOf(AppData.composeId(3, 8)), String.valueOf(userId)};
            i = db.delete("list_item", "list_item.list_id = ? AND list_item.list_dongtai_user_id = ? ", whereArgs);
        }
        return i;
    }

    /**
     * Empties the list keyed by AppData.composeId(3, 8) and returns the number of rows removed, or
     * -1 when the database is not ready.
     */
    public synchronized int deleteDongtaiItems() {
        int i;
        if (isDbReady()) {
            String[] whereArgs = new String[]{String.valueOf(AppData.composeId(3, 8))};
            i = db.delete("list_item", "list_item.list_id = ? ", whereArgs);
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * Clears the repin flag and time on every repinned essay and returns the number changed, or -1
     * when the database is not ready. Afterwards cleanDatabase no longer protects those rows from
     * eviction.
     */
    public synchronized int clearRepinState() {
        int i;
        if (isDbReady()) {
            ContentValues values = new ContentValues(2);
            values.put("user_repin", Integer.valueOf(0));
            values.put("user_repin_time", Integer.valueOf(0));
            i = db.update("essay_meta", values, "user_repin > ?", new String[]{"0"});
        } else {
            i = -1;
        }
        return i;
    }
}
