package com.valbetor.funcpub;

import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.web.SwitchCenter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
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

	/** Stores an uploaded file in table sys_file, as the host does; the {@code <filename fileid=..>} element naming it. */
	public static Element upload(long fileid, String name, String ext, byte[] data) throws Exception {
		execute("insert into sys_file (fileid, filename, fileext, filedata) values (?, ?, ?, ?)", fileid, name, ext, data);
		return new Element("filename").setAttribute("fileid", String.valueOf(fileid));
	}

	/** The first sheet of a new .xls workbook, its row 0 holding the given header cells. */
	public static Sheet sheet(Object... header) {
		Sheet sheet = new HSSFWorkbook().createSheet();
		cells(sheet.createRow(0), header);
		return sheet;
	}

	/** Writes the rows into the sheet from row 1 on; its workbook. */
	public static Workbook fill(Sheet sheet, Object[]... rows) {
		for (int i = 0; i < rows.length; i++) cells(sheet.createRow(i + 1), rows[i]);
		return sheet.getWorkbook();
	}

	/** Numbers as numeric cells, strings as text; null cells are left out. */
	private static void cells(Row row, Object[] values) {
		for (int j = 0; j < values.length; j++) {
			if (values[j] instanceof Number) row.createCell(j).setCellValue(((Number) values[j]).doubleValue());
			else if (values[j] != null) row.createCell(j).setCellValue((String) values[j]);
		}
	}

	/** The bytes of the workbook's file. */
	public static byte[] bytes(Workbook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/** The path of the file a response hands out (Response/File/path). */
	public static String downloadPath(PkgUtil rsp) {
		return rsp.getPkg().getRootElement().getChild("Response").getChild("File").getChildText("path");
	}

	/** The .xls workbook a response hands out. */
	public static HSSFWorkbook downloaded(PkgUtil rsp) throws Exception {
		return new HSSFWorkbook(new FileInputStream(downloadPath(rsp)));
	}
}
