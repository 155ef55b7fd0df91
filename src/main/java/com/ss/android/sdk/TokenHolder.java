/*
 * Holds one process-wide token string in a static field, null until set.
 */
package com.ss.android.sdk;

public class TokenHolder {
   private static String token;

   public static String getToken() {
      return token;
   }

   public static void setToken(String value) {
      token = value;
   }
}
