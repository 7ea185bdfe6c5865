/*
 * Static helpers on POI sheets: copySheet clones rows, styled cell values, merged regions and
 * column widths into another sheet, and shiftDown opens space by moving rows down and filling the
 * gap with copies. Both rely on copyRow, which copies each value by cell type and reuses the
 * source cell's style object. shiftDown also adds the inserted row count to the shared Shift
 * counter.
 */
package com.valbetor.funcpub.excel.util;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * 工作表的复制与插行
 */
public class POIUtils {

    /**
     * Private, as only the static methods are used.
     */
    private POIUtils() {
    }

    /**
     * 把 fromSheet 的行、单元格（值与样式）、列宽和合并区域复制到 toSheet 的同一位置
     */
    public static void copySheet(Sheet fromSheet, Sheet toSheet) {
        // Rows never created come back null and are skipped, leaving the same gaps in toSheet.
        for (int i = 0; i <= fromSheet.getLastRowNum(); i++) {
            Row fromRow = fromSheet.getRow(i);
            if (fromRow != null) {
                Row toRow = toSheet.createRow(i);
                toRow.setHeight(fromRow.getHeight());
                copyRow(fromRow, toRow);
            }
        }
        for (int j = 0; j < fromSheet.getNumMergedRegions(); j++) {
            // Each region is copied so the two sheets do not share CellRangeAddress objects.
            toSheet.addMergedRegion(fromSheet.getMergedRegion(j).copy());
        }
        // Column widths are copied only for the columns of the first row, so columns that only
        // later rows use keep toSheet's widths.
        Row first = fromSheet.getRow(fromSheet.getFirstRowNum());
        for (int c = 0; first != null && c < first.getLastCellNum(); c++) {
            toSheet.setColumnWidth(c, fromSheet.getColumnWidth(c));
        }
    }

    /**
     * 把 startRow 至 endRow 的行下移 count 行，空出的 count 行复制下移后的那 count 行（值、样式、单行合并），
     * 并把 count 加到 shift 上
     */
    public static void shiftDown(Sheet sheet, int startRow, int endRow, int count, Shift shift) {
        // Example: startRow 5, endRow 9, count 2 moves rows 5 to 9 down to 7 to 11; the loop then
        // copies row 7 into row 5 and row 8 into row 6, so the first two moved rows appear twice.
        sheet.shiftRows(startRow, endRow, count, true, false);
        shift.setNum(shift.getNum() + count);
        for (int i = 0; i < count; i++) {
            Row fromRow = sheet.getRow(startRow + i + count);
            if (fromRow == null) {
                continue;
            }
            Row toRow = sheet.getRow(startRow + i);
            if (toRow == null) {
                toRow = sheet.createRow(startRow + i);
            }
            toRow.setHeight(fromRow.getHeight());
            copyRow(fromRow, toRow);
            // The count is read before adding, so regions added in this loop are not scanned
            // again.
            int regions = sheet.getNumMergedRegions();
            for (int n = 0; n < regions; n++) {
                CellRangeAddress r = sheet.getMergedRegion(n);
                // Only merges that span this single source row are repeated; merges covering
                // several rows are not copied into the new rows.
                if (r.getFirstRow() == fromRow.getRowNum() && r.getLastRow() == r.getFirstRow()) {
                    sheet.addMergedRegion(new CellRangeAddress(toRow.getRowNum(), toRow.getRowNum(), r.getFirstColumn(), r.getLastColumn()));
                }
            }
        }
    }

    private static void copyRow(Row fromRow, Row toRow) {
        // getLastCellNum is one past the last cell index, so every cell is visited; a row with no
        // cells returns -1 and copies nothing.
        for (int c = 0; c < fromRow.getLastCellNum(); c++) {
            Cell from = fromRow.getCell(c);
            if (from == null) {
                continue;
            }
            Cell to = toRow.createCell(c);
            // Styles belong to a workbook, so the source and target rows must be in the same
            // workbook.
            to.setCellStyle(from.getCellStyle());
            switch (from.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    to.setCellValue(from.getNumericCellValue());
                    break;
                case Cell.CELL_TYPE_STRING:
                    to.setCellValue(from.getRichStringCellValue());
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    to.setCellValue(from.getBooleanCellValue());
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    to.setCellFormula(from.getCellFormula());
                    break;
                case Cell.CELL_TYPE_ERROR:
                    to.setCellErrorValue(from.getErrorCellValue());
                    break;
                // Blank cells and other types get only the copied style.
                default:
                    break;
            }
        }
    }
}
