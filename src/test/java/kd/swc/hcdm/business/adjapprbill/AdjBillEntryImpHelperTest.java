/*
 * Exercises the entry import helper of the adjustment bill. reDrawColProperty reshapes a
 * hand-built template sheet, once for a decision bill and once for an adjustment bill, and the
 * import's lookup methods run against the stub store. Before each test the store is reset and both
 * fixture files are reloaded, so the lookups always see the same rows. The template builder writes
 * field keys on row index 2 and column names on row index 4. The assertions then read back the
 * names, fonts, cell notes and column formats the helper leaves there.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.enums.AdjImportAnnotationType;

/** A10: the entry import template reshaped, and the lookups the import makes. */
class AdjBillEntryImpHelperTest {

    @BeforeEach
    void reset() throws Exception {
        Store.reset();
        Host.load("adjapprbill/calc.json");
        Host.load("adjapprbill/imp.json");
    }

    /** The written template: row 1 notes, row 2 field keys, row 3 group headers, row 4 column names. */
    private static SXSSFWorkbook template(String... keysAndNames) {
        SXSSFWorkbook wb = new SXSSFWorkbook();
        SXSSFSheet sheet = wb.createSheet("entry");
        // Rows are created out of index order. With only five rows, the streaming sheet still
        // holds every one in memory, so no row has been flushed when a lower index is created.
        SXSSFRow keys = sheet.createRow(2);
        SXSSFRow names = sheet.createRow(4);
        sheet.createRow(0);
        sheet.createRow(1);
        SXSSFRow groups = sheet.createRow(3);
        // Arguments come in key/name pairs, and integer division drops an odd trailing argument.
        // Column i holds pair i, so dy_grade and its name land in column 1.
        for (int i = 0; i < keysAndNames.length / 2; i++) {
            keys.createCell(i).setCellValue(keysAndNames[2 * i]);
            names.createCell(i).setCellValue(keysAndNames[2 * i + 1]);
            groups.createCell(i).setCellStyle(wb.createCellStyle());
            names.getCell(i).setCellStyle(wb.createCellStyle());
        }
        return wb;
    }

    @Test
    void reDrawColPropertyMarksRequiredColumnsAndAnnotates() throws Exception {
        SXSSFWorkbook wb = template("dy_number", "工号", "dy_grade", "薪等", "dy_salbsed", "*生效日期", "dy_frequency", "*频度",
                "dy_amount", "*调整后金额", "dy_name", "姓名");
        // With decision attribution, the helper should add a star and a red font to the
        // employee-number column and strip the star from the columns that had one.
        AdjBillEntryImpHelper.reDrawColProperty(wb, AdjAttributionType.DECATTRTYPE.getCode());
        SXSSFSheet sheet = wb.getSheetAt(0);
        SXSSFRow names = sheet.getRow(4);
        assertEquals("*工号", names.getCell(0).getStringCellValue());
        assertEquals(IndexedColors.RED.getIndex(), wb.getFontAt(names.getCell(0).getCellStyle().getFontIndex()).getColor());
        assertEquals("生效日期", names.getCell(2).getStringCellValue());
        assertEquals("频度", names.getCell(3).getStringCellValue());
        assertEquals("调整后金额", names.getCell(4).getStringCellValue());
        assertEquals("姓名", names.getCell(5).getStringCellValue());
        // a decision bill: the grade note for decisions, and the frequency note in row 1
        assertEquals(AdjImportAnnotationType.getDisplayNameByCode("dy_grade_dec"), names.getCell(1).getCellComment().getString().getString());
        assertEquals(AdjImportAnnotationType.getDisplayNameByCode("dy_amount"), names.getCell(4).getCellComment().getString().getString());
        assertNull(names.getCell(5).getCellComment());
        // Row index 1 is the notes row, and its cell in the frequency column (index 3) mentions
        // the frequency.
        assertTrue(sheet.getRow(1).getCell(3).getStringCellValue().contains("频度"));
        // every column is text except the effective date
        assertEquals("@", sheet.getColumnStyle(0).getDataFormatString());
        // Column 0 gets the text format "@", while the effective-date column at index 2 keeps the
        // General format.
        assertEquals("General", sheet.getColumnStyle(2).getDataFormatString());

        SXSSFWorkbook adj = template("dy_rank", "薪档", "dy_frequency", "频度");
        // Adjustment attribution switches the rank note to its adjustment variant and writes no
        // frequency note, so row index 1 has no cell in column 1.
        AdjBillEntryImpHelper.reDrawColProperty(adj, AdjAttributionType.ADJATTRTYPE.getCode());
        assertEquals(AdjImportAnnotationType.getDisplayNameByCode("dy_rank_adj"),
                adj.getSheetAt(0).getRow(4).getCell(0).getCellComment().getString().getString());
        assertNull(adj.getSheetAt(0).getRow(1).getCell(1));
    }

    /**
     * Collects the id of each returned row into a set, so the lookups are compared without regard
     * to order or duplicates.
     */
    private static Set<Long> ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toSet());
    }

    @Test
    void lookupsOfTheImport() {
        // enabled frequencies only
        assertEquals(Set.of(1L), ids(AdjBillEntryImpHelper.getFrequencyByName(Set.of("Monthly", "Yearly"))));
        // every version of the employee number, with its person
        DynamicObject[] employees = AdjBillEntryImpHelper.getEmployeeByEmpnumber(Set.of("E80"));
        assertEquals(2, employees.length);
        assertEquals("Li", employees[0].getString("person.name"));
        // current files in status C or D, narrowed by the permission filter
        assertEquals(Set.of(10L, 20L), ids(AdjBillEntryImpHelper.getAdjFileList(1L, Set.of(80L), null)));
        // Adding a filter on org 1 narrows the same query from files 10 and 20 to file 10 alone.
        assertEquals(Set.of(10L), ids(AdjBillEntryImpHelper.getAdjFileList(1L, Set.of(80L),
                new QFilter[]{new QFilter("org", "=", 1L)})));
        // older versions with a usable data status
        assertEquals(Set.of(11L), ids(AdjBillEntryImpHelper.getAdjFileVersionWithPerm(1L, Set.of(80L), null)));
        // Only table 500 comes back in the map, and id 501 gets no entry.
        assertEquals(Map.of(500L, "Staff"), AdjBillEntryImpHelper.getStdTableIdToNameMap(Set.of(500L, 501L)));
        assertEquals("姓名", AdjBillEntryImpHelper.removeAster("*姓名"));
    }
}
