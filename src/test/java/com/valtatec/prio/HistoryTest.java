/*
 * Robolectric tests that drive the app against a local test server through AppDriver and check
 * three screens: the live readings screen (A_RealData), the channel history web page
 * (A_DataHistory) and the alarm history list. setUp gives every test a fresh server, the dashboard
 * at page 0 with weather off, the Celsius unit and granted location permissions. liveData logs in,
 * feeds a GPS fix, waits for the dashboard weather and then opens live data, so the live screen
 * has an address and weather to show. The history tests build A_DataHistory directly with the
 * extras the live screen sends. They then act as the WebView would, calling its JavaScript bridge
 * from a separate thread and calling its WebViewClient callbacks by hand.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.items.ZoneItem;
import com.valtatec.prio.preferences.SettingPreferences;
import com.valtatec.prio.web.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import stubs.AppDriver;
import stubs.PrioServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Before
    public void setUp() {
        AppDriver.freshServer();
        // mPrevPosition and mIsWeather are static on A_Main and set through the class, so each
        // test resets them here. The unit is fixed to C because the readings asserted below are in
        // °C.
        A_Main.mPrevPosition = 0;
        A_Main.mIsWeather = false;
        SettingPreferences.getPreferences().put("SETTING_ONDO", "C");
        // Both location permissions are granted up front, since liveData depends on the dashboard
        // taking the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Logs in, lets the dashboard get a fix in Seoul (then saves a zone, Busan) and taps its live data button. */
    private static A_RealData liveData(boolean zone) {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        // A GPS fix at 37.56, 126.97 is pushed through the shadow LocationManager; the live screen
        // later shows it as "Seoul, South Korea".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.56);
        fix.setLongitude(126.97);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        RecyclerView weather = main.findViewById(R.id.a_main_content_layout_weatherList);
        // Waiting until the dashboard weather list holds exactly one item means the fix has been
        // used before the live data button is tapped.
        AppDriver.waitFor("dashboard weather", () -> weather.getAdapter() != null && weather.getAdapter().getItemCount() == 1);
        if (zone) {
            // The zone list is replaced outright with Busan alone. The live screen's weather list
            // then has the fix plus one zone, which makes the two rows checked in the first test.
            ZoneItem busan = new ZoneItem(); // as the zone screens save it
            busan.setZoneLat(35.18);
            busan.setZoneLon(129.07);
            Utils.SetZoneList(new ArrayList<>(List.of(busan)));
        }
        main.findViewById(R.id.a_main_btn_realdata).performClick();
        // The click starts A_RealData, and the started activity is what this helper returns.
        return AppDriver.follow(A_RealData.class);
    }

    private static Intent nextStarted() {
        // Each call takes one recorded activity start off the application's queue, so a second
        // call sees the next start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String cellText(View cell, int id) {
        // The view at id must be a TextView, or the cast fails.
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** Channel name, value and unit of each grid cell, "" for a filler cell. */
    private static String cells(GridLayout grid) {
        StringBuilder out = new StringBuilder();
        // The result has one entry per grid child, each ending in '|'. A cell with no data text
        // counts as a filler and adds an empty entry, so three channels plus a filler give
        // "A|B|C||".
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            out.append(cell.findViewById(R.id.a_real_data_item_text_data) == null ? "" : cellText(cell, R.id.a_real_data_item_text_channelname)
                    + " " + cellText(cell, R.id.a_real_data_item_text_data) + " " + cellText(cell, R.id.a_real_data_item_text_unit)).append('|');
        }
        return out.toString();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show the weather list under the grid
    public void liveReadingsShowEachChannelFollowThePageAndOpenTheChannelHistory() {
        // This test uses the first page, node A100001 with four channels, and the second page,
        // node A100002 with two channels, with the Busan zone saved.
        A_RealData real = liveData(true);
        assertEquals("Seoul, South Korea", ((TextView) real.findViewById(R.id.a_real_data_text_address)).getText().toString());
        GridLayout grid = real.findViewById(R.id.a_real_data_layout_grid);
        AppDriver.waitFor("Living room channels", () -> grid.getChildCount() == 4);
        assertEquals("Temperature 23.4 °C|Humidity 48 %|Fine dust 35 µg/m³|CO2 812 ppm|", cells(grid));
        // The grid has two columns, so four channels fill exactly two rows.
        assertEquals(2, grid.getRowCount());
        TextView value = grid.getChildAt(0).findViewById(R.id.a_real_data_item_text_data);
        // The value text carries its channel icon as the left compound drawable, which is index 0.
        assertEquals(R.drawable.ic_temperature, shadowOf(value.getCompoundDrawables()[0]).getCreatedFromResId());

        RecyclerView weather = real.findViewById(R.id.a_real_data_rec_weatherList);
        // There are two weather rows, one for the Seoul fix and one for the saved Busan zone, each
        // with its own temperature.
        AppDriver.waitFor("weather of the fix and the zone", () -> weather.getChildCount() == 2);
        String shown = AppDriver.texts(real);
        assertTrue(shown, shown.contains("Seoul, South Korea") && shown.contains("21.5°C") && shown.contains("Busan, South Korea") && shown.contains("19°C"));

        ((ViewPager) real.findViewById(R.id.a_real_data_view_viewPager)).setCurrentItem(1);
        // Moving the ViewPager to page 1 refills the same grid with the second node's channels;
        // the count drops from 4 to 2.
        AppDriver.waitFor("Office channels", () -> grid.getChildCount() == 2);
        assertEquals("Temperature 19.8 °C|Humidity 61 %|", cells(grid));
        // Two channels fit in one row of two.
        assertEquals(1, grid.getRowCount());
        LinearLayout marks = real.findViewById(R.id.a_real_data_layout_pageMark);
        // After the page change the first bullet shows the plain drawable and the second shows the
        // active one.
        assertEquals(R.drawable.ic_btn_real_carousel_bullet, shadowOf(marks.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_btn_real_carousel_bullet_active, shadowOf(marks.getChildAt(1).getBackground()).getCreatedFromResId());

        // Tapping the second cell (Humidity) on page 1 starts A_DataHistory with the node id and
        // the channel number, both as string extras; the channel is "2", not an int.
        grid.getChildAt(1).performClick();
        Intent history = nextStarted();
        assertEquals(A_DataHistory.class.getName(), history.getComponent().getClassName());
        assertEquals("A100002", history.getStringExtra("NodeID"));
        assertEquals("2", history.getStringExtra("Channel"));
    }

    @Test
    public void gridHasHalfAsManyRowsAsChannelsAndAFillerForAnOddCount() throws Exception {
        // A run whose data file gives the Office model (PrioA10) a third channel.
        JsonObject data = JsonParser.parseString(Files.readString(PrioServer.DEFAULT_DATA)).getAsJsonObject();
        JsonObject models = data.getAsJsonObject("models");
        models.getAsJsonArray("PrioA10").add(models.getAsJsonArray("PrioA100").get(2));
        data.getAsJsonObject("nodes").getAsJsonObject("A100002").getAsJsonObject("readings").addProperty("3", 17);
        Path file = Files.createTempFile("server-data", ".json");
        Files.writeString(file, data.toString());
        // A second server serves the edited file. The app sends its requests to the host in the
        // prio.host system property, so it now reaches this server.
        PrioServer server = PrioServer.start(0, file);
        System.setProperty("prio.host", server.baseUrl());
        try {
            A_RealData real = liveData(false);
            GridLayout grid = real.findViewById(R.id.a_real_data_layout_grid);
            AppDriver.waitFor("four channels", () -> grid.getChildCount() == 4);
            assertEquals(2, grid.getRowCount());
            // Page 0 still has four channels in two full rows, so no filler entry appears.
            assertFalse(cells(grid).contains("||"));
            ((ViewPager) real.findViewById(R.id.a_real_data_view_viewPager)).setCurrentItem(1);
            // The wait is on the cell text, not the child count. The grid holds four children both
            // before the page change and after it (three channels plus one filler).
            AppDriver.waitFor("three channels", () -> cells(grid).contains("Fine dust 17"));
            assertEquals(2, grid.getRowCount());
            // Three channels need two rows, and the empty fourth cell shows as a trailing empty
            // entry.
            assertEquals("Temperature 19.8 °C|Humidity 61 %|Fine dust 17 µg/m³||", cells(grid));
        } finally {
            // The server is stopped and the file deleted even when an assertion above fails.
            server.stop();
            Files.delete(file);
        }
    }

    @Test
    public void dataHistoryLoadsTheChannelPageAndItsPickersAndBackWalkThePages() throws InterruptedException {
        // The language and unit are set so the loaded URL carries them as Lang=ko and Unit=F.
        SettingPreferences.getPreferences().put("SETTING_LANGUAGE", "ko");
        SettingPreferences.getPreferences().put("SETTING_ONDO", "F");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), A_DataHistory.class)
                .putExtra("NodeID", "A100001").putExtra("Channel", "1"); // as the live data screen sends it
        A_DataHistory screen = Robolectric.buildActivity(A_DataHistory.class, open).setup().get();
        WebView web = screen.findViewById(R.id.a_data_history_webview);
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadedUrl();
        // This is the default zone's raw offset in whole hours, as the expected URL carries it.
        // Daylight saving is not included, and integer division truncates, so UTC+9 gives 9 and
        // UTC+5:30 gives 5.
        int tz = TimeZone.getDefault().getRawOffset() / 3600000;
        assertEquals(AppDriver.server().baseUrl() + "/Statistics/Record/?NodeID=A100001&Lang=ko&Timezone=" + tz + "&Channel=1&Unit=F", url);
        // This entry records the loaded page in the shadow's history, so back navigation has a
        // base entry.
        page.pushEntryToHistory(url); // the WebView engine shows the page

        // The page reaches the app only through the object registered under the name "Android".
        assertTrue(page.getJavascriptInterface("Android") instanceof JavaScriptInterface);
        JavaScriptInterface android = (JavaScriptInterface) page.getJavascriptInterface("Android");
        // The picker opens on the date the page passed, here day 2 of May 2024.
        fromPage(() -> android.ShowDatePicker("2024-05-02", "setDate")); // the page's date field
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(date.isShowing());
        assertEquals(2, date.getDatePicker().getDayOfMonth());
        // updateDate takes a zero-based month, so 4 means May and the picker now holds 2024-05-01.
        date.updateDate(2024, 4, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("date callback", () -> page.getLastLoadedUrl().startsWith("javascript:"));
        // Confirming loads a javascript: URL that calls the callback the page named, with the
        // picked date quoted and each dash escaped by a backslash.
        assertEquals("javascript:setDate('2024\\-05\\-01')", page.getLastLoadedUrl());

        // The page passes an empty initial time; the test sets 12:00 itself before confirming.
        fromPage(() -> android.ShowTimePicker("", "setFrom")); // the page's time field
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(time.isShowing());
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("time callback", () -> page.getLastLoadedUrl().contains("setFrom"));
        // Minutes are not zero-padded, so 12:00 comes back as 12\:0, with the colon escaped.
        assertEquals("javascript:setFrom('12\\:0')", page.getLastLoadedUrl());

        // With two entries in the history, the first back press goes back in the WebView and the
        // second finishes the screen.
        page.pushEntryToHistory(url + "&Date=2024-05-01&From=12:0"); // where the page's callbacks take it

        screen.onBackPressed();
        // The first back press only navigates the WebView, so the activity is not finishing yet.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** Calls the page's bridge as the WebView does: from its own thread. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // The call runs on a new thread, and join waits for it. Draining the main looper
        // afterwards runs anything the bridge posted to the UI thread, such as showing a dialog,
        // before the test looks for it.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dataHistoryPageShowsOneSpinnerAtATimeAndRefusesAnUntrustedCertificate() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), A_DataHistory.class)
                .putExtra("NodeID", "A100001").putExtra("Channel", "1");
        // The activity is built with the same extras as in the previous test and then used only
        // for its WebView.
        WebView web = Robolectric.buildActivity(A_DataHistory.class, open).setup().get().findViewById(R.id.a_data_history_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = shadowOf(web).getLastLoadedUrl();
        client.onPageStarted(web, url, null); // a redirect starts the page twice before it finishes
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageStarted(web, url + "&Date=2024-05-01", null);
        shadowOf(Looper.getMainLooper()).idle();
        client.onPageFinished(web, url + "&Date=2024-05-01");
        // After the finish, no dialog the screen has shown may still be showing, so the second
        // start must not leave an extra one open.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());

        boolean[] answer = new boolean[2]; // proceeded, cancelled
        // The positive button of the dialog the error raises must still cancel the load and never
        // proceed.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { answer[0] = true; }
            @Override public void cancel() { answer[1] = true; }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer[0]);
        assertTrue(answer[1]);
    }

    @Test
    public void alarmHistoryListsEachAlarmOfTheNode() {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        // The alarm item in the dashboard's menu opens A_AlarmHistory.
        shadowOf(main).clickMenuItem(R.id.m_main_btn_alarm);
        A_AlarmHistory alarms = AppDriver.follow(A_AlarmHistory.class);
        RecyclerView list = alarms.findViewById(R.id.a_alarm_history_rec_alarmList);
        // The server data holds three alarms for this node.
        AppDriver.waitFor("alarm rows", () -> list.getChildCount() == 3);
        // Rows are expected newest first, by date and then time.
        String[][] rows = {
                {"2024-05-02", "09:40:00", "[A100001] Humidity 27% is below the limit 30%"},
                {"2024-05-02", "03:05:00", "[A100001] CO2 2150ppm is above the limit 2000ppm"},
                {"2024-05-01", "14:20:00", "[A100001] Temperature 31.2°C is above the limit 30°C"}};
        // Each row's icon follows the alarm's channel: humidity, then CO2, then temperature.
        int[] icons = {R.drawable.ic_humidity_alarm, R.drawable.ic_co2_alarm, R.drawable.ic_temperature_alarm};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], cellText(row, R.id.ad_alarm_history_text_date));
            assertEquals(rows[i][1], cellText(row, R.id.ad_alarm_history_text_time));
            assertEquals(rows[i][2], cellText(row, R.id.ad_alarm_history_text_alarm_title));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ad_alarm_history_img_alarm)).getDrawable()).getCreatedFromResId());
        }
    }
}
