// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.plugins.cql.spi.fields;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.querylang.query.FieldOrder;
import com.atlassian.querylang.query.OrderDirection;

/** A numeric CQL field: turns a comparison into a range query and an order into a sort. */
public abstract class AbstractNumericFieldHandler<T extends Number> {
    private final String fieldName;

    protected AbstractNumericFieldHandler(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** The query for "field operator value", operator one of =, <, <=, >, >=. */
    public SearchQuery build(String operator, String value) {
        T number = parseNumber(value);
        switch (operator) {
            case "<": return createQuery(min(), number, true, false);
            case "<=": return createQuery(min(), number, true, true);
            case ">": return createQuery(number, max(), false, true);
            case ">=": return createQuery(number, max(), true, true);
            case "=": return createQuery(number, number, true, true);
            default: throw new IllegalArgumentException("Unsupported operator " + operator + " on " + fieldName);
        }
    }

    public FieldOrder buildOrder(OrderDirection direction) {
        throw new UnsupportedOperationException(fieldName + " cannot be ordered by");
    }

    protected abstract T parseNumber(String value);

    protected abstract T max();

    protected abstract T min();

    protected abstract SearchQuery createQuery(T lowerLimit, T upperLimit, boolean includeLowerLimit, boolean includeUpperLimit);
}
