/*
 * Stand-in for the maker's platform (bimis): builds the department tree from department beans
 * (any bean with deptid, pdeptid, deptcode, deptname and brsmna properties).
 */
package com.valbetor.bimis.pcmc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class DeptTreeHelper {
	private final List<DeptTreeNode> nodes = new ArrayList<DeptTreeNode>();

	public DeptTreeHelper(List<?> depts) {
		Map<Long, DeptTreeNode> byId = new HashMap<Long, DeptTreeNode>();
		for (Object d : depts == null ? new ArrayList<Object>() : depts) {
			Long id = number(property(d, "deptid"));
			if (id == null) continue;
			DeptTreeNode n = new DeptTreeNode(id, number(property(d, "pdeptid")), (String) property(d, "deptcode"),
					(String) property(d, "deptname"), (String) property(d, "brsmna"));
			nodes.add(n);
			byId.put(id, n);
		}
		for (DeptTreeNode n : nodes) {
			DeptTreeNode parent = n.getPdeptid() == null ? null : byId.get(n.getPdeptid());
			if (parent != null && parent != n) parent.children.add(n);
		}
	}

	/** Every department, in the order given. */
	public List<DeptTreeNode> getDeptTreeNodeList() {
		return nodes;
	}

	private static Object property(Object bean, String name) {
		try {
			return PropertyUtils.getProperty(bean, name);
		} catch (Exception e) {
			return null;
		}
	}

	private static Long number(Object v) {
		if (v == null || v.toString().trim().length() == 0) return null;
		try {
			return Long.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
