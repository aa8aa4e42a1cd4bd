// Stand-in for the Baidu search SDK's PoiDetailResult (com.baidu.mapapi.search.poi). Nothing asks for a
// place's details, so the stand-in never makes one; it is the listener's parameter type.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
