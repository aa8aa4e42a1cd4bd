/*
 * Gives XBanner the image URL stored in url, returned as the Object that SimpleBannerInfo
 * requires.
 */
package com.ralnozo.sjtvim.sjtv.bean;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;

public class BannerListBean extends SimpleBannerInfo {

    private String url;

    @Override
    public Object getXBannerUrl() {
        return url;
    }
}
