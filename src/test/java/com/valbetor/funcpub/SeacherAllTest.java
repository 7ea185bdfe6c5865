/*
 * Checks the global search. One call matches a URL-encoded term against menus, KPIs, and person
 * and unit appraisal ways, keeping only those tied to the logged-in user's role.
 */
package com.valbetor.funcpub;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import java.net.URLEncoder;

import org.jdom.Element;
import org.junit.Test;

public class SeacherAllTest {

	private static String texts(Element parent, String child) {
		StringBuilder s = new StringBuilder();
		// getChildText gives null for a missing child, which shows up as the text null in the
		// joined result.
		for (Object r : parent.getChildren("Record")) s.append(((Element) r).getChildText(child)).append(' ');
		return s.toString().trim();
	}

	@Test
	public void theUsersRoleIsSearchedForMenusKpisAndAppraisalWays() throws Exception {
		start();
		login("user01", "user123");
		try {
			execute("insert into sys_pub_kpi (kpi_code, kpi_name) values ('K91', '存款管理'), ('K92', '贷款管理'), ('K93', '存款')");
			execute("insert into sys_pub_kpi_role values ('K91', 2), ('K92', 1), ('K93', 2)");
			execute("insert into sys_pub_person_way values ('P1', '员工管理考核', 2), ('P2', '柜员考核', 2), ('P3', '管理层考核', 1)");
			execute("insert into sys_pub_unit_way values ('U1', '网点管理考核', 2), ('U2', '支行管理考核', 1)");

			// user01 has role 2; the term comes URL-encoded
			PkgUtil found = post("pcmc", "seacherAll", "seacherResult", "functionName", URLEncoder.encode("管理", "UTF-8"));
			assertEquals("系统管理 用户管理", texts(found.getRspData().getChild("Results1"), "menuname"));
			// K91 matches, while K92 belongs to role 1 and K93 lacks the term.
			assertEquals("K91", texts(found.getRspData().getChild("Results2"), "kpi_code"));
			// P2 lacks the term and P3 belongs to role 1; likewise U2 below is left out as role 1.
			assertEquals("P1", texts(found.getRspData().getChild("Results3"), "way_code"));
			// Unit ways come back as records directly under the response data, not inside a
			// Results child.
			assertEquals("U1", texts(found.getRspData(), "way_code"));

			// a malformed escape ends the search with no results
			PkgUtil bad = post("pcmc", "seacherAll", "seacherResult", "functionName", "%");
			assertEquals("0", bad.getPkg().getRootElement().getChild("Head").getChildText("Result"));
			assertTrue(bad.getRspData().getChildren().isEmpty());
		} finally {
			// Role links are removed before the KPIs they name; person and unit way rows are
			// cleared in full.
			execute("delete from sys_pub_kpi_role where kpi_code like 'K9%'");
			execute("delete from sys_pub_kpi where kpi_code like 'K9%'");
			execute("delete from sys_pub_person_way");
			execute("delete from sys_pub_unit_way");
		}
	}
}
