/*
 * Host stand-in: a report's filter panel. It holds the panel items, the ready-made filters of the
 * panel's "more filters" mode and the common filter per entity; getString and getLong read the
 * value of the item with that key.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final List<FilterItemInfo> filterItems = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private Map<String, QFilter> commFilter = new HashMap<>();

    public void addFilterItem(String propName, Object value) {
        filterItems.add(new FilterItemInfo(propName, value));
    }

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    private Object getValue(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public String getString(String propName) {
        Object value = getValue(propName);
        return value == null ? null : value.toString();
    }

    public long getLong(String propName) {
        Object value = getValue(propName);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    public void setCommFilter(Map<String, QFilter> commFilter) {
        this.commFilter = commFilter;
    }
}
