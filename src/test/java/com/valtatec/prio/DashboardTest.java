/*
 * Checks the main dashboard against the server: the device pager and its page marks, the drawer
 * header, the weather list for the current location and saved zones, the screen for a user with no
 * devices, drawer and menu navigation, recreation, double back to exit and the temperature unit
 * rules. setUp resets A_Main's static page position and weather flag, which would otherwise carry
 * over between tests run in one process, and grants location permissions. Screens opened by clicks
 * are read from the intents the clicks start.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.valtatec.prio.common.Utils;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.SettingPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Before
    public void setUp() {
        AppDriver.freshServer();
        // Static fields, so they are reset for every test; the pager test sets the position on
        // purpose.
        A_Main.mPrevPosition = 0;
        A_Main.mIsWeather = false;
        // Both location permissions are granted up front, so the dashboard can ask for a fix
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Saves a zone the way the zone search screen does: search, pick the first place, add. */
    private static void addZone(String name) {
        // Each call saves one zone, so two calls give two zone cards besides the one for the
        // current location.
        A_ZoneManagerAdd add = Robolectric.buildActivity(A_ZoneManagerAdd.class).setup().get();
        ((EditText) add.findViewById(R.id.a_zone_manager_add_edit_location)).setText(name);
        add.findViewById(R.id.a_zone_manager_add_btn_search).performClick();
        RecyclerView list = add.findViewById(R.id.a_zone_manager_add_rec_zoneList);
        // The place search answers in the background, so the first row is clicked only once the
        // list has rows.
        AppDriver.waitFor("places for " + name, () -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        add.findViewById(R.id.a_zone_manager_add_btn_next).performClick();
    }

    /**
     * Drawables are compared by the resource they were made from, since each view holds its own
     * drawable instance.
     */
    private static int resOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Each call removes the intent it returns, so the next call sees only later starts, and null
     * when nothing else was started.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagerShowsEachDeviceAndPageMarksFollowThePage() {
        A_Main.mPrevPosition = 2; // left on the third page by a user with more devices
        // Position 2 is past the last of the two pages this user has, so the pager must cope with
        // a stale stored position.
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        ViewPager pager = main.findViewById(R.id.a_main_view_viewPager);
        LinearLayout marks = main.findViewById(R.id.a_main_layout_pageMark);
        assertEquals(View.VISIBLE, main.findViewById(R.id.a_main_layout_isDevice).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.a_main_layout_notDevice).getVisibility());
        // One card and one page mark per device.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, marks.getChildCount());

        String[] names = {"Living room", "Office"};
        int[] icons = {R.drawable.ico_main_device, R.drawable.ico_main_device3}; // PrioA100, PrioA10
        for (int page = 0; page < 2; page++) {
            // On each page the card shows that device's name and model icon, and only the mark for
            // the current page is active.
            pager.setCurrentItem(page);
            AppDriver.waitFor("page " + page, () -> true);
            View card = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
            assertEquals(names[page], ((TextView) card.findViewById(R.id.f_device_item_text_deviceTitle)).getText().toString());
            assertEquals(icons[page], resOf(((ImageView) card.findViewById(R.id.f_device_item_img_device)).getDrawable()));
            for (int m = 0; m < 2; m++) {
                assertEquals(m == page ? R.drawable.ic_btn_carousel_bullet_active : R.drawable.ic_btn_carousel_bullet,
                        resOf(marks.getChildAt(m).getBackground()));
            }
        }
        // The last page shown is kept in the static field.
        assertEquals(1, A_Main.mPrevPosition);

        // The drawer header shows the logged-in user and loads the photo in the background.
        View header = ((NavigationView) main.findViewById(R.id.a_main_nav_view)).getHeaderView(0);
        assertEquals("Demo User", ((TextView) header.findViewById(R.id.a_main_header_text_userName)).getText().toString());
        assertEquals("demo@prio.test", ((TextView) header.findViewById(R.id.a_main_header_text_userEmail)).getText().toString());
        ImageView photo = header.findViewById(R.id.a_main_header_img_userPhoto);
        AppDriver.waitFor("the user's photo", () -> resOf(photo.getDrawable()) != R.drawable.noticon);
    }

    @Test
    public void weatherListsTheLocationAndEachZoneInTheUnitAndReloadsOnTap() {
        // Two zones plus the location fix give three cards, first shown in C as stored.
        addZone("Busan");
        addZone("Jeju");
        SettingPreferences.getPreferences().put("SETTING_ONDO", "C");
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");

        Location fix = new Location(LocationManager.GPS_PROVIDER); // a fix in Seoul
        fix.setLatitude(37.56);
        fix.setLongitude(126.97);
        // The dashboard lists the location's weather only after this fix arrives.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        RecyclerView list = main.findViewById(R.id.a_main_content_layout_weatherList);
        AppDriver.waitFor("three weather cards", () -> list.getChildCount() == 3);
        String shown = AppDriver.texts(main);
        for (String s : new String[] {"Seoul, South Korea", "21.5°C", "clear sky", "42.0um/m3",
                "Busan, South Korea", "19°C", "rain", "Jeju-si, Jeju, South Korea", "20.5°C", "scattered clouds"}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        // Today's card shows the whole date; the week slots only the "(day)" of the later entries.
        LocalDate today = LocalDate.now();
        // Today's date is shown as yyyy-MM-dd followed by the short English day name in brackets.
        View card = list.getChildAt(0);
        assertEquals(today + " (" + today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + ")",
                ((TextView) card.findViewById(R.id.a_weather_text_date)).getText().toString());
        int[] week = {R.id.a_weather_text_week_1, R.id.a_weather_text_week_2, R.id.a_weather_text_week_3, R.id.a_weather_text_week_4};
        // Slot d shows the day d + 1 days ahead, so the four slots cover the next four days.
        for (int d = 0; d < 4; d++) {
            assertEquals("(" + today.plusDays(d + 1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + ")",
                    ((TextView) card.findViewById(week[d])).getText().toString());
        }

        // The unit is switched to F; a tap on a card reloads every card.
        SettingPreferences.getPreferences().put("SETTING_ONDO", "F");
        // The old adapter is kept so the wait can tell a reload, which installs a new adapter,
        // from the old list.
        RecyclerView.Adapter<?> before = list.getAdapter();
        list.getChildAt(0).performClick();
        // split with limit -1 keeps trailing empty pieces, so a length of 4 means exactly three
        // "°F" marks, one per card.
        AppDriver.waitFor("reloaded cards in F", () -> list.getAdapter() != before && list.getChildCount() == 3
                && AppDriver.texts(main).split("°F", -1).length == 4);
        shown = AppDriver.texts(main);
        // The C values converted: 21.5 × 9/5 + 32 = 70.7, 19 gives 66.2 and 20.5 gives 68.9; no
        // "°C" may be left.
        assertTrue(shown, shown.contains("70.7°F") && shown.contains("66.2°F") && shown.contains("68.9°F") && !shown.contains("°C"));
    }

    @Test
    public void withoutDevicesTheAddLinkOpensDeviceAddAndDeviceScreensSayNoDevice() {
        // Logged out first, then a new Google user signs in, who has no devices.
        UserInfoItem.clear();
        A_Login login = Robolectric.buildActivity(A_Login.class).setup().get();
        GoogleSignIn.setAccount("g-4711", "New Person", "new.person@prio.test", null);
        login.findViewById(R.id.a_login_btn_google_fake).performClick(); // a new Google user
        // The login screen started Google sign-in for a result; the sign-in activity's result
        // intent is handed back as RESULT_OK.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                shadowOf(Robolectric.buildActivity(GoogleSignInActivity.class, signIn).setup().get()).getResultIntent());
        nextStarted(); // Google's sign-in screen
        A_Main main = AppDriver.follow(A_Main.class);

        // With no devices the pager area is hidden and the add-device prompt is shown.
        assertEquals(View.GONE, main.findViewById(R.id.a_main_layout_isDevice).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.a_main_layout_notDevice).getVisibility());
        assertTrue(AppDriver.texts(main).contains("Add device"));
        main.findViewById(R.id.a_main_text_add_device).performClick();
        assertEquals(A_DeviceAdd.class.getName(), nextStarted().getComponent().getClassName());

        // Each of the four device entry points must answer with the no-device toast and start no
        // screen.
        String noDevice = main.getString(R.string.a_main_not_device);
        NavigationView nav = main.findViewById(R.id.a_main_nav_view);
        Runnable[] taps = {
                () -> main.findViewById(R.id.a_main_btn_realdata).performClick(),
                () -> nav.getMenu().performIdentifierAction(R.id.m_main_nav_rdata, 0),
                () -> nav.getMenu().performIdentifierAction(R.id.m_main_nav_alarm, 0),
                () -> shadowOf(main).clickMenuItem(R.id.m_main_btn_alarm)};
        for (Runnable tap : taps) {
            // Reset before each tap so every tap must raise its own toast.
            ShadowToast.reset();
            tap.run();
            assertEquals(noDevice, ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
    }

    @Test
    public void drawerAndMenuItemsOpenTheirScreens() {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        NavigationView nav = main.findViewById(R.id.a_main_nav_view);
        // Items and screens pair by index; the alarm history also gets the first device's id as
        // NodeID.
        int[] items = {R.id.m_main_nav_rdata, R.id.m_main_nav_device, R.id.m_main_nav_location, R.id.m_main_nav_alarm, R.id.m_main_nav_setting};
        Class<?>[] screens = {A_RealData.class, A_DeviceManager.class, A_ZoneManager.class, A_AlarmHistory.class, A_Setting.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == A_AlarmHistory.class) assertEquals("A100001", started.getStringExtra("NodeID"));
        }
        // The dashboard item is the screen already shown, so nothing is started.
        nav.getMenu().performIdentifierAction(R.id.m_main_nav_dashboard, 0);
        assertNull(nextStarted());

        // The action-bar menu opens the same screens as the drawer.
        shadowOf(main).clickMenuItem(R.id.m_main_btn_add_device);
        assertEquals(A_DeviceAdd.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.m_main_btn_alarm);
        Intent alarm = nextStarted();
        assertEquals(A_AlarmHistory.class.getName(), alarm.getComponent().getClassName());
        assertEquals("A100001", alarm.getStringExtra("NodeID"));
    }

    @Test
    public void turnedDashboardAndLiveReadingsKeepTheirCardsAndTheOldScreenStopsLocationUpdates() {
        AppDriver.logIn("demo@prio.test", "demo1234");
        ActivityController<A_Main> main = Robolectric.buildActivity(A_Main.class).setup();
        LocationManager location = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
        // Copied before recreating, since the shadow's list changes afterwards.
        List<?> listening = new ArrayList<>(shadowOf(location).getLocationUpdateListeners());
        assertFalse(listening.isEmpty());
        main.recreate(); // the user turns the phone before any location fix
        // Not all of the old screen's location listeners may still be registered after recreation.
        assertFalse(shadowOf(location).getLocationUpdateListeners().containsAll(listening));
        AppDriver.waitFor("card after turning", () -> AppDriver.texts(main.get()).contains("Living room"));

        // The live readings screen must also rebuild its card after recreation.
        ActivityController<A_RealData> real = Robolectric.buildActivity(A_RealData.class).setup();
        real.recreate();
        AppDriver.waitFor("live card after turning", () -> AppDriver.texts(real.get()).contains("Living room"));
    }

    @Test
    public void doubleBackExits() {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        // The first back press only warns with a toast; the second closes the screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.a_main_back_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void temperatureUnitRules() {
        // A stored unit wins over the language.
        SettingPreferences.getPreferences().put("SETTING_LANGUAGE", "en");
        SettingPreferences.getPreferences().put("SETTING_ONDO", "C");
        assertEquals("C", Utils.GetOndoType());
        SettingPreferences.getPreferences().put("SETTING_LANGUAGE", "ko");
        // None stored: F for English, C for any other language.
        SettingPreferences.getPreferences().put("SETTING_ONDO", "");
        assertEquals("C", Utils.GetOndoType());
        SettingPreferences.getPreferences().put("SETTING_LANGUAGE", "en");
        assertEquals("F", Utils.GetOndoType());

        // 20 × 9/5 + 32 = 68.0 and (68 − 32) × 5/9 = 20.0, each returned with one decimal.
        assertEquals("68.0", Utils.GetOndoChanges("F", "20"));
        assertEquals("20.0", Utils.GetOndoChanges("C", "68"));
    }
}
