/*
 * Part of the stand-in for the app's backend (see StubServer): the lists it serves, read from the
 * JSON files in stubs/server/data (found from the working directory, the project root in tests and
 * in the start command, or else above the folder the server's classes were loaded from). Each file
 * is read once; callers get copies, so a reply never changes the data.
 */
package com.ralnozo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final File dir;
    private final Map<String, JsonElement> files = new HashMap<>();

    Data(File dir) {
        this.dir = dir;
    }

    static File locate() {
        File here = new File("stubs/server/data");
        if (here.isDirectory()) {
            return here;
        }
        try {
            File up = new File(Data.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; up != null; up = up.getParentFile()) {
                File candidate = new File(up, "stubs/server/data");
                if (candidate.isDirectory()) {
                    return candidate;
                }
            }
        } catch (Exception ignored) {
            // no code source: keep the working directory's path
        }
        return here;
    }

    /** The content of data file name (e.g. "news.json"), as a copy. */
    public synchronized JsonElement file(String name) throws IOException {
        JsonElement content = files.get(name);
        if (content == null) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()),
                    StandardCharsets.UTF_8)) {
                content = JsonParser.parseReader(reader);
            }
            files.put(name, content);
        }
        return content.deepCopy();
    }

    public JsonArray array(String name) throws IOException {
        return file(name).getAsJsonArray();
    }

    public JsonObject object(String name) throws IOException {
        return file(name).getAsJsonObject();
    }

    /** The key that user/appEdition gives the app for DesCipher.encryptWithKey. */
    String secretKey() {
        try {
            for (JsonElement edition : object("app-edition.json").getAsJsonArray("editions")) {
                if ("1".equals(edition.getAsJsonObject().get("versionId").getAsString())) {
                    return edition.getAsJsonObject().get("secretKey").getAsString();
                }
            }
        } catch (Exception ignored) {
            // no edition data: only DesCipher's own key is tried
        }
        return null;
    }

    /** The items of one page (1-based) of size items; an empty list past the end. */
    public static List<JsonObject> page(List<JsonObject> items, int pageIndex, int pageSize) {
        int from = (pageIndex - 1) * pageSize;
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + pageSize)));
    }

    public static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    public static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static int number(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
