/*
 * Reads and writes internationalization text records under NAMESPACE through one CommonDao fixed
 * at construction, which is either newly created, bound to a given JrafSession, or passed in by
 * the caller. The three query methods all run querySysPubI18nlistPage and differ only in result
 * form: a JDOM Element, a paged Element, or a typed list. Inserts, updates and deletes take the
 * SysPubI18n object itself as the statement parameter. Transaction methods let BimisException
 * reach the caller, who then chooses whether to roll back.
 */
package com.valbetor.funcpub.dao.lang;

import com.valbetor.funcpub.pojo.lang.SysPubI18n;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;

import java.util.List;

import org.jdom.Element;

/**
 * <p>MODULE 国际化和多语言</p>
 *
 */
public class SysPubI18nDao {
	private CommonDao commonDao;
	
	private static final String NAMESPACE="com.valbetor.funcpub.mybatis.public.sys_pub_i18n.";

	/**
	 * 初始化commonDao对象
	 */
	public SysPubI18nDao() {
		commonDao = new CommonDao();
	}
	/**
	 * Binds the new CommonDao to the given session instead of the no-argument CommonDao used by
	 * the default constructor.
	 */
	public SysPubI18nDao(JrafSession session) {
		commonDao = new CommonDao(session);
	}

	/**
	 * 初始化commonDao对象
	 * 
	 * @param commonDao 传入的CommonDao对象
	 */
	public SysPubI18nDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * 开始事务
	 * @throws BimisException 
	 */
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	/**
	 * 提交事务
	 * @throws BimisException 
	 */
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	/**
	 * 回滚事务
	 */
	public void rollbackTransaction() {
		commonDao.rollBack();
	}
	
	/**
	 * <p>注释:根据传入的条件进行查询</p>
	 * @param  sysPubI18n jpo对象，包含条件查询时所需要的条件
	 */
	public Element querySysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		return commonDao.queryByNamedSql(NAMESPACE + "querySysPubI18nlistPage", sysPubI18n);
	}

	/**
	 * <p>注释:根据传入的条件和分页对象，进行分页查询</p>
	 * @param  sysPubI18n jpo对象，包含条件查询时所需要的条件
	 * @param  pager 分页信息
	 */
	public Element querySysPubI18n(SysPubI18n sysPubI18n,Element pager) throws BimisException {
		// pager supplies the paging settings, so only one page of matching rows is returned.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "querySysPubI18nlistPage", pager, sysPubI18n);
	}
	
	/**
	 * <p>注释:根据传入的条件查询，返回列表</p>
	 * @param  sysPubI18n jpo对象，包含条件查询时所需要的条件
	 */
	@SuppressWarnings("unchecked")
	public List<SysPubI18n> querySysPubI18nForList(SysPubI18n sysPubI18n) throws BimisException {
		// The framework returns a raw list, so the cast to List<SysPubI18n> is unchecked and
		// suppressed.
		return (List<SysPubI18n>) commonDao.queryByNamedSqlForList(NAMESPACE + "querySysPubI18nlistPage", sysPubI18n);
	}

	
	/**
	 * <p>注释:新增记录</p>
	 * @param  sysPubI18n jpo对象，需要插入到数据库中的记录
	 */
	public void addSysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "addSysPubI18n", sysPubI18n);
	}

	
	/**
	 * 根据sysPubI18n对象删除记录
	 * @param sysPubI18n 需要删除记录的Object
	 * @throws BimisException 
	 */
	public void deleteSysPubI18n(SysPubI18n sysPubI18n)throws BimisException{
		
		commonDao.deleteByNamedSql(NAMESPACE+"deleteSysPubI18n", sysPubI18n);
	}
	
	/**
	 * Counts matching rows through the raw SqlSession; intValue on a null count would throw
	 * NullPointerException, otherwise any count of one or more yields true.
	 */
	public boolean isExist(SysPubI18n sysPubI18n){
		
		Integer count = (Integer)commonDao.getSqlSession().selectOne(NAMESPACE + "isExist",sysPubI18n);
		return count.intValue()>0 ;
	}


	/**
	 * <p>注释:更新记录</p>
	 * @param  sysPubI18n jpo对象，需要更新到数据库中的记录
	 */
	public void updateSysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		// Updates through the object passed in, so its fields both select the row and supply the
		// new values as the statement defines.
		commonDao.updateByNamedSql(NAMESPACE + "updateSysPubI18n", sysPubI18n);
	}

}
