package com.ralnozo.sdkjar.push;

/**
 * Fixed-width fields of the socket packets. A packet is a 4-character code followed by fields of
 * set widths (ids 20, tokens and room names 32); a field is written padded with spaces on the
 * right and read back trimmed.
 */
public class PushPacketUtil {

    /**
     * The value padded with spaces, or cut, to exactly width characters: pad("42", 4) gives
     * "42  ". Null counts as "".
     */
    public static String pad(String value, int width) {
        StringBuilder sb = new StringBuilder(value == null ? "" : value);
        if (sb.length() > width) {
            sb.setLength(width);
        }
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * The field of length len at offset, trimmed; the part that lies beyond the end of the packet
     * is left out, so a short packet gives a short or empty field.
     */
    public static String extract(String packet, int offset, int len) {
        if (packet == null || offset >= packet.length() || len <= 0) {
            return "";
        }
        int end = Math.min(packet.length(), offset + len);
        return packet.substring(offset, end).trim();
    }

    /**
     * Tells the peer of a one-to-one message that the server stored under token: "0100", sender
     * and receiver (20 each), then the token. The server hands it on as "1100".
     */
    public static String buildPacket(String sender, String receiver, String token) {
        return "0100" + pad(sender, 20) + pad(receiver, 20) + token;
    }

    /**
     * The group form of buildPacket: "0200", sender and group (20 each), the token, then extra
     * (the members to tell). The server hands it on as "1200".
     */
    public static String buildPacketWithExtra(String sender, String receiver, String token, String extra) {
        return "0200" + pad(sender, 20) + pad(receiver, 20) + token + (extra == null ? "" : extra);
    }
}
