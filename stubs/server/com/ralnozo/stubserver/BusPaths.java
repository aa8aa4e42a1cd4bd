/*
 * Part of the stand-in for the app's backend (see StubServer): the paths of the bus guide (the
 * "crypt" and "stats" hosts of the bus screens): whether real-time buses are open, nearby lines and
 * stations, a line's stations, its hours and its live buses, the common and collected lines of a
 * member, the metro lines, and the line a Baidu transit step names. Data: bus-lines.json (lines with
 * their stations in order; coordinates as in stubs/resources/baidu/places.json). The buses are
 * computed from the time of each request: they leave the first stop every headway minutes and run
 * at the line's speed, so they move between two requests. Signed queries (sign + signType: the
 * query, "&token=" md5(query + token), RSA-encrypted with the app's public key) are opened with the
 * private halves in bus_sign_private_key_*.pem; a wrong token is answered with Flag false and the
 * current token, as the app expects. Reply items are RSA-encrypted with bus_reply_public_key_*.pem.
 * What members keep (common and collected lines) is in BusKeep.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

class BusPaths {

    /** The lines and stations near a point are those within this many metres. */
    static final double NEAR = 1500;
    private static final ZoneId CITY_TIME = ZoneId.of("Asia/Shanghai");

    private final StubServer server;
    private final BusKeep keep = new BusKeep();

    BusPaths(StubServer server) {
        this.server = server;
        server.on("wobus/busisopen", this::isOpen);
        server.on("WoBus/CommonBusLine", this::commonLines);
        server.on("WoBus/AddCommonBusLine", this::addCommonLine);
        server.on("WoBus/EditAppMemCollBus", this::collect);
        server.on("WoBus/NearBusLine", this::nearLines);
        server.on("WoBus/NearBusStation", this::nearStations);
        server.on("Wgj/GetBusLineInfoAI", this::lineInfo);
        server.on("Wgj/IsClosed", this::isClosed);
        server.on("WoBus/SlubGraph", this::liveBuses);
        server.on("WoBus/BusFromBaidu", this::busFromBaidu);
        server.on("Passenger/SubwayViewOrg", this::subways);
        server.on("Passenger/SubwayDetailOrg", this::subwayDetail);
    }

    // ---- the lines ----

    /** One direction of a line: its stations in riding order and their distances from the first. */
    static final class Route {
        final JsonObject line;
        final int upDown;
        final List<JsonObject> stations = new ArrayList<>();
        final double[] at;

        Route(JsonObject line, int upDown, Map<String, JsonObject> byName) {
            this.line = line;
            this.upDown = upDown;
            for (JsonElement name : line.getAsJsonArray("stations")) {
                JsonObject station = byName.get(name.getAsString());
                if (upDown == 0) {
                    stations.add(station);
                } else {
                    stations.add(0, station);
                }
            }
            at = new double[stations.size()];
            for (int i = 1; i < at.length; i++) {
                at[i] = at[i - 1] + metres(stations.get(i - 1), stations.get(i));
            }
        }

        int id() {
            return Data.number(line, "id") * 10 + upDown;
        }

        String num() {
            return Data.text(line, "num");
        }

        String first() {
            return Data.text(stations.get(0), "name");
        }

        String last() {
            return Data.text(stations.get(stations.size() - 1), "name");
        }

        /** "118路(沈阳站-北陵公园)", the name the app keeps a line's reminder under. */
        String allName() {
            return num() + "(" + first() + "-" + last() + ")";
        }

        boolean isBus() {
            return "bus".equals(Data.text(line, "kind"));
        }

        int indexOf(String stationName) {
            for (int i = 0; i < stations.size(); i++) {
                if (Data.text(stations.get(i), "name").equals(stationName)) {
                    return i;
                }
            }
            return -1;
        }

        /** Whether the line runs at time now (its hours may run past midnight). */
        boolean runs(LocalTime now) {
            return closeType(Data.text(line, "startTime"), Data.text(line, "endTime"), now) == 2;
        }
    }

    private List<Route> routes() throws Exception {
        JsonObject data = server.data.object("bus-lines.json");
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        for (JsonObject station : Data.objects(data.getAsJsonArray("stations"))) {
            byName.put(Data.text(station, "name"), station);
        }
        List<Route> routes = new ArrayList<>();
        for (JsonObject line : Data.objects(data.getAsJsonArray("lines"))) {
            routes.add(new Route(line, 0, byName));
            routes.add(new Route(line, 1, byName));
        }
        return routes;
    }

    private Route route(int id) throws Exception {
        for (Route route : routes()) {
            if (route.id() == id) {
                return route;
            }
        }
        return null;
    }

    private Route route(String num, int upDown) throws Exception {
        for (Route route : routes()) {
            if (route.num().equals(num) && route.upDown == upDown) {
                return route;
            }
        }
        return null;
    }

    static double metres(JsonObject a, JsonObject b) {
        return metres(lat(a), lng(a), lat(b), lng(b));
    }

    static double lat(JsonObject station) {
        return station.get("lat").getAsDouble();
    }

    static double lng(JsonObject station) {
        return station.get("lng").getAsDouble();
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((r1 - r2) / 2), 2)
                + Math.cos(r1) * Math.cos(r2) * Math.pow(Math.sin(Math.toRadians(lng1 - lng2) / 2), 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(a));
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // ---- the buses on a line, from the time of the request ----

    /** One vehicle approaching a station: the app's live item keys a..j. */
    static final class Bus {
        int station, passed, toGo, sinceLast, gap, minutes;
        double lat, lng;
        String car;
    }

    /** The vehicles on route that have yet to reach station index, nearest first. */
    static List<Bus> approaching(Route route, int station, long nowMillis) {
        List<Bus> buses = new ArrayList<>();
        LocalTime now = java.time.Instant.ofEpochMilli(nowMillis).atZone(CITY_TIME).toLocalTime();
        if (station < 0 || station >= route.stations.size() || !route.runs(now)) {
            return buses;
        }
        double speed = Data.number(route.line, "speed") / 60000.0; // metres a millisecond
        long headway = Data.number(route.line, "headway") * 60000L;
        long dayStart = java.time.Instant.ofEpochMilli(nowMillis).atZone(CITY_TIME).toLocalDate()
                .atStartOfDay(CITY_TIME).toInstant().toEpochMilli();
        long last = nowMillis - (nowMillis - dayStart) % headway; // the latest departure: the farthest bus
        for (long left = last; ; left -= headway) {
            double x = (nowMillis - left) * speed;
            if (x > route.at[station]) {
                break;
            }
            Bus bus = new Bus();
            int k = 0;
            while (k + 1 < route.at.length && route.at[k + 1] <= x) {
                k++;
            }
            bus.station = station;
            bus.passed = k + 1;
            bus.toGo = (int) Math.round(route.at[station] - x);
            bus.sinceLast = (int) Math.round(x - route.at[k]);
            bus.gap = k + 1 < route.at.length ? (int) Math.round(route.at[k + 1] - route.at[k]) : 0;
            bus.minutes = (int) Math.round(bus.toGo / (speed * 60000));
            double f = bus.gap == 0 ? 0 : (double) bus.sinceLast / bus.gap;
            JsonObject from = route.stations.get(k), to = route.stations.get(Math.min(k + 1, route.stations.size() - 1));
            double[] gps = Coords.bd09ToGps(lat(from) + f * (lat(to) - lat(from)), lng(from) + f * (lng(to) - lng(from)));
            bus.lat = gps[0];
            bus.lng = gps[1];
            bus.car = "辽A" + (10000 + Math.floorMod(left / headway, 90000));
            buses.add(0, bus);
        }
        return buses.size() > 2 ? new ArrayList<>(buses.subList(0, 2)) : buses;
    }

    /** The live item of the line detail screens: a..j as the app's mapKey names them. */
    private static JsonObject liveItem(Bus bus) {
        JsonObject item = new JsonObject();
        item.addProperty("a", bus.station);
        item.addProperty("b", bus.passed);
        item.addProperty("c", String.format("%.1fKm", bus.toGo / 1000.0));
        item.addProperty("d", bus.toGo);
        item.addProperty("e", bus.sinceLast);
        item.addProperty("f", bus.gap);
        item.addProperty("g", String.valueOf(bus.minutes));
        item.addProperty("h", Math.round(bus.lng * 1e6) / 1e6);
        item.addProperty("i", Math.round(bus.lat * 1e6) / 1e6);
        item.addProperty("j", bus.car);
        return item;
    }

    /** The short live item of the nearby lists: a station index, b bus index, c metres, d minutes. */
    private static JsonObject nearItem(Bus bus) {
        JsonObject item = new JsonObject();
        item.addProperty("a", bus.station);
        item.addProperty("b", bus.passed);
        item.addProperty("c", bus.toGo);
        item.addProperty("d", bus.minutes);
        return item;
    }

    /** 0: past the last departure, 1: before the first one, 2: running. Times "HH:mm". */
    static int closeType(String start, String end, LocalTime now) {
        LocalTime from = LocalTime.parse(start.length() == 4 ? "0" + start : start);
        LocalTime to = LocalTime.parse(end.length() == 4 ? "0" + end : end);
        boolean running = from.isBefore(to) ? !now.isBefore(from) && !now.isAfter(to)
                : !now.isBefore(from) || !now.isAfter(to);
        if (running) {
            return 2;
        }
        return from.isBefore(to) && now.isAfter(to) ? 0 : 1;
    }

    // ---- signed queries and encrypted items ----

    /** The token a signed query must carry; it changes each day. */
    private String token() throws Exception {
        byte[] key = Files.readAllBytes(server.data.dir.toPath().resolve("bus_sign_private_key_1024.pem"));
        return md5(LocalDate.now(CITY_TIME) + new String(key, StandardCharsets.US_ASCII)).substring(8, 24);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private byte[] pem(String name) throws Exception {
        String text = new String(Files.readAllBytes(server.data.dir.toPath().resolve(name)), StandardCharsets.US_ASCII);
        return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
    }

    /**
     * The values of a signed query, or null when its token is not the current one (the reply is
     * then {@link #tokenReply}). A sign that can't be opened is an error.
     */
    private Map<String, String> signed(Request request) throws Exception {
        int size = request.getInt("signType", 0);
        if (size != 1024 && size != 2048) {
            throw new IllegalArgumentException("signType must be 1024 or 2048: " + request.get("signType"));
        }
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(pem("bus_sign_private_key_" + size + ".pem"))));
        String query = new String(rsa.doFinal(Base64.getMimeDecoder().decode(request.get("sign"))), StandardCharsets.UTF_8);
        int tokenAt = query.lastIndexOf("&token=");
        if (tokenAt < 0 || !query.substring(tokenAt + 7).equals(md5(query.substring(0, tokenAt) + token()))) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : query.substring(0, tokenAt).split("&")) {
            int eq = pair.indexOf('=');
            values.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return values;
    }

    private JsonObject tokenReply() throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("Flag", false);
        reply.addProperty("Token", token());
        reply.addProperty("Msg", "令牌无效");
        return reply;
    }

    /** The key size for items: the 1024-bit key takes at most 117 bytes (PKCS#1), else 2048. */
    private static int sizeFor(List<String> items) {
        for (String item : items) {
            if (item.getBytes(StandardCharsets.UTF_8).length > 117) {
                return 2048;
            }
        }
        return 1024;
    }

    private String encrypt(String item, int size) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(pem("bus_reply_public_key_" + size + ".pem"))));
        return Base64.getEncoder().encodeToString(rsa.doFinal(item.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject signedOk(int signType) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Flag", true);
        reply.addProperty("SignType", signType);
        return reply;
    }

    // ---- the paths ----

    /** Whether real-time buses are open in the city. */
    private Object isOpen(Request request) throws Exception {
        JsonObject reply = new JsonObject();
        reply.addProperty("open", server.data.object("bus-lines.json").get("open").getAsBoolean());
        return reply;
    }

    /** A route's row of the common and nearby-station lists, with its next two buses at station. */
    private JsonObject lineRow(Route route, int station, long now, List<String> itemsOut) {
        JsonObject row = new JsonObject();
        row.addProperty("BusID", route.id());
        row.addProperty("BusNum", route.num());
        row.addProperty("StartStation", route.first());
        row.addProperty("EndStation", route.last());
        row.addProperty("StartTime", Data.text(route.line, "startTime"));
        row.addProperty("EndTime", Data.text(route.line, "endTime"));
        LocalTime time = java.time.Instant.ofEpochMilli(now).atZone(CITY_TIME).toLocalTime();
        List<Bus> buses = approaching(route, station, now);
        row.addProperty("Status", !route.runs(time) ? "close" : buses.isEmpty() ? "nobus" : "");
        JsonArray items = new JsonArray();
        for (Bus bus : buses) {
            items.add(nearItem(bus));
        }
        itemsOut.add(items.toString());
        return row;
    }

    /** Encrypts each row's live list (LiveBusCarList) with one key size for the whole reply. */
    private int sealRows(List<JsonObject> rows, List<String> items) throws Exception {
        int size = sizeFor(items);
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("LiveBusCarList", encrypt(items.get(i), size));
        }
        return size;
    }

    /** The station of route nearest to a point, or -1 when none is within NEAR. */
    private static int nearest(Route route, double lat, double lng, double within) {
        int best = -1;
        double bestMetres = within;
        for (int i = 0; i < route.stations.size() - 1; i++) { // no one boards at the last stop
            double m = metres(lat, lng, lat(route.stations.get(i)), lng(route.stations.get(i)));
            if (m <= bestMetres) {
                best = i;
                bestMetres = m;
            }
        }
        return best;
    }

    /**
     * The common lines of the hub, signed (lng, lat, memId): a member's own (collected first, then
     * those opened), with the live buses at the station nearest the point; memId 0 (no member): the
     * bus lines that stop within NEAR of the point, nearest first.
     */
    private Object commonLines(Request request) throws Exception {
        Map<String, String> q = signed(request);
        if (q == null) {
            return tokenReply();
        }
        double lat = parse(q.get("lat")), lng = parse(q.get("lng"));
        String member = q.getOrDefault("memId", "0");
        List<Route> chosen = new ArrayList<>();
        if (!"0".equals(member) && !member.isEmpty()) {
            for (int id : keep.lines(member)) {
                Route route = route(id);
                if (route != null) {
                    chosen.add(route);
                }
            }
        } else if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            for (Route route : routes()) {
                if (route.isBus() && nearest(route, lat, lng, NEAR) >= 0) {
                    chosen.add(route);
                }
            }
            chosen.sort(Comparator.comparingDouble(r -> {
                JsonObject s = r.stations.get(nearest(r, lat, lng, NEAR));
                return metres(lat, lng, lat(s), lng(s));
            }));
        }
        long now = System.currentTimeMillis();
        List<JsonObject> rows = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (Route route : chosen) {
            int station = Double.isNaN(lat) || Double.isNaN(lng) ? 0 : nearest(route, lat, lng, Double.MAX_VALUE);
            JsonObject row = lineRow(route, station, now, items);
            JsonObject near = route.stations.get(station);
            row.addProperty("NearStation", Data.text(near, "name"));
            row.addProperty("NearLat", lat(near));
            row.addProperty("NearLng", lng(near));
            rows.add(row);
        }
        JsonObject reply = signedOk(sealRows(rows, items));
        reply.add("List", Data.GSON.toJsonTree(rows));
        return reply;
    }

    /** Records a line (busId) a member (memId) opened; it joins the member's common lines. */
    private Object addCommonLine(Request request) throws Exception {
        String member = request.get("memId");
        Route route = route(request.getInt("busId", -1));
        if (member.isEmpty() || "0".equals(member) || route == null) {
            return message("AddFail", false);
        }
        keep.use(member, route.id());
        return message("AddSuccess", true);
    }

    /** Collects a line (pbusId) for a member (memId), or drops it when it is collected already. */
    private Object collect(Request request) throws Exception {
        String member = request.get("memId");
        Route route = route(request.getInt("pbusId", -1));
        if (member.isEmpty() || "0".equals(member) || route == null) {
            return message("参数错误", false);
        }
        boolean added = keep.toggle(member, route.id());
        server.log("member " + member + (added ? " collects " : " drops ") + route.allName());
        return message(added ? "AddSuccess" : "DelSuccess", true);
    }

    private static JsonObject message(String msg, boolean flag) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Msg", msg);
        reply.addProperty("Flag", flag);
        return reply;
    }

    /**
     * One page (pageIndex, 10 a page) of the bus lines near lng/lat, nearest first, each with the
     * station where to board; with busNum, the lines whose number holds it, wherever they run.
     */
    private Object nearLines(Request request) throws Exception {
        double lat = parse(request.get("lat")), lng = parse(request.get("lng"));
        String busNum = request.get("busNum");
        List<JsonObject> rows = new ArrayList<>();
        for (Route route : routes()) {
            if (!route.isBus() || (!busNum.isEmpty() && !route.num().contains(busNum))) {
                continue;
            }
            int station = nearest(route, lat, lng, busNum.isEmpty() ? NEAR : Double.MAX_VALUE);
            if (station < 0) {
                continue;
            }
            JsonObject s = route.stations.get(station);
            JsonObject row = new JsonObject();
            row.addProperty("PBus_ID", route.id());
            row.addProperty("PBus_Name", route.first() + "-" + route.last());
            row.addProperty("PBus_Num", route.num());
            row.addProperty("PBus_StartTime", Data.text(route.line, "startTime"));
            row.addProperty("PBus_EndTime", Data.text(route.line, "endTime"));
            row.addProperty("Distance", Math.round(metres(lat, lng, lat(s), lng(s))) / 1000.0);
            row.addProperty("BusSt_ID", Data.number(s, "id"));
            row.addProperty("BusSt_Name", Data.text(s, "name"));
            row.addProperty("BusSt_Lat", lat(s));
            row.addProperty("BusSt_Lng", lng(s));
            row.addProperty("BusSt_Index", station + 1);
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble(r -> r.get("Distance").getAsDouble()));
        int pageIndex = Math.max(1, request.getInt("pageIndex", 1));
        JsonObject reply = new JsonObject();
        reply.addProperty("Total", rows.size());
        reply.addProperty("PageCount", (rows.size() + 9) / 10);
        reply.addProperty("PageIndex", pageIndex);
        reply.add("List", Data.GSON.toJsonTree(Data.page(rows, pageIndex, 10)));
        return reply;
    }

    /**
     * The stations near the point, signed (lng, lat, memId, bsnId, bsnName): those within NEAR, or
     * those whose name holds bsnName, nearest first, each with the lines that stop there and their
     * next buses.
     */
    private Object nearStations(Request request) throws Exception {
        Map<String, String> q = signed(request);
        if (q == null) {
            return tokenReply();
        }
        double lat = parse(q.get("lat")), lng = parse(q.get("lng"));
        String name = q.getOrDefault("bsnName", "");
        List<Route> routes = routes();
        long now = System.currentTimeMillis();
        List<JsonObject> stations = new ArrayList<>();
        List<String> items = new ArrayList<>();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject station : Data.objects(server.data.object("bus-lines.json").getAsJsonArray("stations"))) {
            double m = metres(lat, lng, lat(station), lng(station));
            if (name.isEmpty() ? !(m <= NEAR) : !Data.text(station, "name").contains(name)) {
                continue;
            }
            JsonArray lines = new JsonArray();
            for (Route route : routes) {
                int index = route.indexOf(Data.text(station, "name"));
                if (route.isBus() && index >= 0 && index < route.stations.size() - 1) {
                    JsonObject row = lineRow(route, index, now, items);
                    rows.add(row);
                    lines.add(row);
                }
            }
            if (lines.size() == 0) {
                continue;
            }
            JsonObject group = new JsonObject();
            group.addProperty("BSN_ID", Data.number(station, "id"));
            group.addProperty("BSN_Name", Data.text(station, "name"));
            group.addProperty("BSN_Lat", lat(station));
            group.addProperty("BSN_Lng", lng(station));
            group.addProperty("Dist", Double.isNaN(m) ? 0 : Math.round(m) / 1000.0);
            group.addProperty("DistStr", Double.isNaN(m) ? "" : m < 1000 ? Math.round(m) + "米" : String.format("%.1f公里", m / 1000));
            group.add("LiveBusList", lines);
            stations.add(group);
        }
        stations.sort(Comparator.comparingDouble(s -> s.get("Dist").getAsDouble()));
        int size = sealRows(rows, items);
        JsonObject reply = signedOk(size);
        reply.add("List", Data.GSON.toJsonTree(stations));
        return reply;
    }

    /**
     * The line that SearchInfo names (BusName, AllName "num(first-last)", OnStop, OffStop), in the
     * direction Sort gives (PBus_updown), else the one AllName names, else the one that reaches
     * OffStop after OnStop, else 0; with its stations in riding order.
     */
    private Object lineInfo(Request request) throws Exception {
        JsonObject info = JsonParser.parseString(request.get("SearchInfo")).getAsJsonObject();
        String num = Data.text(info, "BusName");
        String allName = Data.text(info, "AllName");
        Route chosen = null;
        if (!request.get("Sort").isEmpty()) {
            chosen = route(num, request.getInt("Sort", 0));
        }
        for (int upDown = 0; chosen == null && upDown < 2; upDown++) {
            Route route = route(num, upDown);
            if (route != null && allName.endsWith("(" + route.first() + "-" + route.last() + ")")) {
                chosen = route;
            }
        }
        for (int upDown = 0; chosen == null && upDown < 2; upDown++) {
            Route route = route(num, upDown);
            int on = route == null ? -1 : route.indexOf(Data.text(info, "OnStop"));
            int off = route == null ? -1 : route.indexOf(Data.text(info, "OffStop"));
            if (on >= 0 && off > on) {
                chosen = route;
            }
        }
        if (chosen == null) {
            chosen = route(num, 0);
        }
        if (chosen == null) {
            JsonObject reply = message("没有该线路", false);
            reply.add("BusStationVM", new JsonArray());
            return reply;
        }
        JsonObject line = new JsonObject();
        line.addProperty("PBus_ID", chosen.id());
        line.addProperty("PBus_Name", chosen.first() + "-" + chosen.last());
        line.addProperty("PBus_Num", chosen.num());
        line.addProperty("PBus_StartTime", Data.text(chosen.line, "startTime"));
        line.addProperty("PBus_EndTime", Data.text(chosen.line, "endTime"));
        line.addProperty("PBus_updown", chosen.upDown);
        JsonArray stations = new JsonArray();
        for (JsonObject s : chosen.stations) {
            JsonObject station = new JsonObject();
            station.addProperty("BusSt_ID", Data.number(s, "id"));
            station.addProperty("BusSt_Name", Data.text(s, "name"));
            station.addProperty("BusSt_Lng", lng(s));
            station.addProperty("BusSt_Lat", lat(s));
            station.addProperty("BusSt_Remark", Data.text(s, "remark"));
            stations.add(station);
        }
        JsonObject reply = new JsonObject();
        reply.add("BusLineVM", line);
        reply.add("BusStationVM", stations);
        return reply;
    }

    /** Whether a line of hours StartTime-EndTime runs now: CloseType 0 after, 1 before, 2 running. */
    private Object isClosed(Request request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("CloseType", closeType(request.get("StartTime"), request.get("EndTime"),
                LocalTime.now(CITY_TIME)));
        return reply;
    }

    /**
     * The next two vehicles of a line (busNum, upDown) before station staIndex (0-based), signed;
     * each item encrypted on its own, the items joined with commas; "nobus" when none is on the way.
     */
    private Object liveBuses(Request request) throws Exception {
        Map<String, String> q = signed(request);
        if (q == null) {
            return tokenReply();
        }
        Route route = route(q.getOrDefault("busNum", ""), (int) parse(q.getOrDefault("upDown", "0")));
        int station = (int) parse(q.getOrDefault("staIndex", "-1"));
        List<String> items = new ArrayList<>();
        if (route != null) {
            for (Bus bus : approaching(route, station, System.currentTimeMillis())) {
                items.add(liveItem(bus).toString());
            }
        }
        int size = sizeFor(items);
        List<String> sealed = new ArrayList<>();
        for (String item : items) {
            sealed.add(encrypt(item, size));
        }
        JsonObject model = new JsonObject();
        model.addProperty("options", items.isEmpty() ? "nobus" : "0000");
        model.addProperty("Guids", q.getOrDefault("guid", ""));
        model.addProperty("list", String.join(",", sealed));
        JsonObject reply = signedOk(size);
        reply.add("Model", model);
        return reply;
    }

    /**
     * The own line of a Baidu transit step: busNum as Baidu names it ("118路", "地铁1号线"), in the
     * direction of station (the step's "X方向", the direction's last stop).
     */
    private Object busFromBaidu(Request request) throws Exception {
        String busNum = request.get("busNum");
        String toward = request.get("station");
        Route found = null;
        for (int upDown = 0; upDown < 2; upDown++) {
            Route route = route(busNum, upDown);
            if (route != null && (found == null || route.last().equals(toward))) {
                found = route;
            }
        }
        JsonObject model = message(found == null ? "暂无该线路的实时信息" : "", found != null);
        model.addProperty("BusName", found == null ? "" : found.num());
        model.addProperty("AllName", found == null ? "" : found.allName());
        JsonObject reply = new JsonObject();
        reply.add("Model", model);
        return reply;
    }

    private JsonObject subway(Route route) {
        JsonObject row = new JsonObject();
        row.addProperty("S_ID", Data.number(route.line, "id"));
        row.addProperty("S_Num", route.num());
        row.addProperty("S_Name", route.first() + "-" + route.last());
        row.addProperty("S_StartTime", Data.text(route.line, "startTime"));
        row.addProperty("S_EndTime", Data.text(route.line, "endTime"));
        return row;
    }

    /** The metro lines whose number or stations hold text (all for none). */
    private Object subways(Request request) throws Exception {
        String text = request.get("text");
        JsonArray list = new JsonArray();
        for (Route route : routes()) {
            boolean matches = text.isEmpty() || route.num().contains(text) || route.indexOf(text) >= 0;
            if (!route.isBus() && route.upDown == 0 && matches) {
                list.add(subway(route));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("TotalMsg", list.size() == 0 ? "没有找到相关线路" : "共" + list.size() + "条线路");
        reply.add("SubwayList", list);
        return reply;
    }

    /** One metro line by its ID. */
    private Object subwayDetail(Request request) throws Exception {
        Route route = route(request.getInt("ID", -1) * 10);
        if (route == null || route.isBus()) {
            return message("没有该线路", false);
        }
        JsonObject reply = new JsonObject();
        reply.add("SubwayDetail", subway(route));
        return reply;
    }
}
