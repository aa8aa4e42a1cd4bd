/*
 * Keeps a raw TCP push connection for a live room. The socket, streams, room number, token, timer
 * and listeners live in static fields shared by the service and its static helpers.
 * startPushService stores the room and token and starts the service. When the network monitor
 * reports a network, startConnection builds the read loop, opens the socket on a background
 * thread, sends a login frame, and starts a 3-second heartbeat timer. Each incoming chunk is split
 * into frames to track heartbeat replies and reconnect requests, and the whole raw chunk is passed
 * to every registered PushListener.
 */
package com.ralnozo.sjtvim.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdkjar.push.NetworkMonitor;
import com.ralnozo.sdkjar.push.PushListener;
import com.ralnozo.sdkjar.push.PushPacketUtil;
import com.ralnozo.sdkjar.push.model.PushResult;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class LivePushService extends Service {
    private static Socket socket;
    private static BufferedReader reader;
    private static PrintWriter writer;
    private static String roomNum = "";
    private static String token = "";
    private static Timer heartbeatTimer;
    private static List<PushListener> listeners = new CopyOnWriteArrayList<>();
    private static Runnable readRunnable;
    private static volatile int missedHeartbeats = 0;
    private NetworkMonitor monitor;
    public static String pushToken = "";
    private static NotificationManager notificationManager;
    private static String channelId = "channel_01";
    private static Intent serviceIntent;
    private static Context context;
    private static volatile int idleTicks = 0;  //空转次数

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();
        // On Android O and later on meizu devices, startPushService uses startForegroundService,
        // so this service creates a channel and calls startForeground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            createNotificationChannel3();
            Notification notification = new NotificationCompat.Builder(context, channelId).build();
            startForeground(1, notification);
        }
        context = getApplicationContext();
        monitor = new NetworkMonitor(this);
        monitor.setCallback(new NetworkMonitor.Callback() {
            @Override
            public void onAvailable() {
                try {
                    // The network callback is where the first connection is opened. It is skipped
                    // while a connected socket exists.
                    if (socket == null || !socket.isConnected()) {
                        Log.e("----livePushService---", "init");
                        startConnection();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost() {

            }
        });
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (socket == null || !socket.isConnected()) {
                    Log.e("----onStartCommand---", "init");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Refreshes the shared context that the heartbeat timer uses to send its broadcast.
        context = getApplicationContext();
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * synchronized, so the network callback, the heartbeat timer and the read loop cannot run two
     * connection starts at once. createReadLoop must run before openSocket, because the socket
     * thread starts readRunnable.
     */
    private synchronized static void startConnection() {
        try {
            createReadLoop();
            openSocket();
            startHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * closeSocket works on its own thread, so the old socket may still be closing when the next
     * connection starts.
     */
    private static void resetConnection() {
        closeSocket(false);
        stopHeartbeat();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static void createReadLoop() {
        try {
            // The runnable is built once and reused. Each new socket starts another thread running
            // it, and it reads the static socket and reader at run time.
            if (readRunnable != null) return;
            readRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        char[] buf = new char[1024 * 20];
                        while (true) {
                            // The loop ends on a closed socket or end of stream, which ends this
                            // thread. A reconnect starts a fresh thread.
                            if (socket.isClosed() || !socket.isConnected() || socket.isInputShutdown()) {
                                break;
                            }
                            int bytes = reader.read(buf, 0, buf.length);
                            if (bytes == -1) break;
                            if (bytes != -1) {
                                // Only the first bytes chars of the buffer belong to this read.
                                // The rest may hold data from an earlier, longer read.
                                String msg = new String(buf).substring(0, bytes);
                                // Every frame is sent with the separator as a prefix. Removing the
                                // leading one first stops split from producing an empty first
                                // frame.
                                String[] splits = msg.replaceFirst("ぼ∨", "").split("ぼ∨");
                                for (int j = 0; j < splits.length; j++) {
                                    String code = splits[j];
                                    // A frame starting with 1999 is the server's heartbeat reply,
                                    // and it clears both the missed and the idle counters.
                                    if (code.startsWith("1999")) {    //处理心跳
                                        missedHeartbeats = 0; //存活
                                        idleTicks = 0;
                                    } else if (code.startsWith("9999")) {
                                        // 收到9999时重新连接
                                        resetConnection();
                                        startConnection();
                                        // After a reconnect, the remaining frames in this chunk
                                        // are skipped, but listeners still receive the whole chunk
                                        // below.
                                        break;
                                    }
                                }
                                // Listeners receive the raw chunk with separators included, not
                                // the split frames.
                                if (listeners != null) for (PushListener listener : listeners) {
                                    listener.onRawMessage(msg);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Releases the network monitor, socket and timer when the service is destroyed.
        try {
            // 关闭服务的时候 释放资源
            monitor.unregister();
            closeSocket(false);
            stopHeartbeat();
            if (notificationManager != null) {
                notificationManager.cancel(1001);
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private static void startHeartbeat() {
        try {
            // Cancels any previous timer first, which also resets missedHeartbeats to 0.
            if (heartbeatTimer != null) stopHeartbeat();
            heartbeatTimer = new Timer();
            heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Each tick adds one to missedHeartbeats, and a 1999 reply resets it. If the
                    // pings at 3, 6 and 9 s go unanswered, the count reaches 3 and the tick at 12
                    // s reconnects instead of pinging.
                    if (missedHeartbeats >= 3) {
                        // 说明此次连接已断开 需要重新连接
                        resetConnection();
                        startConnection();
                    } else {
                        // 发送心跳
                        missedHeartbeats++;
                        sendMessage("0999");
                    }
                    // Once idleTicks reaches the limit it stops increasing, so the finish
                    // broadcast repeats every 3 s until a heartbeat reply resets it.
                    if (idleTicks >= 100) { //连续约5分钟未收到服务器心跳
                        Intent intent = new Intent("LivePushActivityFinish");
                        context.sendBroadcast(intent);
                    } else {
                        idleTicks++;
                    }
                }
            }, 3 * 1000, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopHeartbeat() {
        try {
            if (heartbeatTimer != null) heartbeatTimer.cancel();
            heartbeatTimer = null;
            missedHeartbeats = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeSocket(final boolean restart) {
        // The current objects are captured before the thread starts. The static fields are cleared
        // only if they still hold those objects, so a socket opened meanwhile by a reconnect is
        // not wiped.
        final Socket oldSocket = socket;
        final BufferedReader oldReader = reader;
        final PrintWriter oldWriter = writer;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (oldSocket != null) oldSocket.close();
                    if (oldReader != null) oldReader.close();
                    if (oldWriter != null) oldWriter.close();
                    if (socket == oldSocket) socket = null;
                    if (reader == oldReader) reader = null;
                    if (writer == oldWriter) writer = null;
                } catch (Exception e) {
                    //set null anyway
                    if (socket == oldSocket) socket = null;
                    if (reader == oldReader) reader = null;
                    if (writer == oldWriter) writer = null;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void openSocket() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host comes from DeviceInfo.serverIp, which
                    // HuaWeiPushActivity.startLivePlayer sets from the room details.
                    socket = new Socket(DeviceInfo.serverIp, DeviceInfo.serverPort);
                    //设置为长连接
                    socket.setKeepAlive(true);
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8")), true);
                    // The read thread starts only after both streams exist, and the login frame is
                    // sent after it.
                    new Thread(readRunnable).start();
                    sendMessage("0000");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static PushResult sendMessage(String comm) {
        try {
            // Only login and heartbeat commands are sent. Any other command is emptied and nothing
            // is written.
            if ("0000".equals(comm)) {
                // The frame is "0000", then roomNum passed through PushPacketUtil.pad with
                // width 20, then the token.
                comm += PushPacketUtil.pad(roomNum, 20) + token;
            } else if ("0999".equals(comm)) {
            } else {  //其他
                comm = "";
            }
            // If the writer is still null because the socket has not opened, the
            // NullPointerException is caught below. The returned PushResult is always newly
            // constructed, whatever the outcome.
            if (!TextUtils.isEmpty(comm)) {
                writer.print("ぼ∨" + comm);
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new PushResult();
    }

    public static void addListener(PushListener listener) {
        try {
            if (listeners == null) listeners = new CopyOnWriteArrayList<PushListener>();
            // Duplicates are ignored. The copy-on-write list lets the read thread iterate while
            // listeners are added or removed.
            if (!listeners.contains(listener)) listeners.add(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeListener(PushListener listener) {
        try {
            if (listeners != null) listeners.remove(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannel3() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The room number and token are stored before the service starts, because the login frame sent
     * on connect reads them.
     */
    public static void startPushService(Context c, LiveEntity entity) {
        context = c;
        roomNum = entity.getRoomNum();
        token = entity.getToken();
        serviceIntent = new Intent(c, LivePushService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void stopPushService(Context context) {
        token = "";
        roomNum = "";
        // The socket and timer are closed only when startPushService ran in this process. The
        // cleared room and token make any later login frame carry empty values.
        if (serviceIntent != null) {
            context.stopService(serviceIntent);
            closeSocket(false);
            stopHeartbeat();
        }
    }
}
