/*
 * Drives adding, querying, updating and deleting organizations and posts through posted requests,
 * checking responses and the stored rows. setUp starts the application, runs clean and logs in as
 * admin. clean deletes organizations with codes starting O9 and every post, and the Excel test
 * reuses it. codes joins one field of each Record in a response with single spaces, so ordering is
 * checked along with content.
 */
package com.valbetor.funcpub.org;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OrganizationPostTest {

	@Before
	public void setUp() throws Exception {
		start();
		clean();
		login("admin", "admin123");
	}

	@After
	public void clean() throws Exception {
		// Only the O9 prefix is removed, so the 0001 organization stays and appears in the unpaged
		// query below.
		execute("delete from pcmc_organization where orgcode like 'O9%'");
		execute("delete from sys_pub_post");
	}

	private static String codes(PkgUtil rsp, String field) {
		StringBuilder s = new StringBuilder();
		// Records are joined in response order, so the expected strings also check sorting.
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText(field)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void organizationsAreAddedQueriedUpdatedAndDeleted() throws Exception {
		for (String code : new String[] { "O91", "O92" }) {
			assertEquals("200", post("pcmc", "organization", "add", "orgcode", code, "orgname", "组织" + code, "orgType", "2",
					"sortNum", "5").getRspDataStr("retCode"));
		}
		// An add without orgname is refused with this message.
		assertEquals("组织编码或名称不能为空！", post("pcmc", "organization", "add", "orgcode", "O93").getRspDataStr("retMessage"));
		// A second add with an existing code is answered with 300.
		assertEquals("300", post("pcmc", "organization", "add", "orgcode", "O91", "orgname", "重复").getRspDataStr("retCode"));
		// The add posts no corpcode or disable, yet the row holds 0000 and 0.
		assertEquals("0000|5|0", value("select concat(corpcode, '|', sort_num, '|', disable) from pcmc_organization where orgcode = 'O91'"));

		PkgUtil page = post("pcmc", "organization", "query", "orgType", "2", "orgname", "组织");
		assertEquals("O91 O92", codes(page, "orgcode"));
		// RecordCount counts every match, here O91 and O92.
		assertEquals("2", page.getRspData().getChild("PageInfo").getChildText("RecordCount"));
		assertEquals("0001 O91 O92", codes(post("pcmc", "organization", "queryNoPager"), "orgcode"));

		assertEquals("200", post("pcmc", "organization", "update", "orgcode", "O91", "corpcode", "0000", "orgname", "改",
				"disable", "1").getRspDataStr("retCode"));
		assertEquals("改|1", value("select concat(orgname, '|', disable) from pcmc_organization where orgcode = 'O91'"));
		assertEquals("请勾选要删除的值！", post("pcmc", "organization", "delete").getRspDataStr("retMessage"));
		// Repeating orgcode deletes both rows in one request.
		assertEquals("200", post("pcmc", "organization", "delete", "orgcode", "O91", "orgcode", "O92").getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from pcmc_organization where orgcode like 'O9%'"));
		// a posted corpcode does not reach another corporation's organization
		execute("insert into pcmc_organization (orgcode, corpcode, orgname) values ('O94', '9999', '他')");
		// The response is not checked; only the unchanged name below shows that the row of
		// corporation 9999 was left alone.
		post("pcmc", "organization", "update", "orgcode", "O94", "corpcode", "9999", "orgname", "改");
		assertEquals("他", value("select orgname from pcmc_organization where orgcode = 'O94'"));
	}

	@Test
	public void postsAreAddedQueriedUpdatedAndDeleted() throws Exception {
		assertEquals("200", post("pcmc", "post", "add", "postCode", "P2", "postTitle", "柜员", "sortNo", "2").getRspDataStr("retCode"));
		// An empty sortNo is accepted and stored as 0, as checked further down.
		assertEquals("200", post("pcmc", "post", "add", "postCode", "P1", "postTitle", "主管", "sortNo", "").getRspDataStr("retCode"));
		assertEquals("岗位编码已存在！", post("pcmc", "post", "add", "postCode", "P1", "postTitle", "x").getRspDataStr("retMessage"));
		assertEquals("岗位编码不能为空！", post("pcmc", "post", "add", "postTitle", "x").getRspDataStr("retMessage"));
		assertEquals("0", value("select sort_no from sys_pub_post where post_code = 'P1'"));

		assertEquals("P1 P2", codes(post("pcmc", "post", "query"), "postCode"));
		// orderField and orderDirection reverse the default code order.
		assertEquals("P2 P1", codes(post("pcmc", "post", "query", "orderField", "postCode", "orderDirection", "desc"), "postCode"));
		// qName matches part of the title, so only P2 is returned.
		assertEquals("P2", codes(post("pcmc", "post", "query", "qName", "柜"), "postCode"));
		assertEquals("P1 P2", codes(post("pcmc", "post", "queryNoPage"), "postCode"));

		// post_id is assigned on insert, so it is read back to address the update and the delete.
		String p1 = value("select post_id from sys_pub_post where post_code = 'P1'");
		String p2 = value("select post_id from sys_pub_post where post_code = 'P2'");
		assertEquals("200", post("pcmc", "post", "update", "postId", p1, "postTitle", "经理", "sortNo", "9").getRspDataStr("retCode"));
		assertEquals("经理|9", value("select concat(post_title, '|', sort_no) from sys_pub_post where post_id = ?", p1));
		// Repeating postId deletes both posts in one request.
		assertEquals("200", post("pcmc", "post", "delete", "postId", p1, "postId", p2).getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_pub_post"));
	}
}
