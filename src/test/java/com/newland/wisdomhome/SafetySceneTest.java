/*
 * Robolectric tests of the safety strategy screen, the home and away scene strategy screens, and
 * the scenes' on or off state, all against the StandIn server. Each test signs up a fresh user and
 * reaches these screens from the main screen; reopening a screen builds a new activity, so its
 * contents come back from the server and prove what was saved. Rows are found among the laid-out
 * children of RecyclerViews, which is why the tall screen matters: rows off screen would not
 * exist. Every switch waits for the success toast before the next step, so saves finish in order.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.SafeStrategyActivity;
import com.newland.wisdomhome.ui.activity.SceneSetActivity;
import com.newland.wisdomhome.ui.dialog.TimeDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Safety strategies, scene strategies and the scenes' state. A tall screen shows every safety row. */
@Config(qualifiers = "h3000dp")
public class SafetySceneTest extends StandInTest {

    @Test
    public void safetyRowSwitchedOnOrOffIsSavedAndShownOnReopening() {
        MainActivity main = signUp();
        SafeStrategyActivity safe = openSafety(main);
        View bed = row(safe, "人体红外", "卧室");
        // The bedroom row starts off, with 09:00--18:00 and only the alarm box checked.
        assertEquals("off 09:00--18:00 alarm", shown(bed));
        tap(bed.findViewById(R.id.textTime));
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.timeStart, 8, 30);
        pick(dialog, R.id.timeEnd, 20, 15);
        tap(dialog.findViewById(R.id.button_start));
        assertFalse(dialog.isShowing());
        // Switching on sends the new time range with the status, so the pick above must come
        // first.
        switchAndWait(bed);
        switchAndWait(row(safe, "人体红外", "客厅")); // on → off

