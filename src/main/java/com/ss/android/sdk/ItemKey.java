/*
 * Stores one id as both local and remote id. makeKey gives "i_5" for id 5, and "g_0" for id 0 or
 * below.
 */
package com.ss.android.sdk;

public class ItemKey {
   public final long localId;
   public final long remoteId;

   public ItemKey(long id) {
      this.localId = id;
      this.remoteId = id;
   }

   public String makeKey() {
      String key;
      if(this.remoteId > 0L) {
         key = "i_" + this.remoteId;
      } else {
         key = "g_" + this.localId;
      }

      return key;
   }
}
