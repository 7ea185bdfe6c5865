/*
 * Checks the language resources in sys_pub_i18n and the I18nInitializer cache. Adds and updates
 * reach the cache at once, while a row inserted directly is served only after a refresh, which
 * also stores the sc:message tags found in pages under the web folder. The second test sets
 * admin's language to en-us and switches on the in-memory openi18n flag to show the same message
 * before and after translation. Both tests undo their changes in finally, refreshing the cache,
 * resetting the flag and the user's language, and deleting test rows.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.initializer.lang.I18nInitializer;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.Test;

public class SysPubI18nActorTest {

	@Test
	public void languageResourcesAreQueriedAddedUpdatedDeletedAndRefreshed() throws Exception {
		start();
		login("admin", "admin123");
		// The temporary page lives in the web folder and is deleted in finally even if an
		// assertion fails.
		File page = new File(FileUtil.getContextRealPath(), "zz_title.jsp");
		try {
			// With qType 2, the langText filter returns these two codes.
			PkgUtil found = post("pcmc", "i18n", "query", "qType", "2", "langText", "Operation");
			StringBuilder codes = new StringBuilder();
			for (Object r : found.getRspData().getChildren("Record")) codes.append(((Element) r).getChildText("code")).append(' ');
			assertEquals("PCMC_ERROR_014 PCMC_INFO_009 ", codes.toString());

			assertEquals("200", post("pcmc", "i18n", "add", "code", "ZZ_A", "langDefault", "默认", "langENUS", "Hello").getRspDataStr("retCode"));
			// last_update_user is taken from the logged-in user.
			assertEquals("Hello admin", value("select concat(lang_enus, ' ', last_update_user) from sys_pub_i18n where code = 'ZZ_A'"));
			assertEquals("Hello", I18nInitializer.getI18n("ZZ_A").getLangENUS());
			// An add without a code fails with this message.
			assertEquals("新增失败！", post("pcmc", "i18n", "add", "langDefault", "no code").getRspDataStr("retMessage"));

			assertEquals("200", post("pcmc", "i18n", "update", "code", "ZZ_A", "langDefault", "默认", "langENUS", "Hi").getRspDataStr("retCode"));
			assertEquals("Hi", I18nInitializer.getI18n("ZZ_A").getLangENUS());

			execute("insert into sys_pub_i18n (code, lang_default) values ('ZZ_B', 'b')");
			// A directly inserted row is absent from the cache until a refresh.
			assertNull(I18nInitializer.getI18n("ZZ_B"));
			// the refresh also stores the message tags of the pages
			Files.write(page.toPath(), "<sc:message code=\"ZZ_TITLE\" default=\"标题\"/>".getBytes("UTF-8"));
			assertEquals("200", post("pcmc", "i18n", "refresh").getRspDataStr("retCode"));
			assertEquals("b", I18nInitializer.getI18n("ZZ_B").getLangDefault());
			assertEquals("标题", I18nInitializer.getI18n("ZZ_TITLE").getLangDefault());

			// The page is deleted before the rows, so the refresh in finally does not store
			// ZZ_TITLE again.
			page.delete();
			assertEquals("200", post("pcmc", "i18n", "delete", new Element("code").setText("ZZ_A"), new Element("code").setText("ZZ_B"),
					new Element("code").setText("ZZ_TITLE")).getRspDataStr("retCode"));
			assertEquals("0", value("select count(*) from sys_pub_i18n where code like 'ZZ%'"));
			assertNull(I18nInitializer.getI18n("ZZ_A"));
		} finally {
			page.delete();
			execute("delete from sys_pub_i18n where code like 'ZZ%'");
			// The refresh drops the deleted ZZ entries from the cache.
			post("pcmc", "i18n", "refresh");
		}
	}

	@Test
	public void messagesAreTranslatedToTheUsersLanguageWhenI18nIsOn() throws Exception {
		start();
		// The flag element is changed in place, and finally puts it back to false.
		Element flag = BimisConf.getElement("/config/bimisconfig/openi18n");
		try {
			// The language is set before logging in, and the login follows it.
			execute("update pcmc_user set i18ncode = 'en-us' where usercode = 'admin'");
			login("admin", "admin123");
			// The existing row makes both addHoliday calls fail with the duplicate-date message.
			execute("insert into pcmc_holiday (calendar_date, oper_type) values ('2030-02-01', 'M')");
			PkgUtil off = post("pcmc", "holiday", "addHoliday", "calendarDate", "2030-02-01", "dateType", "WD");
			// With i18n off, the default text is returned although the user's language is en-us.
			assertEquals("该日期配置已存在", off.getRspDataStr("retMessage"));
			flag.setText("true");
			PkgUtil on = post("pcmc", "holiday", "addHoliday", "calendarDate", "2030-02-01", "dateType", "WD");
			assertEquals("The date is already configured", on.getRspDataStr("retMessage"));
		} finally {
			flag.setText("false");
			execute("update pcmc_user set i18ncode = null where usercode = 'admin'");
			execute("delete from pcmc_holiday");
		}
	}
}
