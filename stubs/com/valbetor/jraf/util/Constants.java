/* Stand-in for the maker's framework (jraf): framework paths. */
package com.valbetor.jraf.util;

public class Constants {
	/** The folder of the operation configurations (<sysName>.oprconfig.xml) and sysconfig files. */
	public static final String JRAF_OPR_CONFIG_PATH = FileUtil.getHomePath() + "oprconfig";
}
