package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtatec.prio.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import stubs.AppDriver;
import stubs.PrioServer;

@RunWith(RobolectricTestRunner.class)
public class ZoneTest {
    private A_Main main;

    @Before
    public void setUp() {
        // freshServer drops users, links and thresholds that an earlier test changed, and points
        // prio.host at the new server again.
        AppDriver.freshServer();
        // These fields are static and outlive a test's application, so they are set back before
        // each log-in.
        A_Main.mPrevPosition = 0;
        A_Main.mIsWeather = false;
        main = AppDriver.logIn("demo@prio.test", "demo1234");
    }

    /** Drawer item "Location" on the dashboard. */
    private A_ZoneManager openZones() {
        ((NavigationView) main.findViewById(R.id.a_main_nav_view)).getMenu().performIdentifierAction(R.id.m_main_nav_location, 0);
        return AppDriver.follow(A_ZoneManager.class);
    }

    /** The user leaves a screen and comes back to it (pause, stop, restart, start, resume). */
    private static void comeBack(Activity screen) {
        // Driving the full lifecycle by hand lets the tests check the zone list only after the
        // screen's restart and resume path has run.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(screen);
        in.callActivityOnStop(screen);
        in.callActivityOnRestart(screen);
        in.callActivityOnStart(screen);
        in.callActivityOnResume(screen);
    }

    private static int rows(Activity screen, int list) {
        RecyclerView view = screen.findViewById(list);
        // Counts laid-out child views, not adapter items, so a long list reports only the rows
        // that fit on screen; with no adapter set yet it reports 0.
        return view.getAdapter() == null ? 0 : view.getChildCount();
    }

    private static A_ZoneManagerAdd searchFor(A_ZoneManager zones, String place) {
        zones.findViewById(R.id.a_zone_manager_btn_addZone).performClick();
        A_ZoneManagerAdd add = AppDriver.follow(A_ZoneManagerAdd.class);
        ((EditText) add.findViewById(R.id.a_zone_manager_add_edit_location)).setText(place);
        add.findViewById(R.id.a_zone_manager_add_btn_search).performClick();
        // Returns as soon as search is tapped; callers wait for the result rows themselves.
        return add;
    }

