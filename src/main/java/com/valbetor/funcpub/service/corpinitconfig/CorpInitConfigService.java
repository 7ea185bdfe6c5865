/*
 * Maps corporation-initialisation config operations onto CorpInitConfigDao and chooses insert or
 * update from the functionid parameter. Each call goes straight to the DAO built in the
 * constructor, which can be given a CommonDao supplied by the caller.
 */
package com.valbetor.funcpub.service.corpinitconfig;

import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.dao.corpinitconfig.CorpInitConfigDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Service over CorpInitConfigDao. Save and delete failures are logged and rethrown as a
 * RuntimeException; query failures are only logged.
 */
public class CorpInitConfigService implements ICorpInitConfigService {

	private CorpInitConfigDao corpInitConfigDao = null;
	private Log log = new Log(CorpService.class);
	
	public CorpInitConfigService(){
		corpInitConfigDao = new CorpInitConfigDao();
	}

	public CorpInitConfigService(CommonDao commonDao){
		corpInitConfigDao = new CorpInitConfigDao(commonDao);
	}

	
	/** 保存或更新法人初始化配置信息
	 * @param params
	 * @return void
	 */
	@Override
	public void saveOrUpdateInitConfig(Map<String, Object> params){
		// A missing or empty functionid marks a new record: {functionid: ""} inserts, while
		// {functionid: "12"} updates. The value must be a String, or the cast throws
		// ClassCastException.
		String functionid = (String)params.get("functionid");
		try {
			if(StringUtil.isNullOrEmpty(functionid)){
				corpInitConfigDao.addInitConfig(params);
			}else{
				corpInitConfigDao.updateInitConfig(params);
			}
		} catch (BimisException e) {
			log.logError("法人初始化配置更新失败");
			// Rethrown unchecked so the caller sees the failure, with the BimisException kept as
			// the cause.
			throw new RuntimeException("法人初始化配置更新失败", e);
		}
	}
	
	/** 删除法人初始化配置信息
	 * @param functionid
	 * @return void
	 */
	@Override
	public void delInitConfig(Long functionid){
		try {
			corpInitConfigDao.delInitConfig(functionid);
		} catch (BimisException e) {
			log.logError("法人初始化配置删除失败");
			throw new RuntimeException("法人初始化配置删除失败", e);
		}
	}

	/** 分页查询法人初始配置信息
	 * @param params
	 * @param pageInfo
	 * @return List<?>
	 */
	@Override
	public List<?> queryInitConfigListPage(Map<String, Object> params,
			Element pageInfo) {
		List<?> list = null;
		try {
			list = corpInitConfigDao.queryInitConfigList(params, pageInfo);
		} catch (BimisException e) {
			// Query failures are logged and swallowed, so the caller gets null rather than an
			// empty list.
			log.logError("法人初始化配置列表查询失败");
		}
		return list;
	}

}
