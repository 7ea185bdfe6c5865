/*
 * Stand-in for the maker's platform (bimis): parameters (sys_pub_para) and dictionaries (knp_para,
 * keyed "subsys,type"; a header row, code "%", is no entry), read from their tables and kept until refreshed.
 */
package com.valbetor.bimis.pcmc.util;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.ConnectionDispenser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParameterService {
	private static Map<String, SysParam> paras;
	private static Map<String, Map<String, SysParam>> dicts;

	public static synchronized void refreshPara() {
		paras = null;
	}

	public static synchronized void refreshDict() {
		dicts = null;
	}

	// ---- areas (sys_pub_area), whole dictionary rows, and the other lookups ----
	private static Map<String, Map<String, Object>> areas;

	public static synchronized void refreshArea() {
		areas = null;
	}

	/** The rows of a query, each a map of lower-case column names to values. */
	private static List<Map<String, Object>> rows(String sql, Object... args) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			Connection c = ConnectionDispenser.getConnection();
			try {
				PreparedStatement ps = c.prepareStatement(sql);
				for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
				ResultSet rs = ps.executeQuery();
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
					list.add(row);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new BimisException("ParameterService", e);
		}
		return list;
	}

	private static synchronized Map<String, Map<String, Object>> areas() {
		if (areas == null) {
			Map<String, Map<String, Object>> map = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> row : rows("select * from sys_pub_area order by sort_num, area_no")) map.put(String.valueOf(row.get("area_no")), row);
			areas = map;
		}
		return areas;
	}

	/** The columns of an area (area_no, area_name, ...), or null. */
	public static Map<String, Object> getAreaDataObj(String areaNo) {
		return areas().get(areaNo);
	}

	/** Area number to name, in their order. */
	public static Map<String, String> getAreaDataOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (Map<String, Object> row : areas().values()) options.put(String.valueOf(row.get("area_no")), (String) row.get("area_name"));
		return options;
	}

	/** {code: value} of a parameter, or an empty map. */
	public static Map<String, String> getParaDataOptions(String code) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		SysParam p = paras().get(code);
		if (p != null) options.put(code, p.getParaValue());
		return options;
	}

	/** Every column of a dictionary entry (knp_para), or null. */
	public static Map<String, Object> getDictDataRow(String dict, String key) {
		String[] st = dict.split(",");
		List<Map<String, Object>> list = rows("select * from knp_para where subscd = ? and paratp = ? and paracd = ?", st[0], st.length > 1 ? st[1] : "", key);
		return list.isEmpty() ? null : list.get(0);
	}

	public static SysParam getKnpDataObj(String dict, String key) {
		return getDictDataObj(dict, key);
	}

	public static Map<String, String> getKnpDataOptions(String dict) {
		return getDictDataOptions(dict);
	}

	/** The entries of the dictionary of subsystem and type, key to name. */
	public static Map<String, Object> getDataOptions(String subsys, String type) {
		return new LinkedHashMap<String, Object>(getDictDataOptions(subsys + "," + type));
	}

	/** Base data: the dictionary entries of a type in any subsystem, key to name. */
	public static Map<String, String> getBaseDataOptions(String type) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (Map<String, Object> row : rows("select paracd, parana from knp_para where paratp = ? order by subscd, sortno, paracd", type)) {
			options.put((String) row.get("paracd"), (String) row.get("parana"));
		}
		return options;
	}

	/** The columns of a base data entry, or null. */
	public static Map<String, Object> getBaseDataObj(String type, String key) {
		List<Map<String, Object>> list = rows("select * from knp_para where paratp = ? and paracd = ? order by subscd", type, key);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The columns of a subsystem (pcmc_subsys) by id, or null. */
	public static Map<String, Object> getSubSysDataObj(String subsysid) {
		List<Map<String, Object>> list = rows("select * from pcmc_subsys where subsysid = ?", subsysid);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The columns of a subsystem by its short name, or null. */
	public static Map<String, Object> getSubSysCDDataObj(String shortname) {
		List<Map<String, Object>> list = rows("select * from pcmc_subsys where shortname = ?", shortname);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Subsystem id to Chinese name. */
	public static Map<String, String> getSubsysDataOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (Map<String, Object> row : rows("select subsysid, cnname from pcmc_subsys order by orderidx, subsysid")) {
			options.put(String.valueOf(row.get("subsysid")), (String) row.get("cnname"));
		}
		return options;
	}

	/** Subsystem short name to Chinese name. */
	public static Map<String, String> getSubsysCDDataOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		for (Map<String, Object> row : rows("select shortname, cnname from pcmc_subsys order by orderidx, subsysid")) {
			options.put((String) row.get("shortname"), (String) row.get("cnname"));
		}
		return options;
	}

	private static synchronized Map<String, SysParam> paras() {
		if (paras == null) {
			Map<String, SysParam> map = new HashMap<String, SysParam>();
			try {
				Connection c = ConnectionDispenser.getConnection();
				try {
					ResultSet rs = c.createStatement().executeQuery("select paracode, paraname, paravalue from sys_pub_para");
					while (rs.next()) {
						SysParam p = new SysParam();
						p.setParaCode(rs.getString(1));
						p.setParaName(rs.getString(2));
						p.setParaValue(rs.getString(3));
						map.put(p.getParaCode(), p);
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				throw new BimisException("ParameterService", e);
			}
			paras = map;
		}
		return paras;
	}

	private static synchronized Map<String, Map<String, SysParam>> dicts() {
		if (dicts == null) {
			Map<String, Map<String, SysParam>> map = new HashMap<String, Map<String, SysParam>>();
			try {
				Connection c = ConnectionDispenser.getConnection();
				try {
					ResultSet rs = c.createStatement().executeQuery(
							"select subscd, paratp, paracd, parana, paraam from knp_para where paracd != '%' order by subscd, paratp, sortno, paracd");
					while (rs.next()) {
						SysParam p = new SysParam();
						p.setSubscd(rs.getString(1));
						p.setParatp(rs.getString(2));
						p.setParacd(rs.getString(3));
						p.setParana(rs.getString(4));
						p.setParaam(rs.getString(5));
						String key = p.getSubscd() + "," + p.getParatp();
						if (!map.containsKey(key)) map.put(key, new LinkedHashMap<String, SysParam>());
						map.get(key).put(p.getParacd(), p);
					}
				} finally {
					c.close();
				}
			} catch (Exception e) {
				throw new BimisException("ParameterService", e);
			}
			dicts = map;
		}
		return dicts;
	}

	/** {code: parameter}, or an empty map for an unknown code. */
	public static Map<String, SysParam> getParaDataObj(String code) {
		Map<String, SysParam> map = new HashMap<String, SysParam>();
		SysParam p = paras().get(code);
		if (p != null) map.put(code, p);
		return map;
	}

	public static String getParaDataValue(String code) {
		SysParam p = paras().get(code);
		return p == null ? null : p.getParaValue();
	}

	/** The entries of a dictionary ("subsys,type"), key to name, in their order. */
	public static Map<String, String> getDictDataOptions(String dict) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		Map<String, SysParam> entries = dicts().get(dict);
		if (entries != null) {
			for (SysParam p : entries.values()) options.put(p.getParacd(), p.getParana());
		}
		return options;
	}

	public static SysParam getDictDataObj(String dict, String key) {
		Map<String, SysParam> entries = dicts().get(dict);
		return entries == null ? null : entries.get(key);
	}
}
