/*
 * Checks the share and transfer actors on the entity dporder and its t_dp_order rows. Both come
 * from DataPrivilegeTest's setUp, and its reset cleans up afterwards. The test shares rows with
 * user01, lists and cancels shares as two different users, opens data privileges for toShare, and
 * finally transfers admin's rows to user02.
 */
package com.valbetor.funcpub.datapriv;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.datapriv.GrantResourceToRoleAndUserTest.codes;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.junit.After;
import org.junit.Test;

public class SysPrivShareActorTest {

	@After
	public void reset() throws Exception {
		new DataPrivilegeTest().reset();
	}

	@Test
	public void rowsAreSharedListedAndUnshared() throws Exception {
		new DataPrivilegeTest().setUp();
		login("admin", "admin123");
		PkgUtil current = post("pcmc", "sysprivshare", "queryCurrentInfo", "entity", "dporder");
		assertEquals("订单 admin t_dp_order", codes(current, "entityName") + " " + codes(current, "currentUserCode") + " " + codes(current, "dbTable"));

		// privData is a user code, '#', then six comma-separated flags. Each pkval names one row
		// to share.
		assertEquals("200", post("pcmc", "sysprivshare", "share", "entity", "dporder", "pkval", "1", "pkval", "2", "privData", "user01#0,1,0,0,0,0").getRspDataStr("retCode"));
		// shared again: the shares are changed, not doubled
		post("pcmc", "sysprivshare", "share", "entity", "dporder", "pkval", "1", "pkval", "2", "privData", "user01#0,1,1,0,0,0");
		// empty trailing privileges are shared as 0
		assertEquals("200", post("pcmc", "sysprivshare", "share", "entity", "dporder", "pkval", "2", "privData", "user01#0,1,1,,,").getRspDataStr("retCode"));
		// Three share requests leave only two rows, one for each key. Both rows end with is_update
		// 1.
		assertEquals("1 1,2 1", value("select group_concat(concat_ws(' ', db_column_pk, is_update) order by db_column_pk) from sys_priv_share where owner_code = 'user01'"));

		PkgUtil list = post("pcmc", "sysprivshare", "query", "entityCode", "dporder", "ownerCode", "user01");
		assertEquals("订单一 订单二", codes(list, "title"));
		assertEquals("普通用户 普通用户", codes(list, "ownerName"));
		// qName matches the row whose title contains 二, which is key 2.
		assertEquals("2", codes(post("pcmc", "sysprivshare", "query", "entityCode", "dporder", "qName", "二"), "pkval"));

		String id = value("select share_id from sys_priv_share where db_column_pk = '1'");
		// a user who is no administrator cancels only the shares he made
		login("user01", "user123");
		post("pcmc", "sysprivshare", "deleteShare", "shareId", id);
		// Both shares remain after user01 tries to delete one that admin made.
		assertEquals("1,2", value("select group_concat(db_column_pk order by db_column_pk) from sys_priv_share"));
		login("admin", "admin123");
		assertEquals("200", post("pcmc", "sysprivshare", "deleteShare", "shareId", id).getRspDataStr("retCode"));
		assertEquals("2", value("select group_concat(db_column_pk) from sys_priv_share"));

		// sharing is offered only with data privileges open
		assertEquals("没有开启数据权限功能！", post("pcmc", "sysprivshare", "toShare", "entity", "dporder", "pkval", "1").getRspDataStr("retMessage"));
		// Once this is opened, toShare answers for the requested keys instead of returning the
		// message above.
		DataPrivilegeTest.openDataPrivileges("1");
		PkgUtil toShare = post("pcmc", "sysprivshare", "toShare", "entity", "dporder", "pkval", "1", "pkval", "3");
		assertEquals("dporder", codes(toShare, "entity"));
		assertEquals(2, toShare.getRspData().getChild("Results1").getChildren("Record").size());

		// a transfer passes the old owner's rows to the new one
		assertEquals("0", post("pcmc", "sysprivtransfer", "transfer", "entity", "dporder", "oldUserCode", "admin", "newUserCode", "user02").getResult());
		// Ordered by id, admin's two rows now belong to user02, and user01's row is untouched.
		assertEquals("user01,user02,user02", value("select group_concat(owner order by id) from t_dp_order"));
	}
}
