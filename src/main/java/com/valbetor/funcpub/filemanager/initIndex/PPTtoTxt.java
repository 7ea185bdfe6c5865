/*
 * Converts a binary .ppt slide show to a temporary .txt file holding the file name followed by the
 * text of every text run on every slide. It reads through HSLF, appends the runs in slide order,
 * writes the result to a temp file and returns it. Failures are logged. The return value is null
 * only if the failure comes before the temp file is created.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hslf.model.Slide;
import org.apache.poi.hslf.model.TextRun;
import org.apache.poi.hslf.usermodel.SlideShow;

/**
 * ppt 文件转为txt文件
 */
public class PPTtoTxt implements Totxt{
	private Log log = new Log(PPTtoTxt.class);
	
	
	@Override
	public File ConvertTXTformat(File ppt) {
		StringBuffer content = new StringBuffer();
		// The name and all runs are joined with no separators, so the last word of one run touches
		// the first word of the next.
		content.append(ppt.getName());
		File f = null;
		
		FileInputStream fis = null;
		PrintWriter pw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(ppt);
			SlideShow ss = new SlideShow(new HSLFSlideShow(fis));
			Slide[] slides = ss.getSlides();
			for (int i = 0; i < slides.length; i++) {

				TextRun[] t = slides[i].getTextRuns();
				for (int j = 0; j < t.length; j++) {
					content.append(t[j].getText());
				}
			}
			f = File.createTempFile(ppt.getName(), ".txt");
			fos = new FileOutputStream(f);
			osw = new OutputStreamWriter(fos);
			pw = new PrintWriter(osw, true);
			// The PrintWriter has autoflush on, so println pushes the text down to the file stream
			// right away.
			pw.println(content.toString());
		} catch (Exception ex) {
			log.logError(ex.getMessage());
		}finally{
			// pw.close() also closes osw and fos beneath it, so the later closes repeat on
			// already-closed streams. Any IOException from closing is swallowed.
			try {
				//最后将文件流关闭
				if (fis != null) fis.close();
				if (pw != null) pw.close();
				if (osw != null) osw.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		return f;
	}
	
}
