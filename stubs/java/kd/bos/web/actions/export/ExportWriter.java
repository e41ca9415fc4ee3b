/*
 * Host stand-in: writes the header of an import template sheet from the layouts. Each field is
 * one column, main entity first, then its entries: row 0 holds the entity or entry key, row 1 the
 * field key and row 2 the caption, starred and red where the field is required.
 */
package kd.bos.web.actions.export;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public final class ExportWriter {
    private ExportWriter() {
    }

    public static void writeHeader(Workbook wb, Sheet sheet, ExportSheetStyle styles, List<ExportWriterFormat> formats) {
        Row keys = sheet.createRow(0);
        Row fields = sheet.createRow(1);
        Row captions = sheet.createRow(2);
        int column = 0;
        for (ExportWriterFormat format : formats) {
            column = write(format, keys, fields, captions, styles, column);
        }
    }

    private static int write(ExportWriterFormat format, Row keys, Row fields, Row captions, ExportSheetStyle styles, int column) {
        for (Map.Entry<String, Map<String, Object>> field : format.properties.entrySet()) {
            boolean mustInput = Boolean.TRUE.equals(field.getValue().get("mustinput"));
            keys.createCell(column).setCellValue(format.key);
            fields.createCell(column).setCellValue(field.getKey());
            Cell caption = captions.createCell(column);
            caption.setCellValue((mustInput ? "*" : "") + field.getValue().get("name"));
            caption.setCellStyle(mustInput ? styles.getMustInputStyle() : styles.getHeadStyle());
            column++;
        }
        if (format.next != null) {
            for (ExportWriterFormat entry : format.next) {
                column = write(entry, keys, fields, captions, styles, column);
            }
        }
        return column;
    }
}
