/*
 * Robolectric tests of signing in with Kakao, Facebook, Google and Naver, and of logging out. Each
 * provider's static setters (setAccount, setCancelled, setError) decide how its sign-in answers. A
 * tap on a provider button goes through DoLoginSns to A_Main. assertSignedIn then checks the
 * stored UserType, UserID and Email and the drawer name, expecting type 1 for Google and Naver, 2
 * for Facebook and 3 for Kakao. The log-out tests check that only the provider matching UserType
 * is signed out. The last test feeds XML to NaverRequestApiTask to show how profile fields are
 * read by position.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.kakao.auth.Session;
import com.nhn.android.naverlogin.OAuthLogin;
import com.valtatec.prio.items.UserInfoItem;
import com.valtatec.prio.snslogin.NaverRequestApiTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SnsLoginTest {
    @Before
    public void setUp() {
        AppDriver.freshServer();
        UserInfoItem.clear();
        A_Main.mPrevPosition = 0;
        Session.reset(); // sign-in screens of earlier tests in this JVM
    }

    private A_Login openLogin() {
        return Robolectric.buildActivity(A_Login.class).setup().get();
    }

    private static String drawerName(A_Main main) {
        return ((TextView) main.findViewById(R.id.a_main_header_text_userName)).getText().toString();
    }

    /** Checks what DoLoginSns stored and that A_Main opened with the account's name in the drawer. */
    private static A_Main assertSignedIn(String type, String id, String email, String name) {
        // The sign-in must have started A_Main, which is followed here before the stored user is
        // read.
        A_Main main = AppDriver.follow(A_Main.class);
        UserInfoItem user = UserInfoItem.getInstance(main);
        assertEquals(type, user.getUserInfo("UserType"));
        assertEquals(id, user.getUserInfo("UserID"));
        assertEquals(email, user.getUserInfo("Email"));
        assertEquals(name, drawerName(main));
        return main;
    }

    /** The user picks on Google's account screen, which hands its result back to A_Login. */
    private static void pickGoogleAccount(A_Login login) {
        // This runs the Google account activity that A_Login started. It then hands that
        // activity's result code and data back to A_Login, as the system would after the user
        // picks.
        Intent started = shadowOf(login).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(GoogleSignInActivity.class, started).setup().get();
        shadowOf(login).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void kakaoSignInOpensDashboard() {
        ActivityController<A_Login> screen = Robolectric.buildActivity(A_Login.class).setup();
        // After recreate, screen.get() returns the new activity, and the old one must not also act
        // on the sign-in.
        screen.recreate(); // the phone turned: a new A_Login
        A_Login login = screen.get();

        // A sign-in whose DoLoginSns can't reach the server, then one that can.
        Session.setAccount(4401L, "Kim Kakao", "kim@kakao.test", null);
        String host = System.getProperty("prio.host");
        // Pointing prio.host at a missing path makes DoLoginSns fail with an onWorkingError toast.
        // The host is restored before the second tap, so only the retry signs in.
        System.setProperty("prio.host", host + "/missing");
        login.findViewById(R.id.a_login_btn_kakao_fake).performClick();
        AppDriver.waitFor("DoLoginSns error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("onWorkingError : "));
        System.setProperty("prio.host", host);
        login.findViewById(R.id.a_login_btn_kakao_fake).performClick();
        // Kakao accounts are stored as type 3, with the numeric account id as text.
        assertSignedIn("3", "4401", "kim@kakao.test", "Kim Kakao");
        idle(1000); // only the live A_Login signs in: one dashboard
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void idle(long millis) {
        // The condition becomes true only once the given wall-clock time has passed, so this
        // simply waits that long.
        long end = System.currentTimeMillis() + millis;
        AppDriver.waitFor("idle", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void facebookSignInOpensDashboard() {
        LoginManager.setAccount("fb-5502", "Lee Facebook", "lee@fb.test", null);
        openLogin().findViewById(R.id.a_login_btn_facebook_fake).performClick();
        // Facebook accounts are stored as type 2 with the account id unchanged.
        assertSignedIn("2", "fb-5502", "lee@fb.test", "Lee Facebook");
    }

    @Test
    public void googleSignInOpensDashboard() {
        GoogleSignIn.setAccount("g-6603", "Choi Google", "choi@gmail.test", "http://127.0.0.1/choi.png");
        A_Login login = openLogin();
        login.findViewById(R.id.a_login_btn_google_fake).performClick();
        // Google's sign-in only finishes once the picker's result is handed back.
        pickGoogleAccount(login);
        assertSignedIn("1", "g-6603", "choi@gmail.test", "Choi Google");
    }

    @Test
    public void naverSignInOpensDashboard() {
        OAuthLogin.setAccount("nv-7704", "Park Naver", "park@naver.test", "http://127.0.0.1/park.png");
        A_Login login = openLogin();
        // The Naver button is not shown on screen, yet it still handles a click.
        assertFalse(login.findViewById(R.id.a_login_btn_naver_fake).isShown());
        login.findViewById(R.id.a_login_btn_naver_fake).performClick();
        assertSignedIn("1", "nv-7704", "park@naver.test", "Park Naver");
    }

    @Test
    public void cancelledOrFailedSignInStaysOnLogin() {
        A_Login login = openLogin();
        String before = AppDriver.texts(login);

        Session.setCancelled();
        login.findViewById(R.id.a_login_btn_kakao_fake).performClick();
        AppDriver.waitFor("Kakao failure toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // A cancelled Kakao session shows a toast naming CANCELED_OPERATION.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CANCELED_OPERATION"));

        // Facebook is tried once cancelled and once failing; neither attempt may leave the login
        // screen.
        LoginManager.setCancelled();
        login.findViewById(R.id.a_login_btn_facebook_fake).performClick();
        LoginManager.setError("OAuthException: server down");
        login.findViewById(R.id.a_login_btn_facebook_fake).performClick();

        GoogleSignIn.setCancelled();
        login.findViewById(R.id.a_login_btn_google_fake).performClick();
        pickGoogleAccount(login);
        // A cancelled Google pick ends in a generic failure toast.
        AppDriver.waitFor("Google failure toast", () -> "Login failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(Looper.getMainLooper()).idle();
        // After the looper drains, nothing has been started, and the login screen is unchanged and
        // still open with no user logged on.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(before, AppDriver.texts(login));
        assertFalse(UserInfoItem.isLogon(login));
    }

    /** Logs out through the confirm dialog the screen shows: Cancel first (nothing happens), then OK. */
    private static void confirmLogOut(Activity screen, Runnable ask) {
        // The first attempt is cancelled: the user stays logged on and no activity is started.
        ask.run();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserInfoItem.isLogon(screen));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ask.run();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to log out?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logs out and starts A_Login.
        assertFalse(UserInfoItem.isLogon(AppDriver.follow(A_Login.class)));
    }

    @Test
    public void logOutFromDrawerSignsOutOfKakao() {
        Session.setAccount(4402L, "Kim Drawer", "drawer@kakao.test", null);
        openLogin().findViewById(R.id.a_login_btn_kakao_fake).performClick();
        A_Main main = assertSignedIn("3", "4402", "drawer@kakao.test", "Kim Drawer");

        confirmLogOut(main, () -> ((NavigationView) main.findViewById(R.id.a_main_nav_view))
                .getMenu().performIdentifierAction(R.id.m_main_nav_logout, 0));
        // Logging out of a Kakao account also closes the Kakao session.
        assertFalse(Session.getCurrentSession().isOpened());
        AppDriver.launch();
        AppDriver.follow(A_Login.class);
    }

    @Test
    public void logOutFromSettingsSignsOutOfFacebook() {
        LoginManager.setAccount("fb-5503", "Lee Setting", "setting@fb.test", null);
        openLogin().findViewById(R.id.a_login_btn_facebook_fake).performClick();
        assertSignedIn("2", "fb-5503", "setting@fb.test", "Lee Setting");
        A_Setting setting = Robolectric.buildActivity(A_Setting.class).setup().get();
        assertTrue(AppDriver.texts(setting).contains("Lee Setting"));

        confirmLogOut(setting, () -> setting.findViewById(R.id.a_setting_btn_logout).performClick());
        // Logging out of a Facebook account also clears the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
        AppDriver.launch();
        AppDriver.follow(A_Login.class);
    }

    @Test
    public void logOutSignsOutOnlyTheProviderUserTypeNames() {
        // A plain Activity is enough as the context for LogOut.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 0 names no provider, so after LogOut all three stay signed in.
        for (String type : new String[] {"1", "2", "3", "0"}) {
            // signed in to all three providers at once
            Session.setAccount(1L, "k", "k@k.test", null);
            Session.getCurrentSession().open();
            LoginManager.setAccount("f", "f", "f@f.test", null);
            LoginManager.getInstance().logInWithReadPermissions(screen, null);
            FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("g", null));
            shadowOf(Looper.getMainLooper()).idle();
            // Only UserType is set, so LogOut's choice of provider depends on it alone.
            UserInfoItem.clear();
            UserInfoItem.getInstance(screen).setUserInfo("UserType", type);

            A_Main.LogOut(screen);
            shadowOf(Looper.getMainLooper()).idle();
            // Each provider stays signed in unless its own type was stored: Google (via
            // FirebaseAuth) for 1, Facebook for 2, Kakao for 3.
            assertEquals(type, !"1".equals(type), FirebaseAuth.getInstance().getCurrentUser() != null);
            assertEquals(type, !"2".equals(type), AccessToken.getCurrentAccessToken() != null);
            assertEquals(type, !"3".equals(type), Session.getCurrentSession().isOpened());
            assertFalse(UserInfoItem.isLogon(screen));
            // Every log-out starts A_Login, whatever the type.
            assertEquals(A_Login.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void naverProfileIsReadByTagOrder() {
        NaverRequestApiTask task = new NaverRequestApiTask(RuntimeEnvironment.getApplication(), null);
        // status tags are skipped; the first four value tags are enc_id, photo, email, name whatever they are called
        Map<String, String> m = task.requestNaverUserInfo("<?xml version=\"1.0\"?><data><result><resultcode>00</resultcode>"
                + "<message>success</message></result><response><a> id1 </a><b>p.png</b><c>e@n.test</c><d>Name</d>"
                + "<e>extra</e></response></data>");
        // Values are trimmed, so " id1 " becomes id1, and the fifth value tag is ignored.
        assertEquals(Map.of("enc_id", "id1", "photo", "p.png", "email", "e@n.test", "name", "Name"), m);

        // a broken document keeps what was read before the error
        m = task.requestNaverUserInfo("<data><response><enc_id>id2</enc_id><profile_image>x</broken>");
        // Values read before the mismatched closing tag are kept; email and name were never
        // reached.
        assertEquals("id2", m.get("enc_id"));
        assertEquals("x", m.get("photo"));
        assertNull(m.get("email"));
        assertNull(m.get("name"));
    }
}
