// Stand-in for the Baidu search SDK's SuggestionSearchOption (com.baidu.mapapi.search.sug): the typed
// keyword, the city, and whether results are held to that city.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    String keyword;
    String city;
    Boolean cityLimit = false;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public SuggestionSearchOption citylimit(Boolean cityLimit) {
        this.cityLimit = cityLimit;
        return this;
    }
}
