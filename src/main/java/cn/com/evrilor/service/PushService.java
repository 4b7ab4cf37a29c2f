/*
 * An Android background service that holds an MQTT subscription for the logged-in user, turns
 * pushed JSON messages into rows in the local database, broadcasts intents to the screens and
 * posts a status-bar notification. Start and stop requests arrive as intents whose action strings
 * are prefixed with the stored user id; onStartCommand sends them to start(), which connects on a
 * worker thread, or to stop(). When connectivity returns after an outage longer than 180 seconds,
 * a chain of HTTP requests fetches missed messages: family one-to-one, then private, then family
 * group. A per-resume-point backoff table throttles that chain. The handlers share the message
 * context (uid, rid, gid, bid, mod) through instance fields that whereSql and getLastTime read
 * later, so the order of those assignments matters.
 */
package cn.com.evrilor.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.com.evrilor.R;
import cn.com.evrilor.baby_kindergarten.protocol.PrivateChatListBean;
import cn.com.evrilor.data_base.BabyListDataBaseBean;
import cn.com.evrilor.data_base.DatabaseManager;
import cn.com.evrilor.data_base.FamilyChatListTable;
import cn.com.evrilor.data_base.FamilyGroupTable;
import cn.com.evrilor.data_base.FamilyListDataBaseBean;
import cn.com.evrilor.data_base.FamilyMsgTable;
import cn.com.evrilor.data_base.NoNetMsgTable;
import cn.com.evrilor.data_base.PrivateMsgNumDelTable;
import cn.com.evrilor.data_base.PrivateMsgTable;
import cn.com.evrilor.family.protocol.FamilyChatDialogBean;
import cn.com.evrilor.family.protocol.FamilyGroupBean;
import cn.com.evrilor.family.protocol.Person;
import cn.com.evrilor.login_register.activity.BeforePageActivity;
import cn.com.evrilor.protocol.AllFamilyBean;
import cn.com.evrilor.protocol.PushMessageBean;
import cn.com.evrilor.protocol.UnKnownContactBean;
import cn.com.evrilor.utils.ChinaDate;
import cn.com.evrilor.utils.CommonDialog;
import cn.com.evrilor.utils.Constant;
import cn.com.evrilor.utils.ContastUtil;
import cn.com.evrilor.utils.NetWorkURL;
import cn.com.evrilor.utils.NewMsgUtil;
import cn.com.evrilor.utils.Utils;

import com.google.gson.Gson;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttSecurityException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.minerix.xiner.http.AjaxCallBack;
import com.minerix.xiner.http.AjaxParams;
import com.minerix.xiner.http.XinerHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务
 */
public class PushService extends Service {
    /**
     * Also used as the name of the SharedPreferences file that holds the persisted started flag,
     * so renaming it loses the flag stored by earlier runs.
     */
    private String TAG = "PushService";

    // Publish/Subscribe QoS for all MQTT operations.
    private int[] MQTT_QUALITIES_OF_SERVICE = {1, 2, 2};
    // How much time may elapse without MQTT traffic before we send a ping message?
    private int KEEP_ALIVE_TIME = 30;
    // 连接超时时间（秒）
    private int CONNECT_TIME_OUT = 40;
    /**
     * Message code handed to CommonDialog along with the handler below, whose handleMessage
     * ignores every what value.
     */
    private static final int NULL_MSG = 0;

    /**
     * Holds the logged-in user's uid once it has been adopted, and is empty otherwise. It is
     * static so actionStart and actionStop can change it before the service instance exists.
     * start() and connect() do nothing while it is empty, and it is also the last topic's prefix
     * and the uidcode stamped on stored rows.
     */
    private static String MQTT_CLIENT_ID = "";

    /**
     * Both action strings start as ".START" and ".STOP" because the id is empty when the class
     * loads. When a uid is adopted, the id is put in front of the current value, so uid "42" turns
     * ".START" into "42.START". Adoption happens only while the id is empty, so the prefix is
     * never applied twice. actionStop and stop() set both strings back to ".START" and ".STOP".
     */
    private static String ACTION_START = MQTT_CLIENT_ID + ".START";
    private static String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
    /**
     * Set by actionStop or by a stop intent. While true, onCreate and getParmarData do not adopt
     * the uid, and stop() also cancels the reconnect timer.
     */
    private static boolean isStop = false;

    // This is the instance of an MQTT connection.
    private MqttClient mqttClient;
    /**
     * Used by the connectivity receiver and by isNetworkAvailable. It is set in onCreate, which
     * runs before any receiver callback.
     */
    private ConnectivityManager mConnMan;
    private NotificationManager mNotifMan;
    /**
     * In-memory copy of PREF_STARTED. stop() returns early while it is false, and the retry loops
     * only call start() or connect() while it is true.
     */
    private boolean mStarted;
    private SharedPreferences mPrefs;
    /**
     * Preference key for the started flag. handleCrashedService reads it, so a process restarted
     * by the system reconnects when the last session did not stop cleanly.
     */
    public final String PREF_STARTED = "isStarted";

    private ContastUtil contastUtil;
    private ActivityManager activityManager;
    /**
     * The last family list parsed by releaseGetFamilyList; the local table is rebuilt from it.
     */
    private AllFamilyBean allFamilyBean;
    private List<AllFamilyBean.AllFamilyDataBean> familyListBeans;

    public String NOTIF_TITLE = "儿童邮局";
    /**
     * One fixed notification id, so each new notification replaces the previous one instead of
     * stacking.
     */
    private final int NOTIF_CONNECTED = 0;
    /**
     * Created on the first connection attempt and reused, so every reconnect of the same client
     * reports to the same callback object.
     */
    private IMCallBack callback;
    /**
     * Created lazily on the first onStartCommand. Every database read and write in this class goes
     * through it.
     */
    private DatabaseManager serviceDB = null;

    /**
     * Static so other classes can read the link state through getIsConnected. It becomes true
     * after connect() returns without an exception and false on a connect failure, a lost
     * connection or a reconnect request.
     */
    private static boolean isConnected = false;

    /**
     * Fetched once from Utils.getSoftTokenStr. Its first 23 characters become the MQTT client id,
     * and the whole value is also subscribed to as a topic.
     */
    private String softToken = "";
    /**
     * Empty until the first connect builds the three topics. stop() unsubscribes only the third
     * one and then clears the array, so the next connect builds the topics again from the current
     * id.
     */
    private String[] initTopic = new String[0];

    private boolean isNetWorking = false;
    /**
     * Delay in seconds before each retry in the reconnect loops. It starts at 0, grows by 5 for
     * each of the first 21 tries, then doubles, and a successful connect sets it back to 0.
     */
    private int reDelayTime = 0;
    /**
     * Counts the retry iterations; once it passes 20, the loops switch from adding to the delay to
     * doubling it.
     */
    private int connectTimes = 0;
    /**
     * Newest-first ordering, so get(0) on any list queried with it is the latest stored message.
     */
    private String orderBy = " time desc";
    /**
     * True while both networks were reported down. It tells the connectivity receiver to compare
     * outage times once a network comes back.
     */
    private boolean IS_NO_NET_EVER = false;
    private boolean IS_CONNECT_LOST_EVER = false;
    /**
     * Set by messageArrived; the timer task reads it to go back to the short keep-alive and
     * period, then clears it.
     */
    private boolean isMsgArr = false;

    /**
     * Epoch-second strings of when the network dropped and when it returned. noNetPoint compares
     * them, and empty values count as "0".
     */
    private String noNetCurTime = "";
    private String reNetCurTime = "";
    private String myId = "";
    /**
     * Describes the offline fetch in progress (mode, gid, msgId, startTime). The fetch methods
     * fill it, zombieUser and setIsHave read it, and setIsHave clears it. The local AjaxParams
     * variables named params shadow this field inside those methods.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    /**
     * Set to "1" when a fetch stores at least one new message. setIsHave saves it to the backoff
     * row, then resets it to "0".
     */
    private String ishave = "0";// 是否有数据 默认没数据

    /**
     * Timer and task for the periodic reconnect. They are recreated whenever the period changes,
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer reTimer;
    private TimerTask reTask;
    /**
     * Period of the timer task in milliseconds. It starts at 30 s, and the task itself lengthens
     * or shortens it.
     */
    private long time = 30000L;

    public PushService() {
        super();
    }

    // Static method to start the service
    public static void actionStart(Context ctx) {
        // Clears the stop flag first so that onCreate and getParmarData may adopt the uid again.
        // If no uid is stored, the id stays empty and the START intent is still sent, but start()
        // then does nothing.
        isStop = false;
        SharedPreferences userInfo = ctx.getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String myId = userInfo.getString("uid", "");
        // Adopt the uid only while no id is held, so the action strings get the prefix once; a
        // different user needs actionStop first to clear the id.
        if (TextUtils.isEmpty(MQTT_CLIENT_ID) && (!TextUtils.isEmpty(myId))) {
            MQTT_CLIENT_ID = myId;
            ACTION_START = MQTT_CLIENT_ID + ACTION_START;
            ACTION_STOP = MQTT_CLIENT_ID + ACTION_STOP;
        }
        // onStartCommand compares this action with ACTION_START. An action that matches neither
        // string is treated as a start as well.
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    // Static method to stop the service
    public static void actionStop(Context ctx) {
        // Reset the id and actions before building the intent, so both this sender and the running
        // service compare against ".STOP".
        MQTT_CLIENT_ID = "";
        ACTION_START = MQTT_CLIENT_ID + ".START";
        ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
        // Makes stop() cancel the reconnect timer too, and keeps the uid from being adopted again
        // until actionStart clears the flag.
        isStop = true;
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both receivers are registered at creation and unregistered in onDestroy. Connectivity
        // changes therefore restart the connection for as long as the service lives.
        registerNetworkReceiver();
        registerNotifiDeleteReceiver();
        contastUtil = new ContastUtil(PushService.this);
        mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
        mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // After an explicit stop, do not adopt the uid, so a re-created service stays idle until a
        // start request arrives.
        if (!isStop) {
            SharedPreferences userInfo = this.getSharedPreferences("user_data", MODE_PRIVATE);
            String myId = userInfo.getString("uid", "");
            if (TextUtils.isEmpty(MQTT_CLIENT_ID) && (!TextUtils.isEmpty(myId))) {

                MQTT_CLIENT_ID = myId;
                ACTION_START = MQTT_CLIENT_ID + ACTION_START;
                ACTION_STOP = MQTT_CLIENT_ID + ACTION_STOP;
            }
        }
        // connect() builds its URL from Constant.MQTT_HOST. When the host is empty, NetWorkURL's
        // NetSwitch is called before any connection attempt.
        if (TextUtils.isEmpty(Constant.MQTT_HOST)) {
            NetWorkURL.getInstance().NetSwitch();
        }
        // If our process was reaped by the system for any reason we need
        // to restore our state with merely a call to onCreate.  We record
        // the last "started" value and restore it here if necessary.
        handleCrashedService();
    }

    // This method does any necessary clean-up need in case the server has
    // been destroyed by the system and then restarted
    private void handleCrashedService() {

        // The persisted flag stays true unless stop() got as far as its unsubscribe, so a process
        // killed mid-session reconnects here without a start intent.
        if (wasStarted() == true) {
            /*
             * Whatever we need to do, We might have crashed in the middle of doing...
			 * Just call start to refresh the connection
			 */
            getParmarData();
            start();
        }
    }

    @Override
    public void onDestroy() {
        // Disconnect before unregistering the receivers, so a connectivity broadcast arriving
        // during teardown cannot restart a client that is being stopped.
        stop();
        if (mConnectivityChanged != null) {
            unregisterReceiver(mConnectivityChanged);
        }
        if (deleteRecevier != null) {
            unregisterReceiver(deleteRecevier);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // isAppOnForeground uses this manager, so a notification can be shown only after at least
        // one start command has run.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Created once per service instance. Later commands reuse the same DatabaseManager.
        if (serviceDB == null) {
            serviceDB = new DatabaseManager(this);
        }
        // A null intent or one without an action changes nothing: no start and no stop.
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(ACTION_STOP)) {
                isStop = true;
				/*
                 * A stop intent was sent to this service.
				 */
                stop();
                // stop() first disconnects and clears the id, then the service ends itself. The
                // timer is cancelled because isStop was set just above.
                stopSelf();
            } else if (intent.getAction().equals(ACTION_START)) {
                isStop = false;
				/*
                 * A start intent was sent to this service.
				 */
                getParmarData();
                start();
            } else {
                isStop = false;
				/*
                 * An intent with an invalid action was sent to this service.
				 */
                getParmarData();
                start();
            }
        }
        return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
    }

