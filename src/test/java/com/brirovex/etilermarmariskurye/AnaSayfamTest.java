/*
 * Tests the trip screen, AnaSayfam, reached through SplashScreen with a driver already saved in
 * myPrefs. open sets a GPS fix, opens the screen for driver 7 and keeps the alarm manager's
 * shadow. The tests cover the timed refresh, AlarmReceiver's arithmetic under alarms fired by
 * hand, the stop and start buttons, logout, the timer after destroy, and animateMarker.
 */
package com.brirovex.etilermarmariskurye;

import static com.brirovex.etilermarmariskurye.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stub.SchoolServer;
import tr.brirovex.gaziantep.adaokullariservis.R;

@RunWith(RobolectricTestRunner.class)
public class AnaSayfamTest {

    /** Saves a driver as a login would, starts the app, and returns the trip screen that it opens. */
    static AnaSayfam startTrip(String id, String name) throws Exception {
        SchoolServer.start();
        // commit writes synchronously, so the SplashScreen built next finds the driver and opens
        // the trip screen rather than the login.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("user_id", id).putString("user_sifre", "x").putString("user_namesurname", name).commit();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        settle();
        return (AnaSayfam) StartApp.next(splash);
    }

    private AnaSayfam trip;
    private ShadowAlarmManager alarms;

    @Before
    public void open() throws Exception {
        // Placed before the app starts, so the first refresh puts the driver's marker and camera
        // at 37.0662, 37.3833.
        StartApp.setGps(37.0662, 37.3833);
        trip = startTrip("7", "Ahmet Yılmaz");
        alarms = shadowOf((AlarmManager) trip.getSystemService(Context.ALARM_SERVICE));
    }

    private String text(int id) {
        return ((TextView) trip.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshShowsDriverMarkerAndFigures() throws Exception {
        UpdateLocation.distance = 1500;
        UpdateLocation.time = 65000;
        UpdateLocation.max_speed = 40;
        // 4.5 s of real time covers the timer's first tick, which renders the figures set above:
        // 1500 m as "1.5 km", 65000 ms as "1:05", 40 km/h as "40.0 km/s".
        StartApp.waitRealTime(4500);
        assertEquals("Ahmet Yılmaz", text(R.id.tv_isim));
        // In this test setup the map fragment's view is a TextView listing markers and the camera,
        // so they can be checked as text.
        String map = ((TextView) trip.getFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(map, map.startsWith("Ahmet Yılmaz: 37.066200, 37.383300\nKamera: 37.066200, 37.383300 (zoom 18.0)"));
        assertEquals("1.5 km", text(R.id.tv_uzaklik));
        assertEquals("1:05", text(R.id.tv_time));
        assertEquals("40.0 km/s", text(R.id.tv_maxhiz));
        // Past an hour the format gains hours: 3665000 ms is 1 h 1 min 5 s.
        assertEquals("1:01:05", trip.msToString(3665000));
    }

    @Test
    public void alarmsTrackPositionDistanceTimeAndSpeeds() {
        assertEquals(AnaSayfam.UPDATE_INTERVAL, alarms.peekNextScheduledAlarm().interval);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The first alarm starts the trip at time 0; idleFor moves the clock, elapsedRealtime
        // included, by 5 s, so the second alarm sees a 5000 ms leg.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StartApp.setGps(37.0671, 37.3833); // 100 m north
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // 0.0009 degrees of latitude at 37 N: 0.0009 * 110,960 m = 99.9 m in 5 s, 71.9 km/h
        assertEquals(37.0671, UpdateLocation.latitude, 1e-9);
        assertEquals(99.9, UpdateLocation.distance, 0.1);
        assertEquals(5000, UpdateLocation.time);
        assertEquals(71.9, UpdateLocation.max_speed, 0.1);
        // With one leg, average and top speed are the same 99.9 m over 5000 ms.
        assertEquals(71.9, UpdateLocation.avr_speed, 0.1);
    }

    private void click(String button) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case; the
        // first match is clicked, and no match throws IndexOutOfBoundsException.
        trip.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void stopCancelsAlarmAndShowsServerMessage() throws Exception {
        click("Durdur");
        settle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Başlat is clicked with no settle, and the test expects the latest dialog afterwards to
        // still be the stop reply.
        click("Başlat");
        assertEquals(AnaSayfam.UPDATE_INTERVAL, alarms.peekNextScheduledAlarm().interval);
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Başarılı !", dialog.getTitleText());
        assertEquals("Servis durduruldu.", dialog.getContentText());
        // The server's record of stop requests must end with driver id 7, as sent by the app.
        assertEquals("7", SchoolServer.stops.get(SchoolServer.stops.size() - 1));

        // Changing the static id makes the next stop request carry a driver the server does not
        // know, and its message appears under the title HATA.
        SplashScreen.user_id = "99";
        click("Durdur");
        settle();
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("HATA", dialog.getTitleText());
        assertEquals("Sürücü bulunamadı.", dialog.getContentText());
    }

    @Test
    public void logoutClearsDriverAndOpensLogin() throws Exception {
        // tvStd asks for confirmation; confirming must clear user_id, cancel the alarm, open
        // MainActivity and finish the trip screen.
        trip.findViewById(R.id.tvStd).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Emin misiniz?", dialog.getTitleText());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertNull(trip.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("user_id", null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(MainActivity.class, StartApp.next(trip).getClass());
        assertTrue(trip.isFinishing());
    }

    @Test
    public void destroyedTripScreenStopsRefreshing() throws Exception {
        // Built directly and taken through pause, stop and destroy; the timer must leave the
        // destroyed screen's distance text empty despite the new distance.
        ActivityController<AnaSayfam> screen = Robolectric.buildActivity(AnaSayfam.class).setup();
        screen.pause().stop().destroy();
        UpdateLocation.distance = 2500;
        StartApp.waitRealTime(5500); // the timer ticks 3 s after the start, then every 5 s
        assertEquals("", ((TextView) screen.get().findViewById(R.id.tv_uzaklik)).getText().toString());
    }

    @Test
    public void animateMarkerSlidesOver500ms() {
        trip.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.0, 37.0), 18));
        Marker marker = trip.map.addMarker(new MarkerOptions().position(new LatLng(37.0, 37.0)).title("bus"));
        // The slide lasts 500 ms: at 250 ms the marker is halfway, at 37.0005, 37.001, and with
        // true as the third argument it ends hidden at 37.001, 37.002.
        trip.animateMarker(marker, new LatLng(37.001, 37.002), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(37.0005, marker.getPosition().latitude, 0.0001);
        assertEquals(37.001, marker.getPosition().longitude, 0.0001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(37.002, marker.getPosition().longitude, 1e-9);
        assertFalse(marker.isVisible());
    }
}
