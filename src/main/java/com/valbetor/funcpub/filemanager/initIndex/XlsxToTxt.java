/*
 * Converts an .xlsx workbook to a temporary .txt file. The file name comes first, then each cell's
 * value from every sheet, row and cell in order, joined with no separators. Booleans and numbers
 * are appended as values, formulas as their text, and other cells through getStringCellValue. An
 * IOException leaves f as it was. A RuntimeException forces a null return, so a partly built text
 * file is never handed to the indexer.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XlsxToTxt implements Totxt {
	private Log log = new Log(XlsxToTxt.class);
	@Override
	public File ConvertTXTformat(File xlsx) {
		StringBuffer content = new StringBuffer();
		content.append(xlsx.getName());
		File f = null;
		FileInputStream fis = null;
 		PrintWriter pw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		Workbook xwb=null;
		try {
			fis = new FileInputStream(xlsx);
			xwb = new XSSFWorkbook( fis ) ; //读取的Excel2007
			for(int numSheet=0;numSheet<xwb.getNumberOfSheets();numSheet++){
				// The cast to XSSFSheet holds because the workbook was built as an XSSFWorkbook.
				XSSFSheet xSheet = (XSSFSheet) xwb.getSheetAt(numSheet) ;
				if(xSheet == null ){
					continue ;
				}
				for(int rowNum=0;rowNum<=xSheet.getLastRowNum();rowNum++){
					XSSFRow xRow = xSheet.getRow(rowNum) ;
					if(xRow == null){
						continue;
					}
					// The loop runs up to and including getLastCellNum, which is one past the last
					// index. getCell returns null for that extra index, so it is skipped.
					for(int cellNum=0;cellNum<=xRow.getLastCellNum();cellNum++){
						XSSFCell xCell =xRow.getCell(cellNum) ;
						if(xCell == null){
							continue ;
						}
						if(xCell.getCellType() == Cell.CELL_TYPE_BOOLEAN){
							content.append(xCell.getBooleanCellValue());
						}else if(xCell.getCellType() == Cell.CELL_TYPE_NUMERIC){
							// Numbers become doubles: 12 is appended as "12.0".
							content.append(xCell.getNumericCellValue());
						}else if(xCell.getCellType() == Cell.CELL_TYPE_FORMULA){
							content.append(xCell.getCellFormula());
						}else{
							content.append(xCell.getStringCellValue());
						}
					}
				}
			}
			f = File.createTempFile(xlsx.getName(), ".txt");
			fos = new FileOutputStream(f);
			osw=new OutputStreamWriter(fos);
			pw=new PrintWriter(osw,true);
			pw.println(content.toString());
			// Closing pw flushes and closes osw and fos. This happens inside the try, so the text
			// is on disk before the finally block runs.
			pw.close();
		} catch (IOException e) {
			log.logError(e.getMessage());
		} catch (RuntimeException e) {
			log.logError(e.getMessage());
			// For example, an error-type cell makes getStringCellValue throw
			// IllegalStateException. The result is null even if a temp file was already created.
			f = null;
		}finally{
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();
				if (osw != null) osw.close();
				if (pw != null) pw.close();
			} catch (IOException e) {
		}
	}
	
		return f;
  }
}
