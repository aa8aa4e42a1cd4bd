// Stand-in for the Baidu search SDK's TransitRoutePlanOption (com.baidu.mapapi.search.route): the start,
// end and city of a transit route to plan. The stand-in plans a straight walk, so the city is not kept.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public TransitRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }

    public TransitRoutePlanOption city(String city) {
        return this;
    }
}
