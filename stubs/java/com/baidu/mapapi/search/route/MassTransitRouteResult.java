// Stand-in for the Baidu search SDK's MassTransitRouteResult (com.baidu.mapapi.search.route): the planned routes;
// null when none could be planned (error RESULT_NOT_FOUND).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class MassTransitRouteResult extends SearchResult {

    private final List<MassTransitRouteLine> routeLines;

    MassTransitRouteResult(ERRORNO error, List<MassTransitRouteLine> routeLines) {
        super(error);
        this.routeLines = routeLines;
    }

    public List<MassTransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
