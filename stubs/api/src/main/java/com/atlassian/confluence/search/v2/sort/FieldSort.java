// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class FieldSort implements SearchSort {
    private final String fieldName;
    private final Type type;
    private final Order order;

    public FieldSort(String fieldName, Type type, Order order) {
        this.fieldName = fieldName;
        this.type = type;
        this.order = order;
    }

    @Override
    public String getKey() {
        return fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Type getType() {
        return type;
    }

    @Override
    public Order getOrder() {
        return order;
    }
}
