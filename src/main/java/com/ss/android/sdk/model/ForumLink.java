/*
 * Parses an optional forum link object into url and text, returning null for a null object and
 * empty strings for missing keys.
 */
package com.ss.android.sdk.model;

import org.json.JSONObject;

public class ForumLink {
  public String url;
  public String text;

  public static ForumLink parse(JSONObject jsonObject) {
    ForumLink retValue = null;
    if (jsonObject == null) {
      retValue = null;
    } else {
      retValue = new ForumLink();
      retValue.url = jsonObject.optString("url", "");
      retValue.text = jsonObject.optString("text", "");
    }

    return retValue;
  }
}
