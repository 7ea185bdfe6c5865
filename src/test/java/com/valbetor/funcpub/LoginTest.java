/*
 * Exercises the login actions through the switch against the seed users, which setUp restores
 * before each test. It covers password checks, lockout after repeated failures, the session a
 * login opens and the single sign-on refusal.
 */
package com.valbetor.funcpub;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.crypto.DES;
import com.valbetor.jraf.util.PkgUtil;

import org.junit.Before;
import org.junit.Test;

public class LoginTest {

	@Before
	public void setUp() throws Exception {
		start();
		resetUsers();
	}

	/**
	 * Sends the password encrypted, as the front end would.
	 */
	private PkgUtil check(String user, String password) throws Exception {
		return post("pcmc", "login", "checklogin", "userCode", user, "jraf_password", new DES().encrypt(password, "DES_KEY_"));
	}

	@Test
	public void checkloginAnswersByUserAndPassword() throws Exception {
		PkgUtil ok = check("admin", "admin123");
		assertEquals("success", ok.getRspDataStr("msg"));
		assertEquals("0", ok.getResult());
		// Only the first five characters are compared, since the message for a wrong password goes
		// on past them.
		assertEquals("密码错误！", check("admin", "wrong").getRspDataStr("msg").substring(0, 5));
		assertEquals("用户不存在。", check("nobody", "x").getRspDataStr("msg"));
		execute("update pcmc_user set disable = '1' where usercode = 'user01'");
		PkgUtil disabled = check("user01", "user123");
		assertEquals("0002", disabled.getResult());
		assertEquals("用户已被禁用，请联系管理员！", disabled.getRspDataStr("msg"));
	}

	@Test
	public void repeatedWrongPasswordsLockTheUser() throws Exception {
		// loginchance is 3: the third wrong password freezes the user
		assertTrue(check("user01", "bad").getRspDataMap().toString().contains("2/3"));
		check("user01", "bad");
		PkgUtil third = check("user01", "bad");
		assertEquals("用户被锁定，30分钟后解锁或联系管理员！", third.getRspDataMap().get("msg"));
		assertEquals("1", value("select frozen from pcmc_user where usercode = 'user01'"));
		PkgUtil frozen = check("user01", "user123");
		assertEquals("0002", frozen.getResult());
		// past the auto-unlock time the right password unlocks the user
		execute("update pcmc_user_login set logndt = date_sub(now(), interval 2 hour)");
		assertEquals("success", check("user01", "user123").getRspDataStr("msg"));
		assertEquals("0", value("select frozen from pcmc_user where usercode = 'user01'"));
	}

	@Test
	public void loginMakesTheNextRequestsRunAsTheUser() throws Exception {
		PkgUtil rsp = login("admin", "admin123");
		assertEquals("0", rsp.getResult());
		assertEquals("admin", rsp.getRspDataStr("usercode"));
		PkgUtil date = post("pcmc", "login", "checkdate");
		assertEquals("admin", date.getUserCD());
		assertEquals("success", date.getRspDataStr("msg"));
		// A last change 100 days ago makes checkdate answer error, while the fresh date set by
		// resetUsers gave success.
		execute("update pcmc_user set lastuppsdate = date_sub(now(), interval 100 day) where usercode = 'admin'");
		assertEquals("error", post("pcmc", "login", "checkdate").getRspDataStr("msg"));
		// A failed login answers with result -2.
		assertEquals("-2", login("admin", "wrong").getResult());
	}

	@Test
	public void singleSignOnRefusesASecondAddress() throws Exception {
		// Switches single sign-on on in the shared configuration; the finally block puts it back
		// so other tests run with it off.
		org.jdom.Element sso = com.valbetor.jraf.conf.BimisConf.getElement("/config/bimisconfig/ssologin");
		sso.setText("true");
		try {
			login("admin", "admin123");
			assertEquals("success", check("admin", "admin123").getRspDataStr("msg"));
			// Built by hand because post always sends from 127.0.0.1. This request comes from
			// another address while admin is logged in from the first one.
			PkgUtil other = PkgUtil.buildPlainPkg();
			other.setSysName("pcmc");
			other.setOprid("login");
			other.setAction("checklogin");
			other.setIP("127.0.0.2");
			other.addReqData("userCode", "admin");
			other.addReqData("jraf_password", new DES().encrypt("admin123", "DES_KEY_"));
			assertEquals("ssologin", new PkgUtil(com.valbetor.jraf.web.SwitchCenter.doPost(other.getPkg())).getRspDataStr("msg"));
		} finally {
			sso.setText("false");
		}
	}
}
