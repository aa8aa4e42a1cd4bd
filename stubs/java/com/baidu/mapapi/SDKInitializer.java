// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): the stand-in map, location and
// search classes need no native engine, key check or network, so there is nothing to initialize.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // Nothing to start: the stand-ins work without an engine.
    }
}
