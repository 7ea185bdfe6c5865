/*
 * Tests the page-privilege actor and the privilege tags. The first test reads the items of page
 * PAGE, saves values for each role with savePagePriv, and reads back what each logged-in user
 * sees. The second test sets user 2's default role and lists its dept and role privileges through
 * the tags actor. reset deletes every saved page value and the default role set here.
 */
package com.valbetor.funcpub.datapriv;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.datapriv.GrantResourceToRoleAndUserTest.codes;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Test;

public class PagePrivilegeAndTagsTest {
	static final String PAGE = "pcmc.pagepriv.sample";

	@After
	public void reset() throws Exception {
		execute("delete from sys_page_priv");
		execute("update pcmc_user set defaultrole = null where userid = 2");
	}

	@Test
	public void itemsOfThePagesAreReadAtStartAndGrantedToRoles() throws Exception {
		start();
		login("admin", "admin123");
		PkgUtil tree = post("pcmc", "pageprivilege", "queryPagePrivTree", "roleid", "2");
		String json = tree.getPkg().getRootElement().getChild("Response").getChildText("Json");
		assertTrue(json, json.contains("\"" + PAGE + "\"") && json.contains("页面权限示例"));
		assertEquals("普通用户,2", tree.getRspDataStr("roleInfo"));
		PkgUtil items = post("pcmc", "pageprivilege", "getPagePrivList", "pageNamespace", PAGE);
		// Items come back in the order custName, btnAdd, btnDel, each with the default value 1.
		assertEquals("custName btnAdd btnDel", codes(items, "privId"));
		assertEquals("1 1 1", codes(items, "privValue"));

		Object[] page = { "systemCode", "pcmc", "pageName", "pagePrivSample", "pageNamespace", PAGE, "roleId", "2" };
		// privData holds id:value pairs split by semicolons. btnDel:1 equals the default and
		// nosuch is not an item, so only btnAdd 0 and custName 2 are stored, as the next query
		// shows.
		assertEquals("200", post("pcmc", "pageprivilege", "savePagePriv", "privData", "btnAdd:0;btnDel:1;custName:2;nosuch:0",
				page[0], page[1], page[2], page[3], page[4], page[5], page[6], page[7]).getRspDataStr("retCode"));
		assertEquals("btnAdd 0,custName 2", value("select group_concat(concat_ws(' ', priv_id, priv_value) order by priv_id) from sys_page_priv where role_id = 2"));
		// the default value 1 is kept by having no row
		post("pcmc", "pageprivilege", "savePagePriv", "privData", "custName:1", page[0], page[1], page[2], page[3], page[4], page[5], page[6], page[7]);
		// Saving custName:1 drops custName's row but keeps btnAdd's, so a save changes only the
		// items it names.
		assertEquals("btnAdd", value("select group_concat(priv_id) from sys_page_priv"));
		// A roleId that is not a number fails the save, and btnDel stays 1 in the reads below.
		assertEquals("授权失败！", post("pcmc", "pageprivilege", "savePagePriv", "privData", "btnDel:0", page[0], page[1], page[2], page[3], page[4], page[5], "roleId", "x").getRspDataStr("retMessage"));

		// a value saved for and read by one role, or a failed save, leaves the defaults of the others (no refresh between)
		post("pcmc", "pageprivilege", "savePagePriv", "privData", "custName:0", page[0], page[1], page[2], page[3], page[4], page[5], "roleId", "1");
		assertEquals("0 1 1", codes(post("pcmc", "pageprivilege", "getPagePrivList", "pageNamespace", PAGE), "privValue"));
		login("user01", "user123");
		// The values follow the item order. admin sees the custName 0 saved for role 1, giving "0
		// 1 1". user01 sees the btnAdd 0 saved for role 2, giving "1 0 1".
		assertEquals("1 0 1", codes(post("pcmc", "pageprivilege", "getPagePrivList", "pageNamespace", PAGE), "privValue"));
		assertEquals("200", post("pcmc", "pageprivilege", "refreshPagePriv").getRspDataStr("retCode"));
	}

	@Test
	public void tagsListThePrivilegesOfTheUsersDefaultRole() throws Exception {
		start();
		// User id 2 logs in as user01, so its default role 2 decides what the tags return.
		execute("update pcmc_user set defaultrole = 2 where userid = 2");
		login("user01", "user123");
		// sysCD takes a comma-separated list of system codes.
		assertEquals("0001", codes(post("pcmc", "privilegetags", "queryPrivilegeResource", "privType", "dept", "sysCD", "pcmc,bdss"), "privCode"));
		assertEquals("2", codes(post("pcmc", "privilegetags", "queryPrivilegeResource", "privType", "role", "sysCD", "pcmc"), "privCode"));
	}
}
