package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.downloaded;

import com.valbetor.jraf.util.PkgUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;

/** Test helper: the text of a handed-out .xls file. */
class Sheets {
	/** The first sheet of the file a response names, its cells joined by spaces, a line a row. */
	static String download(PkgUtil rsp) throws Exception {
		Sheet sheet = downloaded(rsp).getSheetAt(0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			for (Cell c : sheet.getRow(i)) s.append(c.toString()).append(' ');
			s.append('\n');
		}
		return s.toString();
	}
}
