/*
 * Tests resource groups and grants against two seeded report resources, 9101 and 9102, linked in
 * group 9201. One test drives the group actions. One grants a resource or a group to users and
 * roles and reads the grant lists back. One grants resources to a user and a role and lists what a
 * user reaches directly or through groups and roles. seed runs before each test and reset after
 * it, so every test starts with the same rows and leaves no T9 rows or grants behind.
 */
package com.valbetor.funcpub.priv;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.priv.SysResourseActorTest.codes;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResourceGroupAndGrantTest {

	@Before
	public void seed() throws Exception {
		// Codes start with T9 so the filters below, which match on T9, see only these rows.
		execute("insert into sys_base_resc (rescid, resctp, subsys, resccd, rescna, corpcode) values (9101, '2', 2, 'T9R1', '报表一', '0000'), (9102, '2', 2, 'T9R2', '报表二', '0000')");
		execute("insert into sys_base_rsgp (rsgpid, rsgpna, resctp, subsys, corpcode) values (9201, 'T9组', '2', 2, '0000')");
		execute("insert into sys_base_rsgr (rsgpid, rescid) values (9201, 9101), (9201, 9102)");
	}

	@After
	public void reset() throws Exception {
		execute("delete from sys_base_resc where rescid in (9101, 9102)");
		// Groups added by the tests get generated ids, so they are matched by their T9 name
		// instead.
		execute("delete from sys_base_rsgp where rsgpid = 9201 or rsgpna like 'T9%'");
		execute("delete from sys_base_rsgr where rsgpid = 9201");
		execute("delete from sys_base_rspr where scgpid in (9101, 9102, 9201)");
	}

	/**
	 * The grant query returns granted and ungranted users and roles in one record list, told apart
	 * by listtp. This keeps only the records of the given listtp and joins the field with spaces,
	 * trimmed, so no match gives the empty string.
	 */
	private static String listOf(PkgUtil rsp, String listtp, String field) {
		StringBuilder b = new StringBuilder();
		for (Object o : rsp.getRspData().getChildren("Record")) {
			Element r = (Element) o;
			if (listtp.equals(r.getChildText("listtp"))) b.append(r.getChildText(field)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void groupsAreAddedListedChangedEmptiedAndDeleted() throws Exception {
		start();
		login("admin", "admin123");
		assertEquals("200", post("pcmc", "sysresoursegp", "addRescGroup", "rsgpna", "T9新组", "resctp", "2", "subsys", "2").getRspDataStr("retCode"));
		// The name filter on T9 matches both the new group and the seeded one.
		assertEquals("T9新组 T9组", codes(post("pcmc", "sysresoursegp", "queryGroupList", "looks.rsgpna", "T9", "looks.resctp", "2"), "rsgpna"));
		assertEquals("T9R1 T9R2", codes(post("pcmc", "sysresoursegp", "querySysResourseGpById", "rsgpid", "9201"), "resccd"));
		assertEquals("200", post("pcmc", "sysresoursegp", "updateRescGroup", "rsgpid", "9201", "rsgpna", "T9改名", "resctp", "2", "subsys", "2").getRspDataStr("retCode"));
		assertEquals("T9改名", codes(post("pcmc", "sysresoursegp", "queryRescGroupById", "rsgpid", "9201"), "rsgpna"));
		// an unknown group updates nothing
		assertEquals("300", post("pcmc", "sysresoursegp", "updateRescGroup", "rsgpid", "-1", "rsgpna", "x").getRspDataStr("retCode"));
		// Removing 9101 from the group leaves 9102 as its only member.
		post("pcmc", "sysresoursegp", "deleteRescFromGroup", "rsgpid", "9201", "rescid", "9101");
		assertEquals("9102", value("select group_concat(rescid) from sys_base_rsgr where rsgpid = 9201"));
		String added = value("select rsgpid from sys_base_rsgp where rsgpna = 'T9新组'");
		// Several group ids travel in one comma-separated value, here the new group's id followed
		// by 9201.
		assertEquals("200", post("pcmc", "sysresoursegp", "deleteRsgp", "rsgpid", added + ",9201").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_base_rsgp where rsgpna like 'T9%'"));
	}

	@Test
	public void grantingAResourceOrGroupReplacesItsUsersAndRoles() throws Exception {
		start();
		login("admin", "admin123");
		// An existing grant of 9101 to rlusid 1, which the grant call below replaces rather than
		// keeps.
		execute("insert into sys_base_rspr (rsprid, scgptp, scgpid, privtp, rlusid) values (9301, '1', 9101, '1', 1)");
		// The users and roles to grant travel as extra GrantUser and GrantRole elements; with
		// userflag 3 both kinds are stored, as the privtp check below shows.
		Element users = new Element("GrantUser").setText("2");
		Element role = new Element("GrantRole").setText("2");
		PkgUtil g = post("pcmc", "sysresoursegr", "grantSysResourse", "rescid", "9101", "userflag", "3", "resflag", "1", users, role);
		assertEquals("200", g.getRspDataStr("retCode"));
		// Rows read as privtp:rlusid; the earlier row for rlusid 1 is gone, leaving one row for
		// each granted kind.
		assertEquals("1:2,2:2", value("select group_concat(privtp, ':', rlusid order by privtp) from sys_base_rspr where scgptp = '1' and scgpid = 9101"));
		// flag 1 reads the grants of a single resource and flag 2 those of a group, matching the
		// resflag used when granting.
		PkgUtil q = post("pcmc", "sysresoursegr", "querySysResourseGr", "flag", "1", "rescid", "9101");
		assertEquals("user01", listOf(q, "GrantUser", "usercode"));
		assertEquals("admin", listOf(q, "UNGrantUser", "usercode"));
		assertEquals("2", listOf(q, "GrantRole", "roleid"));
		assertEquals("1", listOf(q, "UNGrantRole", "roleid"));
		// the group: users only
		post("pcmc", "sysresoursegr", "grantSysResourse", "rescid", "9201", "userflag", "1", "resflag", "2", new Element("GrantUser").setText("1"));
		assertEquals("admin", listOf(post("pcmc", "sysresoursegr", "querySysResourseGr", "flag", "2", "rescid", "9201"), "GrantUser", "usercode"));
		// userna filters the ungranted users by name, so only user01 matches.
		assertEquals("user01", codes(post("pcmc", "sysresoursegr", "queryUnGrantUser", "flag", "2", "rescid", "9201", "userna", "普通"), "usercode"));
		// a flag that names neither kind is refused
		assertEquals("[传递系统资源类型失败！]", post("pcmc", "sysresoursegr", "queryUnGrantUser", "flag", "9", "rescid", "9201").getErrorMsg().toString());
	}

	@Test
	public void usersAndRolesGetResourcesDirectlyOrThroughGroupsAndRoles() throws Exception {
		start();
		login("admin", "admin123");
		// user01 (role 2): resource 9101 directly, group 9201 through his role
		post("pcmc", "sysresourcegrant", "addUserGrantResource", "userid", "2", "scgptp", "1", "rspridList", "9101");
		// a list with an id that cannot be stored grants none of its ids
		assertEquals("300", post("pcmc", "sysresourcegrant", "addUserGrantResource", "userid", "2", "scgptp", "1", "rspridList", "9102,T9R2").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_base_rspr where scgpid = 9102"));
		// Role 2 gets group 9201 with scgptp 2, while the user grant above used scgptp 1 for a
		// single resource.
		post("pcmc", "sysresourcegrant", "addRoleGrantResource", "roleId", "2", "scgptp", "2", "rspridList", "9201");
		// T9R1 appears twice for user01, once from the direct grant and once through the group his
		// role holds; T9R2 comes through the group only.
		assertEquals("T9R1 T9R1 T9R2", codes(post("pcmc", "sysresourcegrant", "queryUserRescList", "looks.userCode", "user01", "looks.resccd", "T9"), "resccd"));
		// The same list by user id 2 gives the grant type of each row: 1 for the direct grant and
		// 4 for each row reached through the role's group.
		assertEquals("1 4 4", codes(post("pcmc", "sysresourcegrant", "queryUserRescList", "looks.userCode", "2", "looks.resccd", "T9"), "granttp"));
		assertEquals("T9R1", codes(post("pcmc", "sysresourcegrant", "queryUserRescList", "looks.userCode", "user01", "looks.grantTp", "1"), "resccd"));
		assertEquals("T9R1 T9R2", codes(post("pcmc", "sysresourcegrant", "queryRoleRescList", "looks.roleId", "2", "looks.resctp", "2"), "resccd"));
		// As a single resource only T9R2 is still ungranted to user 2, because T9R1 was granted
		// directly.
		assertEquals("T9R2", codes(post("pcmc", "sysresourcegrant", "queryUserUnGrantResource", "userCode2", "2", "scgptp", "1", "resccd", "T9"), "resccd"));
		assertEquals("", codes(post("pcmc", "sysresourcegrant", "queryRoleUnGrantResource", "looks.roleId2", "2", "scgptp", "1", "looks.resccd", "T9"), "resccd"));
		assertEquals("user01", codes(post("pcmc", "sysresourcegrant", "queryUserListLike", "userCode", "user0"), "usercode"));
		assertEquals("普通用户", codes(post("pcmc", "sysresourcegrant", "queryRoleListLike", "roleCode", "普通"), "rolename"));
		// The lookup returns one row, because the direct user grant is the only rspr row pointing
		// at 9101.
		String rsprid = value("select rsprid from sys_base_rspr where scgpid = 9101");
		assertEquals("200", post("pcmc", "sysresourcegrant", "deleteUserGrantResource", "rsprid", rsprid).getRspDataStr("retCode"));
		// With the direct grant deleted, user01 still reaches both resources, once each, through
		// his role's group.
		assertEquals("T9R1 T9R2", codes(post("pcmc", "sysresourcegrant", "queryUserRescList", "looks.userCode", "user01", "looks.resccd", "T9"), "resccd"));
	}
}
