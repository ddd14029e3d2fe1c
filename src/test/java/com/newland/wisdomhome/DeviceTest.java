/*
 * Tests the device screens under Robolectric against the HTTP server at standIn.baseUrl(). It
 * covers the rooms grid on the home screen's device tab and a room's DeviceListActivity with its
 * swipe, multi-select and move-room actions. It also covers the add flow through
 * AddDeviceActivity, DeviceSetActivity and DeviceEditActivity. The helpers chain these screens:
 * deviceTab opens the grid, roomList and addDevice start from it, and openSet, edit and save drive
 * the setting screens. Each outcome is checked on screen and through stored, which asks the server
 * for a room's devices via ApiContent. Rows are always reached through row, which scrolls until
 * the view holder exists.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.response.DeviceListResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.ui.activity.AddDeviceActivity;
import com.newland.wisdomhome.ui.activity.DeviceEditActivity;
import com.newland.wisdomhome.ui.activity.DeviceListActivity;
import com.newland.wisdomhome.ui.activity.DeviceSetActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.view.ElasticHorizontalScrollView;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Device jobs: the rooms grid, a room's device list, adding a device; then their rules. */
public class DeviceTest extends StandInTest {

    @Test
    public void devicesTabShowsRoomsWithCountsAndOpensThem() {
        MainActivity main = signUp();
        RecyclerView grid = deviceTab(main);
        // Rooms in grid order; these positions 0 to 4 are what roomList's room argument and the
        // move dialog's spinner index refer to.
        assertEquals(List.of("客厅", "卧室", "厨房", "卫生间", "阳台"), texts(grid, R.id.textName));
        assertEquals(List.of("4个设备", "2个设备", "0个设备", "1个设备", "0个设备"), texts(grid, R.id.textNum));

        // Room 3 has a single device, so its list holds one row.
        DeviceListActivity list = roomList(main, 3);
        assertEquals("卫生间的设备", text(list, R.id.textView_title));
        assertEquals(List.of("卫生间灯"), names(list));
        // Also checks that the button under the grid leads to AddDeviceActivity with its 13 types.
        addDevice(main);
    }

