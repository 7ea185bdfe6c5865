/*
 * Request handlers that read parameters from the inherited req, delegate to configuration,
 * initialization and log services built on the inherited commonDao, and write results back into
 * the response. The query handlers take the returned XML element and pass its detached children to
 * the response with removeContent, not the element itself. initCorp loads the function
 * configuration by functionId, runs the copy from copyCorpcode to newCorpcode, then records one
 * log entry with the status, caller IP, user code and current time before returning the status
 * name.
 */
package com.valbetor.funcpub.actor.corpinit;

import com.valbetor.funcpub.corpinitconfig.service.CorpInitConfigService;
import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitLog;
import com.valbetor.funcpub.service.corpinit.CorpInitDefaultImpl;
import com.valbetor.funcpub.service.corpinit.CorpInitService;
import com.valbetor.funcpub.service.corpinitlog.CorpInitLogService;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.XmlUtil;

import java.util.Date;
import java.util.Map;

import org.jdom.Element;

/**
 * 法人初始化：初始化配置、法人的初始化状态、按配置从已有法人复制数据初始化新法人、初始化日志
 */
public class CorpInitActor extends Actor{

	/**
	 * @功能：查询初始化配置
	 */
	public void queryInitConfig() throws Exception{
		Element result = new CorpInitConfigService(commonDao).queryInitConfigListPage(req.getReqDataMap(), req.getReqPageInfo());
		req.addRspData(result.removeContent());
	}

	/**
	 * @功能：保存初始化配置，无functionId为新增
	 */
	public void saveInitConfig() throws Exception{
		@SuppressWarnings("unchecked")
		Map<String,Object> param = req.getReqDataMap();
		new CorpInitConfigService(commonDao).saveOrUpdateInitConfig(param);
		// Reads functionId from param after the save call, so any value the service has written
		// into that map is what gets returned.
		req.addRspData("functionId", param.get("functionId"));
	}

	/**
	 * @功能：删除初始化配置
	 */
	public void delInitConfig() throws Exception{
		new CorpInitConfigService(commonDao).delInitConfig(req.getReqDataTexts("functionId"));
	}

	/**
	 * @功能：查询法人(corpcode)各初始化功能的执行状态
	 */
	public void queryCorpInitStatus() throws Exception{
		req.addRspData(XmlUtil.createDataObjectElement(new CorpInitService(commonDao).queryCorpInitStatusList(req.getReqDataMap())).removeContent());
	}

	/**
	 * @功能：执行一个初始化功能，从法人copyCorpcode复制到新法人newCorpcode，并记录日志
	 */
	public void initCorp() throws Exception{
		// Long.valueOf throws NumberFormatException when functionId is not a number, before any
		// initialization or logging happens.
		SysInitFunction function = new CorpInitService(commonDao).getInitFunctionById(Long.valueOf(req.getReqDataStr("functionId")));
		String newCorpcode = req.getReqDataStr("newCorpcode");
		CorpInitExecutionStatus status = new CorpInitDefaultImpl(commonDao).init(function, newCorpcode, req.getReqDataStr("copyCorpcode"), req);
		CorpInitLog log = new CorpInitLog();
		log.setFunctionId(function.getFunctionId());
		log.setCorpcode(newCorpcode);
		// The enum name, SUCC or FAILD, is both stored in the log and returned to the caller.
		log.setExecutionStatus(status.name());
		log.setExecutionIp(req.getIP());
		log.setExecutionUsercode(req.getUserCD());
		log.setExecutionTime(new Date());
		// The log is written only after init returns; if init throws, the exception propagates and
		// no log entry is recorded.
		new CorpInitLogService(commonDao).insertOrUpdateCorpInitLog(log);
		req.addRspData("status", status.name());
	}

	/**
	 * @功能：查询初始化日志
	 */
	public void queryCorpInitLog() throws Exception{
		Element result = new CorpInitLogService(commonDao).queryCorpInitLog(req.getReqDataMap(), req.getReqPageInfo());
		req.addRspData(result.removeContent());
	}
}
