/*
 * Drives each device strategy screen and the lamp control screen the way a user would, then checks
 * what a second copy of the screen loads back. A screen is reached either by tapping a room tile
 * on the main screen that signUp() returns, or by building it directly from an intent with "pos"
 * and "type" extras. Each test sets the check boxes, spinner, time rows and condition radios, then
 * taps button_start. A successful save is judged by the success toast plus the activity finishing;
 * a refusal by its toast plus the activity staying open. reopen() rebuilds the activity from the
 * same intent, so the second screen must fill itself from what was saved. Results arrive
 * asynchronously, so every check on loaded data goes through waitFor.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.newland.wisdomhome.ui.activity.LampControlActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.strategy.AirStrategyActivity;
import com.newland.wisdomhome.ui.activity.strategy.CurtainsActivity;
import com.newland.wisdomhome.ui.activity.strategy.FilterActivity;
import com.newland.wisdomhome.ui.activity.strategy.LampStrategyActivity;
import com.newland.wisdomhome.ui.activity.strategy.LampWCActivity;
import com.newland.wisdomhome.ui.activity.strategy.OrdinaryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8: the device strategy screens (air conditioner, curtains, purifier, lamps, WC lamps,
 * exhaust fan) and lamp control, opened from the room tiles and run against the stand-in.
 */
public class StrategyTest extends StandInTest {

    @Test
    public void airConditionerFromTileEditsTimesSavesAndComesBack() {
        // Room index 0 is the tab the main screen starts on, so fromTile taps no room tab here.
        AirStrategyActivity air = fromTile(signUp(), 0, "空调", AirStrategyActivity.class);
        assertEquals("客厅-空调策略", text(air, R.id.textName));
        // These are the screen's defaults before any strategy exists: the value box is unticked
        // and the spinner starts on "27°".
        assertFalse(on(air, R.id.checkboxValue));
        assertEquals("27°", spinner(air).getSelectedItem());

        tap(air.findViewById(R.id.checkboxValue));
        // Spinner position 9 is the entry that reads back as "25°" after the reopen.
        spinner(air).setSelection(9);
        // Ticking the time box adds a first time row that shows "09:00".
        tap(air.findViewById(R.id.checkboxtime));
        assertEquals(Arrays.asList("09:00"), times(air));
        // While only one time exists, its delete control is hidden, so the last time cannot be
        // removed.
        assertEquals(View.INVISIBLE, row(air, 0).findViewById(R.id.textDelete).getVisibility());
        // Row 1 is the trailing row that has no textTime; tapping it opens the time dialog and
        // appends the picked time, which gives "09:00", "18:30".
        pickTime(row(air, 1), 18, 30);
        // Tapping a row's own textTime edits that time in place; here "09:00" becomes "07:05".
        pickTime(row(air, 0).findViewById(R.id.textTime), 7, 5);
        // With two times, the trailing add row is now at index 2, so this appends "12:00" at the
        // end.
        pickTime(row(air, 2), 12, 0);
        assertEquals(Arrays.asList("07:05", "18:30", "12:00"), times(air));
        // Deleting the third row removes only "12:00" and keeps the order of the others.
        tap(row(air, 2).findViewById(R.id.textDelete));
        assertEquals(Arrays.asList("07:05", "18:30"), times(air));
        tap(air.findViewById(R.id.radioall));
        saved(air);

        AirStrategyActivity again = reopen(air);
        // The saved strategy arrives after the screen is built, so waiting for the time box to be
        // ticked shows that the loaded values have been applied.
        waitFor(() -> on(again, R.id.checkboxtime));
        assertTrue(on(again, R.id.checkboxValue));
        assertEquals("25°", spinner(again).getSelectedItem());
        assertEquals(Arrays.asList("07:05", "18:30"), times(again));
        assertTrue(on(again, R.id.radioall));
    }

    @Test
    public void curtainsFromBedroomTileSaveValueAndCondition() {
        // Room index 1 taps the bedroom tab before the tile is looked up.
        CurtainsActivity curtains = fromTile(signUp(), 1, "窗帘", CurtainsActivity.class);
        assertEquals("卧室-窗帘策略", text(curtains, R.id.textName));
        tap(curtains.findViewById(R.id.checkboxValue));
        spinner(curtains).setSelection(2);
        tap(curtains.findViewById(R.id.radioone));
        saved(curtains);

        CurtainsActivity again = reopen(curtains);
        waitFor(() -> on(again, R.id.checkboxValue));
        // Spinner position 2 is the entry that reads back as "全部打开".
        assertEquals("全部打开", spinner(again).getSelectedItem());
        // The time box was never ticked, so the saved strategy carries no times and the box stays
        // off.
        assertFalse(on(again, R.id.checkboxtime));
        assertTrue(on(again, R.id.radioone));
    }