    private static void deleteFirst(A_ZoneManager zones, int answer) {
        // With the shadow reset, getLatestAlertDialog stays null until this delete opens its
        // dialog, so a dialog left over from earlier cannot satisfy the wait.
        ShadowAlertDialog.reset();
        ((RecyclerView) zones.findViewById(R.id.a_zone_manager_rec_zoneList)).getChildAt(0).findViewById(R.id.ad_zone_btn_del).performClick();
        AppDriver.waitFor("delete confirm", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this zone?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(answer).performClick();
    }

    @Test
    public void searchedPlaceIsSavedListedAndDeletedAfterConfirm() {
        A_ZoneManager zones = openZones();
        assertEquals(0, rows(zones, R.id.a_zone_manager_rec_zoneList));

        A_ZoneManagerAdd add = searchFor(zones, "busan");
        // The server lowercases the query and every place name, so "busan" matches "Busan".
        AppDriver.waitFor("search results", () -> rows(add, R.id.a_zone_manager_add_rec_zoneList) == 1);
        // A result row shows its short name and long name on separate lines; the whole screen text
        // is the failure message.
        assertTrue(AppDriver.texts(add), AppDriver.texts(add).contains("Busan\nBusan, South Korea\n"));
        ((RecyclerView) add.findViewById(R.id.a_zone_manager_add_rec_zoneList)).getChildAt(0).performClick();
        assertEquals("Busan selected.", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.a_zone_manager_add_btn_next).performClick();
        assertTrue(add.isFinishing());
        // The saved latitude comes from the search result's lat field, compared within 1e-6.
        assertEquals(35.1796, Utils.GetZoneList().get(0).getZoneLat(), 1e-6);

        comeBack(zones);
        AppDriver.waitFor("zone row", () -> AppDriver.texts(zones).contains("Busan, South Korea"));

        deleteFirst(zones, DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("zone removed", () -> !AppDriver.texts(zones).contains("Busan"));
        assertEquals(0, Utils.GetZoneList().size());
    }

    /** Scrolls a list to its end, taps its last row and tells whether that row is highlighted. */
    private static boolean tapLast(RecyclerView list) {
        // 10000 px is more than any of these lists is tall, so the list stops at its end.
        list.scrollBy(0, 10000);
        AppDriver.waitFor("scrolled to the end", () -> list.getChildCount() > 0);
        View last = list.getChildAt(list.getChildCount() - 1);
        last.performClick();
        // A background that is not a ColorDrawable makes this cast throw.
        return ((ColorDrawable) last.getBackground()).getColor() == Color.TRANSPARENT;
    }

    @Test
    @Config(qualifiers = "w426dp-h320dp-small-land") // a small phone held sideways: a few rows fit
    public void lastRowsOfLongSearchResultsAndZoneListArePicked() throws Exception {
        // A run whose data file has seven places named New York.
        JsonObject data = JsonParser.parseString(Files.readString(PrioServer.DEFAULT_DATA)).getAsJsonObject();
        JsonArray places = data.getAsJsonArray("places");
        // Appends six more copies of the fourth place, so a search matching it returns seven rows,
        // more than fit on this screen.
        for (int i = 0; i < 6; i++) places.add(places.get(3));
        Path file = Files.createTempFile("server-data", ".json");
        Files.writeString(file, data.toString());
        // Port 0 lets the system pick a free port.
        PrioServer server = PrioServer.start(0, file);
        // Points the app at this server for the rest of the test; the next setUp's freshServer
        // points it back.
        System.setProperty("prio.host", server.baseUrl());
        try {
            A_ZoneManager zones = openZones();
            // Each pass adds the last of the matching rows, building a zone list that is longer
            // than the screen.
            for (int i = 0; i < 7; i++) {
                A_ZoneManagerAdd add = searchFor(zones, "york");
                AppDriver.waitFor("search results", () -> rows(add, R.id.a_zone_manager_add_rec_zoneList) > 0);
                assertTrue(tapLast(add.findViewById(R.id.a_zone_manager_add_rec_zoneList)));
                add.findViewById(R.id.a_zone_manager_add_btn_next).performClick();
            }
            comeBack(zones);
            // Only rows on screen are counted, so waiting for any row stands in for waiting for
            // all seven.
            AppDriver.waitFor("zone rows", () -> rows(zones, R.id.a_zone_manager_rec_zoneList) > 0);
            assertTrue(tapLast(zones.findViewById(R.id.a_zone_manager_rec_zoneList)));
        } finally {
            server.stop();
            Files.delete(file);
        }
    }

    @Test
    public void emptySearchAndMissingPickAreRefusedAndCancelledDeleteKeepsZone() {
        A_ZoneManager zones = openZones();
        // An empty place is refused with a toast before any search runs.
        A_ZoneManagerAdd add = searchFor(zones, "");
        assertEquals("Please enter a place to search for.", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.a_zone_manager_add_btn_next).performClick();
        assertEquals("Please select a place from the list.", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing() && Utils.GetZoneList().isEmpty());

        add = searchFor(zones, "Jeju");
        // A final copy is needed for the lambda because add is reassigned.
        A_ZoneManagerAdd jeju = add;
        AppDriver.waitFor("search results", () -> rows(jeju, R.id.a_zone_manager_add_rec_zoneList) == 1);
        ((RecyclerView) add.findViewById(R.id.a_zone_manager_add_rec_zoneList)).getChildAt(0).performClick();
        add.findViewById(R.id.a_zone_manager_add_btn_next).performClick();
        comeBack(zones);
        AppDriver.waitFor("zone row", () -> rows(zones, R.id.a_zone_manager_rec_zoneList) == 1);

        deleteFirst(zones, DialogInterface.BUTTON_NEGATIVE);
        // The dialog must still exist here, since deleteFirst showed it; only its showing state
        // changes.
        AppDriver.waitFor("dialog closed", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(AppDriver.texts(zones).contains("Jeju-si, Jeju, South Korea"));
        // Cancelling leaves the stored list untouched, not only the row on screen.
        assertEquals(1, Utils.GetZoneList().size());
    }
}
