/*
 * Drives the sign-up, log-in, password and profile screens through Robolectric against a
 * PrioServer, reading each screen's answer from the toast it shows. Each test starts from a fresh
 * server and a cleared UserInfoItem, so no account or session carries over from another test.
 * Helpers type into fields, click and wait for the resulting toast, and read the last word of the
 * newest mail, which is how the tests learn verification codes and mailed passwords.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatec.prio.common.Utils;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.preferences.DeviceInfoPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.AppDriver;
import stubs.PrioServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Kept so tests can read its mail, its base URL and stop it.
     */
    private PrioServer server;

    @Before
    public void setUp() {
        // Cleared next so every test starts with no stored user.
        server = AppDriver.freshServer();
        UserInfoItem.clear();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks a view and returns the toast the screen answers with (after any server reply). */
    private static String click(Activity screen, int id) {
        // Reset first so a toast left over from an earlier click cannot end the wait.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        // The screen may answer only after a server round trip, so the toast is polled for instead
        // of read at once.
        AppDriver.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String msg(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Takes the text after the last space of the newest mail, e.g. a mail ending "... 482913"
     * gives "482913"; it throws if nothing was mailed.
     */
    private String lastMailedWord() {
        List<String> mail = server.mail();
        String last = mail.get(mail.size() - 1);
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    /**
     * Brings a new A_join, opened from the login screen's join button, to the step just before
     * registering: code mailed and checked, name and matching passwords typed and the agree box
     * ticked.
     */
    private A_join verifiedJoin(String email) {
        A_Login login = Robolectric.buildActivity(A_Login.class).setup().get();
        login.findViewById(R.id.a_login_btn_join).performClick();
        A_join join = AppDriver.follow(A_join.class);
        type(join, R.id.a_join_text_userEmail, email);
        assertEquals(msg(R.string.a_join_value_msg_12), click(join, R.id.a_join_btn_sendEmail));
        type(join, R.id.a_join_text_sendNumber, lastMailedWord());
        assertEquals(msg(R.string.a_join_value_msg_14), click(join, R.id.a_join_btn_checkEmail));
        type(join, R.id.a_join_text_userName, "Kim Min");
        type(join, R.id.a_join_text_password, "secret1");
        type(join, R.id.a_join_text_confirmPassword, "secret1");
        join.findViewById(R.id.a_join_che_agree).performClick();
        // Ticking the agree box opens the terms screen, and its shown text is checked.
        assertTrue(AppDriver.texts(AppDriver.follow(A_Join_Agree.class)).contains("Terms of use"));
        return join;
    }

    @Test
    public void signUpChecksInputsVerifiesCodeAndRegistersOnce() {
        // Validation is checked one failure at a time: empty email, malformed email, a
        // five-character password, a mismatched confirmation, then an email not yet verified.
        A_join join = Robolectric.buildActivity(A_join.class).setup().get();
        assertEquals(msg(R.string.a_join_value_msg_1), click(join, R.id.a_join_btn_sendEmail));
        type(join, R.id.a_join_text_userEmail, "not-an-email");
        assertEquals(msg(R.string.a_join_value_msg_16), click(join, R.id.a_join_btn_next));
        type(join, R.id.a_join_text_userEmail, "kim@prio.test");
        type(join, R.id.a_join_text_userName, "Kim Min");
        type(join, R.id.a_join_text_password, "abc12");
        assertEquals(msg(R.string.a_join_value_msg_17), click(join, R.id.a_join_btn_next));
        type(join, R.id.a_join_text_password, "secret1");
        type(join, R.id.a_join_text_confirmPassword, "secret2");
        assertEquals(msg(R.string.a_join_value_msg_4), click(join, R.id.a_join_btn_next));
        type(join, R.id.a_join_text_confirmPassword, "secret1");
        assertEquals(msg(R.string.a_join_value_msg_5), click(join, R.id.a_join_btn_next));
        // None of the refused steps sent any mail.
        assertTrue("nothing was sent", server.mail().isEmpty());

        assertEquals(msg(R.string.a_join_value_msg_12), click(join, R.id.a_join_btn_sendEmail));
        // The check button for the mailed code is visible after a send.
        assertEquals(View.VISIBLE, join.findViewById(R.id.a_join_btn_checkEmail).getVisibility());
        String code = lastMailedWord();
        // Picks a code certain to be wrong: "111111" when the real code is "000000", otherwise
        // "000000".
        type(join, R.id.a_join_text_sendNumber, code.equals("000000") ? "111111" : "000000");
        assertEquals(msg(R.string.a_join_value_msg_15), click(join, R.id.a_join_btn_checkEmail));
        type(join, R.id.a_join_text_sendNumber, code);
        assertEquals(msg(R.string.a_join_value_msg_14), click(join, R.id.a_join_btn_checkEmail));
        // A verified email alone is not enough; with the agree box unticked, next is refused.
        assertEquals(msg(R.string.a_join_value_msg_6), click(join, R.id.a_join_btn_next));

        // The check belongs to the email that was verified, so changing the email afterwards is
        // refused like an unverified one.
        A_join edited = verifiedJoin("kim@prio.test");
        type(edited, R.id.a_join_text_userEmail, "lee@prio.test"); // changed after the check
        assertEquals(msg(R.string.a_join_value_msg_5), click(edited, R.id.a_join_btn_next));

        // The first full registration succeeds and closes the form; a second with the same email
        // is refused, and the stored account then logs in with the given name.
        A_join first = verifiedJoin("kim@prio.test");
        assertEquals(msg(R.string.a_join_value_msg_9), click(first, R.id.a_join_btn_next));
        assertTrue(first.isFinishing());
        assertEquals(msg(R.string.a_join_value_msg_10), click(verifiedJoin("kim@prio.test"), R.id.a_join_btn_next));
        AppDriver.logIn("kim@prio.test", "secret1");
        assertEquals("Kim Min", UserInfoItem.getInstance(RuntimeEnvironment.getApplication()).getUserInfo("UserName"));
    }

    @Test
    public void logInRefusesWrongPasswordThenStoresUserAndDevicesAndRemembersId() {
        // A wrong password leaves the user logged out; with auto-login ticked and the right
        // password the main screen opens with the user fields and two devices stored.
        A_Login login = Robolectric.buildActivity(A_Login.class).setup().get();
        type(login, R.id.a_login_edit_id, "demo@prio.test");
        type(login, R.id.a_login_edit_pw, "wrong-pass");
        assertEquals(msg(R.string.a_login_value_msg_3), click(login, R.id.a_login_btn_logOn));
        assertFalse(UserInfoItem.isLogon(login));

        login.findViewById(R.id.a_login_check_autoLogin).performClick();
        type(login, R.id.a_login_edit_pw, "demo1234");
        login.findViewById(R.id.a_login_btn_logOn).performClick();
        A_Main main = AppDriver.follow(A_Main.class);
        UserInfoItem user = UserInfoItem.getInstance(main);
        assertEquals("demo@prio.test", user.getUserInfo("UserID"));
        assertEquals("Demo User", user.getUserInfo("UserName"));
        assertEquals("demo@prio.test", user.getUserInfo("Email"));
        assertEquals(2, Utils.GetDeviceList().size());
        assertEquals("A100001", Utils.GetDeviceList().get(0).getDeviceId());
        assertTrue(AppDriver.texts(main).contains("Living room"));

        // A login screen built after the session shows the remembered id already filled in.
        A_Login next = Robolectric.buildActivity(A_Login.class).setup().get();
        assertEquals("demo@prio.test", ((EditText) next.findViewById(R.id.a_login_edit_id)).getText().toString());
    }

    @Test
    public void startWhenLoggedInUpdatesPushKeyFetchesDevicesAndOpensDashboard() {
        // Device data is cleared after logging in, so the two devices can only be there again if
        // launching fetched them.
        AppDriver.logIn("demo@prio.test", "demo1234");
        DeviceInfoPreferences.getPreferences().clear();
        AppDriver.launch();
        A_Main main = AppDriver.follow(A_Main.class);
        assertEquals(2, Utils.GetDeviceList().size());
        assertTrue(AppDriver.texts(main).contains("Office"));
    }

    @Test
    public void forgotPasswordMailsANewPasswordThatLogsIn() {
        // The reset needs the email and name of one user: a wrong pair is refused, the right pair
        // mails a new password that then logs in.
        A_Login login = Robolectric.buildActivity(A_Login.class).setup().get();
        login.findViewById(R.id.a_login_text_forgot_password).performClick();
        A_ForgotPassword forgot = AppDriver.follow(A_ForgotPassword.class);
        type(forgot, R.id.a_forgot_password_text_userEmail, "nobody@prio.test");
        type(forgot, R.id.a_forgot_password_text_userName, "Nobody");
        assertEquals(msg(R.string.a_forgot_password_msg_2), click(forgot, R.id.a_forgot_password_btn_next));
        type(forgot, R.id.a_forgot_password_text_userEmail, "demo@prio.test");
        type(forgot, R.id.a_forgot_password_text_userName, "Demo User");
        assertEquals(msg(R.string.a_forgot_password_msg_1), click(forgot, R.id.a_forgot_password_btn_next));
        AppDriver.logIn("demo@prio.test", lastMailedWord());
    }

    @Test
    public void changePasswordFromSettingsRefusesWrongCurrentOne() {
        // A wrong current password is refused; the right one saves newpass1, closes the screen,
        // and newpass1 then logs in.
        A_Main main = AppDriver.logIn("demo@prio.test", "demo1234");
        A_Setting setting = Robolectric.buildActivity(A_Setting.class).setup().get();
        setting.findViewById(R.id.a_setting_layout_password).performClick();
        A_UpdatePassword update = AppDriver.follow(A_UpdatePassword.class);
        type(update, R.id.a_update_password_text_currentPassword, "wrong-pass");
        type(update, R.id.a_update_password_text_newPassword, "newpass1");
        type(update, R.id.a_update_password_text_confirmPassword, "newpass1");
        assertEquals(msg(R.string.a_update_password_msg_2), click(update, R.id.a_update_password_btn_next));
        type(update, R.id.a_update_password_text_currentPassword, "demo1234");
        assertEquals(msg(R.string.a_update_password_msg_1), click(update, R.id.a_update_password_btn_next));
        assertTrue(update.isFinishing());
        AppDriver.logIn("demo@prio.test", "newpass1");
    }

    @Test
    public void userInfoShowsPhotoAndFieldsAndEditSavesNameAndEmail() {
        AppDriver.logIn("demo@prio.test", "demo1234");
        ActivityController<A_UserInfo> info = Robolectric.buildActivity(A_UserInfo.class).setup();
        String shown = AppDriver.texts(info.get());
        assertTrue(shown, shown.contains("Demo User") && shown.contains("010-1234-5678"));
        ImageView photo = info.get().findViewById(R.id.a_userinfo_img_userPhoto);
        // The photo loads in the background, so the wait ends once the noticon placeholder has
        // been replaced.
        AppDriver.waitFor("the photo", () -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.noticon);

        info.get().findViewById(R.id.a_userinfo_btn_next).performClick();
        A_UserInfoEdit edit = AppDriver.follow(A_UserInfoEdit.class);
        type(edit, R.id.a_userinfo_edit_text_userName, "Demo Renamed");
        type(edit, R.id.a_userinfo_edit_text_userEmail, "renamed@prio.test");
        assertEquals(msg(R.string.a_userinfo_edit_msg_1), click(edit, R.id.a_userinfo_edit_btn_next));
        assertTrue(edit.isFinishing());
        // Pausing and resuming the info screen must show the saved name and email, so the screen
        // reads them again on resume.
        info.pause().resume();
        assertEquals("Demo Renamed", ((TextView) info.get().findViewById(R.id.a_userinfo_text_userName)).getText().toString());
        assertEquals("renamed@prio.test", ((TextView) info.get().findViewById(R.id.a_userinfo_text_userEmail)).getText().toString());
    }

    @Test
    public void serverErrorsAndAnUnreachableServerShowTheErrorAndKeepTheScreen() {
        A_Login login = Robolectric.buildActivity(A_Login.class).setup().get();
        type(login, R.id.a_login_edit_id, "demo@prio.test");
        type(login, R.id.a_login_edit_pw, "demo1234");
        // The prio.host property sets where requests go; the /missing suffix keeps the same server
        // but points at no route.
        System.setProperty("prio.host", server.baseUrl() + "/missing");
        assertTrue(click(login, R.id.a_login_btn_logOn).startsWith("onWorkingError : "));
        // After stopping, the same base URL leads nowhere, so the second request cannot connect.
        server.stop();
        System.setProperty("prio.host", server.baseUrl());
        assertTrue(click(login, R.id.a_login_btn_logOn).startsWith("onWorkingError : "));
        assertFalse(login.isFinishing());
    }
}
