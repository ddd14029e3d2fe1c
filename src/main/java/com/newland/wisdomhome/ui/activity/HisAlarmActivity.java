/*
 * Lists past alarm events from the server page by page, filtered by time range, room and event
 * type and sorted by a chosen column. initView wires the drawer of filter radios, the three sort
 * headers and the date dialog. The filter and date handlers only write the shared query fields
 * (STARTTIME, ENDTIME, POS, SENSOR). The sort headers and the start button also reset paging and
 * call getData(false). getData builds a HisAlarmRequest from those fields plus PAGE, MODE and SC.
 * Its observer either replaces or extends the adapter's list, then advances PAGE and hasNext.
 */
package com.newland.wisdomhome.ui.activity;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.request.HisAlarmRequest;
import com.newland.wisdomhome.model.response.HisAlarmResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.adapter.HisAlarmAdapter;
import com.newland.wisdomhome.ui.dialog.DateDialog;
import com.newland.wisdomhome.utils.DateUtil;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

public class HisAlarmActivity extends BaseActivity {

    DrawerLayout drawerHis;

    LinearLayout more3;
    TextView timeStart, timeEnd;

    RecyclerView listHis;
    HisAlarmAdapter hisAlarmAdapter;


    /**
     * Layout ids of the six time, room and sensor radios and their check-mark images; index i in
     * every array belongs to the same option row, and the loop in initView fills the view arrays
     * below by that index.
     */
    int[] radioTimeID = {R.id.radiotime0, R.id.radiotime1, R.id.radiotime2, R.id.radiotime3, R.id.radiotime4,
            R.id.radiotime5};

    int[] radioPosID = {R.id.radiopos0, R.id.radiopos1, R.id.radiopos2, R.id.radiopos3, R.id.radiopos4,
            R.id.radiopos5};

    int[] radioSensorID = {R.id.radiosensor0, R.id.radiosensor1, R.id.radiosensor2, R.id.radiosensor3, R.id
            .radiosensor4,
            R.id.radiosensor5};

    int[] imgTimeID = {R.id.imgtime0, R.id.imgtime1, R.id.imgtime2, R.id.imgtime3, R.id.imgtime4, R.id.imgtime5};

    int[] imgPosID = {R.id.imgpos0, R.id.imgpos1, R.id.imgpos2, R.id.imgpos3, R.id.imgpos4, R.id.imgpos5};

    int[] imgSensorID = {R.id.imgsensor0, R.id.imgsensor1, R.id.imgsensor2, R.id.imgsensor3, R.id.imgsensor4,
            R.id.imgsensor5};

    /**
     * Filled from the id arrays in initView; all six view arrays must keep the length of the id
     * arrays, since the loops index them together.
     */
    RadioButton[] radioTime = new RadioButton[6];

    RadioButton[] radioPos = new RadioButton[6];

    RadioButton[] radioSensor = new RadioButton[6];

    ImageView[] imgTime = new ImageView[6];

    ImageView[] imgPos = new ImageView[6];

    ImageView[] imgSensor = new ImageView[6];

    /**
     * Room names sent as posName; entry i is picked by room radio i, and entry 0 is what initDate
     * selects.
     */
    String[] POSLIST = {"", "客厅", "卧室", "厨房", "厕所", "露台"};

    /**
     * Event-type names sent as eventType, indexed the same way by the sensor radios.
     */
    String[] SENSORLIST = {"", "人体", "漏水", "烟雾", "煤气", "火焰"};

    /**
     * Sort direction, DESC or ASC. One value is shared by all three sort headers, so tapping a
     * different header still flips it.
     */
    String SC = "DESC";

    /**
     * Sort column sent as sortMode, set to time, type or pos by the header last tapped.
     */
    String MODE = "";

    String POS = "";

    String SENSOR = "";

    /**
     * Query range as sent to the server. The int fields below mirror it: the last* fields hold the
     * start's year, month and day, the unprefixed ones hold the end's, and start/end hold the same
     * dates as yyyyMMdd integers.
     */
    public String STARTTIME = "";

