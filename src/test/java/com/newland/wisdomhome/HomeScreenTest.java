/*
 * Robolectric tests that drive the home screen against the StandIn server from StandInTest: each
 * test signs up a fresh user, taps views, waits until replies arrive, then checks texts, icons,
 * toasts, dialogs and the intents of the screens started. ApiContent.BASE_URL, BaseData.userPhone
 * and BaseData.textCN are static and shared by every test in the JVM. So a test that points
 * BASE_URL elsewhere must set it back to standIn.baseUrl() before the next server call, or later
 * steps and tests reach a dead port. The private helpers at the end read the shown fragment, tile
 * counts, row texts and icon resource ids.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.response.MonthConResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.service.MainService;
import com.newland.wisdomhome.ui.activity.AboutActivity;
import com.newland.wisdomhome.ui.activity.ConsumptionActivity;
import com.newland.wisdomhome.ui.activity.LoginActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.ResetActivity;
import com.newland.wisdomhome.ui.fragment.DeviceFragment;
import com.newland.wisdomhome.ui.fragment.MainFragment;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (issue 5): tabs, drawer, header, usage, alarms, scenes, room tiles, avatar. */
public class HomeScreenTest extends StandInTest {

    @Test
    public void tabsDrawerPingFailureAndLogout() throws Exception {
        signUp();
        // The activity returned by signUp is dropped and a second MainActivity is built with a
        // controller, because this test must drive pause, resume, stop and destroy itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        assertTrue(fragment(main) instanceof MainFragment);
        // Tapping the device entry must both swap the fragment in R.id.content and check the
        // matching radio button; both are asserted.
        tap(main.findViewById(R.id.linearDevice));
        assertTrue(fragment(main) instanceof DeviceFragment);
        assertTrue(((RadioButton) main.findViewById(R.id.radioDevice)).isChecked());
        tap(main.findViewById(R.id.radioMain));
        assertTrue(fragment(main) instanceof MainFragment);

        // signUp leaves the new user's phone in BaseData.userPhone, and the drawer header is
        // expected to show exactly that.
        assertEquals(BaseData.userPhone, text(main, R.id.textPhone));
        opens(main, main.findViewById(R.id.linearSetPwd), ResetActivity.class);
        opens(main, main.findViewById(R.id.linearAbout), AboutActivity.class);

        // with the server out of reach, coming back to the screen shows the network toast
        c.pause();
        // The order matters: the address must be dead before resume so that the check run on
        // resume fails.
        offline();
        c.resume();
        waitForToast("未能连接至服务端，请检查网络。");
        // Restored at once, because the logout below and later tests need the live server.
        ApiContent.BASE_URL = standIn.baseUrl();

        tap(main.findViewById(R.id.linearBack));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录？", text(ask.findViewById(R.id.textToast)));
        // Cancel must close the dialog and leave the activity running; confirming is tried only
        // after that.
        tap(ask.findViewById(R.id.button_cancel));
        assertFalse(ask.isShowing() || main.isFinishing());
        tap(main.findViewById(R.id.linearBack));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_start));
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        // Only after destroy is the phone expected to be cleared and MainService stopped;
        // getNextStoppedService reads the intent the activity passed to stopService.
        c.pause().stop().destroy();
        assertEquals("", BaseData.userPhone);
        assertEquals(MainService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void headerShowsDayGreetingAndWeatherIconByKeywordOrder() {
        MainActivity main = signUp();
        waitFor(() -> text(main, R.id.textTemp).equals("今日气温：高温 24℃，低温 16℃"));
        assertEquals(R.mipmap.icon_cloudy, icon(main));
        assertTrue(text(main, R.id.textTime).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertTrue(text(main, R.id.textTimeCN).matches("上午好！|中午好！|下午好！|晚上好！|夜深了！"));

        // The order puts keywords that contain shorter ones before those shorter ones, so each
        // expected icon shows which keyword the lookup must try first; for example the fifth entry
        // contains the ninth's keyword yet must give the cloudy icon.
        String[] kinds = {"雷阵雨", "小雨", "雨夹雪", "大雪", "多云转晴", "大雾", "霾", "阴", "晴", "风"};
        int[] icons = {R.mipmap.icon_thunder, R.mipmap.icon_light_rain, R.mipmap.icon_light_rain, R.mipmap.icon_light_snow,
                R.mipmap.icon_cloudy, R.mipmap.icon_fog, R.mipmap.icon_haze, R.mipmap.icon_overcast_sky,
                R.mipmap.icon_sunny, R.mipmap.icon_sunny};
        for (int i = 0; i < kinds.length; i++) {
            // Writing the static text and calling getLastData re-runs only the icon choice without
            // a new weather fetch; the kind is passed as the assertion message so a failure names
            // it.
            BaseData.textCN = kinds[i];
            ((MainFragment) fragment(main)).getLastData();
            assertEquals(kinds[i], icons[i], icon(main));
        }
    }

    @Test
    public void usageFiguresShowTheOverviewInKFormAndOpenConsumption() {
        MainActivity main = signUp();
        MainFragment home = (MainFragment) fragment(main);
        int[] views = {R.id.textElec, R.id.textGas, R.id.textWater};
        int[] links = {R.id.linearElec, R.id.linearGas, R.id.linearWater};
        String[] types = {"POWER", "GAS_CONSUMPTION", "WATER"};
        // The same month figures the fragment shows are fetched straight from the server; indexOf
        // maps each type code to its view and its link.
        for (MonthConResponse.DataBean b : ApiContent.getMonthCon().blockingFirst().getData()) {
            int i = List.of(types).indexOf(b.getTypeCode());
            waitFor(() -> text(main, views[i]).equals(home.adapText(b.getUseVal())));
            // ConsumptionActivity is expected to receive the type code in the extra "what".
            assertEquals(types[i], opens(main, main.findViewById(links[i]), ConsumptionActivity.class).getStringExtra("what"));
        }

        // Values above 1000 become thousands with one decimal, e.g. 2345 / 1000 = 2.345 gives
        // "2.3k" and 1000.5 gives "1.0k". Exactly 1000 and anything lower stay as given, and
        // non-numbers such as "--" pass through.
        assertEquals("2.3k", home.adapText("2345"));
        assertEquals("12.5k", home.adapText("12500"));
        assertEquals("1.0k", home.adapText("1000.5"));
        assertEquals("1000", home.adapText("1000"));
        assertEquals("999.9", home.adapText("999.9"));
        assertEquals("--", home.adapText("--"));
    }

    @Test
    public void latestTwoAlarmsListedAndOpenTheirText() {
        MainActivity main = signUp();
        RecyclerView list = main.findViewById(R.id.listmainAlarm);
        // Only the latest two alarms are listed, so the wait is for exactly two rows.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("厨房煤气浓度超标，请及时处理！", "客厅检测到有人活动！"), texts(list));
        // Tapping the second row opens a dialog holding that alarm's full text.
        tap(list.getChildAt(1));
        Dialog alarm = ShadowDialog.getLatestDialog();
        assertTrue(alarm.isShowing());
        assertEquals("客厅检测到有人活动！", text(alarm.findViewById(R.id.textToast)));
    }

    @Test
    public void sceneButtonsSwitchScenesAndTheirDevices() {
        MainActivity main = signUp();
        RecyclerView devices = main.findViewById(R.id.gridDevice);
        // The living room shows four device tiles; the first two are its air conditioner and its
        // lights.
        waitFor(() -> devices.getChildCount() == 4);
        assertEquals(List.of("已开启", "共2盏灯，1盏已开启"), texts(devices).subList(0, 2));
        tap(main.findViewById(R.id.btnControlOutDoor));
        waitForToast("操作成功！");
        // The scene state is read back from the server, so this checks what was saved, not only
        // the toast.
        assertEquals("1", scene("OUTDOOR"));
        // the away scene switched the living room's air conditioner and lights off; the tiles show it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> texts(devices).subList(0, 2).equals(List.of("已关闭", "共2盏灯，0盏已开启")));
        // Without this reset the wait below would match the earlier identical toast at once.
        ShadowToast.reset();
        tap(main.findViewById(R.id.btnControlInDoor));
        waitForToast("操作成功！");
        assertEquals("1", scene("INDOOR"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> texts(devices).subList(0, 2).equals(List.of("已开启", "共2盏灯，2盏已开启")));

        // out of reach, a scene button says so, and not that it worked
        offline();
        ShadowToast.reset();
        tap(main.findViewById(R.id.btnControlOutDoor));
        waitForToast("未能连接至服务端，请检查网络。");
        // showedToast looks at every toast since the last reset, so it proves the success toast
        // never appeared with the server unreachable.
        assertFalse(ShadowToast.showedToast("操作成功！"));
        ApiContent.BASE_URL = standIn.baseUrl();
    }

    @Test
    public void roomTabsShowTilesFromStandInAndSwitchDevices() {
        MainActivity main = signUp();
        RecyclerView sensors = main.findViewById(R.id.gridTemp), devices = main.findViewById(R.id.gridDevice);
        // The wait needs both grids because the sensors and the devices arrive in separate
        // replies.
        waitFor(() -> sensors.getChildCount() == 5 && devices.getChildCount() == 4);
        assertTrue(texts(sensors).get(0).matches("温度:[0-9.]+°C"));
        CheckBox acSwitch = devices.getChildAt(0).findViewById(R.id.switchState);
        assertTrue(acSwitch.isChecked());
        tap(acSwitch);
        acSwitch.setPressed(false);   // the finger lifts
        waitForToast("控制成功！");
        // The row is looked up again because the grid may rebind its children after the refresh.
        waitFor(() -> texts(devices).get(0).equals("已关闭"));
        assertFalse(((CheckBox) devices.getChildAt(0).findViewById(R.id.switchState)).isChecked());
        tap(main.findViewById(R.id.textBed));
        // tiles returns -1 until the fragment tagged with this room fills controlcontent, so one
        // wait covers both the tab switch and the load.
        waitFor(() -> tiles(main, "BEDROOM", R.id.gridTemp) == 5 && tiles(main, "BEDROOM", R.id.gridDevice) == 3);
        tap(main.findViewById(R.id.textWc));
        waitFor(() -> tiles(main, "WC", R.id.gridTemp) == 3 && tiles(main, "WC", R.id.gridDevice) == 2);
    }

    @Test
    public void sensorTilesPerTypeCode() throws Exception {
        MainActivity main = signUp();
        RecyclerView sensors = main.findViewById(R.id.gridTemp);
        waitFor(() -> sensors.getChildCount() == 5);
        // tile leaves a trailing comma that replace(",]", "]") removes after the last entry, and
        // the single quotes become double quotes to form valid JSON.
        byte[] reply = ("{'code':200,'data':[" + tile("TEMP", "客厅温度传感器", "25") + tile("HUMI", "湿度传感器", "60")
                + tile("SMOKE", "烟雾传感器", "1") + tile("NOISE", "噪音", "40") + tile("AIR_QUALITY", "空气质量传感器", "35")
                + tile("LIGHT_SENSOR", "光照传感器二号", "300") + "]}").replace(",]", "]").replace('\'', '"')
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port; only the sensor overview path is answered,
        // and HttpServer answers other paths with 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smartHome/env/change/overview", ex -> {
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            ApiContent.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> texts(sensors).get(0).equals("客厅温度:25°C"));
        } finally {
            server.stop(0);
        }
        // Six entries go in and five tiles come out: the SMOKE entry gets no tile, names are
        // shortened and each type code adds its own unit.
        assertEquals(List.of("客厅温度:25°C", "湿度:60%rh", "噪音:40分贝", "空气质量:35", "光照二号:300"), texts(sensors));
        int[] icons = {R.mipmap.icon_temperature, R.mipmap.icon_humity, R.mipmap.icon_voice, R.mipmap.icon_air, R.mipmap.icon_light};
        for (int i = 0; i < 5; i++) {
            ImageView img = sensors.getChildAt(i).findViewById(R.id.imgIcon);
            // getCreatedFromResId gives the resource id the drawable was inflated from, which
            // identifies the icon chosen per type code.
            assertEquals(icons[i], shadowOf(img.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void avatarFromCameraOrAlbumIsCroppedCompressedUploadedAndShown() throws Exception {
        MainActivity main = signUp();
        File root = Environment.getExternalStorageDirectory();
        IntentForResult camera = choosePhotoSource(main, 0);
        // List item 0 is the camera, started with request code 1.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE + " 1", camera.intent.getAction() + " " + camera.requestCode);
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.newland.wisdomhome.fileprovider/external/userphoto.png", shot.toString());
        // The camera returns no data intent; the app must crop the file whose URI it passed as
        // EXTRA_OUTPUT, which the next assertion checks.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        IntentForResult album = choosePhotoSource(main, 1);
        // List item 1 picks an image from the album with request code 2.
        assertEquals(Intent.ACTION_PICK + " image/* 2", album.intent.getAction() + " " + album.intent.getType() + " " + album.requestCode);
        File picked = new File(root, "picked.png");
        // A real 32 by 18 PNG is written so the following crop, compression and upload have a file
        // to read.
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(main).getNextStartedActivityForResult();
        // Request code 69 is the one UCrop uses for its crop activity.
        assertEquals(UCropActivity.class.getName() + " 69", crop.intent.getComponent().getClassName() + " " + crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri out = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(Uri.fromFile(new File(root, "cropphoto.png")), out);

        // what UCropActivity does: it writes the crop to the output and returns that
        ImageIO.write(new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
        ImageView drawer = main.findViewById(R.id.circleimgright), home = main.findViewById(R.id.circleimgmain);
        // The old drawables are kept so the wait can tell, by identity, that new bitmaps replaced
        // them.
        Drawable[] before = {drawer.getDrawable(), home.getDrawable()};
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        waitForToast("上传成功！");
        // The avatar stored under the user's phone is fetched back and compared byte for byte with
        // compressphoto.png, proving the compressed copy, not the crop, was uploaded.
        try (InputStream in = new URL(standIn.baseUrl() + ApiContent.AVATAR + "?avatar=" + BaseData.userPhone + ".png").openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(root, "compressphoto.png").toPath()), in.readAllBytes());
        }
        // the drawer loads the compressed copy, the home screen through the "setphoto:" post
        waitFor(() -> drawer.getDrawable() instanceof BitmapDrawable && drawer.getDrawable() != before[0]
                && home.getDrawable() instanceof BitmapDrawable && home.getDrawable() != before[1]);
    }

    /**
     * Opens the photo source dialog, clicks a list item through a view built by the adapter, and
     * returns the activity that choice started for a result.
     */
    private static IntentForResult choosePhotoSource(MainActivity main, int item) {
        tap(main.findViewById(R.id.linearSetPhoto));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listSelect);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static String tile(String type, String name, String val) {
        // Every entry ends with a comma; the caller strips the last one.
        return "{'typeCode':'" + type + "','deviceName':'" + name + "','deviceVal':'" + val + "'},";
    }

    private static String scene(String code) {
        // Queries the server directly; get() throws if no scene has the code.
        return ApiContent.getScenesState().blockingFirst().getData().stream()
                .filter(s -> s.getSceneCode().equals(code)).findFirst().get().getStatus();
    }

    /** Taps the view and returns the intent of the screen that it opened. */
    private static Intent opens(MainActivity main, View view, Class<? extends Activity> type) {
        tap(view);
        return next(main, type).getIntent();
    }

    private static Fragment fragment(MainActivity main) {
        // R.id.content holds the fragment of the selected bottom tab.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The number of tiles in a grid of the room tab shown, if it is that room's. */
    private static int tiles(MainActivity main, String room, int grid) {
        // A room's fragment in controlcontent is tagged with its room code, so the count is -1
        // until the tab shown is the one asked for.
        Fragment pos = main.getSupportFragmentManager().findFragmentById(R.id.controlcontent);
        return room.equals(pos.getTag()) ? ((RecyclerView) pos.getView().findViewById(grid)).getChildCount() : -1;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int icon(MainActivity main) {
        // The weather icon is the view's background, not its image source.
        return shadowOf(main.findViewById(R.id.imgTemp).getBackground()).getCreatedFromResId();
    }

    /** Each row's info text (device tiles, alarms), or else its name (sensor tiles). */
    private static List<String> texts(RecyclerView grid) {
        // Sensor tiles have no textInfo view, so their name is read instead.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View info = grid.getChildAt(i).findViewById(R.id.textInfo);
            out.add(text(info != null ? info : grid.getChildAt(i).findViewById(R.id.textName)));
        }
        return out;
    }
}
