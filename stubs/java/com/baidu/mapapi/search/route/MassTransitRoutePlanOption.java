// Stand-in for the Baidu search SDK's MassTransitRoutePlanOption (com.baidu.mapapi.search.route): the start,
// end and in-city preference of a public-transport route to plan (the stand-in heeds ETRANS_NO_SUBWAY).
package com.baidu.mapapi.search.route;

public class MassTransitRoutePlanOption {

    public enum TacticsIncity {
        ETRANS_LEAST_TRANSFER,
        ETRANS_LEAST_WALK,
        ETRANS_NO_SUBWAY,
        ETRANS_LEAST_TIME
    }

    PlanNode from;
    PlanNode to;
    TacticsIncity tactics;

    public MassTransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public MassTransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public MassTransitRoutePlanOption tacticsIncity(TacticsIncity tacticsIncity) {
        this.tactics = tacticsIncity;
        return this;
    }
}
