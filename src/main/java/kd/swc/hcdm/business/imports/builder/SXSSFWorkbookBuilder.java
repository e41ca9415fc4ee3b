package kd.swc.hcdm.business.imports.builder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Base of the import-template builders: the streaming workbook that their prepare methods add
 * sheets to, the shared cell styles, and the writing of the finished workbook.
 */
public class SXSSFWorkbookBuilder {

    protected SXSSFWorkbook wb;

    /**
     * Writes the workbook to the stream and removes the temporary files of the streamed rows; the
     * builder is done with after this.
     */
    public void write(OutputStream out) throws IOException {
        wb.write(out);
        wb.dispose();
    }

    /**
     * Gives the row a thin-bordered style, so that cells of merged blocks without a value of their
     * own still show the block's border.
     */
    protected void setBorder(SXSSFWorkbook wb, Row row) {
        CellStyle style = wb.createCellStyle();
        setBorderStyle(style);
        row.setRowStyle(style);
    }

    /**
     * Thin borders on all four sides.
     */
    protected void setBorderStyle(CellStyle style) {
        style.setBorderTop(BorderStyle.THIN);
        style.setBorderBottom(BorderStyle.THIN);
        style.setBorderLeft(BorderStyle.THIN);
        style.setBorderRight(BorderStyle.THIN);
    }

    /**
     * A new header style: bold, centred, on a grey fill.
     */
    protected CellStyle getAndSetXSSFCellStyleHeader() {
        CellStyle style = this.wb.createCellStyle();
        Font font = this.wb.createFont();
        font.setBold(true);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        return style;
    }

    /**
     * Writes the column titles into row 0 with the header style and sizes each column to its title.
     */
    protected void createTitle(SXSSFSheet sheet, List<String> titles) {
        Row row = sheet.createRow(0);
        CellStyle style = getAndSetXSSFCellStyleHeader();
        setBorderStyle(style);
        for (int i = 0; i < titles.size(); i++) {
            Cell cell = row.createCell(i);
            cell.setCellValue(titles.get(i));
            cell.setCellStyle(style);
            sheet.autoSizeColumn(i);
        }
    }
}
