/*
 * Stand-in for the maker's platform (bimis): parameters (sys_pub_para) and dictionaries (knp_para,
 * keyed "subsys,type"), read from their tables and kept until refreshed.
 */
package com.valbetor.bimis.pcmc.util;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.ConnectionDispenser;

import java.sql.Connection;
import java.sql.ResultSet;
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
							"select subscd, paratp, paracd, parana, paraam from knp_para order by subscd, paratp, sortno, paracd");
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

	/** The subsystems (pcmc_subsys), id to Chinese name, in their order. */
	public static Map<String, String> getSubsysDataOptions() {
		Map<String, String> options = new LinkedHashMap<String, String>();
		try {
			Connection c = ConnectionDispenser.getConnection();
			try {
				ResultSet rs = c.createStatement().executeQuery("select subsysid, cnname from pcmc_subsys order by orderidx, subsysid");
				while (rs.next()) options.put(rs.getString(1), rs.getString(2));
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new BimisException("ParameterService", e);
		}
		return options;
	}
}
