/*
 * Drives the file manager and its select actions through post calls against the pcmc subsystem's
 * document folder on disk and the bdss_base_file index table. setUp resets state, logs in and
 * opens the subsystem list, which must create the pcmc folder. reset also runs after each test: it
 * removes the test folders and files, empties bdss_base_file and deletes sys_file ids 9910 to
 * 9919. The tests create folders, upload files, query the folder tree, search extracted text, pack
 * files into zips and delete, checking both the responses and the disk.
 */
package com.valbetor.funcpub.filemanager;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.ZipFile;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileManagerActorTest {
	/**
	 * Paths posted as /pcmc/... resolve under this folder, as the file checks below show.
	 */
	private static final File PCMC = new File(FileUtil.getHomePath() + "docfiles" + File.separator + "pcmc");

	@Before
	public void setUp() throws Exception {
		start();
		// Resetting first clears leftovers from a run that stopped before its @After.
		reset();
		login("admin", "admin123");
		// opening the file manager makes a folder for each subsystem
		PkgUtil subsystems = post("pcmc", "getselect", "getSubsystem");
		// Only the first record is checked, and it must be pcmc's.
		assertEquals(value("select cnname from pcmc_subsys where shortname = 'pcmc'"), subsystems.getRspData().getChild("Record").getChildText("cnname"));
		assertTrue(PCMC.isDirectory());
	}

	@After
	public void reset() throws Exception {
		for (String dir : new String[] { "manual", "report", "plans" }) FileUtil.deleteDir(new File(PCMC, dir));
		new File(PCMC, "top.txt").delete();
		// The whole index table is emptied, not only test rows, so the tests rely on the tree
		// query to load it again.
		execute("delete from bdss_base_file");
		execute("delete from sys_file where fileid between 9910 and 9919");
	}

	/**
	 * The path parameters are sent URL-encoded as UTF-8, while the "check" lists for packedFiles
	 * are sent as plain text.
	 */
	private static String enc(String path) throws Exception {
		return URLEncoder.encode(path, "UTF-8");
	}

	private static Element file(long id, String name, byte[] data) throws Exception {
		// The extension is everything after the first dot, so "a.b.txt" would give "b.txt".
		return upload(id, name, name.substring(name.indexOf('.') + 1), data).setAttribute("name", name);
	}

	private static String fileNames(PkgUtil rsp) {
		StringBuilder sb = new StringBuilder();
		// Each found file name is followed by a space, so one hit reads "plan.docx " and no hit
		// reads "".
		for (Object r : rsp.getRspData().getChildren("Record")) sb.append(((Element) r).getChildText("fileName")).append(' ');
		return sb.toString();
	}

	/**
	 * Searches /pcmc/manual with a limit of 10 results; type "_type" is what the tests pass to
	 * search any type.
	 */
	private static PkgUtil search(String keywords, String fileName, String type) throws Exception {
		return post("pcmc", "filemanager", "queryDocFiles", "subName", "pcmc", "dircName", "", "type", type, "path", enc("/pcmc/manual"),
				"keywords", keywords, "fileName", fileName, "number", "10");
	}

	@Test
	public void foldersAreMadeFilledListedPackedAndDeleted() throws Exception {
		execute("update knp_para set parbch = '1' where paratp = 'resctp' and paracd = '5'");
		Map<String, Object> root = JsonUtil.convertJson2ListMap(post("pcmc", "filemanager", "queryFileTree").getRspDataStr("filetree")).get(0);
		assertEquals("pcmc", root.get("id"));
		assertEquals("200", post("pcmc", "filemanager", "addDir", "path", enc("/pcmc"), "subName", "pcmc", "dirName", "manual").getRspDataStr("retCode"));
		// the first tree query loads the subsystem folders into bdss_base_file too (DOC resource)
		assertEquals("manual /pcmc 1 0", value("select concat(filena, ' ', filseq, ' ', subsys, ' ', dirflg) from bdss_base_file where filena = 'manual'"));
		// once only: the resource is marked loaded, and later file queries keep the rows and their ids
		assertEquals("0", value("select parbch from knp_para where paratp = 'resctp' and paracd = '5'"));
		String manualId = value("select fileid from bdss_base_file where filena = 'manual'");
		// Adding an existing folder again returns 300.
		assertEquals("300", post("pcmc", "filemanager", "addDir", "path", enc("/pcmc"), "subName", "pcmc", "dirName", "manual").getRspDataStr("retCode"));
		// checkType returns 1 for an existing type folder. For a new one it returns 0 and creates
		// the folder, as the next line shows.
		assertEquals("1", post("pcmc", "getselect", "checkType", "subName", "pcmc", "filetype", "manual").getRspData().getChild("Record").getChildText("erortx"));
		assertEquals("0", post("pcmc", "getselect", "checkType", "subName", "pcmc", "filetype", "report").getRspData().getChild("Record").getChildText("erortx"));
		assertTrue(new File(PCMC, "report").isDirectory());
		// The two folders are manual and report.
		assertEquals(2, post("pcmc", "getselect", "getDircName", "subName", "pcmc").getRspData().getChildren("Record").size());

		post("pcmc", "filemanager", "upload", "subName", "pcmc", "path", enc("/pcmc/manual"),
				file(9910, "a.txt", "first".getBytes("UTF-8")), file(9911, "b.txt", "second".getBytes("UTF-8")));
		assertEquals("first", new String(FileUtil.getBytes(new java.io.FileInputStream(new File(PCMC, "manual/a.txt"))), "UTF-8"));
		// Paths are separated by |, and only those whose names already exist in the folder appear
		// in msg.
		String msg = post("pcmc", "getselect", "checkFiles", "subName", "pcmc", "filetype", "manual", "path", "c:/up/a.txt|c:/up/c.txt").getRspData().getChild("Record").getChildText("msg");
		assertTrue(msg.contains("c:/up/a.txt") && !msg.contains("c.txt"));

		// a folder's tree holds its folders first, then, below the first level, its files
		String level0 = post("pcmc", "filemanager", "queryFileTree", "id", "pcmc", "code", "pcmc", "level", "0").getRspDataStr("filetree");
		// Level 0 lists only the two folders, manual and report.
		assertEquals(2, JsonUtil.convertJson2ListMap(level0).size());
		String manual = post("pcmc", "filemanager", "queryFileTree", "id", "manual", "code", "pcmc", "level", "1", "path", enc("/pcmc/manual")).getRspDataStr("filetree");
		// Below the first level the tree lists files, here a.txt and b.txt.
		assertEquals(2, JsonUtil.convertJson2ListMap(manual).size());
		assertEquals(manualId, value("select fileid from bdss_base_file where filena = 'manual'"));

		// With several files, packedFiles writes a zip under home/data, and the entries keep their
		// path below the subsystem folder.
		PkgUtil packed = post("pcmc", "filemanager", "packedFiles", "subName", "pcmc", "check", "/pcmc/manual/a.txt|/pcmc/manual/b.txt");
		File zip = new File(FileUtil.getHomePath() + "data", packed.getRspData().getChild("Record").getChildText("zipName"));
		ZipFile z = new ZipFile(zip);
		assertNotNull(z.getEntry("manual/a.txt"));
		assertNotNull(z.getEntry("manual/b.txt"));
		z.close();
		zip.delete();
		PkgUtil one = post("pcmc", "filemanager", "packedFiles", "subName", "pcmc", "check", "/pcmc/manual/b.txt");
		// A single file is handed out as a download instead of a zip; 6 bytes is the length of
		// "second".
		File copy = new File(downloadPath(one));
		assertEquals(6, copy.length());
		copy.delete();

		post("pcmc", "filemanager", "addDir", "path", enc("/pcmc/manual"), "subName", "pcmc", "dirName", "old");
		// One call deletes a folder and a file given as a |-separated list.
		assertEquals("success", post("pcmc", "filemanager", "deleteDir", "subName", "pcmc", "path", enc("/pcmc/manual/old") + "|" + enc("/pcmc/manual/a.txt")).getRspDataStr("msg"));
		assertFalse(new File(PCMC, "manual/old").exists());
		assertFalse(new File(PCMC, "manual/a.txt").exists());
	}

	@Test
	public void uploadedDocumentsAreFoundByTheirText() throws Exception {
		post("pcmc", "filemanager", "addDir", "path", enc("/pcmc"), "subName", "pcmc", "dirName", "manual");
		ByteArrayOutputStream docx = new ByteArrayOutputStream();
		// A Word document and a PDF are built in memory, so text extraction is tested on real
		// formats.
		XWPFDocument word = new XWPFDocument();
		word.createParagraph().createRun().setText("quarterly revenue figures");
		word.write(docx);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage();
		doc.addPage(page);
		PDPageContentStream text = new PDPageContentStream(doc, page);
		text.beginText();
		text.setFont(PDType1Font.HELVETICA, 12);
		text.moveTextPositionByAmount(50, 700);
		text.drawString("holiday schedule");
		text.endText();
		text.close();
		doc.save(pdf);
		doc.close();
		post("pcmc", "filemanager", "upload", "subName", "pcmc", "path", enc("/pcmc/manual"), file(9912, "plan.docx", docx.toByteArray()),
				file(9913, "days.pdf", pdf.toByteArray()), file(9914, "notes.txt", "revenue notes".getBytes("UTF-8")));

		// the extracted text starts with the file name, joined to the first word
		assertEquals("plan.docx ", fileNames(search("figures", "", "_type")));
		assertEquals("days.pdf ", fileNames(search("schedule", "", "_type")));
		// "revenue" is found in both plan.docx and notes.txt.
		assertEquals(2, search("revenue", "", "_type").getRspData().getChildren("Record").size());
		// Type txt narrows the hits to .txt files.
		assertEquals("notes.txt ", fileNames(search("revenue", "", "txt")));
		// fileName matches part of the name, so "note" keeps notes.txt.
		assertEquals("notes.txt ", fileNames(search("revenue", "note", "_type")));
		// An empty keyword returns every indexed file in the folder.
		assertEquals(3, search("", "", "_type").getRspData().getChildren("Record").size());
		assertEquals("", fileNames(search("nothing", "", "_type")));
		// a directory chosen, no tree path
		assertEquals("plan.docx ", fileNames(post("pcmc", "filemanager", "queryDocFiles", "subName", "pcmc", "dircName", "manual", "type", "_type",
				"keywords", "figures", "fileName", "", "number", "10")));

		// a file put in the folder by hand is found once the folder is indexed again
		java.nio.file.Files.write(new File(PCMC, "manual/late.txt").toPath(), "budget".getBytes("UTF-8"));
		// A file written straight to disk is not in the index yet.
		assertEquals("", fileNames(search("budget", "", "_type")));
		assertEquals("success", post("pcmc", "filemanager", "createIndex", "subName", "pcmc", "path", enc("/pcmc/manual")).getRspDataStr("msg"));
		assertEquals("late.txt ", fileNames(search("budget", "", "_type")));
	}

	@Test
	public void siblingsShareALevelFilesBesideTheFoldersArePackedAndCsvIsFound() throws Exception {
		post("pcmc", "filemanager", "addDir", "path", enc("/pcmc"), "subName", "pcmc", "dirName", "manual");
		java.nio.file.Files.write(new File(PCMC, "manual/说明.txt").toPath(), "readme".getBytes("UTF-8"));
		java.nio.file.Files.write(new File(PCMC, "manual/prices.csv").toPath(), "apple, pear".getBytes("UTF-8"));
		java.nio.file.Files.write(new File(PCMC, "top.txt").toPath(), "top".getBytes("UTF-8"));
		// a workbook holding an error cell is left out, the rest of the folder is still indexed
		XSSFWorkbook book = new XSSFWorkbook();
		// The workbook's only cell is an error cell, which this test expects to keep the file out
		// of the index.
		book.createSheet().createRow(0).createCell(0).setCellErrorValue((byte) 7);
		java.io.FileOutputStream xlsx = new java.io.FileOutputStream(new File(PCMC, "manual/sums.xlsx"));
		book.write(xlsx);
		xlsx.close();
		assertEquals("success", post("pcmc", "filemanager", "createIndex", "subName", "pcmc", "path", enc("/pcmc/manual")).getRspDataStr("msg"));
		// The .csv file is indexed by its text even though sums.xlsx in the same folder is not.
		assertEquals("prices.csv ", fileNames(search("pear", "", "_type")));
		// a type folder not yet in the index holds no file of the same name
		post("pcmc", "getselect", "checkType", "subName", "pcmc", "filetype", "plans");
		// The plans folder was just created by checkType, so no file name matches and msg is "0".
		assertEquals("0", post("pcmc", "getselect", "checkFiles", "subName", "pcmc", "filetype", "plans", "path", "c:/up/a.txt").getRspData().getChild("Record").getChildText("msg"));

		for (Map<String, Object> node : JsonUtil.convertJson2ListMap(post("pcmc", "filemanager", "queryFileTree", "id", "manual", "code", "pcmc", "level", "1",
				"path", enc("/pcmc/manual")).getRspDataStr("filetree"))) {
			// Children of a level-1 query are all at level 2; JSON numbers come back as Long,
			// hence 2L.
			assertEquals(2L, node.get("level"));
		}
		PkgUtil packed = post("pcmc", "filemanager", "packedFiles", "subName", "pcmc", "check", "/pcmc/manual/说明.txt|/pcmc/top.txt");
		File zip = new File(FileUtil.getHomePath() + "data", packed.getRspData().getChild("Record").getChildText("zipName"));
		// The zip is opened as GBK so that the Chinese entry name is read the way the packer wrote
		// it.
		ZipFile z = new ZipFile(zip, Charset.forName("GBK"));
		assertNotNull(z.getEntry("manual/说明.txt"));
		// A file directly in the subsystem folder sits at the zip's root, while manual/ keeps its
		// folder.
		assertNotNull(z.getEntry("top.txt"));
		z.close();
		zip.delete();
	}
}
