/*
 * Checks the log-in log listings and the lock and disable release actions against rows made by
 * real checklogin calls. setUp posts one wrong and one right password for user01, DES-encrypted,
 * then logs in as admin; reset restores the users and empties pcmc_user_login before and after
 * each test.
 */
package com.valbetor.funcpub.log;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.crypto.DES;
import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.web.SwitchCenter;

import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginLogTest {

	@Before
	public void setUp() throws Exception {
		start();
		reset();
		// the log-in rows come from CheckUserLoginHandler: one wrong password, then the right one
		post("pcmc", "login", "checklogin", "userCode", "user01", "jraf_password", new DES().encrypt("bad", "DES_KEY_"));
		post("pcmc", "login", "checklogin", "userCode", "user01", "jraf_password", new DES().encrypt("user123", "DES_KEY_"));
		login("admin", "admin123");
	}

	@After
	public void reset() throws Exception {
		resetUsers();
		execute("delete from pcmc_user_login");
	}

	private static Element record(PkgUtil rsp, int i) {
		return (Element) rsp.getRspData().getChildren("Record").get(i);
	}

	@Test
	public void loginLogsListTheUsersAndOneUsersLogins() throws Exception {
		PkgUtil list = post("pcmc", "loginlog", "queryLoginLogList", "userCode", "user");
		// The filter user matches user01 only, whose two attempts count as two logins with one
		// failure.
		assertEquals(1, list.getRspData().getChildren("Record").size());
		assertEquals("user01", record(list, 0).getChildText("userCode"));
		assertEquals("2", record(list, 0).getChildText("loginCount"));
		assertEquals("1", record(list, 0).getChildText("failCount"));
		assertEquals("1", list.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		String tomorrow = value("select date_format(date_add(now(), interval 1 day), '%Y-%m-%d')");
		// A start date of tomorrow excludes every row written today.
		assertEquals(0, post("pcmc", "loginlog", "queryLoginLogList", "startDate", tomorrow).getRspData().getChildren("Record").size());

		// userId 2 is user01, the same id the lock tests below release.
		PkgUtil detail = post("pcmc", "loginlog", "getLoginLogUserDetail", "userId", "2");
		List<?> logins = detail.getRspData().getChildren("Record");
		assertEquals(2, logins.size());
		assertEquals("1", record(detail, 0).getChildText("lognSt"));
		assertEquals("0", record(detail, 1).getChildText("lognSt"));
		// Besides the Record list, the detail carries the user in Results1 and a log-in row in
		// Results2, here with the loopback address.
		assertEquals("user01", detail.getRspData().getChild("Results1").getChild("Record").getChildText("userCode"));
		assertEquals("127.0.0.1", detail.getRspData().getChild("Results2").getChild("Record").getChildText("lognIp"));
		assertEquals("-3", post("pcmc", "loginlog", "getLoginLogUserDetail", "userId", "").getResult());
	}

	@Test
	public void lockedAndDisabledUsersAreListedAndReleased() throws Exception {
		execute("update pcmc_user set frozen = '1', disable = '1' where usercode = 'user01'");
		PkgUtil locked = post("pcmc", "userlogindetail", "getUserLockDetail", "frozen", "1");
		assertEquals(1, locked.getRspData().getChildren("Record").size());
		assertEquals("user01", record(locked, 0).getChildText("userCode"));
		assertEquals("0", locked.getRspDataStr("hasWorkflow"));
		// An empty userCode puts no filter on the list, which then holds two users.
		assertEquals(2, post("pcmc", "userlogindetail", "getUserLockDetail", "userCode", "").getRspData().getChildren("Record").size());

		// with no one logged in, a Session the client makes up does not stand
		Authenticator.setAuthenticator(null);
		PkgUtil forged = PkgUtil.buildPlainPkg();
		forged.setSysName("pcmc");
		forged.setOprid("userlogindetail");
		forged.setAction("lockUser");
		forged.setUserID(1L);
		forged.setUserCD("admin");
		forged.addReqData("userId", "2");
		// The server clears the made-up user code from the package and answers error, and user 2
		// stays frozen.
		assertEquals("error", new PkgUtil(SwitchCenter.doPost(forged.getPkg())).getRspDataStr("msg"));
		assertNull(forged.getUserCD());
		assertEquals("1", value("select frozen from pcmc_user where userid = 2"));
		login("admin", "admin123");
		// lockUser releases the lock: frozen goes back to 0.
		assertEquals("success", post("pcmc", "userlogindetail", "lockUser", "userId", "2").getRspDataStr("msg"));
		assertEquals("0", value("select frozen from pcmc_user where userid = 2"));
		// the unlock is noted on the user's last log-in row, with the administrator who did it
		assertEquals("1 1 0", value("select concat(logntp, ' ', ulokid, ' ', erorno) from pcmc_user_login where userid = 2 order by lognid desc limit 1"));
		assertEquals("success", post("pcmc", "userlogindetail", "enableUser", "userId", "2").getRspDataStr("msg"));
		assertEquals("0", value("select disable from pcmc_user where userid = 2"));
		// A userId that is not a number is answered with error.
		assertEquals("error", post("pcmc", "userlogindetail", "enableUser", "userId", "x").getRspDataStr("msg"));

		PkgUtil logins = post("pcmc", "userlogindetail", "getUserLoginDetail", "userId", "2");
		// The two rows are user01's two checklogin attempts from setUp.
		assertEquals(2, logins.getRspData().getChildren("Record").size());
		assertEquals("user01", record(logins, 0).getChildText("userCode"));
	}
}
