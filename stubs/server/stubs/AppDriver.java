// Host side of a run, not app code: starts the stand-in server on 127.0.0.1, points the app at it,
// and drives the app under Robolectric the way the host program and the user do (wait for the
// main looper, follow started screens, read what a screen shows).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtatec.prio.A_Login;
import com.valtatec.prio.A_Main;
import com.valtatec.prio.R;
import com.valtatec.prio.items.UserInfoItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

public final class AppDriver {
    private static PrioServer server;

    private AppDriver() { }

    /** The REST stand-in for this JVM, started once; the app's prio.host setting points at it. */
    public static synchronized PrioServer server() {
        if (server == null) {
            server = PrioServer.start(0);
            System.setProperty("prio.host", server.baseUrl());
        }
        return server;
    }

    /** A new stand-in server with only the data file's state (seeded users, links, thresholds). */
    public static synchronized PrioServer freshServer() {
        if (server != null) server.stop();
        server = null;
        return server();
    }

    /** Logs in on A_Login as a user would and returns the dashboard it opens. */
    public static A_Main logIn(String email, String password) {
        UserInfoItem.clear(); // the signed-in user is static and outlives a test's application
        ActivityController<A_Login> screen = Robolectric.buildActivity(A_Login.class).setup();
        A_Login login = screen.get();
        ((EditText) login.findViewById(R.id.a_login_edit_id)).setText(email);
        ((EditText) login.findViewById(R.id.a_login_edit_pw)).setText(password);
        login.findViewById(R.id.a_login_btn_logOn).performClick();
        A_Main main = follow(A_Main.class);
        screen.pause().stop().destroy(); // the log-in screen finished itself: the host destroys it
        return main;
    }

    /** Starts the manifest's launcher activity as the host does, location permission granted as the user would. */
    public static Activity launch() {
        server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as background replies and timers arrive. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits until the app starts the given screen, then creates and shows it. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent[] next = new Intent[1];
        waitFor("start of " + screen.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) next[0] = i;
            return next[0] != null;
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** The texts a screen shows, one visible text view per line. */
    public static String texts(Activity screen) {
        StringBuilder out = new StringBuilder();
        collect(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
