/*
 * Checks that a logged-in role reaches the function-method actions only as far as its role-menu
 * rows allow. setUp seeds three roles, two menus, one user and one method T_M under menu 901;
 * loginAs points the user's default role at one role before logging in, and rename posts the
 * update that the permission rules guard.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.crypto.MD5;
import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RoleInterceptTest {

	@Before
	public void setUp() throws Exception {
		start();
		tearDown();
		execute("insert into pcmc_role (roleid, rolename, roletp) values (901, '只可新增', '2'), (902, '无此页', '2'), (903, '管理员', '1')");
		execute("insert into pcmc_menu (menuid, menuname, linkurl) values (901, '功能方法', 'pcmc/func/funcMethod.jsp'), (902, '其他', 'pcmc/other/other.jsp')");
		execute("insert into pcmc_role_menu (rolemenuid, roleid, menuid, permis) values (9901, 901, 901, '1'), (9902, 902, 902, '0_1_2_3')");
		MD5 md5 = new MD5();
		// The stored password is md5 of the user code followed by md5 of the plain password, so
		// logging in with func123 matches it.
		execute("insert into pcmc_user (userid, usercode, username, userpwd, corpcode, deptid, disable, frozen, lastuppsdate) values (901, 'func01', '测试', ?, '0000', 1, '0', '0', now())",
				md5.encrypt("func01" + md5.encrypt("func123")));
		execute("insert into pcmc_func_method (corpcode, method_code, method_name, method_type, method_menuid) values ('0000', 'T_M', '旧名', 'menu', 901)");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from pcmc_role where roleid in (901, 902, 903)");
		execute("delete from pcmc_menu where menuid in (901, 902)");
		execute("delete from pcmc_role_menu where rolemenuid in (9901, 9902)");
		// The doubled backslash reaches SQL as T\_%, so the underscore is literal and only codes
		// starting with T_ are removed.
		execute("delete from pcmc_func_method where method_code like 'T\\_%'");
		execute("delete from pcmc_user where userid = 901");
		execute("delete from pcmc_user_login where userid = 901");
	}

	private void loginAs(int role) throws Exception {
		execute("update pcmc_user set defaultrole = ? where userid = 901", role);
		login("func01", "func123");
	}

	private PkgUtil rename() throws Exception {
		return post("pcmc", "funcMethod", "updateFuncMethod", "methodCode", "T_M", "methodName", "新名", "pType", "menu", "pmenuid", "901");
	}

	@Test
	public void aRoleRunsOnlyTheActionTypesItsMenuPermits() throws Exception {
		loginAs(901);
		PkgUtil query = post("pcmc", "funcMethod", "queryFuncMethod", "methodCode", "T_M");
		// Result 0 means the query ran: role 901's permis '1' admits it, while the update below is
		// refused with -2 and leaves the name as it was.
		assertEquals("0", query.getResult());
		assertEquals("旧名", query.getRspData().getChild("Record").getChildText("methodName"));
		PkgUtil refused = rename();
		assertEquals("-2", refused.getResult());
		assertEquals("您没有此操作的权限，请联系管理员!", refused.getErrorMsg().get(0));
		assertEquals("旧名", value("select method_name from pcmc_func_method where method_code = 'T_M'"));
		// rules are read again before each guarded action: permis 1_2 lets updates through
		execute("update pcmc_role_menu set permis = '1_2' where rolemenuid = 9901");
		assertEquals("200", rename().getRspDataStr("retCode"));
		assertEquals("新名", value("select method_name from pcmc_func_method where method_code = 'T_M'"));
	}

	@Test
	public void aRoleWithoutThePageIsRefusedAndAnAdministratorRoleIsNot() throws Exception {
		loginAs(902);
		// Role 902 has the full permis 0_1_2_3, but only on menu 902, whose link is another page,
		// so the query is refused; role 903, of roletp 1, has no role-menu rows and still updates.
		assertEquals("-2", post("pcmc", "funcMethod", "queryFuncMethod", "methodCode", "T_M").getResult());
		loginAs(903);
		assertEquals("200", rename().getRspDataStr("retCode"));
		assertEquals("新名", value("select method_name from pcmc_func_method where method_code = 'T_M'"));
	}
}
