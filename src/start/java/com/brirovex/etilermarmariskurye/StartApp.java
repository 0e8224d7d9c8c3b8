/*
 * Walks the app screen by screen in one Robolectric test. For each activity it settles background
 * work, prints the screen's texts and moves to what next builds from the last started intent,
 * until an activity starts nothing. The other test classes reuse the static helpers: setGps places
 * a GPS fix, settle and waitRealTime let the app's threads and main looper run, and next follows
 * navigation.
 */
package com.brirovex.etilermarmariskurye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stub.SchoolServer;
import tr.brirovex.gaziantep.adaokullariservis.R;

/**
 * The start command (README): runs the app from SplashScreen under Robolectric with the stand-in
 * server, lets its background tasks finish, follows each activity that it opens and prints what
 * each screen shows. -Dlogin.user and -Dlogin.password are typed into the login screen;
 * -Dgps=latitude,longitude is the device's GPS position.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer.start();
        // Set before SplashScreen is built, so the app's first GPSTracker already finds this fix;
        // a value without a comma, or with a part that isn't a number, throws.
        if (System.getProperty("gps") != null) {
            String[] position = System.getProperty("gps").split(",");
            setGps(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
        }
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        while (activity != null) {
            settle();
            // AnaSayfam's timer ticks about 3 s after the screen starts, so 3.5 s of real time
            // lets it fill in the trip figures before printing.
            if (activity instanceof AnaSayfam) waitRealTime(3500); // the first refresh of the trip figures
            System.out.println(screen(activity));
            // Login is typed only on MainActivity and only when login.user is given; the password
            // defaults to empty, and the second print shows any dialog the reply brought up.
            if (activity instanceof MainActivity && System.getProperty("login.user") != null) {
                ((EditText) activity.findViewById(R.id.etUser)).setText(System.getProperty("login.user"));
                ((EditText) activity.findViewById(R.id.etPass)).setText(System.getProperty("login.password", ""));
                activity.findViewById(R.id.btnLogin).performClick();
                settle();
                System.out.println(screen(activity));
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // followed once; a null ends the loop.
            activity = next(activity);
        }
    }

    /** The activity that activity has started, created and shown, or null. */
    static Activity next(Activity activity) throws ClassNotFoundException {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent with no component, such as an implicit one to open a link, also ends the walk.
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built with the same intent, so extras such as the driver's name reach onCreate; setup
        // runs create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void setGps(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider and simulating the location makes this the provider's last
        // known location, which GPSTracker reads first.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the AsyncTasks' background threads are done, 20 s at most. */
    static void settle() throws InterruptedException {
        // The loop ends when the pool has nothing running or queued, or after 20 s; each round
        // idles the main looper so onPostExecute and what it posts can run.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for ms of real time, for the app's java.util.Timer. */
    static void waitRealTime(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Sleeping in 20 ms steps lets the real clock advance, and idling each step runs what
        // other threads have posted to the main looper meanwhile.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The activity's visible texts, then those of the dialog that shows on it, if any. */
    static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        // One line per screen, "== " plus the activity's class, then its texts joined by " | "; a
        // showing dialog adds an indented line.
        String screen = "== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is printed only while showing.
        if (dialog != null && dialog.isShowing()) {
            texts.clear();
            texts(dialog.getWindow().getDecorView(), texts);
            screen += "\n   dialog: " + String.join(" | ", texts);
        }
        return screen;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Checked before ViewGroup: rows come from the adapter, not from the attached children, so
        // every item is printed even if it is off-screen.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), texts);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), texts);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Password fields print **** instead of their text; newlines become ';' to keep one
            // line per screen, and empty fields show their hint in parentheses.
            boolean hidden = text.getTransformationMethod() instanceof PasswordTransformationMethod;
            if (text.getText().length() > 0) texts.add(hidden ? "****" : text.getText().toString().replace('\n', ';'));
            else if (text.getHint() != null) texts.add("(" + text.getHint() + ")");
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
    }
}
