/*
 * Checks the basic-information actions, which read and write the site's config.xml, the upload of
 * a bank logo into the web folder, and the login and index queries. The first test keeps the bytes
 * of config.xml and writes them back in finally, so the changed values do not reach other tests.
 * The logo test deletes the written file and its sys_file row in finally. record reads one field
 * of a response's first Record.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.Test;

public class BasicInfoActorTest {

	private static String record(PkgUtil rsp, String field) {
		return rsp.getRspData().getChild("Record").getChildText(field);
	}

	@Test
	public void basicInformationIsReadFromAndWrittenToTheConfiguration() throws Exception {
		start();
		login("admin", "admin123");
		// getHomePath is joined to the file name with no separator, and the file read must exist
		// for the test to go on.
		File config = new File(FileUtil.getHomePath() + "config.xml");
		byte[] original = Files.readAllBytes(config.toPath());
		try {
			PkgUtil info = post("pcmc", "basicinfo", "queryBasicInfo");
			assertEquals("funcpub", record(info, "sitename"));
			assertEquals("Copyright funcpub", record(info, "loginfooter"));

			// sitename and path are sent URL-encoded; the file then holds the decoded text.
			PkgUtil upd = post("pcmc", "basicinfo", "updateBasicInfo", "sitename", "%E6%96%B0%E7%B3%BB%E7%BB%9F", "loginfooter", "L",
					"systemfooter", "F", "path", "images%2Fv5logo.png");
			assertEquals("200", upd.getRspDataStr("retCode"));
			assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("<sitename>新系统</sitename>"));
			info = post("pcmc", "basicinfo", "queryBasicInfo");
			assertEquals("新系统", record(info, "sitename"));
			// The posted systemfooter is returned under the field name footer.
			assertEquals("F", record(info, "footer"));
			// an empty logo path keeps the logo
			post("pcmc", "basicinfo", "updateBasicInfo", "sitename", "x", "loginfooter", "L", "systemfooter", "F", "path", "");
			assertTrue(new String(Files.readAllBytes(config.toPath()), "UTF-8").contains("<bankpic>images/v5logo.png</bankpic>"));
			// a missing field is answered with 300
			assertEquals("300", post("pcmc", "basicinfo", "updateBasicInfo", "sitename", "x", "loginfooter", "L", "path", "p").getRspDataStr("retCode"));
		} finally {
			Files.write(config.toPath(), original);
		}
	}

	@Test
	public void theBankLogoIsStoredUnderTheWebFolderOnly() throws Exception {
		start();
		login("admin", "admin123");
		File images = new File(FileUtil.getContextRealPath(), "images");
		// Created first so the folder exists for the logo to be written into.
		images.mkdirs();
		File logo = new File(images, "zzlogo.png");
		try {
			// The stored-file element is renamed fileName and given a name attribute, the form in
			// which it is posted to the logo import.
			Element file = upload(9101, "zzlogo.png", "png", new byte[] { 1, 2, 3 }).setName("fileName").setAttribute("name", "zzlogo.png");
			assertEquals("200", post("pcmc", "basicinfo", "importBankLogo", file, "filePath", "/images/").getRspDataStr("retCode"));
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(logo.toPath()));

			// A clone is posted so the element used in the first request is not reused; a path
			// climbing out of the web folder with backslashes is refused with 300.
			PkgUtil bad = post("pcmc", "basicinfo", "importBankLogo", file.clone(), "filePath", "\\..\\..\\");
			assertEquals("300", bad.getRspDataStr("retCode"));
			assertTrue(bad.getRspDataStr("retMessage").contains("Invalid file path"));
		} finally {
			logo.delete();
			execute("delete from sys_file where fileid = 9101");
		}
	}

	@Test
	public void theLogInAndIndexPagesReadTheirParameters() throws Exception {
		start();
		// This test does not log in, and these queries still answer.
		PkgUtil login = post("pcmc", "basicinfo", "queryLoginInfo");
		assertEquals("funcpub", record(login, "sitename"));
		assertEquals("Copyright funcpub", record(login, "loginfooter"));
		PkgUtil index = post("pcmc", "basicinfo", "queryIndexInfo");
		assertEquals("funcpub", record(index, "footer"));
		// Without a configured logo the index query returns this default path.
		assertEquals("images/logo.png", record(index, "bankpic"));
	}
}
