/*
 * Runs the app as the launcher would, starting GuideActivity and then starting each activity that
 * the current screen opens by itself, until one opens nothing more after idling. At the end it
 * prints that screen's class name and the visible texts of its view tree.
 */
package com.sydaria.omc;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the server stand-in and launches the app as the launcher does,
 * follows the screens it opens by itself and prints the one it reaches with its visible texts.
 */
public class StartApp extends AppTestBase {

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = start(GuideActivity.class, launcher).get();
        // Each intent an activity starts is fed into a real start of the named class, so the walk
        // ends at the first screen that opens nothing more.
        for (Intent next; (next = nextAfterIdle(activity)) != null; ) {
            activity = start(classOf(next), next).get();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + texts(activity.getWindow().getDecorView()));
    }

    private static Intent nextAfterIdle(Activity activity) {
        // Two seconds of main looper time lets screens that move on after a delay start their next
        // activity before the check.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The target class is loaded from the component name; an unknown name fails the run
            // with an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