    @Test
    public void purifierFromTileSavesValueTimeAndCondition() {
        FilterActivity filter = fromTile(signUp(), 0, "净化器", FilterActivity.class);
        assertEquals("客厅-净化器策略", text(filter, R.id.textName));
        tap(filter.findViewById(R.id.checkboxValue));
        spinner(filter).setSelection(1);
        tap(filter.findViewById(R.id.checkboxtime));
        // Editing the default first row, rather than appending, leaves "21:45" as the only time.
        pickTime(row(filter, 0).findViewById(R.id.textTime), 21, 45);
        tap(filter.findViewById(R.id.radioall));
        saved(filter);

        FilterActivity again = reopen(filter);
        waitFor(() -> on(again, R.id.checkboxValue));
        assertEquals(1, spinner(again).getSelectedItemPosition());
        assertEquals(Arrays.asList("21:45"), times(again));
        assertTrue(on(again, R.id.radioall));
    }

    @Test
    public void lampStrategyFromTileKeepsPickedLampsValueAndTimes() {
        LampStrategyActivity lamps = fromTile(signUp(), 0, "灯光", LampStrategyActivity.class);
        assertEquals("客厅-灯光策略", text(lamps, R.id.textName));
        // The lamp check boxes come from an asynchronous load, so they may only be tapped once the
        // row exists.
        waitFor(() -> lamp(lamps, "客厅筒灯") != null);
        // radioLamp selects control of individually picked lamps, as opposed to radioRam's random
        // count.
        tap(lamps.findViewById(R.id.radioLamp));
        tap(lamp(lamps, "客厅筒灯"));
        tap(lamps.findViewById(R.id.checkboxValue));
        spinner(lamps).setSelection(2);
        tap(lamps.findViewById(R.id.checkboxtime));
        // Appending after the default row gives two times, "09:00" and "20:00", which the reopen
        // expects in that order.
        pickTime(row(lamps, 1), 20, 0);
        tap(lamps.findViewById(R.id.radioone));
        saved(lamps);

        // the saved ids tick the lamps of the freshly loaded list
        LampStrategyActivity again = reopen(lamps);
        waitFor(() -> on(again, R.id.radioLamp));
        assertTrue(lamp(again, "客厅筒灯").isChecked());
        // Only the lamp that was tapped is ticked after the reload; the room's other lamp stays
        // unticked.
        assertFalse(lamp(again, "客厅主灯").isChecked());
        assertEquals(2, spinner(again).getSelectedItemPosition());
        assertEquals(Arrays.asList("09:00", "20:00"), times(again));
        assertTrue(on(again, R.id.radioone));
    }

    @Test
    public void wcLampStrategyFromTileKeepsRandomCountAndBodySwitch() {
        // Room index 2 taps the WC tab, and that room's lamp tile opens LampWCActivity rather than
        // LampStrategyActivity.
        LampWCActivity wc = fromTile(signUp(), 2, "灯光", LampWCActivity.class);
        assertEquals("厕所-灯光策略", text(wc, R.id.textName));
        waitFor(() -> lamp(wc, "卫生间灯") != null);
        tap(wc.findViewById(R.id.radioRam));
        ((EditText) wc.findViewById(R.id.edit)).setText("1");
        tap(wc.findViewById(R.id.checkboxbody));
        tap(wc.findViewById(R.id.radioall));
        saved(wc);

        LampWCActivity again = reopen(wc);
        waitFor(() -> on(again, R.id.radioRam));
        assertEquals("1", text(again, R.id.edit));
        // With the random count chosen, no single lamp is ticked after the reload.
        assertFalse(lamp(again, "卫生间灯").isChecked());
        assertTrue(on(again, R.id.checkboxbody));
        // The value box was never ticked, so it reloads unticked even though the strategy was
        // saved.
        assertFalse(on(again, R.id.checkboxValue));
        assertTrue(on(again, R.id.radioall));
    }

    @Test
    public void exhaustFanKeepsValueBodySwitchAndCondition() {
        signUp();
        // the WC's fan slot is empty, so its tile offers no strategy: the extras DeviceAdapter passes
        OrdinaryActivity fan = open(OrdinaryActivity.class, "WC", "ORDINARY");
        assertEquals("厕所-排气扇策略", text(fan, R.id.textName));
        tap(fan.findViewById(R.id.checkboxValue));
        spinner(fan).setSelection(1);
        tap(fan.findViewById(R.id.checkboxbody));
        tap(fan.findViewById(R.id.radioone));
        saved(fan);

        OrdinaryActivity again = reopen(fan);
        waitFor(() -> on(again, R.id.checkboxValue));
        // Only the spinner position is checked here, not the text of the entry.
        assertEquals(1, spinner(again).getSelectedItemPosition());
        assertTrue(on(again, R.id.checkboxbody));
        assertTrue(on(again, R.id.radioone));
    }

