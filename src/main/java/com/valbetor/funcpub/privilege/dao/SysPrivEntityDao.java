package com.valbetor.funcpub.privilege.dao;

import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.List;

import org.jdom.Element;

/**
 * <p>Class SysPrivEntityDao</p>
 */
public class SysPrivEntityDao {
	private Log log = new Log(SysPrivEntityDao.class);
	private CommonDao commonDao;
	/**
	 * Statement ids are this prefix plus the statement name, so the trailing dot must stay.
	 */
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.sys_priv_entity.public.";
	public SysPrivEntityDao() {
		commonDao = new CommonDao();
	}
	/**
	 * Passing a shared CommonDao lets this DAO join transactions begun through other DAOs that use
	 * the same instance.
	 */
	public SysPrivEntityDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}
	public void rollbackTransaction() {
		commonDao.rollBack();
	}
	
	/**
	 * querySysPrivEntitylistPage
	 * @param sysPrivEntity
	 * @return
	 * @throws BimisException
	 */
	public Element querySysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		// Uses the same statement as the paged and list variants, with no pager; the result is
		// a JDOM Element.
		return commonDao.queryByNamedSql(NAMESPACE + "querySysPrivEntitylistPage", sysPrivEntity);
	}
	
	/**
	 * querySysPrivEntitylistPage
	 * @param sysPrivEntity
	 * @param pager
	 * @return
	 * @throws BimisException
	 */
	public Element querySysPrivEntity(SysPrivEntity sysPrivEntity, Element pager) throws BimisException {
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "querySysPrivEntitylistPage", pager, sysPrivEntity);
	}
	
	/**
	 * querySysPrivEntityForList
	 * @param sysPrivEntity
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<SysPrivEntity> querySysPrivEntityForList(SysPrivEntity sysPrivEntity) throws BimisException {
		return (List<SysPrivEntity>) commonDao.queryByNamedSqlForList(NAMESPACE + "querySysPrivEntitylistPage", sysPrivEntity);
	}

	/**
	 * addSysPrivEntity
	 * @param sysPrivEntity
	 * @throws BimisException
	 */
	public void addSysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "addSysPrivEntity", sysPrivEntity);
	}

	
	
	/**
	 * deleteSysPrivEntity
	 * @param sysPrivEntity
	 * @throws BimisException
	 */
	public void deleteSysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "deleteSysPrivEntity", sysPrivEntity);
	}
	

	/**
	 * isExist
	 * @param sysPrivEntity
	 * @return
	 */
	public boolean isExist(SysPrivEntity sysPrivEntity){
		// Calls the MyBatis SqlSession directly rather than a CommonDao helper, so no
		// BimisException is declared. The statement must return an Integer count, and any count
		// above zero means true.
		Integer count = (Integer) commonDao.getSqlSession().selectOne(NAMESPACE +"isExist",sysPrivEntity);
		return count.intValue() > 0;
	}

	/**
	 * updateSysPrivEntity
	 * @param sysPrivEntity
	 * @throws BimisException
	 */
	public void updateSysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		commonDao.updateByNamedSql(NAMESPACE +"updateSysPrivEntity",sysPrivEntity);
	}

	/**
	 * checkTableOrColumnExist
	 * @param sysPrivEntity
	 * @throws BimisException
	 */
	public void checkTableOrColumnExist(SysPrivEntity sysPrivEntity) throws BimisException{
		// The query result is discarded, so a caller can only learn the outcome from a thrown
		// BimisException.
		commonDao.queryByNamedSql(NAMESPACE +"checkTableOrColumnExist", sysPrivEntity);
	}
}