    public String ENDTIME = "";

    public int lastyyyy = 0;

    public int lastMM = 0;

    public int lastdd = 0;

    public int yyyy = 0;

    public int MM = 0;

    public int dd = 0;

    public int start = 0;

    public int end = 0;

    /**
     * Next page number to request, starting at 1; it moves on only after a page arrives with code
     * 200.
     */
    int PAGE = 1;

    /**
     * Cleared when a response reports no next page; while false, getData only shows a toast, so
     * every new query sets it back to true.
     */
    boolean hasNext = true;

    /**
     * The request in flight, until it answers. A scroll to the end waits for it; a new query
     * cancels it, so that no earlier page joins the new list.
     */
    Disposable loading;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_his_alarm;
    }

    @Override
    protected void initView() {
        initTitle("历史报警事件");
        drawerHis = (DrawerLayout) findViewById(R.id.drawerHis);
        timeStart = (TextView) findViewById(R.id.timeStart);
        timeEnd = (TextView) findViewById(R.id.timeEnd);
        more3 = (LinearLayout) findViewById(R.id.more3);
        more3.setVisibility(View.VISIBLE);
        more3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerHis.openDrawer(GravityCompat.END);
            }
        });
        listHis = (RecyclerView) findViewById(R.id.listHis);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager
                .VERTICAL, false);
        listHis.setLayoutManager(linearLayoutManager);
        hisAlarmAdapter = new HisAlarmAdapter(context);
        listHis.setAdapter(hisAlarmAdapter);
        // Reaching the end of the list asks for PAGE with isadd true, so the response is appended
        // rather than replacing the list.
        listHis.addOnScrollListener(new HisAlarmAdapter.EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                getData(true);
            }
        });

        // Each sort header flips the shared direction, sets its own column and restarts from page
        // 1 with a replacing load.
        findViewById(R.id.linearTimeSC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SC.equals("DESC"))
                    SC = "ASC";
                else
                    SC = "DESC";
                MODE = "time";
                hasNext = true;
                PAGE = 1;
                getData(false);
            }
        });
        findViewById(R.id.linearTypeSC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SC.equals("DESC"))
                    SC = "ASC";
                else
                    SC = "DESC";
                MODE = "type";
                hasNext = true;
                PAGE = 1;
                getData(false);
            }
        });
        findViewById(R.id.linearPosSC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SC.equals("DESC"))
                    SC = "ASC";
                else
                    SC = "DESC";
                MODE = "pos";
                hasNext = true;
                PAGE = 1;
                getData(false);
            }
        });

        // Reset restores the year range and the first options through initDate and moves every
        // check mark back to option 0; it runs no query, which waits for the start button.
        findViewById(R.id.button_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate();
                for (int i = 0; i < imgSensor.length; i++) {
                    imgTime[i].setVisibility(View.GONE);
                    imgPos[i].setVisibility(View.GONE);
                    imgSensor[i].setVisibility(View.GONE);
                }
                imgTime[0].setVisibility(View.VISIBLE);
                imgPos[0].setVisibility(View.VISIBLE);
                imgSensor[0].setVisibility(View.VISIBLE);
            }
        });

        // Closing the drawer and querying page 1 applies whatever filters the fields hold at that
        // moment.
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerHis.closeDrawer(GravityCompat.END);
                hasNext = true;
                PAGE = 1;
                getData(false);
            }
        });

        // radioPos.length (6) bounds the loop for all six arrays, and finalI captures the index so
        // each listener maps its own option.
        for (int i = 0; i < radioPos.length; i++) {
            radioTime[i] = (RadioButton) findViewById(radioTimeID[i]);
            radioPos[i] = (RadioButton) findViewById(radioPosID[i]);
            radioSensor[i] = (RadioButton) findViewById(radioSensorID[i]);
            imgTime[i] = (ImageView) findViewById(imgTimeID[i]);
            imgPos[i] = (ImageView) findViewById(imgPosID[i]);
            imgSensor[i] = (ImageView) findViewById(imgSensorID[i]);
            final int finalI = i;
            radioPos[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the field and check mark change here; the query runs from the start
                    // button.
                    POS = POSLIST[finalI];
                    for (int j = 0; j < imgPos.length; j++) {
                        imgPos[j].setVisibility(View.GONE);
                    }
                    imgPos[finalI].setVisibility(View.VISIBLE);
                }
            });
            radioSensor[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SENSOR = SENSORLIST[finalI];
                    for (int j = 0; j < imgSensor.length; j++) {
                        imgSensor[j].setVisibility(View.GONE);
                    }
                    imgSensor[finalI].setVisibility(View.VISIBLE);
                }
            });
            radioTime[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < imgTime.length; j++) {
                        imgTime[j].setVisibility(View.GONE);
                    }
                    imgTime[finalI].setVisibility(View.VISIBLE);
                    // look-back range in days for each time option
                    switch (finalI) {
                        case 0:
                            setDate(365);
                            break;
                        case 1:
                            setDate(182);
                            break;
                        case 2:
                            setDate(90);
                            break;
                        case 3:
                            setDate(31);
                            break;
                        case 4:
                            setDate(7);
                            break;
                        case 5:
                            // With 0, STARTTIME and ENDTIME both come from getLast(0), so the
                            // range starts and ends on the same value.
                            setDate(0);
                            break;
                    }
                }
            });
        }


        // Both rows open the same dialog, which returns start and end together. The strings and
        // the int date fields all follow the picked dates.
        findViewById(R.id.linearStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        findViewById(R.id.linearEnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // The fields must hold the default range and filters before the first request reads them;
        // initDate also sets views, so it depends on initView having found them.
        initDate();
        getData(false);
    }

    /**
     * Sets the range from DateUtil's last-year start and current-day end, with matching int
     * fields, and checks option 0 of each radio group. POS and SENSOR return to entry 0, while SC,
     * MODE and the paging fields keep their values.
     */
    public void initDate() {
        STARTTIME = DateUtil.getLastYear();
        ENDTIME = DateUtil.getDay();
        lastyyyy = DateUtil.getyyyy() - 1;
        lastMM = DateUtil.getMM();
        lastdd = DateUtil.getdd();
        yyyy = DateUtil.getyyyy();
        MM = DateUtil.getMM();
        dd = DateUtil.getdd();

        start = DateUtil.getLastYearInt();
        end = DateUtil.getDayInt();
        timeStart.setText(STARTTIME);
        timeEnd.setText(ENDTIME);
        POS = POSLIST[0];
        SENSOR = SENSORLIST[0];
        radioPos[0].setChecked(true);
        radioTime[0].setChecked(true);
        radioSensor[0].setChecked(true);
    }


    /**
     * The start values come from DateUtil's offset getters given time, and the end values from
     * offset 0 and the current-date getters; the labels are refreshed to match. POS, SENSOR and
     * paging are left unchanged.
     */
    public void setDate(int time) {
        STARTTIME = DateUtil.getLast(time);
        ENDTIME = DateUtil.getLast(0);
        lastyyyy = DateUtil.getLastyyyy(time);
        lastMM = DateUtil.getLastMM(time);
        lastdd = DateUtil.getLastdd(time);
        yyyy = DateUtil.getyyyy();
        MM = DateUtil.getMM();
        dd = DateUtil.getdd();
        start = DateUtil.getLastInt(time);
        end = DateUtil.getDayInt();
        timeStart.setText(STARTTIME);
        timeEnd.setText(ENDTIME);
    }

    /**
     * isadd true appends the next page while scrolling; false replaces the list for a new query.
     * The guards run in order: with no next page the call ends in a toast, then a pending request
     * either absorbs an append or is disposed for a replace.
     */
    public void getData(final boolean isadd) {
        if (!hasNext) {
            ToastUtils.toast(context, "没有更多了！");
            return;
        }
        if (loading != null) {
            if (isadd) {
                return;
            }
            loading.dispose();
        }
        HisAlarmRequest hisAlarmRequest = new HisAlarmRequest();
        hisAlarmRequest.setBeginTime(STARTTIME);
        hisAlarmRequest.setEndTime(ENDTIME);
        hisAlarmRequest.setPageNo(PAGE);
        hisAlarmRequest.setPosName(POS);
        hisAlarmRequest.setEventType(SENSOR);
        // Pages hold 12 rows; PAGE picks which one.
        hisAlarmRequest.setPageSize(12);
        hisAlarmRequest.setSortMode(MODE);
        hisAlarmRequest.setSortModeValue(SC);
        LogUtil.e("cxy", new Gson().toJson(hisAlarmRequest));
        ToastUtils.toastWithTime(context, "Loading...", 1000);
        // loading holds the observer returned by subscribeWith, and both onNext and onError clear
        // it so later calls are not blocked.
        loading = ApiContent.getHisAlarm(hisAlarmRequest).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<HisAlarmResponse>() {
                    @Override
                    public void onNext(HisAlarmResponse hisAlarmResponse) {
                        loading = null;
                        LogUtil.e("cxy", new Gson().toJson(hisAlarmResponse));
                        if (hisAlarmResponse.getCode() == 200) {
                            // An append adds each row of the page after the rows already held, so
                            // 12 held rows plus a page of 12 give 24; a replace passes the page's
                            // list to setDatas.
                            if (isadd) {
                                for (int i = 0; i < hisAlarmResponse.getData().getList().size(); i++) {
                                    hisAlarmAdapter.getDatas().add(hisAlarmResponse.getData().getList().get(i));
                                }
                                hisAlarmAdapter.notifyDataSetChanged();
                            } else {
                                hisAlarmAdapter.setDatas(hisAlarmResponse.getData().getList());
                                hisAlarmAdapter.notifyDataSetChanged();
                            }
                            // hasNext and PAGE advance only on code 200, so after a failed page
                            // the next call asks for the same page again.
                            hasNext = hisAlarmResponse.getData().getHasNextPage();
                            PAGE++;
                            // The empty-state text follows the adapter list after either path, so
                            // a query that returns no rows shows it.
                            if (hisAlarmAdapter.getDatas() == null || hisAlarmAdapter.getDatas().size() == 0) {
                                findViewById(R.id.textNone).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.textNone).setVisibility(View.GONE);
                            }
                        } else {
                            // Non-200 codes keep the current list and paging and show the server's
                            // message.
                            ToastUtils.toast(context, hisAlarmResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = null;
                        // Any error leaves PAGE and hasNext unchanged.
                        ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Also added to the activity's disposables, so it is disposed wherever that collection is
        // cleared.
        disposables.add(loading);
    }

    /**
     * A new dialog is built on each tap; picking dates only updates the fields and labels, and the
     * list reloads at the next query.
     */
    public void showDateDialog() {
        new DateDialog(this, new DateDialog.GetTimeListener() {
            @Override
            public void onGetTime(String starttime, String endtime) {
                STARTTIME = starttime;
                ENDTIME = endtime;
                // "yyyy-MM-dd" gives the yyyyMMdd integers the dialog compares and reopens on.
                start = Integer.parseInt(starttime.replace("-", ""));
                end = Integer.parseInt(endtime.replace("-", ""));
                // For example, 12345678 splits into 1234 by /10000, 56 by /100%100 and 78 by %100.
                lastyyyy = start / 10000;
                lastMM = start / 100 % 100;
                lastdd = start % 100;
                yyyy = end / 10000;
                MM = end / 100 % 100;
                dd = end % 100;
                timeStart.setText(STARTTIME);
                timeEnd.setText(ENDTIME);
            }
        }).show();
    }
}
