/*
 * Tests the student list opened from the trip screen. Driver 7 gets three rows in the number,
 * names and class format, driver 8 gets an empty list with empty_list_view shown, and an unknown
 * host brings up the error alert.
 */
package com.brirovex.etilermarmariskurye;

import static com.brirovex.etilermarmariskurye.StartApp.settle;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.gaziantep.adaokullariservis.R;

@RunWith(RobolectricTestRunner.class)
public class TabMenuSub2Test {

    private static TabMenuSub2 openStudents(String driverId, String name) throws Exception {
        AnaSayfam trip = AnaSayfamTest.startTrip(driverId, name);
        // tvUydu on the trip screen starts TabMenuSub2; settle then waits for its Connection task.
        trip.findViewById(R.id.tvUydu).performClick();
        TabMenuSub2 students = (TabMenuSub2) StartApp.next(trip);
        settle();
        return students;
    }

    @Test
    public void listsTheDriversStudents() throws Exception {
        ListView list = (ListView) openStudents("7", "Ahmet Yılmaz").findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("15 Ali Kaya 3-A", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("27 Ayşe Çelik 4-B", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
    }

    @Test
    public void driverWithoutStudentsShowsEmptyText() throws Exception {
        TabMenuSub2 students = openStudents("8", "Mehmet Demir");
        assertEquals(0, ((ListView) students.findViewById(R.id.list)).getAdapter().getCount());
        // Visible because onPostExecute attached it on success and the adapter is empty.
        assertEquals(View.VISIBLE, students.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void unreachableServerShowsError() throws Exception {
        // buildActivity creates the activity without running onCreate, so URL can be changed
        // before setup starts the request.
        ActivityController<TabMenuSub2> controller = Robolectric.buildActivity(TabMenuSub2.class);
        controller.get().URL = "http://unknown-host.example/student_list.php";
        controller.setup();
        settle();
        // The unknown host makes post() catch an IOException and return "fail", so onPostExecute
        // shows this alert.
        assertEquals("Hata Oluştu !", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }
}
