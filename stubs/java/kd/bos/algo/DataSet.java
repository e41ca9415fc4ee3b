/* Host stand-in: a result set read into memory, iterated once as the platform's DataSet is. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();
    private int position;

    public DataSet(List<Map<String, Object>> rows) {
        rows.forEach(row -> this.rows.add(new Row(row)));
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return rows.get(position++);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public DataSet copy() {
        List<Map<String, Object>> copy = new ArrayList<>();
        rows.subList(position, rows.size()).forEach(row -> copy.add(row.values()));
        return new DataSet(copy);
    }

    /** Groups the remaining rows by the fields; the aggregates are added on the returned builder. */
    public GroupbyDataSet groupBy(String[] fields) {
        List<Map<String, Object>> remaining = new ArrayList<>();
        rows.subList(position, rows.size()).forEach(row -> remaining.add(row.values()));
        return new GroupbyDataSet(remaining, fields);
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
