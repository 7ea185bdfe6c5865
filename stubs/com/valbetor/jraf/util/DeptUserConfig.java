/*
 * Stand-in for the maker's framework (jraf): the department and user fields whose change writes a
 * history row, from the program configuration (<deptuserconfig><dept><field>...</field></dept>
 * <user><field>...</field></user></deptuserconfig>).
 */
package com.valbetor.jraf.util;

import com.valbetor.jraf.conf.BimisConf;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class DeptUserConfig {

	public static List<String> getDeptUseList() {
		return fields("dept");
	}

	public static List<String> getUserUseList() {
		return fields("user");
	}

	private static List<String> fields(String kind) {
		List<String> list = new ArrayList<String>();
		Element e = BimisConf.getElement("/config/bimisconfig/deptuserconfig/" + kind);
		for (Element f : e == null ? new ArrayList<Element>() : (List<Element>) e.getChildren("field")) list.add(f.getTextTrim());
		return list;
	}
}