    /**
     * 获取最新数据
     */
    private void getParmarData() {

        // The uid is re-read on every call, so a logout or account switch recorded in "user_data"
        // takes effect on the next start.
        SharedPreferences userInfoShare = PushService.this.getSharedPreferences("user_data", MODE_PRIVATE);
        myId = userInfoShare.getString("uid", "");
        String expiresTime = userInfoShare.getString("expires", "");

        /**
         * 登录过期则停止推送并清除登录信息
         */
        if (!TextUtils.isEmpty(expiresTime)) {
            // Expiry is compared in epoch seconds. For example, expires "1000" with a current time
            // of 2000 counts as expired. A value that is not a number makes Long.parseLong throw.
            long expires = Long.parseLong(expiresTime);
            long currentTime = System.currentTimeMillis() / 1000;

            if (expires < currentTime) {
                // actionStop sets isStop, so the adoption below is skipped even though myId still
                // holds the uid read above. The token, expiry and uid are then blanked in the
                // preferences.
                actionStop(this);
                SharedPreferences.Editor editor = userInfoShare.edit();
                editor.putString("accesstoken", "");
                editor.putString("expires", "");
                editor.putString("uid", "");
                editor.commit();
            }
        }

        // Adopt the uid only when no id is held, a uid exists and the service is not stopped;
        // otherwise the following start() has nothing to connect with.
        if (TextUtils.isEmpty(MQTT_CLIENT_ID) && (!TextUtils.isEmpty(myId)) && !isStop) {
            MQTT_CLIENT_ID = myId;
            ACTION_START = MQTT_CLIENT_ID + ACTION_START;
            ACTION_STOP = MQTT_CLIENT_ID + ACTION_STOP;
        }
    }

    private boolean wasStarted() {
        // Read from the "PushService" preferences. It defaults to false, so a fresh install does
        // not connect on creation.
        return mPrefs.getBoolean(PREF_STARTED, false);
    }

    private void setStarted(boolean started) {
        // commit() writes synchronously, so the flag is on disk before a possible process kill.
        mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
        mStarted = started;
    }

