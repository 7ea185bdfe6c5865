/* Stand-in for the maker's framework (jraf): a logger handing on to commons-logging. */
package com.valbetor.jraf.util;

import org.apache.commons.logging.LogFactory;

public class Log {
	private final org.apache.commons.logging.Log log;

	public Log(Class<?> clazz) {
		log = LogFactory.getLog(clazz);
	}

	public Log(String name) {
		log = LogFactory.getLog(name);
	}

	public static void debugLog(String name, String msg) {
		LogFactory.getLog(name).debug(msg);
	}

	public void logError(Object msg) {
		if (msg instanceof Throwable) log.error(((Throwable) msg).getMessage(), (Throwable) msg); else log.error(msg);
	}

	public void logError(Object msg, Throwable t) {
		log.error(msg, t);
	}

	public void logWarn(Object msg) {
		log.warn(msg);
	}

	public void logWarn(Object msg, Throwable t) {
		log.warn(msg, t);
	}

	public void logInfo(Object msg) {
		log.info(msg);
	}

	public void logDebug(Object msg) {
		log.debug(msg);
	}

	public void logDebug(Object msg, Throwable t) {
		log.debug(msg, t);
	}

	public boolean isDebugEnabled() {
		return log.isDebugEnabled();
	}
}
