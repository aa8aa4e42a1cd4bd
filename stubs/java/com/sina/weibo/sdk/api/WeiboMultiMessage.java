// Stand-in for the Sina Weibo SDK WeiboMultiMessage: the parts of one Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
