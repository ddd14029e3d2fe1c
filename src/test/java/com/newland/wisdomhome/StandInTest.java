/*
 * Base of the Robolectric tests that run the app against a StandIn server started once per test
 * class and stopped after it. Subclasses share the static standIn, whose baseUrl restores
 * ApiContent.BASE_URL after a test points it elsewhere. The helpers tap views, wait until a
 * condition holds, send the app offline, sign up a fresh user and open the activity another one
 * started, so a test goes from login to any screen with real server replies.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.stub.AppHost;
import com.newland.wisdomhome.stub.StandIn;
import com.newland.wisdomhome.ui.activity.LoginActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests that run the app against the stand-ins: each class gets a fresh stand-in
 * server on a free port (and the weather on port 80), which the app's setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static StandIn standIn;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // Port 0 asks for any free port; the actual one is read back with port().
        standIn = StandIn.start(0, true);
        // The property is set before any activity is built and cleared after the class, so each
        // class's app sees its own server.
        System.setProperty("standin.port", "" + standIn.port());
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty("standin.port");
    }

    protected static void waitFor(BooleanSupplier condition) {
        AppHost.waitFor(condition);
    }

    protected static void tap(View view) {
        AppHost.tap(view);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Points the app at a loopback port that nothing listens on. */
    protected static void offline() {
        ApiContent.BASE_URL = "http://127.0.0.1:" + closedPort();
    }

    protected static int closedPort() {
        // A loopback socket is bound to a free port and closed by try-with-resources on return, so
        // the port is known to be free and nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets replies that are still on their way arrive, as half a second would. */
    protected static void settle() {
        // The deadline is wall-clock time; waitFor keeps running the app until it passes.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text matches unless
        // ShadowToast was reset first.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts numbers handed out by this JVM; static, so it keeps rising across classes and tests.
     */
    private static int phones;

    /** A phone number that the registration pattern takes and no earlier test has used. */
    protected static String newPhone() {
        // "138" plus eight zero-padded digits, e.g. the first call gives 13800000001, eleven
        // digits in all.
        return String.format("138%08d", ++phones);
    }

    /**
     * Registers a new user through the login screen's register tab, as a new user would, and
     * returns the MainActivity it opens; the user's phone is then BaseData.userPhone.
     */
    protected static MainActivity signUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches the login screen to its register tab before the fields are filled.
        tap(login.findViewById(R.id.btnReg));
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPwd)).setText("secret1");
        ((EditText) login.findViewById(R.id.editConfirm)).setText("secret1");
        ((EditText) login.findViewById(R.id.editAnswer)).setText("answer");
        tap(login.findViewById(R.id.button_start));
        // The login screen finishes only once registration has succeeded and the main screen has
        // been started.
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the started intent off the queue, so a second call sees the activity started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        // The activity is built with the captured intent so its extras reach it, as they would
        // from the system.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

}
