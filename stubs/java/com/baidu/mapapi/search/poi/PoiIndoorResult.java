// Stand-in for the Baidu search SDK's PoiIndoorResult (com.baidu.mapapi.search.poi). Nothing searches
// indoors, so the stand-in never makes one; it is the listener's parameter type.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
