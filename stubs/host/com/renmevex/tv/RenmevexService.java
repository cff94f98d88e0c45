package com.renmevex.tv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.renmevex.tv.aidl.IRenmevexBinder;
import com.renmevex.tv.aidl.IRenmevexCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TV pay middleware app com.renmevex.tv (a billing service, not rebuilt here):
 * its aidl service answers the game from its own state only. It answers unpaid: an order is paid,
 * and the game monthly, only when a test's own call (markPaid, setMonthly) says so. The methods
 * after the binder play the middleware's phone and server side and are called only by tests and
 * the start program.
 */
public class RenmevexService extends Service {

    public static final String PACKAGE = "com.renmevex.tv";
    /** The preferences file and key in which the middleware publishes its start time. */
    public static final String SHARED_NAME = "sharedForLPay";
    public static final String SHARED_KEY = "startTime";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IRenmevexCallback callback;
    private String startTime;

    private final String userName = "tv_user";
    private final String userOpenId = "openid_tv_user";
    private boolean monthly = false;
    private boolean phoneConnected = false;
    private boolean loggedIn = false;
    private int gold = 0;
    private int lastTryPlayView = -1;
    private int sceneValue = -1;
    private final Set<String> paidOrders = new HashSet<String>();
    private final Set<String> knownOrders = new HashSet<String>();
    private final Map<String, JSONObject> gifts = new LinkedHashMap<String, JSONObject>();
    private final List<String> messagesToPhone = new ArrayList<String>();
    private final List<String> notices = new ArrayList<String>();
    private final Runnable trialTimeout = callingGame(new Call() {
        @Override
        public void run(IRenmevexCallback game) throws RemoteException {
            game.tryPlayTimeout();
        }
    });
    private String lastInit = "";

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = String.valueOf(System.currentTimeMillis());
        try {
            createPackageContext(PACKAGE, Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)
                    .edit().putString(SHARED_KEY, startTime).commit();
        } catch (Exception e) {
            throw new IllegalStateException("middleware package is not installed", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IRenmevexBinder.Stub binder = new IRenmevexBinder.Stub() {
        @Override
        public void registerCallback(IRenmevexCallback cb) {
            callback = cb;
        }

        @Override
        public boolean isConnected() {
            return phoneConnected;
        }

        @Override
        public String getKey() {
            return "key_" + startTime;
        }

        @Override
        public String getChanneclId() {
            return "renmevex";
        }

        @Override
        public String getMacId() {
            return "00:11:22:33:44:55";
        }

        @Override
        public String getUserOpenId() {
            return userOpenId;
        }

        @Override
        public void download(String argUrl, String argPackageName) {
        }

        @Override
        public void install(String argFilePath, String argPackageName) {
        }

        @Override
        public void uninstall(String argPackageName) {
        }

        @Override
        public void openApplication(String argPackageName) {
        }

        @Override
        public boolean gameSendMessageToPhone(String argMessage, int argType) {
            return toPhone(argMessage, argType);
        }

        @Override
        public boolean gameSendPayMessageToPhone(String argMessage, int argType) {
            return toPhone(argMessage, argType);
        }

        @Override
        public void sendScenesValueToServer(String channel, int scenesValue) {
            sceneValue = scenesValue;
        }

        @Override
        public void sendGameStartNoticeToServer(String data) {
            notices.add(data);
            System.out.println("[middleware] game notice: " + data);
        }

        @Override
        public boolean polymerizationPayInit(String argMessage) throws RemoteException {
            lastInit = argMessage;
            JSONObject init = parse(argMessage);
            JSONObject answer = new JSONObject();
            try {
                answer.put("Username", userName);
                answer.put("gamemonthly", monthly);
                answer.put("payBrand", "renmevex");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (callback == null) {
                return false;
            }
            callback.polymerizationPayInitCallBack(answer.toString());
            int useableTime = init.optInt("useableTime");
            if (init.optBoolean("isCycleGame") && useableTime > 0 && !monthly) {
                callback.tryPlayStart(useableTime);
                handler.removeCallbacks(trialTimeout);
                handler.postDelayed(trialTimeout, useableTime * 60 * 1000L);
            }
            return true;
        }

        @Override
        public boolean sendPolymerizationPayToServer(String argMessage) throws RemoteException {
            String orderId = parse(argMessage).optString("CPOrderId");
            knownOrders.add(orderId);
            boolean paid = paidOrders.contains(orderId);
            JSONObject answer = new JSONObject();
            try {
                answer.put("resultCode", paid ? 0 : 1);
                answer.put("data", orderStatus(orderId).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            final String result = answer.toString();
            fromServer(new Call() {
                @Override
                public void run(IRenmevexCallback game) throws RemoteException {
                    game.serverSendPolymerizationPayToGame(result);
                }
            });
            return true;
        }

        @Override
        public boolean getPolymerizationPayOrderStatus(String argMessage) throws RemoteException {
            final String status = orderStatus(parse(argMessage).optString("orderId")).toString();
            fromServer(new Call() {
                @Override
                public void run(IRenmevexCallback game) throws RemoteException {
                    game.queryOrderStatusCallback(0, status);
                }
            });
            return true;
        }

        @Override
        public boolean getGoldStatus(String appId) throws RemoteException {
            if (callback != null) {
                callback.getGoldStatusCallback(0, gold);
            }
            return true;
        }

        @Override
        public boolean goldCompleteChange(String argMessage) throws RemoteException {
            gold = Integer.parseInt(argMessage.trim());
            if (callback != null) {
                callback.setGoldStatusCallback(0, String.valueOf(gold));
            }
            return true;
        }

        @Override
        public boolean gameLogin(String argMessage) {
            loggedIn = true;
            return true;
        }

        @Override
        public String getUserMessage() {
            JSONObject user = new JSONObject();
            try {
                user.put("Username", userName);
                user.put("openId", userOpenId);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return user.toString();
        }

        @Override
        public int gameIsCanPlay(String appId) {
            return monthly ? 1 : 0;
        }

        @Override
        public boolean showTryPlayView(int type) {
            lastTryPlayView = type;
            System.out.println("[middleware] try-play view " + type);
            return true;
        }

        @Override
        public boolean referGiftStatus(String giftId) {
            return gifts.remove(giftId) != null;
        }
    };

    /** A call back to the game with the answer of the middleware's server, which takes a while. */
    private interface Call {
        void run(IRenmevexCallback game) throws RemoteException;
    }

    public static final long SERVER_MILLIS = 500;

    private void fromServer(Call call) {
        handler.postDelayed(callingGame(call), SERVER_MILLIS);
    }

    /** The call on the registered game, run later on the main looper. */
    private Runnable callingGame(final Call call) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        call.run(callback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private boolean toPhone(String message, int type) {
        messagesToPhone.add(type + ":" + message);
        System.out.println("[middleware] to phone (" + type + "): " + message);
        return phoneConnected;
    }

    private JSONObject orderStatus(String orderId) {
        JSONObject status = new JSONObject();
        try {
            status.put("strCPOrderId", orderId);
            status.put("iErrorCode", paidOrders.contains(orderId) ? 0 : 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return status;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---- the middleware's own side, called by tests and the start program ----

    /** The user paid this order on the middleware's pay screen. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    public boolean knowsOrder(String orderId) {
        return knownOrders.contains(orderId);
    }

    /** The user bought the monthly package: the game is told through its cycle pay callback. */
    public void setMonthly(String orderId) throws RemoteException {
        monthly = true;
        paidOrders.add(orderId);
        handler.removeCallbacks(trialTimeout);
        if (callback != null) {
            callback.serverSendCyclePayMessageToGame(orderStatus(orderId).toString());
        }
    }

    /** A gift arrives for the user; all gifts not yet received are handed to the game. */
    public String giveGift(String type, String content) throws RemoteException {
        String giftId = "gift" + (gifts.size() + 1) + "_" + System.nanoTime();
        JSONObject gift = new JSONObject();
        try {
            gift.put("giftId", giftId);
            gift.put("name", type + " " + content);
            gift.put("presentType", type);
            gift.put("presentedContents", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        gifts.put(giftId, gift);
        if (callback != null) {
            callback.setGiftData(new JSONArray(gifts.values()).toString());
        }
        return giftId;
    }

    public boolean hasGift(String giftId) {
        return gifts.containsKey(giftId);
    }

    public void setPhoneConnected(boolean connected) {
        phoneConnected = connected;
    }

    public boolean phoneSends(String message) throws RemoteException {
        return callback.phoneSendMessageToGame(message);
    }

    public boolean phoneSendsPay(String message) throws RemoteException {
        return callback.phoneSendPayMessageToGame(message);
    }

    public boolean serverSends(String message) throws RemoteException {
        return callback.sendMessageToGame(message);
    }

    /** Asks the game which scene it is in. */
    public int readGameScene() throws RemoteException {
        return callback.getCurSceneValue();
    }

    public int sceneValueSent() {
        return sceneValue;
    }

    public List<String> messagesToPhone() {
        return messagesToPhone;
    }

    public List<String> notices() {
        return notices;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public int lastTryPlayView() {
        return lastTryPlayView;
    }

    /** The init message the game sent last. */
    public JSONObject lastInit() {
        return parse(lastInit);
    }

    public boolean hasCallback() {
        return callback != null;
    }
}
