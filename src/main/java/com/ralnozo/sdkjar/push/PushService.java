/*
 * Runs an Android service that keeps one TCP socket to a push server, logs in over it, and writes
 * outgoing chat actions as text packets, each starting with a fixed two-character delimiter and a
 * four-digit type code. Media and text messages are first registered through ImApi over HTTP; the
 * JSON reply supplies a token, server date and timestamp, and in those branches only a token other
 * than DELETE leads to a socket packet. All connection state is static and shared: send methods,
 * the heartbeat timer, the reader thread and the closer thread all read or replace socket, reader
 * and writer, and connection changes go through methods synchronized on the class. A reconnect
 * closes the old socket and waits for that, then opens a new one on a background thread, starts a
 * reader, sends the login packet and restarts the heartbeat. Incoming data is split into packets
 * to track heartbeats, to hand raw text to listeners, and to turn forward and offline notices into
 * listener callbacks.
 */
package com.ralnozo.sdkjar.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import android.support.v4.app.NotificationCompat;

import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.http.UrlHelper;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.push.bean.ForwardContact;
import com.ralnozo.sdkjar.push.bean.PushMessage;
import com.ralnozo.sdkjar.push.model.PushConfig;
import com.ralnozo.sdkjar.push.model.PushResult;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public API is static and works only on static connection state, so it needs no service
 * instance; the instance methods handle the service lifecycle, the foreground notification on one
 * device family and the network callback.
 */
public class PushService extends Service {

    /**
     * Public and mutable: start assigns it from the config URL and stop resets it to an empty
     * string.
     */
    public static String apiBaseUrl = "";
    /**
     * Set from the config's company id by start and cleared by stop, like apiBaseUrl.
     */
    public static String companyId = "";

    /**
     * Connection settings copied from PushConfig by start and cleared by stop. userId is padded
     * into the login packet and compared against senders in offline handling; secret is appended
     * unpadded after it in the login packet; host and port are only read by connect.
     */
    private static String userId = "", secret = "", serverHost = "";
    private static int serverPort = 0;
    /**
     * Gate for offline notices: handleMessages acts on 1100 and 1200 packets only while this is
     * true, and start takes it from the config's isNeedParse.
     */
    private static boolean offlineEnabled = false; // 是否启用离线消息推送
    /**
     * The one live connection, shared by every thread. connect assigns it after both streams
     * exist, and the closer thread sets it, reader and writer to null together; every send path
     * checks it before writing.
     */
    private static Socket socket;
    private static BufferedReader reader;  //缓冲区输入流
    /**
     * Built with autoflush, which PrintWriter applies only to println, printf and format; the send
     * methods use print and therefore call flush themselves.
     */
    private static PrintWriter writer;     //发送数据流
    /**
     * Created once by createReaderTask and never reset to null here, so every connection runs this
     * same Runnable on a fresh thread; each run captures the socket that is current when it
     * starts.
     */
    private static Runnable readerTask;
    /**
     * Owned by the service instance: created in onCreate, its callback may start a reconnect, and
     * onDestroy unregisters it.
     */
    private NetworkMonitor networkMonitor;

    public static String clientId = "";

    /**
     * Non-null only between startHeartbeat and stopHeartbeat; reconnect always stops and restarts
     * it, so at most one timer is scheduled at a time.
     */
    private static Timer heartbeatTimer;
    /**
     * Heartbeats sent since the last reply; the timer thread increments it, while the reader
     * thread and stopHeartbeat reset it to 0, hence volatile.
     */
    private static volatile int missedHeartbeats = 0;

    /**
     * CopyOnWriteArrayList lets the reader thread and offline-fetch threads iterate while
     * listeners are added or removed; each loop works on a snapshot and never throws
     * ConcurrentModificationException.
     */
    private static List<PushListener> listeners = new CopyOnWriteArrayList<>();
    private static NotificationManager notificationManager;
    /**
     * Channel used for the foreground notification; createNotificationChannel registers it before
     * startForeground needs it on Android O and later.
     */
    private static String channelId = "channel_01";

    /**
     * Null until start runs; start stores the caller's context and onCreate and onStartCommand
     * then replace it with the application context. Every HTTP send reads the app id through
     * AppConfig with it.
     */
    private static Context appContext;

