/*
 * Checks the password change and password lookup actions against a live database. Each test starts
 * with user01 logged in, its stored password reset and its password history emptied.
 */
package com.valbetor.funcpub;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.crypto.DES;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.output.XMLOutputter;
import org.junit.Before;
import org.junit.Test;

public class EditPasswordTest {

	@Before
	public void setUp() throws Exception {
		start();
		execute("update pcmc_user set userpwd = 'c01de49d22e92e5e87949f37568f7a7a', lastuppsdate = null where usercode = 'user01'");
		// History is cleared for all users, so the single row counted later is the one change this
		// test makes.
		execute("delete from pcmc_user_password_h");
		login("user01", "user123");
	}

	/**
	 * Encrypts both passwords before posting, since the request fields are expected in encrypted
	 * form.
	 */
	private PkgUtil change(String oldPwd, String newPwd) throws Exception {
		DES des = new DES();
		return post("pcmc", "password", "updatePassword", "jraf_password_old", des.encrypt(oldPwd, "CHANGEME"),
				"jraf_password_new", des.encrypt(newPwd, "CHANGEME"));
	}

	@Test
	public void updatePasswordChecksTheOldOneAndKeepsHistory() throws Exception {
		// The refused attempt changes nothing, so the next call can still give user123 as the old
		// password.
		assertEquals("原密码错误！！", change("wrong", "new123").getRspDataStr("retMessage"));
		assertEquals("200", change("user123", "new123").getRspDataStr("retCode"));
		assertNotNull(value("select lastuppsdate from pcmc_user where usercode = 'user01'"));
		assertEquals("1", value("select count(*) from pcmc_user_password_h where usercode = 'user01'"));
		assertEquals("success", login("user01", "new123").getRspDataMap().containsKey("usercode") ? "success" : "");
		// allowSamePwd is 3: a password among the last three is refused
		assertEquals("密码不能与最近3次密码相同", change("new123", "new123").getRspDataStr("retMessage"));
	}

	@Test
	public void updateDateAndFindPasswordById() throws Exception {
		assertEquals("success", post("pcmc", "password", "updateDate").getRspDataStr("msg"));
		assertNotNull(value("select lastuppsdate from pcmc_user where usercode = 'user01'"));
		PkgUtil found = post("pcmc", "password", "findPasswordById");
		// The lookup answers with an empty userpwd2, and the whole response must not contain the
		// stored password value.
		assertEquals("", found.getRspDataStr("userpwd2"));
		assertFalse(new XMLOutputter().outputString(found.getPkg()).contains("c01de49d22e92e5e87949f37568f7a7a"));
	}
}
