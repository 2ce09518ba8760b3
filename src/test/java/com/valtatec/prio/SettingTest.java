/*
 * Robolectric tests of the settings screen: the push switch, the language and temperature unit
 * choices, and the password row for SNS accounts. openSettings reaches A_Setting through the
 * dashboard drawer. Choosing a language or unit closes the choice screen and returns to A_Main,
 * and the tests then reopen settings to check that the choice was kept. The last step of the first
 * test checks that the live readings also come in Korean and °F. setUp resets the server, the
 * static dashboard page and the Kakao Session.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;
import com.kakao.auth.Session;
import com.valtatec.prio.items.UserInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @Before
    public void setUp() {
        AppDriver.freshServer();
        A_Main.mPrevPosition = 0;
        Session.reset();
    }

    /** Drawer item "Settings" on the dashboard. */
    private static A_Setting openSettings(A_Main main) {
        ((NavigationView) main.findViewById(R.id.a_main_nav_view)).getMenu().performIdentifierAction(R.id.m_main_nav_setting, 0);
        // The drawer action starts A_Setting, and the started activity is what this helper
        // returns.
        return AppDriver.follow(A_Setting.class);
    }

    private static void nothingStarted() {
        // This fails if any activity start is still queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushLanguageAndUnitAreStoredAndLaterRequestsUseThem() {
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        A_Setting setting = openSettings(main);
        String shown = AppDriver.texts(setting);
        // English device: the unit defaults to F; the version is the manifest's versionName.
        assertTrue(shown, shown.contains("Demo User\ndemo@prio.test\n") && shown.contains("Language\nEnglish\n")
                && shown.contains("Temperature unit\nFahrenheit (°F)\n") && shown.contains("Version\n1.0.0\n"));

        Switch push = setting.findViewById(R.id.a_setting_swh_push);
        assertTrue(push.isChecked());
        push.performClick();
        // A freshly built A_Setting shows the switch off, so the change was stored and not only
        // shown.
        assertFalse(((Switch) Robolectric.buildActivity(A_Setting.class).setup().get().findViewById(R.id.a_setting_swh_push)).isChecked());

        setting.findViewById(R.id.a_setting_layout_language).performClick();
        A_SettingLanguage language = AppDriver.follow(A_SettingLanguage.class);
        nothingStarted(); // showing the stored choice does not restart the app
        // Choosing Korean returns to A_Main and finishes the language screen.
        language.findViewById(R.id.a_setting_language_radio_ko).performClick();
        main = AppDriver.follow(A_Main.class);
        assertTrue(language.isFinishing());

        setting = openSettings(main);
        shown = AppDriver.texts(setting);
        // With Korean chosen and no unit picked yet, the unit row reads Celsius.
        assertTrue(shown, shown.contains("Language\n한국어\n") && shown.contains("Temperature unit\nCelsius (°C)\n"));
        setting.findViewById(R.id.a_setting_layout_ondo).performClick();
        A_SettingOndo unit = AppDriver.follow(A_SettingOndo.class);
        nothingStarted();
        // Picking F returns to A_Main again, and the reopened settings show Fahrenheit.
        unit.findViewById(R.id.a_setting_ondo_radio_f).performClick();
        main = AppDriver.follow(A_Main.class);
        assertTrue(AppDriver.texts(openSettings(main)).contains("Temperature unit\nFahrenheit (°F)\n"));

        // Live readings now come in Korean and °F (Living room: 23.4 °C).
        main.findViewById(R.id.a_main_btn_realdata).performClick();
        A_RealData live = AppDriver.follow(A_RealData.class);
        GridLayout grid = live.findViewById(R.id.a_real_data_layout_grid);
        AppDriver.waitFor("readings", () -> grid.getChildCount() > 0);
        shown = AppDriver.texts(live);
        // 23.4 °C × 9/5 + 32 = 74.12 °F, shown with one decimal as 74.1. Humidity has no unit
        // conversion and stays at 48, and both labels are in Korean.
        assertTrue(shown, shown.contains("온도\n74.1\n°F\n") && shown.contains("습도\n48\n%\n"));
    }

    @Test
    public void passwordRowIsRefusedForSnsAccounts() {
        UserInfoItem.clear();
        // A Kakao account is a non-email account. Signing in with it through the login button
        // makes the password row refuse to open.
        Session.setAccount(4501L, "Kim Setting", "setting@kakao.test", null);
        Robolectric.buildActivity(A_Login.class).setup().get().findViewById(R.id.a_login_btn_kakao_fake).performClick();
        A_Setting setting = openSettings(AppDriver.follow(A_Main.class));
        setting.findViewById(R.id.a_setting_layout_password).performClick();
        // The refusal is only a toast, and no activity starts.
        assertEquals("Password change is only available for email accounts.", ShadowToast.getTextOfLatestToast());
        nothingStarted();
    }
}
