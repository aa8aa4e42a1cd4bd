/*
 * Part of the stand-in for the app's backend (see StubServer): the live rooms' chat socket, which
 * push.LivePushService connects to at the ip and port the login and room replies hand out
 * (127.0.0.1 and this socket's port). Frames are UTF-8 text, each led by "ぼ∨": "0000" + room
 * number (padded to 20) + token joins a room; "0999" is a heartbeat, answered with "1999"; any
 * other frame is relayed as it came to the room's other connections. The same port takes UDP
 * packets (push.PushMessageSender: "9888" + room number (20) + token when the anchor closes the
 * room), relayed to the room's connections in the same way.
 */
package com.ralnozo.stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

class LiveSocket {

    static final String MARK = "ぼ∨";

    private final StubServer server;
    private final ServerSocket listener;
    private final DatagramSocket datagrams;
    /** Each open connection and the room number it joined ("" before its "0000"). */
    private final Map<Socket, String> rooms = new ConcurrentHashMap<>();

    LiveSocket(StubServer server, ExecutorService executor) throws IOException {
        this.server = server;
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    rooms.put(socket, "");
                    executor.execute(() -> read(socket));
                } catch (IOException e) {
                    // closed: the server stops
                }
            }
        });
        datagrams = new DatagramSocket(port(), InetAddress.getLoopbackAddress());
        executor.execute(() -> {
            byte[] buf = new byte[4096];
            while (!datagrams.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    datagrams.receive(packet);
                    String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    // The sender encodes with the platform's charset: the mark may come as "??".
                    String frame = text.replaceFirst("^\\D+", "");
                    if (frame.length() > 4) {
                        relay(null, frame.substring(4, Math.min(frame.length(), 24)).trim(), frame);
                    }
                } catch (IOException e) {
                    // closed: the server stops
                }
            }
        });
    }

    int port() {
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
            datagrams.close();
            for (Socket socket : rooms.keySet()) {
                socket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private void read(Socket socket) {
        StringBuilder pending = new StringBuilder();
        char[] buf = new char[4096];
        try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                pending.append(buf, 0, n);
                // A frame ends where the next begins; the last one waits for more, or for a pause.
                int next;
                while (pending.indexOf(MARK) == 0 && (next = pending.indexOf(MARK, MARK.length())) > 0) {
                    frame(socket, pending.substring(MARK.length(), next));
                    pending.delete(0, next);
                }
                if (pending.indexOf(MARK) == 0 && !in.ready()) {
                    frame(socket, pending.substring(MARK.length()));
                    pending.setLength(0);
                }
            }
        } catch (IOException e) {
            // the connection went
        } finally {
            String room = rooms.remove(socket);
            if (room != null && !room.isEmpty()) {
                server.log("live socket: left room " + room);
            }
        }
    }

    private void frame(Socket socket, String frame) throws IOException {
        if (frame.startsWith("0000")) {
            String room = frame.substring(4, Math.min(frame.length(), 24)).trim();
            rooms.put(socket, room);
            server.log("live socket: joined room " + room);
        } else if (frame.startsWith("0999")) {
            send(socket, "1999");
        } else if (!frame.isEmpty()) {
            relay(socket, rooms.get(socket), frame);
        }
    }

    /** Sends frame to the connections in room but from (null: a UDP packet's, to all of them). */
    private void relay(Socket from, String room, String frame) {
        List<Socket> others = new ArrayList<>();
        for (Map.Entry<Socket, String> entry : rooms.entrySet()) {
            if (entry.getKey() != from && room != null && !room.isEmpty() && room.equals(entry.getValue())) {
                others.add(entry.getKey());
            }
        }
        server.log("live socket: room " + room + " relays " + frame + " to " + others.size());
        for (Socket other : others) {
            send(other, frame);
        }
    }

    private static void send(Socket socket, String frame) {
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((MARK + frame).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // that connection went; its reader ends it
        }
    }
}
