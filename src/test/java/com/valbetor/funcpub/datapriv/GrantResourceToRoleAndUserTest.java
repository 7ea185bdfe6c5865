/*
 * Drives the grant-resource actors through posted requests and checks the replies and the
 * sys_priv_assign rows they leave. The role test lists privilege types, moves a subsystem
 * privilege from the ungranted page to the granted one and back, then sends a bad pubResource. A
 * second test grants a disabled department to role 2 and shows it is still left out of the granted
 * list. The user test makes the same round trip with priv_entity resources. Every post follows a
 * login as admin, and reset runs after each test to delete the rows the tests write.
 */
package com.valbetor.funcpub.datapriv;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class GrantResourceToRoleAndUserTest {

	/**
	 * Joins the text of child field of each Record in the response data with single spaces, in
	 * response order. Records gua and gub give "gua gub", and no records give "". A record without
	 * that child adds "null", because JDOM's getChildText returns null then.
	 */
	static String codes(PkgUtil rsp, String field) {
		StringBuilder b = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) b.append(((Element) r).getChildText(field)).append(' ');
		return b.toString().trim();
	}

	/**
	 * sys_priv_assign is emptied outright, so the count of 0 a test checks after revoking is not
	 * raised by grants an earlier test left.
	 */
	@After
	public void reset() throws Exception {
		execute("delete from sys_priv_assign");
		execute("delete from sys_role_priv where privcd = '0901'");
		execute("delete from pcmc_dept where deptid = 901");
		execute("delete from sys_priv_entity where entity_code in ('gua', 'gub')");
	}

	@Test
	public void privilegesOfARoleAreListedGrantedAndRevoked() throws Exception {
		start();
		login("admin", "admin123");
		// Name/value pairs reused for the granted and the ungranted page, so both lists are read
		// for role 2, public subsystem resources and the first page of ten.
		Object[] subsys = { "roleid", "2", "privType", "subsys", "pubResource", "yes", "pageNo", "1", "pageSize", "10", "qName", "" };
		String types = post("pcmc", "grantresourcetorole", "getPrivTypeListToJson", "roleid", "2", "pubResource", "yes").getRspDataStr("jsonDataStr");
		// For a role the types include subsys and dept but not priv_entity. The user configs in
		// the user test show the reverse.
		assertTrue(types, types.contains("\"subsys\"") && types.contains("\"dept\"") && !types.contains("priv_entity"));
		// the resource and assignment of a type (non-public classes) as pcmc-sysconfig.xml gives them
		assertTrue(types, types.contains("\"resource\":{\"resourceCode\":\"deptcode\",\"resourceName\":\"deptname\",\"tableName\":\"pcmc_dept\"}"));
		assertTrue(codes(post("pcmc", "grantresourcetorole", "getPrivTypeList", "roleid", "2"), "privType").contains("subsys"));
		String ungranted = post("pcmc", "grantresourcetorole", "getRoleUnGrantedPrivilegeListPage", subsys).getRspDataStr("jsonDataStr");
		assertTrue(ungranted, ungranted.contains("privCode\":\"bdss") && ungranted.contains("privCode\":\"pcmc"));

		String bdss = "[{\"subsysCode\":\"pcmc\",\"privType\":\"subsys\",\"privCode\":\"bdss\"}]";
		// The hint is read from Response/Hint under the package root, not from the response data.
		// resources is a JSON array with one subsysCode/privType/privCode object for each resource
		// granted.
		assertEquals("授权成功！", post("pcmc", "grantresourcetorole", "GrantResourceToRole", "roleid", "2", "privType", "subsys", "pubResource", "yes", "resources", bdss).getPkg().getRootElement().getChild("Response").getChildText("Hint"));
		// For a role the assignee is the role id "2". A user grant, further down, stores the user
		// code instead.
		assertEquals("2", value("select assignee from sys_priv_assign where priv_code = 'bdss' and priv_type = 'subsys'"));
		String granted = post("pcmc", "grantresourcetorole", "getRoleGrantedPrivilegeListPage", subsys).getRspDataStr("jsonDataStr");
		assertTrue(granted, granted.contains("privCode\":\"bdss") && !granted.contains("privCode\":\"pcmc"));
		ungranted = post("pcmc", "grantresourcetorole", "getRoleUnGrantedPrivilegeListPage", subsys).getRspDataStr("jsonDataStr");
		// Granting moves bdss out of the ungranted page while pcmc stays there, so each privilege
		// appears in only one of the two lists.
		assertTrue(ungranted, !ungranted.contains("privCode\":\"bdss") && ungranted.contains("privCode\":\"pcmc"));
		post("pcmc", "grantresourcetorole", "revokeResourceToRole", "roleid", "2", "privType", "subsys", "pubResource", "yes", "resources", bdss);
		// Revoke takes the same resources JSON as the grant. A count of 0 shows that the single
		// row the grant made is gone.
		assertEquals("0", value("select count(*) from sys_priv_assign"));

		// only "yes" or "no" says whose resources are meant
		PkgUtil bad = post("pcmc", "grantresourcetorole", "getRoleGrantedPrivilegeListPage", "roleid", "2", "privType", "subsys", "pubResource", "x", "pageNo", "1", "pageSize", "10");
		assertTrue(bad.getErrorMsg().toString(), bad.getErrorMsg().toString().contains("参数pubResource错误"));
	}

	@Test
	public void departmentPrivilegesLeaveOutDisabledDepartments() throws Exception {
		start();
		login("admin", "admin123");
		// Department 901 (code 0901) has disable '1' and sits under department 1. The
		// sys_role_priv row then grants it to role 2 as a dept privilege, with privcd equal to its
		// code.
		execute("insert into pcmc_dept (deptid, corpcode, deptcode, deptname, pdeptid, disable, orgseq) values (901, '0000', '0901', '停用部门', 1, '1', '.0001.0901.')");
		execute("insert into sys_role_priv (privcd, roleid, corpcode, subsys_code, priv_type) values ('0901', 2, '0000', 'pcmc', 'dept')");
		String granted = post("pcmc", "grantresourcetorole", "getRoleGrantedPrivilegeListPage", "roleid", "2", "privType", "dept", "pubResource", "no",
				"pageNo", "1", "pageSize", "10", "qName", "").getRspDataStr("jsonDataStr");
		// "0001" comes from role 2's seed grants. The granted but disabled 0901 must not appear in
		// the list at all.
		assertTrue(granted, granted.contains("\"0001\"") && !granted.contains("0901"));
	}

	@Test
	public void privilegesOfAUserAreListedGrantedAndRevoked() throws Exception {
		start();
		// The exact "gua gub" asserted below holds only if these two bdss entities are the only
		// priv_entity rows; reset deletes them by code.
		execute("insert into sys_priv_entity (corpcode, entity_code, system_code, entity_name) values ('0000', 'gua', 'bdss', '甲'), ('0000', 'gub', 'bdss', '乙')");
		login("admin", "admin123");
		String configs = post("pcmc", "grantresourcetouser", "getAllConfigs").getRspDataStr("jsonDataStr");
		assertTrue(configs, configs.contains("\"priv_entity\"") && !configs.contains("\"subsys\""));
		String types = codes(post("pcmc", "grantresourcetouser", "getPrivTypeList"), "privType");
		assertTrue(types, types.contains("priv_entity") && !types.contains("subsys"));
		Object[] granted = { "userId", "2", "privType", "priv_entity", "subsysCode", "pcmc", "qName", "", "pageNum", "1" };
		// The ungranted page takes the same values under names ending in 1 (userid1, privType1,
		// subsysCode1, qName1). pageNum keeps its name on both pages.
		Object[] ungranted = { "userid1", "2", "privType1", "priv_entity", "subsysCode1", "pcmc", "qName1", "", "pageNum", "1" };
		assertEquals("gua gub", codes(post("pcmc", "grantresourcetouser", "getUserUnGrantedPrivilegeListPage", ungranted), "privCode"));

		String gua = "[{\"subsysCode\":\"pcmc\",\"privType\":\"priv_entity\",\"privCode\":\"gua\"}]";
		post("pcmc", "grantresourcetouser", "GrantResourceToUser", "userId", "2", "privType", "priv_entity", "subsysCode", "pcmc", "resources", gua);
		// The user with id 2 is stored under its code, user01, not under the id.
		assertEquals("user01", value("select assignee from sys_priv_assign where priv_code = 'gua'"));
		assertEquals("gua", codes(post("pcmc", "grantresourcetouser", "getUserGrantedPrivilegeListPage", granted), "privCode"));
		assertEquals("gub", codes(post("pcmc", "grantresourcetouser", "getUserUnGrantedPrivilegeListPage", ungranted), "privCode"));
		post("pcmc", "grantresourcetouser", "revokeResourceToUser", "userId", "2", "privType", "priv_entity", "subsysCode", "pcmc", "resources", gua);
		assertEquals("0", value("select count(*) from sys_priv_assign"));
		// no such user
		assertEquals("[授权失败！！For input string: \"x\"]", post("pcmc", "grantresourcetouser", "GrantResourceToUser", "userId", "x", "privType", "priv_entity", "subsysCode", "pcmc", "resources", gua).getErrorMsg().toString());
	}
}