        safe = openSafety(main);
        // While a row is on its boxes are disabled, which shown reports as "locked".
        assertEquals("on 08:30--20:15 alarm locked", shown(row(safe, "人体红外", "卧室")));
        assertEquals("off 22:00--07:00 alarm", shown(row(safe, "人体红外", "客厅")));
    }

    @Test
    public void dealWayFollowsTheTwoCheckboxesAndSwitchingOffKeepsIt() {
        SafeStrategyActivity safe = openSafety(signUp());
        View wc = row(safe, "漏水", "厕所"); // off, alarm only
        tap(wc.findViewById(R.id.checkboxWay));
        switchAndWait(wc);
        View kitchen = row(safe, "火焰", "厨房"); // off, alarm and spray
        tap(kitchen.findViewById(R.id.checkboxAlarm));
        switchAndWait(kitchen);
        View terrace = row(safe, "火焰", "露台"); // off, alarm only
        tap(terrace.findViewById(R.id.checkboxAlarm));
        switchAndWait(terrace);
        View gas = row(safe, "煤气", "厨房"); // on, alarm and valve
        Dialog before = ShadowDialog.getLatestDialog();
        tap(gas.findViewById(R.id.textTime));
        // A row that is on must open no time dialog; assertSame compares the latest dialog object
        // before and after the tap.
        assertSame("no time change while on", before, ShadowDialog.getLatestDialog());
        switchAndWait(gas);

        Map<String, String> saved = new HashMap<>(); // status:dealWay by sensor type and room
        // Split and join drop trailing empty parts, e.g. "1,2," becomes "1,2", while an empty
        // string stays empty.
        ApiContent.getAllStrategy().blockingFirst().getData().forEach(type -> type.getList().forEach(vo -> saved.put(
                type.getTypeName() + vo.getPosName(), vo.getStatus() + ":" + String.join(",", vo.getDealWay().split(",")))));
        // The results show the alarm box saves code 1 and the second box a code per sensor type: 2
        // here, 3 for flame and 4 for gas. Clearing the only box saves an empty deal way, and
        // switching off keeps it.
        assertEquals("1:1,2", saved.get("漏水厕所"));
        assertEquals("1:3", saved.get("火焰厨房"));
        assertEquals("1:", saved.get("火焰露台"));
        assertEquals("0:1,4", saved.get("煤气厨房"));
    }

    @Test
    public void timeRangeWhoseEndIsNotAfterItsStartIsRefused() {
        String[] got = new String[1];
        // The dialog starts at 22:00--07:00; the callback writes into the array so the lambda can
        // report its result.
        TimeDialog dialog = new TimeDialog(RuntimeEnvironment.getApplication(), "22:00--07:00", (start, end) -> got[0] = start + "--" + end);
        dialog.show();
        // 07:00 is not after 22:00, so confirming is refused with a toast.
        tap(dialog.findViewById(R.id.button_start));
        assertEquals("结束时间不能大于开始时间！", ShadowToast.getTextOfLatestToast());
        pick(dialog, R.id.timeEnd, 22, 0);
        // After a reset the latest toast is null until a new one is shown, so the next assertion
        // proves the equal end was refused too.
        ShadowToast.reset();
        tap(dialog.findViewById(R.id.button_start));
        assertEquals("an end equal to the start", "结束时间不能大于开始时间！", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);
        pick(dialog, R.id.timeEnd, 22, 1);
        tap(dialog.findViewById(R.id.button_start));
        // An end one minute after the start is accepted; the callback gets both times and the
        // dialog closes.
        assertEquals("22:00--22:01", got[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sceneStrategyToggledIsSavedAndShownOnReopening() {
        MainActivity main = signUp();
        RecyclerView home = openScene(main, R.id.textHomeSet, "回家场景策略");
        assertEquals("卧室窗帘", text(home.getChildAt(2), R.id.textName) + text(home.getChildAt(2), R.id.textType));
        // One digit per row, 1 for on, in list order; the home scene starts with its first two
        // devices on.
        assertEquals("1100", switches(home));
        switchAndWait(home.getChildAt(2));
        switchAndWait(home.getChildAt(0));
        assertEquals("0110", switches(openScene(main, R.id.textHomeSet, "回家场景策略")));
        // Toggling the home scene leaves the away scene's four switches untouched.
        assertEquals("1111", switches(openScene(main, R.id.textOutSet, "离家场景策略")));
    }

    @Test
    public void scenesStateFollowsChangeSceneStatus() {
        MainActivity main = signUp();
        // Both scenes start off, and the server lists INDOOR before OUTDOOR.
        assertEquals("INDOOR0OUTDOOR0", scenesState());
        tap(main.findViewById(R.id.btnControlInDoor));
        // Each button flips only its own scene, so the string changes one digit per tap.
        waitFor(() -> scenesState().equals("INDOOR1OUTDOOR0"));
        tap(main.findViewById(R.id.btnControlOutDoor));
        waitFor(() -> scenesState().equals("INDOOR1OUTDOOR1"));
        tap(main.findViewById(R.id.btnControlInDoor));
        waitFor(() -> scenesState().equals("INDOOR0OUTDOOR1"));
    }

    private static String scenesState() {
        StringBuilder states = new StringBuilder();
        // Appends code then status for every scene in the order the server returns them.
        ApiContent.getScenesState().blockingFirst().getData().forEach(scene -> states.append(scene.getSceneCode()).append(scene.getStatus()));
        return states.toString();
    }

    private static SafeStrategyActivity openSafety(MainActivity main) {
        // The alarm settings icon is waited for because the home fragment may not be laid out
        // right after signUp.
        waitFor(() -> main.findViewById(R.id.imgAlarmSet) != null);
        tap(main.findViewById(R.id.imgAlarmSet));
        SafeStrategyActivity safe = next(main, SafeStrategyActivity.class);
        // This row serves as the sign that the strategy list has loaded.
        waitFor(() -> row(safe, "火焰", "露台") != null);
        return safe;
    }

    private static RecyclerView openScene(MainActivity main, int link, String title) {
        waitFor(() -> main.findViewById(link) != null);
        tap(main.findViewById(link));
        SceneSetActivity scene = next(main, SceneSetActivity.class);
        assertEquals(title, ((TextView) scene.findViewById(R.id.textView_title)).getText().toString());
        RecyclerView list = scene.findViewById(R.id.listscene);
        // Each scene strategy lists four devices; the wait ensures all rows are laid out before
        // they are read.
        waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    /** The row of one room under one sensor type, once it is shown. */
    private static View row(Activity safe, String type, String room) {
        // Sensor types are outer rows, each with a nested list of rooms; null until that row is
        // laid out, so callers wait for non-null.
        RecyclerView types = safe.findViewById(R.id.liststrategy);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (type.equals(text(types.getChildAt(i), R.id.textName))) {
                RecyclerView rooms = types.getChildAt(i).findViewById(R.id.listChild);
                for (int j = 0; j < rooms.getChildCount(); j++) {
                    if (room.equals(text(rooms.getChildAt(j), R.id.textName))) {
                        return rooms.getChildAt(j);
                    }
                }
            }
        }
        return null;
    }

    /** A safety row as the user sees it: switch, time range, checked boxes, and whether they are locked. */
    private static String shown(View row) {
        CheckBox alarm = row.findViewById(R.id.checkboxAlarm);
        // For example "on 08:30--20:15 alarm locked": switch, time text, each checked box, and
        // "locked" when the alarm box is disabled.
        return (((CheckBox) row.findViewById(R.id.switchState)).isChecked() ? "on " : "off ") + text(row, R.id.textTime)
                + (alarm.isChecked() ? " alarm" : "") + (((CheckBox) row.findViewById(R.id.checkboxWay)).isChecked() ? " way" : "")
                + (alarm.isEnabled() ? "" : " locked");
    }

    private static String switches(RecyclerView list) {
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            states.append(((CheckBox) list.getChildAt(i).findViewById(R.id.switchState)).isChecked() ? 1 : 0);
        }
        return states.toString();
    }

    private static void switchAndWait(View row) {
        // The reset makes the wait match the toast of this tap and not one left from an earlier
        // step.
        ShadowToast.reset();
        tap(row.findViewById(R.id.switchState));
        waitForToast("操作成功！");
    }

    private static void pick(Dialog dialog, int picker, int hour, int minute) {
        TimePicker timePicker = dialog.findViewById(picker);
        // setHour and setMinute change the picker directly, as a user's choice would.
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
