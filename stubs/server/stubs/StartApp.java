// Starts the app the way its host does: the stand-in server on 127.0.0.1, the launcher activity of
// the manifest under Robolectric, location permission granted as the user would; prints each
// screen it reaches and the texts that screen shows. Run: see README ("Start the app").
package stubs;

import android.app.Activity;

import com.valtatec.prio.A_Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        show(AppDriver.launch());
        show(AppDriver.follow(A_Login.class));
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppDriver.texts(screen));
    }
}
