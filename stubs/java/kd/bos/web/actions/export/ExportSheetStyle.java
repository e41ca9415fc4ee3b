/* Host stand-in: the cell styles of an export sheet's header: plain and required (red) titles. */
package kd.bos.web.actions.export;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

public class ExportSheetStyle {
    private final CellStyle headStyle;
    private final CellStyle mustInputStyle;

    public ExportSheetStyle(Workbook wb) {
        headStyle = head(wb, IndexedColors.BLACK.getIndex());
        mustInputStyle = head(wb, IndexedColors.RED.getIndex());
    }

    private static CellStyle head(Workbook wb, short color) {
        CellStyle style = wb.createCellStyle();
        Font font = wb.createFont();
        font.setBold(true);
        font.setColor(color);
        style.setFont(font);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        return style;
    }

    public CellStyle getHeadStyle() {
        return headStyle;
    }

    public CellStyle getMustInputStyle() {
        return mustInputStyle;
    }
}
