// Stand-in for the vivo push SDK IPushActionListener: the state of a push switch request
// (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