    @Test
    public void swipingARowRevealsUnbindForThatDevice() {
        DeviceListActivity list = roomList(signUp(), 0);
        RecyclerView rv = list.findViewById(R.id.listDevice);
        ElasticHorizontalScrollView slip = row(rv, 1).findViewById(R.id.ElasticHorizontalScrollView);
        View unbind = row(rv, 1).findViewById(R.id.slip_ll);
        // Swiping scrolls the row's ElasticHorizontalScrollView by exactly the unbind part's
        // width, revealing it fully.
        swipeLeft(slip);
        assertEquals(unbind.getWidth(), slip.getScrollX());

        // out of reach, the row stays
        offline();
        // While offline, the unbind request fails with the connection toast and all four rows
        // stay; BASE_URL is then pointed back at the server.
        tap(unbind);
        waitForToast("未能连接至服务端，请检查网络。");
        assertEquals(List.of("客厅空调", "客厅主灯", "客厅筒灯", "客厅净化器"), names(list));
        ApiContent.BASE_URL = standIn.baseUrl();

        // two rows unbound one after the other, the second before the first one's reply is shown
        View next = row(rv, 2).findViewById(R.id.slip_ll);
        unbind.performClick();
        long end = System.currentTimeMillis() + 15000;
        // Busy-waits, up to 15 s, until the server holds three devices, without idling the main
        // looper, so the second click comes while the first reply is still unshown.
        while (stored("LIVINGROOM").size() != 3 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        next.performClick();
        waitFor(() -> names(list).size() == 2);
        List<String> left = List.of("客厅空调", "客厅净化器");
        assertEquals(left, names(list));
        assertEquals(left, stored("LIVINGROOM"));
    }

    @Test
    public void multiSelectUnbindsAllTickedDevices() {
        DeviceListActivity list = roomList(signUp(), 1);
        View bar = list.findViewById(R.id.linearBg);
        // more2 shows the multi-select bar and linearCancel hides it again.
        tap(list.findViewById(R.id.more2));
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(list.findViewById(R.id.linearCancel));
        assertEquals(View.GONE, bar.getVisibility());

        tap(list.findViewById(R.id.more2));
        // The bar's own checkbox ticks every row, so both bedroom devices are unbound and the
        // server's bedroom ends up empty.
        tap(bar.findViewById(R.id.checkbox));
        tap(list.findViewById(R.id.linearStart));
        waitForToast("success");
        waitFor(() -> names(list).isEmpty());
        assertTrue(stored("BEDROOM").isEmpty());
    }

    @Test
    public void roomLabelMovesADeviceAndTheListRefreshes() {
        DeviceListActivity list = roomList(signUp(), 0);
        // textPos on row 3 opens the move dialog for that device; spinner position 1 is the
        // bedroom.
        tap(row(list.findViewById(R.id.listDevice), 3).findViewById(R.id.textPos));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("客厅净化器", ((TextView) dialog.findViewById(R.id.textName)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.spinnerpos)).setSelection(1);
        tap(dialog.findViewById(R.id.button_start));
        waitForToast("变换成功！");
        assertFalse(dialog.isShowing());
        // The living-room list drops to three, and the server lists the moved device first in the
        // bedroom.
        waitFor(() -> names(list).size() == 3);
        assertEquals(List.of("客厅净化器", "卧室吸顶灯", "卧室窗帘"), stored("BEDROOM"));
    }

    @Test
    public void addDeviceShowsGroupsAndTheirTypes() {
        AddDeviceActivity add = addDevice(signUp());
        RecyclerView groups = add.findViewById(R.id.listGroup);
        RecyclerView types = add.findViewById(R.id.listDevice);
        assertEquals(List.of("传感器", "执行器", "智能插座", "照明", "智能家居"), texts(groups, R.id.textName));
        // The type list opens on the first group's types.
        assertEquals("温度传感器", texts(types, R.id.textName).get(0));

        tap(row(groups, 4));
        // Waiting on the item count avoids reading rows of the previous group's list.
        waitFor(() -> types.getAdapter().getItemCount() == 2);
        assertEquals(List.of("窗帘控制器", "净化器"), texts(types, R.id.textName));
        tap(row(types, 1));
        DeviceSetActivity set = next(add, DeviceSetActivity.class);
        // The chosen type's name is carried into DeviceSetActivity.
        assertEquals("净化器", text(set, R.id.textName));
    }

    @Test
    public void deviceSetSavesADeviceIntoTheChosenRoom() {
        MainActivity main = signUp();
        AddDeviceActivity add = addDevice(main);
        RecyclerView types = add.findViewById(R.id.listDevice);
        // Group 2, type 1 gives a device with a default name, which the rename below must replace.
        tap(row(add.findViewById(R.id.listGroup), 2));
        waitFor(() -> types.getAdapter().getItemCount() == 2);
        tap(row(types, 1));
        DeviceSetActivity set = openSet(add);

        tap(set.findViewById(R.id.frameGateWay));
        // frameGateWay opens a popup listing two gateways; item 1 selects 10002, replacing the
        // 10001 that openSet waited for.
        ListView gateways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listPop);
        assertEquals(2, gateways.getAdapter().getCount());
        gateways.performItemClick(null, 1, 1);
        assertEquals("10002", text(set, R.id.textGateWay));
        tap(set.findViewById(R.id.frameWc));
        assertEquals("卫生间", text(set, R.id.textShow));
        edit(set, R.id.frameTag, "", "fan_wc");
        edit(set, R.id.frameName, "普通智能插座", "卫生间排气扇");
        save(set);
        assertTrue(set.isFinishing());
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());

