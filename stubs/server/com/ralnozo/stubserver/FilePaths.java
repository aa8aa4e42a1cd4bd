/*
 * Part of the stand-in for the app's backend (see StubServer): the picture and media files that
 * the data files name (https://img.sjtv.example/<kind>/<name>; videos, audio and live streams
 * under media., live. and vod.sjtv.example) and the one picture the app names itself
 * (HomeNewsAdapter's file/2019/Iwanttoexpose.png), which stand for the backend's file storage and
 * streaming servers. Every name under a kind folder is one small solid-colour PNG of that kind, a
 * video, audio or stream name a tiny file of its own type (a silent MP3 frame, an HLS playlist
 * with no segments, an MP4 with no tracks); pictures.json maps each folder (or single path) and
 * each media type to its file in stubs/server/data. A .jpg name gets the PNG too (sent as
 * image/jpeg, guessed from the name): the app's loaders decode by content.
 */
package com.ralnozo.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

class FilePaths {

    private final File dir;
    private final Map<String, String> types = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    FilePaths(StubServer server) throws IOException {
        dir = server.data.dir;
        JsonObject mapping = server.data.object("pictures.json");
        for (Entry<String, JsonElement> type : mapping.getAsJsonObject("types").entrySet()) {
            types.put(type.getKey(), type.getValue().getAsString());
        }
        for (Entry<String, JsonElement> folder : mapping.getAsJsonObject("folders").entrySet()) {
            String file = folder.getValue().getAsString();
            server.on(folder.getKey(), request -> file(request.path, file));
        }
    }

    /**
     * The bytes for path: the file of its media type if it names a video, audio or stream, the
     * folder's picture if it names a picture, else null (404: an API path under the same name, such
     * as Advert/LikeNum, that no handler serves yet).
     */
    private synchronized byte[] file(String path, String picture) throws IOException {
        String media = types.get(path.substring(path.lastIndexOf('.') + 1));
        String type = URLConnection.guessContentTypeFromName(path);
        if (media == null && (type == null || !type.startsWith("image/"))) {
            return null;
        }
        String name = media != null ? media : picture;
        byte[] bytes = files.get(name);
        if (bytes == null) {
            bytes = Files.readAllBytes(new File(dir, name).toPath());
            files.put(name, bytes);
        }
        return bytes;
    }
}
