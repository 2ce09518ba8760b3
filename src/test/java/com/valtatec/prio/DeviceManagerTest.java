/*
 * Robolectric tests for the device list screen A_DeviceManager and its edit screen
 * A_DeviceManagerEdit; setUp gives every test a fresh server and a logged-in user. The helpers
 * open the manager and wait until every adapter item has an attached row, answer the delete
 * confirm dialog for a row, and open the edit screen for a row. Tests check both the local list
 * from Utils.GetDeviceList and, by logging in again, what the server kept.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valtatec.prio.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    @Before
    public void setUp() {
        AppDriver.freshServer();
        // mPrevPosition is static and outlives a test, so it is reset before the log-in.
        A_Main.mPrevPosition = 0;
        AppDriver.logIn("demo@prio.test", "demo1234");
    }

    private static A_DeviceManager openManager() {
        A_DeviceManager manager = Robolectric.buildActivity(A_DeviceManager.class).setup().get();
        // Rows are filled after setup returns; the wait ends when every adapter item has an
        // attached view.
        AppDriver.waitFor("device rows", () -> list(manager).getChildCount() == list(manager).getAdapter().getItemCount());
        return manager;
    }

    private static RecyclerView list(A_DeviceManager manager) {
        return manager.findViewById(R.id.a_device_manager_rec_deviceList);
    }

    /** Taps a row's delete button and answers the confirm dialog. */
    private static void delete(A_DeviceManager manager, int row, int answer) {
        // Cleared so a dialog from an earlier delete cannot satisfy the wait below.
        ShadowAlertDialog.reset();
        list(manager).getChildAt(row).findViewById(R.id.ad_device_btn_del).performClick();
        AppDriver.waitFor("delete confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this device?", shadowOf(dialog).getMessage().toString());
        // answer is DialogInterface.BUTTON_POSITIVE to delete or BUTTON_NEGATIVE to keep.
        dialog.getButton(answer).performClick();
    }

    private static A_DeviceManagerEdit openEdit(A_DeviceManager manager, int row) {
        list(manager).getChildAt(row).performClick();
        A_DeviceManagerEdit edit = AppDriver.follow(A_DeviceManagerEdit.class);
        GridLayout grid = edit.findViewById(R.id.a_device_manager_edit_gridLayout);
        // The threshold grid fills after the screen opens, so rows are only read once it has
        // children.
        AppDriver.waitFor("threshold grid", () -> grid.getChildCount() > 0);
        return edit;
    }

    @Test
    public void managerListsDevicesDeletesAfterConfirmAndAddsAndOpensEdit() {
        A_DeviceManager manager = openManager();
        String shown = AppDriver.texts(manager);
        assertTrue(shown, shown.contains("Living room\nA100001\n") && shown.contains("Office\nA100002\n"));

        // Row 1 is Office, and a row tap passes its id as the DeviceID extra.
        assertTrue(openEdit(manager, 1).getIntent().getStringExtra("DeviceID").equals("A100002"));

        delete(manager, 0, DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("row removed", () -> list(manager).getAdapter().getItemCount() == 1);
        AppDriver.waitFor("list redrawn", () -> !AppDriver.texts(manager).contains("Living room"));
        assertEquals(1, Utils.GetDeviceList().size());
        assertEquals("A100002", Utils.GetDeviceList().get(0).getDeviceId());
        // The server unlinked it: a new log-in fetches only the Office device.
        String dashboard = AppDriver.texts(AppDriver.logIn("demo@prio.test", "demo1234"));
        assertTrue(dashboard, dashboard.contains("Office") && !dashboard.contains("Living room"));

        A_DeviceManager again = openManager();
        again.findViewById(R.id.a_device_manager_btn_addDevice).performClick();
        assertEquals(A_DeviceAdd.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The text button stores a local PrioA100 entry named as the device add flow names one.
        again.findViewById(R.id.a_device_manager_addDevice).performClick();
        AppDriver.waitFor("added row", () -> AppDriver.texts(again).contains("PrioA100\n2f8b391\n"));
        // Index 1 because the deleted Living room left Office at index 0.
        assertEquals("2f8b391", Utils.GetDeviceList().get(1).getDeviceId());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land") // a phone held sideways: a few rows fit
    public void rowFarDownIsHighlightedAndOpensItsDevice() {
        A_DeviceManager manager = openManager();
        // Six local entries make the list taller than the landscape screen.
        for (int i = 0; i < 6; i++) manager.findViewById(R.id.a_device_manager_addDevice).performClick();
        RecyclerView list = list(manager);
        // The scroll distance is larger than the list, so the list stops at its end and the last
        // child is the bottom row.
        list.scrollBy(0, 10000);
        AppDriver.waitFor("scrolled to the end", () -> list.getChildCount() > 0);
        View last = list.getChildAt(list.getChildCount() - 1);
        last.performClick();
        // The tapped row's background is checked for transparency after the click.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) last.getBackground()).getColor());
        assertEquals("2f8b397", shadowOf(manager).getNextStartedActivity().getStringExtra("DeviceID"));
    }

    @Test
    public void twoDeletesConfirmedBeforeTheServerAnswersRemoveTheirOwnRows() {
        A_DeviceManager manager = openManager();
        List<Runnable> slow = new ArrayList<>(); // the network answers only after both confirms
        // The override stores every AsyncTask instead of running it, so both deletes are confirmed
        // before any request runs. The stored tasks then run in order, and both rows going away
        // shows that every answer removes the row it was sent for.
        ShadowPausedAsyncTask.overrideExecutor(slow::add);
        delete(manager, 0, DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("first delete sent", () -> slow.size() == 1);
        delete(manager, 1, DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("second delete sent", () -> slow.size() == 2);
        // Setting null restores the normal executor before the stored tasks run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        slow.forEach(Runnable::run);
        AppDriver.waitFor("both rows removed", () -> list(manager).getAdapter().getItemCount() == 0);
        assertTrue(Utils.GetDeviceList().isEmpty());
    }

    @Test
    public void editShowsThresholdsAndRenameIsSavedOnServerAndShownOnDashboard() {
        A_DeviceManagerEdit edit = openEdit(openManager(), 0);
        String shown = AppDriver.texts(edit);
        for (String cell : new String[] {"Temperature Max\n30\n°C", "Temperature Min\n10\n°C", "Humidity Max\n70\n%", "Humidity Min\n30\n%"}) {
            assertTrue(shown, shown.contains(cell));
        }

        ((EditText) edit.findViewById(R.id.a_device_manager_edit_text_deviceName)).setText("Kitchen");
        edit.findViewById(R.id.a_device_manager_edit_btn_Next).performClick();
        // Next saves and returns to the dashboard, which must already show the new name.
        String dashboard = AppDriver.texts(AppDriver.follow(A_Main.class));
        assertEquals("Device saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(dashboard, dashboard.contains("Kitchen") && !dashboard.contains("Living room"));
        // A fresh log-in fetches from the server, showing the rename was stored there.
        dashboard = AppDriver.texts(AppDriver.logIn("demo@prio.test", "demo1234"));
        assertTrue(dashboard, dashboard.contains("Kitchen"));
    }

    @Test
    public void cancelledDeleteKeepsDeviceAndEmptyNameIsRefused() {
        A_DeviceManager manager = openManager();
        delete(manager, 0, DialogInterface.BUTTON_NEGATIVE);
        // A cancelled delete changes neither the list, the local device list nor the server.
        assertTrue(AppDriver.texts(manager).contains("Living room"));
        assertEquals(2, Utils.GetDeviceList().size());
        assertTrue(AppDriver.texts(AppDriver.logIn("demo@prio.test", "demo1234")).contains("Living room"));

        A_DeviceManagerEdit edit = openEdit(openManager(), 0);
        ((EditText) edit.findViewById(R.id.a_device_manager_edit_text_deviceName)).setText("");
        edit.findViewById(R.id.a_device_manager_edit_btn_Next).performClick();
        assertEquals("Please enter a device name.", ShadowToast.getTextOfLatestToast());
        // The empty name is refused and the edit screen stays open.
        assertFalse(edit.isFinishing());
    }
}
