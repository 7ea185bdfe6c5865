/*
 * Loads a properties file from a filesystem path and decodes it as UTF-8. A missing or unreadable
 * file is logged rather than thrown, so the caller gets back an empty or partly filled Properties
 * object.
 */
package com.valbetor.funcpub.util;

import com.valbetor.jraf.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("all")
public final class PropertiesUtils {
	private static Logger logger = LoggerFactory.getLogger(PropertiesUtils.class);

	private PropertiesUtils() {

	}

	/**
	 * 通过文件路径加载Properties文件
	 * 
	 * @return Properties
	 */
	public static java.util.Properties getProperties(String path) {
		java.io.FileInputStream fis = null;
		java.io.InputStreamReader isr = null;
		// A path that StringUtil treats as null or empty is rejected with an exception instead of
		// being logged.
		if (StringUtil.isNullOrEmpty(path)) {
			throw new java.lang.IllegalArgumentException("资源文件路径不能为空！");
		}
		Properties prop = new Properties();
		try {
			fis = new FileInputStream(path);
			isr = new InputStreamReader(fis, "UTF-8");
			prop.load(isr);
		} catch (FileNotFoundException e) {
			logger.error("文件{}不存在！", path);
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error("读取文件{}接口异常！", path);
			logger.error(e.getMessage());
		} finally {
			// Failures while closing the streams are swallowed, so they cannot replace the
			// Properties already loaded.
			try {
				if (fis != null) {
					fis.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {

			}
		}
		return prop;
	}
}
