/*
 * Runs ImportDataOperation on adjustment files built in memory and reads the results back through
 * ImportLogger. It checks which sheet rows were saved (the delete ranges), which rows failed and
 * with what messages, and what the store holds afterwards. Each row entity carries its own file
 * object, an operation name, and a status in its store map. The first test fixes the order in
 * which rows are saved across status groups. The second test feeds a batch failure that has no row
 * info, and checks that its message lands on every known row and that later messages for a row are
 * appended.
 */
package kd.swc.hcdm.business.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.stub.Meta;
import kd.bos.stub.Store;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;

/** A11: imported adjustment files saved through the operation service in status groups. */
class ImportDataOperationTest {

    private static final String FILE = "hcdm_adjfileinfo";

    @BeforeEach
    void reset() {
        Store.reset();
    }

    /** A row of sheet rows [index, index + 1] with a file of that id; org 11 unless org is 0. */
    private static ImportRowEntity row(int index, long id, String operation, String status, String fileStatus, long org) {
        // The file is built with the given id so results can be traced back to it. Passing org 0
        // leaves the required org empty, which makes that row fail.
        DynamicObject file = new DynamicObject(Meta.get(FILE), id);
        file.set("number", "F-" + id);
        file.set("status", fileStatus);
        file.set("org", org);
        file.set("stdscm", 41L);
        // HashMap because status may be null, which Map.of rejects.
        Map<String, Object> store = new HashMap<>();
        store.put("status", status);
        return new ImportRowEntity(index, index + 1, operation, Map.of(FILE, file), store);
    }

    /**
     * Reduces the log cache to the message texts of each row, keyed by row number, for equality
     * checks.
     */
    private static Map<Integer, List<String>> messages(ImportLogger logger) {
        Map<Integer, List<String>> messages = new TreeMap<>();
        logger.getLogCache().forEach((row, logs) -> messages.put(row, logs.stream().map(ImportLogger.ImportLog::getMessage)
                .collect(Collectors.toList())));
        return messages;
    }

    /**
     * Each delete range is [first row, last row]; its first element identifies the saved row.
     */
    private static List<Integer> savedRows(ImportLogger logger) {
        return logger.getDelRows().stream().map(range -> range[0]).collect(Collectors.toList());
    }

    @Test
    void a11SavesStatusCThenSaveThenSaveAfterAuditThenStatusAAndLogsTheFailingRow() {
        // Expected save order is 4, 6, 8, 2: the row with status C first, then the two rows
        // without a status, then the row with status A. Row 10 fails on its empty org.
        List<ImportRowEntity> rows = new ArrayList<>(List.of(
                row(2, 1, "save", "A", "A", 11),
                row(4, 2, "new", "C", "A", 11),
                row(6, 3, "save", null, "A", 11),
                row(8, 4, "new", null, "A", 11),
                row(10, 5, "save", null, "A", 0)));
        ImportLogger logger = new ImportLogger();

        new ImportDataOperation().executeImportData(Meta.get(FILE), rows, new ImportContext(), logger);

        assertEquals(List.of(4, 6, 8, 2), savedRows(logger));
        // Each saved range ends one row after its start, as built by row().
        assertEquals(List.of(5, 7, 9, 3), logger.getDelRows().stream().map(range -> range[1]).collect(Collectors.toList()));
        assertEquals(Map.of(10, List.of("Field \"薪酬管理组织\" is required.")), messages(logger));
        assertEquals(Set.of(10), logger.getFailedRows());
        Map<Long, String> stored = Store.loadAll(FILE).stream().collect(Collectors.toMap(f -> f.getLong("id"), f -> f.getString("status")));
        // Files 1, 2 and 3 end in status A and file 4 in C. File 5 is absent because its row
        // failed.
        assertEquals(Map.of(1L, "A", 2L, "A", 3L, "A", 4L, "C"), stored);
    }

    @Test
    void failedBatchWithoutRowInfoLogsItsMessageOnEveryKnownRowAndMessagesOfARowAccumulate() {
        ImportRowEntity first = row(2, 1, "save", null, "A", 11);
        ImportRowEntity second = row(4, 2, "save", null, "A", 11);
        Map<Long, ImportRowEntity> known = new HashMap<>(Map.of(1L, first, 2L, second));
        ImportLogger logger = new ImportLogger();
        ImportDataOperation operation = new ImportDataOperation();

        // The undefined operation fails without row info. Its message goes to rows 2 and 4, the
        // start rows of both known files, even though only file 1 was sent.
        operation.batchExecuteOp("submit", List.of(first.getEntityDyobj(FILE)), known, logger, null);
        // Logging again on row 2 appends, so that row ends with two messages in order.
        ImportDataOperation.log(2, "again", logger);

        assertEquals(Map.of(2, List.of("Operation \"submit\" is not defined.", "again"),
                4, List.of("Operation \"submit\" is not defined.")), messages(logger));
        assertEquals(Set.of(2, 4), logger.getFailedRows());
        // Nothing is stored, because the only operation failed.
        assertEquals(List.of(), Store.loadAll(FILE));
    }
}
