/*
 * Drives the alarm screens end to end under Robolectric, against a local RabbitMQ broker and the
 * HTTP server at standIn.baseUrl(). The live-alarm test signs up and starts MainService by hand
 * from the intent MainActivity queued. It then posts alarms through raise and follows each one
 * into a notification, an AlarmDialog or BaseData.alarmmessage, and the home screen's two-row
 * latest list. A second broker connection is used only to purge the user's queue and count its
 * consumers. The history tests open HisAlarmActivity through openHistory and start every query
 * through search, which waits for the adapter's list object to change, so each assertion reads the
 * list that query produced.
 */
package com.newland.wisdomhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.response.HisAlarmResponse.DataBean.HisAlarm;
import com.newland.wisdomhome.net.mq.MQConfig;
import com.newland.wisdomhome.service.MainService;
import com.newland.wisdomhome.ui.activity.HisAlarmActivity;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.adapter.HisAlarmAdapter;
import com.newland.wisdomhome.ui.dialog.AlarmDialog;
import com.newland.wisdomhome.ui.dialog.DateDialog;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The alarm jobs: live alarms from the real RabbitMQ broker through MainService, and the alarm
 * history screen with its filters, date check, sort headers and paging.
 */
public class AlarmTest extends StandInTest {

    @Test
    public void liveAlarmNotifiesShowsDialogJoinsLatestTwoAndStopsWithMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = signUp();
        String phone = BaseData.userPhone;
        String queue = "SmartHome" + phone;
        // Waits until MQConfig.hostName is no longer empty, so the broker settings are in place
        // before MainService is built below.
        waitFor(() -> !MQConfig.hostName.equals(""));
        RecyclerView latest = main.findViewById(R.id.listmainAlarm);
        // The latest list first shows two rows from the history's first page; newest is kept to
        // check later that a live alarm pushes the older history row out.
        waitFor(() -> rows(latest).size() == 2);
        String newest = rows(latest).get(0); // the history's page 1 comes newest first