        // The new device is stored after the existing one and shows as the bathroom's second tile,
        // switched off; the grid's count for room 3 rises to two.
        assertEquals(List.of("卫生间灯", "卫生间排气扇"), stored("WC"));
        tap(main.findViewById(R.id.linearMain));
        tap(main.findViewById(R.id.textWc));
        RecyclerView tiles = main.findViewById(R.id.gridDevice);
        waitFor(() -> tiles.getAdapter().getItemCount() == 2);
        assertEquals("排气扇", texts(tiles, R.id.textName).get(1));
        assertEquals("已关闭", texts(tiles, R.id.textInfo).get(1));
        assertEquals("2个设备", texts(deviceTab(main), R.id.textNum).get(3));
    }

    // ---- rules ----

    @Test
    public void deviceSetRefusesWhatCannotBeBound() {
        MainActivity main = signUp();
        tap(main.findViewById(R.id.textBed));
        RecyclerView tiles = main.findViewById(R.id.gridDevice);
        waitFor(() -> tiles.getAdapter().getItemCount() == 3);
        // Starting from a bedroom tile pre-fills the bedroom as the room.
        tap(row(tiles, 0).findViewById(R.id.linearSet));   // 添加空调, from the bedroom's tiles
        DeviceSetActivity set = openSet(main);
        assertEquals("卧室", text(set, R.id.textShow));

        // The refusals come at different times: an empty tag is refused on the spot, an unknown
        // tag after the server's reply, and a bound tag only in save's delayed result; the bedroom
        // stays unchanged throughout.
        tap(set.findViewById(R.id.button_start));
        assertEquals("设备标识不能为空！", ShadowToast.getTextOfLatestToast());
        edit(set, R.id.frameTag, "", "fan_wc");   // a tag of gateway 10002, not of 10001
        tap(set.findViewById(R.id.button_start));
        waitForToast("设备标识不存在！");
        edit(set, R.id.frameTag, "fan_wc", "light_living_1");   // 10001's, but bound
        save(set);
        assertEquals("绑定失败，该设备标识已绑定：light_living_1", text(set, R.id.textloding));
        assertEquals(List.of("卧室吸顶灯", "卧室窗帘"), stored("BEDROOM"));

        // sensors and actuators have no name of their own
        AddDeviceActivity add = addDevice(main);
        RecyclerView types = add.findViewById(R.id.listDevice);
        tap(row(types, 0));
        DeviceSetActivity temp = openSet(add);
        // For a sensor type, the name row only toasts and opens no editor.
        tap(temp.findViewById(R.id.frameName));
        assertEquals("传感器与执行器不可设置名称！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(temp).getNextStartedActivity());

        // a project whose cloud has no gateways: nothing to bind to
        String project = BaseData.projectID;
        // With this projectID the gateway lookup comes back empty, so a tag can be entered but
        // saving is refused until a gateway is chosen; the original ID is put back at the end.
        BaseData.projectID = "none";
        tap(row(types, 0));
        // next is used here rather than openSet, whose wait for gateway 10001 would never end.
        DeviceSetActivity none = next(add, DeviceSetActivity.class);
        waitForToast("未找到网关！");
        edit(none, R.id.frameTag, "", "temp_1");
        tap(none.findViewById(R.id.button_start));
        assertEquals("请先选择网关！", ShadowToast.getTextOfLatestToast());
        BaseData.projectID = project;
    }

    @Test
    public void batchUnbindSendsOnlyTheTickedIds() {
        DeviceListActivity list = roomList(signUp(), 0);
        RecyclerView rv = list.findViewById(R.id.listDevice);
        tap(list.findViewById(R.id.more2));
        tap(list.findViewById(R.id.linearStart));
        // With nothing ticked the unbind is refused with a toast.
        assertEquals("请先勾选设备！", ShadowToast.getTextOfLatestToast());

        CheckBox all = list.findViewById(R.id.linearBg).findViewById(R.id.checkbox);
        tap(all);
        assertTrue(((CheckBox) row(rv, 3).findViewById(R.id.checkbox)).isChecked());
        // Tapping the bar's checkbox a second time clears every tick, so the next attempt is
        // refused again.
        tap(all);
        tap(list.findViewById(R.id.linearStart));
        assertEquals("请先勾选设备！", ShadowToast.getTextOfLatestToast());

        tap(row(rv, 0).findViewById(R.id.checkbox));
        tap(row(rv, 2).findViewById(R.id.checkbox));
        tap(list.findViewById(R.id.linearStart));
        // Only the ticked rows 0 and 2 are removed, and the other two keep their order on the
        // server.
        waitFor(() -> names(list).size() == 2);
        assertEquals(List.of("客厅主灯", "客厅净化器"), stored("LIVINGROOM"));
    }

    @Test
    public void changePosPreselectsTheDevicesRoom() {
        DeviceListActivity list = roomList(signUp(), 3);
        tap(row(list.findViewById(R.id.listDevice), 0).findViewById(R.id.textPos));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The spinner opens on the device's own room, position 3; confirming without a change
        // still reports success.
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.spinnerpos)).getSelectedItemPosition());
        tap(dialog.findViewById(R.id.button_start));
        waitForToast("变换成功！");
        assertEquals(List.of("卫生间灯"), stored("WC"));   // left where it was
    }

    // ---- helpers ----

    /** Waits for getConf's cloud settings, opens the DeviceSetActivity started and waits for its gateway. */
    private static DeviceSetActivity openSet(Activity from) {
        String iot = standIn.baseUrl() + "/iot";
        // Waiting first means DeviceSetActivity is created only once the broker host and nleUrl
        // from getConf are both set.
        waitFor(() -> !MQConfig.hostName.equals("") && BaseData.nleUrl.equals(iot));
        DeviceSetActivity set = next(from, DeviceSetActivity.class);
        // 10001 is the gateway selected once the list loads.
        waitFor(() -> text(set, R.id.textGateWay).equals("10001"));
        return set;
    }

    /** Taps add and waits for the outcome, which DeviceSetActivity shows 2.5 s after the reply. */
    private static void save(DeviceSetActivity set) {
        tap(set.findViewById(R.id.button_start));
        // The loading layout must show first, so the next wait cannot be met by textloding as it
        // was before saving.
        waitFor(() -> set.findViewById(R.id.layoutloading).isShown());
        waitFor(() -> {
            // Advances the looper 500 ms a time past the 2.5 s delay until the screen finishes or
            // textloding no longer starts with the in-progress text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return set.isFinishing() || !text(set, R.id.textloding).startsWith("正在");
        });
    }

    /** Taps a row of DeviceSetActivity and types value into the DeviceEditActivity it opens. */
    private static void edit(DeviceSetActivity set, int frame, String was, String value) {
        tap(set.findViewById(frame));
        // peek leaves the start on the queue for next() to take, and keeps its intent so
        // receiveResult can hand DeviceEditActivity's result back as the answer to that request.
        Intent intent = shadowOf(set).peekNextStartedActivityForResult().intent;
        DeviceEditActivity edit = next(set, DeviceEditActivity.class);
        // The title shows which field opened the editor, and was checks the current value it was
        // given.
        assertEquals(frame == R.id.frameTag ? "设备标识" : "设备名称", text(edit, R.id.textView_title));
        assertEquals(was, text(edit, R.id.edit));
        ((TextView) edit.findViewById(R.id.edit)).setText(value);
        tap(edit.findViewById(R.id.button_start));
        assertTrue(edit.isFinishing());
        shadowOf(set).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static RecyclerView deviceTab(MainActivity main) {
        tap(main.findViewById(R.id.linearDevice));
        RecyclerView grid = main.findViewById(R.id.gridRoom);
        // Waits until the grid holds all five rooms.
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        return grid;
    }

    private static AddDeviceActivity addDevice(MainActivity main) {
        // button_start is looked up inside the grid's parent, the device tab's own button.
        tap(((View) deviceTab(main).getParent()).findViewById(R.id.button_start));
        AddDeviceActivity add = next(main, AddDeviceActivity.class);
        // Waits until the type list holds its 13 entries.
        waitFor(() -> ((RecyclerView) add.findViewById(R.id.listDevice)).getAdapter().getItemCount() == 13);
        return add;
    }

    private static DeviceListActivity roomList(MainActivity main, int room) {
        tap(row(deviceTab(main), room));
        DeviceListActivity list = next(main, DeviceListActivity.class);
        // The device list loads after the activity opens, so this waits for its first rows.
        waitFor(() -> !names(list).isEmpty());
        return list;
    }

    /** The devices the stand-in keeps in a room, asked through the app's own API. */
    private static List<String> stored(String pos) {
        // Goes through the app's ApiContent while BASE_URL points at the server, so it reads what
        // the server holds rather than the screen; blockingFirst waits for the reply on the test
        // thread.
        return ApiContent.getDeviceList(pos).blockingFirst().getData().stream()
                .map(DeviceListResponse.DataBean::getDeviceName).collect(Collectors.toList());
    }

    /** Row i of a list, scrolled to as a user would. */
    private static View row(RecyclerView rv, int i) {
        // Scrolls only when the holder is missing, then waits, since the layout that creates it
        // comes later.
        if (rv.findViewHolderForAdapterPosition(i) == null) {
            rv.scrollToPosition(i);
        }
        waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        // Walks every adapter position through row, so rows off-screen are read too.
        return IntStream.range(0, rv.getAdapter().getItemCount())
                .mapToObj(i -> ((TextView) row(rv, i).findViewById(id)).getText().toString()).collect(Collectors.toList());
    }

    private static List<String> names(DeviceListActivity list) {
        return texts(list.findViewById(R.id.listDevice), R.id.textName);
    }

    /** A finger dragging the row left by three quarters of its unbind part, then lifting. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px in from the right edge, halfway down.
        float x = view.getWidth() - 10, y = view.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            // Twelve events 10 ms apart: a down, ten moves of 6 px each, and an up at the last
            // position, 60 px left in all, because i is capped at 10 for the up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x - Math.min(i, 10) * 6, y, 0));
        }
        // Idling runs the row's scroll to its final offset.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
