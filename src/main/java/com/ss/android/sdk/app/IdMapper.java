/*
 * Translates an integer id through a shared, process-wide static table, falling back to the id it
 * was given.
 */
package com.ss.android.sdk.app;

import java.util.HashMap;

public class IdMapper
{

  public static HashMap<Integer, Integer> idMap = null;
  public static boolean enabled = false;

  /**
   * With idMap {5→9}: mapId(5, true) returns 9, mapId(5, false) returns 5 and mapId(7, true)
   * returns 7; a null or empty map always returns the input.
   */
  public static int mapId(int paramInt, boolean paramBoolean) {
    if ((paramBoolean) && (idMap != null) && (!idMap.isEmpty())) {
      Integer localInteger = (Integer)idMap.get(Integer.valueOf(paramInt));
      if (localInteger != null)
        return localInteger.intValue();
    }
    return paramInt;
  }
}