    @Test
    public void lampControlFromTileSwitchesALampAndReloads() {
        MainActivity main = signUp();
        waitFor(() -> named(main, R.id.gridDevice, "灯光") != null);
        // A tile's btncontrol opens the control screen, while its linearSet (see fromTile) opens
        // the strategy screen.
        tap(named(main, R.id.gridDevice, "灯光").findViewById(R.id.btncontrol));
        LampControlActivity control = next(main, LampControlActivity.class);
        assertEquals("客厅-灯光控制", text(control, R.id.textName));
        waitFor(() -> named(control, R.id.gridLamp, "客厅筒灯") != null);
        // These are the starting lamp states the new user's home loads with: the main lamp on, the
        // downlight off.
        assertTrue(lampSwitch(control, "客厅主灯").isChecked());
        assertFalse(lampSwitch(control, "客厅筒灯").isChecked());
        // lampImage compares the background's resource id, so the off picture must come from
        // R.mipmap.pic_lamp_off itself.
        assertEquals(R.mipmap.pic_lamp_off, lampImage(control, "客厅筒灯"));
        tap(lampSwitch(control, "客厅筒灯"));
        waitForToast("控制成功！");
        // the list reloads from the stand-in: the lamp's picture follows its new state
        waitFor(() -> lampImage(control, "客厅筒灯") == R.mipmap.pic_lamp_on);

        // A fresh screen reads the lamp states again, so both switches being on shows that the
        // change was kept and not only displayed.
        LampControlActivity again = reopen(control);
        waitFor(() -> named(again, R.id.gridLamp, "客厅筒灯") != null);
        assertTrue(lampSwitch(again, "客厅筒灯").isChecked());
        assertTrue(lampSwitch(again, "客厅主灯").isChecked());
    }

    @Test
    public void duplicateTimesAndAMissingConditionAreRefused() {
        signUp();
        // The same steps run on three screens that share the time-list and condition layout; each
        // is built directly from an intent.
        for (Activity a : Arrays.asList(open(AirStrategyActivity.class, "BEDROOM", "AIR_CONDITIONING"),
                open(CurtainsActivity.class, "BEDROOM", "CURTAIN_CONTROLLER"), open(FilterActivity.class, "LIVINGROOM", "FILTER"))) {
            // With nothing set, the save is refused with the condition toast.
            refused(a, "缺少条件！");
            tap(a.findViewById(R.id.checkboxtime));
            // Appending through the add row while leaving the picker at 9:00 duplicates the
            // default "09:00" row.
            pickTime(row(a, 1), 9, 0);
            assertEquals(Arrays.asList("09:00", "09:00"), times(a));
            tap(a.findViewById(R.id.radioall));
            // Once a condition is chosen, the duplicate times are what block the save.
            refused(a, "包含重复时间！");
            // Changing the second time to 10:00 removes the duplicate, so the save now goes
            // through and the loop moves on to the next screen.
            pickTime(row(a, 1).findViewById(R.id.textTime), 10, 0);
            saved(a);
        }
        // The fan screen, with nothing set, gives the same condition refusal.
        refused(open(OrdinaryActivity.class, "WC", "ORDINARY"), "缺少条件！");
    }

    @Test
    public void lampChoiceIsCheckedAgainstTheRoomsLamps() {
        signUp();
        Activity living = open(LampStrategyActivity.class, "LIVINGROOM", "LIGHT");
        Activity wc = open(LampWCActivity.class, "WC", "LIGHT");
        // Both lamp lists load asynchronously, and the lamp count check needs them, so both
        // screens wait before any save is tried.
        waitFor(() -> lamp(living, "客厅筒灯") != null && lamp(wc, "卫生间灯") != null);
        for (Activity a : Arrays.asList(living, wc)) {
            // The toasts follow a fixed order. With no mode chosen, the parameter toast appears;
            // with radioLamp and no ticked lamp, the pick-or-random toast; with radioRam and an
            // empty count, the count toast.
            refused(a, "缺少参数！");
            tap(a.findViewById(R.id.radioLamp));
            refused(a, "请先选择需要控制的灯光或选择随机数量！");
            tap(a.findViewById(R.id.radioRam));
            refused(a, "请输入随机开启盏数！");
        }
        // the count may reach the room's lamp count (2 in the living room, 1 in the WC), no more
        EditText count = living.findViewById(R.id.edit);
        count.setText("3");
        refused(living, "超过灯光数量！");
        count.setText("2");
        // A count equal to the lamp count passes the count check and falls through to the
        // condition refusal.
        refused(living, "缺少条件！");
        count = wc.findViewById(R.id.edit);
        count.setText("2");
        refused(wc, "超过灯光数量！");
        count.setText("1");
        refused(wc, "缺少条件！");
    }

