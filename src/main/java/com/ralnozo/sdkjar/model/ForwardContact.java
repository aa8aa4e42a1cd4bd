package com.ralnozo.sdkjar.model;

/**
 * One entry of the album grid (openlive SingleAlbumActivity, SingleShowAllPhotoActivity): the
 * image's path, its name ("camera" for the take-a-photo entry) and its time, by which the grid
 * sorts.
 */
public class ForwardContact {

    public String name = "";
    public long time;
    private String path = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
