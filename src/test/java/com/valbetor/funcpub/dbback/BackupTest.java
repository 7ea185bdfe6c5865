/*
 * Tests the backup features against the running database. The first test handles the per-function
 * SQL kept in sys_pub_diffsql. The second dumps the whole database with the configured command.
 * The third backs up single tables, either those flagged in ca_ctl_data_bak or those chosen per
 * request. The backup folder is the backSavePath parameter (/tmp) unless a request names a folder,
 * and a folder outside /tmp is refused. reset deletes the rows and files the tests create.
 */
package com.valbetor.funcpub.dbback;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.entity.SysPubPara;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class BackupTest {
	/**
	 * The text after the last slash of the JDBC URL. For example, ".../funcpub" gives "funcpub",
	 * and the default "/funcpub" gives the same.
	 */
	private static final String DB = System.getProperty("jraf.db.url", "/funcpub").replaceAll(".*/", "");
	private final File dir = new File(System.getProperty("java.io.tmpdir"), "funcpub-backup-test");

	@After
	public void reset() throws Exception {
		execute("delete from sys_pub_diffsql where functype = '9'");
		execute("delete from ca_ctl_data_bak");
		// listFiles returns null while the folder does not exist, so an empty array stands in for
		// it.
		for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) f.delete();
		// This file is written by the flagged-table batch into /tmp.
		new File("/tmp/sys_init_function.sql").delete();
	}

	private static String names(PkgUtil rsp, String field) {
		StringBuilder b = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) b.append(((Element) r).getChildText(field)).append(' ');
		return b.toString().trim();
	}

	@Test
	public void databaseStatementsAreKeptByFunctionAndDatabaseType() throws Exception {
		start();
		assertEquals("200", post("pcmc", "sysPubBack", "addSysPubBack", "functype", "9", "dbtype", "mysql", "exesql", "select 1", "remark", "r").getRspDataStr("retCode"));
		// An entry with the same functype and dbtype is refused even though its SQL differs.
		PkgUtil again = post("pcmc", "sysPubBack", "addSysPubBack", "functype", "9", "dbtype", "mysql", "exesql", "select 2");
		assertEquals("相同配置已存在！", again.getRspDataStr("retMessage"));
		// Functypes 1 and 2 are seed rows for mysql; 9 is the one just added.
		assertEquals("1 2 9", names(post("pcmc", "sysPubBack", "querySysPubBack", "dbtype1", "mysql", "functype1", ""), "functype"));
		assertEquals("200", post("pcmc", "sysPubBack", "updateSysPubBack", "functype", "9", "dbtype", "mysql", "exesql", "select 3").getRspDataStr("retCode"));
		// Updating a functype/dbtype pair that does not exist returns 300.
		assertEquals("300", post("pcmc", "sysPubBack", "updateSysPubBack", "functype", "9", "dbtype", "db2", "exesql", "x").getRspDataStr("retCode"));
		// paramp identifies an entry as functype-dbtype.
		assertEquals("select 3", names(post("pcmc", "sysPubBack", "querySysPubBackupdate", "paramp", "9-mysql"), "exesql"));
		assertEquals("200", post("pcmc", "sysPubBack", "deleteSysPubBack", "paramp", "9-mysql").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_pub_diffsql where functype = '9'"));
	}

	@Test
	public void theDatabaseIsDumpedWithTheConfiguredCommand() throws Exception {
		start();
		PkgUtil paras = post("pcmc", "sqlBackups", "sysSql");
		// para0 to para3 fill these names in order: host, user, password, database.
		assertEquals("host,user,password,database", paras.getRspDataStr("paraName"));
		PkgUtil done = post("pcmc", "sqlBackups", "InterruptedException", "savePath", dir.getPath(),
				"para0", "127.0.0.1", "para1", "funcpub", "para2", "funcpub", "para3", DB);
		assertEquals("200", done.getRspDataStr("retCode"));
		// The dump is written to savePath as the database name plus ".sql".
		assertTrue(new String(Files.readAllBytes(new File(dir, DB + ".sql").toPath()), "UTF-8").contains("sys_pub_diffsql"));
		PkgUtil wrong = post("pcmc", "sqlBackups", "InterruptedException", "savePath", dir.getPath(),
				"para0", "127.0.0.1", "para1", "funcpub", "para2", "wrong", "para3", DB);
		// A wrong password makes the dump fail with 300.
		assertEquals("300", wrong.getRspDataStr("retCode"));
		// a folder outside backSavePath (/tmp) is refused
		PkgUtil outside = post("pcmc", "sqlBackups", "InterruptedException", "savePath", "/var/tmp",
				"para0", "127.0.0.1", "para1", "funcpub", "para2", "funcpub", "para3", DB);
		assertEquals("300", outside.getRspDataStr("retCode"));
	}

	@Test
	public void tablesAreBackedUpByConfigurationAndByChoice() throws Exception {
		start();
		assertTrue(names(post("pcmc", "mysqlBackupsTable", "TableQuery"), "tablename").contains("sys_init_function"));
		assertEquals("200", post("pcmc", "mysqlBackupsTable", "addCaCtlDataBak", "tableName", "sys_init_function", "tableInfo", "初始化", "bakFlag", "1").getRspDataStr("retCode"));
		// Accepted even though the table does not exist, with bakFlag 0, so the batch below skips
		// it.
		assertEquals("200", post("pcmc", "mysqlBackupsTableManage", "addCaCtlDataBak", "tableName", "no_such_table", "tableInfo", "无", "bakFlag", "0").getRspDataStr("retCode"));
		// Adding no_such_table a second time, now through mysqlBackupsTable, returns 300.
		assertEquals("300", post("pcmc", "mysqlBackupsTable", "addCaCtlDataBak", "tableName", "no_such_table").getRspDataStr("retCode"));
		assertEquals("no_such_table", names(post("pcmc", "mysqlBackupsTable", "queryCaCtlDataBak", "tableInfo1", "无"), "tableName"));
		// the batch backs up the tables flagged 1 into backSavePath (/tmp), one line a row
		assertEquals("200", post("pcmc", "mysqlBackupsTable", "backCaCtlDataBak").getRspDataStr("retCode"));
		List<String> lines = Files.readAllLines(new File("/tmp/sys_init_function.sql").toPath());
		assertEquals(2, lines.size());
		// Two lines mean two rows of sys_init_function, with fields joined by commas.
		assertTrue(lines.get(0).startsWith("1,机构,pcmc_dept,deptid,corpcode,"));
		// a backup folder that does not exist fails the table
		SysPubPara folder = PublicUtil.getSysPubPara("backSavePath");
		folder.setParavalue("/tmp/funcpub-no-such-folder");
		try {
			assertEquals("sys_init_function保存失败", post("pcmc", "mysqlBackupsTable", "backCaCtlDataBak").getRspDataStr("retMessage"));
		} finally {
			folder.setParavalue("/tmp");
		}
		// With no_such_table now flagged, the single-table backup fails with a message ending in
		// the missing table, and so does the whole batch.
		assertEquals("200", post("pcmc", "mysqlBackupsTableManage", "updateCaCtlDataBak", "tableName", "no_such_table", "bakFlag", "1").getRspDataStr("retCode"));
		PkgUtil missing = post("pcmc", "mysqlBackupsTableManage", "backCaCtlDataBak", "paramp", "no_such_table");
		assertTrue(missing.getRspDataStr("retMessage").endsWith("表no_such_table不存在！"));
		assertEquals("300", post("pcmc", "mysqlBackupsTable", "backCaCtlDataBak").getRspDataStr("retCode"));
		// the chosen tables go to the chosen folder with the chosen separator
		dir.mkdirs();
		assertEquals("200", post("pcmc", "mysqlBackupsTableManage", "BackupsMysql", "org3.tablename", "sys_init_function", "direction", dir.getPath(), "fg", "|").getRspDataStr("retCode"));
		// fg sets the separator; the second line is row 2 joined by "|".
		assertTrue(Files.readAllLines(new File(dir, "sys_init_function.sql").toPath()).get(1).startsWith("2|用户|pcmc_user|userid|"));
		// A missing table, or a folder outside /tmp, returns 300.
		assertEquals("300", post("pcmc", "mysqlBackupsTableManage", "BackupsMysql", "org3.tablename", "no_such_table", "direction", dir.getPath(), "fg", "|").getRspDataStr("retCode"));
		assertEquals("300", post("pcmc", "mysqlBackupsTableManage", "BackupsMysql", "org3.tablename", "sys_init_function", "direction", "/var/tmp", "fg", "|").getRspDataStr("retCode"));
		assertEquals("200", post("pcmc", "mysqlBackupsTableManage", "delCaCtlDataBak", "paramp", "no_such_table").getRspDataStr("retCode"));
		assertEquals("200", post("pcmc", "mysqlBackupsTable", "delCaCtlDataBak", "paramp", "sys_init_function").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from ca_ctl_data_bak"));
	}
}
