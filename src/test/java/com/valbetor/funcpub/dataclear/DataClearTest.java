/*
 * Checks the data-clear actions. They read the table list in ca_ctl_data_clear and take a cut-off
 * date as the posted date less the days kept. The rows of that date and area are backed up to a
 * file under backSavePath and then deleted. choiceCaCtlDataClear works on the one posted table,
 * and caCtlDataClear works on every table in use. Each test gets a fresh clear_demo table and
 * three configuration rows, which reset drops together with the backup file.
 */
package com.valbetor.funcpub.dataclear;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.funcpub.entity.SysPubPara;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.util.PkgUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataClearTest {

	@Before
	public void rows() throws Exception {
		execute("create table if not exists clear_demo (id int primary key, datadate date, area_no varchar(20))");
		execute("insert into clear_demo values (1, '2024-03-05', '110000'), (2, '2024-03-05', '120000'), (3, '2024-03-06', '110000'), (4, '2024-02-14', '110000')");
		// The columns by position are table name, description, a type ('2' for the partitioned
		// part_demo), date column, days kept and in-use flag; off_demo is out of use.
		execute("insert into ca_ctl_data_clear values ('clear_demo', '清理示例', '1', 'datadate', '10', '1'), ('part_demo', '分区示例', '2', 'datadate', '-1', '1'), ('off_demo', '停用', '1', 'datadate', '1', '0')");
	}

	@After
	public void reset() throws Exception {
		execute("drop table if exists clear_demo");
		execute("delete from ca_ctl_data_clear");
		new File("/tmp/clear_demo.sql").delete();
	}

	@Test
	public void theRowsOfTheCutOffDateAndAreaAreBackedUpAndDeleted() throws Exception {
		start();
		// 2024-03-15 less 10 days: the rows of 2024-03-05 in area 110000
		PkgUtil rsp = post("pcmc", "choiceCaCtlDataClear", "queryDataClear", "dataDate", "2024-03-15", "areaNo", "110000", "choiceCaCtlDataClear.tableName", "clear_demo");
		assertEquals("200", rsp.getRspDataStr("retCode"));
		assertEquals("操作成功", rsp.getRspDataStr("retMessage"));
		// Row 2 is of area 120000 and rows 3 and 4 are of other dates, so only row 1 was deleted.
		assertEquals("2,3,4", value("select group_concat(id order by id) from clear_demo"));
		// The backup holds each deleted row as comma-separated values.
		assertEquals("1,2024-03-05,110000", new String(java.nio.file.Files.readAllBytes(new File("/tmp/clear_demo.sql").toPath())).trim());
		// every table in use: 2024-03-15 less 30 days (dtKeepDays) for the partitioned one, which has no statement
		rsp = post("pcmc", "caCtlDataClear", "queryDataClear", "dataDate", "2024-03-16", "areaNo", "110000");
		assertEquals("请检查sys_pub_diffsql表数据,数据清理语句", rsp.getRspDataStr("retMessage"));
		// The cut-off of 2024-03-06 takes row 3 out, so clear_demo is still cleared although
		// part_demo fails.
		assertEquals("2,4", value("select group_concat(id order by id) from clear_demo"));
		// nothing is deleted when the backup cannot be written
		SysPubPara folder = PublicUtil.getSysPubPara("backSavePath");
		// The path is restored in finally, so the steps after this loop write their backups to
		// /tmp again.
		folder.setParavalue("/tmp/funcpub-no-such-folder");
		try {
			for (String opr : new String[] {"choiceCaCtlDataClear", "caCtlDataClear"}) {
				// 2024-02-24 less 10 days is 2024-02-14, the date of row 4, which must survive
				// both refusals.
				rsp = post("pcmc", opr, "queryDataClear", "dataDate", "2024-02-24", "areaNo", "110000", "choiceCaCtlDataClear.tableName", "clear_demo");
				assertEquals("clear_demo 表数据删除失败！", rsp.getRspDataStr("retMessage"));
			}
		} finally {
			folder.setParavalue("/tmp");
		}
		assertEquals("2,4", value("select group_concat(id order by id) from clear_demo"));
		// a configured name that fails the table name check gives no backup file
		execute("insert into ca_ctl_data_clear values ('x-y', '非法', '1', 'datadate', '10', '1')");
		for (String opr : new String[] {"choiceCaCtlDataClear", "caCtlDataClear"}) {
			post("pcmc", opr, "queryDataClear", "dataDate", "2024-03-15", "areaNo", "110000", "choiceCaCtlDataClear.tableName", "x-y");
			// delete returning false shows that no x-y.sql was written.
			assertFalse(new File("/tmp/x-y.sql").delete());
		}
	}

	@Test
	public void aMonthEndCutOffIsNotClearedAndTheLookUpListsTheTablesInUse() throws Exception {
		start();
		// 2024-03-10 less 10 days is 2024-02-29, the last day of the month
		PkgUtil rsp = post("pcmc", "caCtlDataClear", "queryDataClear", "dataDate", "2024-03-10", "areaNo", "110000", "choiceCaCtlDataClear.tableName", "clear_demo");
		assertEquals("clear_demo表数据删除日期为月末，默认不执行删除。", rsp.getRspDataStr("retMessage"));
		// All four rows remain.
		assertEquals("4", value("select count(*) from clear_demo"));
		// A date not in yyyy-mm-dd form answers 300.
		assertEquals("300", post("pcmc", "caCtlDataClear", "queryDataClear", "dataDate", "15.03.2024", "areaNo", "1").getRspDataStr("retCode"));
		PkgUtil look = post("pcmc", "choiceCaCtlDataClear", "querychoiceCaCtlDataClearLookUp", "tableName1", "demo", "tableInfo1", "");
		// clear_demo and part_demo match; off_demo also contains demo but is out of use.
		assertEquals(2, look.getRspData().getChildren("Record").size());
		look = post("pcmc", "caCtlDataClear", "querychoiceCaCtlDataClearLookUp", "tableInfo1", "分区");
		assertEquals("part_demo", look.getRspData().getChild("Record").getChildText("tableName"));
	}
}
