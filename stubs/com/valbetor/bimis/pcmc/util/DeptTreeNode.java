/* Stand-in for the maker's platform (bimis): a department in the department tree; ordered by code, then id. */
package com.valbetor.bimis.pcmc.util;

import java.util.ArrayList;
import java.util.List;

public class DeptTreeNode implements Comparable<DeptTreeNode> {
	private long deptid;
	private Long pdeptid;
	private String deptcode;
	private String deptname;
	private String brsmna;
	final List<DeptTreeNode> children = new ArrayList<DeptTreeNode>();

	DeptTreeNode(long deptid, Long pdeptid, String deptcode, String deptname, String brsmna) {
		this.deptid = deptid;
		this.pdeptid = pdeptid;
		this.deptcode = deptcode;
		this.deptname = deptname;
		this.brsmna = brsmna;
	}

	public long getDeptid() { return deptid; }
	public Long getPdeptid() { return pdeptid; }
	public String getDeptcode() { return deptcode; }
	public String getDeptname() { return deptname; }
	public String getBrsmna() { return brsmna; }

	/** Every department below this one (a new list). */
	public List<DeptTreeNode> getDeptJuniors() {
		ArrayList<DeptTreeNode> juniors = new ArrayList<DeptTreeNode>();
		for (DeptTreeNode c : children) {
			juniors.add(c);
			juniors.addAll(c.getDeptJuniors());
		}
		return juniors;
	}

	/** The departments below this one that have none below them (a new list). */
	public List<DeptTreeNode> getLeafDeptJuniors() {
		ArrayList<DeptTreeNode> leaves = new ArrayList<DeptTreeNode>();
		for (DeptTreeNode d : getDeptJuniors()) {
			if (d.children.isEmpty()) leaves.add(d);
		}
		return leaves;
	}

	public int compareTo(DeptTreeNode o) {
		int c = String.valueOf(deptcode).compareTo(String.valueOf(o.deptcode));
		return c != 0 ? c : Long.valueOf(deptid).compareTo(o.deptid);
	}
}
