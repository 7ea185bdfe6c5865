package com.valbetor.funcpub.org;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeptUserManagerPublicTest {

	@Before
	public void setUp() throws Exception {
		start();
		clean();
		login("admin", "admin123");
	}

	@After
	public void clean() throws Exception {
		execute("delete from pcmc_user where usercode like 'tp%'");
		execute("delete from pcmc_dept where deptcode like 'P0%'");
		execute("delete from pcmc_dept_manager where deptcode like 'P0%' or usercode like 'tp%'");
	}

	@Test
	public void departmentsAndUsersThroughThePublicOperation() throws Exception {
		PkgUtil added = post("pcmc", "deptusermanagerpublic", "addDept", "deptid", "1", "orgseq", ".0001.", "levelp", "2",
				"deptcode", "P01", "deptname", "公共", "username", "普通用户", "manager_usercode", "user01,admin");
		assertEquals("200", added.getRspDataStr("retCode"));
		assertEquals(".0001.P01.|user01", value("select concat(orgseq, '|', linkman) from pcmc_dept where deptcode = 'P01'"));
		assertEquals("admin,user01", value("select group_concat(usercode order by usercode) from pcmc_dept_manager where deptcode = 'P01'"));
		assertEquals("已存在机构代码：P01", post("pcmc", "deptusermanagerpublic", "addDept", "deptid", "1", "deptcode", "P01")
				.getRspDataStr("retMessage"));
		assertEquals("找不到联系人：无此人", post("pcmc", "deptusermanagerpublic", "addDept", "deptid", "1", "deptcode", "P02",
				"username", "无此人").getRspDataStr("retMessage"));
		String p01 = value("select deptid from pcmc_dept where deptcode = 'P01'");
		assertTrue(post("pcmc", "deptusermanagerpublic", "getDeptUserData", "id", "1", "level", "1").getRspDataStr("deptusertree")
				.contains("[P01]公共"));
		assertEquals("user01,admin", post("pcmc", "deptusermanagerpublic", "getDeptById", "deptid", p01).getRspData()
				.getChild("Record").getChildText("manager_usercode"));

		assertEquals("200", post("pcmc", "deptusermanagerpublic", "addUser", "usercode", "tp01", "username", "公", "deptid", p01,
				"jraf_password", "pw", "manager", "1").getRspDataStr("retCode"));
		String tp01 = value("select userid from pcmc_user where usercode = 'tp01'");
		assertEquals(1, post("pcmc", "deptusermanagerpublic", "getUserByDeptid", "deptid", p01).getRspData().getChildren("Record").size());
		assertEquals("success", post("pcmc", "deptusermanagerpublic", "deleteUser", "userids", tp01).getRspDataStr("msg"));
		assertNull(value("select usercode from pcmc_dept_manager where usercode = 'tp01'"));
		assertEquals("success", post("pcmc", "deptusermanagerpublic", "deleteDept", "deptcds", "P01").getRspDataStr("msg"));
		assertEquals("1", value("select disable from pcmc_dept where deptcode = 'P01'"));
	}
}
