/*
 * Covers role data privileges on entities: granting them through sysprivdata, reading rows through
 * a MyBatis statement whose filter comes from the logged-in user's privileges, and sharing single
 * rows through sysprivshare. setUp creates the order table with three orders and registers two
 * entities over it, dporder of subsystem bdss and dpcust of pcmc. It also adds the test statement
 * to the shared MyBatis configuration. The isOpenDataPriv parameter switches the privilege check;
 * openDataPrivileges sets it and reset closes it again. orders() returns the ids a user reads and
 * checks that the paged count agrees.
 */
package com.valbetor.funcpub.datapriv;

import static com.valbetor.funcpub.Packages.*;
import static com.valbetor.funcpub.datapriv.GrantResourceToRoleAndUserTest.codes;
import static org.junit.Assert.*;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.privilege.service.SysPrivDataService;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.ConnectionDispenser;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.PkgUtil;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.session.Configuration;
import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataPrivilegeTest {
	/** A statement of the host's business code, filtered by the data privileges of the entity dporder. */
	static final String ORDERS = "test.datapriv.orders";

	@Before
	public void setUp() throws Exception {
		start();
		SysPrivEntityActorTest.createOrderTable();
		// Order 1 belongs to user01 and orders 2 and 3 to admin; orders 1 and 2 are in department
		// 0001 and order 3 is in 0002.
		execute("insert into t_dp_order (id, title, owner, deptcode) values (1, '订单一', 'user01', '0001'), (2, '订单二', 'admin', '0001'), (3, '订单三', 'admin', '0002')");
		// Both entities point at t_dp_order with the same owner, department and title columns;
		// only their codes and subsystems differ.
		execute("insert into sys_priv_entity (corpcode, entity_code, system_code, entity_name, db_table, db_column_pk, db_pk_type, is_composite, db_column_owner, db_column_dept, db_column_title)"
				+ " values ('0000', 'dporder', 'bdss', '订单', 't_dp_order', 'id', 'BigDecimal', '0', 'owner', 'deptcode', 'title'), ('0000', 'dpcust', 'pcmc', '客户', 't_dp_order', 'id', 'BigDecimal', '0', 'owner', 'deptcode', 'title')");
		Configuration conf = ConnectionDispenser.getSqlSessionFactory().getConfiguration();
		// MyBatis refuses a second statement with the same id in one configuration, and the
		// configuration outlives each test, so the statement is parsed only once.
		if (!conf.hasStatement(ORDERS)) {
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">"
					+ "<mapper namespace=\"test.datapriv\"><select id=\"orders\" resultType=\"long\">select t.id from t_dp_order t where @datapriv{entity:'dporder',alais:'t'}@ order by t.id</select></mapper>";
			new XMLMapperBuilder(new ByteArrayInputStream(xml.getBytes("UTF-8")), conf, "datapriv-test", conf.getSqlFragments()).parse();
		}
	}

	@After
	public void reset() throws Exception {
		execute("delete from t_dp_order");
		execute("delete from sys_priv_entity where entity_code like 'dp%'");
		execute("delete from sys_priv_data");
		execute("delete from sys_priv_share");
		// The tests that open the switch rely on this line to close it again.
		openDataPrivileges("0");
	}

	static void openDataPrivileges(String value) throws Exception {
		execute("update sys_pub_para set paravalue = ? where paracode = 'isOpenDataPriv'", value);
		ParameterService.refreshPara();
	}

	/** The orders the logged-in user reads, and how many the paged query counts. */
	static String orders() throws Exception {
		try {
			List<?> ids = new CommonDao().queryByNamedSqlForList(ORDERS, null);
			CommonDao paged = new CommonDao();
			// With a page size of 1 the page holds one id, yet the record count must cover every
			// id the privileges let through.
			Element page = new Element("PageInfo").addContent(new Element("PageNo").setText("1")).addContent(new Element("PageSize").setText("1"));
			paged.queryByNamedSqlForListWithPage(ORDERS, page, null);
			assertEquals(ids.size(), paged.getRecordCount());
			StringBuilder b = new StringBuilder();
			for (Object id : ids) b.append(id).append(' ');
			return b.toString().trim();
		} finally {
			// The session is closed even when an assertion fails.
			JrafSession.closeCurrentRootSession();
		}
	}

	@Test
	public void rolesAreGrantedDataPrivilegesOnEntities() throws Exception {
		login("admin", "admin123");
		// Each entity reads as code#subsystem$ followed by privilege#value pairs split by ';', and
		// entities are split by '@'.
		PkgUtil grant = post("pcmc", "sysprivdata", "grant", "roleId", "2", "privData", "dporder#bdss$isRead#1;isShare#1@dpcust#pcmc$isRead#4;isUpdate#0");
		assertEquals("200", grant.getRspDataStr("retCode"));
		// Privileges that are not named are stored as 0, so dpcust gets insert 0, read 4, update 0
		// and share 0.
		assertEquals("dpcust 0 4 0 0,dporder 0 1 0 1", value("select group_concat(concat_ws(' ', entity_code, is_insert, is_read, is_update, is_share) order by entity_code) from sys_priv_data where role_id = 2"));
		// role 2 is of the subsystem pcmc: its entities, with what the role has on them
		PkgUtil info = post("pcmc", "sysprivdata", "queryPrivInfo", "roleId", "2", "entityName", "");
		// Only dpcust is listed, because it is the entity of role 2's subsystem pcmc.
		assertEquals("dpcust", codes(info, "entityCode"));
		assertEquals("4", codes(info, "isRead"));
		// a page of one of the two entities
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("roleId", "2");
		param.put("corpcode", "0000");
		param.put("entityCodeList", Arrays.asList("dporder", "dpcust"));
		Element page = new Element("PageInfo").addContent(new Element("PageNo").setText("1")).addContent(new Element("PageSize").setText("1"));
		try {
			// With a page size of 1, only one of the two entities comes back.
			assertEquals(1, new SysPrivDataService().queryPrivInfo(param, page).getChildren("Record").size());
		} finally {
			JrafSession.closeCurrentRootSession();
		}
		// a grant of nothing takes the row away
		post("pcmc", "sysprivdata", "grant", "roleId", "2", "privData", "dpcust#pcmc$isRead#0");
		// Every privilege of dpcust is now 0, so its row is deleted and only dporder remains.
		assertEquals("dporder", value("select group_concat(entity_code) from sys_priv_data"));
		// An empty privData is refused with a message.
		assertEquals("授权信息不能为空！", post("pcmc", "sysprivdata", "grant", "roleId", "2", "privData", "").getRspDataStr("retMessage"));
		// an empty value is granted as 0, an entity with nothing after '$' is left out
		assertEquals("200", post("pcmc", "sysprivdata", "grant", "roleId", "2", "privData", "dporder#bdss$isRead#1;isShare#@dpcust#pcmc$").getRspDataStr("retCode"));
		assertEquals("dporder 1 0", value("select group_concat(concat_ws(' ', entity_code, is_read, is_share)) from sys_priv_data"));
	}

	@Test
	public void aUserReadsTheRowsOfHisPrivilegeAndTheRowsSharedToHim() throws Exception {
		openDataPrivileges("1");
		execute("insert into sys_priv_data (corpcode, role_id, entity_code, system_code, is_read) values ('0000', 2, 'dporder', 'bdss', '1')");
		login("user01", "user123");
		// Read level 1 gives user01 only order 1, the one he owns.
		assertEquals("1", orders());
		login("admin", "admin123");
		// Admin shares order 3 to user01.
		post("pcmc", "sysprivshare", "share", "entity", "dporder", "pkval", "3", "privData", "user01#0,1,0,0,0,0");
		login("user01", "user123");
		// The shared order 3 is read as well as his own order.
		assertEquals("1 3", orders());
		// the rows of the departments he manages, his own included
		execute("update sys_priv_data set is_read = '2'");
		assertEquals("1 2 3", orders());
		// the rows of the departments of his organization (pcmc_dept.orgcode)
		execute("update sys_priv_data set is_read = '5'");
		assertEquals("1 2 3", orders());
		execute("update sys_priv_data set is_read = '0'");
		// At level 0 nothing is read, the shared order 3 included.
		assertEquals("", orders());
		// an administrator of every subsystem reads every row; with data privileges closed, everybody does
		login("admin", "admin123");
		// With the switch open, admin still reads all three orders.
		assertEquals("1 2 3", orders());
		openDataPrivileges("0");
		login("user01", "user123");
		// With the switch closed, user01 reads every order.
		assertEquals("1 2 3", orders());
	}

	@Test
	public void aUserWithTwoRolesReadsByTheWiderOfTheirPrivileges() throws Exception {
		openDataPrivileges("1");
		// Order 4, in department 0009, is the row that shows the wider level 4 of role 2 being
		// applied.
		execute("insert into t_dp_order (id, title, owner, deptcode) values (4, '订单四', 'admin', '0009')");
		execute("insert into pcmc_role (roleid, rolename, subsysid, deptid, roletp, corpcode) values (93, '机构角色', 1, 1, '0', '0000')");
		// User 2 gets role 93 as a second role.
		execute("insert into pcmc_user_role (userid, roleid, userroleid) values (2, 93, 93)");
		try {
			// 4 (all data of the organization) is wider than 5 (the departments of his organization)
			execute("insert into sys_priv_data (corpcode, role_id, entity_code, system_code, is_read) values ('0000', 2, 'dporder', 'bdss', '4'), ('0000', 93, 'dporder', 'bdss', '5')");
			login("user01", "user123");
			assertEquals("1 2 3 4", orders());
		} finally {
			// Roles are not cleared by reset, so these rows are removed here even when an
			// assertion fails.
			execute("delete from pcmc_user_role where roleid = 93");
			execute("delete from pcmc_role where roleid = 93");
		}
	}

	@Test
	public void aUserSharesOnlyTheRowsHeMayShare() throws Exception {
		openDataPrivileges("1");
		execute("insert into sys_priv_data (corpcode, role_id, entity_code, system_code, is_read, is_share) values ('0000', 2, 'dporder', 'bdss', '1', '1')");
		login("user01", "user123");
		// Order 2 belongs to admin, so the request is refused and nothing is stored for order 1
		// either.
		PkgUtil refused = post("pcmc", "sysprivshare", "share", "entity", "dporder", "pkval", "1", "pkval", "2", "privData", "admin#0,1,0,0,0,0");
		assertEquals("300 不能操作无权限数据！", refused.getRspDataStr("retCode") + " " + refused.getRspDataStr("retMessage"));
		assertEquals("0", value("select count(*) from sys_priv_share"));
		// Order 1 is his own, and his role has share 1 on dporder.
		assertEquals("200", post("pcmc", "sysprivshare", "share", "entity", "dporder", "pkval", "1", "privData", "admin#0,1,0,0,0,0").getRspDataStr("retCode"));
		// The user named in privData is stored as owner_code, and the user who shares is stored as
		// sharer_code.
		assertEquals("admin user01 1", value("select concat_ws(' ', owner_code, sharer_code, db_column_pk) from sys_priv_share"));
		// toShare without any pkval is refused.
		assertEquals("请勾选数据！", post("pcmc", "sysprivshare", "toShare", "entity", "dporder").getRspDataStr("retMessage"));
		// The unregistered entity dpnone is refused.
		assertEquals("没有操作权限！", post("pcmc", "sysprivshare", "toShare", "entity", "dpnone", "pkval", "1").getRspDataStr("retMessage"));
	}
}
