/*
 * Sorts AvatarCache items by size, largest first.
 */
package com.ss.android.newmedia;

import java.util.Comparator;

class SizeComparator implements Comparator {
   final AvatarCache manager;

   SizeComparator(AvatarCache manager) {
      this.manager = manager;
   }

   // Orders items descending, largest first.
   public int compareItems(AvatarCache.CacheItem first, AvatarCache.CacheItem second) {
      // Example: sizes 5 and 3 give -1, so the size-5 item sorts first; equal sizes give 0.
      byte result;
      if(first.size == second.size) {
         result = 0;
      } else if(first.size > second.size) {
         result = -1;
      } else {
         result = 1;
      }

      return result;
   }

   public int compare(Object first, Object second) {
      // Raw Comparator entry point; an argument that is not a CacheItem throws ClassCastException.
      return this.compareItems((AvatarCache.CacheItem)first, (AvatarCache.CacheItem)second);
   }
}
