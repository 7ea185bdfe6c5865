/*
 * Runs the example and test actors shipped with the module, plus the password batch. The tests
 * cover linked select options, menu and function data-source rows, the example's departments and
 * its log line, and PDF templates uploaded and replaced on disk. The password test runs
 * UpdateUserPwdForBatch.main and then restores every user's password. reset deletes the menus,
 * departments, templates, files and log rows these tests create.
 */
package com.valbetor.funcpub.example;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.valbetor.funcpub.test.UpdateUserPwdForBatch;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class ExamplesTest {

	@After
	public void reset() throws Exception {
		execute("delete from pcmc_menu where menuid in (9101, 9102)");
		execute("delete from pub_datasrc_funmap");
		execute("delete from pcmc_dept where deptid = 9001");
		execute("delete from pub_pdf_temp");
		execute("delete from sys_file where fileid in (9001, 9002)");
		execute("delete from pub_log");
	}

	@Test
	public void linkedSelectOptionsByTypeOrByDictionary() throws Exception {
		start();
		// Asking by type skintype or by dictionary key pcmc_skintype gives the same option list.
		assertEquals("[[\"default\",\"默认\"],[\"blue\",\"蓝色\"],[\"green\",\"绿色\"]]",
				post("pcmc", "test", "selectLink", "select", "type", "type", "skintype").getSingleNodeString("/DataPacket/Response/Json"));
		assertEquals("[[\"default\",\"默认\"],[\"blue\",\"蓝色\"],[\"green\",\"绿色\"]]",
				post("pcmc", "test", "selectLink", "select", "key", "key", "pcmc_skintype").getSingleNodeString("/DataPacket/Response/Json"));
		// An unknown type gives only the placeholder option.
		assertEquals("[[\"\",\"--请选择--\"]]", post("pcmc", "test", "selectLink", "select", "type", "type", "none").getSingleNodeString("/DataPacket/Response/Json"));
	}

	@Test
	public void menusAndFunctionDataSourcesOfTheTestActors() throws Exception {
		start();
		login("admin", "admin123");
		assertEquals("200", post("pcmc", "testJui", "addMenu", "menuId", "9101", "subsysId", "1", "menuName", "测试菜单", "levelp", "1").getRspDataStr("statusCode"));
		assertEquals("200", post("pcmc", "testJui", "addMenu", "menuId", "9102", "subsysId", "1", "menuName", "另一菜单", "levelp", "2").getRspDataStr("statusCode"));
		// Reusing menu id 9102 returns 300.
		assertEquals("300", post("pcmc", "testJui", "addMenu", "menuId", "9102", "menuName", "重复").getRspDataStr("statusCode"));
		PkgUtil menus = post("pcmc", "testJui", "getMenu", "menuName", "测试");
		assertEquals("9101", menus.getRspData().getChild("Record").getChildText("menuid"));
		// The menu's corpcode is 0000 although the request never sent one.
		assertEquals("0000", value("select corpcode from pcmc_menu where menuid = 9101"));
		// deleting menu 910 leaves the menus whose ids only contain it
		post("pcmc", "testJui", "delMenu", "menuid", "910");
		// Both menus remain, so delMenu matches the whole id, not a prefix.
		assertEquals("2", value("select count(*) from pcmc_menu where menuid in (9101, 9102)"));
		assertEquals("200", post("pcmc", "testJui", "delMenu", "menuid", "9101").getRspDataStr("statusCode"));
		assertEquals("1", value("select count(*) from pcmc_menu where menuid in (9101, 9102)"));

		PkgUtil added = post("pcmc", "testUser", "addFuncMenu", "funcid", "f1", "funccode", "c1", "funcname", "功能一", "func_datasrc", "ds1");
		assertEquals("200", added.getRspDataStr("retCode"));
		post("pcmc", "testUser", "addFuncMenu", "funcid", "f2", "funccode", "c2", "funcname", "功能二");
		// Reusing funcid f2 returns 300.
		assertEquals("300", post("pcmc", "testUser", "addFuncMenu", "funcid", "f2").getRspDataStr("retCode"));
		assertEquals(2, post("pcmc", "testUser", "getFuncMenu", "funcname11", "功能").getRspData().getChild("Results1").getChildren("Record").size());
		assertEquals("200", post("pcmc", "testUser", "updateFuncMenu", "funcid", "f1", "funcname", "功能甲").getRspDataStr("retCode"));
		// Updating funcid f9, which does not exist, returns 300.
		assertEquals("300", post("pcmc", "testUser", "updateFuncMenu", "funcid", "f9", "funcname", "无").getRspDataStr("retCode"));
		assertEquals("功能甲", post("pcmc", "testUser", "getfunmapbyid", "func_id", "f1").getRspData().getChild("Record").getChildText("funcname"));
		// funcids repeats once for each function to delete.
		assertEquals("200", post("pcmc", "testUser", "delFuncMenu", "funcids", "f1", "funcids", "f2").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from pub_datasrc_funmap"));
	}

	@Test
	public void departmentsOfTheExample() throws Exception {
		start();
		// The example's login answers 200 without any user or password.
		assertEquals("200", post("pcmc", "exampleJui", "login").getRspDataStr("retCode"));
		assertEquals("200", post("pcmc", "exampleJui", "insertPcmcDept", "deptid", "9001", "deptcode", "9001", "deptname", "示例部门", "levelp", "2", "pdeptid", "1").getRspDataStr("retCode"));
		assertEquals("300", post("pcmc", "exampleJui", "insertPcmcDept", "deptid", "9001", "deptname", "重复").getRspDataStr("retCode"));
		String json = post("pcmc", "exampleJui", "queryPcmcDept").getRspDataStr("jsonDataStr");
		assertTrue(json, json.contains("\"deptname\":\"总行\"") && json.contains("\"deptname\":\"示例部门\""));
		// one page of the departments under a department, for a logged-in user (whose granted resources it reads)
		login("admin", "admin123");
		PkgUtil page = post("pcmc", "exampleJui", "queryPcmcDept1", "deptid", "1");
		assertEquals("200", page.getRspDataStr("retCode"));
		// Department 1 has only one child here, the 9001 just inserted.
		assertEquals("示例部门", page.getRspData().getChild("Record").getChildText("deptname"));
		assertEquals("1", page.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		// and writes its line to the operation log (PublicUtil.writeLog)
		assertEquals("admin", value("select usercode from pub_log where endvalues like '%日志功能记录测试%'"));
	}

	/**
	 * Builds a one-page PDF in memory with iText, holding a form text field TempID set to tempid.
	 * The template actors read the template id from this field.
	 */
	private static byte[] pdf(String tempid) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter writer = PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(new Paragraph("template"));
		TextField field = new TextField(writer, new Rectangle(50, 700, 200, 720), "TempID");
		field.setText(tempid);
		writer.addAnnotation(field.getTextField());
		doc.close();
		return out.toByteArray();
	}

	@Test
	public void pdfTemplatesAreUploadedListedAndSaved() throws Exception {
		start();
		byte[] t1 = pdf("T001");
		// The upload element is renamed pdfFile.
		Element file = upload(9001, "model1.pdf", "pdf", t1).setName("pdfFile");
		Element txt = upload(9002, "model1.txt", "txt", t1).setName("pdfFile");
		assertEquals("200", post("pcmc", "examplePdf", "uploadPdfTemp", file).getRspDataStr("retCode"));
		// clone() gives a copy with no parent, which JDOM requires before an element can be added
		// to another document. The second upload of template T001 returns 300.
		assertEquals("300", post("pcmc", "examplePdf", "uploadPdfTemp", file.clone()).getRspDataStr("retCode"));
		assertEquals("文件格式不正确！", post("pcmc", "examplePdf", "uploadPdfTemp", txt).getRspDataStr("retMessage"));
		// Uploaded templates are kept under the home path's pdf folder, byte for byte.
		File saved = new File(FileUtil.getHomePath() + "pdf", "model1.pdf");
		assertArrayEquals(t1, Files.readAllBytes(saved.toPath()));
		assertEquals("model1.pdf", post("pcmc", "examplePdf", "getPdfTempById", "tempid", "T001").getRspData().getChild("Record").getChildText("tempname"));
		assertEquals(1, post("pcmc", "examplePdf", "queryPdfTempList", "tempname", "model").getRspData().getChildren("Record").size());
		assertEquals(0, post("pcmc", "examplePdf", "queryPdfTempList", "tempname", "other").getRspData().getChildren("Record").size());
		// a changed template of the same id, put in the temp folder, replaces the saved one
		byte[] t2 = pdf("T001");
		File temp = new File(FileUtil.getHomePath() + "temp", "model2.pdf");
		temp.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(temp);
		out.write(t2);
		out.close();
		assertEquals("200", post("pcmc", "examplePdf", "savePdfTemp", "pdfFileName", "model2.pdf").getRspDataStr("retCode"));
		assertArrayEquals(t2, Files.readAllBytes(saved.toPath()));
		// A name that climbs out of the temp folder does not return result 0.
		assertNotEquals("0", post("pcmc", "examplePdf", "savePdfTemp", "pdfFileName", "../../x.pdf").getResult());
		temp.delete();
		saved.delete();
	}

	@Test
	public void theBatchGivesEveryUserTheSamePassword() throws Exception {
		start();
		// Copies every user's password hash aside before the batch overwrites them all. The
		// finally block copies them back by userid and drops the copy.
		execute("create table if not exists pwd_keep as select userid, userpwd from pcmc_user");
		try {
			System.setProperty("jraf.home", FileUtil.getHomePath());
			UpdateUserPwdForBatch.main(new String[0]);
			// The batch runs outside the actors; the current root session is closed before the
			// checks that follow.
			JrafSession.closeCurrentRootSession();
			// The stored value is the MD5 of "888888", salted with the user code, so each user's
			// hash differs.
			assertEquals(Crypto.jrafEncodeMD5Salt("user01", Crypto.encodeMD5("888888")), value("select userpwd from pcmc_user where usercode = 'user01'"));
			assertEquals("0", login("admin", "888888").getResult());
		} finally {
			System.clearProperty("jraf.home");
			execute("update pcmc_user u join pwd_keep k on k.userid = u.userid set u.userpwd = k.userpwd");
			execute("drop table pwd_keep");
			// Clears the authenticator as well as jraf.home, so later tests start without whatever
			// the batch set up.
			com.valbetor.jraf.security.Authenticator.setAuthenticator(null);
		}
	}
}
