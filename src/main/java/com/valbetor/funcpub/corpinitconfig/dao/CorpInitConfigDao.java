package com.valbetor.funcpub.corpinitconfig.dao;

import com.valbetor.funcpub.corp.dao.CorpDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.Map;

import org.jdom.Element;

/**
 * 法人初始化配置Dao.
 **/
public class CorpInitConfigDao {
	/**
	 * 公共数据库部分相关操作类.
	 **/
	private CommonDao commonDao = null;

	/**
	 * sql文命名空间前缀.
	 **/
	private final String NAMESPACE = "com.valbetor.governor.mybatis."
			+ "public.corpinitconfig.";

	/**
	 * Log.
	 **/
	private Log log = new Log(CorpDao.class);

	/**
	 * 默认构造.
	 **/
	public CorpInitConfigDao() {
		commonDao = new CommonDao();
	}

	/**
	 * 构造.
	 * 
	 * @param commonDao
	 *            公共数据库操作类
	 **/
	public CorpInitConfigDao(final CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * 事务开始
	 **/
	public void beginTransaction() {
		try {
			commonDao.beginTransaction();
		} catch (BimisException e) {
			log.logError("CorpDao\u4e8b\u52a1\u9519\u8bef\uff01", e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 事务提交
	 **/
	public void commitTrasaction() {
		try {
			commonDao.commitTransaction();
		} catch (BimisException e) {
			log.logError("CorpDao\u4e8b\u52a1\u9519\u8bef\uff01", e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 事务回滚
	 **/
	public void rollBack() {
		commonDao.rollBack();
	}

	/**
	 * 新增法人初始化配置表.
	 * 
	 * @param params
	 *            参数
	 * @throws BimisException
	 *             提示信息
	 **/
	public void addInitConfig(Map<String, Object> params)
			throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "addInitConfig", params);
	}

	/**
	 * 更新法人初始化配置表.
	 * 
	 * @param params
	 *            参数
	 * @throws BimisException
	 *             提示信息
	 **/
	public void updateInitConfig(Map<String, Object> params)
			throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "updateInitConfig", params);
	}

	/**
	 * 删除法人初始化配置表.
	 * 
	 * @param functionid
	 *           配置ID
	 * @throws BimisException
	 *             提示信息
	 **/
	public void delInitConfig(Long functionid)
			throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "delInitConfig", functionid);
	}
	
	/**
	 * 查询法人初始化配置表分页列表.
	 * 
	 * @param params
	 * @param pageInfo
	 * @return 法人初始化配置列表.
	 * @throws BimisException
	 *             提示信息
	 **/
	public Element queryInitConfigList(final Map<String, Object> params,
			final Element pageInfo) throws BimisException {
		return commonDao.queryByNamedSqlWithPage(NAMESPACE
				+ "queryInitConfiglistPage", pageInfo, params);
	}
	
	/**
	 * 查询法人初始化Byid.
	 * 
	 * @param functionid
	 *           配置ID
	 * @return 法人初始化详细信息.
	 * @throws BimisException
	 *             提示信息
	 **/
	public Element getCorpInitConfig(final Long functionid) throws BimisException{
		return commonDao.queryByNamedSql(NAMESPACE
				+ "getCorpInitConfig", functionid);
	}
}
