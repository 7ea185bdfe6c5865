/*
 * Turns a Word .doc file into a temporary .txt file holding the file name followed by the
 * extracted text, and returns that file. Text is taken with WordExtractor. If that step fails, the
 * first temp file is deleted and the raw file is read as text lines into a new temp file instead.
 * It can return null when both attempts fail.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * doc转换txt格式
 */
public class DocToTxt implements Totxt {

	@Override
	public File ConvertTXTformat(File doc) {
		InputStream is = null;
		// contents starts with the file name, so the name is written ahead of the body text.
		String contents = doc.getName();
		WordExtractor extractor = null;
		File f = null;
		PrintWriter pw = null;
		OutputStreamWriter osw = null;
		FileOutputStream fos = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			// The temp file is named after the document. createTempFile throws for a prefix
			// shorter than three characters, which sends control to the fallback.
			f = File.createTempFile(doc.getName(), ".txt");
			is = new FileInputStream(doc);
			fos = new FileOutputStream(f);
			osw = new OutputStreamWriter(fos);
			extractor = new WordExtractor(is);
			contents += extractor.getText();
			pw = new PrintWriter(osw, true);
			pw.println(contents.toString());
		} catch (Exception e)
		{
			// 解析失败时按文本流逐行读取
			closeQuietly(is);
			closeQuietly(osw);
			closeQuietly(fos);
			if (f != null) f.delete();
			f = null;
			try {
				is = new FileInputStream(doc);
				isr = new InputStreamReader(is);
				String line = null;
				br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					// Lines are joined with no separator, so line breaks are lost and the last
					// word of one line runs into the first word of the next.
					contents += line;
				}
				f = File.createTempFile(doc.getName(), ".txt");
				fos = new FileOutputStream(f);
				osw = new OutputStreamWriter(fos);
				pw = new PrintWriter(osw, true);
				pw.println(contents.toString());
			} catch (Exception e1) {
				Log.debugLog(DocToTxt.class.getName(), e1.getMessage());
			}
		} finally {
			// One try covers every close, so an IOException from one close skips the closes after
			// it.
			try {
				if (is != null) is.close();
				if (pw != null) pw.close();
				if (osw != null) osw.close();
				if (fos != null) fos.close();
				if (br != null) br.close();
				if (isr != null) isr.close();
			} catch (IOException e) {
			}
		}
		return f;
	}

	/**
	 * Closes c, ignoring null and any IOException.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
