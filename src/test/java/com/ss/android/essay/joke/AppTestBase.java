/*
 * Boots the app under Robolectric as Android would and drives it like a user. A static ApiServer
 * is started before the class and again before each test, and tests reach its data by reflection
 * through serverStore and stored. After each test the main looper drains in-flight work for 1.5 s.
 * Then forgetSingletons nulls the app's static instances and the cookie store is cleared, so the
 * next FreshProcessApplication.onCreate starts from empty state. The helpers launchToMain, follow
 * and signIn all wait through runUntil, whose loop idles the main looper and sleeps until a
 * condition holds.
 */
package com.ss.android.essay.joke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import com.ss.android.essay.base.main.EssayTabActivity;
import com.ss.android.essay.joke.activity.SplashActivity;
import com.ss.android.sdk.app.SpipeDataManager;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Runs the program as Android starts it: Robolectric creates EssayApplication (through
 * FreshProcessApplication),
 * and the app talks to the server stand-in, started here once and reseeded for each test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.FreshProcessApplication.class)
public abstract class AppTestBase {

    /**
     * Reassigned before the class and before each test, so helpers that read it always get the
     * server most recently started.
     */
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.startDefault();
    }

    /**
     * The application sets these once per process (the default EventBus, AppConfig, the account
     * manager, the managers and the database) and keeps the session in the cookie store; each
     * test's application starts anew.
     */
    @After
    public void forgetAppSingletons() throws Exception {
        // What the test left in flight (a feed page, a badge check) arrives while the app is whole.
        long end = System.currentTimeMillis() + 1500;
        // Runs for a fixed 1.5 s rather than until idle. Each pass advances the looper clock 50 ms
        // and runs what is due, then sleeps 20 ms of real time so worker threads can post their
        // results.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Only after the drain, so late callbacks still find the singletons they use rather than
        // null fields.
        forgetSingletons();
        // With a null callback the removal runs without reporting when it is done.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Static so both the After method and FreshProcessApplication.onCreate can call it. Each pair
     * names a class and one of its static fields.
     */
    static void forgetSingletons() throws Exception {
        String[][] fields = {{"de.greenrobot.event.EventBus", "defaultInstance"},
                {"com.ss.android.newmedia.AppConfig", "sInstance"},
                {"com.ss.android.sdk.app.SpipeDataManager", "instance"},
                {"com.ss.android.essay.base.channel.ChannelManager", "instance"},
                {"com.ss.android.essay.base.database.ChannelCache", "instance"},
                {"com.ss.android.essay.base.pm.manager.PrivateMessageManager", "instance"},
                {"com.ss.android.essay.lib.draft.DraftManager", "instance"},
                {"com.ss.android.essay.lib.ffmpeg.FFmpegManager", "sInstance"},
                {"com.ss.android.essay.lib.media.chooser.ChooserManager", "instance"},
                {"com.ss.android.essay.lib.publish.PublishManager", "instance"},
                {"com.ss.android.essay.base.channel.DiscoveryListManager", "instance"},
                {"com.ss.android.essay.base.activity.ActivityManager2", "instance"},
                {"com.ss.android.common.location.LocationProvider", "sInstance"},
                {"com.ss.android.message.WakeUpManager", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        // A class or field that can't be found throws and ends the loop, leaving later entries
        // set. In onCreate that becomes an IllegalStateException.
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The null receiver works because every listed field is static. setAccessible above
            // lets private fields be written.
            field.set(null, null);
        }
    }

    /**
     * The program's application, started as in a fresh process: what a thread of the last test
     * set up after that test ended is forgotten first.
     */
    public static class FreshProcessApplication extends EssayApplication {
        @Override
        public void onCreate() {
            try {
                // Before super.onCreate, so the application builds its singletons itself instead
                // of reusing ones that a lingering thread of the previous test created after its
                // cleanup.
                forgetSingletons();
            } catch (Exception e) {
                // Wrapped because onCreate can't declare checked exceptions, so the test fails
                // while the application is being created.
                throw new IllegalStateException(e);
            }
            // Native graphics looks up its JNI classes on first use through a JNIEnv that each
            // caller overwrites, so two image threads coming first at once abort the process
            // ("Class not found: java/nio/FloatBuffer"); here the main thread comes first.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
            super.onCreate();
        }
    }

    /** Each test starts on a freshly seeded server, after what the last test left in flight. */
    @Before
    public void reseedServer() throws Exception {
        // Replaces the server started in BeforeClass, so data one test changed never reaches the
        // next.
        server = ApiServer.startDefault();
    }

    /** The server stand-in's data; a test changes it, or holds the server's answers, under its lock. */
    protected static Object serverStore() throws Exception {
        // store is a field of the object returned by server.api() and is read by reflection. If
        // that field is absent this throws NoSuchFieldException.
        java.lang.reflect.Field store = server.api().getClass().getDeclaredField("store");
        store.setAccessible(true);
        return store.get(server.api());
    }

    /** One of the server stand-in's lists, as "posts", "comments" or "activities". */
    @SuppressWarnings("unchecked")
    protected static List<com.fasterxml.jackson.databind.node.ObjectNode> stored(Object store, String name)
            throws Exception {
        // The cast below is unchecked: a field holding some other kind of list is only noticed
        // when one of its elements is used.
        java.lang.reflect.Field list = store.getClass().getDeclaredField(name);
        list.setAccessible(true);
        return (List<com.fasterxml.jackson.databind.node.ObjectNode>) list.get(store);
    }

    /**
     * Lets the main looper and the app's worker threads run until the condition holds; on a
     * loaded machine it waits at least a minute.
     */
    protected static void runUntil(String what, long timeoutMs, BooleanSupplier condition) {
        // Math.max sets a floor of 60 s. A timeoutMs of 15000 still waits up to 60000 ms, and only
        // a larger value extends the wait.
        long end = System.currentTimeMillis() + Math.max(timeoutMs, 60000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after each idle pass, so even a condition that already holds costs one 50 ms
            // advance of the looper clock.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the method returns without failing, so the
                // caller carries on as if the condition held.
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the given one asked Android to start, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected, long timeoutMs) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] next = new Intent[1];
        runUntil("start of " + expected.getSimpleName(), timeoutMs, () -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while waiting and only the matching one is kept.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        // setup() runs create, start, postCreate, resume and visible, so the returned activity has
        // a laid-out window.
        ActivityController<T> controller = Robolectric.buildActivity(expected, next[0]);
        return controller.setup().get();
    }

    /**
     * Starts the launcher activity and goes through the splash sequence as a person does,
     * accepting each prompt it shows, to the main screen.
     */
    protected static EssayTabActivity launchToMain() {
        // The same intent the home screen sends, so SplashActivity sees an ordinary launch.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent[] next = new Intent[1];
        runUntil("the splash screen to open the main screen", 30000, () -> {
            // Called on every pass, so prompts shown one after another are each accepted in turn
            // until the main screen is requested.
            acceptShownDialog();
            Intent i = shadowOf(splash).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(EssayTabActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return Robolectric.buildActivity(EssayTabActivity.class, next[0]).setup().get();
    }

    /** Presses the positive button of the dialog on screen, if one is showing. */
    protected static void acceptShownDialog() {
        // Only the most recent dialog is looked at; an earlier one still showing beneath it is
        // left alone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Other Dialog types are skipped, since only AlertDialog offers getButton.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Taps the view as a finger does: it must be shown and have a width and a height. */
    protected static void tap(View view) {
        // A view of zero width or height fails the test here even though performClick would work
        // on it.
        if (!seen(view)) {
            fail("not shown or of no size: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
        view.performClick();
    }

    /** Whether a person sees the view: shown, with a width and a height. */
    protected static boolean seen(View view) {
        // isShown requires this view and every ancestor to be VISIBLE and attached to a window. A
        // size of 0 means the view isn't laid out or is collapsed.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /**
     * What the window that holds the view shows: drawn once, then again after 300 ms of the
     * looper clock, as Fresco fades a new image in.
     */
    protected static Bitmap drawnWindow(View view) {
        View root = view.getRootView();
        // Sized from the root, which must be laid out: a width or height of 0 makes createBitmap
        // throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrame(root, picture);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Cleared to transparent, so no pixels of the first frame remain where the second draws
        // nothing.
        picture.eraseColor(0);
        drawFrame(root, picture);
        return picture;
    }

    /** Draws a frame at the looper's time, as the window's frames are (views' animations go by it). */
    private static void drawFrame(View root, Bitmap picture) {
        // mAttachInfo is null when the root isn't attached to a window; the drawing time is then
        // left unchanged.
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(new Canvas(picture));
    }

    /** Every text that the activity's window shows, in view order. */
    protected static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> into) {
        // An INVISIBLE or GONE view is skipped along with its whole subtree. Alpha and size aren't
        // checked, so a zero-size TextView still counts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. The order is depth-first, with each parent before its
        // children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into);
            }
        }
    }

    /**
     * Ends a sign-in the way the account web page does: the server's session cookie in the
     * cookie store, then the auth callback, on which the app syncs the account from the server.
     * The seed holds the session "seed-session-1001" of user 1001.
     */
    protected static void signIn(String sessionId) {
        // The cookie is set before the callback, so it is already in the store when the callback's
        // account sync runs.
        CookieManager.getInstance().setCookie("http://i.service.example/",
                "sessionid=" + sessionId + "; Domain=.service.example; Path=/");
        Intent data = new Intent()
                .putExtra("callback", "snssdk1://auth_callback?session_key=" + sessionId)
                .putExtra("platform", "mobile");
        SpipeDataManager.getInstance().handleAuthCallback(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, data);
        // Waits until the manager reports a login. Because of runUntil's floor, the wait can last
        // up to 60 s despite the 15000 given.
        runUntil("the account sync", 15000, () -> SpipeDataManager.getInstance().isLogin());
    }
}
