/*
 * Stand-in for the maker's framework (jraf): message texts by code. With i18n on (config.xml
 * openi18n) the text comes from the module's language resources (sys_pub_i18n, loaded at start-up
 * by its I18nInitializer) in the current user's language; otherwise, or for an unknown code, null.
 */
package com.valbetor.jraf.lang;

import com.valbetor.funcpub.service.lang.SysPubI18nService;
import com.valbetor.jraf.conf.BimisConf;

public class I18nUtil {
	public static String getMessage(String code) {
		if (!BimisConf.isOpenI18n()) return null;
		return new SysPubI18nService((com.valbetor.jraf.db.CommonDao) null).queryI18n(code, null, null);
	}
}
