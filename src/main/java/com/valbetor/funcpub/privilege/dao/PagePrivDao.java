/*
 * Reads and writes page-level enable/disable privilege rows through named statements in one mapper
 * namespace. The reads return rows as maps, either for an assignee or for a user id, and the
 * writes pass a PagePrivilegeNode as the statement parameter. existPrivData reports whether a row
 * already exists for a node's resource id and role name. The no-arg constructor opens a new
 * session from JrafSessionFactory and binds a CommonDao to it; the other constructor reuses a
 * CommonDao supplied by the caller.
 */
package com.valbetor.funcpub.privilege.dao;

import com.valbetor.funcpub.privilege.bean.PagePrivilegeNode;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

/**
 * 授权服务启用/禁用功能分页面管理
 */
public class PagePrivDao {
	/** 日志工具 */
	private Log log = new Log(PagePrivDao.class);

	private CommonDao commonDao;

	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.page_privilege.";
	
	public PagePrivDao() {
		JrafSession session = JrafSessionFactory.getInstance().openSession();
		commonDao = new CommonDao(session);
	}
	
	public PagePrivDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * The transaction methods forward to the CommonDao, so with a shared CommonDao they act on
	 * that shared object's state.
	 */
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
	 * 通过赋权对象获得该赋权对象下用户的页面授权信息，即可知道该用户被赋予的所有权限表中相应的页面哪些启用了，哪些禁用了
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryPrivDataByParam(Map<String, Object> param) throws BimisException {
		// The parameter map goes to the named statement unchanged, and each result row comes back
		// as a column-to-value map.
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryPrivDataByParam", param);
	}
	
	/**
	 * 通过用户id获得该该用户的所有角色（包括用户自己）的页面授权信息，即可知道该用户被赋予的所有权限表中相应的页面哪些启用了，哪些禁用了
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String,Object>> queryPrivDataByUserIdParam(Map<String, Object> param) throws BimisException {
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryPrivDataByUserIdParam", param);
	}
	
	/**
	 * 页面的启用禁用权限数据更新操作
	 * @param node
	 * @throws BimisException
	 */
	public void updatePrivData(PagePrivilegeNode node) throws BimisException {
		// Update, insert and delete each pass the node itself as the statement parameter and
		// return nothing to the caller.
		commonDao.updateByNamedSql(NAMESPACE + "updatePrivData", node);
	}
	
	/**
	 * 页面的启用禁用权限数据新增操作
	 * @param node
	 * @throws BimisException
	 */
	public void insertPrivData(PagePrivilegeNode node) throws BimisException {
		commonDao.insertByNamedSql(NAMESPACE + "insertPrivData", node);
	}
	
	/**
	 * 页面的启用禁用权限数据删除操作
	 * @param node
	 * @throws BimisException
	 */
	public void deletePrivData(PagePrivilegeNode node) throws BimisException {
		commonDao.deleteByNamedSql(NAMESPACE + "deletePrivData", node);
	}
	
	/**
	 * 通过node的reosurce_id和rolename，判断该页面的优先级数据是否存在
	 * @param node
	 * @return
	 */
	public boolean existPrivData(PagePrivilegeNode node) {
		// Calls the MyBatis session directly rather than CommonDao; the statement must return an
		// integer count, because the result is cast to Integer and unboxed for the comparison,
		// where any count above zero means true.
		Integer count = (Integer)this.commonDao.getSqlSession().selectOne(NAMESPACE + "existPrivData",node); 
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}
}
