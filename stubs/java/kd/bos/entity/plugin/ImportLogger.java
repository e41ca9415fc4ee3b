/*
 * Host stand-in: the log of an import run. Each row index keeps its messages; a row marked as
 * failed is counted; delRows are the [first, last] row ranges imported, which the host removes
 * from the error file.
 */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ImportLogger {
    private Map<Integer, List<ImportLog>> logCache = new TreeMap<>();
    private List<int[]> delRows = new ArrayList<>();
    private final Set<Integer> failedRows = new LinkedHashSet<>();
    private int current;

    public ImportLogger log(int rowIndex, String message) {
        logCache.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(new ImportLog(message));
        current = rowIndex;
        return this;
    }

    /** Marks the row of the last log call as failed. */
    public ImportLogger fail() {
        failedRows.add(current);
        return this;
    }

    public Set<Integer> getFailedRows() {
        return failedRows;
    }

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public void setLogCache(Map<Integer, List<ImportLog>> logCache) {
        this.logCache = logCache;
    }

    public List<int[]> getDelRows() {
        return delRows;
    }

    public void setDelRows(List<int[]> delRows) {
        this.delRows = delRows;
    }

    /** One message of a row. */
    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
