/*
 * Robolectric tests that drive the A_DeviceAdd flow from start to finish. setUp starts a
 * DeviceStub on a local port, points the app at it through system properties, and fakes the
 * phone's Wi-Fi scan results and one connected Wi-Fi network. The private helpers walk the tabs as
 * a user would, in the order toDeviceTab, toConnectTab, setUpDevice, joinUserWifi, and every wait
 * goes through run. run advances the paused main looper so posted timers fire, while the socket
 * threads keep working in real time. Other tests drive T_Socket directly to check which Handler
 * message codes follow which replies, check WifiItem's alarm command string, and read server state
 * with HTTP POSTs. connect and stateChanged play the system's part by broadcasting network state
 * changes.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.valtatec.prio.common.Utils;
import com.valtatec.prio.items.DeviceItem;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.items.WifiItem;
import com.valtatec.prio.socket.T_Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubs.AppDriver;
import stubs.DeviceStub;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddTest {
    /**
     * AP is the access point the flow picks; WPA is the capabilities string of every scan result
     * and must come back from getDeviceCAPA.
     */
    private static final String AP = "PrioA100_A100004", WPA = "[WPA2-PSK-CCMP][ESS]";
    /**
     * Reassigned when a test restarts the stub on the same port, so tearDown stops whichever
     * instance is current.
     */
    private DeviceStub device;
    private WifiManager wifi;

    @Before
    public void setUp() {
        AppDriver.freshServer();
        // mPrevPosition is static and so survives between tests in one JVM; resetting it starts
        // the dashboard on its first page.
        A_Main.mPrevPosition = 0;
        // With 0 the listening port is chosen at start and read back through port().
        device = DeviceStub.start(0);
        // T_Socket connects to the address and port in these properties, as the greet-and-hang-up
        // test shows by setting only the port.
        System.setProperty("prio.device.addr", "127.0.0.1");
        System.setProperty("prio.device.port", String.valueOf(device.port()));
        // The phone's radio: Wi-Fi on, not joined yet, these access points in range, one Wi-Fi network to bind.
        Context app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Two non-Prio networks and two Prio access points; toConnectTab asserts that only the two
        // Prio names are listed, AP first.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", WPA, -40, 2412),
                ShadowScanResult.newInstance("Neighbour", "02:00:00:00:00:02", WPA, -70, 2437),
                ShadowScanResult.newInstance(AP, "02:00:00:00:00:03", WPA, -50, 2462),
                ShadowScanResult.newInstance("PrioA1_A100003", "02:00:00:00:00:04", WPA, -60, 2462)));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing first leaves exactly one network, a connected Wi-Fi network with id 7, for the
        // app to find.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void addDeviceThroughAllTabs() throws Exception {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        A_DeviceAdd add = toConnectTab(main, "home-pass");

        ProgressBar bar = add.findViewById(R.id.f_device_add_tab5_progressBar);
        List<Integer> steps = new ArrayList<>();
        setUpDevice(add, () -> {
            // A value is recorded only when it differs from the last one, so steps holds the
            // distinct progress values in order; returning false keeps setUpDevice waiting for the
            // final socket message.
            if (steps.isEmpty() || steps.get(steps.size() - 1) != bar.getProgress()) steps.add(bar.getProgress());
            return false;
        });
        // Four jumps of 25 to 100%, one per accepted command; when ID is refused, the
        // answer-without-OK test sees the bar stop at 50% after RS and IP.
        assertEquals(Arrays.asList(0, 25, 50, 75, 100), steps);
        assertEquals("100%", text(add, R.id.f_device_add_tab5_text_progressBar));
        // Temperature typed in F (the "en" default): 95 F -> 35 C, -4 F -> -20 C (sent as "102000").
        assertEquals(Arrays.asList("<RS003500102000007000003000008000200000000000000000000000000000000000>",
                "<IP2030001130103001>", "<ID=HomeNet,home-pass,>", "<START>"), device.received());
        // Asked in C, the server returns 35 and -20, the two temperature limits typed in F on tab
        // 3.
        assertTrue(post("Product/GetSensorAlarm", "{\"NodeID\":\"A100004\",\"Unit\":\"C\"}")
                .contains("\"SensorID\":\"18\",\"Channel\":\"1\",\"ChannelName\":\"Temperature\",\"UpperAlarm\":35,\"LowerAlarm\":-20"));

        stateChanged(); // the system repeats "connected" on the device AP: no second device set-up
        joinUserWifi(add);
        stateChanged(); // and on the user's Wi-Fi: no second link of the node
        // Three real seconds on the user's Wi-Fi, with timers firing meanwhile, must add no fifth
        // command.
        long settle = System.currentTimeMillis() + 3000;
        run("a while on the user's Wi-Fi", () -> System.currentTimeMillis() > settle);
        assertEquals(4, device.received().size());
        List<String> ids = new ArrayList<>();
        for (DeviceItem d : Utils.GetDeviceList()) ids.add(d.getDeviceId() + " " + d.getDeviceName());
        // The new entry's id and name are the two parts of AP on either side of its underscore.
        assertEquals(Arrays.asList("A100001 Living room", "A100002 Office", "A100004 PrioA100"), ids);
        String userId = UserInfoItem.getInstance(add).getUserInfo("UserID");
        assertTrue(post("Product/GetProductInfoByUser", "{\"UserID\":\"" + userId + "\",\"UserType\":\"0\"}").contains("A100004"));

        add.findViewById(R.id.f_device_add_tab5_btn_next).performClick();
        A_Main dash = AppDriver.follow(A_Main.class);
        Instrumentation host = InstrumentationRegistry.getInstrumentation(); // it destroys the finished screen
        // The callbacks run in lifecycle order, pause, then stop, then destroy, so the later check
        // runs against a fully destroyed screen.
        host.callActivityOnPause(add);
        host.callActivityOnStop(add);
        host.callActivityOnDestroy(add);
        ViewPager devices = dash.findViewById(R.id.a_main_view_viewPager);
        // Three pages and three page marks, one for each device now listed.
        assertEquals(3, devices.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) dash.findViewById(R.id.a_main_layout_pageMark)).getChildCount());
        devices.setCurrentItem(2);
        run("last device page", () -> AppDriver.texts(dash).contains("PrioA100"));

        // For a second device the phone joins its access point: the closed screen must not set it up.
        int sent = device.received().size();
        connect("PrioA1_A100003", 9, 20);
        long end = System.currentTimeMillis() + 3000;
        run("a while on the next device's AP", () -> System.currentTimeMillis() > end);
        // Joining another Prio access point after the screen closed must send the device nothing.
        assertEquals(sent, device.received().size());
    }

    @Test
    public void unreachableDeviceOffersRetryAndBackRules() throws Exception {
        // The port is kept so that the restarted stub listens where the app's property still
        // points.
        int port = device.port();
        device.stop(); // the device is not listening yet
        A_DeviceAdd add = toConnectTab(AppDriver.logIn("demo@prio.test", "demo1234"), "home-pass");
        // While the connect stage is running, back only shows a wait toast.
        pressBack(add, "Please wait until device setup is finished.");

        joinAccessPoint(AP);
        View retry = add.findViewById(R.id.f_device_add_tab5_btn_Reconnect);
        run("refusal", () -> retry.getVisibility() == View.VISIBLE);
        assertTrue(text(add, R.id.f_device_add_tab5_text_socketMsg).startsWith("Could not connect to the device: "));
        // After the refusal no stage runs, so back asks for a second press instead.
        pressBack(add, "Press back again to cancel.");

        // Same port as before, so the Retry button reaches this stub without any change to the
        // properties.
        device = DeviceStub.start(port); // now it listens
        retry.performClick();
        // Retry shows the connecting text at once and starts again.
        assertEquals("Connecting to the device…", text(add, R.id.f_device_add_tab5_text_socketMsg));
        pressBack(add, "Please wait until device setup is finished.");
        setUpDevice(add, () -> false);
        assertTrue(device.isSetUp());
        joinUserWifi(add);

        assertFalse(add.isFinishing());
        add.onBackPressed(); // two presses leave once no stage runs (the interval uses the real clock)
        add.onBackPressed();
        assertTrue(add.isFinishing());
    }

    @Test
    public void answerWithoutOkStopsSetUpWithItsMessageAndRetryButton() throws Exception {
        // A comma in the password breaks the device's <ID=ssid,pass,> line, so it answers with an error.
        A_DeviceAdd add = toConnectTab(AppDriver.logIn("demo@prio.test", "demo1234"), "pa,ss");
        joinAccessPoint(AP);
        run("refused ID", () -> text(add, R.id.f_device_add_tab5_text_socketMsg).startsWith("ERR ID"));
        // Five seconds of fake time let pending timers fire, to show that nothing advances after
        // the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("50%", text(add, R.id.f_device_add_tab5_text_progressBar));
        assertEquals(3, device.received().size()); // RS, IP, ID: no START after a refusal
        assertFalse(device.isSetUp());
        assertEquals(View.VISIBLE, add.findViewById(R.id.f_device_add_tab5_btn_Reconnect).getVisibility());
        pressBack(add, "Press back again to cancel.");
        add.findViewById(R.id.f_device_add_tab5_btn_Reconnect).performClick(); // starts again from RS
        assertEquals("0%", text(add, R.id.f_device_add_tab5_text_progressBar));
    }

    @Test
    public void wifiItemAlarmCommandString() {
        WifiItem w = new WifiItem();
        // Eleven values for indices 0 to 10. Traced: 12.345 becomes 1234.5, truncated to 1234,
        // giving 001234; -1.5 becomes 150 with a leading 1, giving 100150; 10000 becomes 1000000,
        // which is seven digits.
        double[] alarms = {35, -20, 12.345, -1.5, -0.25, 0, 2000, 1500, 0, 0, 10000};
        for (int i = 0; i < alarms.length; i++) w.setAlarmList(i, alarms[i]);
        // x100, truncated, %06d; a negative's '-' becomes '1' (so 1500 and -500 look alike); >= 10000 overflows six digits.
        assertEquals("<RS" + "003500" + "102000" + "001234" + "100150" + "100025" + "000000" + "200000" + "150000" + "000000" + "000000"
                + "1000000>", w.getAlarm());
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a phone in German: 95 F typed on tab 3 must still be sent as 35 C
        // (95 - 32) x 5 / 9 = 35, and the text must use a point even under a German default;
        // finally restores the locale so later tests are not affected.
        try { assertEquals("35.0", Utils.GetOndoChanges("C", "95")); } finally { Locale.setDefault(before); }
    }

    @Test
    public void socketRoutesRepliesByLastSentType() throws Exception {
        List<String> got = new ArrayList<>();
        T_Socket socket = socket(got);
        // Code 8 with this text comes from the socket once it has connected.
        run("start", () -> got.contains("8:connection ready"));
        Thread.sleep(200); // the app waits 1 s after START before its first send
        // Each row holds the command, the type passed to sendString, and the expected start of the
        // newest message. The same <START> text is reported with code 7 when sent as ST and with
        // code 2 when sent as XX, so the code follows the type that was passed, not the text sent.
        String[][] sends = {{"<RS12>", "RS", "4:ERR RS"}, {"<IP2030001130103001>", "IP", "5:OK"}, {"<ID=HomeNet,pw,>", "ID", "6:OK"},
                {"<START>", "ST", "7:" + DeviceStub.VERSION}, {"<START>", "XX", "2:" + DeviceStub.VERSION}};
        for (String[] s : sends) {
            socket.sendString(s[0], s[1]);
            run(s[1] + " reply", () -> got.get(got.size() - 1).startsWith(s[2]));
        }
        // Code 0 reports the connection; the code 1 messages are the progress texts for the types
        // sent and the echoed START.
        assertTrue(got.toString(), got.containsAll(Arrays.asList("0:Connected to the device.", "1:Sending alarm settings…",
                "1:Sending server address…", "1:Sending Wi-Fi network name…", "1:Sending device settings…", "1:<START>")));
        device.stop(); // connection reset: the end of the link
        // Code 3 marks the end of the link.
        run("finish", () -> got.get(got.size() - 1).startsWith("3:"));
        assertFalse(socket.isConnected());
    }

    @Test
    public void socketEndsWhenTheDeviceGreetsAndHangsUp() throws Exception {
        // A device that greets before the app sends anything, then closes its side (FIN, not a reset).
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("prio.device.port", String.valueOf(peer.getLocalPort()));
            List<String> got = new ArrayList<>();
            T_Socket socket = socket(got);
            // Closing the accepted socket right after the greeting ends the stream normally; the
            // greeting arrives with code 2 because no command had been sent.
            try (Socket s = peer.accept()) { s.getOutputStream().write("hello\r\n".getBytes(StandardCharsets.UTF_8)); }
            run("hang-up", () -> got.stream().anyMatch(m -> m.startsWith("3:")));
            assertTrue(got.toString(), got.contains("2:hello"));
            assertFalse(socket.isConnected());
        }
    }

    @Test
    public void scanAfterPauseListsNewAccessPointsAndALowRowCanBePicked() {
        // The screen is rebuilt from the started intent through an ActivityController, so the test
        // can pause and resume it.
        shadowOf(AppDriver.logIn("demo@prio.test", "demo1234")).clickMenuItem(R.id.m_main_btn_add_device);
        ActivityController<A_DeviceAdd> screen = Robolectric.buildActivity(A_DeviceAdd.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        A_DeviceAdd add = toDeviceTab(screen.get(), "home-pass");
        RecyclerView list = add.findViewById(R.id.f_device_tab3_view_wifList);
        run("scan results", () -> list.getChildCount() > 0);
        screen.pause().resume(); // e.g. the screen went off and on
        List<ScanResult> many = new ArrayList<>();
        // Thirty access points named PrioA10_A100010 to PrioA10_A100039.
        for (int i = 10; i < 40; i++) many.add(ShadowScanResult.newInstance("PrioA10_A1000" + i, "02:00:00:00:01:" + i, WPA, -50, 2462));
        shadowOf(wifi).setScanResults(many);
        add.findViewById(R.id.f_device_add_tab3_btn_scan).performClick();
        // A count of 30 shows that the resumed screen's new scan replaced the earlier list.
        run("new scan", () -> list.getAdapter().getItemCount() == 30);
        list.scrollToPosition(29); // the user scrolls down to the last row and taps it
        // Only attached rows are children, so the last child shows row 29 once the scroll has laid
        // it out.
        run("last row", () -> text(list.getChildAt(list.getChildCount() - 1), R.id.ad_wifi_text_ssid).equals("PrioA10_A100039"));
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals("PrioA10_A100039 selected.", ShadowToast.getTextOfLatestToast());
        assertEquals("PrioA10_A100039", add.mWifiItem.getDeviceSSID());
    }

    private static T_Socket socket(List<String> got) {
        // The Handler is bound to the main looper, so messages land in got only while run or
        // idleFor drains that looper.
        T_Socket socket = new T_Socket(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message m) {
                // String.valueOf turns a null obj into "null" instead of throwing.
                got.add(m.what + ":" + String.valueOf(m.obj).trim());
            }
        });
        socket.start();
        return socket;
    }

    /** Opens A_DeviceAdd from the dashboard menu and goes through tabs 1-3 as a user, checking what each shows. */
    private A_DeviceAdd toConnectTab(A_Main main, String password) {
        shadowOf(main).clickMenuItem(R.id.m_main_btn_add_device);
        A_DeviceAdd add = toDeviceTab(AppDriver.follow(A_DeviceAdd.class), password);
        ViewPager pager = add.findViewById(R.id.a_device_viewPager);

        // Tab 2: the scan shows only the Prio access points.
        RecyclerView list = add.findViewById(R.id.f_device_tab3_view_wifList);
        run("scan results", () -> list.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(text(list.getChildAt(i), R.id.ad_wifi_text_ssid));
        assertEquals(Arrays.asList(AP, "PrioA1_A100003"), shown);
        // Next without a selection is refused with a toast and the pager stays on the scan tab.
        add.findViewById(R.id.f_device_add_tab3_btn_next).performClick();
        assertEquals("Please select a device.", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        assertEquals(AP + " selected.", ShadowToast.getTextOfLatestToast());
        assertEquals(WPA, add.mWifiItem.getDeviceCAPA());
        add.findViewById(R.id.f_device_add_tab3_btn_next).performClick();
        run("tab 3", () -> pager.getCurrentItem() == 2);

        // Tab 3: the node's thresholds in the unit setting ("en", nothing stored: F); temperature edited.
        ViewGroup grid = add.findViewById(R.id.f_device_add_tab4_layout_grid);
        run("thresholds", () -> grid.getChildCount() == 6);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            rows.add(text(row, R.id.f_device_add_tab4_item_text_channelname) + " " + text(row, R.id.f_device_add_tab4_item_text_data)
                    + " " + text(row, R.id.f_device_add_tab4_item_text_unit));
        }
        // The unit setting gives F: 30 °C x 9 / 5 + 32 = 86 °F and 10 °C gives 50 °F, the same
        // limits the manager test shows in °C.
        assertEquals(Arrays.asList("Temperature Max 86 °F", "Temperature Min 50 °F", "Humidity Max 70 %", "Humidity Min 30 %",
                "Fine dust 80 µg/m³", "CO2 2000 ppm"), rows);
        ((EditText) grid.getChildAt(0).findViewById(R.id.f_device_add_tab4_item_text_data)).setText("95");
        ((EditText) grid.getChildAt(1).findViewById(R.id.f_device_add_tab4_item_text_data)).setText("-4");
        add.findViewById(R.id.f_device_add_tab4_btn_next).performClick();
        run("tab 4", () -> pager.getCurrentItem() == 3);
        return add;
    }

    /** Goes through tab 1 of the opened A_DeviceAdd to the device scan. */
    private A_DeviceAdd toDeviceTab(A_DeviceAdd add, String password) {
        ViewPager pager = add.findViewById(R.id.a_device_viewPager);

        // Tab 1: no network yet, then the phone joins HomeNet and the user taps the Wi-Fi button.
        assertEquals("Not connected to Wi-Fi", text(add, R.id.f_device_add_tab1_text_wifiSSID));
        // Without a joined network, tab 1's Next only shows a toast and the pager stays on page 0.
        add.findViewById(R.id.f_device_add_tab1_btn_next).performClick();
        assertEquals("Not connected to Wi-Fi", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        // HomeNet must be joined before the Wi-Fi button can copy its name into the field.
        connect("HomeNet", 3, 72);
        add.findViewById(R.id.f_device_add_tab1_btn_wifiSSID).performClick();
        assertEquals("HomeNet", text(add, R.id.f_device_add_tab1_text_wifiSSID));
        ((EditText) add.findViewById(R.id.f_device_add_tab1_text_wifiPASS)).setText(password);
        add.findViewById(R.id.f_device_add_tab1_btn_next).performClick();
        run("tab 2", () -> pager.getCurrentItem() == 1);
        return add;
    }

    /** Tab 4's device stage: the app asks to join the device AP, the radio joins, the socket runs to 100%. */
    private void setUpDevice(A_DeviceAdd add, BooleanSupplier sample) {
        joinAccessPoint(AP);
        // The sample is polled before the final text is checked, so it sees the progress values as
        // they change.
        run("device set up", () -> sample.getAsBoolean()
                || text(add, R.id.f_device_add_tab5_text_socketMsg).equals("Device configured. Connecting to your Wi-Fi…"));
    }

    /** Tab 4's last stage: back on the user's Wi-Fi, the node is linked and the complete layout shows. */
    private void joinUserWifi(A_DeviceAdd add) {
        joinAccessPoint("HomeNet");
        run("complete", () -> add.findViewById(R.id.f_device_add_tab5_layout_complete).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.findViewById(R.id.f_device_add_tab5_layout_progress).getVisibility());
    }

    /** Waits for the app to ask the radio to join ssid, then joins it. */
    private void joinAccessPoint(String ssid) {
        // Cleared first, so a toast left over from an earlier join of the same name cannot satisfy
        // the wait.
        ShadowToast.reset();
        run("join " + ssid, () -> ("Connecting to " + ssid + "…").equals(ShadowToast.getTextOfLatestToast()));
        // The app's request shows up as the last enabled network; its configuration holds the SSID
        // in quotes, as WifiConfiguration stores it.
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        WifiConfiguration asked = shadowOf(wifi).getWifiConfiguration(last.first);
        assertEquals("\"" + ssid + "\"", asked.SSID);
        // The joined network keeps the id the app was given, so the app can recognise it as the
        // one it asked for.
        connect(ssid, last.first, "HomeNet".equals(ssid) ? 72 : 20);
    }

    /** The radio is on ssid now, and the system says so. */
    private void connect(String ssid, int networkId, int linkSpeed) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setLinkSpeed(linkSpeed);
        shadowOf(wifi).setConnectionInfo(info);
        stateChanged();
    }

    private static void stateChanged() {
        // Nothing else tells the app's receivers that the connection info changed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private static void pressBack(A_DeviceAdd add, String toast) {
        add.onBackPressed();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** Like AppDriver.waitFor, but also lets the screens' timers (postDelayed) fall due. */
    private static void run(String what, BooleanSupplier condition) {
        // The 15 s limit is in real time. Each round moves fake time on by 100 ms, so delayed
        // posts fall due, then sleeps 5 ms so socket threads can run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static String text(Object root, int id) {
        // Accepts either a row View or the screen itself, since both are searched by id.
        View v = root instanceof View ? ((View) root).findViewById(id) : ((A_DeviceAdd) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Reads the REST stand-in's state as the app would ask it. */
    private static String post(String route, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "/RestFulAPI/AP/api/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        // HttpURLConnection throws from getInputStream on an error status, so a failed route fails
        // the test here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