    // ---- helpers ----

    /** Opens the strategy screen from the named tile of the room tab (0 living, 1 bed, 2 WC). */
    private static <T extends Activity> T fromTile(MainActivity main, int room, String name, Class<T> type) {
        // Any room above 1 taps the WC tab, and room 0 taps no tab, so only 0, 1 and 2 map to
        // distinct rooms.
        if (room > 0) {
            tap(main.findViewById(room == 1 ? R.id.textBed : R.id.textWc));
        }
        waitFor(() -> named(main, R.id.gridDevice, name) != null);
        // The tile has to be found first because the main screen loads its device tiles
        // asynchronously; the tap goes to its linearSet area.
        tap(named(main, R.id.gridDevice, name).findViewById(R.id.linearSet));
        return next(main, type);
    }

    private static <T extends Activity> T open(Class<T> type, String pos, String deviceType) {
        // "pos" takes a room code and "type" a device type code, the two keys the strategy screens
        // are opened with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("pos", pos).putExtra("type", deviceType);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T reopen(T a) {
        // Reusing the original intent gives the new screen the same room and type, so it loads the
        // strategy that the first screen saved.
        return (T) Robolectric.buildActivity(a.getClass(), a.getIntent()).setup().get();
    }

    /** Save is refused with the toast, before anything is sent, and the screen stays. */
    private static void refused(Activity a, String toast) {
        // Clearing earlier toasts makes the latest toast the one this tap produced; if the tap
        // shows none, the latest text is null and the assertion fails.
        ShadowToast.reset();
        tap(a.findViewById(R.id.button_start));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The screen must still be open after a refusal; a finishing activity would mean the save
        // was accepted.
        assertFalse(a.isFinishing());
    }

    private static void saved(Activity a) {
        ShadowToast.reset();
        tap(a.findViewById(R.id.button_start));
        // The success toast follows the save reply, so it has to be awaited rather than read at
        // once, and only then is finishing checked.
        waitForToast("设置成功！");
        assertTrue(a.isFinishing());
    }

    /** The row of a list whose textName shows the name. */
    private static View named(Activity a, int list, String name) {
        RecyclerView rows = a.findViewById(list);
        // Only rows the RecyclerView has laid out are children, so a name that is not yet bound
        // gives null; callers wait on that.
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every child is assumed to hold a textName TextView; a row without one would throw
            // here.
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.textName)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static CheckBox lamp(Activity a, String name) {
        View row = named(a, R.id.listLamp, name);
        // Returns null rather than throwing so that waitFor can poll it before the lamp list has
        // loaded.
        return row == null ? null : row.findViewById(R.id.checkbox);
    }

    private static CheckBox lampSwitch(Activity a, String name) {
        // Unlike lamp(), this throws if the row is missing, so it is only called after a wait for
        // that row.
        return named(a, R.id.gridLamp, name).findViewById(R.id.switchLamp);
    }

    private static int lampImage(Activity a, String name) {
        // The Robolectric shadow of the background drawable reports the resource id it was created
        // from, which is compared with R.mipmap ids.
        return shadowOf(named(a, R.id.gridLamp, name).findViewById(R.id.imgLamp).getBackground()).getCreatedFromResId();
    }

    private static View row(Activity a, int i) {
        // The index counts laid-out children, including the trailing add row that follows the
        // times.
        return ((RecyclerView) a.findViewById(R.id.listTime)).getChildAt(i);
    }

    private static List<String> times(Activity a) {
        RecyclerView list = a.findViewById(R.id.listTime);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.textTime);
            // The add row has no textTime and is skipped, so the list holds only the chosen times,
            // in row order.
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Sets the time in the AddTimeDialog that the view opens, and confirms it. */
    private static void pickTime(View opener, int hour, int minute) {
        tap(opener);
        // The dialog the tap opened is taken to be the newest dialog Robolectric has seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timeStart);
        // TimePicker.setHour and setMinute need API 23 or later on the Robolectric SDK.
        picker.setHour(hour);
        picker.setMinute(minute);
        // The dialog's confirm button shares the id button_start with the screen's save button,
        // but this lookup is on the dialog's own views.
        tap(dialog.findViewById(R.id.button_start));
    }

    private static boolean on(Activity a, int id) {
        // Works for any check box or radio button, since it only casts to CompoundButton.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static Spinner spinner(Activity a) {
        // Every strategy screen keeps its single value spinner under the id spinnervalue.
        return a.findViewById(R.id.spinnervalue);
    }
}