        // A separate connection and channel, closed by try-with-resources even when an assertion
        // fails, lets the test purge and inspect the user's queue without touching the app's own
        // connection.
        try (Connection broker = broker(); Channel channel = broker.createChannel()) {
            channel.queuePurge(queue); // an earlier run's user with this phone may have left alarms
            // Robolectric only records started services, so the queued MainService start is taken
            // from the shadow application and built with that same intent, letting its extras
            // reach onStartCommand.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(MainService.class.getName(), started.getComponent().getClassName());
            ServiceController<MainService> service =
                    Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
            // One consumer on the user's queue shows the service has subscribed, so the alarm
            // raised next is delivered to it.
            waitFor(() -> consumers(channel, queue) == 1);

            // home screen resumed: notification, dialog through its AlarmReceiver, latest list
            raise(phone, "客厅检测到有人闯入！");
            waitFor(() -> "客厅检测到有人闯入！".equals(shownAlarm()));
            notified(app, "客厅检测到有人闯入！");
            // While the home screen is resumed, the alarm goes straight to a dialog, so nothing is
            // held back in BaseData.alarmmessage.
            assertTrue(BaseData.alarmmessage.isEmpty());
            waitFor(() -> rows(latest).contains("客厅检测到有人闯入！"));
            // Worked example: the list showed two history rows; after one live alarm it holds that
            // alarm first and only newest after it, so it stays capped at two rows.
            assertEquals(List.of("客厅检测到有人闯入！", newest), rows(latest));
            Dialog first = ShadowDialog.getLatestDialog();
            // button_start dismisses the alarm dialog; first is kept so the paused step can prove
            // that no new dialog appears.
            first.findViewById(R.id.button_start).performClick();
            assertFalse(first.isShowing());
            // a screen coming back starts the service again, which closes the connection it had
            service.startCommand(0, 2);

            // home screen paused: the alarm waits in the queue until onResume shows it
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            // Instrumentation runs onPause without finishing main, so the same activity can be
            // resumed further down.
            instrumentation.callActivityOnPause(main);
            raise(phone, "厨房检测到烟雾！");
            notified(app, "厨房检测到烟雾！");
            waitFor(() -> rows(latest).contains("厨房检测到烟雾！"));
            // While paused, the alarm is still notified and added to the latest list, but its text
            // waits in BaseData.alarmmessage; assertSame shows that no dialog was created for it.
            assertEquals(List.of("厨房检测到烟雾！"), BaseData.alarmmessage);
            assertSame(first, ShadowDialog.getLatestDialog());
            instrumentation.callActivityOnResume(main);
            // Idling the main looper runs the work that onResume posted, which shows the held
            // alarm in a dialog and empties BaseData.alarmmessage.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("厨房检测到烟雾！", shownAlarm());
            assertTrue(BaseData.alarmmessage.isEmpty());
            // two entries at most, newest first: the history ones have made way for the live ones
            assertEquals(List.of("厨房检测到烟雾！", "客厅检测到有人闯入！"), rows(latest));

            // the home screen's end stops the service, which closes its connection
            instrumentation.callActivityOnDestroy(main);
            // Destroying main requests a stop that Robolectric only records; destroying the
            // controller runs the service's onDestroy, after which the queue's consumer count
            // falls to zero.
            assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            waitFor(() -> consumers(channel, queue) == 0);
        }
    }

    @Test
    public void historyLoadsFirstPageAndFiltersFromTheDrawer() {
        // For a new user, the first page holds five alarms with the newest first.
        HisAlarmActivity his = openHistory(signUp(), 5);
        assertEquals("厨房煤气浓度超标，请及时处理！", list(his).get(0).getErrorInfo());
        assertEquals(View.GONE, his.findViewById(R.id.textNone).getVisibility());

        tap(his.findViewById(R.id.more3));
        // radiotime4 sets the start date to seven days before today, shown in timeStart in
        // LocalDate's yyyy-MM-dd form.
        tap(his.findViewById(R.id.radiotime4));
        assertEquals(LocalDate.now().minusDays(7).toString(), text(his, R.id.timeStart));
        search(his, R.id.button_start);
        assertEquals(4, list(his).size()); // the fire on the terrace is 35 days old

        // Filters combine: the position choice keeps the seven-day range, narrowing the result to
        // two alarms, and the sensor choice then narrows it to one.
        tap(his.findViewById(R.id.radiopos3));
        search(his, R.id.button_start);
        assertEquals(List.of("厨房", "厨房"), infos(list(his), HisAlarm::getPosName));
        tap(his.findViewById(R.id.radiosensor4));
        search(his, R.id.button_start);
        assertEquals(List.of("厨房煤气浓度超标，请及时处理！"), infos(list(his), HisAlarm::getErrorInfo));

        // Reset puts every group back on its first option, which shows as the visible check image,
        // so the next search brings all five alarms back.
        tap(his.findViewById(R.id.button_reset));
        assertEquals(View.VISIBLE, his.findViewById(R.id.imgpos0).getVisibility());
        assertEquals(View.GONE, his.findViewById(R.id.imgpos3).getVisibility());
        assertEquals(View.GONE, his.findViewById(R.id.imgsensor4).getVisibility());
        assertEquals(View.VISIBLE, his.findViewById(R.id.imgtime0).getVisibility());
        search(his, R.id.button_start);
        assertEquals(5, list(his).size());
    }

    @Test
    public void dateDialogReopensOnThePickedRangeAndRefusesAnEndBeforeItsStart() {
        HisAlarmActivity his = openHistory(signUp(), 5);
        LocalDate today = LocalDate.now();
        // Both date pickers sit in the DateDialog opened from linearEnd.
        DateDialog dialog = dateDialog(his);
        pick(dialog, R.id.dateStart, today.minusDays(3));
        tap(dialog.findViewById(R.id.button_start));
        assertFalse(dialog.isShowing());
        assertEquals(today.minusDays(3).toString(), text(his, R.id.timeStart));
        search(his, R.id.button_start);
        // The range from three days ago to today holds three of the five alarms.
        assertEquals(3, list(his).size());

        // used again, it shows the range picked and refuses an end before that start
        dialog = dateDialog(his);
        // On reopening, the pickers show the range last confirmed rather than defaults.
        assertEquals(List.of(today.minusDays(3), today), List.of(picked(dialog, R.id.dateStart), picked(dialog, R.id.dateEnd)));
        // An end one day before the start is refused with a toast; the dialog stays open and
        // timeEnd keeps today.
        pick(dialog, R.id.dateEnd, today.minusDays(4));
        tap(dialog.findViewById(R.id.button_start));
        assertEquals("结束日期不能大于开始日期！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(today.toString(), text(his, R.id.timeEnd));

        // the same day at both ends is taken, and the next search uses it
        pick(dialog, R.id.dateStart, today.minusDays(4));
        // With the start moved to the end's day, the range is accepted, so a one-day range is
        // allowed.
        tap(dialog.findViewById(R.id.button_start));
        assertFalse(dialog.isShowing());
        assertEquals(List.of(today.minusDays(4).toString(), today.minusDays(4).toString()),
                List.of(text(his, R.id.timeStart), text(his, R.id.timeEnd)));
        search(his, R.id.button_start);
        // No alarm falls on that day, so the list is empty and textNone is shown in its place.
        assertTrue(list(his).isEmpty());
        assertEquals(View.VISIBLE, his.findViewById(R.id.textNone).getVisibility());
    }

    private static DateDialog dateDialog(HisAlarmActivity his) {
        tap(his.findViewById(R.id.linearEnd));
        // The cast fails if the latest dialog is some other kind.
        return (DateDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * DatePicker months run from 0 while LocalDate's run from 1, hence the minus one here and the
     * plus one in picked.
     */
    private static void pick(DateDialog dialog, int id, LocalDate date) {
        ((DatePicker) dialog.findViewById(id)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    private static LocalDate picked(DateDialog dialog, int id) {
        DatePicker picker = dialog.findViewById(id);
        return LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    @Test
    public void eachSortHeaderFlipsTheDirection() {
        // Each header starts a new query: the first tap sorts ascending and the second descending,
        // and the size check shows that sorting never drops rows.
        HisAlarmActivity his = openHistory(signUp(), 5);
        search(his, R.id.linearTimeSC);
        assertSorted(infos(list(his), HisAlarm::getErrorTime), true);
        search(his, R.id.linearTimeSC);
        assertSorted(infos(list(his), HisAlarm::getErrorTime), false);
        search(his, R.id.linearTypeSC);
        assertSorted(infos(list(his), HisAlarm::getEventType), true);
        search(his, R.id.linearTypeSC);
        assertSorted(infos(list(his), HisAlarm::getEventType), false);
        search(his, R.id.linearPosSC);
        assertSorted(infos(list(his), HisAlarm::getPosName), true);
        search(his, R.id.linearPosSC);
        assertSorted(infos(list(his), HisAlarm::getPosName), false);
        assertEquals(5, list(his).size());
    }

    @Test
    public void scrollingLoadsPagesUntilTheLastOne() throws IOException {
        MainActivity main = signUp();
        // Twenty raised alarms plus the five already present make 25, which at 12 a page arrive as
        // pages of 12, 12 and 1.
        for (int i = 1; i <= 20; i++) {
            raise(BaseData.userPhone, "第" + i + "次报警");
        }
        HisAlarmActivity his = openHistory(main, 12);
        RecyclerView listHis = his.findViewById(R.id.listHis);
        // at the end, up a little and back down before page 2 comes: it is asked for once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        listHis.scrollBy(0, 100000);
        listHis.scrollBy(0, -100);
        listHis.scrollBy(0, 100000);
        waitFor(() -> list(his).size() >= 24);
        settle();
        assertEquals(24, list(his).size());

        // a new query, oldest first, while page 3 is on its way: only the new query's pages follow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // This scroll asks for page 3, then linearTimeSC starts an ascending query; the wait needs
        // 12 rows headed by the oldest alarm, so the earlier query's page 3 must not have been
        // appended.
        listHis.scrollBy(0, 100000);
        his.findViewById(R.id.linearTimeSC).performClick();
        waitFor(() -> list(his).size() == 12 && list(his).get(0).getErrorInfo().equals("露台检测到火焰！"));
        scrollDown(listHis);
        waitFor(() -> list(his).size() >= 24);
        settle();
        assertEquals(24, list(his).size());
        assertSorted(infos(list(his), HisAlarm::getErrorTime), true);
        // Page 3 of the new query brings the last single alarm, 25 in all, while the page-2 toast
        // is not yet shown.
        scrollDown(listHis);
        waitFor(() -> list(his).size() == 25);
        assertFalse("没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
        // One more scroll finds no further page and only toasts, and a further second of idling
        // adds no rows.
        scrollDown(listHis);
        assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, list(his).size());
    }

    /** Opens the history from the home screen and waits for its first page. */
    private static HisAlarmActivity openHistory(MainActivity main, int firstPage) {
        tap(main.findViewById(R.id.textHisAlarm));
        HisAlarmActivity his = next(main, HisAlarmActivity.class);
        // The wait ends only when the adapter holds exactly firstPage rows, the page size the
        // caller expects.
        waitFor(() -> list(his).size() == firstPage);
        return his;
    }

    /** Taps a view that starts a new query and waits for the list it brings. */
    private static void search(HisAlarmActivity his, int id) {
        List<HisAlarm> before = list(his);
        tap(his.findViewById(id));
        // Compares by identity: the wait ends as soon as getDatas returns a different object than
        // before the tap, even if that list's rows are equal.
        waitFor(() -> list(his) != before);
    }

    private static List<HisAlarm> list(HisAlarmActivity his) {
        // The cast assumes listHis always carries a HisAlarmAdapter.
        return ((HisAlarmAdapter) ((RecyclerView) his.findViewById(R.id.listHis)).getAdapter()).getDatas();
    }

    private static void scrollDown(RecyclerView list) {
        // Idles 100 ms, scrolls far past the end, then idles again so the work the scroll triggers
        // runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> List<T> infos(List<HisAlarm> alarms, Function<HisAlarm, T> field) {
        List<T> out = new ArrayList<>();
        // Keeps order and duplicates, so the result can be checked for sort order.
        alarms.forEach(a -> out.add(field.apply(a)));
        return out;
    }

    private static <T extends Comparable<T>> void assertSorted(List<T> values, boolean ascending) {
        List<T> sorted = new ArrayList<>(values);
        // Sorts a copy naturally or in reverse, and the original must already match it.
        sorted.sort(ascending ? Comparator.naturalOrder() : Comparator.reverseOrder());
        assertEquals(sorted, values);
        // First and last must also differ, so a list of equal values cannot pass; an empty list
        // throws IndexOutOfBoundsException.
        assertFalse(values.get(0).equals(values.get(values.size() - 1)));
    }

    /** The texts of the rows the home screen's latest-alarm list shows. */
    private static List<String> rows(RecyclerView list) {
        // Idles 50 ms first so adapter changes are laid out; only the attached child views are
        // read, so the result is the rows actually on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.textInfo)).getText().toString());
        }
        return out;
    }

    private static String shownAlarm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is an AlarmDialog that is still showing, so a dismissed or
        // different dialog reads as no alarm shown.
        return dialog instanceof AlarmDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.textToast)).getText().toString() : null;
    }

    /** Waits for the alarm's notification. */
    private static void notified(Application app, String text) {
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The one-element array lets the lambda record the match for the title check after the
        // wait; if several notifications match, the last one scanned is kept.
        Notification[] found = new Notification[1];
        waitFor(() -> {
            for (Notification n : manager.getAllNotifications()) {
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        assertEquals("报警通知！", String.valueOf(found[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    /** Raises an alarm at the stand-in, as a sensor of the user's home would. */
    private static void raise(String phone, String text) throws IOException {
        // Posts a form-encoded phone and a URL-encoded text to the server's /stub/alarm endpoint.
        HttpURLConnection http = (HttpURLConnection) new URL(standIn.baseUrl() + "/stub/alarm").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(("phone=" + phone + "&text=" + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply sends the request and throws IOException on an error status; the body
        // must contain code 200.
        try (InputStream in = http.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
        }
    }

    private static Connection broker() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        // Connects to a broker on the loopback address; the caller's try block closes the
        // connection.
        factory.setHost("127.0.0.1");
        factory.setPort(5673);
        return factory.newConnection();
    }

    private static int consumers(Channel channel, String queue) {
        try {
            return channel.queueDeclarePassive(queue).getConsumerCount();
        } catch (IOException e) {
            // queueDeclarePassive throws IOException when the queue is missing; wrapping it in an
            // unchecked exception lets the method sit inside the waitFor conditions above.
            throw new IllegalStateException(e);
        }
    }
}
