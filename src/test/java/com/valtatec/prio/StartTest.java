/*
 * Checks that a launch with nobody signed in goes from the manifest's launcher, which must be
 * A_SplashScreen, to A_Login, where every log-in field and button is visible.
 */
package com.valtatec.prio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valtatec.prio.items.UserInfoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherReachesLoginWhenLoggedOut() {
        UserInfoItem.clear(); // the signed-in user is static: a class before this one may have left one
        assertTrue(AppDriver.launch() instanceof A_SplashScreen);

        // follow runs the main looper until the splash screen starts A_Login, then creates and
        // shows that screen.
        A_Login login = AppDriver.follow(A_Login.class);
        for (int id : new int[] {R.id.a_login_edit_id, R.id.a_login_edit_pw, R.id.a_login_btn_logOn, R.id.a_login_btn_join,
                R.id.a_login_btn_kakao_fake, R.id.a_login_btn_facebook_fake, R.id.a_login_btn_google_fake}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // texts joins every visible text or hint, one per line, so this matches the link text
        // anywhere on the screen.
        assertTrue(AppDriver.texts(login).contains("Forgot password?"));
    }
}
