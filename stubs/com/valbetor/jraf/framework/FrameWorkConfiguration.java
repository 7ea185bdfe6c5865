/* Stand-in for the maker's framework (jraf): framework settings read from the program configuration. */
package com.valbetor.jraf.framework;

import com.valbetor.jraf.conf.BimisConf;

public class FrameWorkConfiguration {

	/** The database type, lower case ("mysql" for MariaDB). */
	public static String getDBType() {
		return BimisConf.getValue("dbtype");
	}
}
