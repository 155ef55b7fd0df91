/*
 * Adds nothing to ApiUrls; it only exposes that type as AppDefaults.
 */
package com.ss.android.essay.base.app;

import com.ss.android.essay.lib.app.ApiUrls;

public class AppDefaults extends ApiUrls
{
}
