/*
 * Sends short UDP datagrams to the push server whose host is read from DeviceInfo.serverIp: one
 * kind for a regular message and one for a close message. Each call opens its own DatagramSocket,
 * builds a text payload, turns it into bytes, sends one packet and closes the socket in finally.
 * Any exception is printed and makes the method return false.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.util.Log;

import com.ralnozo.sdkjar.push.PushPacketUtil;
import com.ralnozo.sjtvim.business.DeviceInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class PushMessageSender {
    public static boolean sendMessage(Context context, int server_port, String psid, String loginid, String teacherInfo) {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
            // A zero port means no packet is built or sent; the only effect is a log line.
            if (server_port != 0) {

                // The fields are joined without separators. loginid goes through pad with
                // 20, then teacherInfo, then psid, so the receiver must split the message by
                // position.
                String message = "ぼ∨0100" + PushPacketUtil.pad(loginid, 20) + teacherInfo + psid;
                Log.e("----sendMsg----", message);
                InetAddress ip = InetAddress.getByName(DeviceInfo.serverIp);
                // getBytes() with no argument uses the platform default charset, so the packet
                // length is the encoded byte count, not the character count of message.
                byte[] msg = message.getBytes();
                DatagramPacket dp = new DatagramPacket(msg, msg.length, ip, server_port);
                ds.send(dp);

            } else {
                Log.e("---sendMsg---", "发送失败");
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null) {
                // Closing in finally releases the socket on both the success and the exception
                // path.
                ds.close();
            }
        }
        return false;

    }

    public static boolean sendCloseMessage(Context context, int server_port, String loginid, String psid) {
        DatagramSocket ds = null;
        try {
            ds = new DatagramSocket();
            if (server_port != 0) {
                // Same layout as sendMessage but with a different fixed prefix and no teacherInfo:
                // the padded loginid is followed directly by psid.
                String message = "ぼ∨9888" + PushPacketUtil.pad(loginid, 20) + psid;
                Log.e("----sendCloseMsg----", message);
                InetAddress ip = InetAddress.getByName(DeviceInfo.serverIp);
                byte[] msg = message.getBytes();
                DatagramPacket dp = new DatagramPacket(msg, msg.length, ip, server_port);
                ds.send(dp);
            } else {
                Log.e("---sendCloseMsg---", "发送失败");
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        return false;

    }
}
