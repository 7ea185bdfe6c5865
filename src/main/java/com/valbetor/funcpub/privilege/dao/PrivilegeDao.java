/*
 * Reads privilege (menu) records and the users or roles they are granted to through named MyBatis
 * statements run by a CommonDao, and writes grants or revocations as JDBC batches. Every query
 * method puts the current user's corpcode into its parameter map before the statement runs. Most
 * queries come in pairs that share one statement id: the plain form returns every matching row,
 * and the ListPage form builds a page element from a Pager, runs the same statement paged and
 * copies commonDao's record count back into that Pager. The two operatePrivileges overloads bind
 * one privilege/assignee pair per batch row, and the transaction methods delegate to the same
 * CommonDao that the queries use.
 */
package com.valbetor.funcpub.privilege.dao;

import com.valbetor.funcpub.privilege.PrivilegeAssignee;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PagerUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * PrivilegeDao
 * 
 */
public class PrivilegeDao {

	/**
	 * Used only by the first operatePrivileges overload, to log the SQL text before it is
	 * prepared.
	 */
	private Log log = new Log(PrivilegeDao.class);
	/**
	 * Shared by all methods; the paged queries read the record count this object holds after their
	 * own query, so that read has to follow the paged call directly.
	 */
	private CommonDao commonDao;
	/**
	 * Prefix for every statement id used in this class; ids ending in "listPage" are run both with
	 * and without paging.
	 */
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.privileges.";

	/**
	 * Builds a private CommonDao, so this DAO's transaction calls act on that instance only.
	 */
	public PrivilegeDao() {
		commonDao = new CommonDao();
	}

	/**
	 * constructor
	 * 
	 * @param commonDao
	 */
	public PrivilegeDao(CommonDao commonDao) {
		// Uses the given instance, so beginTransaction, commitTransaction and rollbackTransaction
		// here act on the same object as any other code holding it.
		this.commonDao = commonDao;
	}

	/**
	 * start transaction
	 * 
	 * @throws BimisException
	 */
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	/**
	 * commit transaction
	 * 
	 * @throws BimisException
	 */
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	/**
	 * rollback transaction
	 */
	public void rollbackTransaction() {
		commonDao.rollBack();
	}

	/**
	 * queryPrivilegeData
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryPrivilegeData(Map<String, Object> params) throws BimisException {
		// A null map is replaced so corpcode can always be added; a non-null map is changed in
		// place, so the caller sees the corpcode key afterwards and any corpcode it set is
		// overwritten.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// The value comes from the user of UserAuthenticator.currentAuthenticator(), so the call
		// depends on an authenticator and user being available in the current context.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// The statement is run without a page element here, so the whole result is returned.
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryPrivilegeDatalistPage", params);
		return dataList;
	}

	/**
	 * queryPrivilegeDataListPage
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryPrivilegeDataListPage(Map<String, Object> params, Pager pager) throws BimisException {
		// The same pager is used again for the record count below, so this method expects a
		// non-null Pager; queryGrantedPrivilegeUserList and its siblings are the ones that accept
		// null.
		Element pageEle = PagerUtil.createPageElement(pager);
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryPrivilegeDatalistPage", pageEle, params);
		// commonDao keeps the count from its last paged query, so it is read here before any other
		// query can run on it.
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}

	/**
	 * queryGrantedPrivilegeData (定制的Query方法，用于获取授权管理界面上的已授权菜单数据)
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryGrantedPrivilegeData(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Same parameter handling as queryPrivilegeData, but against the statement for already
		// granted privileges.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryGrantedPrivilegeDatalistPage", params);
		return dataList;
	}	
	
	/**
	 * queryGrantedPrivilegeDataListPage (定制的Query方法，用于获取授权管理界面上的已授权菜单数据)
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryGrantedPrivilegeDataListPage(Map<String, Object> params, Pager pager) throws BimisException {
		Element pageEle = PagerUtil.createPageElement(pager);
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryGrantedPrivilegeDatalistPage", pageEle, params);
		// Copied immediately after the paged call for the same reason as in
		// queryPrivilegeDataListPage.
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}		

	/**
	 * queryGrantedPrivilegeDataWithRole
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryGrantedPrivilegeDataWithRole(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Runs the role-aware granted statement with the caller's filters plus corpcode, unpaged.
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryGrantedPrivilegeDataWithRolelistPage", params);
		return dataList;
	}	
	
	/**
	 * queryGrantedPrivilegeDataWithRoleListPage
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryGrantedPrivilegeDataWithRoleListPage(Map<String, Object> params, Pager pager) throws BimisException {
		Element pageEle = PagerUtil.createPageElement(pager);
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryGrantedPrivilegeDataWithRolelistPage", pageEle, params);
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}		
	
	
	/**
	 * queryGrantedPrivilegeUserList
	 * 
	 * @return
	 */
	public List<PrivilegeAssignee> queryGrantedPrivilegeUserList(Map<String, Object> params, Pager pager) throws BimisException {
		// Stays null only if commonDao itself returns null; each branch below assigns it.
		List<PrivilegeAssignee> assigneeList = null;
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Paging is optional here: with a pager the statement runs paged and the pager gets the
		// record count, while with null the full list comes back and no count is set.
		if (pager != null) {
			Element pageEle = PagerUtil.createPageElement(pager);
			assigneeList = commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryGrantedUserlistPage", pageEle, params);
			pager.setRecordCount(commonDao.getRecordCount());
		} else {
			assigneeList = commonDao.queryByNamedSqlForList(NAMESPACE + "queryGrantedUserlistPage", params);
		}
		return assigneeList;
	}

