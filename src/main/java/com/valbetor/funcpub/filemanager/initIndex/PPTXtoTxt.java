/*
 * Converts a .pptx slide deck to a temporary .txt file with POI's XSLF text extractor. The file
 * name is written first and the extracted text follows it. Returns the temp file, or null when the
 * package cannot be opened or the text cannot be extracted.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.xslf.extractor.XSLFPowerPointExtractor;

/**
 * PPTX文件转为TXT文件
 */
public class PPTXtoTxt implements Totxt{
	private Log log = new Log(PPTXtoTxt.class);
	@Override
	public File ConvertTXTformat(File pptx) {
		// The file name is prepended with no separator, so words in the name become searchable
		// along with the slide text.
		String content = pptx.getName();
		File file = null;
 		PrintWriter pw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		OPCPackage pkg = null;
		try {
			pkg = POIXMLDocument.openPackage(pptx.getAbsolutePath());
			content += new XSLFPowerPointExtractor(pkg).getText();
			// File.createTempFile requires a prefix of at least three characters. A shorter file
			// name throws here, the exception is caught, and null is returned.
			file = File.createTempFile(pptx.getName(), ".txt");
			fos = new FileOutputStream(file);
			osw = new OutputStreamWriter(fos);
			pw = new PrintWriter(osw, true);
			pw.println(content.toString());
			pw.close();
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			if (pkg != null) {
				// revert closes the package without writing any changes back to the source file.
				pkg.revert();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					log.logError(e.getMessage());
				}
			}
		}
		return file;
	}
	
}
