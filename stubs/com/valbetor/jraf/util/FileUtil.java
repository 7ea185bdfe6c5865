/* Stand-in for the maker's framework (jraf): the program's home and web folders, and file helpers. */
package com.valbetor.jraf.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FileUtil {
	private static String homePath;
	private static String contextRealPath;

	/**
	 * The folder of the program configuration (config.xml), ending in a separator: the system
	 * property jraf.home where set, else the class-path folder that holds config.xml.
	 */
	public static String getHomePath() {
		if (homePath == null) {
			String home = System.getProperty("jraf.home");
			if (home == null) {
				URL url = FileUtil.class.getClassLoader().getResource("config.xml");
				home = url == null ? "." : new File(url.getPath()).getParent();
			}
			setHomePath(home);
		}
		return homePath;
	}

	public static void setHomePath(String path) {
		homePath = path.endsWith(File.separator) ? path : path + File.separator;
	}

	/** The web root (pages, images); the folder "web" in the home folder unless jraf.web is set. */
	public static String getContextRealPath() {
		if (contextRealPath == null) {
			contextRealPath = System.getProperty("jraf.web", getHomePath() + "web");
		}
		return contextRealPath;
	}

	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) deleteDir(child);
		}
		return dir.delete();
	}
}