    /**
     * Connecting blocks for up to CONNECT_TIME_OUT seconds, so it runs on a new thread. connect()
     * is synchronized on the service, so overlapping starts run their attempts one after another.
     */
    private synchronized void start() {
        // Without a client id no thread is started; callers run getParmarData first so the id can
        // be filled.
        if (!TextUtils.isEmpty(MQTT_CLIENT_ID)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }).start();
        }

    }

    private synchronized void stop() {
        // Nothing to tear down when this instance never completed a connection, and in that case
        // the id and topics are left as they are.
        if (!mStarted) {
            return;
        }
        // The timer is cancelled only for an explicit stop. The timer task itself calls stop() and
        // then start(), and it must keep running.
        if (isStop) {
            try {
                if (reTimer != null) {
                    reTimer.cancel();
                    reTimer = null;
                }
                if (reTask != null) {
                    reTask.cancel();
                    reTask = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no topics built, no subscription exists; otherwise the client is either
        // unsubscribed and disconnected, or just disconnected.
        if (initTopic.length > 0) {
            if (mqttClient != null && mqttClient.isConnected()) {
                try {
                    // Only the third, per-user topic is unsubscribed; the broadcast and token
                    // topics are not.
                    mqttClient.unsubscribe(initTopic[2]);
                    // The flag is cleared before disconnecting, so the retry loops, which start
                    // only while it is true, stop retrying.
                    setStarted(false);
                    mqttClient.disconnect();
                } catch (MqttException e) {
                    // If unsubscribe or disconnect fails, a plain disconnect is tried; its own
                    // exception is caught inside disconnect().
                    disconnect();
                    e.printStackTrace();
                }
            } else {
                disconnect();
            }
        }
        // Clear the topics, id and actions so the next connect rebuilds everything from the
        // current uid and token.
        initTopic = new String[0];
        MQTT_CLIENT_ID = "";
        ACTION_START = MQTT_CLIENT_ID + ".START";
        ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
    }

    private synchronized void connect() {
        // Checked on every attempt; with no active connected network, or no client id, the attempt
        // ends without touching the client.
        isNetWorking = isHaveInternet();
        // Fetched once and kept for the life of the instance, so the client id and token topic
        // stay stable across reconnects.
        if (TextUtils.isEmpty(softToken)) {
            softToken = Utils.getSoftTokenStr(this);
        }
        if (!isNetWorking || TextUtils.isEmpty(MQTT_CLIENT_ID)) {
            return;
        }
        try {

            String userName = "YOUR_MQTT_USERNAME";
            String userKey = "YOUR_MQTT_PASSWORD";
            char[] password = userKey.toCharArray();

            // The client is created once. Its URL is fixed from host and port at that moment, so
            // later host changes do not reach an existing client.
            if (mqttClient == null) {
                String mqttConnSpec = "tcp://" + Constant.MQTT_HOST + ":" + Constant.MQTT_BROKER_PORT_NUM;
                // Requires a token of at least 23 characters. A shorter one throws
                // StringIndexOutOfBoundsException, which the MqttException handlers below do not
                // catch, so this connect thread ends.
                String clientID = softToken.substring(0, 23);
                mqttClient = new MqttClient(mqttConnSpec, clientID, null);
            }

            if (initTopic == null || initTopic.length == 0) {
                // One subscription per array slot, matched by index with
                // MQTT_QUALITIES_OF_SERVICE: broadcast at QoS 1, token and user topic at QoS 2.
                String[] topics = {"broadcast", softToken, MQTT_CLIENT_ID + "_" + "079603"};
                initTopic = topics;
            }

            if (!mqttClient.isConnected()) {

                if (callback == null) {
                    callback = new IMCallBack();
                }
                MqttConnectOptions conOptions = new MqttConnectOptions();
                conOptions.setCleanSession(false);//true 表示会话不持久化，在连接断开后删除    false 表示会话在连接断开后也持久化
                conOptions.setConnectionTimeout(CONNECT_TIME_OUT);//连接超时时间
                conOptions.setKeepAliveInterval(KEEP_ALIVE_TIME);//心跳间隔
                conOptions.setUserName(userName);
                conOptions.setPassword(password);
                // The callback is attached before connecting, so messages delivered right after
                // connect reach messageArrived.
                mqttClient.setCallback(callback);

                if (!mqttClient.isConnected()) {
                    // Blocks until the broker answers or the timeout passes. On failure an
                    // MqttException is thrown, and the catch blocks below set isConnected to
                    // false.
                    mqttClient.connect(conOptions);
                    isConnected = true;
                    // Fetches missed messages after a lost connection, but only when no network
                    // outage was recorded; outages are handled by the connectivity receiver
                    // instead.
                    if (IS_CONNECT_LOST_EVER && (!IS_NO_NET_EVER)) {
                        IS_CONNECT_LOST_EVER = false;
                        getNoNetData();
                    }
                    // A successful connect restarts the retry backoff from zero delay.
                    reDelayTime = 0;
                    connectTimes = 0;
                    subscribeToTopic(initTopic);
                    // Schedules the periodic task; timerTask creates it only when none exists, so
                    // repeated connects do not stack timers.
                    timerTask();
                }
                // Persist the started flag only after a real connect, so a crash restart
                // reconnects only sessions that were actually up.
                setStarted(true);
            }
        } catch (MqttSecurityException e) {
            isConnected = false;
            e.printStackTrace();
        } catch (MqttException e) {
            isConnected = false;
            e.printStackTrace();
        }
    }

    /**
     * Last step of the offline chain: fetches family group messages newer than the last stored
     * one. When no local group history exists, nothing is fetched and the chain ends.
     */
    private void getGroupData() {
        SharedPreferences userInfoShare = this.getSharedPreferences("user_data", MODE_PRIVATE);
        String key = userInfoShare.getString("accesstoken", "");
        userInfoShare.getString("uid", "");
        List<FamilyMsgTable> chatList = new ArrayList<FamilyMsgTable>();
        try {
            // Filters by uidcode equal to the shared rid field, which the earlier handlers set to
            // this user's id.
            chatList = serviceDB.getDBObj().findAllByWhere(FamilyMsgTable.class, "gid > " + Utils.quote("0") + " and uidcode =" + Utils.quote(rid), orderBy);
        }catch(Exception e){
            e.printStackTrace();
        }
        String startTime = "";
        String msgId = "";
        // Resume point is the newest row whose isread is not "-1". For example, with newest-first
        // rows flagged "-1" and "0", the second row's id and time are used; if all are "-1", both
        // stay empty.
        if (chatList != null && chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                String isread = chatList.get(i).getIsread();
                if (!"-1".equals(isread)) {
                    msgId = chatList.get(i).getMsgid();
                    startTime = chatList.get(i).getTime();
                    break;
                }
            }
            // mode "1" with gid "1" keys the backoff row for group fetches apart from the
            // one-to-one family fetch, which uses gid "0".
            params.clear();
            params.put("mode", "1");
            params.put("gid", "1");
            params.put("msgId", msgId);
            params.put("startTime", startTime);
            // zombieUser returns false while the backoff window for this resume point is still
            // open, and then no request is sent.
            if (!zombieUser()) {
                return;
            }

            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, key);
            // op, startTime and startID ask the server for messages newer than the resume point.
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_GROUP_SHOW_DIALOG + "op=" + Constant.OP_NEW + "&startTime=" + startTime + "&startID=" + msgId;
            // Without an access token no request is sent, and setIsHave is not reached for this
            // step.
            if (!TextUtils.isEmpty(key)) {
                XinerHttp xinerHttp = new XinerHttp(this);
                xinerHttp.post(url, params, new AjaxCallBack<String>() {

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        releaseFamilyDialogJson(t);
                    }
                });
            }
        }
    }

    /**
     * Stores group messages from the fetch. A parse failure leaves the bean null, so reading its
     * status throws; the outer catch absorbs it and setIsHave still runs.
     */
    protected void releaseFamilyDialogJson(String json) {

        try {
            Gson gson = new Gson();
            FamilyChatDialogBean chatListBean = null;
            try {
                chatListBean = gson.fromJson(json, FamilyChatDialogBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Status "101" is handed to Utils.userLogined with the server message; only status "1"
            // is stored.
            if ("101".equals(chatListBean.getStatus())) {
                Utils.userLogined(this, chatListBean.getMsg());
            } else if ("1".equals(chatListBean.getStatus())) {
                if (chatListBean.getData() != null) {
                    List<FamilyChatDialogBean.FamilyChatDialogDataListBean> chatListDatalist = chatListBean.getData().getDatalist();
                    if (chatListDatalist != null && chatListDatalist.size() > 0) {
                        // Batches of more than 150 items are dropped whole, and the return also
                        // skips the setIsHave call at the end.
                        if (chatListDatalist.size() > 150) {
                            return;
                        }
                        for (int i = 0; i < chatListDatalist.size(); i++) {
                            // Each fetched item raises the badge count that notifyBuilder later
                            // clamps to between 1 and 10.
                            Constant.RECEIVERNUM++;

                            repeatRemove(chatListDatalist, i);

                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setIsHave();

    }

    /**
     * Stores one fetched family item unless a row with the same uidcode, time, content and type
     * already exists; duplicates are judged by these four fields, not by message id.
     */
    private void repeatRemove(List<FamilyChatDialogBean.FamilyChatDialogDataListBean> chatListDatalist, int i) {

        List<FamilyMsgTable> contetList = new ArrayList<FamilyMsgTable>();
        String time = chatListDatalist.get(i).getTime();
        String netGid = chatListDatalist.get(i).getGid();
        String content = chatListDatalist.get(i).getContent();
        String type = chatListDatalist.get(i).getType();
        // An empty gid from the server counts as "0", the one-to-one family conversation.
        if (TextUtils.isEmpty(netGid)) {
            netGid = "0";
        }
        // getLastTime, called from saveNoNetData, reads gid and mod, so both are set here first.
        gid = netGid;
        mod = "1";
        String where = "";
        try {
            where = " uidcode = " + Utils.quote(MQTT_CLIENT_ID) + " and time =" + Utils.quote(time) + " and content=" + Utils.quote(content) + " and type = "
                    + Utils.quote(type);
            // A failed lookup jumps to the catch, so the item is skipped rather than saved twice.
            contetList = serviceDB.getDBObj().findAllByWhere(FamilyMsgTable.class, where);
            if (contetList == null || contetList.size() == 0) {
                saveNoNetData(chatListDatalist, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the offline chain: fetches private messages newer than the newest stored one,
     * then always hands over to getGroupData, either directly or from the response handler.
     */
    private void getPrivateNonetData() {
        SharedPreferences userInfoShare = this.getSharedPreferences("user_data", MODE_PRIVATE);
        String key = userInfoShare.getString("accesstoken", "");
        String mid = userInfoShare.getString("mid", "");
        String uid = userInfoShare.getString("uid", "");
        List<PrivateMsgTable> chatList = new ArrayList<PrivateMsgTable>();
        try {
            // Rows are filtered by the uid from preferences, newest first, so the loop below picks
            // the latest usable resume point.
            chatList = serviceDB.getDBObj().findAllByWhere(PrivateMsgTable.class, "uidcode=" + Utils.quote(uid), orderBy);
        }catch(Exception e){
            e.printStackTrace();
        }
        String msgid = "";
        String startTime = "";
        // With no local private history, nothing is fetched and the chain goes straight to the
        // group step.
        if (chatList != null && chatList.size() > 0) {

            for (int i = 0; i < chatList.size(); i++) {
                String isread = chatList.get(i).getIsread();
                if (!"-1".equals(isread)) {
                    msgid = chatList.get(i).getMsgid();
                    startTime = chatList.get(i).getTime();
                    break;
                }
            }

            // mode "2" with gid "0" keys the private fetch's backoff row.
            params.clear();
            params.put("mode", "2");
            params.put("gid", "0");
            params.put("msgId", msgid);
            params.put("startTime", startTime);
            // Blocked by the backoff: record the result and move on, so the group step still runs.
            if (!zombieUser()) {
                setIsHave();
                getGroupData();
                return;
            }

            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, key);
            // The server expects the stored "mid" preference as the bid parameter.
            params.put("bid", mid);
            String url = Utils.getActualUrl(Constant.PRIVATE_MESSAGE_GET_ALL) + "op=" + Constant.OP_NEW
                    + "&startID="
                    + msgid
                    + "&startTime=" + startTime;

            // Without a token no request is sent, and the chain ends here because getGroupData is
            // only reached from the callback.
            if (!TextUtils.isEmpty(key)) {
                XinerHttp xinerHttp = new XinerHttp(this);
                xinerHttp.post(url, params, new AjaxCallBack<String>() {

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        releasePrivateDialogJson(t);
                    }
                });
            }
        } else {
            getGroupData();
        }
    }

    protected void releasePrivateDialogJson(String json) {
        try {
            Gson gson = new Gson();
            PrivateChatListBean chatListBean = null;
            try {
                chatListBean = gson.fromJson(json, PrivateChatListBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Equivalent to status "1"; every other status, including "101", skips storing but
            // still reaches setIsHave and getGroupData.
            if (!"101".equals(chatListBean.getStatus()) && "1".equals(chatListBean.getStatus())) {
                if (chatListBean.getData() != null) {
                    List<PrivateChatListBean.PrivateChatListDataItemBean> chatListDatalist = chatListBean.getData().getDatalist();
                    if (chatListDatalist != null && chatListDatalist.size() > 0) {
                        // Oversized batches (more than 150) return early, which also skips the
                        // group step at the end of this method.
                        if (chatListDatalist.size() > 150) {
                            return;
                        }
                        for (int i = 0; i < chatListDatalist.size(); i++) {
                            Constant.RECEIVERNUM++;
                            String msgId = chatListDatalist.get(i).getId();
                            List<PrivateMsgTable> privateList = new ArrayList<PrivateMsgTable>();
                            try {
                                // Duplicates are detected by message id alone. A match is updated
                                // in place, and only new ids raise the unread counter.
                                privateList = serviceDB.getDBObj().findAllByWhere(PrivateMsgTable.class, " msgid = " + Utils.quote(msgId));
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            String type = chatListDatalist.get(i).getContenttype();
                            String groupid = chatListDatalist.get(i).getGroupid();
                            String second = chatListDatalist.get(i).getSecond();
                            String content = chatListDatalist.get(i).getContent();
                            String time = chatListDatalist.get(i).getTime();
                            String netRid = chatListDatalist.get(i).getRid();
                            String netUid = chatListDatalist.get(i).getUid();
                            String netCuid = chatListDatalist.get(i).getRcuid();
                            String rgroupid = chatListDatalist.get(i).getRgroupid();
                            // getLastTime reads mod and the shared uid, rid, gid and bid to find
                            // the conversation's newest stored time.
                            mod = "2";

                            String noNetbid = chatListDatalist.get(i).getBid();
                            bid = noNetbid;

                            // Decides whether this message shows a timestamp, by comparing its
                            // time (an empty time counts as 0) with the conversation's last stored
                            // time.
                            String isDisplay = Utils.compareTime(Integer.parseInt(nullProtect(time)), getLastTime());

                            // The other party is whichever end is not this user. For example, with
                            // id "42": rid "42" and rcuid "7" give uid "7"; rid "7" gives uid "7".
                            if (MQTT_CLIENT_ID.equals(netRid)) {
                                uid = netCuid;
                            } else {
                                uid = netRid;
                            }

                            rid = MQTT_CLIENT_ID;

                            // When rgroupid is "10", groupid becomes the shared gid; otherwise
                            // rgroupid does.
                            if ("10".equals(rgroupid)) {
                                gid = groupid;
                            } else {
                                gid = rgroupid;
                            }
                            PrivateMsgTable msgTabl = new PrivateMsgTable();
                            msgTabl.setUid(netUid);
                            msgTabl.setRid(netRid);
                            msgTabl.setBid(bid);
                            msgTabl.setGid(groupid);
                            msgTabl.setContent(content);
                            msgTabl.setType(type);
                            msgTabl.setSecond(second);
                            msgTabl.setTime(time);
                            msgTabl.setGroupid(groupid);
                            msgTabl.setRgroupid(rgroupid);
                            msgTabl.setDisplaytime(isDisplay);
                            msgTabl.setMsgid(msgId);
                            msgTabl.setUidcode(MQTT_CLIENT_ID);
                            if (privateList != null && privateList.size() > 0) {
                                try {
                                    serviceDB.getDBObj().update(msgTabl, " msgid = " + Utils.quote(msgId) + "and uidcode=" + Utils.quote(MQTT_CLIENT_ID));
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            } else {
                                /**
                                 * 更新消息盒子中的消息未读数
                                 */
                                ishave = "1";
                                try {
                                    serviceDB.getDBObj().save(msgTabl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // whereSql(2) selects the unread counter row keyed by uid, rid,
                                // groupid and uidcode equal to rid plus bid.
                                String where = whereSql(2);

                                PrivateMsgNumDelTable numDelTab = new PrivateMsgNumDelTable();
                                List<PrivateMsgNumDelTable> numDelList = new ArrayList<PrivateMsgNumDelTable>();                                    //更新 tab_privatemsgdelnum表
                                try {
                                    numDelList = serviceDB.getDBObj().findAllByWhere(PrivateMsgNumDelTable.class, where);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (numDelList != null && numDelList.size() > 0) {
                                    String num = numDelList.get(0).getMsgnum();
                                    // Increments the stored count; an empty value counts as 0, so
                                    // "" becomes "1" and "3" becomes "4".
                                    int msgNum = Integer.parseInt(nullProtect(num)) + 1;
                                    numDelTab.setMsgnum(msgNum + "");
                                    try {
                                        serviceDB.getDBObj().update(numDelTab, where);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // First message for this conversation: a counter row starting
                                    // at "1", keyed with this user's id plus bid.
                                    numDelTab.setUid(netUid);
                                    numDelTab.setRid(netRid);
                                    numDelTab.setUidcode(MQTT_CLIENT_ID + bid);
                                    numDelTab.setGroupid(groupid);
                                    numDelTab.setMsgnum("1");
                                    try {
                                        serviceDB.getDBObj().save(numDelTab);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }


                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Records whether this fetch stored anything before the group step refills params for its
        // own fetch.
        setIsHave();

        getGroupData();
    }

    /**
     * 重连后 获取没网期间的数据
     */
    private void getNoNetData() {
        // First step of the offline chain: fetches one-to-one family messages (gid "0") received
        // by this user. It continues with the private step, either directly or from the response
        // handler.
        SharedPreferences userInfoShare = this.getSharedPreferences("user_data", MODE_PRIVATE);
        String key = userInfoShare.getString("accesstoken", "");
        String uid = userInfoShare.getString("uid", "");
        List<FamilyMsgTable> chatList = new ArrayList<FamilyMsgTable>();

        try {
            // Matches rows by rid from preferences and uidcode from the client id, newest first.
            chatList = serviceDB.getDBObj().findAllByWhere(FamilyMsgTable.class, "gid = " + Utils.quote("0") + "and rid=" + Utils.quote(uid) + " and uidcode=" + Utils.quote(MQTT_CLIENT_ID), orderBy);
        }catch(Exception e){
            e.printStackTrace();
        }

        String startTime = "";
        String msgId = "";
        if (chatList != null && chatList.size() > 0) {
            for (int i = 0; i < chatList.size(); i++) {
                String isread = chatList.get(i).getIsread();
                if (!"-1".equals(isread)) {
                    msgId = chatList.get(i).getMsgid();
                    startTime = chatList.get(i).getTime();
                    break;
                }
            }

            // mode "1" with gid "0" keys this step's backoff row; params is not cleared first, so
            // it starts from whatever values are still present.
            params.put("mode", "1");
            params.put("gid", "0");
            params.put("msgId", msgId);
            params.put("startTime", startTime);
            // Blocked by the backoff: record the result and continue with the private step.
            if (!zombieUser()) {
                setIsHave();
                getPrivateNonetData();
                return;
            }
            // Without a token no request is sent, and the chain stops because getPrivateNonetData
            // is only called from the callback.
            if (!TextUtils.isEmpty(key)) {
                XinerHttp xinerHttp = new XinerHttp(this);
                AjaxParams params = new AjaxParams();
                params.put(Constant.ACCESSTOKEN, key);
                String url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_GET_SHOW_DIALOG + "op=" + Constant.OP_NEW
                        + "&startTime=" + startTime + "&startID=" + msgId;
                xinerHttp.post(url, params, new AjaxCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        releaseDialogJson(t);
                    }
                });
            }
        } else {
            // No local one-to-one history: skip straight to the private step.
            getPrivateNonetData();
        }
    }

    protected void releaseDialogJson(String json) {
        try {
            Gson gson = new Gson();
            FamilyChatDialogBean chatListBean = null;
            try {
                chatListBean = gson.fromJson(json, FamilyChatDialogBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the group handler, status "101" gets no special handling here; only "1" is
            // stored.
            if ("1".equals(chatListBean.getStatus())) {
                if (chatListBean.getData() != null) {
                    List<FamilyChatDialogBean.FamilyChatDialogDataListBean> chatListDatalist = chatListBean.getData().getDatalist();
                    if (chatListDatalist != null && chatListDatalist.size() > 0) {
                        // Oversized batches return early, which also skips the private step below.
                        if (chatListDatalist.size() > 150) {
                            return;
                        }
                        for (int i = 0; i < chatListDatalist.size(); i++) {
                            Constant.RECEIVERNUM++;

                            repeatRemove(chatListDatalist, i);

                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setIsHave();

        // Continue the chain only after this step's backoff result has been recorded.
        getPrivateNonetData();
    }

    private void saveNoNetData(List<FamilyChatDialogBean.FamilyChatDialogDataListBean> chatListDatalist, int i) {

        // Saves one fetched family message and bumps the unread count of its chat-list row. Only
        // messages at most 18000 seconds old are kept.
        String netUid = chatListDatalist.get(i).getUid();
        String netRid = chatListDatalist.get(i).getRid();
        String netGid = chatListDatalist.get(i).getGid();
        String contentType = chatListDatalist.get(i).getType();
        String second = chatListDatalist.get(i).getSecond();
        String time = chatListDatalist.get(i).getTime();
        String content = chatListDatalist.get(i).getContent();
        String msgId = chatListDatalist.get(i).getId();
        // getLastTime, called next, reads mod and expects family mode here.
        mod = "1";
        // A time that is not a number throws here; repeatRemove's catch absorbs it and the item is
        // skipped.
        String isDisplay = Utils.compareTime(Integer.parseInt(time), getLastTime());
        // Stored as the delete time when a new chat-list row is created.
        String savetime = String.valueOf(System.currentTimeMillis() / 1000);
        if (TextUtils.isEmpty(netGid)) {
            netGid = "0";
        }

        if (!TextUtils.isEmpty(time)) {
            int systemTime = (int) (System.currentTimeMillis() / 1000);
            int intTime = Integer.parseInt(time);
            // Only recent messages are stored. For example, with the clock at 100000 and time
            // 80000 the gap is 20000, which exceeds 18000, so the item is skipped.
            if (systemTime - intTime <= 18000) {
                /**
                 * 更新消息盒子中的消息未读数
                 */
                ishave = "1";
                FamilyMsgTable msgTable = new FamilyMsgTable();
                msgTable.setUid(netUid);
                msgTable.setRid(netRid);
                // bid comes from the shared field, not from the fetched item.
                msgTable.setBid(bid);
                msgTable.setSecond(second);
                msgTable.setGid(netGid);
                msgTable.setContent(content);
                // Voice messages from another sender get isread "1"; this user's own voice
                // messages and every other type get "0".
                if (Constant.VOICE_TYPE.equals(contentType)) {
                    if (MQTT_CLIENT_ID.equals(netUid)) {
                        msgTable.setIsread("0");
                    } else {
                        msgTable.setIsread("1");
                    }
                } else {
                    msgTable.setIsread("0");
                }
                msgTable.setType(contentType);
                msgTable.setDisplaytime(isDisplay);
                msgTable.setMsgid(msgId);
                msgTable.setTime(time);
                msgTable.setUidcode(MQTT_CLIENT_ID);

                try {
                    serviceDB.getDBObj().save(msgTable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The chat-list row is keyed by the other party: the receiver when this user sent
                // it, otherwise the sender.
                String chatid = "";
                if (MQTT_CLIENT_ID.equals(netUid)) {
                    chatid = netRid;
                } else {
                    chatid = netUid;
                }
                // whereSql(5) and whereSql(6) read uid, rid and gid, so these fields are set
                // before the query below.
                uid = chatid;

                rid = MQTT_CLIENT_ID;

                gid = netGid;
                //保存聊天记录表
                FamilyChatListTable chatListTable = new FamilyChatListTable();
                chatListTable.setChatid(chatid);
                chatListTable.setMyuid(MQTT_CLIENT_ID);
                chatListTable.setBid(bid);
                chatListTable.setGid(netGid);
                chatListTable.setSecond(second);
                chatListTable.setContent(content);
                chatListTable.setType(contentType);
                chatListTable.setTime(time);
                chatListTable.setUidcode(MQTT_CLIENT_ID);
                String where = "";
                // One-to-one rows are matched by partner, owner and gid; group rows by owner and
                // gid only, so each group has one row whoever speaks.
                if ("0".equals(netGid)) {
                    where = whereSql(5);
                } else {
                    where = whereSql(6);
                }
                List<FamilyChatListTable> dbChatList = new ArrayList<FamilyChatListTable>();
                try {
                    dbChatList = serviceDB.getDBObj().findAllByWhere(FamilyChatListTable.class, where);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // An existing row gets the content of this message and its count raised by one,
                // with an empty count counting as 0.
                if (dbChatList != null && dbChatList.size() > 0) {
                    int num = Integer.parseInt(nullProtect(dbChatList.get(0).getMsgnum()));
                    chatListTable.setMsgnum((num + 1) + "");
                    try {
                        serviceDB.getDBObj().update(chatListTable, where);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // A new row starts at count "1" with the current time as its delete time.
                    chatListTable.setMsgnum("1");
                    chatListTable.setDeletetime(savetime);
                    chatListTable.setUidcode(MQTT_CLIENT_ID);
                    try {
                        serviceDB.getDBObj().save(chatListTable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Subscribe to the given topics.
     */
    private void subscribeToTopic(String[] topicName) {
        // Subscribing requires a live connection; failures are only logged, so a failed subscribe
        // leaves the client connected but without those topics.
        if ((mqttClient != null) && (mqttClient.isConnected())) {
            try {

                // One QoS per topic, matched by array index, so the two arrays must stay the same
                // length.
                mqttClient.subscribe(topicName, MQTT_QUALITIES_OF_SERVICE);
            } catch (MqttSecurityException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectivityChanged, filter);
    }

    /**
     * 监听网络状态
     */
    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE. A null
            // NetworkInfo leaves the state null, and then no branch below runs.
            NetworkInfo.State wifiState = null;
            NetworkInfo.State mobileState = null;
            try {
                if (mConnMan != null) {
                    if (mConnMan.getNetworkInfo(1) != null) {
                        wifiState = mConnMan.getNetworkInfo(1).getState();
                    }
                    if (mConnMan.getNetworkInfo(0) != null) {
                        mobileState = mConnMan.getNetworkInfo(0).getState();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mobile up and Wi-Fi down. If an outage was recorded and lasted more than 180
            // seconds, the times are reset and the offline chain starts. In this branch the outage
            // flag is cleared only in that case.
            if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState) {

                if (IS_NO_NET_EVER) {
                    reNetCurTime = String.valueOf(System.currentTimeMillis() / 1000);
                    if (noNetPoint()) {
                        IS_NO_NET_EVER = false;
                        reNetCurTime = "0";
                        noNetCurTime = "0";
                        getNoNetData();
                    }
                }

                // Reconnect on every usable network change; connect() skips the work when the
                // client is already connected.
                getParmarData();
                start();


            } else if (wifiState != null && mobileState != null
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState) {
                // Both networks reported down: record the start of the outage for noNetPoint.
                IS_NO_NET_EVER = true;
                noNetCurTime = String.valueOf(System.currentTimeMillis() / 1000);
            } else if (wifiState != null
                    && NetworkInfo.State.CONNECTED == wifiState) {

                // Wi-Fi up. Here the outage flag is cleared whether or not the outage was long
                // enough to fetch missed messages.
                if (IS_NO_NET_EVER) {
                    reNetCurTime = String.valueOf(System.currentTimeMillis() / 1000);
                    IS_NO_NET_EVER = false;
                    if (noNetPoint()) {
                        reNetCurTime = "0";
                        noNetCurTime = "0";
                        getNoNetData();
                    }
                }

                getParmarData();
                start();

            }
        }
    };

    /**
     * 注册清除通知栏的广播
     */
    private void registerNotifiDeleteReceiver() {
        // The same action string is used for the notification delete intent in notifyBuilder, so
        // dismissing the notification reaches deleteRecevier.
        String NOTIFI_DELETE = "cn.com.evrilor.PushService.deleteIntent";
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.wthxiner.parent.pushservice.reconnect");
        filter.addAction(NOTIFI_DELETE);
        registerReceiver(deleteRecevier, filter);
    }

    private BroadcastReceiver deleteRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                // Either action resets the badge count, so the next notification starts again at
                // 1.
                Constant.RECEIVERNUM = 0;
            }
            // The reconnect action starts the background retry loop in reconnect().
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("cn.com.wthxiner.parent.pushservice.reconnect")) {
                reconnect();
            }
        }
    };

    /**
     * Picks the tap target and decides whether to alert by scanning running tasks. When this app's
     * chat screen is on top, it alerts only for a conversation other than the open one (imUid or
     * imGid).
     */
    private void showNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification n = new Notification();
        String MY_PKG_NAME = "cn.com.evrilor";
        String familySingle = "cn.com.evrilor.family.activity.FamilyChatDialogActivity";
        String familyGroup = "cn.com.evrilor.family.activity.FamilyGroupChatDialogActivity";
        String privateChat = "cn.com.evrilor.baby_kindergarten.activity.PrivateChatDialogActivity";
        String topActivity = "";
        PendingIntent pi = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
        Intent intent = new Intent();
        boolean isChatPage = false;
        // The first task belonging to this package decides and breaks. Tasks of other packages set
        // a launch intent for BeforePageActivity, which a later matching task replaces.
        for (ActivityManager.RunningTaskInfo info : list) {

            //判断应用是否在顶部
            if ((info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME))) {
                //判断应用是否在前台以及告知用户的设置
                if (isAppOnForeground()) {

                    // System messages (mod "3") get a tap target with an empty intent while the
                    // app is in the foreground.
                    if (mod.equals("3")) {

                        pi = PendingIntent.getActivity(this, 0,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    } else {

                        topActivity = info.topActivity.getClassName();

                        // On one of the three chat screens no tap target is built; the comparison
                        // below decides whether to alert.
                        if (topActivity.equals(familySingle) || topActivity.equals(familyGroup) || topActivity.equals(privateChat)) {
                            isChatPage = true;
                        } else {
                            pi = PendingIntent.getActivity(this, 0,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                    }

                } else {
                    //没在前台告知用户
                    String className = info.topActivity.getClassName();
                    // In the background, tapping brings this task's top activity class back to the
                    // front.
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    try {
                        intent.setComponent(new ComponentName(this, Class.forName(className)));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pi = PendingIntent.getActivity(this, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                break;
            } else {

                Intent launchIntent = new Intent(this, BeforePageActivity.class);
                pi = PendingIntent.getActivity(this, 0,
                        launchIntent, 0);
            }

        }

        if (isChatPage) {

            // One-to-one family and private chat screens compare the message's uid with the open
            // imUid; the group screen compares gid with imGid.
            if (familySingle.equals(topActivity) || privateChat.equals(topActivity)) {

                if (!uid.equals(imUid)) {

                    builder = notifyBuilder(builder, text);
                }

            } else if (familyGroup.equals(topActivity)) {

                if (!gid.equals(imGid)) {

                    builder = notifyBuilder(builder, text);
                }

            }

        } else {

            builder = notifyBuilder(builder, text);

        }
        // The same id is always used, so each call replaces the notification already shown.
        builder.setContentIntent(pi);
        n = builder.getNotification();
        mNotifMan.notify(NOTIF_CONNECTED, n);
    }

    private NotificationCompat.Builder notifyBuilder(NotificationCompat.Builder builder, String text) {

        String NOTIFI_DELETE = "cn.com.evrilor.PushService.deleteIntent";
        // Sound, vibration and light stay on unless the "IMbutton_state" preference holds "off";
        // an unset value keeps them on.
        boolean iMButtonState = true;
        SharedPreferences settingInfoShare = getSharedPreferences("IMbutton_state", Context.MODE_PRIVATE);
        String button_state = settingInfoShare.getString("button_state", "");
        if ("on".equals(button_state)) {
            iMButtonState = true;
        } else if ("off".equals(button_state)) {
            iMButtonState = false;
        }

        Resources res = getResources();
        Intent clickIntent = new Intent(NOTIFI_DELETE);
        // Dismissing the notification broadcasts the delete action, and deleteRecevier then resets
        // the badge count.
        PendingIntent deletIntent = PendingIntent.getBroadcast(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clamps the shared count to between 1 and 10 for the badge, changing the global value
        // itself. For example, 14 shows as 10 and 0 shows as 1.
        if (Constant.RECEIVERNUM > 10) {
            Constant.RECEIVERNUM = 10;

        }
        if (Constant.RECEIVERNUM == 0) {
            Constant.RECEIVERNUM = 1;

        }

        builder.setContentTitle(NOTIF_TITLE)
                .setAutoCancel(true)
                .setContentInfo(String.valueOf(Constant.RECEIVERNUM))
                .setContentText(text)
                .setTicker(text)
                .setDeleteIntent(deletIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_icon, 1)
                .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.notification_icon));
        // DEFAULT_ALL adds the system sound, vibration and light; without it the notification
        // posts silently.
        if (iMButtonState) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        return builder;
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        boolean status = false;
        // Needs activityManager from onStartCommand. The app counts as foreground only when its
        // main process reports IMPORTANCE_FOREGROUND.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();

        String MY_PKG_NAME = "cn.com.evrilor";
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {

                if (appProcess.processName.equals(MY_PKG_NAME) &&
                        appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    status = true;
                    break;
                }
            }
        }
        return status;

    }

    /**
     * Uses the manager from onCreate; any active connected network counts as available.
     */
    private boolean isNetworkAvailable() {
        NetworkInfo info = mConnMan.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    /**
     * Used as a fallback when stop() cannot unsubscribe; an MqttException here is only logged.
     */
    public void disconnect() {
        try {
            mqttClient.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Receives connection loss and incoming messages from the MQTT client on the client's own
     * thread.
     */
    public class IMCallBack implements MqttCallback {

        @Override
        public void connectionLost(Throwable cause) {

            // 丢失网络一段时间之后，继续连接mqtt
            if (isNetworkAvailable()) {
                // With a network present, this loop retries until the client reports connected.
                // Delays go 0, 5, 10 … 105 seconds over the first 22 tries, then double, starting
                // with 210. Without a network nothing retries here, and the connectivity receiver
                // restarts the connection later.
                isConnected = false;

                while (!mqttClient.isConnected()) {
                    try {
                        Thread.sleep(reDelayTime * 1000);
                        if (connectTimes > 20) {
                            reDelayTime = reDelayTime * 2;
                        } else {
                            reDelayTime = reDelayTime + 5;
                        }
                        if (mStarted) {
                            // start() spawns a new thread each time, and connect()'s
                            // synchronization keeps those attempts from overlapping.
                            start();
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    ++connectTimes;
                }
            }
            cause.printStackTrace();
        }

        @Override
        public void messageArrived(MqttTopic topic, MqttMessage message) {
            try {
                // Marks recent traffic so the timer task restores the short keep-alive and period.
                isMsgArr = true;
                // Counted before parsing, so even a message that fails to parse raises the badge
                // count.
                Constant.RECEIVERNUM++;
                //true为快速 false为慢速
                arriveInterval();
                // The message's string form is parsed as the JSON payload; any parse error, or a
                // missing "mod", drops the message through the catch below.
                String pushMessage = String.valueOf(message);
                JSONObject jsonObject = new JSONObject(pushMessage);
                mod = (String) jsonObject.get("mod");

                // mod "3" marks system messages; every other mod goes through the chat path in
                // disposeMessage.
                if ("3".equals(mod)) {
                    systemMsgParse(pushMessage);
                } else {
                    disposeMessage(pushMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void deliveryComplete(MqttDeliveryToken token) {
        }

    }

    /**
     * Handles system messages by the numeric "identy" field: 1 for a notice with optional
     * notification, 2 for a binding status update, 3 for application, admin or family changes. It
     * then broadcasts an intent whose action depends on the case; unknown cases send an empty
     * action.
     */
    public void systemMsgParse(String json) {
        String action = "";
        NewMsgUtil newMsgUtil = new NewMsgUtil(PushService.this);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // data, identy, body, notify, uid, rid and bid are all required. A missing one throws
            // JSONException, and then nothing is broadcast.
            JSONObject jsonData = jsonObject.getJSONObject("data");
            String identy = (String) jsonData.get("identy");
            JSONObject jsonBody = jsonData.getJSONObject("body");
            String notify = (String) jsonObject.get("notify");
            uid = jsonObject.getString("uid");
            rid = jsonObject.getString("rid");
            bid = jsonObject.getString("bid");
            Intent intent = new Intent();
            // A non-numeric identy throws NumberFormatException, which this method's catch does
            // not handle; it reaches messageArrived's catch.
            switch (Integer.parseInt(identy)) {
                case 1:
                    try {
                        String title = (String) jsonData.get("title");
                        // Notifies only when the message asks for it and is not part of a fast
                        // burst.
                        if ("1".equals(notify) && !isFast) {
                            showNotification(title);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    action = "cn.com.whtxiner.toast.messages";
                    newMsgUtil.saveMsgNum(json);
                    break;
                case 2:
                    // A missing status throws before the action is set, so the whole message is
                    // dropped without a broadcast.
                    String statue = (String) jsonBody.get("status");
                    Constant.NURSER_STATUS = statue;
                    action = "cn.com.whtxiner.binding.messages";
                    try {
                        String nurseryname = (String) jsonBody.get("nurseryname");
                        String nurseryid = (String) jsonBody.get("nurseryid");
                        String nurseryurl = (String) jsonBody.get("nurseryurl");
                        // The binding details are written onto the baby row whose bid matches the
                        // message's top-level bid.
                        String where = " bid = " + Utils.quote(bid);
                        BabyListDataBaseBean babyTab = new BabyListDataBaseBean();
                        babyTab.setNurserystatus(Constant.NURSER_STATUS);
                        babyTab.setNurseryid(nurseryid);
                        babyTab.setNurseryurl(nurseryurl);
                        babyTab.setNurseryname(nurseryname);
                        serviceDB.getDBObj().update(babyTab, where);
                        Constant.IS_NEWS_BABY = true;
                        Constant.IS_BINDING_BACK = true;

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Status is optional here; whether it is present decides between the status
                    // branch and the admin or add/remove branch below.
                    String status = null;
                    try {
                        status = (String) jsonBody.get("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String type = (String) jsonBody.get("type");
                    action = "cn.com.whtxiner.system.messages";
                    intent.putExtra("type", type);
                    // type "1" concerns a baby: a status updates the stored application status,
                    // otherwise admin "1" marks this user as admin.
                    if ("1".equals(type)) {
                        //注册审核 （审核标志位） 管理员标志位
                        if (!TextUtils.isEmpty(status)) {
                            Constant.STATUS = status;
                            intent.putExtra("status", Constant.STATUS);
                            intent.putExtra("bid", bid);
                            saveBabyApplyStatus();
                        } else {
                            String admin = (String) jsonBody.get("admin");
                            if ("1".equals(admin)) {
                                saveAdminStatus();

                            }
                        }
                    } else if ("2".equals(type)) {
                        // type "2" concerns a family: a status updates it, otherwise boxnum and
                        // add trigger a reload of the family list.
                        if (!TextUtils.isEmpty(status)) {
                            Constant.FAMILY_STATUS = status;
                            intent.putExtra("status", Constant.FAMILY_STATUS);
                            intent.putExtra("fid", bid);
                            saveFamilyApplyStatus();
                        } else {
                            String boxnum = (String) jsonBody.get("boxnum");
                            String addDel = (String) jsonBody.get("add");
                            intent.putExtra("add", addDel);
                            getNetFamilyData(boxnum, addDel);
                        }
                    }

                    //宝宝和家庭更新
                    if (contastUtil != null) {
                        // Status "1" also refreshes the address book through ContastUtil.
                        if ("1".equals(status)) {
                            contastUtil.getAddressBookData();
                        }
                    }

                    break;
                default:
                    break;
            }

            intent.setAction(action);
            sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当家庭数据被解除后，获取最新的家庭列表数据
     */
    private void getNetFamilyData(final String boxnum, final String addDel) {
        // The token comes from Utils.LoginPastDue; boxnum and addDel are passed through to the
        // handler so it can name the affected family.
        String accesstoken = Utils.LoginPastDue(this);
        XinerHttp xinerHttp = new XinerHttp(this);
        String url = Constant.HEADQUARTERS_INTERFACE + Constant.GET_BABY_LIST_NEW + "&type=2";
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, accesstoken);
        xinerHttp.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                releaseGetFamilyList(json, boxnum, addDel);
            }
        });

    }

    /**
     * 解析家庭列表并更新本地数据库
     */
    protected void releaseGetFamilyList(String json, String boxnum, String addDel) {
        // Rebuilds the local family table from the server list and broadcasts the fid of the
        // family that was added or removed. A single bean instance is filled and saved again for
        // each entry.
        FamilyListDataBaseBean familyListBean = new FamilyListDataBaseBean();
        try {
            String fid = "";
            Gson gson = new Gson();
            allFamilyBean = gson.fromJson(json, AllFamilyBean.class);
            if (allFamilyBean != null) {
                if ("1".equals(allFamilyBean.getStatus())) {

                    familyListBeans = allFamilyBean.getData();
                    if (familyListBeans != null && familyListBeans.size() > 0) {

                        // For a removal, the fid has to be read before deleteAll below wipes the
                        // row that holds it.
                        if ("0".equals(addDel)) {
                            fid = getFamilyId(boxnum);
                        }

                        try {
                            // The whole table is replaced, so a family missing from the server
                            // response disappears locally.
                            serviceDB.getDBObj().deleteAll(FamilyListDataBaseBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A single family stores its attachment as a full resource path; in the
                        // loop below the raw attachment value is stored instead.
                        if (1 == familyListBeans.size()) {

                            String famiyid = familyListBeans.get(0).getId();
                            familyListBean.setCid(familyListBeans.get(0).getCid());
                            familyListBean.setFid(famiyid);
                            String imageUrl;
                            if (TextUtils.isEmpty(familyListBeans.get(0).getAttachment())) {

                                imageUrl = "";
                            } else {
                                imageUrl = Utils.getWholeResourcePath(this, familyListBeans.get(0).getAttachment(), 0, 0);
                            }
                            // For an addition, the fid is taken from the new entry whose family
                            // number matches the pushed boxnum.
                            String fboxnum = familyListBeans.get(0).getBoxnum();
                            if (fboxnum.equals(boxnum) && "1".equals(addDel)) {
                                fid = famiyid;
                            }
                            familyListBean.setAttachment(imageUrl);
                            familyListBean.setFanilynum(fboxnum);
                            familyListBean.setName(familyListBeans.get(0).getName());
                            familyListBean.setStatus(familyListBeans.get(0).getStatus());

                            String headurl = Utils.getWholeResourcePath(this, familyListBeans.get(0).getIcon(), 60, 60);

                            familyListBean.setIcon(headurl);
                            serviceDB.getDBObj().save(familyListBean);

                        } else {
                            for (int i = 0; i < familyListBeans.size(); i++) {
                                String famiyid = familyListBeans.get(i).getId();
                                String fboxnum = familyListBeans.get(i).getBoxnum();// 家庭编号
                                familyListBean.setCid(familyListBeans.get(i).getCid());
                                familyListBean.setFid(famiyid);
                                familyListBean.setFanilynum(fboxnum);
                                familyListBean.setAttachment(familyListBeans.get(i).getAttachment());
                                familyListBean.setName(familyListBeans.get(i).getName());
                                familyListBean.setStatus(familyListBeans.get(i).getStatus());

                                String headurl = Utils.getWholeResourcePath(this, familyListBeans.get(i).getIcon(), 60, 60);

                                familyListBean.setIcon(headurl);
                                serviceDB.getDBObj().save(familyListBean);

                                if (fboxnum.equals(boxnum) && "1".equals(addDel)) {
                                    fid = famiyid;
                                }

                            }
                        }
                    } else {
                        // An empty list from the server clears the local table.
                        try {
                            serviceDB.getDBObj().deleteAll(FamilyListDataBaseBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Broadcast whenever the response parsed, even for a non-"1" status, in which case
                // fid is empty.
                Intent intent = new Intent();
                intent.putExtra("fid", fid);
                intent.setAction("cn.com.whtxiner.family_add_dele");
                sendBroadcast(intent);
            } else {
                if (!"0".equals(allFamilyBean.getStatus())) {
                    "101".endsWith(allFamilyBean.getStatus());
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * 通过 boxNum获取 fid
     *
     * @param boxnum 家庭编号
     * @return 家庭id
     */
    private String getFamilyId(String boxnum) {
        // Returns the fid of the first local family with this number, or "" when none is found or
        // the query fails.
        String where = "";
        String familyid = "";
        try {
            where = " fanilynum = " + Utils.quote(boxnum);
            List<FamilyListDataBaseBean> familyList = serviceDB.getDBObj().findAllByWhere(FamilyListDataBaseBean.class, where);
            if (familyList != null && familyList.size() > 0) {

                familyid = familyList.get(0).getFid();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return familyid;
    }

    //更新数据库中的管理员标志位
    private void saveAdminStatus() {
        try {
            // bid holds the baby id taken from the system message by systemMsgParse.
            String where = " bid = " + Utils.quote(bid);
            BabyListDataBaseBean babyTab = new BabyListDataBaseBean();
            babyTab.setAdmin("1");//是管理员
            serviceDB.getDBObj().update(babyTab, where);
            Intent intent = new Intent();
            intent.setAction("cn.com.whtxiner.baby_admin");
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises the private unread counter for the conversation described by the shared uid, rid, gid
     * and bid, or creates it at "1".
     */
    public void writePrivateMsgDeleteNum() {
        String where = whereSql(2);
        PrivateMsgNumDelTable numDelTab = new PrivateMsgNumDelTable();
        List<PrivateMsgNumDelTable> numDelList = new ArrayList<PrivateMsgNumDelTable>();
        try {
            numDelList = serviceDB.getDBObj().findAllByWhere(PrivateMsgNumDelTable.class, where);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter is stored as text, and an empty value counts as 0 before the increment.
        if (numDelList != null && numDelList.size() > 0) {
            String num = numDelList.get(0).getMsgnum();
            int msgNum = Integer.parseInt(nullProtect(num)) + 1;
            numDelTab.setMsgnum(msgNum + "");
            try {
                serviceDB.getDBObj().update(numDelTab, where);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            numDelTab.setUid(uid);
            numDelTab.setRid(rid);
            numDelTab.setGroupid(gid);
            numDelTab.setMsgnum("1");
            // uidcode is rid followed by bid; for example rid "42" and bid "9" give "429",
            // matching whereSql(2).
            numDelTab.setUidcode(rid + bid);
            try {

                serviceDB.getDBObj().save(numDelTab);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //更新数据库中的申请状态
    private void saveFamilyApplyStatus() {
        try {
            // Here the shared bid carries the family id; systemMsgParse also sends it as the "fid"
            // extra.
            String where = " fid = " + Utils.quote(bid);
            // "1" and "0" update the status; "-2" shows a dialog with the family name, then
            // deletes the row; other values change nothing.
            if ("1".equals(Constant.FAMILY_STATUS) || "0".equals(Constant.FAMILY_STATUS)) {
                FamilyListDataBaseBean familyTab = new FamilyListDataBaseBean();
                familyTab.setStatus(Constant.FAMILY_STATUS);
                serviceDB.getDBObj().update(familyTab, where);
            } else if ("-2".equals(Constant.FAMILY_STATUS)) {
                List<FamilyListDataBaseBean> familyList = serviceDB.getDBObj().findAllByWhere(FamilyListDataBaseBean.class, where);
                if (familyList != null && familyList.size() > 0) {
                    String name = familyList.get(0).getName();
                    familyToastThread(name);
                }
                //删除该家庭
                serviceDB.getDBObj().deleteByWhere(FamilyListDataBaseBean.class, where);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新数据库中的申请状态
    private void saveBabyApplyStatus() {
        try {
            // Same status rules as for families, applied to the baby row with this bid.
            String where = " bid = " + Utils.quote(bid);
            if ("1".equals(Constant.STATUS) || "0".equals(Constant.STATUS)) {
                BabyListDataBaseBean babyTab = new BabyListDataBaseBean();
                babyTab.setStatus(Constant.STATUS);
                serviceDB.getDBObj().update(babyTab, where);
            } else if ("-2".equals(Constant.STATUS)) {
                List<BabyListDataBaseBean> babyList = serviceDB.getDBObj().findAllByWhere(BabyListDataBaseBean.class, where);
                if (babyList != null && babyList.size() > 0) {
                    String name = babyList.get(0).getBname();
                    toastThread(name);
                }
                //删除该宝宝
                serviceDB.getDBObj().deleteByWhere(BabyListDataBaseBean.class, where);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the newest stored time for the conversation in the shared fields, or 0 when none
     * exists or mod is neither 1 nor 2. An empty or non-numeric mod throws NumberFormatException.
     */
    private int getLastTime() {
        String where = "";
        List<PrivateMsgTable> privMsgList = new ArrayList<PrivateMsgTable>();
        List<FamilyMsgTable> familyMsgList = new ArrayList<FamilyMsgTable>();
        int lastTime = 0;
        switch (Integer.parseInt(mod)) {
            case 1:
                // gid "0" uses whereSql(3), the one-to-one family key; other gids use whereSql(4),
                // the group key.
                if ("0".equals(gid)) {
                    where = whereSql(3);
                } else {
                    where = whereSql(4);
                }
                try {
                    familyMsgList = serviceDB.getDBObj().findAllByWhere(FamilyMsgTable.class, where, orderBy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (familyMsgList != null && familyMsgList.size() > 0) {

                    // get(0) is the newest row because of orderBy; a non-numeric stored time
                    // throws here.
                    lastTime = Integer.parseInt(familyMsgList.get(0).getTime());
                } else {

                    lastTime = 0;
                }

                break;
            case 2:
                where = whereSql(1);
                // Private conversations are keyed by uid, rid, groupid and uidcode through
                // whereSql(1).
                try {
                    privMsgList = serviceDB.getDBObj().findAllByWhere(PrivateMsgTable.class, where, orderBy);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (privMsgList != null && privMsgList.size() > 0) {

                    lastTime = Integer.parseInt(privMsgList.get(0).getTime());
                } else {

                    lastTime = 0;
                }
                break;
        }

        return lastTime;
    }

    /**
     * Turns null or "" into "0" so Integer.parseInt receives a number.
     */
    private String nullProtect(String str) {
        String string = "";
        if (TextUtils.isEmpty(str)) {
            string = "0";
        } else {
            string = str;
        }
        return string;
    }

    /**
     * Same check as isNetworkAvailable, but it fetches its own manager and treats any exception as
     * offline.
     */
    private boolean isHaveInternet() {
        boolean result = false;

        try {
            ConnectivityManager manger = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manger.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds WHERE clauses from the shared uid, rid, gid and bid fields, each value passed through
     * Utils.quote. Callers must set those fields first, and an unknown mode returns "".
     */
    private String whereSql(int mode) {
        String dbUid = "uid=";
        String dbRid = " and rid=";
        String dbGid = " and gid=";
        String dbUidCode = " and uidcode=";
        String dbGroupid = " and groupid=";
        StringBuffer lastStrBuf = new StringBuffer();
        // args[1] (rid) serves both as rid and as the uidcode in most modes, since stored rows use
        // this user's id as uidcode.
        String[] args = new String[]{Utils.quote(uid), Utils.quote(rid), Utils.quote(gid), Utils.quote("10")};
        switch (mode) {
            case 1:
                lastStrBuf.append(dbUid).append(args[0]).append(dbRid).append(args[1]).append(dbGroupid).append(args[2]).append(dbUidCode).append(args[1]);
                break;
            case 2:
                // Mode 2 uses rid followed by bid as the uidcode; rid "42" with bid "9" matches
                // uidcode "429".
                lastStrBuf.append(dbUid).append(args[0]).append(dbRid).append(args[1]).append(dbGroupid).append(args[2]).append(dbUidCode).append(Utils.quote(rid + bid));
                break;
            case 3:
                lastStrBuf.append(dbUid).append(args[0]).append(dbRid).append(args[1]).append(dbGid).append(args[2]).append(dbUidCode).append(args[1]);
                break;
            case 4:
                // Group messages are matched by gid and owner only, so all senders in one group
                // share a lookup.
                lastStrBuf.append("gid=").append(args[2]).append(dbRid).append(args[1]).append(dbUidCode).append(args[1]);
                break;
            case 5:
                // One-to-one chat-list rows are keyed by chatid equal to the other party's uid.
                lastStrBuf.append("chatid=").append(args[0]).append(" and myuid=").append(args[1]).append(dbGid).append(args[2]).append(dbUidCode).append(args[1]);
                break;
            case 6:
                // Group chat-list rows leave out the sender, so one row per group and owner.
                lastStrBuf.append("myuid=").append(args[1]).append(dbGid).append(args[2]).append(dbUidCode).append(args[1]);
                break;
            default:
                break;
        }

        return lastStrBuf.toString();
    }

    /**
     * 解析推送消息并按类型写入数据库
     */
    private void disposeMessage(String pushMessage) {
        // Parses a chat push, fills the shared fields and sends it to writeToSqlite, first
        // fetching an unknown sender or group from the server when needed.
        Gson gson = new Gson();
        PushMessageBean resultBean = new PushMessageBean();
        // The open conversation ids are read before anything else, so showNotification compares
        // against current values.
        SharedPreferences userInfoShare = this.getSharedPreferences("im_notifi_id", MODE_PRIVATE);
        imUid = userInfoShare.getString("imUid", "");
        imGid = userInfoShare.getString("imGid", "");
        try {
            resultBean = gson.fromJson(pushMessage, PushMessageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable payload is dropped without a broadcast or notification.
            return;
        }
        // These fields are overwritten for every message, so helpers called later read this
        // message's context.
        uid = resultBean.getUid();
        rid = resultBean.getRid();
        bid = resultBean.getBid();
        gid = resultBean.getGid();
        mod = resultBean.getMod();
        String notify = resultBean.getNotify();
        // A message without data throws a NullPointerException here; messageArrived's catch drops
        // it.
        String title = resultBean.getData().getTitle();
        // Family mode: a sender known to ContastUtil, or one carrying uname, is written directly
        // when the group is known or gid is "0"; otherwise the contact or group is fetched first.
        if ("1".equals(mod)) {
            String uname = resultBean.getUname();
            String name = contastUtil.getContastInfo(uid, 1);
            if (!TextUtils.isEmpty(name)) {
                if ("0".equals(gid)) {
                    writeToSqlite(resultBean, pushMessage);

                } else {
                    FamilyGroupTable groupName = contastUtil.getGroupInfo(gid);
                    if (groupName != null) {
                        writeToSqlite(resultBean, pushMessage);

                    } else {
                        getUnkonwnGroupData(resultBean, notify, title, pushMessage);
                    }
                }
            } else if (!TextUtils.isEmpty(uname)) {
                if ("0".equals(gid)) {
                    writeToSqlite(resultBean, pushMessage);

                } else {
                    FamilyGroupTable groupName = contastUtil.getGroupInfo(gid);
                    if (groupName != null) {
                        writeToSqlite(resultBean, pushMessage);

                    } else {
                        getUnkonwnGroupData(resultBean, notify, title, pushMessage);
                    }
                }
            } else {
                getUnKnownContacts(resultBean, notify, title, pushMessage);

            }
        } else {
            // For other modes the counterpart uid comes from data.fcuid instead of the top-level
            // uid.
            uid = resultBean.getData().getFcuid();
            writeToSqlite(resultBean, pushMessage);
        }


    }

    /**
     * Fetches the sender's profile by the current uid. The message is written only after the
     * response arrives, and a failed request drops it.
     */
    private void getUnKnownContacts(final PushMessageBean resultBean, final String notify, final String title, final String pushMessage) {
        String key = this.getSharedPreferences("user_data", MODE_PRIVATE)
                .getString("accesstoken", "");
        AjaxParams params = new AjaxParams();
        params.put(Constant.ACCESSTOKEN, key);
        //获取陌生联系人的信息
        String url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_GET_UNKNOWN_CONTACTS + "uid=" + uid;
        XinerHttp xinerHttp = new XinerHttp(this);
        xinerHttp.post(url, params, new AjaxCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                releaseNoContactsJson(t, resultBean, notify, title, pushMessage);
            }
        });
    }

    /**
     * Builds a Person from the profile, saves it through ContastUtil, then writes the message,
     * fetching the group first when it is unknown. Only status "1" proceeds.
     */
    protected void releaseNoContactsJson(String json, PushMessageBean resultBean, String notify, String title, String pushMessage) {
        try {
            Gson gson = new Gson();
            UnKnownContactBean contactsBean = gson.fromJson(json, UnKnownContactBean.class);
            if (!"101".equals(contactsBean.getStatus())) {
                if ("1".equals(contactsBean.getStatus())) {
                    UnKnownContactBean.UnKnownContactDataBean contactsDataBean = contactsBean.getData();
                    List<Person> unSortPersons = new ArrayList<Person>();
                    String showname = "";
                    String username = contactsDataBean.getUsername();
                    String nickname = contactsDataBean.getNickname();
                    String notename = contactsDataBean.getFnotename();
                    String year = contactsDataBean.getYear();
                    String month = contactsDataBean.getMonth();
                    String day = contactsDataBean.getDay();
                    String telephone = contactsDataBean.getTelephone();

                    // Display name priority: note name, then nickname, then username.
                    if (TextUtils.isEmpty(notename)) {
                        if (TextUtils.isEmpty(nickname)) {
                            showname = username;
                        } else {
                            showname = nickname;
                        }
                    } else {//备注名
                        showname = notename;
                    }


                    Person person = new Person();
                    //生日
                    if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(month) && !TextUtils.isEmpty(day)) {
                        // A "0" in any part means no birthday, stored as "".
                        if ("0".equals(year) || "0".equals(month) || "0".equals(day)) {
                            person.setBirthtime("");
                        } else {
                            String birthday = "";
                            String birthtime;
                            try {
                                // A numeric month marks a solar date. A non-numeric one throws,
                                // and the catch converts month and day through ChinaDate and flags
                                // a lunar date.
                                Integer.parseInt(month);
                                person.setIslunartime("0"); //非农历出生
                                birthday = year + "-" + month + "-" + day;
                                birthtime = Utils.dateToS(birthday, "yyyy-MM-dd");
                            } catch (Exception e) {

                                person.setIslunartime("1"); //农历出生
                                ChinaDate chinaDate = new ChinaDate();
                                int lunarMonth = chinaDate.getLunarNum(month, 1);
                                int lunarDay = chinaDate.getLunarNum(day, 1);
                                birthday = year + "-" + lunarMonth + "-" + lunarDay;
                                birthtime = Utils.dateToS(birthday, "yyyy-MM-dd");

                                e.printStackTrace();
                            }

                            person.setBirthtime(birthtime);
                        }
                    } else {
                        person.setBirthtime("");
                    }
                    //showname首字母为A---Z的需特殊处理
                    if (!TextUtils.isEmpty(showname) && showname.length() == 1) {

                        // A single uppercase ASCII letter (65 to 90 as a byte) gets "_" appended
                        // and is flagged as an index name; "B" becomes "B_".
                        if (((byte) showname.charAt(0)) > 64 && (((byte) showname.charAt(0)) < 91)) {
                            showname = showname + "_";
                            person.setShowname(showname);
                            person.setIsIndexName("1");
                        } else {
                            person.setShowname(showname);
                        }


                    } else {
                        person.setShowname(showname);
                    }


                    person.setUid(uid);
                    person.setNickname(nickname);
                    person.setFnotename(notename);
                    person.setUsername(username);
                    person.setTelephone(telephone);
                    // The contact is saved only when a username exists, but the message is written
                    // regardless.
                    if (!TextUtils.isEmpty(username)) {
                        unSortPersons.add(person);
                        contastUtil.writeToContact(person);
                    }

                    if ("0".equals(gid)) {
                        writeToSqlite(resultBean, pushMessage);
                    } else {
                        FamilyGroupTable groupName = contastUtil.getGroupInfo(gid);
                        if (groupName != null) {
                            writeToSqlite(resultBean, pushMessage);
                        } else {
                            getUnkonwnGroupData(resultBean, notify, title, pushMessage);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUnkonwnGroupData(final PushMessageBean resultBean, final String notify,
                                     final String title, final String pushMessage) {
        XinerHttp xinerHttp = new XinerHttp(this);
        // Offline, nothing is requested and the message is dropped.
        boolean isNetWorking = xinerHttp.isOnline(this);
        if (isNetWorking) {
            String key = this.getSharedPreferences("user_data", MODE_PRIVATE)
                    .getString("accesstoken", "");
            AjaxParams params = new AjaxParams();
            params.put(Constant.ACCESSTOKEN, key);
            //获取群组的信息
            String url = Constant.HEADQUARTERS_INTERFACE + Constant.FAMILY_GET_UNKNOWN_GROUP + "gid=" + gid;
            xinerHttp.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    releaseGroupJson(t, resultBean, notify, title, pushMessage);
                }
            });
        }
    }

    /**
     * Saves the matching group's details, then writes the message. The write happens even when no
     * returned group has this gid, as long as the list is not empty.
     */
    protected void releaseGroupJson(String json, PushMessageBean resultBean, String notify, String title, String pushMessage) {
        try {
            Gson gson = new Gson();
            FamilyGroupBean groupBean = gson.fromJson(json, FamilyGroupBean.class);
            if (!"101".equals(groupBean.getStatus())) {
                if ("1".equals(groupBean.getStatus())) {
                    List<FamilyGroupBean.FamilyGroupDataBean> groupDataList = groupBean.getData();
                    if (groupDataList != null && groupDataList.size() > 0) {
                        for (int i = 0; i < groupDataList.size(); i++) {
                            String dataGid = groupDataList.get(i).getId();

                            if (dataGid.equals(gid)) {
                                String createId = groupDataList.get(i).getUid();
                                String gname = groupDataList.get(i).getName();
                                String gimage = groupDataList.get(i).getIcon();
                                String uidExtend = groupDataList.get(i).getExtend();
                                String issetname = "";
                                // An empty name or the literal placeholder name is replaced by one
                                // built from the member uids, and issetname "0" marks it as
                                // generated.
                                if ("未命名".equals(gname) || TextUtils.isEmpty(gname)) {
                                    //获取成员信息
                                    issetname = "0";
                                    gname = Utils.getGroupName(this, uidExtend);

                                } else {
                                    issetname = "1";
                                }

                                FamilyGroupTable groupTab = new FamilyGroupTable();
                                groupTab.setGid(gid);
                                groupTab.setName(gname);
                                groupTab.setExtend(uidExtend);
                                groupTab.setUid(createId);
                                groupTab.setIcon(gimage);
                                groupTab.setUidcode(MQTT_CLIENT_ID);
                                groupTab.setIssetname(issetname);

                                // The lookup matches gid and owner, but the update below matches
                                // gid alone.
                                List<FamilyGroupTable> groupList = serviceDB.getDBObj().findAllByWhere(FamilyGroupTable.class, "gid = " + Utils.quote(gid) + " and uidcode=" + Utils.quote(MQTT_CLIENT_ID));
                                if (groupList != null && groupList.size() > 0) {
                                    try {
                                        serviceDB.getDBObj().update(groupTab, "gid = " + Utils.quote(gid));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        serviceDB.getDBObj().save(groupTab);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }

                        }
                        // Runs once after the loop, whether or not a matching group was found.
                        writeToSqlite(resultBean, pushMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a pushed chat message and updates its chat-list row or unread counter. For new
     * messages it broadcasts, notifies and signals the toast action. It returns the broadcast
     * action, or "" for an unknown mod.
     */
    private String writeToSqlite(PushMessageBean pushBean, String pushMessage) {
        String type = pushBean.getData().getType();
        String content = pushBean.getData().getBody();
        String second = pushBean.getData().getSecond();
        String msgId = pushBean.getData().getId();
        // An empty time becomes "0", so parseInt and the duplicate checks receive a value.
        String time = nullProtect(pushBean.getData().getTime());
        String uname = pushBean.getData().getUname();
        String extendUid = pushBean.getData().getExtend();
        String fcuid = pushBean.getData().getFcuid();
        String notify = pushBean.getNotify();
        String title = pushBean.getData().getTitle();
        String savetime = String.valueOf(System.currentTimeMillis() / 1000);
        // Private messages stored here always get rgroupid "10".
        String rgroupid = "10";
        String isDisplay = Utils.compareTime(Integer.parseInt(time), getLastTime());
        // Second duplicate key: msgid, time and owner, without gid. It decides between update and
        // first-time save with notification.
        String msgWhere = " msgid = " + Utils.quote(msgId) + " and time = " + Utils.quote(time) + " and uidcode=" + Utils.quote(rid);//判断数据是否存在
        String action = "";
        boolean isToSave = false;
        // A non-numeric mod throws NumberFormatException, which reaches messageArrived's catch;
        // mod "3" never arrives here.
        switch (Integer.parseInt(mod)) {
            case 1:
                if ("0".equals(gid)) {
                    action = "cn.com.whtxiner.family.show.dialog";
                } else {
                    action = "cn.com.whtxiner.family.group.show.dialog";
                }
                List<FamilyMsgTable> contetList = new ArrayList<FamilyMsgTable>();

                try {
                    // Family duplicate check including gid; an existing match skips everything
                    // below for this message.
                    contetList = serviceDB.getDBObj().findAllByWhere(FamilyMsgTable.class, "time = " + Utils.quote(time) + " and msgid = " + Utils.quote(msgId)
                            + " and gid = " + Utils.quote(gid) + " and uidcode=" + Utils.quote(rid));
                    if (contetList == null || contetList.size() == 0) {
                        isToSave = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                String familyName = pushBean.getUname();
                if (isToSave) {
                    //保存聊天记录表

                    FamilyMsgTable msgTable = new FamilyMsgTable();
                    msgTable.setUid(uid);
                    msgTable.setRid(rid);
                    msgTable.setBid(bid);
                    msgTable.setUname(familyName);
                    msgTable.setSecond(second);
                    msgTable.setGid(gid);
                    msgTable.setContent(content);
                    msgTable.setType(type);
                    msgTable.setDisplaytime(isDisplay);
                    msgTable.setTime(time);
                    // Voice messages from others are stored as isread "1"; own voice messages and
                    // other types as "0".
                    if (Constant.VOICE_TYPE.equals(type)) {
                        if (MQTT_CLIENT_ID.equals(uid)) {
                            msgTable.setIsread("0");
                        } else {
                            msgTable.setIsread("1");
                        }
                    } else {
                        msgTable.setIsread("0");
                    }
                    msgTable.setMsgid(msgId);
                    msgTable.setUidcode(rid);
                    //保存聊天列表表

                    FamilyChatListTable chatListTable = new FamilyChatListTable();
                    chatListTable.setChatid(uid);
                    chatListTable.setMyuid(rid);
                    chatListTable.setBid(bid);
                    chatListTable.setGid(gid);
                    chatListTable.setSecond(second);
                    chatListTable.setContent(content);
                    chatListTable.setUname(familyName);
                    chatListTable.setType(type);
                    chatListTable.setTime(time);
                    chatListTable.setUidcode(rid);
                    String where = "";
                    // gid "0" keys the chat-list row per partner; other gids key it per group and
                    // copy the group's details onto it.
                    if ("0".equals(gid)) {
                        where = whereSql(5);
                    } else {
                        where = whereSql(6);
                        //读取tab_group表中的群信息
                        FamilyGroupTable groupTab = contastUtil.getGroupInfo(gid);
                        if (groupTab != null) {

                            String guids = groupTab.getExtend();//群成员的uid
                            // The sender is appended to the stored member list when missing; "1,2"
                            // with uid "3" becomes "1,2,3".
                            if (!TextUtils.isEmpty(guids) && !guids.contains(uid)) {
                                guids = guids + "," + uid;
                            }
                            chatListTable.setGuidArr(guids);
                            chatListTable.setGcuid(groupTab.getUid());
                            chatListTable.setGsetname(groupTab.getIssetname());
                            chatListTable.setGicon(groupTab.getIcon());
                            chatListTable.setGname(groupTab.getName());
                        }
                    }
                    //保存聊天列表表
                    List<FamilyChatListTable> dbChatList = new ArrayList<FamilyChatListTable>();
                    // An existing chat-list row gets this message and its count raised by one;
                    // otherwise a new row starts at "1".
                    try {
                        dbChatList = serviceDB.getDBObj().findAllByWhere(FamilyChatListTable.class, where);
                        if (dbChatList != null && dbChatList.size() > 0) {

                            int num = Integer.parseInt(nullProtect(dbChatList.get(0).getMsgnum()));
                            chatListTable.setMsgnum((num + 1) + "");
                            serviceDB.getDBObj().update(chatListTable, where);
                        } else {
                            if (dbChatList != null && dbChatList.size() > 1) {
                                serviceDB.getDBObj().deleteByWhere(FamilyChatListTable.class, where);
                            }
                            chatListTable.setMsgnum("1");
                            chatListTable.setDeletetime(savetime);
                            serviceDB.getDBObj().save(chatListTable);
                        }
                    } catch (Exception e) {
                        if (dbChatList != null && dbChatList.size() > 1) {
                            serviceDB.getDBObj().deleteByWhere(FamilyChatListTable.class, where);
                        }
                        // If the lookup or update fails, a fresh row is saved with count "1".
                        chatListTable.setMsgnum("1");
                        chatListTable.setDeletetime(savetime);
                        serviceDB.getDBObj().save(chatListTable);
                        e.printStackTrace();
                    }

                    try {
                        List<FamilyMsgTable> list = serviceDB.getDBObj().findAllByWhere(FamilyMsgTable.class, msgWhere);
                        if (list != null && list.size() > 0) {

                            // Already stored under the second key: refresh it without broadcasting
                            // or notifying.
                            serviceDB.getDBObj().update(msgTable, msgWhere);
                        } else {
                            //展示消息并通知
                            Intent pushIntent = new Intent();
                            // The raw payload goes to the open chat screen through this action so
                            // it can show the message directly.
                            pushIntent.setAction(action);
                            pushIntent.putExtra("pushMessage", pushMessage);
                            sendBroadcast(pushIntent);

                            try {
                                serviceDB.getDBObj().save(msgTable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Notifies only when the sender asked for it and the message is not
                            // part of a fast burst.
                            if ("1".equals(notify) && !isFast) {
                                showNotification(title);
                            }
                            //唯一标识
                            Intent intent = new Intent();
                            intent.setAction("cn.com.whtxiner.toast.messages");
                            sendBroadcast(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:

                // Private messages are keyed by fcuid, so uid is replaced before the counter and
                // row are built.
                uid = fcuid;
                // The unread counter is raised before the duplicate check, so a repeated delivery
                // also raises it.
                writePrivateMsgDeleteNum();
                action = "cn.com.whtxiner.private.message";
                PrivateMsgTable msgTabl = new PrivateMsgTable();
                msgTabl.setUid(uid);
                msgTabl.setRid(rid);
                msgTabl.setBid(bid);
                msgTabl.setGid(gid);
                msgTabl.setContent(content);
                msgTabl.setType(type);
                msgTabl.setSecond(second);
                msgTabl.setTime(time);
                if (Constant.VOICE_TYPE.equals(type)) {
                    if (MQTT_CLIENT_ID.equals(uid)) {
                        msgTabl.setIsread("0");
                    } else {
                        msgTabl.setIsread("1");
                    }
                } else {

                    msgTabl.setIsread("0");
                }
                msgTabl.setUname(uname);
                msgTabl.setExtend(extendUid);
                msgTabl.setFcuid(fcuid);
                msgTabl.setGroupid(gid);
                msgTabl.setRgroupid(rgroupid);
                msgTabl.setDisplaytime(isDisplay);
                msgTabl.setMsgid(msgId);
                msgTabl.setUidcode(rid);
                List<PrivateMsgTable> privateList = new ArrayList<PrivateMsgTable>();
                try {
                    privateList = serviceDB.getDBObj().findAllByWhere(PrivateMsgTable.class, msgWhere);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An existing id, time and owner is updated quietly; a new one is saved, notified
                // and signalled.
                if (privateList != null && privateList.size() > 0) {
                    try {
                        serviceDB.getDBObj().update(msgTabl, msgWhere);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {

                        serviceDB.getDBObj().save(msgTabl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if ("1".equals(notify) && !isFast) {
                        showNotification(title);
                    }

                    // Records the private message state for this receiver and bid through
                    // NewMsgUtil.
                    NewMsgUtil newMsgUtil = new NewMsgUtil(this);
                    newMsgUtil.setPrivateBabyData(rid, bid);
                    Intent intent = new Intent();
                    intent.setAction("cn.com.whtxiner.toast.messages");
                    sendBroadcast(intent);
                }
                break;
            default:
                break;
        }

        return action;

    }

    /**
     * Marks a message as fast when it comes less than 3 seconds after the previous one. The first
     * message only records the time, and isFast keeps its last value.
     */
    private void arriveInterval() {
        if (curTime == 0) {
            curTime = System.currentTimeMillis() / 1000;
        } else {
            long secTime = System.currentTimeMillis() / 1000;

            // For example, previous at 1000 and now 1002 gives 2, so fast and no notification; now
            // 1010 gives 10, so not fast.
            if ((secTime - curTime) < 3) {
                isFast = true;
            } else {
                isFast = false;
            }
            curTime = secTime;
        }
    }

    /**
     * Shared message context. The handlers overwrite these fields in turn, and whereSql,
     * getLastTime and showNotification read them later. gid "0" means one-to-one.
     */
    private String gid = "0";
    private String mod = "";
    private String bid = "";
    private String uid = "";
    private String rid = "";
    /**
     * Ids of the conversation open on screen, read from "im_notifi_id" in disposeMessage; they
     * stay null until then.
     */
    private String imUid;
    private String imGid;
    /**
     * Epoch seconds of the last message; 0 means none has arrived yet.
     */
    private long curTime = 0;
    private boolean isFast = false;


    /**
     * 弹出宝宝解除关联的提示框
     *
     * @param name 名称
     */
    public void toastThread(final String name) {
        // The dialog needs a Looper, so it gets its own thread; Looper.loop blocks and keeps that
        // thread running to serve the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                CommonDialog commonDialog = new CommonDialog(PushService.this, handler,
                        NULL_MSG, "解除关联提示", "您的" + name + "邮局被解除，您将不能看到" + name + "邮局的任何信息", 5);
                commonDialog.show();
                Looper.loop(); //使自定义的toast显示，两个必备部分。
            }
        }).start();
    }

    /**
     * Created with the thread that builds the service, and it ignores every message; the dialogs
     * only require a handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * 弹出家族解除关联的提示框
     *
     * @param name 名称
     */
    public void familyToastThread(final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                CommonDialog commonDialog = new CommonDialog(PushService.this, handler,
                        NULL_MSG, "解除关联提示", "您的" + name + "家族被解除，您将不能看到" + name + "家族的任何信息", 5);
                commonDialog.show();
                Looper.loop(); //使自定义的toast显示，两个必备部分。
            }
        }).start();
    }

    /**
     * Reports the last connection outcome recorded by connect, connectionLost or reconnect.
     */
    public static boolean getIsConnected() {
        return isConnected;
    }

    private void reconnect() {
        // Only with a network; the flag set next makes the following connectivity change compare
        // outage times.
        if (isNetworkAvailable()) {
            isConnected = false;
            IS_NO_NET_EVER = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop does nothing when no client exists yet, and it ends once the client
                    // reports connected. It uses the same delay growth as connectionLost.
                    while (mqttClient != null && !mqttClient.isConnected()) {
                        try {
                            Thread.sleep(reDelayTime * 1000);
                            if (connectTimes > 20) {
                                reDelayTime = reDelayTime * 2;
                            } else {
                                reDelayTime = reDelayTime + 5;
                            }
                            if (mStarted) {
                                // connect() is called directly on this thread, so every attempt
                                // blocks here for up to the connection timeout.
                                connect();
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            e.printStackTrace();
                        }
                        ++connectTimes;
                    }
                }
            }).start();
        }
    }

    /**
     * True when the recorded outage lasted more than 180 seconds. Down at 1000 and back at 1200
     * gives 200, so true. An empty time counts as 0, which makes the difference large.
     */
    private boolean noNetPoint() {
        boolean isLong = false;

        if (TextUtils.isEmpty(noNetCurTime)) {
            noNetCurTime = "0";
        }
        if (TextUtils.isEmpty(reNetCurTime)) {
            reNetCurTime = "0";
        }

        int intNum1 = Integer.parseInt(reNetCurTime);
        int intNum2 = Integer.parseInt(noNetCurTime);

        if (Math.abs(intNum1 - intNum2) > 180) {
            isLong = true;
        } else {
            isLong = false;
        }
        return isLong;
    }

    /**
     * Timer ticks since the last reset, used to lengthen the period after 10 ticks with no
     * message.
     */
    private int num = 0;

    /**
     * Schedules the periodic reconnect task, but only for one specific host and while a client id
     * is set. The null checks stop connect() from scheduling a second task.
     */
    private void timerTask() {

        NetWorkURL.getInstance();
        if ("im.push-host.example".equals(Constant.MQTT_HOST) && !TextUtils.isEmpty(MQTT_CLIENT_ID)) {

            try {

                if (reTimer == null) {
                    reTimer = new Timer();
                }

                if (reTask == null) {

                    // Each tick adjusts the keep-alive and period, then runs stop, getParmarData
                    // and start. The new keep-alive applies on that reconnect, and the timer
                    // survives because isStop is false.
                    reTask = new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                num++;

                                int hour = Integer.parseInt(Utils.formatTime(System.currentTimeMillis() / 1000, "HH"));
                                // Between 1:00 and 3:59 the period becomes one hour and the
                                // keep-alive 1800 seconds, and the tick counter resets.
                                if (hour > 0 && hour < 4) {

                                    num = 0;
                                    if (time != (3600 * 1000)) {
                                        KEEP_ALIVE_TIME = 1800;
                                        time = 3600 * 1000;
                                        reScheduleTask();
                                    }

                                } else if ((num == 10) && (!isMsgArr)) {

                                    num = 0;
                                    // After 10 quiet ticks the period doubles, adding 5 s of
                                    // keep-alive each time: 30 s, 60 s, 120 s … 960 s, then 1,920
                                    // s. A period above 1,200,000 ms is set back to that value on
                                    // the next such tick.
                                    if (time > 1200000L) {
                                        time = 1200000L;
                                    } else {
                                        time = time * 2L;
                                        KEEP_ALIVE_TIME = KEEP_ALIVE_TIME + 5;

                                    }
                                    reScheduleTask();
                                } else if (isMsgArr) {
                                    // Traffic since the last tick restores the 30 s keep-alive and
                                    // a 40 s period.
                                    KEEP_ALIVE_TIME = 30;
                                    isMsgArr = false;
                                    if (time != 40000L) {
                                        time = 40000L;
                                        reScheduleTask();
                                    }
                                }
                                // stop() clears the id, so getParmarData must run before start()
                                // can reconnect.
                                stop();
                                getParmarData();
                                start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The first run comes 15 seconds after scheduling, then one every `time`
                    // milliseconds.
                    reTimer.schedule(reTask, 15000L, time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A java.util.Timer cannot schedule again once cancelled, so both objects are dropped and
     * timerTask builds new ones with the current period.
     */
    private void reScheduleTask() {
        try {

            //防止重复运行
            reTask.cancel();
            reTimer.cancel();
            if (reTimer != null) {
                reTimer = null;
            }
            if (reTask != null) {
                reTask = null;
            }

            timerTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backoff for offline fetches that keep coming back empty, keyed by the resume point and mode
     * in params. It returns false to skip a request, and returns true on a new resume point or on
     * any error.
     */
    private boolean zombieUser() {
        boolean isGetNoNet = true;
        try {
            String lasttime = (String) params.get("startTime");
            String lastid = (String) params.get("msgId");
            String zgid = (String) params.get("gid");
            String zmode = (String) params.get("mode");
            String where = " lasttime = " + Utils.quote(lasttime) + " and lastid =" + Utils.quote(lastid) + " and mode = " + Utils.quote(zmode) + " and gid = " + Utils.quote(zgid);
            NoNetMsgTable msgTab = new NoNetMsgTable();

            List<NoNetMsgTable> timeList = serviceDB.getDBObj().findAllByWhere(NoNetMsgTable.class, where);
            String curtime = String.valueOf(System.currentTimeMillis() / 1000);
            // A row exists when this exact resume point was fetched before.
            if (timeList != null && timeList.size() > 0) {

                String num = nullProtect(timeList.get(0).getNum());
                String time = nullProtect(timeList.get(0).getTime());
                String preIsHave = timeList.get(0).getIshave();
                int intNum = Integer.parseInt(num);
                int intTime = Integer.parseInt(time);

                int nextTime = 0;
                //4到8次间隔5分钟，9到10次间隔10分钟，大于10次间隔35分钟
                if (intNum >= 4 && intNum <= 8) {
                    // Until the fourth try nextTime stays 0, so requests always go through. Tries
                    // 4 to 8 wait 300 s, 9 to 10 wait 600 s, and later ones 2100 s after the last
                    // allowed request.
                    nextTime = intTime + 5 * 60;
                } else if (intNum > 8 && intNum <= 10) {
                    nextTime = intTime + 10 * 60;
                } else if (intNum > 10) {
                    nextTime = intTime + 35 * 60;
                }

                // When the previous request stored nothing, the try count rises and the request is
                // allowed only after nextTime. For example, count 5 with time 1000 allows it only
                // after 1300.
                if (!"1".equals(preIsHave)) {

                    intNum++;
                    // The stored time moves forward only when a request is allowed, so the wait is
                    // measured from the last real request.
                    if ((int) (System.currentTimeMillis() / 1000) > nextTime) {

                        isGetNoNet = true;
                        msgTab.setTime(curtime);
                    } else {
                        isGetNoNet = false;
                    }

                } else {
                    // The previous request found data, so the backoff starts over.
                    intNum = 0;
                    isGetNoNet = true;
                    msgTab.setTime(curtime);
                }
                msgTab.setNum(intNum + "");
                msgTab.setNextTime(nextTime + "");
                try {
                    serviceDB.getDBObj().update(msgTab, where);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A new resume point removes older rows of the same mode and gid, so each fetch
                // kind keeps one row.
                String delWhere = " mode = " + Utils.quote(zmode) + " and gid = " + Utils.quote(zgid);
                try {
                    serviceDB.getDBObj().deleteByWhere(NoNetMsgTable.class, delWhere);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                isGetNoNet = true;

                msgTab.setGid(zgid);
                msgTab.setLastid(lastid);
                msgTab.setLasttime(lasttime);
                msgTab.setMode(zmode);
                msgTab.setTime(curtime);
                msgTab.setNum("1");

                try {
                    serviceDB.getDBObj().save(msgTab);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isGetNoNet;
    }

    /**
     * Saves ishave on the backoff row for the fetch in params, then clears both. It must run after
     * that fetch's zombieUser and before the next step fills params.
     */
    private void setIsHave() {
        String lasttime = (String) params.get("startTime");
        String lastid = (String) params.get("msgId");
        String zgid = (String) params.get("gid");
        String zmode = (String) params.get("mode");
        String where = " lasttime = " + Utils.quote(lasttime) + " and lastid =" + Utils.quote(lastid) + " and mode = " + Utils.quote(zmode) + " and gid = " + Utils.quote(zgid);
        NoNetMsgTable msgTab = new NoNetMsgTable();
        try {
            List<NoNetMsgTable> timeList = serviceDB.getDBObj().findAllByWhere(NoNetMsgTable.class, where);
            if (timeList != null && timeList.size() > 0) {
                // Only an existing row is updated; if zombieUser could not create one, the result
                // is lost.
                msgTab.setIshave(ishave);
                try {
                    serviceDB.getDBObj().update(msgTab, where);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset so the next fetch starts as "no data" until it stores something.
        ishave = "0";
        params.clear();
    }

}
