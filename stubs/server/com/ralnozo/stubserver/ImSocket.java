/*
 * Part of the stand-in for the IM server (see StubServer, ImState): the socket that the SDK's
 * PushService keeps open. It listens on 127.0.0.1 and a free port (the sign-in reply hands both out).
 * Frames are UTF-8 text, each opened by "ぼ∨" and a 4-character code, with fixed-width fields: the
 * sender at 4 (20 characters), the receiver (a user or a group) at 24 (20), then the token or room.
 *   0000 + user + sign-in token    signs the connection in (a wrong token closes it); frames kept
 *                                  for the user while offline follow at once
 *   0999                           heartbeat, answered 1999
 *   0900                           signs out (the connection closes)
 *   0xxx + sender + receiver + ... anything else for a user: handed on as 1xxx to the receiver while
 *                                  connected, else kept until the receiver signs in
 * A handler registered with on(code, ...) takes a code instead (e.g. group frames, handed to each
 * member with deliver). The HTTP paths tell users of things with deliver too (friend requests).
 */
package com.ralnozo.stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImSocket {

    public static final String DELIMITER = "\u307c\u2228";

    /** What a code's frames do; sender is the signed-in user of the connection. */
    public interface PacketHandler {
        void handle(String sender, String packet) throws Exception;
    }

    private final StubServer server;
    private final ImState im;
    private final ServerSocket listener;
    private final Map<String, Socket> connected = new HashMap<>();
    /** user -> frames kept while the user was offline. */
    private final Map<String, List<String>> left = new HashMap<>();
    private final Map<String, PacketHandler> handlers = new HashMap<>();

    ImSocket(StubServer server, ImState im) throws IOException {
        this.server = server;
        this.im = im;
        listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptAll, "im-socket");
        accept.setDaemon(true);
        accept.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** code (e.g. "0200") is handled by handler instead of being handed on to the receiver. */
    public void on(String code, PacketHandler handler) {
        handlers.put(code, handler);
    }

    public synchronized boolean isOnline(String user) {
        return connected.containsKey(user);
    }

    /** Sends frame (code and fields, no delimiter) to user now, or keeps it until user signs in. */
    public void deliver(String user, String frame) {
        Socket socket;
        synchronized (this) {
            socket = connected.get(user);
            if (socket == null) {
                List<String> frames = left.get(user);
                if (frames == null) {
                    frames = new ArrayList<>();
                    left.put(user, frames);
                }
                frames.add(frame);
                server.log("im socket: kept " + frame.substring(0, 4) + " for " + user + " (offline)");
                return;
            }
        }
        if (write(socket, frame)) {
            server.log("im socket: " + frame.substring(0, 4) + " to " + user);
        }
    }

    /** Ends the user's connection (signed out here, or in again elsewhere). */
    public void drop(String user) {
        Socket socket;
        synchronized (this) {
            socket = connected.remove(user);
        }
        close(socket);
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing
        }
        List<Socket> sockets;
        synchronized (this) {
            sockets = new ArrayList<>(connected.values());
            connected.clear();
        }
        for (Socket socket : sockets) {
            close(socket);
        }
    }

    private void acceptAll() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread reader = new Thread(() -> read(socket), "im-socket-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Reads the connection's frames until it closes. */
    private void read(Socket socket) {
        String user = null;
        StringBuilder pending = new StringBuilder();
        try (Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[20480];
            for (int n; (n = in.read(buffer)) != -1; ) {
                pending.append(buffer, 0, n);
                // Frames have no length: a frame is complete once the next delimiter came (or the
                // read ended there; PushService writes one frame a flush).
                String[] frames = pending.toString().split(DELIMITER, -1);
                pending.setLength(0);
                for (String frame : frames) {
                    if (frame.isEmpty()) {
                        continue;
                    }
                    user = handle(socket, user, frame);
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        } catch (IOException closed) {
            // the app closed the connection
        } finally {
            if (user != null) {
                synchronized (this) {
                    if (connected.get(user) == socket) {
                        connected.remove(user);
                        server.log("im socket: " + user + " disconnected");
                    }
                }
            }
            close(socket);
        }
    }

    /** Handles one frame of the connection; returns the user it is signed in as (or null). */
    private String handle(Socket socket, String user, String frame) {
        String code = frame.length() < 4 ? frame : frame.substring(0, 4);
        if (code.equals("0000")) {
            return signIn(socket, frame);
        }
        if (user == null) {
            server.log("im socket: " + code + " before sign-in, closing");
            close(socket);
            return null;
        }
        try {
            if (code.equals("0999")) {
                write(socket, "1999");
            } else if (code.equals("0900")) {
                server.log("im socket: " + user + " signed out");
                drop(user);
            } else if (handlers.containsKey(code)) {
                handlers.get(code).handle(user, frame);
            } else if (code.startsWith("0") && frame.length() > 24) {
                String receiver = field(frame, 24, 20);
                server.log("im socket: " + code + " from " + user + " for " + receiver);
                deliver(receiver, "1" + frame.substring(1, 4) + pad(user, 20) + frame.substring(24));
            } else {
                server.log("im socket: unknown frame " + code + " from " + user);
            }
        } catch (Exception e) {
            server.log("im socket: error on " + code + " from " + user + ": " + e);
        }
        return user;
    }

    private String signIn(Socket socket, String frame) {
        String id = field(frame, 4, 20);
        String token = frame.length() > 24 ? frame.substring(24).trim() : "";
        ImState.User user = im.user(id);
        if (user == null || user.token.isEmpty() || !user.token.equals(token)) {
            server.log("im socket: sign-in of " + id + " refused (unknown user or old token)");
            close(socket);
            return null;
        }
        Socket old;
        List<String> frames;
        synchronized (this) {
            old = connected.put(id, socket);
            frames = left.remove(id);
        }
        if (old != null && old != socket) {
            close(old);
        }
        server.log("im socket: " + id + " connected" + (frames == null ? "" : ", " + frames.size() + " kept frames sent"));
        for (String kept : frames == null ? new ArrayList<String>() : frames) {
            write(socket, kept);
        }
        return id;
    }

    private boolean write(Socket socket, String frame) {
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((DELIMITER + frame).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            close(socket);
            return false;
        }
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // closed already
        }
    }

    /** The trimmed field at offset (short frames give what there is). */
    public static String field(String frame, int offset, int width) {
        if (offset >= frame.length()) {
            return "";
        }
        return frame.substring(offset, Math.min(frame.length(), offset + width)).trim();
    }

    public static String pad(String value, int width) {
        StringBuilder text = new StringBuilder(value == null ? "" : value);
        while (text.length() < width) {
            text.append(' ');
        }
        return text.substring(0, width);
    }
}
