/*
 * Checks under Robolectric that the built manifest and string resources load: the application
 * object must report the expected package name, and the app_name resource must resolve to the
 * expected text.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The project's manifest and resources, as aapt built them, load in Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void manifestAndStringsLoad() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.ss.android.essay.joke", app.getPackageName());
        assertEquals("段子", app.getString(R.string.app_name));
    }
}