    /**
     * 发送 0350-0353、0302、0303 类型的数据包
     */
    public static PushResult sendRawCommand(String type, String sender, String receiver, String payload) {
        // All six accepted types share one layout: type, sender padded to 20, receiver padded to
        // 20, then the payload verbatim. Any other type leaves pkt empty and nothing is written.
        PushResult r = new PushResult();
        try {
            // When the socket is unusable ensureConnected starts a reconnect and returns false, so
            // this packet is dropped rather than queued for the new connection.
            if (ensureConnected()) {
                String pkt = "";
                if ("0350".equals(type) || "0351".equals(type) || "0352".equals(type) || "0353".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                } else if ("0302".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                } else if ("0303".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                }

                if (!TextUtils.isEmpty(pkt)) {
                    // Each outgoing packet starts with the same two-character delimiter the reader
                    // splits incoming data on; the explicit flush is what actually pushes the
                    // bytes out, since print does not trigger autoflush.
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The returned result reports false whether or not a packet was written; the write is the
        // only effect.
        r.setSuccess(false);
        return r;
    }

    /**
     * Handles types 0410-0414 and 0510-0514. It checks the socket directly instead of calling
     * ensureConnected, so a dead socket here drops the packet without starting a reconnect.
     */
    public static PushResult sendTextMessage(String type, String sender, String receiver, String payload, String filePath, String fileType, String userids) {
        PushResult r = new PushResult();
        try {
            if (socket != null && socket.isConnected() && !socket.isOutputShutdown()) {
                String pkt = "";
                // 041x layout: type, sender padded to 20, payload padded to 20, then userids and
                // fileType joined with nothing between them.
                if ("0410".equals(type) || "0411".equals(type) || "0412".equals(type) || "0413".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(payload, 20) + userids + fileType;
                } else if ("0510".equals(type) || "0511".equals(type) || "0512".equals(type) || "0513".equals(type)) {
                    // 051x drops the payload field, so userids start right after the padded
                    // sender, at character 24.
                    pkt = type + PushPacketUtil.pad(sender, 20) + userids + fileType;
                } else if ("0414".equals(type)) {
                    // 0414 differs from 0410-0413 only by a comma between userids and fileType;
                    // 0514 below does the same for the 051x layout.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(payload, 20) + userids + "," + fileType;
                } else if ("0514".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + userids + "," + fileType;
                }

                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // As in sendRawCommand, success is false for every call.
        r.setSuccess(false);
        return r;
    }

    /**
     * Forwards by position: an empty string goes into sendMediaMessage's userids slot and this
     * method's userids becomes its atUsers.
     */
    public static PushResult sendFileMessage(String type, String sender, String receiver, String payload, String filePath, String fileType, String userids) {
        return sendMediaMessage(type, sender, receiver, payload, filePath, fileType, "", userids);
    }

    /**
     * Group send where filePath already holds server URLs, so nothing is uploaded and the URLs go
     * straight to the ImApi group call. An empty filePath falls back to sendMediaMessage, which
     * uploads from the payload itself.
     */
    public static PushResult sendFileMessageWithExtra(String type, String sender, String receiver, String payload, String filePath, String fileType, String userids, String atUsers) {
        if (TextUtils.isEmpty(filePath)) {
            return sendMediaMessage(type, sender, receiver, payload, fileType, userids, "", atUsers);
        }
        PushResult r = new PushResult();
        boolean isSuccess = false;
        try {
            // Set before any network work, so the result carries the given URL even when
            // registration or the socket write does not happen.
            r.setFileUrl(filePath);

            // The HTTP registration runs only when the socket is already usable; otherwise a
            // reconnect starts and the result stays false.
            if (ensureConnected()) {
                String pkt = "";
                if ("0103".equals(type)) {
                    // For 0103 filePath may hold two comma-separated URLs: "a,b" gives url1 "a"
                    // and url2 "b", while "a" alone gives an empty url2.
                    String[] s = filePath.split(",");
                    String url1 = s[0];
                    String url2 = s.length > 1 ? s[1] : "";

                    // The reply is JSON; code.result_code must equal 0000 before the result object
                    // is read at all.
                    String reply = ImApi.sendGroupMessageWithAt(type, sender, receiver, url1, fileType, url2, "", AppConfig.getAppId(appContext));
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        // A missing key makes getJSONObject or getString throw JSONException; the
                        // outer catch then leaves pkt unsent and success false.
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            // Success comes from the server's flag, not from the socket write
                            // below.
                            isSuccess = resultJson.getBoolean("flag");
                            // A DELETE token is recorded on the result and no packet is built, so
                            // nothing is written to the socket.
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                // buildPacketWithExtra receives userids in this method, whereas
                                // sendMediaMessage passes fileType in the same position.
                                pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, userids);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0101".equals(type) || "0108".equals(type)) {
                    // 0101 and 0108 pass atUsers through to the group call; the 0102, 0104 and
                    // 0106 branches below pass an empty string in that slot.
                    String reply = ImApi.sendGroupMessage(type, sender, receiver, filePath, fileType, atUsers, AppConfig.getAppId(appContext));
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, userids);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0102".equals(type)) {
                    // Same reply handling as the 0101 branch; only the empty at-users argument
                    // differs, and 0104 and 0106 below repeat it unchanged.
                    String reply = ImApi.sendGroupMessage(type, sender, receiver, filePath, fileType, "", AppConfig.getAppId(appContext));
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, userids);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0104".equals(type)) {
                    String reply = ImApi.sendGroupMessage(type, sender, receiver, filePath, fileType, "", AppConfig.getAppId(appContext));
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, userids);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0106".equals(type)) {
                    String reply = ImApi.sendGroupMessage(type, sender, receiver, filePath, fileType, "", AppConfig.getAppId(appContext));
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, userids);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                }

                // pkt is non-empty only when a reply had result_code 0000 and a token other than
                // DELETE.
                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays false when the socket was unusable, the type matched no branch, the reply was
        // empty or not 0000, or parsing threw.
        r.setSuccess(isSuccess);
        return r;
    }

    /**
     * Group send that uploads local media itself: for file types the payload is a local path
     * handed to ImApi.uploadPicture, and the returned URL is registered with sendGroupMessage.
     * Text-like types skip the upload, and 0201 and 0210-0212 write socket packets with no HTTP
     * step. Success needs a 0000 result_code and a true flag.
     */
    public static PushResult sendMediaMessage(String type, String sender, String receiver, String payload, String filePath, String fileType, String userids, String atUsers) {
        PushResult r = new PushResult();
        boolean isSuccess = false;
        try {
            if (ensureConnected()) {
                String pkt = "";
                // Text and custom types send the payload as content and filePath in the following
                // argument; this is the only branch that passes atUsers.
                if ("0100".equals(type) || "0105".equals(type) || "0107".equals(type) ||
                        "5000".equals(type) || "5001".equals(type) || "5002".equals(type) ||
                        "0150".equals(type)) {
                    String reply = ImApi.sendGroupMessage(type, sender, receiver, payload, filePath, atUsers, AppConfig.getAppId(appContext));
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                // Group packets built here carry fileType as their extra field.
                                pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, fileType);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0210".equals(type)) {
                    // 0210-0212 write the padded ids followed by a comma and fileType; no server
                    // flag is read, so success stays false.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + "," + fileType;
                } else if ("0211".equals(type) || "0212".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + "," + fileType;
                } else if ("0201".equals(type)) {
                    // 0201 places the payload between the padded receiver and the comma: type,
                    // sender, receiver, payload, comma, fileType.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload + "," + fileType;
                } else if ("0103".equals(type)) {
                    // The payload holds one or two local image paths separated by a comma; each is
                    // uploaded before the group registration.
                    String[] s = payload.split(",");
                    String url1 = s[0];
                    String url2 = s.length > 1 ? s[1] : "";

                    //上传图片
                    url1 = ImApi.uploadPicture(url1);
                    url2 = !TextUtils.isEmpty(url2) ? ImApi.uploadPicture(url2) : "";
                    // True only when a second path was given but its upload returned empty.
                    // Payload "a.jpg" gives one element, so it stays false and only url1 is sent;
                    // payload "a.jpg,b.jpg" with a failed second upload sets it true.
                    boolean secondFailed = TextUtils.isEmpty(url2) && s.length > 1 && !TextUtils.isEmpty(s[1]);

                    // A failed first or second upload skips registration entirely, leaving pkt
                    // empty and success false.
                    if (!TextUtils.isEmpty(url1) && !secondFailed) {
                        String reply = ImApi.sendGroupMessageWithAt(type, sender, receiver, url1, filePath, url2, "", AppConfig.getAppId(appContext));
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, fileType);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    // The result carries the uploaded URLs rather than the local
                                    // paths, so callers can show the server copies.
                                    r.setFileUrl(url1);
                                    r.setSecondFileUrl(url2);
                                }
                            }
                        }
                    }
                } else if ("0101".equals(type) || "0108".equals(type)) {
                    //上传文件
                    String httpFileUrl = ImApi.uploadPicture(payload);

                    // An empty URL from uploadPicture means the upload failed; the message is then
                    // neither registered nor announced on the socket.
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendGroupMessage(type, sender, receiver, httpFileUrl, filePath, "", AppConfig.getAppId(appContext));
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, fileType);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0102".equals(type)) {
                    // 0102, 0104 and 0106 repeat the 0101 path: upload the payload, register the
                    // returned URL, then write the token packet.
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendGroupMessage(type, sender, receiver, httpFileUrl, filePath, "", AppConfig.getAppId(appContext));
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, fileType);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0104".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendGroupMessage(type, sender, receiver, httpFileUrl, filePath, "", AppConfig.getAppId(appContext));
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, fileType);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0106".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendGroupMessage(type, sender, receiver, httpFileUrl, filePath, "", AppConfig.getAppId(appContext));
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacketWithExtra(sender, receiver, Token, fileType);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the server flag sets success; the branches without an HTTP step always report
        // false.
        r.setSuccess(isSuccess);
        return r;
    }

    /**
     * Sends an HTTP notice for some member-list packet types and then always delegates to
     * sendTextMessage, which writes the same packet to the socket and supplies the returned
     * result.
     */
    public static PushResult sendGroupVideoMessage(String type, String sender, String receiver, String payload, String filePath, String fileType, String userids, boolean viewVideo) {
        try {
            // The HTTP notice is attempted only when viewVideo is true and the socket is already
            // usable; the final sendTextMessage call runs either way.
            if (viewVideo &&
                    (socket != null && socket.isConnected() && !socket.isOutputShutdown())) {
                String pkt = "";
                if ("0410".equals(type) || "0411".equals(type) || "0412".equals(type) || "0413".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(payload, 20) + userids + fileType;
                } else if ("0510".equals(type) || "0511".equals(type) || "0512".equals(type) || "0513".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + userids + fileType;
                } else if ("0414".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(payload, 20) + userids + "," + fileType;
                } else if ("0514".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + userids + "," + fileType;
                }

                // The sign is the HashUtil hash of the app id followed by the decimal timestamp,
                // and the query carries that same timestamp value.
                long timestamp = System.currentTimeMillis();
                String sign = HashUtil.hash(AppConfig.getAppId(appContext) + timestamp);

                String sendPkt = "";
                if ("0410".equals(type) || "0510".equals(type) || "0414".equals(type) || "0514".equals(type)) {
                    // 0410, 0510, 0414 and 0514 map to HTTP type 0315. memberIds comes from
                    // fileType, and remark is the packet with its first '0' replaced by '1', so a
                    // packet starting "0410" is sent as "1410..." before URL encoding.
                    sendPkt = "im-sdk/talk/SendGroupVideoMessage?userid=" + sender + "&memberIds=" + fileType + "&type=0315&remark=" + Uri.encode(pkt.replaceFirst("0", "1")) + "&appid=" + AppConfig.getAppId(appContext) + "&timestamp=" + timestamp + "&sign=" + sign;
                    UrlHelper.fetchSigned(sendPkt);
                } else if ("0412".equals(type) || "0413".equals(type) || "0512".equals(type) || "0513".equals(type)) {
                    // 0412, 0413, 0512 and 0513 map to HTTP type 0316; 0411 and 0511 build a
                    // packet but send no HTTP request.
                    sendPkt = "im-sdk/talk/SendGroupVideoMessage?userid=" + sender + "&memberIds=" + fileType + "&type=0316&remark=" + Uri.encode(pkt.replaceFirst("0", "1")) + "&appid=" + AppConfig.getAppId(appContext) + "&timestamp=" + timestamp + "&sign=" + sign;
                    UrlHelper.fetchSigned(sendPkt);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // sendTextMessage rebuilds the packet from the same arguments and writes it if the socket
        // is usable; its result, with success false, is what this method returns.
        return sendTextMessage(type, sender, receiver, payload, filePath, fileType, userids);
    }

    /**
     * Private-chat counterpart of sendFileMessageWithExtra: filePath already holds server URLs, so
     * upload is skipped and ImApi.sendPrivateMessage or sendPrivateMessageFull receives them with
     * send mode 0. An empty filePath falls back to sendIndexedExtraMessage, which uploads from the
     * payload.
     */
    public static PushResult sendExtraMessage(String type, String sender, String receiver, String payload, String filePath, String fileType) {
        if (TextUtils.isEmpty(filePath)) {
            return sendIndexedExtraMessage(type, sender, receiver, payload, fileType, "", 0);
        }
        PushResult r = new PushResult();
        boolean isSuccess = false;
        try {
            r.setFileUrl(filePath);

            if (ensureConnected()) {
                String pkt = "";
                if ("0103".equals(type)) {
                    String[] s = filePath.split(",");
                    String url1 = s[0];
                    String url2 = s.length > 1 ? s[1] : "";

                    // sendPrivateMessageFull takes the second URL as its own argument; the final
                    // argument is the send mode, fixed at 0 in this method.
                    String reply = ImApi.sendPrivateMessageFull(type, sender, receiver, url1, fileType, url2, AppConfig.getAppId(appContext), 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                // Private packets use buildPacket, which takes only sender,
                                // receiver and token, with no extra field.
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0101".equals(type) || "0108".equals(type)) {
                    // The 0101, 0102, 0104, 0106 and 0108 branches all register filePath as
                    // content with fileType next and send mode 0.
                    String reply = ImApi.sendPrivateMessage(type, sender, receiver, filePath, fileType, AppConfig.getAppId(appContext), 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0102".equals(type)) {
                    String reply = ImApi.sendPrivateMessage(type, sender, receiver, filePath, fileType, AppConfig.getAppId(appContext), 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0104".equals(type)) {
                    String reply = ImApi.sendPrivateMessage(type, sender, receiver, filePath, fileType, AppConfig.getAppId(appContext), 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0106".equals(type)) {
                    String reply = ImApi.sendPrivateMessage(type, sender, receiver, filePath, fileType, AppConfig.getAppId(appContext), 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                }

                // pkt is set only after a 0000 reply with a token other than DELETE.
                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        r.setSuccess(isSuccess);
        return r;
    }

    /**
     * Shortcut with an empty extra; the heartbeat, login and logout packets all go out through it.
     */
    public static PushResult sendIndexedMessage(String type, String sender, String receiver, String payload, String filePath, int sendMode) {
        return sendIndexedExtraMessage(type, sender, receiver, payload, filePath, "", sendMode);
    }

    /**
     * Main private-chat and control-packet sender. Control types 0000, 0999, 0900, 0110-0112, 0199
     * and 0120 are written straight to the socket; message types are uploaded and registered
     * through ImApi.sendPrivateMessage first. sendMode reaches the server only for 0100, 0101,
     * 0102 and 0103; every other registered type sends 0.
     */
    public static PushResult sendIndexedExtraMessage(String type, String sender, String receiver, String payload, String filePath, String extra, int sendMode) {
        PushResult r = new PushResult();
        boolean isSuccess = false;
        try {
            // isConnectionReady lets login, heartbeat and logout go out only on an existing
            // socket, while any other type may start a reconnect and is then skipped.
            if (isConnectionReady(type)) {
                String pkt = "";
                // 单独处理登录类型
                if ("0000".equals(type)) {
                    // Login packet: type, user id padded to 20, then the secret unpadded. connect
                    // sends it with userId right after publishing a new socket.
                    pkt = type + PushPacketUtil.pad(sender, 20) + secret;
                } else if ("0999".equals(type)) {
                    // 心跳包
                    pkt = type;
                } else if ("0100".equals(type) || "0107".equals(type) ||
                        "0356".equals(type) || "0355".equals(type) ||
                        "0316".equals(type) || "0315".equals(type) ||
                        "0150".equals(type)) {
                    // The ternary forwards sendMode only for 0100; 0107, 0150, 0315, 0316, 0355
                    // and 0356 register with 0.
                    String reply = ImApi.sendPrivateMessage(type, sender, receiver, payload, filePath, AppConfig.getAppId(appContext), "0100".equals(type) ? sendMode : 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0103".equals(type)) {
                    // Same two-image rule as sendMediaMessage: both paths are uploaded and a
                    // failed second upload cancels the send; registration uses
                    // sendPrivateMessageFull and passes sendMode.
                    String[] s = payload.split(",");
                    String url1 = s[0];
                    String url2 = s.length > 1 ? s[1] : "";

                    //上传图片
                    url1 = ImApi.uploadPicture(url1);
                    url2 = !TextUtils.isEmpty(url2) ? ImApi.uploadPicture(url2) : "";
                    boolean secondFailed = TextUtils.isEmpty(url2) && s.length > 1 && !TextUtils.isEmpty(s[1]);

                    if (!TextUtils.isEmpty(url1) && !secondFailed) {
                        String reply = ImApi.sendPrivateMessageFull(type, sender, receiver, url1, filePath, url2, AppConfig.getAppId(appContext), sendMode);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(url1);
                                    r.setSecondFileUrl(url2);
                                }
                            }
                        }
                    }
                } else if ("0101".equals(type) || "0108".equals(type)) {
                    //上传文件
                    String httpFileUrl = ImApi.uploadPicture(payload);

                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        // sendMode is forwarded for 0101 only; 0108 registers with 0.
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, filePath, AppConfig.getAppId(appContext), "0101".equals(type) ? sendMode : 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0102".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        // 0102 forwards sendMode, while 0104 and 0106 below register with 0.
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, filePath, AppConfig.getAppId(appContext), sendMode);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0104".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    Log.e("---file 0104 1---", httpFileUrl + "");
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, filePath, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0106".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, filePath, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0900".equals(type)) {
                    // 注销登录
                    pkt = type;
                    // Logout and the control packets below report success as soon as the packet is
                    // built, without waiting for the write or any reply.
                    isSuccess = true;
                } else if ("0110".equals(type) || "0111".equals(type) || "0112".equals(type)) {
                    // 0110-0112 carry only the two padded ids, 4 + 20 + 20 = 44 characters in
                    // total.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20);
                    isSuccess = true;
                } else if ("0199".equals(type)) {
                    // 0199 and 0120 append the payload after the two padded ids, giving the same
                    // layout as sendRawMessage.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                    isSuccess = true;
                } else if ("0120".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                    isSuccess = true;
                }

                // An unmatched type leaves pkt empty, so nothing is written and success stays
                // false.
                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        r.setSuccess(isSuccess);
        return r;
    }

    /**
     * Private send shaped like the message branches of sendIndexedExtraMessage, but with fileType
     * as the argument after the content and send mode always 0. Control types are not handled
     * here: they leave pkt empty, and for them isConnectionReady skips the reconnect.
     */
    public static PushResult sendTokenMessage(String type, String sender, String receiver, String payload, String fileType) {
        PushResult r = new PushResult();
        boolean isSuccess = false;
        try {
            if (isConnectionReady(type)) {
                String pkt = "";
                if ("0100".equals(type) || "0107".equals(type) ||
                        "0356".equals(type) || "0355".equals(type) ||
                        "0316".equals(type) || "0315".equals(type) ||
                        "0150".equals(type)) {
                    String reply = ImApi.sendPrivateMessage(type, sender, receiver, payload, fileType, AppConfig.getAppId(appContext), 0);
                    if (!TextUtils.isEmpty(reply)) {
                        JSONObject result = new JSONObject(reply);
                        String resultCode = result.getJSONObject("code").getString("result_code");
                        if (TextUtils.equals(resultCode, "0000")) {
                            JSONObject resultJson = result.getJSONObject("result");
                            String Token = resultJson.getString("token");
                            String serverDate = resultJson.getString("serDate");
                            long timeStmp = resultJson.getLong("TimeStmp");
                            isSuccess = resultJson.getBoolean("flag");
                            if ("DELETE".equals(Token)) {
                                r.setDeletedToken(Token);
                            } else {
                                pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                r.setToken(Token);
                                r.setServerDate(serverDate);
                                r.setTimestamp(timeStmp);
                            }
                        }
                    }
                } else if ("0103".equals(type)) {
                    // Two-image rule as elsewhere: both paths are uploaded, and a failed second
                    // upload cancels registration.
                    String[] s = payload.split(",");
                    String url1 = s[0];
                    String url2 = s.length > 1 ? s[1] : "";

                    //上传图片
                    url1 = ImApi.uploadPicture(url1);
                    url2 = !TextUtils.isEmpty(url2) ? ImApi.uploadPicture(url2) : "";
                    boolean secondFailed = TextUtils.isEmpty(url2) && s.length > 1 && !TextUtils.isEmpty(s[1]);

                    if (!TextUtils.isEmpty(url1) && !secondFailed) {
                        String reply = ImApi.sendPrivateMessageFull(type, sender, receiver, url1, fileType, url2, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(url1);
                                    r.setSecondFileUrl(url2);
                                }
                            }
                        }
                    }
                } else if ("0101".equals(type) || "0108".equals(type)) {
                    //上传文件
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    // 0101 and 0108 upload the payload first, and 0102, 0104 and 0106 below do the
                    // same; an empty URL stops the send.
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, fileType, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0102".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, fileType, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0104".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, fileType, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                } else if ("0106".equals(type)) {
                    String httpFileUrl = ImApi.uploadPicture(payload);
                    if (!TextUtils.isEmpty(httpFileUrl)) {
                        String reply = ImApi.sendPrivateMessage(type, sender, receiver, httpFileUrl, fileType, AppConfig.getAppId(appContext), 0);
                        if (!TextUtils.isEmpty(reply)) {
                            JSONObject result = new JSONObject(reply);
                            String resultCode = result.getJSONObject("code").getString("result_code");
                            if (TextUtils.equals(resultCode, "0000")) {
                                JSONObject resultJson = result.getJSONObject("result");
                                String Token = resultJson.getString("token");
                                String serverDate = resultJson.getString("serDate");
                                long timeStmp = resultJson.getLong("TimeStmp");
                                isSuccess = resultJson.getBoolean("flag");
                                if ("DELETE".equals(Token)) {
                                    r.setDeletedToken(Token);
                                } else {
                                    pkt = PushPacketUtil.buildPacket(sender, receiver, Token);
                                    r.setToken(Token);
                                    r.setServerDate(serverDate);
                                    r.setTimestamp(timeStmp);
                                    r.setFileUrl(httpFileUrl);
                                }
                            }
                        }
                    }
                }

                // Written only after a 0000 reply and a token other than DELETE.
                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        r.setSuccess(isSuccess);
        return r;
    }

    /**
     * Writes signed packets with no HTTP step; the result always reports false.
     */
    public static PushResult sendSignedMessage(String type, String sender, String receiver, String payload, String signPic) {
        PushResult r = new PushResult();
        try {
            if (ensureConnected()) {
                String pkt = "";
                if ("0202".equals(type) ||
                        "0203".equals(type)) {
                    // 0202 and 0203 put the payload in the second padded field and move the
                    // receiver to the end, after signPic and a comma.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(payload, 20) + signPic + "," + receiver;
                }
                if ("0191".equals(type) ||
                        "0192".equals(type)) {
                    // 0191 and 0192 keep the usual padded sender and receiver and append signPic;
                    // the two type checks cannot both match, so the second if never overwrites the
                    // first.
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + signPic;
                }

                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        r.setSuccess(false);
        return r;
    }

    /**
     * Direct socket write for 0300, 0301 and 0310-0313, all using the type, padded sender, padded
     * receiver, payload layout; the result reports false.
     */
    public static PushResult sendRawMessage(String type, String sender, String receiver, String payload) {
        PushResult r = new PushResult();
        try {
            if (ensureConnected()) {
                String pkt = "";
                if ("0310".equals(type) || "0311".equals(type) || "0312".equals(type) || "0313".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                } else if ("0300".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                } else if ("0301".equals(type)) {
                    pkt = type + PushPacketUtil.pad(sender, 20) + PushPacketUtil.pad(receiver, 20) + payload;
                }

                if (!TextUtils.isEmpty(pkt)) {
                    writer.print("ぼ∨" + pkt);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        r.setSuccess(false);
        return r;
    }

    /**
     * Adds a listener only if no equal one is present, since contains uses equals. Listeners are
     * called on the reader thread and on offline-fetch threads, never on the caller's thread.
     */
    public static void addListener(PushListener listener) {
        try {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeListener(PushListener listener) {
        try {
            if (listeners != null) {
                // Removing a listener that was never added does nothing.
                listeners.remove(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the settings and starts the service, doing nothing at all when the config id is
     * empty. appContext is set first because onCreate uses it to build the notification before it
     * assigns the application context itself.
     */
    public static void start(final Context context, PushConfig config) {
        appContext = context;

        if (!TextUtils.isEmpty(config.getId())) {
            userId = config.getId();
            secret = config.getToken();
            apiBaseUrl = config.getUrl();
            companyId = config.getCompanyId();
            serverPort = config.getPort();
            serverHost = config.getHost();
            offlineEnabled = config.isNeedParse();

            Intent intent = new Intent(context, PushService.class);
            // On Android O and later, for one manufacturer matched case-insensitively, the service
            // is started in the foreground and onCreate and onStart then call startForeground;
            // elsewhere a plain startService is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
                appContext.startForegroundService(intent);
            } else {
                try {
                    appContext.startService(intent);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The base onStartCommand still calls this deprecated callback, so on the foreground-started
     * path startForeground runs for every start request, not only the first.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            createNotificationChannel(); //创建一个新的Notificationchannel
            Notification notification = new NotificationCompat.Builder(appContext, channelId).build();
            // A service launched with startForegroundService must call startForeground shortly
            // after starting; notification id 1 is used here and in onCreate.
            startForeground(1, notification);
        }
        super.onStart(intent, startId);
    }

    /**
     * Channels exist only on Android O and later, hence the check; creating a channel with an id
     * that is already registered does not add a second one.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    "channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Clears every setting before stopping the service; onDestroy then closes the socket, sending
     * a logout packet first if the socket is still usable.
     */
    public static void stop(Context context) {
        userId = "";
        secret = "";
        apiBaseUrl = "";
        companyId = "";
        serverPort = 0;
        serverHost = "";
        offlineEnabled = false;

        Intent intent = new Intent(context, PushService.class);
        context.stopService(intent);
    }

    /**
     * Binding is not supported; clients use the static methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();

        // appContext here is whatever start stored, because the application context is only
        // assigned a few lines below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            createNotificationChannel(); //创建一个新的Notificationchannel
            Notification notification = new NotificationCompat.Builder(appContext, channelId).build();
            startForeground(1, notification);
        }

        appContext = getApplicationContext();

        // When a network becomes available and there is no connected socket, a reconnect starts; a
        // lost network is ignored and left to the heartbeat and the reader loop to notice.
        networkMonitor = new NetworkMonitor(this);
        networkMonitor.setCallback(new NetworkMonitor.Callback() {
            @Override
            public void onAvailable() {
                try {
                    // isConnected stays true after a socket is closed, so a closed but
                    // once-connected socket does not trigger a reconnect here; ensureConnected
                    // also checks isClosed.
                    if (socket == null || !socket.isConnected()) {
                        reconnect();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onLost() {
            }
        });
    }

    /**
     * Unregisters the network callback first so that no network event can start a reconnect during
     * shutdown, then starts the close with a logout packet without waiting for the closer thread,
     * and cancels the heartbeat.
     */
    @Override
    public void onDestroy() {
        try {
            networkMonitor.unregister();

            closeConnection(true);
            stopHeartbeat();
            if (null != notificationManager) {
                notificationManager.cancel(1001);
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Each start request with a non-null intent reconnects when there is no connected socket; with
     * a null intent only the network callback can start a connection.
     */
    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                if (socket == null || !socket.isConnected()) {
                    reconnect();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        appContext = getApplicationContext();

        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * The control types 0999, 0900 and 0000 only check the current socket and never reconnect:
     * they are sent from the timer, the closer thread and connect itself, and a reconnect from
     * there would start a new connection cycle inside connection code. All other types defer to
     * ensureConnected.
     */
    private static boolean isConnectionReady(String type) {
        // The class lock serializes this with reconnect; it is reentrant, so ensureConnected may
        // call reconnect while already holding it.
        synchronized (PushService.class) {
            try {
                if ("0999".equals(type) || "0900".equals(type) || "0000".equals(type)) {
                    return socket != null && socket.isConnected() && !socket.isOutputShutdown() && !socket.isClosed();
                } else {
                    return ensureConnected();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return false;
        }
    }

    /**
     * True only for a socket that exists, is connected, not closed and still has open output.
     * Otherwise it runs reconnect on the calling thread, which waits for the old socket to close
     * but not for the new one to open, and returns false, so the caller's packet is dropped.
     */
    private static boolean ensureConnected() {
        synchronized (PushService.class) {
            try {
                if (socket == null
                        || !socket.isConnected()
                        || socket.isOutputShutdown()
                        || socket.isClosed()) {
                    reconnect();
                    return false;
                }
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The class lock covers the whole sequence so triggers from the network callback, the
     * heartbeat, a 9999 packet and failed sends cannot interleave. closeConnection gets false, so
     * the closer thread never needs this lock while this thread waits on it.
     */
    private static void reconnect() {
        synchronized (PushService.class) {
            try {
                // Waits for the old connection to close, so that the close can't take the new one.
                closeConnection(false).join();

                // Returns at once after the first call, so every connection reuses the one
                // Runnable.
                createReaderTask();

                // Returns immediately because the socket is opened on its own thread, so the
                // heartbeat below starts before the connection exists and its first ticks may find
                // no socket.
                connect();

                // Restarting resets missedHeartbeats to 0, giving the new connection a full
                // allowance of three missed replies.
                stopHeartbeat();
                startHeartbeat();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建监听服务器推送的消息任务
     */
    private static void createReaderTask() {
        try {
            if (readerTask != null) {
                // 发现任务已存在，不再创建新任务
                return;
            }

            // Reads until its socket is replaced, closed or shut for input, or the stream ends;
            // any exception, including the one raised when another thread closes the socket during
            // read, ends the loop and the thread.
            readerTask = new Runnable() {
                @Override
                public void run() {
                    String sRead;
                    try {
                        // 连接服务器成功，读取服务器发送的消息
                        char[] buffer = new char[20480];
                        int count;
                        // Captured once per thread: connect assigns socket before starting this
                        // thread, so the thread owns that socket and leaves on its next pass once
                        // socket is replaced or set to null.
                        final Socket ownSocket = socket;
                        final BufferedReader ownReader = reader;
                        while (true) {
                            if (ownSocket != socket || ownSocket.isClosed() || !ownSocket.isConnected() || ownSocket.isInputShutdown()) {
                                break;
                            }
                            // Blocks until data arrives; one read returns at most 20480
                            // characters, which may hold several packets.
                            count = ownReader.read(buffer, 0, buffer.length);
                            if (count == -1) {
                                break;
                            }
                            if (count != -1) {
                                //读取输入流成功
                                sRead = new String(buffer).substring(0, count);
                                // 心跳包处理
                                String[] packetArray = sRead.replaceFirst("ぼ∨", "").split("ぼ∨");
                                // The first delimiter is removed before splitting so the array has
                                // no leading empty element: with D as the delimiter, "D1999D0100x"
                                // yields "1999" and "0100x".
                                for (int idx = 0; idx < packetArray.length; idx++) {
                                    String packet = packetArray[idx];
                                    // A 1999 packet answers a heartbeat and resets the miss
                                    // counter that the timer checks.
                                    if (packet.startsWith("1999")) {
                                        missedHeartbeats = 0;
                                    } else if (packet.startsWith("9999")) {
                                        // The break leaves only the packet loop, so this chunk
                                        // still reaches the listeners and handleMessages; the
                                        // outer loop then ends because reconnect has replaced the
                                        // socket this thread owns.
                                        PushService.reconnect();
                                        break;
                                    }
                                }
                                // Listeners get the raw chunk, delimiters included, before
                                // handleMessages parses it; both run on this reader thread, so a
                                // slow listener delays the next read.
                                if (listeners != null) {
                                    for (PushListener listener : listeners) {
                                        listener.onRawMessage(sRead);
                                    }

                                    handleMessages(sRead);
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

    /**
     * 启动定时器发送心跳包
     */
    private static void startHeartbeat() {
        // Ticks every 3000 ms after a first delay of 3000 ms. With no 1999 replies the ticks at 3,
        // 6 and 9 seconds raise the count to 1, 2 and 3, and the tick at 12 seconds reconnects;
        // reconnect cancels this timer and schedules a fresh one with the count back at 0.
        try {
            if (heartbeatTimer != null) {
                stopHeartbeat();
            }
            heartbeatTimer = new Timer();
            heartbeatTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (missedHeartbeats >= 3) {
                        reconnect();
                    } else {
                        missedHeartbeats++;

                        // The count rises before the send, so a tick skipped because no socket is
                        // ready still counts as a miss; three such ticks lead to another
                        // reconnect.
                        sendIndexedMessage("0999", "", "", "", "", 0);
                    }
                }
            }, 3000, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束定时器
     */
    private static void stopHeartbeat() {
        // Timer.cancel discards all scheduled ticks, though a tick already running finishes; the
        // counter is reset even if no timer existed.
        try {
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            heartbeatTimer = null;
            missedHeartbeats = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接服务器
     */
    private static void connect() {
        // The socket is opened on a new thread because Android forbids network I/O on the main
        // thread, and reconnect can run there via onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 连接服务器
                    Socket newSocket = new Socket(serverHost, serverPort);
                    // Keep-alive only asks TCP to probe idle connections; a dead link is noticed
                    // in this code through missed heartbeats or the reader failing.
                    newSocket.setKeepAlive(true);

                    //缓冲区输入流
                    reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), "utf-8"));
                    //发送数据流
                    writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(newSocket.getOutputStream(), "utf-8")), true);
                    // Assigned after both streams exist; the reader thread started next captures
                    // exactly this socket.
                    socket = newSocket;
                    // Each connection gets its own thread running the shared readerTask.
                    new Thread(readerTask).start();

                    // 发送登录包
                    sendIndexedMessage("0000", userId, "", "", "", 0);
                } catch (Exception e) {
                    // A failed connect is only logged; the heartbeat restarted by reconnect keeps
                    // counting misses and calls reconnect again after about 12 seconds.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Closes the current socket and its streams on a new thread and returns that thread so
     * reconnect can join it. With notifyServer true a 0900 logout packet goes out first, but only
     * if the socket is still usable. Both the normal and the exception path leave socket, reader
     * and writer null, which also makes a running reader thread exit.
     */
    private static Thread closeConnection(final boolean notifyServer) {
        Thread closer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (notifyServer) {
                        // 发送注销包
                        sendIndexedMessage("0900", "", "", "", "", 0);
                    }

                    if (socket != null) {
                        // Closing the socket first also unblocks a reader thread waiting in read,
                        // which then exits through its exception handler.
                        socket.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }

                    socket = null;
                    reader = null;
                    writer = null;
                } catch (Exception e) {
                    // Fields are cleared here too, so a close that throws still leaves
                    // ensureConnected seeing no socket and reconnecting.
                    socket = null;
                    reader = null;
                    writer = null;

                    e.printStackTrace();
                }
            }
        });
        closer.start();
        return closer;
    }

    /**
     * 处理收到的离线消息通知及 1510-1514 类型的推送（分发给对应的监听器）
     */
    private static void handleMessages(String message) {
        // Re-splits the chunk the reader already split, this time routing packets by type prefix:
        // 1100 and 1200 start an offline fetch when offlineEnabled is set, 1510, 1512, 1513 and
        // 1514 become ForwardContact callbacks, and every other packet is ignored here.
        String strText = message.replaceFirst("ぼ∨", "");
        String[] strTextArr = strText.split("ぼ∨");
        for (int i = 0; i < strTextArr.length; i++) {
            String strOne = strTextArr[i];
            String strMsgType = "";
            // With offlineEnabled false these prefixes fall through, match none of the checks
            // below and are ignored.
            if (strOne.startsWith("1100") && offlineEnabled) {
                strMsgType = "1100";
            } else if (strOne.startsWith("1200") && offlineEnabled) {
                strMsgType = "1200";
            }
            if (!TextUtils.isEmpty(strMsgType)) {
                loadOfflineMessages(strOne, strMsgType);
                continue;
            }

            if (strOne.startsWith("1510") || strOne.startsWith("1514")) {
                try {
                    // Offsets chain as start plus length: sender at 4 for 20, the field at 24 for
                    // 32, and payload from 56 to the end. That middle field is what the contact
                    // stores as its token.
                    String sender = PushPacketUtil.extract(strOne, 4, 20);
                    String receiver = PushPacketUtil.extract(strOne, 24, 32);
                    String payload = PushPacketUtil.extract(strOne, 56, strOne.length() - 56);
                    // The sender id is appended after a comma, so payload "p" from sender "u7"
                    // becomes "p,u7".
                    payload = payload + "," + sender;

                    ForwardContact fc = new ForwardContact();
                    // 1510 and 1514 map to type 1, 1512 to type 2 and 1513 to type 3; the packet
                    // layout is the same for all four.
                    fc.setType(1);
                    fc.setSenderId(sender);
                    fc.setToken(receiver);
                    fc.setContent(payload);
                    for (PushListener listener : listeners) {
                        listener.onForwardContact(fc);
                    }
                } catch (Exception e) {
                    // A bad packet only stops its own callback; the loop continues with the next
                    // packet.
                    e.printStackTrace();
                }
                continue;
            }
            if (strOne.startsWith("1512")) {
                try {
                    String sender = PushPacketUtil.extract(strOne, 4, 20);
                    String receiver = PushPacketUtil.extract(strOne, 24, 32);
                    String payload = PushPacketUtil.extract(strOne, 56, strOne.length() - 56);
                    payload = payload + "," + sender;

                    ForwardContact fc = new ForwardContact();
                    fc.setType(2);
                    fc.setToken(receiver);
                    fc.setContent(payload);
                    fc.setSenderId(sender);
                    for (PushListener listener : listeners) {
                        listener.onForwardContact(fc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
            if (strOne.startsWith("1513")) {
                try {
                    String sender = PushPacketUtil.extract(strOne, 4, 20);
                    String receiver = PushPacketUtil.extract(strOne, 24, 32);
                    String payload = PushPacketUtil.extract(strOne, 56, strOne.length() - 56);
                    payload = payload + "," + sender;

                    ForwardContact fc = new ForwardContact();
                    fc.setType(3);
                    fc.setSenderId(sender);
                    fc.setToken(receiver);
                    fc.setContent(payload);
                    for (PushListener listener : listeners) {
                        listener.onForwardContact(fc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                continue;
            }
        }
    }

    /**
     * Reads sender (offset 4, 20 characters), group id (24, 20) and token (44, 32) from the
     * notice, then fetches stored messages over HTTP on a new thread and dispatches each one. A
     * notice with an empty token is dropped.
     */
    private static void loadOfflineMessages(String packet, final String msgType) {
        try {
            final String sender = PushPacketUtil.extract(packet, 4, 20);
            final String groupId = PushPacketUtil.extract(packet, 24, 20);
            final String token = PushPacketUtil.extract(packet, 44, 32);
            if (TextUtils.isEmpty(token)) {
                return;
            }

            // Timestamp and sign are computed on the reader thread and reused in the query, using
            // the same app-id-plus-timestamp hash as sendGroupVideoMessage.
            final long timestamp = System.currentTimeMillis();
            final String sign = HashUtil.hash(AppConfig.getAppId(appContext) + timestamp);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String method = "";
                        // 1200 notices query by group id and the current user, 1100 notices by
                        // token; isour is "true" when the notice's sender is the current user.
                        boolean isGroup = msgType.equals("1200");
                        if (isGroup) {
                            method = "im-sdk/talk/GetGroupLyByUidAndGid?groupid=" + groupId + "&userid=" + userId + "&isUp=true&isour=" + (sender.equals(userId) ? "true" : "false") + "&appid=" + AppConfig.getAppId(appContext) + "&timestamp=" + timestamp + "&sign=" + sign;
                        } else {
                            method = "im-sdk/talk/GetLeaveMessageListByToken?token=" + token + "&isUp=true&isour=" + (sender.equals(userId) ? "true" : "false") + "&appid=" + AppConfig.getAppId(appContext) + "&timestamp=" + timestamp + "&sign=" + sign;
                        }
                        String reply = UrlHelper.fetchSigned(method);
                        if (!TextUtils.isEmpty(reply)) {
                            try {
                                JSONObject result = new JSONObject(reply);
                                // The reply must contain an options array; each element is
                                // dispatched as a group or private message according to the notice
                                // type.
                                JSONArray optArray = result.getJSONArray("options");
                                for (int j = 0; j < optArray.length(); j++) {
                                    // Reading Token here throws for an element without it, which
                                    // ends the whole loop in the catch below, so later elements
                                    // are not dispatched.
                                    optArray.getJSONObject(j).getString("Token");
                                    dispatchMessage(optArray.getJSONObject(j), isGroup, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one server record into a PushMessage and hands it to every listener. UserID, Type,
     * FriendID, StrText, Length, ServerDate, TimeStmp and Token are required: a missing one throws
     * and the record is dropped; Remark is optional and optString yields an empty string when it
     * is absent.
     */
    private static void dispatchMessage(JSONObject optObj, boolean isGroup, boolean isSigned) {
        try {
            String sender = optObj.getString("UserID");
            String strType = optObj.getString("Type");
            String friendId = optObj.getString("FriendID");
            String strText = optObj.getString("StrText");
            String strLength = optObj.getString("Length");
            String strServerDate = optObj.getString("ServerDate");
            if (optObj.has("yuantu")) {
                optObj.getString("yuantu");
            }
            long timeStmp = optObj.getLong("TimeStmp");
            String remark = optObj.optString("Remark");

            PushMessage msg = new PushMessage();

            boolean isOutgoing = false;

            // In a group record UserID is the author, so the message is the current user's own
            // when it matches userId.
            if (isGroup) {
                isOutgoing = sender.equals(userId);
                msg.setGroup(true);
            } else {
                // In a private record the own flag is set when FriendID equals userId, and the
                // peer then becomes UserID; with UserID "a" and FriendID equal to userId, the
                // message is own and the peer is "a". Otherwise the peer stays FriendID.
                isOutgoing = friendId.equals(userId);
                if (isOutgoing) {
                    friendId = sender;
                }
                msg.setGroup(false);
            }

            // Type codes map to message types: 0100 to 1, 0103 to 2, 0101 to 3, 0104 to 4, 0102 to
            // 5, 0105 to 6, 0106 to 7, 0107 to 8, 5000-5002 to 9-11, 0150 to 12, and 0315, 0316,
            // 0355, 0356 to 100-103. Any other code leaves the type unset, but the message is
            // still delivered.
            if (strType.equals("5000")) {
                msg.setType(9);
                msg.setText(strText);
            } else if (strType.equals("5001")) {
                msg.setType(10);
                msg.setText(strText);
            } else if (strType.equals("5002")) {
                msg.setType(11);
                msg.setText(strText);
            } else if (strType.equals("0105")) {
                msg.setType(6);
                msg.setText(strText);
            } else if (strType.equals("0100")) {
                msg.setType(1);
                msg.setText(strText);
            } else if (strType.equals("0315")) {
                msg.setType(100);
                msg.setText(strText);
            } else if (strType.equals("0316")) {
                msg.setType(101);
                msg.setText(strText);
            } else if (strType.equals("0355")) {
                msg.setType(102);
                msg.setText(strText);
            } else if (strType.equals("0356")) {
                msg.setType(103);
                msg.setText(strText);
            } else if (strType.equals("0103")) {
                msg.setType(2);
                msg.setImageUrl(strText);
            } else if (strType.equals("0101")) {
                msg.setType(3);
                msg.setVoiceUrl(strText);
                // A non-numeric Length throws NumberFormatException, and the whole record is
                // dropped.
                msg.setVoiceLength(Integer.valueOf(strLength));
            } else if (strType.equals("0104")) {
                msg.setType(4);
                msg.setFileUrl(strText);
                msg.setFileSize(strLength);

                try {
                    String strPostfix = "";
                    // The extension comes from the last dot in the whole text and the name from
                    // the part after the last slash, so ".../docs/report.pdf" gives extension
                    // "pdf" and name "report"; a failure here is caught and the message is still
                    // delivered.
                    if (strText.lastIndexOf(".") != -1) {
                        strPostfix = strText.substring(strText.lastIndexOf(".") + 1, strText.length());
                    }
                    String strFileName = strText.substring(strText.lastIndexOf("/") + 1, strText.length());
                    if (strFileName.lastIndexOf(".") != -1) {
                        strFileName = strFileName.substring(0, strFileName.lastIndexOf("."));
                    }
                    msg.setFileExtension(strPostfix);
                    msg.setFileName(strFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (strType.equals("0102")) {
                msg.setType(5);
                msg.setVideoUrl(strText);
            } else if (strType.equals("0106")) {
                msg.setType(7);
                msg.setLocation(strText);

                // Length holds latitude, longitude, address and an optional detail separated by
                // commas: "31.2,121.5,Main St" gives 31.2, 121.5 and "Main St" with no detail;
                // fewer than three parts or a non-numeric coordinate throws and drops the record.
                String[] strLengthArr = strLength.split(",");
                msg.setLatitude(Double.valueOf(strLengthArr[0]));
                msg.setLongitude(Double.valueOf(strLengthArr[1]));
                msg.setAddress(strLengthArr[2]);

                if (strLengthArr.length > 3) {
                    msg.setAddressDetail(strLengthArr[3]);
                }
            } else if (strType.equals("0107")) {
                msg.setType(8);
                msg.setText(strText);
                // For 0107 and 0150 the Length field carries text, as a description or extra info,
                // rather than a size.
                msg.setDescription(strLength);
            } else if (strType.equals("0150")) {
                msg.setType(12);
                msg.setText(strText);
                msg.setExtraInfo(strLength);
            }

            // For group records FriendID holds the group id and UserID the author; private records
            // store only the peer chosen above.
            if (isGroup) {
                msg.setGroupId(friendId);
                msg.setPeerId(sender);
            } else {
                msg.setPeerId(friendId);
            }

            msg.setServerDate(strServerDate);
            msg.setTimestamp(timeStmp);
            msg.setOwn(isOutgoing);
            msg.setToken(optObj.getString("Token"));
            msg.setRemark(remark);

            // Delivered on the offline-fetch thread that called this method.
            for (PushListener listener : listeners) {
                listener.onMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
