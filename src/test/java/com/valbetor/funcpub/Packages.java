package com.valbetor.funcpub;

import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.web.SwitchCenter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.jdom.Element;

/** Test helper: starts the program as main does and sends request packages through the switch. */
public class Packages {
	private static final String URL = System.getProperty("jraf.db.url", "jdbc:mariadb://127.0.0.1:3306/funcpub");

	public static void start() throws Exception {
		SwitchCenter.init();
		Authenticator.setAuthenticator(null);
	}

	/** Sends sys/opr/action with the given name, value pairs; Record elements are added as they are. */
	public static PkgUtil post(String sys, String opr, String action, Object... fields) throws Exception {
		PkgUtil req = PkgUtil.buildPlainPkg();
		req.setSysName(sys);
		req.setOprid(opr);
		req.setAction(action);
		req.setIP("127.0.0.1");
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] instanceof Element) {
				req.getReqData().addContent((Element) fields[i]);
			} else {
				req.addReqData((String) fields[i], String.valueOf(fields[++i]));
			}
		}
		return new PkgUtil(SwitchCenter.doPost(req.getPkg()));
	}

	/** Logs in through Login.login; the next packages of this thread run as that user. */
	public static PkgUtil login(String usercode, String password) throws Exception {
		return post("pcmc", "login", "login", "usercode", usercode, "jraf_password",
				new com.valbetor.funcpub.crypto.DES().encrypt(password, "DES_KEY_"));
	}

	/** Puts the seed users back as schema.sql has them (other tests may leave them changed). */
	public static void resetUsers() throws Exception {
		execute("update pcmc_user set frozen = '0', disable = '0', lastuppsdate = now(), defaultrole = null, userpwd = case userid"
				+ " when 1 then '4d1ff0386c1933bcb68ad517a6573d1e' else 'c01de49d22e92e5e87949f37568f7a7a' end where userid in (1, 2)");
		execute("delete from pcmc_user_login where userid in (1, 2)");
	}

	/** The first column of the first row of a query on the program's database, or null. */
	public static String value(String sql, Object... args) throws Exception {
		Connection c = DriverManager.getConnection(URL, "funcpub", "funcpub");
		try {
			java.sql.PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			c.close();
		}
	}

	public static void execute(String sql, Object... args) throws Exception {
		Connection c = DriverManager.getConnection(URL, "funcpub", "funcpub");
		try {
			java.sql.PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		} finally {
			c.close();
		}
	}
}
