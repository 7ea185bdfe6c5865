/*
 * Registers each sheet returned by the queryShetNotInResc statement as a SHET resource row under
 * one subsystem, taken from param or, if absent, from the default subsystem id. There is no cache
 * or initialisation, hasDataStart is always false, and both list methods return null.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.funcpub.portal.resource.bean.SysResourseBaen;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FsssShetResource extends AbstractResource {
	/**
	 * 日志LOG
	 */
	private Log log = new Log(FsssShetResource.class);

	/**
	 * 是否初始化
	 */
	private static boolean isInit = false;
	/**
	 * 互斥标志
	 */
	private static byte lock[] = new byte[0];

	/**
	 * 构造函数
	 */
	public FsssShetResource() {
		// 初始化资源
		if (!isInit) {
			init();
		}
	}

	/**
	 * 初始化资源，无需处理
	 */
	@Override
	public void init() {

	}

	/**
	 * 获取有权限的资源列表 数组或列表
	 * 
	 * @return 返回有权限的资源列表对象
	 */
	@Override
	public List<?> getResourceList() {
		return null;
	}

	/**
	 * 获取全部资源 数组或列表
	 * 
	 * @return 返回全部资源对象
	 */
	@Override
	public List<?> getAllResourceList() {
		return null;
	}

	/**
	 * 判断数据权限是否启动，始终不启动
	 * 
	 * @return false
	 */
	@Override
	public boolean hasDataStart() {
		
		return false;
	}

	/**
	 * 根据需求，重新刷新数据权限的对象
	 */
	@Override
	public void refresh() {

		CommonDao commonDao = null;
		String subsys = "";
		// txDone is false only between beginTransaction and the commit, so the finally block rolls
		// back only a transaction that a failure left open.
		boolean txDone = true;
		try {

			if (StringUtil.isObjNullOrEmpty(param.getSubsys())) {

				subsys = this.getDefaultSubsysId();
			} else {
				subsys = param.getSubsys();
			}
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));

			List repts = commonDao.queryByNamedSqlForList("queryShetNotInResc", null);
			commonDao.beginTransaction();
			txDone = false;
			for (int i = 0; i < repts.size(); i++) {
				Map m = (Map) repts.get(i);
				// String.valueOf turns a missing column into the text "null".
				String shetcd = String.valueOf(m.get("shetcd"));
				String shetna = String.valueOf(m.get("shetna"));
				// 存储内码
				SysResourseBaen resc = new SysResourseBaen();
				resc.setBegndt(new Date());
				// subsys must parse as a long; for example "3" gives 3L. A non-numeric value
				// throws NumberFormatException, which reaches the caller because only
				// BimisException is caught.
				resc.setSubsys(Long.valueOf(subsys));
				resc.setResccd(shetcd);
				resc.setResctp(ResType.SHET.getDict());
				resc.setRescna(shetna);
				commonDao.save(resc);
			}

			commonDao.commitTransaction();
			txDone = true;
		} catch (BimisException e) {
			log.logError(e.getMessage());
		} finally {
			if (!txDone) {
				try {
					commonDao.rollBack();
				} catch (Exception ex) {
					log.logError(ex.getMessage());
				}
			}
		}
	}
}
