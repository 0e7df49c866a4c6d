/*
 * Tracks play time and raises two kinds of timed events through TimerUils. startAntiTimer adds one
 * to a per-uid minute count kept in SpUtil on each tick, and once the count reaches MaxAliveTime
 * it calls the EnjoyGameEndCallback. startTimingReport ticks at an interval read from the init
 * parameters and calls the TimingReportCallback. Both tick callbacks only post a message to one
 * shared Handler, so the game callbacks run on that Handler's thread and not on the timer's.
 */
package com.rallabex.sdk.base.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.EnjoyGameEndCallback;
import com.rallabex.sdk.base.callback.TimerTaskCallback;
import com.rallabex.sdk.base.callback.TimingReportCallback;
import com.rallabex.sdk.base.impl.AntiAddictionImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.TimerUils;

/**
 * @des 计时器管理类
 */

public class TimerManager {
    /**
     * In-memory copy of the current user's minutes; it is -1 only until getTimeMinutes first runs.
     */
    private int timeMinutes = -1;
    public final static int MaxAliveTime = 60;//体验最大分钟数
    private final static String SP_TIME_MINUTES_KEY = "time_minutes_";

    private static final int FLAG_ENGOY_GAME_TIME = 0;//未实名超过60分钟处理
    private static final int FLAG_UPDATE_USER_STATUS = 1;//用户在线时长上报

    private static TimerManager instance;
    private EnjoyGameEndCallback enjoyGameEndCallback;//游戏时间达到后回调接口
    private TimingReportCallback timingReportCallback;//定时上报回调至游戏方

    /**
     * Built with the Callback-only constructor, so it binds to the Looper of the thread that first
     * calls getInstance, and messages are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_ENGOY_GAME_TIME://未实名超过60分钟
                    // Checked on every tick, so once the limit is reached the callback fires again
                    // on each later tick, e.g. at 60, 61 and 62.
                    if (timeMinutes >= MaxAliveTime) {
                        if (enjoyGameEndCallback != null) {
                            enjoyGameEndCallback.enjoyGameEndCallback();
                        }
                    }
                    break;
                case FLAG_UPDATE_USER_STATUS://定时上报给游戏方
                    if (timingReportCallback != null) {
                        timingReportCallback.timingReportCallback();
                    }
                    break;
            }
            return false;
        }
    });


    private TimerManager() {
    }

    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }


    /**
     * 获取玩游时间--分钟数
     */
    public int getTimeMinutes(String uid) {
        // A missing key reads as -1, and any value not above zero becomes 0: -1 or 0 gives 0,
        // while 42 gives 42. The result is also written to the shared field.
        int spTimeMinutes = (int) SpUtil.get(SP_TIME_MINUTES_KEY + uid, -1);
        if (spTimeMinutes > 0) {
            timeMinutes = spTimeMinutes;
        } else {
            timeMinutes = 0;
        }
        return timeMinutes;
    }

    /**
     * 存储玩游时间--分钟数
     */
    public void setTimeMinutes(int timeMinutes, String uid) {
        SpUtil.put(SP_TIME_MINUTES_KEY + uid, timeMinutes);
    }

    /**
     * 游客体验计时，每分钟累计并存储玩游时间
     */
    public void startAntiTimer(Activity context, String uid, EnjoyGameEndCallback enjoyGameEndCallback) {
        // Stored before the guards, so the callback is replaced even when no timer is started.
        this.enjoyGameEndCallback = enjoyGameEndCallback;
        if (!AntiAddictionImpl.getInstance().isOpenAntiAddiction()) {
            return;
        }
        if (!LoginImpl.getInstance().isLogin()) {//未登录
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Resumes from the saved count: with 58 stored, the second tick saves 60 and triggers the
        // end callback.
        timeMinutes = getTimeMinutes(uid);

        LogUtil.i("账号可体验一小时");
        //定时器启动
        TimerUils.getInstance().startTimerTask(1, new TimerTaskCallback() {
            @Override
            public void delayTimeCallback() {
                timeMinutes = timeMinutes + 1;
                // Saved on every tick, so the count survives a restart under the same uid key.
                setTimeMinutes(timeMinutes, uid);
                LogUtil.i("体验游戏开始计时" + timeMinutes + "分钟");
                handler.sendEmptyMessage(FLAG_ENGOY_GAME_TIME);
            }
        });
    }

    /**
     * 定时给游戏方上报未成年人在线时长
     */
    public void startTimingReport(TimingReportCallback timingReportCallback) {
        // As in startAntiTimer, the callback is replaced before the guards run.
        this.timingReportCallback = timingReportCallback;
        if (!AntiAddictionImpl.getInstance().isNeedOpenAnti()){
            return;
        }
        if (TextUtils.isEmpty(LoginImpl.getInstance().getUserInfoToken())) {/*未登录*/
            return;
        }

        //游客账号1为游客
        if ("1".equals(LoginImpl.getInstance().getUserInfo().getVisitor_account())) {
            return;
        }

        // The interval string is parsed with Integer.parseInt, so a null or non-numeric value
        // throws NumberFormatException out of this method.
        String upload_interval_time = InitImpl.getInstance().getInitParam().getUpload_interval_time();
        LogUtil.i("未成年用户在线时长上报");
        //定时器启动
        int timeStamp = Integer.parseInt(upload_interval_time);

        TimerUils.getInstance().startTimerTask(timeStamp, new TimerTaskCallback() {
            @Override
            public void delayTimeCallback() {
                // Carries no data; the handler only needs the message type to call the report
                // callback.
                handler.sendEmptyMessage(FLAG_UPDATE_USER_STATUS);
            }
        });
    }

    /**
     * 销毁定时器
     */
    public void destroyTimer() {
        TimerUils.getInstance().destroyTimerTask();
    }
}
