/* Stand-in for the maker's platform (bimis): turns privilege items into id lists for SQL "in" clauses. */
package com.valbetor.bimis.pcmc.priv;

import java.util.ArrayList;
import java.util.List;

public class DataPrivUtil {
	/** At most this many ids in one "in" list. */
	private static final int MAX_IN = 1000;

	/** The items' ids, in lists of at most 1000. */
	public static List<List<String>> getDeptIdSqlArray(List<PrivDataBean> privList) {
		List<List<String>> lists = new ArrayList<List<String>>();
		List<String> ids = null;
		for (PrivDataBean p : privList) {
			if (ids == null || ids.size() == MAX_IN) lists.add(ids = new ArrayList<String>());
			ids.add(p.getObjtid());
		}
		return lists;
	}
}
