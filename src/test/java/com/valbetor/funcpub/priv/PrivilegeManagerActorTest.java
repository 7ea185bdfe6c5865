/*
 * Exercises the privilege-manager actions for the pcmc subsystem. It lists subsystems and
 * privilege types, grants the userdept datum 0001 to two users, cancels one grant, reads the
 * granted and ungranted users, then checks the outcome through PrivilegeService directly. It goes
 * on to grant a subsys datum to a role and to list the privilege data an administrator sees. reset
 * empties sys_priv_assign after the test, since that table is where the grants are written.
 */
package com.valbetor.funcpub.priv;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.priv.SysResourseActorTest.codes;
import static org.junit.Assert.*;

import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.jraf.services.JrafSession;

import org.junit.After;
import org.junit.Test;

public class PrivilegeManagerActorTest {

	@After
	public void reset() throws Exception {
		execute("delete from sys_priv_assign");
	}

	@Test
	public void privilegesOfAConfiguredTypeAreGrantedListedAndCancelled() throws Exception {
		start();
		login("admin", "admin123");
		// the subsystems that have privilege types (oprconfig/pcmc-sysconfig.xml, read at start-up)
		assertEquals("pcmc", codes(post("pcmc", "privilegemanager", "getSubsysList"), "shortname"));
		String types = post("pcmc", "privilegemanager", "getPrivTypeList", "subsysCode", "pcmc").getRspDataStr("jsonDataStr");
		assertTrue(types, types.contains("\"userdept\"") && types.contains("\"subsys\""));
		assertEquals("user", post("pcmc", "privilegemanager", "queryPrivGrant", "subsysCode", "pcmc", "privType", "userdept").getRspDataStr("privGrant"));

		// Request pairs shared by the userdept calls. They are passed element by element so that
		// each call can put its own user fields first.
		Object[] dept = { "subsysCode", "pcmc", "privType", "userdept", "privCode", "0001" };
		assertEquals("success", post("pcmc", "privilegemanager", "managerAccredit", "userCodes", "admin,user01", dept[0], dept[1], dept[2], dept[3], dept[4], dept[5]).getRspDataStr("msg"));
		assertEquals("admin,user01", value("select group_concat(assignee order by assignee) from sys_priv_assign where priv_code = '0001' and subsys_code = 'pcmc' and priv_type = 'userdept'"));
		post("pcmc", "privilegemanager", "cancelAcredit", "userCodes", "admin", dept[0], dept[1], dept[2], dept[3], dept[4], dept[5]);
		// Once admin is cancelled, user01 is the only granted user and admin moves to the
		// ungranted list.
		assertEquals("user01", codes(post("pcmc", "privilegemanager", "queryAccreditUser", "username", "", dept[0], dept[1], dept[2], dept[3], dept[4], dept[5]), "assigneeCode"));
		assertEquals("admin", codes(post("pcmc", "privilegemanager", "queryUnAccreditUser", "username", "", dept[0], dept[1], dept[2], dept[3], dept[4], dept[5]), "assigneeCode"));
		// user01 holds the department 0001, not 0002
		try {
			// The service is called outside any request; finally closes the current root session
			// once these direct checks are done, even when they fail.
			PrivilegeService service = new PrivilegeServiceManager("pcmc", "userdept").getPrivilegeService();
			// Both results are joined into one string, so a single assertion shows which of the
			// two checks differs.
			assertEquals("true false", service.isPermited(new PrivilegeData("pcmc", "userdept", "0001"), "user01") + " " + service.isPermited(new PrivilegeData("pcmc", "userdept", "0002"), "user01"));
		} finally {
			JrafSession.closeCurrentRootSession();
		}
		// nobody chosen
		assertEquals("300", post("pcmc", "privilegemanager", "managerAccredit", "userCodes", "", dept[0], dept[1], dept[2], dept[3], dept[4], dept[5]).getRspDataStr("retCode"));

		// roles: the assignee is the role id
		post("pcmc", "privilegemanager", "managerAccredit", "userCodes", "2", "subsysCode", "pcmc", "privType", "subsys", "privCode", "bdss");
		// For roles the assignee code is the role id, so role 2 is listed as granted and role 1 as
		// not granted.
		assertEquals("2", codes(post("pcmc", "privilegemanager", "queryAccreditRole", "subsysCode", "pcmc", "privType", "subsys", "privCode", "bdss", "username", ""), "assigneeCode"));
		assertEquals("1", codes(post("pcmc", "privilegemanager", "queryUnAccreditRole", "subsysCode", "pcmc", "privType", "subsys", "privCode", "bdss", "username", ""), "assigneeCode"));
		// an administrator sees every privilege datum of the type
		assertEquals("bdss pcmc", codes(post("pcmc", "privilegemanager", "queryPrivilegeDataList", "subsysCode", "pcmc", "privType", "subsys"), "privCode"));
	}
}
