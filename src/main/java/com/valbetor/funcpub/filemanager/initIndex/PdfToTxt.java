/*
 * Converts a PDF to a temporary .txt file holding the file name followed by the text PDFBox strips
 * from all pages. The document is parsed from a stream, the text is extracted with
 * PDFTextStripper, then written through an autoflushing PrintWriter. Errors are logged. The method
 * returns the temp file, or null if the failure comes before the file is created.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class PdfToTxt implements Totxt {
	private Log log = new Log(PdfToTxt.class);
	@Override
	public File ConvertTXTformat(File pdf) {
		
			StringBuffer content = new StringBuffer();
			content.append(pdf.getName());
			File f = null;
			FileInputStream fis = null;
			FileOutputStream fos=null;
			OutputStreamWriter osw=null;
			PrintWriter pw=null;
			PDDocument doc = null;
			try {
				fis = new FileInputStream(pdf.getAbsoluteFile());
				// parse() must run before getPDDocument, which returns the document built by that
				// parse.
				PDFParser p = new PDFParser(fis);
				p.parse();
				doc = p.getPDDocument();
				PDFTextStripper ts = new PDFTextStripper();
				content.append(ts.getText(doc));
				f = File.createTempFile(pdf.getName(), ".txt");
				fos = new FileOutputStream(f);
				osw=new OutputStreamWriter(fos);
				pw=new PrintWriter(osw,true);
				pw.println(content.toString());
			} catch (Exception e) {
				log.logError(e.getMessage());
			}finally{
				try {
					// println's autoflush has already pushed the text to fos, so closing fos
					// before pw does not lose content.
					if (doc != null) doc.close();
					if (fis != null) fis.close();
					if (fos != null) fos.close();
					if (osw != null) osw.close();
					if (pw != null) pw.close();
				}catch(IOException e){}
			}
			return f;
	}
	
	/**
	 * Runs the converter on one fixed path and discards the returned temp file, which stays on
	 * disk.
	 */
	public static void main(String[] args) {
		File f = new File("E:/luceneTest_1/Ajax基础教程.pdf");
		new PdfToTxt().ConvertTXTformat(f);
	}
}
