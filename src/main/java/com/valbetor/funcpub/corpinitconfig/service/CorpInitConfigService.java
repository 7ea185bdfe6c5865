/*
 * Saves, deletes and queries corporation initialization configuration records through
 * CorpInitConfigDao. Saving chooses between insert and update by whether the params map already
 * carries a functionId. Deleting runs every per-id delete inside one DAO transaction, so a batch
 * is committed together or rolled back together. Most DAO BimisExceptions are logged and rethrown
 * wrapped in a new BimisException, while the single-record lookup returns null instead.
 */
package com.valbetor.funcpub.corpinitconfig.service;

import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.corpinitconfig.dao.CorpInitConfigDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 法人初始化配置服务类.<br>
 **/
public class CorpInitConfigService implements ICorpInitConfigService {

	/**
	 * 法人初始化配置操作类.
	 **/
	private CorpInitConfigDao corpInitConfigDao = null;

	/**
	 * log.
	 **/
	private Log log = new Log(CorpService.class);

	/**
	 * 默认构造.
	 **/
	public CorpInitConfigService() {
		this.corpInitConfigDao = new CorpInitConfigDao();
	}

	/**
	 * 构造.
	 * 
	 * @param commonDao
	 *            公共数据库操作类
	 **/
	public CorpInitConfigService(final CommonDao commonDao) {
		this.corpInitConfigDao = new CorpInitConfigDao(commonDao);
	}

	@Override
	public void saveOrUpdateInitConfig(final Map<String, Object> params)
			throws BimisException {
		// The functionId entry must be a String or absent; a null params map fails here, before
		// the try block.
		String functionid = (String) params.get("functionId");
		
		try {
			if (StringUtil.isNullOrEmpty(functionid)) {
				//新增
				params.put("functionId", DBOprProxy.getNextSequenceNumber("sys_init_function"));
				corpInitConfigDao.addInitConfig(params);
			} else {
				//更新
				corpInitConfigDao.updateInitConfig(params);
			}
		} catch (BimisException e) {
			log.logError("\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u66f4\u65b0\u5931\u8d25");
			throw new BimisException("\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u66f4\u65b0\u5931\u8d25", e);
		}
	}

	@Override
	public void delInitConfig(final List<String> functionIds)
			throws BimisException {
		try {
			// Begin, delete each id, then commit; a BimisException from any delete rolls back,
			// undoing deletes already made earlier in the loop.
			corpInitConfigDao.beginTransaction();
			for (String functionId : functionIds) {
				corpInitConfigDao.delInitConfig(Long.parseLong(functionId));
			}
			corpInitConfigDao.commitTrasaction();
		} catch (BimisException e) {
			corpInitConfigDao.rollBack();
			log.logError("\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u5220\u9664\u5931\u8d25");
			throw new BimisException("\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u5220\u9664\u5931\u8d25", e);
		}
	}

	@Override
	public Element queryInitConfigListPage(final Map<String, Object> params,
			final Element pageInfo) throws BimisException {
		try {
			return corpInitConfigDao.queryInitConfigList(params, pageInfo);
		} catch (BimisException e) {
			log.logError("\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u5217\u8868\u67e5\u8be2\u5931\u8d25");
			throw new BimisException("\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u5217\u8868\u67e5\u8be2\u5931\u8d25", e);
		}
	}
	
	@Override
	public Element getCorpInitConfig(final Long functionid){
		// Unlike the other methods, failures are logged and swallowed, so a null result may mean
		// the lookup failed.
		try {
			return corpInitConfigDao.getCorpInitConfig(functionid);
		} catch (BimisException e) {
			log.logError("\u83b7\u53d6\u5355\u4e2a\u6cd5\u4eba\u521d\u59cb\u5316\u914d\u7f6e\u5931\u8d25");
			return null;
		}
	}
}
