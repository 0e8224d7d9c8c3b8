/*
 * Tests the login screen, MainActivity, reached from SplashScreen with no saved driver. Good
 * credentials store the driver in myPrefs and start AnaSayfam with the name as extra isim. An
 * empty field shows a form error and starts nothing, a wrong password sent with Enter shows the
 * server's message and saves nothing, and a result for request 1 refills the fields.
 */
package com.brirovex.etilermarmariskurye;

import static com.brirovex.etilermarmariskurye.StartApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.SchoolServer;
import tr.brirovex.gaziantep.adaokullariservis.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity login;

    @Before
    public void openLoginScreen() throws Exception {
        SchoolServer.start();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen's background work must finish before next can find the intent to
        // MainActivity.
        settle();
        login = (MainActivity) StartApp.next(splash);
    }

    private void type(String user, String password) {
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
    }

    private static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void loginSavesDriverAndOpensTripScreen() throws Exception {
        // In this setup ahmet with 1234 is driver 7, with plate 27 ABC 123.
        type("ahmet", "1234");
        login.findViewById(R.id.btnLogin).performClick();
        settle();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        assertEquals("7", prefs.getString("user_id", null));
        assertEquals("Ahmet Yılmaz", prefs.getString("user_namesurname", null));
        assertEquals("27 ABC 123", prefs.getString("user_plaka", null));
        Intent trip = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(AnaSayfam.class.getName(), trip.getComponent().getClassName());
        assertEquals("Ahmet Yılmaz", trip.getStringExtra("isim"));
    }

    @Test
    public void emptyFieldShowsFormError() throws Exception {
        type("ahmet", "");
        login.findViewById(R.id.btnLogin).performClick();
        // No settle: the test expects the form error right after the click.
        assertEquals("Form Hatası !", dialog().getTitleText());
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordByEnterKeyShowsServerMessage() throws Exception {
        type("ahmet", "9999");
        EditText password = (EditText) login.findViewById(R.id.etPass);
        // Only an Enter key-down reaches the password field and the button is never clicked, so
        // the field's own key handling must send the login.
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle();
        assertEquals("Kullanıcı Hatası!", dialog().getTitleText());
        assertEquals("Kullanıcı adı veya şifre hatalı.", dialog().getContentText());
        // A failed login must leave myPrefs without a user_id.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("user_id", null));
    }

    @Test
    public void resultOfRequestOneRefillsFieldsAndShowsMessage() {
        SplashScreen.user_id = "7";
        SplashScreen.user_sifre = "1234";
        // Called directly: the fields are refilled from SplashScreen's static user_id and
        // user_sifre, and the mes extra becomes the dialog text.
        login.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("mes", "Kayıt tamam"));
        assertEquals("7", ((EditText) login.findViewById(R.id.etUser)).getText().toString());
        assertEquals("Kayıt tamam", dialog().getContentText());
    }
}
