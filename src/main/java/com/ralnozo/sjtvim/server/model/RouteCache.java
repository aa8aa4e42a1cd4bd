/*
 * Static fields shared across screens: the chosen start, end and via suggestions, plus the last
 * transit routes, bus lines, route plans and search keyword. Nothing here synchronizes or clears
 * them, so a write to any field replaces what every other reader sees.
 */
package com.ralnozo.sjtvim.server.model;

import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

public class RouteCache {

    public static SuggestionResult.SuggestionInfo startSuggestion;
    public static SuggestionResult.SuggestionInfo endSuggestion;
    public static SuggestionResult.SuggestionInfo viaSuggestion;

    // 路径计算和路径列表的结果缓存
    public static List<MassTransitRouteLine> transitRoutes = new ArrayList<>();
    public static List<BusLineResult> busLines = new ArrayList<>();
    public static String lastKeyword = "";
    public static List<RouteLeg> routePlans = new ArrayList<>();
}
