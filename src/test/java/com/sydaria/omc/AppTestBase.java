/*
 * Base for Robolectric tests that start the test server before each test, on the port of the app's
 * base URL, and stop it after, so every request the app makes reaches it. Helpers launch
 * activities fully set up, run the main looper until posted work is done, poll for results that
 * arrive on background threads, click views and collect visible texts. Subclasses chain them: log
 * in or start, click, then waitFor or waitForStarted before asserting.
 */
package com.sydaria.omc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltedor.utils.Constants;
import com.raltedor.utils.prefs.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.TrainingServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in fresh for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A new instance for each test; tests can change its answers or stop it partway through.
     */
    protected TrainingServer server;

    @Before
    public void startServer() {
        // Constants' folders are fixed by the first test that loads them; each test stores there too,
        // as one app run would (FileProvider keeps the root it saw first)
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.DIRECTORY_APK).getParentFile().getParentFile().toPath());
        // the port of the app's base URL setting
        server = TrainingServer.start(Uri.parse(context().getString(R.string.base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores the session of seeded user 1 (张敏, hospital 1), as a login does. */
    protected static void loginAsUser() {
        Context c = context();
        PreferencesUtils.put(c, "userId", "1");
        PreferencesUtils.put(c, "trueName", "张敏");
        PreferencesUtils.put(c, "hospitalId", "1");
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // A null intent becomes an empty one, and setClass then sets the target, overwriting any
        // component the caller set.
        if (intent == null) intent = new Intent();
        intent.setClass(context(), cls);
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs whatever those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline. Each round idles the looper first, so callbacks posted by finished
        // requests run before the condition is read, then sleeps 20 ms; once the deadline passes,
        // assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Intent waitForStarted(Activity activity) {
        final Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda. getNextStartedActivity
        // removes what it returns, so the result is the earliest start not already consumed.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(Activity activity, int id) {
        // Throws if the id is not in the activity's layout; the idle runs the work the click
        // posted.
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every shown text under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Invisible and gone views are skipped together with all their children. Empty TextViews
        // add nothing, and the walk is depth-first, so a parent's text comes before its
        // children's.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
