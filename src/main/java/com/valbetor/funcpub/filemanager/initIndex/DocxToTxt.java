/*
 * Turns a Word .docx file into a temporary .txt file holding the file name followed by text taken
 * with XWPFWordExtractor, and returns that file. If opening or extraction fails, the file is
 * reread as plain text lines into a new temp file. The opened package is released in finally
 * whichever path ran.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.POIXMLTextExtractor;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;

/**
 * docx转换txt格式
 */
public class DocxToTxt implements Totxt {

	@Override
	public File ConvertTXTformat(File docx) {
		InputStream is = null;
		String contents = docx.getName();
		POIXMLTextExtractor extractor = null;
		File file = null;
		PrintWriter pw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		OPCPackage opcPackage = null;
		try {
			// Extraction happens before the temp file is created, so a parse failure leaves no
			// first temp file behind.
			opcPackage = POIXMLDocument.openPackage(docx.getAbsolutePath());
			extractor = new XWPFWordExtractor(opcPackage);
			contents += extractor.getText();
			file = File.createTempFile(docx.getName(), ".txt");
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos);
			pw = new PrintWriter(osw, true);
			pw.println(contents.toString());
			// Also closed again in finally; closing a PrintWriter a second time has no effect.
			pw.close();
		} catch (Exception e) {
			// 解析失败时按文本流逐行读取
			try {
				is = new FileInputStream(docx);
				isr = new InputStreamReader(is);
				String line = null;
				br = new BufferedReader(isr);
				// Lines are joined with no separator onto the name, and onto any extracted text if
				// the failure came after extraction.
				while ((line = br.readLine()) != null) {
					contents += line;
				}
				file = File.createTempFile(docx.getName(), ".txt");
				fos = new FileOutputStream(file);
				osw = new OutputStreamWriter(fos);
				pw = new PrintWriter(osw, true);
				pw.println(contents.toString());
			} catch (Exception e1) {
				Log.debugLog(DocxToTxt.class.getName(), e1.getMessage());
			}

		} finally {
			// If an earlier close throws, the remaining closes are skipped, but the revert below
			// still runs.
			try {
				if (is != null) is.close();
				if (pw != null) pw.close();
				if (osw != null) osw.close();
				if (fos != null) fos.close();
				if (br != null) br.close();
				if (isr != null) isr.close();
			} catch (IOException e) {
			}
			// revert releases the package without writing it back into the document.
			if (opcPackage != null) opcPackage.revert();
		}
		return file;
	}
}
