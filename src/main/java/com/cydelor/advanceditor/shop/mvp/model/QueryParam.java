/*
 * A name and value pair for query strings, printed as name=value with only the value URL-encoded,
 * e.g. ("q", "a b") gives q=a+b, and ordered by name as a Comparator.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import java.net.URLEncoder;
import java.util.Comparator;

public class QueryParam implements Comparator {

    public String name;

    public String value;

    @Override
    public int compare(Object obj, Object dst) {
        return compareByName((QueryParam) obj, (QueryParam) dst);
    }

    public QueryParam(String name, String val) {
        this.name = name;
        this.value = val;
    }

    public QueryParam(String name, int val) {
        this.name = name;
        this.value = String.valueOf(val);
    }

    @Override
    public String toString() {
        return name + "=" + URLEncoder.encode(value);
    }

    // define order
    public int compareByName(QueryParam obj, QueryParam dst) {
        return obj.name.compareTo(dst.name);
    }

}
