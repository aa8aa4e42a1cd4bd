/*
 * Part of the stand-in for the app's backend (see StubServer): uploads. Stands in for Aliyun's STS
 * service (aliyunserver, the temporary keys OssUploader and VidStsUtil ask for) and for the OSS
 * bucket itself: the app's OSS SDK (the real one) is pointed at this server (sjtv.server, read in
 * business.HttpHelper.serverUrl), an IP endpoint, so it puts an object to /<bucket>/<key>. The
 * bytes are kept in memory (Store) and served back under /<key> (e.g. /file/img/1700000000000.png),
 * the path of the URL the app builds for the upload and sends on (User/ModityImg, a publish).
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

class UploadPaths {

    /** The buckets the app names (PersonalInformationActivity, LivePushFragment; PublishHelper). */
    static final String[] BUCKETS = {"ysjlive", "example-bucket"};

    /** The folders of the object keys the app makes (OssUploader: file/img/<time>.png, file/file/<time>.mp4). */
    static final String[] FOLDERS = {"file/img", "file/file"};

    private final StubServer server;
    private final Random random = new SecureRandom();

    UploadPaths(StubServer server) {
        this.server = server;
        server.on("aliyunserver", this::stsKeys);
        for (String bucket : BUCKETS) {
            server.on(bucket, this::bucket);
            server.on(bucket + "/*", request -> object(request, request.path.substring(bucket.length() + 1)));
        }
        for (String folder : FOLDERS) {
            server.on(folder + "/*", request -> object(request, request.path));
        }
    }

    private String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    /** Temporary keys for one hour, under "tokenmodel" as the app's ReponseGetOssTokenBean reads them. */
    private Object stsKeys(Request request) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject keys = new JsonObject();
        keys.addProperty("status", 200);
        keys.addProperty("AccessKeyId", "STS." + randomText(16));
        keys.addProperty("AccessKeySecret", randomText(30));
        keys.addProperty("Security", randomText(60));
        keys.addProperty("Expiration", utc.format(new Date(System.currentTimeMillis() + 3600 * 1000)));
        JsonObject reply = new JsonObject();
        reply.add("tokenmodel", keys);
        server.log("aliyunserver -> keys " + keys.get("AccessKeyId").getAsString());
        return reply;
    }

    /** A request on a bucket itself (the SDK sets the bucket's referer list): accepted. */
    private Object bucket(Request request) {
        server.log(request.method + " " + request.path + " -> 200");
        return "";
    }

    /** PUT keeps an object's bytes under key; GET gives them back (404 when none was put). */
    private Object object(Request request, String key) {
        if ("PUT".equals(request.method)) {
            server.store.putFile(key, request.body);
            server.log("PUT " + key + " -> stored " + request.body.length + " bytes");
            return "";
        }
        byte[] bytes = server.store.file(key);
        if (bytes == null) {
            server.log(request.method + " " + key + " -> none");
            return StubServer.reply(404, "no such file: " + key);
        }
        return bytes;
    }
}
