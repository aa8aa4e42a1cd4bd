// Stand-in for the Jitsi Meet SDK's JitsiMeetView (org.jitsi.meet.sdk). The conference media (camera,
// microphone, WebRTC) is a device this build does not have: the view is a plain panel that shows the
// call's state, the room and whether the local audio and video are on. join() enters the room and
// leave() ends the conference; each reports to the listener on the main thread, as the SDK does.
package org.jitsi.meet.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class JitsiMeetView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView stateView;
    private JitsiMeetViewListener listener;
    private JitsiMeetConferenceOptions options;
    private boolean joined;

    public JitsiMeetView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x20));
        stateView = new TextView(context);
        stateView.setTextColor(Color.WHITE);
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    public void join(JitsiMeetConferenceOptions options) {
        this.options = options;
        final Map<String, Object> data = data();
        stateView.setText("正在进入房间 " + options.getRoom());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConferenceWillJoin(data);
                }
                joined = true;
                showJoined();
                if (listener != null) {
                    listener.onConferenceJoined(data);
                }
            }
        });
    }

    public void leave() {
        if (options == null) {
            return;
        }
        final Map<String, Object> data = data();
        joined = false;
        stateView.setText("已离开房间 " + options.getRoom());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConferenceTerminated(data);
                }
            }
        });
    }

    public void dispose() {
        listener = null;
        joined = false;
    }

    private void showJoined() {
        stateView.setText("通话中\n房间 " + options.getRoom() + "\n麦克风开"
                + "  摄像头" + (options.getVideoMuted() ? "关" : "开"));
    }

    private Map<String, Object> data() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("url", options == null ? "" : options.getRoom());
        data.put("joined", joined);
        return data;
    }
}
