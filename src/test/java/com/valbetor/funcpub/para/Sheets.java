package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.execute;

import com.valbetor.jraf.util.PkgUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.jdom.Element;

/** Test helper: an uploaded .xls file (table sys_file) of one sheet, a header row and the given rows. */
class Sheets {
	static Element upload(long fileid, String ext, Object[]... rows) throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("header");
		for (int i = 0; i < rows.length; i++) {
			Row row = sheet.createRow(i + 1);
			for (int j = 0; j < rows[i].length; j++) {
				if (rows[i][j] instanceof Number) row.createCell(j).setCellValue(((Number) rows[i][j]).doubleValue());
				else row.createCell(j).setCellValue((String) rows[i][j]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out);
		execute("insert into sys_file (fileid, filename, fileext, filedata) values (?, 'up', ?, ?)", fileid, ext, out.toByteArray());
		return new Element("filename").setAttribute("fileid", String.valueOf(fileid));
	}

	/** The first sheet of the file a response names, its cells joined by spaces, a line a row. */
	static String download(PkgUtil rsp) throws Exception {
		String path = rsp.getPkg().getRootElement().getChild("Response").getChild("File").getChildText("path");
		Sheet sheet = new HSSFWorkbook(new FileInputStream(path)).getSheetAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			for (Cell c : sheet.getRow(i)) s.append(c.toString()).append(' ');
			s.append('\n');
		}
		return s.toString();
	}

	/** True once the actor is in the build (it needs util.poi, brought in by the Excel jobs). */
	static boolean built(String actor) {
		try {
			Class.forName(actor);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
