/*
 * Calls PlatformBaseService directly, as another system would after start and login. It pushes
 * departments, users, role grants, role menus and resource grants as JSON, and checks the returned
 * counts and the resulting rows. The calls shown return counts of handled items, or -1 for input
 * the service rejects: malformed JSON, a duplicate grant, or a string roleid in the menu batch. It
 * is one test because later steps use the departments, users and role 95 made earlier. The finally
 * block closes the root session and deletes every gw user, role 95's rows, the two departments and
 * resource 9501.
 */
package com.valbetor.funcpub.service.gw;

import static com.valbetor.funcpub.Packages.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.valbetor.jraf.services.JrafSession;

import org.junit.Test;

/** The service is called by another system, as that caller would: after start-up, logged in. */
public class PlatformBaseServiceTest {

	private static String roles(String where) throws Exception {
		// Lists grants as roleid:usercode, sorted by role and then by code and joined with commas.
		// For example, gw01 holding roles 1 and 95 gives "1:gw01,95:gw01". where is added to the
		// SQL as given.
		return value("select group_concat(ur.roleid, ':', u.usercode order by ur.roleid, u.usercode) from pcmc_user_role ur join pcmc_user u on u.userid = ur.userid where " + where);
	}

	@Test
	public void usersDepartmentsAndGrantsArePushed() throws Exception {
		start();
		login("admin", "admin123");
		PlatformBaseService gw = new PlatformBaseService("pcmc");
		try {
			assertEquals(2, gw.addOrUpdateDepts("[{\"deptcode\":\"0101\",\"pdeptcode\":\"0001\",\"deptname\":\"一部\",\"levelp\":\"2\",\"corpcode\":\"0000\"},"
					+ "{\"deptcode\":\"0102\",\"pdeptcode\":\"0101\",\"deptname\":\"二部\",\"levelp\":\"3\",\"corpcode\":\"0000\"}]"));
			// A single object, not an array, updates 0102 in place. Moved under 0001, its orgseq
			// becomes .0001.0102.
			assertEquals(1, gw.addOrUpdateDepts("{\"deptcode\":\"0102\",\"pdeptcode\":\"0001\",\"deptname\":\"二部(改)\",\"levelp\":\"2\"}"));
			assertEquals("二部(改) .0001.0102.", value("select concat(deptname, ' ', orgseq) from pcmc_dept where deptcode = '0102'"));
			assertEquals(-1, gw.addOrUpdateDepts("[{"));
			Long dept = gw.getDeptidByDeptcode("0101");

			assertEquals(2, gw.addOrUpdateUsers("[{\"usercode\":\"gw01\",\"username\":\"甲\",\"deptcode\":\"0101\",\"corpcode\":\"0000\"},"
					+ "{\"usercode\":\"gw02\",\"username\":\"乙\",\"deptcode\":\"0101\",\"corpcode\":\"0000\"}]"));
			// An unknown department code still updates the user but leaves deptid null. corpcode
			// keeps the 0000 from the first push, and gw01 got the default pagesize 10.
			assertEquals(1, gw.addOrUpdateUsers("[{\"usercode\":\"gw02\",\"username\":\"乙(改)\",\"deptcode\":\"nodept\"}]"));
			assertEquals("甲 " + dept + " 10", value("select concat(username, ' ', deptid, ' ', pagesize) from pcmc_user where usercode = 'gw01'"));
			assertEquals("乙(改) - 0000", value("select concat(username, ' ', coalesce(deptid, '-'), ' ', corpcode) from pcmc_user where usercode = 'gw02'"));
			assertNull(gw.getUseridByUsercode("nobody"));

			// roles: a second grant of the same role fails and is rolled back; override replaces
			assertEquals(1, gw.gantUserRoles("gw01", asList("95"), false));
			assertEquals(-1, gw.gantUserRoles("gw01", asList("96", "95"), false));
			assertEquals("95:gw01", roles("u.usercode = 'gw01'"));
			// override true replaces all of gw01's roles with role 1.
			assertEquals(1, gw.gantUserRoleBatch("[{\"usercode\":\"gw01\",\"roleid\":[\"1\"]}]", true));
			// Without override, role 95 gains both users. The batch with override then leaves gw02
			// as its only holder, and the ungrant removes that grant.
			assertEquals(2, gw.gantRoleUsers(95L, asList("gw01", "gw02"), false));
			assertEquals(1, gw.gantRoleUsers("[{\"roleid\":\"95\",\"usercode\":[\"gw02\"]}]", true));
			assertEquals("95:gw02", roles("ur.roleid = 95"));
			assertEquals(1, gw.unGantUserRoles("[{\"usercode\":\"gw02\",\"roleid\":[\"95\"]}]"));
			assertEquals("1:gw01", roles("u.usercode like 'gw%'"));

			// menus: the single call replaces, the batch adds; the batch wants a number for roleid
			assertEquals(2, gw.gantRoleMenus(95L, asList("1", "2")));
			assertEquals(1, gw.gantRoleMenus(95L, asList("3")));
			assertEquals(1, gw.gantRoleMenuBatch("[{\"roleid\":95,\"menuid\":[\"4\"]}]"));
			assertEquals(-1, gw.gantRoleMenuBatch("[{\"roleid\":\"95\",\"menuid\":[\"5\"]}]"));
			assertEquals("3,4", value("select group_concat(menuid order by menuid) from pcmc_role_menu where roleid = 95"));

			// resources: privtp 1 for a user, 2 for a role
			String gw01 = String.valueOf(gw.getUseridByUsercode("gw01"));
			assertEquals(1, gw.gantUserResources("[{\"usercode\":\"gw01\",\"rescid\":\"9501\"}]"));
			assertEquals(1, gw.gantRoleResources("[{\"roleid\":95,\"rescid\":\"9501\"}]"));
			// Both grants land on scgptp 1 for resource 9501: the user row keyed by gw01's id and
			// the role row keyed by 95.
			assertEquals("1:" + gw01 + " 2:95", value("select group_concat(privtp, ':', rlusid order by privtp separator ' ') from sys_base_rspr where scgpid = 9501 and scgptp = '1'"));
			assertEquals(1, gw.unGantRoleResources("[{\"roleid\":\"95\",\"rescid\":[\"9501\"]}]"));
			assertEquals(1, gw.unGantUserResources("[{\"usercode\":\"gw01\",\"rescid\":[\"9501\"]}]"));
			assertEquals("0", value("select count(*) from sys_base_rspr where scgpid = 9501"));

			// deleting disables; a system administrator (gw01 has role 1) is kept
			assertEquals(1, gw.deleteUserByCodes("gw01,gw02"));
			assertEquals(0, gw.deleteUserByIds(gw01));
			assertEquals(0, gw.deleteUserByIds(""));
			assertEquals("gw01:0 gw02:1", value("select group_concat(usercode, ':', disable order by usercode separator ' ') from pcmc_user where usercode like 'gw%'"));
			// Both departments stay in pcmc_dept with disable 1.
			assertEquals(2, gw.deleteDept("0101,0102"));
			assertEquals("2", value("select count(*) from pcmc_dept where deptcode in ('0101', '0102') and disable = '1'"));
		} finally {
			JrafSession.closeCurrentRootSession();
			// Grants are deleted first, because the subquery finds the gw users by code and would
			// find nothing once they are deleted.
			execute("delete from pcmc_user_role where roleid = 95 or userid in (select userid from pcmc_user where usercode like 'gw%')");
			execute("delete from pcmc_user where usercode like 'gw%'");
			execute("delete from pcmc_dept where deptcode in ('0101', '0102')");
			execute("delete from pcmc_role_menu where roleid = 95");
			execute("delete from sys_base_rspr where scgpid = 9501");
		}
	}
}
