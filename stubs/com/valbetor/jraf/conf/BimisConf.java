/*
 * Stand-in for the maker's framework (jraf): the program configuration, config.xml in the home
 * folder (<config><bimisconfig>...</bimisconfig><pcmcconfig>...</pcmcconfig></config>).
 */
package com.valbetor.jraf.conf;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class BimisConf {
	private static Document config;

	public static synchronized Document getConfig() {
		if (config == null) config = JDomUtil.getDocument(new File(FileUtil.getHomePath() + "config.xml"));
		return config;
	}

	/** The element at an absolute path (/config/bimisconfig/...), or null. */
	public static Element getElement(String path) {
		return JDomUtil.find(getConfig(), path);
	}

	public static String getValue(String name) {
		Element e = getElement("/config/bimisconfig/" + name);
		return e == null ? null : e.getTextTrim();
	}

	private static boolean flag(String name) {
		return "true".equalsIgnoreCase(getValue(name));
	}

	public static boolean isSSOLogin() {
		return flag("ssologin");
	}

	public static boolean isDebug() {
		return flag("debug");
	}

	public static boolean isOpenI18n() {
		return flag("openi18n");
	}

	public static String getDefaultCorpcode() {
		return getValue("defaultcorpcode");
	}

	/** The temp folder, ending in a separator: callers append the file name. */
	public static String getTempPath() {
		return FileUtil.getHomePath() + getValue("temppath") + File.separator;
	}
}
