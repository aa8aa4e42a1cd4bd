// Stand-in for the Baidu search SDK's BikingRouteResult (com.baidu.mapapi.search.route). Nothing plans this
// kind of route, so the stand-in never makes one; it is the listener's parameter type.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
