package com.ralnozo.sjtvim.selectphoto.util;

import com.ralnozo.sdkjar.model.ForwardContact;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of the device's pictures: its name and its images.
 */
public class AlbumFolder {
    public String name = "";
    public List<ForwardContact> images = new ArrayList<ForwardContact>();
}
