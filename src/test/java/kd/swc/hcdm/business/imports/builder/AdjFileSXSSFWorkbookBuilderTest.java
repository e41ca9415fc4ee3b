/*
 * Builds the adjustment-file import template with AdjFileSXSSFWorkbookBuilder, writes it to a
 * temporary file, and reads it back with XSSFWorkbook to check the sheets. The sheets come out in
 * the order of the prepare calls: template, instruction sheet, then one lookup sheet per base-data
 * type. The organisation, scheme and admin org calls also receive one shared permitted-org result.
 * In the template, row 1 holds the field keys and row 2 their captions. Each lookup sheet has a
 * header row followed by one row per listed record.
 */
package kd.swc.hcdm.business.imports.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.BaseDataServiceImpl;
import kd.bos.service.IBaseDataService;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/** A12: the adjustment-file import template, written to a file and read back (data: imports/a12.json, user 1). */
class AdjFileSXSSFWorkbookBuilderTest {

    /**
     * JUnit creates this directory before each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void load() throws Exception {
        Store.reset();
        Host.load("imports/a12.json");
    }

    /**
     * Joins the cells of each row from the given row to the last one with "|", so a whole row
     * compares as one string. An empty cell still gives an empty segment, as the leading "|" of
     * the SCM43 row shows.
     */
    private static List<String> rows(Sheet sheet, int from) {
        List<String> rows = new ArrayList<>();
        for (int r = from; r <= sheet.getLastRowNum(); r++) {
            List<String> cells = new ArrayList<>();
            sheet.getRow(r).forEach(cell -> cells.add(cell.getStringCellValue()));
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    @Test
    void a12WritesTemplateInstructionAndLookupSheetsWithPermittedBaseData() throws Exception {
        IBaseDataService baseData = new BaseDataServiceImpl();
        // One permitted-org result is fetched here and passed to the organisation, scheme and
        // admin org sheets.
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", "hcdm_adjfileinfo");
        Path file = dir.resolve("template.xlsx");
        // The stream is closed before reading, so the workbook is complete on disk.
        try (OutputStream out = Files.newOutputStream(file)) {
            AdjFileSXSSFWorkbookBuilder.newInstance()
                    .prepareExportData("0VO5EV13=I9W", "hcdm_adjfileinfo", "1", null, null)
                    .prepareExportExplain("定调薪档案导入说明", AdjFileSXSSFWorkbookBuilder.buildAdjFileInfoImportInfoMsg(),
                            AdjFileSXSSFWorkbookBuilder.getAdjFileInfoImportInfoEntryArray(), 3)
                    .prepareExportBusinessOrg(baseData, "bos_org", AdjFileSXSSFWorkbookBuilder.propertie("bos_org", "薪酬管理组织"), permOrgs)
                    .prepareExportCountry(baseData, "bd_country", AdjFileSXSSFWorkbookBuilder.propertie("bd_country", "薪酬管理属地"))
                    .prepareExportStdScm(baseData, "hcdm_stdscm", permOrgs)
                    .prepareExportDepemp(baseData, "hbss_empgroup", AdjFileSXSSFWorkbookBuilder.propertie("hbss_empgroup", "薪酬管理人员组"))
                    .prepareExportAdminOrg(baseData, "haos_adminorghr", AdjFileSXSSFWorkbookBuilder.propertie("haos_adminorghr"), permOrgs, null)
                    .write(out);
        }

        try (InputStream in = Files.newInputStream(file); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            List<String> names = new ArrayList<>();
            wb.forEach(sheet -> names.add(sheet.getSheetName()));
            assertEquals(List.of("导入模板", "导入说明", "薪酬管理组织", "薪酬管理属地", "薪酬体系", "薪酬管理人员组", "行政组织"), names);
            Sheet template = wb.getSheetAt(0);
            Map<String, String> captions = new HashMap<>();
            // Maps each field key in row 1 to the caption below it in row 2.
            template.getRow(1).forEach(cell -> captions.put(cell.getStringCellValue(),
                    template.getRow(2).getCell(cell.getColumnIndex()).getStringCellValue()));
            // Every cell of row 0 holds the entity name hcdm_adjfileinfo.
            assertEquals(Set.of("hcdm_adjfileinfo"), new HashSet<>(Arrays.asList(rows(template, 0).get(0).split("\\|"))));
            // The required fields org and stdscm get a leading * on their captions; country and
            // empgroup do not.
            assertEquals("*薪酬管理组织", captions.get("org"));
            assertEquals("*薪酬体系", captions.get("stdscm"));
            assertEquals("薪酬管理属地", captions.get("country"));
            assertEquals("薪酬管理人员组", captions.get("empgroup"));
            // The number field is captioned with its own key.
            assertEquals("number", captions.get("number"));

            Sheet explain = wb.getSheetAt(1);
            assertEquals("定调薪档案导入说明", explain.getRow(0).getCell(0).getStringCellValue());
            // The instruction text starts in row 1. Row 3 holds the header of the entry table, and
            // row 9 shows entry number 4.
            assertTrue(explain.getRow(1).getCell(0).getStringCellValue().startsWith("一、导入模板\n1）模板中*号均为必填项字段。"));
            assertEquals("序号", explain.getRow(3).getCell(0).getStringCellValue());
            assertEquals("4", explain.getRow(9).getCell(0).getStringCellValue());
            List<String> merged = new ArrayList<>();
            explain.getMergedRegions().forEach(region -> merged.add(region.formatAsString()));
            // The title spans A1:O1 and the intro text spans A2:O3. A10:A11 merges the number cell
            // of entry 4 (row 9) over two rows.
            assertTrue(merged.containsAll(List.of("A1:O1", "A2:O3", "A10:A11", "J5:N5")), merged.toString());

            // Each lookup sheet lists a code and a name per record, under a header of their
            // captions.
            assertEquals(List.of("薪酬管理组织编码|薪酬管理组织名称", "O11|Org 11"), rows(wb.getSheetAt(2), 0));
            assertEquals(List.of("薪酬管理属地编码|薪酬管理属地名称", "CN|China"), rows(wb.getSheetAt(3), 0));
            // The scheme sheet puts the structure first: scheme 41 appears once per structure, and
            // scheme 43 appears with an empty structure cell.
            assertEquals(List.of("薪酬结构|薪酬体系编码|薪酬体系名称", "Structure 1|SCM41|Scheme 41", "Structure 2|SCM41|Scheme 41",
                    "|SCM43|Scheme 43"), rows(wb.getSheetAt(4), 0));
            assertEquals(List.of("薪酬管理人员组编码|薪酬管理人员组名称", "G1|Group 1"), rows(wb.getSheetAt(5), 0));
            assertEquals(List.of("行政组织编码|行政组织名称", "A61|Admin 61"), rows(wb.getSheetAt(6), 0));
        }
    }
}
