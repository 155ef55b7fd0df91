/*
 * Base model for a feed item, layering counters, user vote flags and a tag over an ItemKey id.
 * applyJson overwrites these fields from a server JSON object. makeKey builds a lookup key from
 * the id with the tag appended.
 */
package com.ss.android.sdk;

import org.json.JSONObject;

public abstract class MediaItem extends ItemKey {
   public long behotTime;
   public int buryCount;
   public int commentCount;
   public int diggCount;
   public boolean deleted;
   public int likeCount;
   public int position;
   public boolean pinned;
   public int repinCount;
   public boolean selected;
   public String shareUrl;
   public long sortOrder;
   public String tag;
   public final ItemType type;
   public long updateTime;
   public boolean userBury;
   public boolean userDigg;
   public boolean userLike;
   public boolean visible;

   protected MediaItem(ItemType type, long id) {
      super(id);
      this.visible = false;
      this.selected = false;
      this.type = type;
   }

   public void applyJson(JSONObject json) {
      // Every field is reassigned from the opt defaults, so an absent key resets the value to ""
      // or 0 rather than keeping the previous one.
      this.tag = json.optString("tag", "");
      this.behotTime = json.optLong("behot_time");
      this.shareUrl = json.optString("share_url");
      this.commentCount = json.optInt("comment_count");
      this.diggCount = json.optInt("digg_count");
      this.buryCount = json.optInt("bury_count");
      this.repinCount = json.optInt("repin_count");
      this.likeCount = json.optInt("like_count");
      boolean flag;
      // Any positive integer counts as set; 0, a negative value or a missing key clears the flag.
      if(json.optInt("user_digg") > 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.userDigg = flag;
      if(json.optInt("user_bury") > 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.userBury = flag;
      if(json.optInt("user_like") > 0) {
         flag = true;
      } else {
         flag = false;
      }

      this.userLike = flag;
   }

   public String getTag() {
      return this.tag;
   }

   /**
    * Subclasses that need time ordering override this; the base value of 0 puts every item on an
    * equal footing.
    */
   public long getSortTime() {
      return 0L;
   }

   public boolean hasExtraInfo() {
      return false;
   }

   @Override
   public String makeKey() {
      // Unlike ItemKey.makeKey there is no prefix. Remote id 42 with tag "hot" gives "42hot", and
      // a null tag appends nothing.
      String suffix;
      if(this.tag == null) {
         suffix = "";
      } else {
         suffix = this.tag;
      }

      long id;
      if(this.remoteId > 0L) {
         id = this.remoteId;
      } else {
         id = this.localId;
      }

      return id + suffix;
   }
}
