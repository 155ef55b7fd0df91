package com.ss.android.essay.base.database;

import android.database.Cursor;

import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.newmedia.AbsDBHelper;
import com.ss.android.sdk.MediaItem;

/**
 * Query spec for the essay_meta table. Rows are parsed by the owning ChannelCache; the table has
 * no user_dislike column and rows are keyed by item_id alone.
 */
class EssayMetaTable implements AbsDBHelper.QuerySpec {
   final ChannelCache helper;

   EssayMetaTable(ChannelCache cache) {
      this.helper = cache;
   }

   @Override
   public MediaItem fromCursor(Cursor cursor) {
      return this.toEssay(cursor);
   }

   public Essay toEssay(Cursor cursor) {
      return this.helper.toEssay(cursor);
   }

   @Override
   public String getTableName() {
      return "essay_meta";
   }

   @Override
   public String[] getColumns() {
      return ChannelCache.essayColumns;
   }

   @Override
   public boolean hasDislike() {
      return false;
   }

   @Override
   public boolean hasTag() {
      return false;
   }
}
