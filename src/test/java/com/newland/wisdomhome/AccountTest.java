/*
 * Robolectric tests of the account screens against the server whose port and base URL standIn
 * reports: server setting, login, registration and password reset, each through the real
 * activities. Helpers fill and submit the form ids the screens share. shown and refusal check that
 * a refusal came from local checks, with no loading dialog, no started activity and no finish.
 * Toasts and dialogs are reset before each submit so the latest one belongs to that tap, and each
 * test registers a new phone from newPhone.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.stub.StandInApplication;
import com.newland.wisdomhome.ui.activity.AboutActivity;
import com.newland.wisdomhome.ui.activity.LoginActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.ResetActivity;
import com.newland.wisdomhome.ui.activity.SetIpActivity;
import com.newland.wisdomhome.ui.fragment.LoginFragment;
import com.newland.wisdomhome.ui.fragment.RegFragment;
import com.newland.wisdomhome.utils.MOkhttpUtils;
import com.newland.wisdomhome.utils.SPUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends StandInTest {
    /**
     * The toast every screen shows when the server cannot be reached.
     */
    private static final String NETWORK = "未能连接至服务端，请检查网络。";

    /** The app as first started with its server setting on a closed loopback port. */
    public static class ClosedPortApplication extends StandInApplication {
        @Override
        public void onCreate() {
            // Swaps in a closed port only for the app's onCreate; the finally puts the old value
            // back so the rest of the test reaches the live port.
            String port = System.getProperty("standin.port");
            System.setProperty("standin.port", "" + closedPort());
            try {
                super.onCreate();
            } finally {
                System.setProperty("standin.port", port);
            }
        }
    }

    @Test
    @Config(application = ClosedPortApplication.class)
    public void serverSettingPointsTheAppAtTheServer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> !ShadowLog.getLogsForTag("rbqq").isEmpty());   // getConf failed
        // With the config not fetched, the host name is still empty.
        assertEquals("", MQConfig.hostName);

        tap(login.findViewById(R.id.textIpSet));
        SetIpActivity setIp = next(login, SetIpActivity.class);
        // Before saving, the form shows the address the app is using.
        assertEquals("http://" + text(setIp, R.id.editIp) + ":" + text(setIp, R.id.editPort), ApiContent.BASE_URL);
        ((EditText) setIp.findViewById(R.id.editPort)).setText("" + standIn.port());
        // The port typed is the live one, so saving points the app back at a working server.
        submit(setIp);
        assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(setIp.isFinishing());
        assertEquals(standIn.baseUrl(), ApiContent.BASE_URL);
        // The setting is stored under mip and mport, and the base URL is rebuilt from them.
        assertEquals(standIn.baseUrl(), "http://" + SPUtils.get(setIp, "mip", "") + ":" + SPUtils.get(setIp, "mport", ""));

        // Saving also fetches the config again, which fills hostName, projectID, nleUrl and the
        // token later on; the wait is on hostName.
        waitFor(() -> !MQConfig.hostName.equals(""));
        assertEquals("127.0.0.1", MQConfig.hostName);
        assertEquals("1001", BaseData.projectID);
        assertEquals(standIn.baseUrl() + "/iot", BaseData.nleUrl);
        assertFalse(MOkhttpUtils.tokenvalue.isEmpty());
    }

    @Test
    public void loginStoresTheSessionAndKeepsOrClearsTheRememberedUser() {
        String phone = newPhone();
        ActivityController<MainActivity> home = register(phone, 0);
        String oldToken = BaseData.access_token;
        home.pause().stop().destroy();   // the user leaves the home screen, which ends the session
        // A value from an earlier session, which the login must clear to "".
        BaseData.avatar = "earlier.png";

        LoginActivity login = login(phone, "secret1", true);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        // Each login gets a new token.
        assertNotEquals(oldToken, BaseData.access_token);
        assertEquals("", BaseData.avatar);
        assertEquals(phone, BaseData.userPhone);

        // the next login screen is filled from what was remembered; unticked, it is forgotten
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(phone, text(again, R.id.editName));
        assertEquals("secret1", text(again, R.id.editPwd));
        CheckBox remember = again.findViewById(R.id.checkboxRemember);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        submit(again);
        waitFor(again::isFinishing);
        // The defaults x and true differ from the expected values, so these reads prove the
        // entries were written as cleared.
        assertEquals("", SPUtils.get(again, "mname", "x"));
        assertEquals("", SPUtils.get(again, "mpwd", "x"));
        assertEquals(false, SPUtils.get(again, "mremember", true));
    }

    @Test
    public void loginRefusals() {
        String phone = newPhone();
        register(phone, 0);
        // An empty name, an empty password and a five-character password are each refused before
        // any request is sent.
        assertEquals("用户名或密码不能为空！", shown(login("", "secret1", false)));
        assertEquals("用户名或密码不能为空！", shown(login(phone, "", false)));
        assertEquals("密码长度不能小于6位！", shown(login(phone, "secre", false)));

        LoginActivity wrong = login(phone, "secret2", false);
        waitForToast("密码错误");
        assertFalse(wrong.isFinishing());
        // The loading dialog is dismissed once the refusal arrives.
        assertFalse(((LoginFragment) wrong.getSupportFragmentManager().findFragmentById(R.id.content))
                .getLoadingDialog().isShowing());
        // a second tap within a second is not taken
        int toasts = ShadowToast.shownToastCount();
        ((EditText) wrong.findViewById(R.id.editPwd)).setText("secre");
        // performClick comes straight after the earlier tap with no time advanced, so it falls
        // inside the one-second guard. The toast count not changing shows the click was dropped
        // before even the length check of the five-character password.
        wrong.findViewById(R.id.button_start).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // From here requests cannot reach the server, so the same login ends in the network
        // message and the screen stays open.
        offline();
        LoginActivity refused = login(phone, "secret1", false);
        waitForToast(NETWORK);
        assertFalse(refused.isFinishing());
    }

    @Test
    public void leavingTheScreenBeforeTheReplyDropsIt() {
        String phone = newPhone();
        register(phone, 0).pause().stop().destroy();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.editName)).setText(phone);
        ((EditText) login.get().findViewById(R.id.editPwd)).setText("secret1");
        leaveAfterSubmitting(login);

        ActivityController<LoginActivity> reg = Robolectric.buildActivity(LoginActivity.class).setup();
        tap(reg.get().findViewById(R.id.btnReg));
        fill(reg.get(), newPhone(), "secret1", "secret1", "answer");
        leaveAfterSubmitting(reg);
    }

    /** Submits the form and leaves the screen before the reply comes, which then reaches nothing. */
    private static void leaveAfterSubmitting(ActivityController<LoginActivity> screen) {
        // Advances the main clock 1.1 s, past the one-second tap guard, so the click below is not
        // dropped as a repeat of earlier taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ShadowToast.reset();
        screen.get().findViewById(R.id.button_start).performClick();
        // The screen is destroyed before settle lets the reply arrive.
        screen.pause().stop().destroy();
        settle();
        // No toast and no next activity show that the reply reached nothing.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void registerLandsOnMainAndSendsTheChosenQuestion() {
        String phone = newPhone();
        // Registers with the question at spinner position 2.
        MainActivity main = register(phone, 2).get();
        assertEquals(phone, BaseData.userPhone);
        assertFalse(BaseData.access_token.isEmpty());

        // reset from the drawer, for the logged-in phone: only the question registered is taken
        tap(main.findViewById(R.id.linearSetPwd));
        ResetActivity reset = next(main, ResetActivity.class);
        assertEquals(phone, text(reset, R.id.editName));
        assertFalse(reset.findViewById(R.id.editName).isEnabled());
        // null leaves the name field as filled with the logged-in phone.
        fill(reset, null, "secret2", "secret2", "answer");
        ((Spinner) reset.findViewById(R.id.spinnerQuestion)).setSelection(0);
        // Position 0 differs from the registered 2, so the server refuses the answer and the
        // screen stays open; the retry below uses position 2.
        submit(reset);
        waitForToast("密保问题或答案错误");
        assertFalse(reset.isFinishing());
        ((Spinner) reset.findViewById(R.id.spinnerQuestion)).setSelection(2);
        submit(reset);
        waitForToast("修改成功!");
        assertTrue(reset.isFinishing());
    }

    @Test
    public void registerRefusals() {
        String phone = newPhone();
        register(phone, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.btnReg));
        assertFormRefusals(login, phone);
        submit(fill(login, phone, "secret1", "secret1", "answer"));
        // A valid form for a phone that is already registered is refused by the server, not by the
        // local checks.
        waitForToast("该手机号已注册");
        assertFalse(login.isFinishing());

        offline();
        // A new phone, so only the network can fail.
        submit(fill(login, newPhone(), "secret1", "secret1", "answer"));
        waitForToast(NETWORK);
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetFromTheLoginScreenChangesThePassword() {
        String phone = newPhone();
        register(phone, 0).pause().stop().destroy();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.textReset));
        ResetActivity reset = next(login, ResetActivity.class);
        assertEquals("密码重置", text(reset, R.id.textView_title));
        // Opened from the login screen, the name field is editable, unlike when it is opened from
        // the drawer.
        assertTrue(reset.findViewById(R.id.editName).isEnabled());
        // The spinner is left at position 0, the question register used, so the answer matches.
        submit(fill(reset, phone, "newpass", "newpass", "answer"));
        waitForToast("修改成功!");
        assertTrue(reset.isFinishing());

        // The old password is now refused.
        login(phone, "secret1", false);
        waitForToast("密码错误");
        LoginActivity next = login(phone, "newpass", false);
        waitFor(next::isFinishing);
        next(next, MainActivity.class);
    }

    @Test
    public void resetRefusals() {
        String phone = newPhone();
        // Opened directly, with no logged-in phone filled in.
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        assertFormRefusals(reset, phone);
        submit(fill(reset, phone, "secret2", "secret2", "answer"));
        waitForToast("用户不存在");
        assertFalse(reset.isFinishing());

        offline();
        // Sends the same filled form again, now offline.
        submit(reset);
        waitForToast(NETWORK);
        assertFalse(reset.isFinishing());
    }

    @Test
    public void tabsShowTheirFragmentBoldAndUnderlined() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTab(login, LoginFragment.class, R.id.textLogin, R.id.viewLogin, R.id.textReg, R.id.viewReg);
        tap(login.findViewById(R.id.btnReg));
        assertTab(login, RegFragment.class, R.id.textReg, R.id.viewReg, R.id.textLogin, R.id.viewLogin);
        tap(login.findViewById(R.id.btnLogin));
        assertTab(login, LoginFragment.class, R.id.textLogin, R.id.viewLogin, R.id.textReg, R.id.viewReg);
    }

    @Test
    public void aboutShowsTheVersionName() {
        MainActivity main = signUp();
        tap(main.findViewById(R.id.linearAbout));
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("关于我们", text(about, R.id.textView_title));
        assertEquals("V1.0版", text(about, R.id.textVersion1));
        assertEquals("AI家居V1.0", text(about, R.id.textVersion2));
    }

    @Test
    public void serviceInfoShowsTheServiceText() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.textViewService));
        // The service text shows as a toast on both tabs.
        assertEquals(BaseData.serviceText, ShadowToast.getTextOfLatestToast());
        tap(login.findViewById(R.id.btnReg));
        ShadowToast.reset();
        tap(login.findViewById(R.id.textViewService));
        assertEquals(BaseData.serviceText, ShadowToast.getTextOfLatestToast());
    }

    /** The local checks that registration and reset share, in their order. */
    private static void assertFormRefusals(Activity form, String phone) {
        // Empty fields are checked first, then the phone format, then each password's length, then
        // whether the two match.
        assertEquals("不允许空数据！", refusal(fill(form, phone, "secret1", "secret1", "")));
        assertEquals("不允许空数据！", refusal(fill(form, "", "secret1", "secret1", "answer")));
        // A number the form rejects, then one with only 10 digits.
        assertEquals("请输入正确的手机号！", refusal(fill(form, "15412345678", "secret1", "secret1", "answer")));
        assertEquals("请输入正确的手机号！", refusal(fill(form, "1381234567", "secret1", "secret1", "answer")));
        assertEquals("密码长度不能小于6位！", refusal(fill(form, phone, "secre", "secre", "answer")));
        // A short confirmation alone is refused for its length before the two passwords are
        // compared.
        assertEquals("密码长度不能小于6位！", refusal(fill(form, phone, "secret1", "secre", "answer")));
        assertEquals("两次密码不一致！", refusal(fill(form, phone, "secret1", "secret2", "answer")));
    }

    private static String refusal(Activity form) {
        // Clears dialogs so shown sees only one that this submit opened.
        ShadowDialog.reset();
        submit(form);
        return shown(form);
    }

    /** The toast that the last tap showed at once, having sent nothing (no loading dialog) and started nothing. */
    private static String shown(Activity form) {
        // A loading dialog would mean a request was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity fill(Activity form, String phone, String pwd, String confirm, String answer) {
        // null keeps the name already in the field, for the reset screen whose name is fixed.
        if (phone != null) {
            ((EditText) form.findViewById(R.id.editName)).setText(phone);
        }
        ((EditText) form.findViewById(R.id.editPwd)).setText(pwd);
        ((EditText) form.findViewById(R.id.editConfirm)).setText(confirm);
        ((EditText) form.findViewById(R.id.editAnswer)).setText(answer);
        return form;
    }

    private static void submit(Activity form) {
        ShadowToast.reset();
        tap(form.findViewById(R.id.button_start));
    }

    /** A login screen with the name and password typed and the login tapped. */
    private static LoginActivity login(String phone, String pwd, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText(phone);
        ((EditText) login.findViewById(R.id.editPwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.checkboxRemember)).setChecked(remember);
        // Cleared so callers can tell whether this login opened a loading dialog.
        ShadowDialog.reset();
        submit(login);
        return login;
    }

    /** Registers the phone (password secret1, answer "answer") with the question at that spinner position. */
    private static ActivityController<MainActivity> register(String phone, int question) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.btnReg));
        fill(login, phone, "secret1", "secret1", "answer");
        ((Spinner) login.findViewById(R.id.spinnerQuestion)).setSelection(question);
        submit(login);
        // A successful registration finishes the login screen and starts MainActivity. That intent
        // then builds and sets up the home screen, which is returned as a controller so callers
        // can end the session.
        waitFor(login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static void assertTab(LoginActivity login, Class<?> fragment, int text, int line, int otherText, int otherLine) {
        assertTrue(fragment.isInstance(login.getSupportFragmentManager().findFragmentById(R.id.content)));
        assertEquals(Typeface.BOLD, ((TextView) login.findViewById(text)).getTypeface().getStyle());
        assertEquals(View.VISIBLE, login.findViewById(line).getVisibility());
        Typeface other = ((TextView) login.findViewById(otherText)).getTypeface();
        // The other tab's typeface may be null, meaning the default, or one with the normal style.
        assertTrue(other == null || other.getStyle() == Typeface.NORMAL);
        assertEquals(View.INVISIBLE, login.findViewById(otherLine).getVisibility());
    }

}
