/*
 * Tests SplashScreen's three ways on. With the installed version matching and no driver saved, it
 * opens MainActivity. With another version name it shows the update panel, whose link opens the
 * store page. With no active network it moves on once the refresh view is tapped.
 */
package com.brirovex.etilermarmariskurye;

import static com.brirovex.etilermarmariskurye.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SchoolServer;
import tr.brirovex.gaziantep.adaokullariservis.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void server() throws Exception {
        SchoolServer.start();
    }

    @Test
    public void sameVersionOpensLoginWhenNoDriverIsSaved() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        assertEquals(MainActivity.class, StartApp.next(splash).getClass());
    }

    @Test
    public void otherVersionShowsUpdatePanel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Rewriting versionName in the package manager's shadow gives the app a version other than
        // the expected one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layVersion).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.layMain).getVisibility());
        // The link tap must start a view intent for this app's store page.
        splash.findViewById(R.id.txtLink).performClick();
        assertEquals("market://details?id=tr.brirovex.gaziantep.adaokullariservis",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void noNetworkShowsRefreshAndTapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the splash waits; the test expects the tap alone, with the
        // network still reported absent, to lead on to MainActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.findViewById(R.id.refresh).performClick();
        settle();
        assertEquals(MainActivity.class, StartApp.next(splash).getClass());
    }
}
