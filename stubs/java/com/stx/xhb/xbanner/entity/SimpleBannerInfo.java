// Stand-in for XBanner's SimpleBannerInfo (com.stx.xhb.xbanner.entity): the base of one banner
// entry; getXBannerUrl gives what the banner's load-image callback shows for it.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {

    public abstract Object getXBannerUrl();
}