	/**
	 * queryUngrantPrivilegeUserList
	 * 
	 * @return
	 */
	public List<PrivilegeAssignee> queryUngrantPrivilegeUserList(Map<String, Object> params, Pager pager) throws BimisException {
		List<PrivilegeAssignee> assigneeList = null;
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Same null-pager handling as queryGrantedPrivilegeUserList, against the statement for
		// users not yet granted.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		if (pager != null) {
			Element pageEle = PagerUtil.createPageElement(pager);
			assigneeList = commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryUngrantUserlistPage", pageEle, params);
			pager.setRecordCount(commonDao.getRecordCount());
		} else {
			assigneeList = commonDao.queryByNamedSqlForList(NAMESPACE + "queryUngrantUserlistPage", params);
		}
		return assigneeList;
	}	

	/**
	 * queryGrantedPrivilegeRoleList
	 * 
	 * @return
	 */
	public List<PrivilegeAssignee> queryGrantedPrivilegeRoleList(Map<String, Object> params, Pager pager) throws BimisException {
		List<PrivilegeAssignee> assigneeList = null;
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Same pattern as the user lists, for granted roles.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		if (pager != null) {
			Element pageEle = PagerUtil.createPageElement(pager);
			assigneeList = commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryGrantedRolelistPage", pageEle, params);
			pager.setRecordCount(commonDao.getRecordCount());
		} else {
			assigneeList = commonDao.queryByNamedSqlForList(NAMESPACE + "queryGrantedRolelistPage", params);
		}
		return assigneeList;
	}	
	
	/**
	 * queryUngrantPrivilegeRoleList
	 * 
	 * @return
	 */
	public List<PrivilegeAssignee> queryUngrantPrivilegeRoleList(Map<String, Object> params, Pager pager) throws BimisException {
		List<PrivilegeAssignee> assigneeList = null;
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Same pattern, for roles not yet granted.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		if (pager != null) {
			Element pageEle = PagerUtil.createPageElement(pager);
			assigneeList = commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryUngrantRolelistPage", pageEle, params);
			pager.setRecordCount(commonDao.getRecordCount());
		} else {
			assigneeList = commonDao.queryByNamedSqlForList(NAMESPACE + "queryUngrantRolelistPage", params);
		}
		return assigneeList;
	}	
	
	/**
	 * Runs the given statement in batches of 50 for each privilege in the list with the same assignee.
	 * 
	 * @param sql
	 * @param constraint
	 * @param dataList
	 * @param assignee
	 */
	public void operatePrivileges(String sql, Boolean constraint, List<PrivilegeData> dataList, Object assignee) {
		// The connection belongs to commonDao's SqlSession and is left open; only the statement
		// created here is closed in the finally block.
		Connection connection = commonDao.getSqlSession().getConnection();
		PreparedStatement ps = null;
		try {
			log.logDebug("operatePrivileges==>" + sql);
			ps = connection.prepareStatement(sql);
			int index = 0;
			for (PrivilegeData data : dataList) {
				// The SQL must have three placeholders (privilege code, assignee, corpcode), or
				// five when constraint is true, with subsystem code and privilege type in
				// positions 4 and 5.
				ps.setString(1, data.getPrivCode());
				ps.setObject(2, assignee);
				ps.setString(3, UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				// Boolean.TRUE.equals treats a null constraint as false, so only three parameters
				// are bound.
				if (Boolean.TRUE.equals(constraint)) {
					ps.setString(4, data.getSubsysCode());
					ps.setString(5, data.getPrivType());					
				}
				ps.addBatch();
				index ++;
				// Flushes every 50 rows and at the last row; for 120 privileges the batch runs at
				// 50, 100 and 120, the last run holding 20 rows. An empty list never enters the
				// loop, so nothing is executed.
				if (index % 50 == 0 || dataList.size() == index) {
					ps.executeBatch();
				}
			}
		} catch (Exception ex) {
			// No rollback happens here: batches already executed stay in place until the caller
			// rolls back, and the cause is wrapped unchecked.
			throw new RuntimeException(ex);
		} finally {
			try {
				// If close fails, its RuntimeException replaces any exception already thrown from
				// the try block.
				if (ps != null) ps.close();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}	
	
	/**
	 * Runs the given statement in batches of 50 for each assignee in the list with the same privilege.
	 * 
	 * @param sql
	 * @param constraint
	 * @param data
	 * @param assigneeList
	 * @throws Exception
	 */
	public void operatePrivileges(String sql, Boolean constraint, PrivilegeData data, List<?> assigneeList) throws Exception {
		// Mirror of the overload above: one privilege paired with each assignee, bound the same
		// way, with 50-row flushes.
		Connection connection = commonDao.getSqlSession().getConnection();
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql);
			int index = 0;
			for (Object assignee : assigneeList) {
				ps.setString(1, data.getPrivCode());
				ps.setObject(2, assignee);
				ps.setString(3, UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				// When true, positions 4 and 5 take the privilege's subsystem code and type, so
				// the SQL needs five placeholders.
				if (constraint) {
					ps.setString(4, data.getSubsysCode());
					ps.setString(5, data.getPrivType());					
				}
				ps.addBatch();
				index ++;
				// Same flush rule: every 50th assignee and the last one, and no execution for an
				// empty list.
				if (index % 50 == 0 || assigneeList.size() == index) {
					ps.executeBatch();
				}
			}
		} catch (Exception ex) {
			// Unlike the other overload, a failure rolls back through commonDao before the cause
			// is rethrown wrapped in a checked Exception.
			commonDao.rollBack();
			throw new Exception(ex);
		} finally {
			try {
				if (ps != null) ps.close();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * queryUnGrantPrivilegeDataWithRolelist
	 * @param params
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryUnGrantPrivilegeDataWithRolelist(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Runs the role-aware statement for privileges not yet granted, unpaged, after adding
		// corpcode.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryUnGrantPrivilegeDataWithRolelistPage", params);
		return dataList;
	}
	
	/**
	 * queryUnGrantPrivilegeDataWithRolelistPage
	 * @param params
	 * @param pager
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryUnGrantPrivilegeDataWithRolelistPage(Map<String, Object> params,Pager pager) throws BimisException {
		Element pageEle = PagerUtil.createPageElement(pager);
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryUnGrantPrivilegeDataWithRolelistPage", pageEle, params);
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}
	
	
	
	/**
	 * queryAdminUnGrantPrivilegeDataWithRolelist
	 * @param params
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryAdminUnGrantPrivilegeDataWithRolelist(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Admin variant of the ungranted role query; same corpcode handling.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryAdminUnGrantPrivilegeDataWithRolelistPage", params);
		return dataList;
	}
	/**
	 * queryAdminUnGrantPrivilegeDataWithRolelistPage
	 * @param params
	 * @param pager
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryAdminUnGrantPrivilegeDataWithRolelistPage(Map<String, Object> params,Pager pager) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Here corpcode is added before the page element is built; the result is the same as in
		// the other paged methods.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		Element pageEle = PagerUtil.createPageElement(pager);
		
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryAdminUnGrantPrivilegeDataWithRolelistPage", pageEle, params);
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}
	
	/**
	 * 查询未被授权而且该用户可见的菜单数据（不区分角色）
	 * @param params
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryUnAdminGrantedPrivilegeDataWithRole(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Returns the statement's list directly, with the whole result unpaged.
		return commonDao.queryByNamedSqlForList(NAMESPACE + "queryUnAdminGrantedPrivilegeDataWithRolelistPage", params);
	}
	
	
	/**
	 * 查询未被授权而且该用户可见的菜单数据（不区分角色）
	 * @param params
	 * @return
	 * @throws BimisException
	 */
	public List<PrivilegeData> queryUnAdminGrantedPrivilegeDataWithRolelistPage(Map<String, Object> params, Pager pager) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Paged form of queryUnAdminGrantedPrivilegeDataWithRole over the same statement id.
		Element pageEle = PagerUtil.createPageElement(pager);
		List<PrivilegeData> dataList =  commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryUnAdminGrantedPrivilegeDataWithRolelistPage", pageEle, params);		
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}
	
	/**
	 * @param params
	 * @return
	 */	
	public List<Map<String, Object>> querySubsysCodeByUserId(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Rows come back as maps rather than PrivilegeData beans.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<Map<String, Object>> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "querySubsysCodeByUserId", params);
		return dataList;	
	}
	
	/**
	 * Unpaged counterpart of queryUserUngrantprivilegeDataListPage, sharing its statement id.
	 */
	public List<PrivilegeData> queryUserUngrantprivilegeDataList(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryUserUngrantprivilegeDatalistPage", params);
		return dataList;
	}

	
	/**
	 * queryUserUngrantprivilegeDataListPage
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryUserUngrantprivilegeDataListPage(Map<String, Object> params, Pager pager) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		Element pageEle = PagerUtil.createPageElement(pager);
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryUserUngrantprivilegeDatalistPage", pageEle, params);
		// Record count copied right after the paged call, as in the other ListPage methods.
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}	
	
	/**
	 * queryUserGrantedprivilegeDataList
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryUserGrantedprivilegeDataList(Map<String, Object> params) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Unpaged form of the granted-privileges-per-user query.
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForList(NAMESPACE + "queryUserGrantedprivilegeDatalistPage", params);
		return dataList;
	}
	
	/**
	 * queryUserGrantedprivilegeDataListPage
	 * 
	 * @return
	 */
	public List<PrivilegeData> queryUserGrantedprivilegeDataListPage(Map<String, Object> params, Pager pager) throws BimisException {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		Element pageEle = PagerUtil.createPageElement(pager);
		
		List<PrivilegeData> dataList = 
				commonDao.queryByNamedSqlForListWithPage(NAMESPACE + "queryUserGrantedprivilegeDatalistPage", pageEle, params);

		// Count taken from commonDao after the paged query, before returning.
		pager.setRecordCount(commonDao.getRecordCount());
		return dataList;
	}
	
	/**
	 * 验证当前用户是否具有指定url的访问权限
	 * @param params
	 * @return
	 */
	public boolean hasPermission(Map<String, Object> params) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Same corpcode handling as the query methods, so the permission check sees the current
		// user's corporation code.
		params.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Runs directly on the SqlSession rather than through a CommonDao query method and expects
		// a Long count; any count of one or more means access is granted.
		Long count = (Long) commonDao.getSqlSession().selectOne(NAMESPACE + "hasPermission", params);
		return count > 0;
	}
	
}
