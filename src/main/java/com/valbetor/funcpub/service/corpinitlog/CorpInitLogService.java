/*
 * Records and looks up per-corporation initialisation execution logs through CorpInitLogDao. A
 * write arrives either as a ready CorpInitLog or as a loose map of fields. Both paths assign a log
 * id from the sys_init_log sequence and fall back to sysadmin as the executing user before the DAO
 * insert. insertOrUpdateCorpInitLog first queries by functionId and corpcode, so an existing log
 * for that pair is updated instead of duplicated.
 */
package com.valbetor.funcpub.service.corpinitlog;

import com.valbetor.funcpub.dao.initlog.CorpInitLogDao;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CorpInitLogService {

	private static Log log = new Log(CorpInitLogService.class);

	private CorpInitLogDao corpInitLogDao = null;

	public CorpInitLogService() {
		corpInitLogDao = new CorpInitLogDao();
	}

	public CorpInitLogService(CommonDao commonDao) {
		corpInitLogDao = new CorpInitLogDao(commonDao);
	}

	public void insertOrUpdateCorpInitLog(CorpInitLog corpInitLog) throws BimisException {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("functionId", corpInitLog.getFunctionId());
		param.put("corpcode", corpInitLog.getCorpcode());
		// An empty result means no earlier run for this pair, so a new row is inserted.
		if (queryCorpInitLog(param).size() > 0) {
			updateCorpInitLog(corpInitLog);
		} else {
			insertCorpInitLog(corpInitLog);
		}
	}

	/**
	 * 更新法人初始化执行日志信息
	 * @param corpInitLog
	 * @throws BimisException
	 */
	public void updateCorpInitLog(CorpInitLog corpInitLog) throws BimisException {
		corpInitLogDao.updateCorpInitLog(corpInitLog);
	}
	
	/**
	 * 插入法人初始化执行日志
	 * @param corpInitLog
	 * @throws BimisException
	 */
	public void insertCorpInitLog(CorpInitLog corpInitLog) throws BimisException {
		try {
			// A null, zero or negative id counts as unassigned: logId 0 takes the next
			// sys_init_log sequence value, while logId 5 is kept.
			if (corpInitLog.getLogId() == null || corpInitLog.getLogId() < 1) {
				corpInitLog.setLogId(DBOprProxy.getNextSequenceNumber("sys_init_log"));
			}
			// An empty usercode is treated like null and replaced with sysadmin.
			if(corpInitLog.getExecutionUsercode()==null || StringUtil.isNullOrEmpty(corpInitLog.getExecutionUsercode())){
				corpInitLog.setExecutionUsercode("sysadmin");
			}
			corpInitLogDao.insertCorpInitLog(corpInitLog);
		} catch (BimisException e) {
			log.logError("CorpInitLogService 插入初始化日志错误！", e);
			// The original exception is only logged; callers receive a new BimisException with
			// code 0 and a generic message.
			throw new BimisException("0", "插入初始化日志错误！");
		}
	}
	
	/**
	 * 插入法人初始化执行日志
	 * @param logMap
	 * @throws BimisException
	 */
	public void insertCorpInitLog(Map<String, Object> logMap) throws BimisException {
		// Status is checked through toString, so any non-null value passes unless it renders as an
		// empty string.
		if (logMap.get("executionStatus")==null || StringUtil.isNullOrEmpty(logMap.get("executionStatus").toString())) {
			throw new BimisException("0", "初始化执行状态不能为空！");
		}
		
		if (logMap.get("functionId")==null || StringUtil.isNullOrEmpty(logMap.get("functionId").toString())
			|| logMap.get("corpcode")==null || StringUtil.isNullOrEmpty(logMap.get("corpcode").toString())) {
			throw new BimisException("0", "数据错误！");
		}
		
		String executionStatus = logMap.get("executionStatus").toString();
		CorpInitLog corpInitLog = new CorpInitLog();
		corpInitLog.setExecutionStatus(executionStatus);
		// functionId may be a Number or a numeric String; a non-numeric value such as "abc" throws
		// NumberFormatException.
		corpInitLog.setFunctionId(Long.valueOf(logMap.get("functionId").toString()));
		corpInitLog.setCorpcode(logMap.get("corpcode").toString());
		// Unlike the object overload, this path always draws a new sequence id and stamps the
		// current time.
		corpInitLog.setLogId(DBOprProxy.getNextSequenceNumber("sys_init_log"));
		corpInitLog.setExecutionIp(logMap.get("executionIp")==null?"":logMap.get("executionIp").toString());
		// Only a null usercode falls back to sysadmin; an empty string is stored as it is.
		if(logMap.get("executionUsercode")==null){
			corpInitLog.setExecutionUsercode("sysadmin");
		}else{
			corpInitLog.setExecutionUsercode(logMap.get("executionUsercode").toString());
		}
		corpInitLog.setExecutionTime(new Date());
		corpInitLogDao.insertCorpInitLog(corpInitLog);
	}
	
	/**
	 * 查询法人初始执行日志
	 * @param param
	 * @param pager
	 * @return
	 */
	public Element queryCorpInitLog(Map<String, Object> param, Element pager) {
		return corpInitLogDao.queryCorpInitLog(param, pager);
	}

	/**
	 * 查询法人初始化执行日志
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public List<CorpInitLog> queryCorpInitLog(Map<String, Object> param) throws BimisException {		
		return corpInitLogDao.queryCorpInit(param);
	}
	
	/**
	 * 判断法人初始执行日志是否存在
	 * @param param
	 * @return
	 */
	public boolean existCorpInitLog(Map<String, Object> param){
		return corpInitLogDao.existCorpInitLog(param);
	}
}
