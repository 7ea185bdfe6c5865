/*
 * Maintains institution-initialization configuration records: add, update, delete by function id,
 * and a paged list query, all named under NAMESPACE and run through one CommonDao. Transaction
 * failures on begin or commit are logged and rethrown as IllegalStateException, so callers see
 * them as unchecked exceptions and need no BimisException handling for transactions. Log entries
 * are written under CorpDao's class.
 */
package com.valbetor.funcpub.dao.corpinitconfig;

import com.valbetor.funcpub.corp.dao.CorpDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * @ClassName: CorpInitConfigDao
 * @Description: 机构初始化配置
 *
 */
public class CorpInitConfigDao {

	private CommonDao commonDao = null;
	
	private final String NAMESPACE = "com.valbetor.governor.mybatis.public.corpinitconfig.";
	private Log log=new Log(CorpDao.class);

	public CorpInitConfigDao() {
		commonDao = new CommonDao();
	}

	public CorpInitConfigDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/** 
	 * <p>注释:事务开启</p>
	 */
	public void beginTransaction() {
		// Unlike a log-only wrapper, a failed begin stops the caller here with an unchecked
		// exception.
		try {
			commonDao.beginTransaction();
		} catch (BimisException e) {
			log.logError("CorpDao事务错误！", e);
			throw new IllegalStateException(e);
		}
	}

	/** 
	 * <p>注释:事务提交</p>
	 */
	public void commitTrasaction(){
		// Commit failure is rethrown unchecked; the caller should call rollBack when catching it.
		try {
			commonDao.commitTransaction();
		} catch (BimisException e) {
			log.logError("CorpDao事务错误！", e);
			throw new IllegalStateException(e);
		}
	}

	/** 
	 * <p>注释:事务回滚</p>
	 */
	public void rollBack(){
		commonDao.rollBack();
	}


	/** 
	 * <p>注释:新增初始化配置信息</p>
	 * @param params 初始化信息字段
	 */
	@SuppressWarnings("unused")
	public void addInitConfig(Map<String, Object> params) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE+"addInitConfig", params);
	}

	/** 
	 * <p>注释:修改初始化配置信息</p>
	 */
	@SuppressWarnings("unused")
	public void updateInitConfig(Map<String, Object> params) throws BimisException{
		commonDao.insertByNamedSql(NAMESPACE+"updateInitConfig",params);
	}

	/** 
	 * <p>注释:删除所选的初始化信息</p>
	 */
	public void delInitConfig(Long functionid) throws BimisException{
		// The bare Long id is the whole statement parameter, so the mapped statement receives a
		// single value rather than a map.
		commonDao.deleteByNamedSql(NAMESPACE+"delInitConfig", functionid);
	}

	/** 
	 * <p>注释:查询机构初始化信息</p>
	 * @param params 
	 * @param pageInfo
	 */
	public List<?> queryInitConfigList(Map<String, Object> params,Element pageInfo) throws BimisException{
		// pageInfo goes to CommonDao's paged query together with the filter params; the result
		// list holds only that page's rows.
		return commonDao.queryByNamedSqlForListWithPage(NAMESPACE+"",pageInfo, params);
	}

}
