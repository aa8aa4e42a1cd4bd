// Stand-in for the Aliyun VOD player AliyunLocalSource: a play source given by URL (a file, an
// http or rtmp stream) and its title, made with its builder. The stand-in player decodes nothing,
// so neither is kept.
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    public static class AliyunLocalSourceBuilder {

        public void setSource(String source) {
        }

        public void setTitle(String title) {
        }

        public AliyunLocalSource build() {
            return new AliyunLocalSource();
        }
    }
}
