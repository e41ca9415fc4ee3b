/* Host stand-in: a DataSet grouped by fields, with a row count per group; finish gives the groups as a DataSet. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final List<Map<String, Object>> rows;
    private final String[] fields;
    private String countAlias;

    GroupbyDataSet(List<Map<String, Object>> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
    }

    /**
     * Only a row count per group is kept here, and a second call to count replaces the first
     * alias; the platform's GroupbyDataSet also offers aggregates such as sum, max and min.
     */
    public GroupbyDataSet count(String alias) {
        this.countAlias = alias;
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : fields) {
                key.add(row.get(field.toLowerCase()));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> g = new LinkedHashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    g.put(fields[i], k.get(i));
                }
                if (countAlias != null) {
                    g.put(countAlias, 0);
                }
                return g;
            });
            if (countAlias != null) {
                group.put(countAlias, (Integer) group.get(countAlias) + 1);
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
