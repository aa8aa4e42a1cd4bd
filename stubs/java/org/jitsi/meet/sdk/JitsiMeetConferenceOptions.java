// Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions (org.jitsi.meet.sdk): what a
// JitsiMeetView joins, the room and whether the local video starts muted.
package org.jitsi.meet.sdk;

public class JitsiMeetConferenceOptions {

    private final String room;
    private final boolean videoMuted;

    private JitsiMeetConferenceOptions(Builder builder) {
        this.room = builder.room;
        this.videoMuted = builder.videoMuted;
    }

    public String getRoom() {
        return room;
    }

    public boolean getVideoMuted() {
        return videoMuted;
    }

    public static class Builder {
        private String room;
        private boolean videoMuted;

        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        public Builder setVideoMuted(boolean videoMuted) {
            this.videoMuted = videoMuted;
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
