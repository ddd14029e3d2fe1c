package com.newland.wisdomhome.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.ui.activity.LoginActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.SetIpActivity;
import com.newland.wisdomhome.ui.activity.WelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in for the phone: Robolectric hosts the app, started from its launcher activity, against
 * the stand-ins already running on this machine (stubs/start.sh). It plays a new user: the welcome
 * screen, the server setting pointed at the stand-in (standin.host, standin.port), registration
 * (or login, when the phone is registered already), then the main screen and the rooms; it prints
 * what each screen shows. Run by the README's start command; `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** What BaseActivity.requestPermission asks for: the user grants them all. */
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        print("welcome", welcome);
        shadowOf(app).grantPermissions(PERMISSIONS);
        tap(visible(pager, R.id.button_start));
        LoginActivity login = start(welcome, LoginActivity.class);
        print("login", login);

        tap(login.findViewById(R.id.textIpSet));
        SetIpActivity setIp = start(login, SetIpActivity.class);
        ((EditText) setIp.findViewById(R.id.editIp)).setText(System.getProperty("standin.host", "127.0.0.1"));
        ((EditText) setIp.findViewById(R.id.editPort)).setText(System.getProperty("standin.port", "8083"));
        print("server setting", setIp);
        tap(setIp.findViewById(R.id.button_start));

        String phone = System.getProperty("app.phone", "13800000000");
        ShadowToast.reset();
        tap(login.findViewById(R.id.btnReg));
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPwd)).setText("123456");
        ((EditText) login.findViewById(R.id.editConfirm)).setText("123456");
        ((EditText) login.findViewById(R.id.editAnswer)).setText("福州");
        tap(login.findViewById(R.id.button_start));
        waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        if (!login.isFinishing()) {
            System.out.println("register: " + ShadowToast.getTextOfLatestToast() + ", logging in");
            tap(login.findViewById(R.id.btnLogin));
            ((EditText) login.findViewById(R.id.editName)).setText(phone);
            ((EditText) login.findViewById(R.id.editPwd)).setText("123456");
            tap(login.findViewById(R.id.button_start));
            waitFor(login::isFinishing);
        }
        MainActivity main = start(login, MainActivity.class);
        RecyclerView tiles = main.findViewById(R.id.gridTemp);
        RecyclerView devices = main.findViewById(R.id.gridDevice);
        TextView elec = main.findViewById(R.id.textElec);
        waitFor(() -> tiles.getChildCount() > 0 && devices.getChildCount() > 0
                && elec.getText().length() > 0 && !BaseData.textCN.isEmpty());
        print("main (" + BaseData.userPhone + ")", main);

        tap(main.findViewById(R.id.radioDevice));
        RecyclerView rooms = main.findViewById(R.id.gridRoom);
        waitFor(() -> rooms.getChildCount() > 0);
        print("devices", main);
    }

    /** Runs the main looper until the condition holds; replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A user's tap: later than the last one by more than ToastUtils' repeat window. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.setPressed(true);
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (!type.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view with this id that one of the group's children shows, or null (e.g. a pager's page). */
    public static View visible(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        return null;
    }

    /** Prints the texts that the screen shows, in layout order. */
    private static void print(String screen, Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + screen + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
