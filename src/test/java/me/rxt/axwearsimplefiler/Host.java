/*
 * Stands in for the Android system in Robolectric tests. It creates files in the public Downloads
 * folder, starts activities the way the manifest resolves their intents, follows the chain of
 * activities one asks for, and sends taps as real touch events. Calls that change the UI end in
 * idle, so work posted to the main looper has run before the caller looks.
 */
package me.rxt.axwearsimplefiler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Android host's part, for the tests and for Launch: files, taps and activity starts. */
final class Host {
    static File downloads() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The folder may not exist on the emulated storage; an existing one is kept.
        downloads.mkdirs();
        return downloads;
    }

    static File write(File folder, String name, byte[] data) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Starts the activity that the manifest resolves the intent to, as the system does. */
    static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new ActivityNotFoundException("No activity for " + intent);
        }
        // The class named in the manifest is loaded by name, and setup then runs it through
        // create, start, post-create and resume.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, or returns null when it asked for none. */
    static Activity startNext(Activity from) throws Exception {
        // Reading the next started intent removes it, so each call follows a newer request.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    static Activity launch() throws Exception {
        // Makes startActivity throw ActivityNotFoundException when no activity matches, as on a
        // device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void tapCenter(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap goes to the root at window coordinates, so normal hit testing picks the view: a
        // 200x50 view at (0,40) is tapped at (100,65).
        tap(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
