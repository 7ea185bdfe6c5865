/*
 * Converts a binary .xls workbook to a temporary .txt file. The file name comes first, then every
 * non-null cell of every sheet in sheet, row and column order, with no separators. Numbers are
 * appended as doubles, booleans as true or false, formulas as their formula text rather than their
 * result, and all other cells through getStringCellValue. Any exception is logged. The temp file
 * is returned if it was created, and null is returned when reading fails before that point.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;

/**
 * excel 文件转为 TXT文件
 */
public class XlsToTxt implements Totxt{
	private Log log = new Log(XlsToTxt.class);

	@Override
	public File ConvertTXTformat(File excel) {
		StringBuffer content = null;
		HSSFWorkbook workbook = null;
		File f = null;
		InputStream is=null;
		PrintWriter pw=null;
		OutputStreamWriter osw=null;
		FileOutputStream fos=null;
		try {
			is = new FileInputStream(excel);
			content = new StringBuffer();
			workbook = new HSSFWorkbook(is);
			content.append(excel.getName());
			// Null sheets are skipped instead of aborting the loop over the workbook.
			for (int numSheets = 0; numSheets < workbook.getNumberOfSheets(); numSheets++) {
				if (null == workbook.getSheetAt(numSheets)) {
					continue;
				}
				// 读取sheet(页)
				HSSFSheet aSheet = workbook.getSheetAt(numSheets);
				// getLastRowNum is the 0-based index of the last row, so the loop uses <= to
				// include it. Rows that were never written come back null and are skipped.
				for (int rowNumOfSheet = 0; rowNumOfSheet <= aSheet.getLastRowNum(); rowNumOfSheet++) {
					if (null == aSheet.getRow(rowNumOfSheet)) {
						continue;
					}
					HSSFRow aRow = aSheet.getRow(rowNumOfSheet);

					// getLastCellNum is one past the last cell index, so < covers every cell. For
					// a row with no cells it is -1 and the loop does not run.
					for (int cellNumOfRow = 0; cellNumOfRow < aRow.getLastCellNum(); cellNumOfRow++) {
						if (null == aRow.getCell(cellNumOfRow)) {
							continue;
						}
						HSSFCell aCell = aRow.getCell(cellNumOfRow);

						if (aCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
							// Numbers are written as doubles, so a cell holding 5 contributes
							// "5.0".
							content.append(aCell.getNumericCellValue());
						} else if (aCell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
								content.append(aCell.getBooleanCellValue());
						} else if (aCell.getCellType() == Cell.CELL_TYPE_FORMULA){
								// The formula text is indexed, such as "SUM(A1:A3)", not its
								// computed value.
								content.append(aCell.getCellFormula());
						} else {
								// Blank cells add "". An error cell throws IllegalStateException
								// here, which the catch logs. f is still null at that point, so
								// null is returned.
								content.append(aCell.getStringCellValue());
						}
					}

				}
			}
			f = File.createTempFile(excel.getName(), ".txt");
			fos = new FileOutputStream(f);
			osw=new OutputStreamWriter(fos);
			pw=new PrintWriter(osw,true);
			pw.println(content.toString());
		} catch (Exception e) {
			log.logError(e.getMessage());
		}finally{
			try {
				// Any IOException from these closes is swallowed, and pw.close() has already
				// closed fos and osw under it.
				if (is != null) is.close();
				if (pw != null) pw.close();
				if (fos != null) fos.close();
				if (osw != null) osw.close();
			} catch (IOException e) {
			}
		}
		return f;
	}

}
