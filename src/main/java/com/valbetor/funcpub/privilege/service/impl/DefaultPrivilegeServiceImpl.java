/*
 * Reads and changes privilege assignments for the subsystem and privilege type held in the
 * inherited config, using table and column names taken from the inherited helper. Read methods
 * check that the resource names are not blank and copy each name into a parameter map only when
 * PublicValidateUtil accepts it. They add optional filters and pass the map to one PrivilegeDao
 * query, picking the paged query when a Pager is given. Write methods build insert or delete SQL
 * text from the assignment names and run it inside a begin, operate, commit sequence on the same
 * privilegeDao. Several reads first ask a new PublicCommonDao whether a user is a system admin and
 * choose a different DAO query for admins.
 */
package com.valbetor.funcpub.privilege.service.impl;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.dao.PrivilegeDao;
import com.valbetor.funcpub.privilege.service.AbstractPrivilegeService;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Each instance serves the one subsystem and privilege type its PrivilegeConfig carries; the list
 * methods without a Pager delegate to their paged twins with a null pager.
 */
public class DefaultPrivilegeServiceImpl extends AbstractPrivilegeService {

	private Log log = new Log(DefaultPrivilegeServiceImpl.class);

	/**
	 * Java runs field initializers after super(config) returns, so the DAO receives whatever
	 * commonDao holds once the superclass constructor is done; all begin, operate, commit and
	 * rollback calls below go through this one DAO object.
	 */
	private PrivilegeDao privilegeDao = new PrivilegeDao(commonDao);

	public DefaultPrivilegeServiceImpl(PrivilegeConfig config) {
		super(config);
	}

	/**
	 * Passing a null pager makes the paged method take its unpaged query branch, so the full
	 * matching list comes back.
	 */
	public List<PrivilegeData> getAllPrivilegeDataList(PrivilegeData data) throws BimisException {
		return getAllPrivilegeDataListPage(data, null);
	}

	/**
	 * Lists resources from the resource table without looking at assignments; the map gets
	 * subsystem, privilege type, resource table, code column and name column, plus an optional
	 * name filter, then goes to the plain or paged resource query.
	 */
	public List<PrivilegeData> getAllPrivilegeDataListPage(PrivilegeData data, Pager pager) throws BimisException {
		String resourceTable = helper.getResourceTable();
		String resourceCode = helper.getResourceCode();
		String resourceName = helper.getResourceName();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		// This check runs before any DAO call, so a missing name ends the call with
		// IllegalArgumentException after logging; it is not wrapped in BimisException.
		if (StringUtils.isBlank(resourceTable) || StringUtils.isBlank(resourceCode) || StringUtils.isBlank(resourceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		// A key is put only when its validation call returns true, so a rejected name leaves that
		// key absent from the map rather than holding the rejected text.
		Map<String, Object> params = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);

		if (PublicValidateUtil.isLegalDBColumnName(resourceCode))
			params.put("resourceCodeCol", resourceCode);

		if (PublicValidateUtil.isLegalDBColumnName(resourceName))
			params.put("resourceNameCol", resourceName);

		if (PublicValidateUtil.isLegalDBTableName(resourceTable))
			params.put("resourceTable", resourceTable);

		// A null data object or an empty privilege name adds no filter; otherwise the name is
		// wrapped in percent signs, so abc becomes %abc%, the usual SQL wildcard form for a match
		// anywhere in the text.
		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName()))) {
			params.put("privCdOrNa", "%" + data.getPrivName() + "%");
		}
		// The pager decides the query: non-null goes to the paged DAO call, null to the one
		// returning every row.
		if (pager != null) {
			return privilegeDao.queryPrivilegeDataListPage(params, pager);
		} else
			return privilegeDao.queryPrivilegeData(params);
	}

	/**
	 * Unpaged form of the method below, reached by passing a null pager.
	 */
	public List<PrivilegeData> getPrivilegeDataList(PrivilegeData data, String userCode) throws BimisException {
		return getPrivilegeDataListPage(data, userCode, null);
	}

	/**
	 * Lists privileges granted to the given user code, adding the assignment table and its
	 * resource and assignee columns to the resource names so the DAO can join the two tables.
	 */
	public List<PrivilegeData> getPrivilegeDataListPage(PrivilegeData data, String userCode, Pager pager)
			throws BimisException {
		String privGrant = config.getPrivGrant();
		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(resouceTable) || StringUtils.isBlank(resouceCode) || StringUtils.isBlank(resouceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(resouceTable))
			params.put("resourceTable", resouceTable);
		if (PublicValidateUtil.isLegalDBColumnName(resouceCode))
			params.put("resourceCodeCol", resouceCode);
		if (PublicValidateUtil.isLegalDBColumnName(resouceName))
			params.put("resourceNameCol", resouceName);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		// The constraint flag is stored as is, including null, with no validation, unlike the
		// names above.
		params.put("constraint", constraint);
		// The user code goes in unchecked as the assignee value and may be null.
		params.put("assignee", userCode);
		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName())))
			params.put("privCdOrNa", "%" + data.getPrivName() + "%");
		// The string comparison is written with the literal first, so a null privGrant takes the
		// else branch instead of throwing.
		if ("user".equals(privGrant)) {
			if (pager != null)
				return privilegeDao.queryGrantedPrivilegeDataListPage(params, pager);
			else
				return privilegeDao.queryGrantedPrivilegeData(params);
		} else {
			// Any privGrant other than exactly user, including null, uses the queries whose names
			// mention roles.
			if (pager != null)
				return privilegeDao.queryGrantedPrivilegeDataWithRoleListPage(params, pager);
			else
				return privilegeDao.queryGrantedPrivilegeDataWithRole(params);
		}

	}

	/**
	 * Grants many privileges to one assignee; the insert text is built here and the DAO overload
	 * taking a list and an Object fills the placeholders for each privilege.
	 */
	public void grantPrivilege(List<PrivilegeData> privDataList, Object assignee) throws BimisException {
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		// Only the assignment table and its two columns are needed for writing, so the resource
		// names are not checked here.
		if (StringUtils.isBlank(assignmentTable) || StringUtils.isBlank(resourceCol) || StringUtils.isBlank(assigneeCol)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少分配关系表或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		StringBuffer sql = null;

		// The assignment names are appended straight into the SQL text, not bound as parameters,
		// so their spelling must be valid SQL for the target table.
		sql = new StringBuffer("insert into ");

		sql.append(assignmentTable).append("(");
		// Column order fixes placeholder order: resource, assignee, then corpcode, then the two
		// constraint columns when present.
		sql.append(resourceCol).append(",").append(assigneeCol).append(",corpcode ");

		// Boolean.TRUE.equals treats a null constraint as false. With constraint true and names T,
		// R, A the text becomes insert into T(R,A,corpcode ,subsys_code,priv_type)
		// values(?,?,?,?,?); with false it has three columns and three placeholders.
		if (Boolean.TRUE.equals(constraint)) {
			sql.append(",subsys_code,priv_type");
		}

		sql.append(") values(?,?,?");

		// This second constraint test must match the one above, or the column count and
		// placeholder count differ.
		if (Boolean.TRUE.equals(constraint)) {
			sql.append(",?,?");
		}
		sql.append(")");
		// The operation runs as one transaction, so on failure none of the rows from this call
		// stay committed, provided the DAO uses this transaction for each statement.
		try {
			privilegeDao.beginTransaction();
			privilegeDao.operatePrivileges(sql.toString(), constraint, privDataList, assignee);
			privilegeDao.commitTransaction();
		} catch (Exception e) {
			privilegeDao.rollbackTransaction();
			log.logError("执行授权失败！" + e);
			throw new BimisException("grantPrivilege", e);
		}
	}

	/**
	 * Grants one privilege to many assignees with the same insert text as the overload above; only
	 * the DAO overload differs, taking one PrivilegeData and the list.
	 */
	public void grantPrivilege(PrivilegeData privData, List<?> assigneeList) throws BimisException {
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(assignmentTable) || StringUtils.isBlank(resourceCol) || StringUtils.isBlank(assigneeCol)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少分配关系表或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		StringBuffer sql = null;

		sql = new StringBuffer("insert into ");

		sql.append(assignmentTable).append("(");
		sql.append(resourceCol).append(",").append(assigneeCol).append(",corpcode");

		if (Boolean.TRUE.equals(constraint)) {
			sql.append(",subsys_code,priv_type");
		}

		// The spaces inside values(?, ?, ?) do not change the statement; it holds the same
		// placeholders as the other grant method.
		sql.append(") values(?, ?, ?");

		if (Boolean.TRUE.equals(constraint)) {
			sql.append(", ?, ?");
		}
		sql.append(")");
		try {
			privilegeDao.beginTransaction();
			privilegeDao.operatePrivileges(sql.toString(), constraint, privData, assigneeList);
			privilegeDao.commitTransaction();
		} catch (Exception e) {
			privilegeDao.rollbackTransaction();
			log.logError("执行授权失败！" + e);
			throw new BimisException("grantPrivilege", e);
		}
	}

	/**
	 * Revokes many privileges from one assignee by running a delete whose where clause matches
	 * resource, assignee and corpcode, plus subsystem and privilege type when constrained.
	 */
	public void revokePrivilege(List<PrivilegeData> privDataList, Object assignee) throws BimisException {
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(assignmentTable) || StringUtils.isBlank(resourceCol) || StringUtils.isBlank(assigneeCol)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少分配关系表或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		// With names T, R, A and constraint true the text is delete from T where R = ? and A = ?
		// and corpcode=? and subsys_code = ? and priv_type = ?, giving the same five placeholders
		// in the same order as the insert.
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(assignmentTable).append(" where ");
		sql.append(resourceCol).append(" = ? and ");
		sql.append(assigneeCol).append(" = ? ");
		sql.append(" and corpcode=? ");
		// Without the constraint columns a delete removes matching rows whatever their subsystem
		// and privilege type.
		if (Boolean.TRUE.equals(constraint)) {
			sql.append("and subsys_code = ? and priv_type = ? ");
		}

		// The same begin, operate, commit and rollback sequence as granting, with the operate step
		// given the delete text instead of an insert.
		try {
			privilegeDao.beginTransaction();
			privilegeDao.operatePrivileges(sql.toString(), constraint, privDataList, assignee);
			privilegeDao.commitTransaction();
		} catch (Exception e) {
			privilegeDao.rollbackTransaction();
			log.logError("执行撤权失败！" + e);
			throw new BimisException("grantPrivilege", e);
		}

	}

	/**
	 * Revokes one privilege from many assignees, sharing the delete text of the overload above and
	 * using the DAO overload taking one PrivilegeData and a list.
	 */
	public void revokePrivilege(PrivilegeData privData, List<?> assigneeList) throws BimisException {
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(assignmentTable) || StringUtils.isBlank(resourceCol) || StringUtils.isBlank(assigneeCol)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少分配关系表或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(assignmentTable).append(" where ");
		sql.append(resourceCol).append(" = ? and ");
		sql.append(assigneeCol).append(" = ? ");
		sql.append(" and corpcode=? ");
		if (Boolean.TRUE.equals(constraint)) {
			sql.append("and subsys_code = ? and priv_type = ? ");
		}

		try {
			privilegeDao.beginTransaction();
			privilegeDao.operatePrivileges(sql.toString(), constraint, privData, assigneeList);
			privilegeDao.commitTransaction();
		} catch (Exception e) {
			privilegeDao.rollbackTransaction();
			log.logError("执行撤权失败！" + e);
			throw new BimisException("grantPrivilege", e);
		}

	}

	/**
	 * Unpaged form of the role query below.
	 */
	public List<PrivilegeData> getRoleGrantedPrivilegeDataList(PrivilegeData data, Long roleid) throws BimisException {
		return getRoleGrantedPrivilegeDataListPage(data, roleid, null);
	}

	/**
	 * Lists privileges granted to a role, seen from the current authenticated user: a system admin
	 * of this subsystem gets the assignment-based query, others get the query whose name marks it
	 * for non-admins.
	 */
	public List<PrivilegeData> getRoleGrantedPrivilegeDataListPage(PrivilegeData data, Long roleid, Pager pager)
			throws BimisException {
		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		// The user code comes from the current authenticator, not from a parameter, so the result
		// depends on who is signed in.
		String userCode = UserAuthenticator.currentAuthenticator().getUserCode();

		PublicCommonDao pcDao = new PublicCommonDao();

		// The admin lookup runs before the blank-name check, so it happens even when the method
		// then throws.
		boolean isSystemAdmin = pcDao.isSystemAdmin(subsysCode, userCode);

		if (StringUtils.isBlank(resouceTable) || StringUtils.isBlank(resouceCode) || StringUtils.isBlank(resouceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(resouceTable))
			params.put("resourceTable", resouceTable);
		if (PublicValidateUtil.isLegalDBColumnName(resouceCode))
			params.put("resourceCodeCol", resouceCode);
		if (PublicValidateUtil.isLegalDBColumnName(resouceName))
			params.put("resourceNameCol", resouceName);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		params.put("constraint", constraint);
		// The role id becomes text, so 42 becomes the string 42, while null stays null instead of
		// becoming the word null.
		params.put("assignee", roleid != null ? "" + roleid : null);
		params.put("userCode", userCode);
		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName())))
			params.put("privCdOrNa", "%" + data.getPrivName() + "%");
		// Four outcomes: the pager picks paged or unpaged, and the admin flag picks which of the
		// two DAO queries.
		if (pager != null) {
			if (isSystemAdmin) {
				return privilegeDao.queryGrantedPrivilegeDataListPage(params, pager);
			} else {
				return privilegeDao.queryUnAdminGrantedPrivilegeDataWithRolelistPage(params, pager);
			}
		} else {
			if (isSystemAdmin) {
				return privilegeDao.queryGrantedPrivilegeData(params);
			} else {
				return privilegeDao.queryUnAdminGrantedPrivilegeDataWithRole(params);
			}
		}
	}

	/**
	 * Unpaged form of the role query below.
	 */
	public List<PrivilegeData> getRoleUnGrantedPrivilegeDataList(PrivilegeData data, Long roleid) throws BimisException {
		return getRoleUnGrantedPrivilegeDataListPage(data, roleid, null);
	}

	/**
	 * Lists privileges not granted to a role, again choosing admin or non-admin queries by the
	 * current user's admin status for this subsystem.
	 */
	public List<PrivilegeData> getRoleUnGrantedPrivilegeDataListPage(PrivilegeData data, Long roleid, Pager pager)
			throws BimisException {
		String subsysCode = config.getSubsysCode();
		String userCode = UserAuthenticator.currentAuthenticator().getUserCode();

		PublicCommonDao pcDao = new PublicCommonDao();

		boolean isSystemAdmin = pcDao.isSystemAdmin(subsysCode, userCode);

		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(resouceTable) || StringUtils.isBlank(resouceCode) || StringUtils.isBlank(resouceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The assignee and current user are put before the name checks; the role id is turned into
		// text as in the granted-role query.
		params.put("assignee", roleid != null ? "" + roleid : null);
		params.put("userCode", userCode);
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(resouceTable))
			params.put("resourceTable", resouceTable);
		if (PublicValidateUtil.isLegalDBColumnName(resouceCode))
			params.put("resourceCodeCol", resouceCode);
		if (PublicValidateUtil.isLegalDBColumnName(resouceName))
			params.put("resourceNameCol", resouceName);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		params.put("constraint", constraint);
		// This name filter is stored under qName, while the granted queries use privCdOrNa, so the
		// two query families read different keys.
		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName())))
			params.put("qName", "%" + data.getPrivName() + "%");
		if (pager != null) {
			if (isSystemAdmin) {
				return privilegeDao.queryAdminUnGrantPrivilegeDataWithRolelistPage(params, pager);
			} else {
				return privilegeDao.queryUnGrantPrivilegeDataWithRolelistPage(params, pager);
			}
		} else {
			if (isSystemAdmin) {
				return privilegeDao.queryAdminUnGrantPrivilegeDataWithRolelist(params);
			} else {
				return privilegeDao.queryUnGrantPrivilegeDataWithRolelist(params);
			}
		}
	}

	/**
	 * Unpaged form of the user query below.
	 */
	public List<PrivilegeData> getUnPrivilegeDataList(PrivilegeData data, String userCode) throws BimisException {
		return getUnPrivilegeDataListPage(data, userCode, null);
	}

	/**
	 * Lists privileges not granted to the given user code, with no admin check and a single query
	 * family.
	 */
	public List<PrivilegeData> getUnPrivilegeDataListPage(PrivilegeData data, String userCode, Pager pager)
			throws BimisException {
		String subsysCode = config.getSubsysCode();
		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(resouceTable) || StringUtils.isBlank(resouceCode) || StringUtils.isBlank(resouceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The assignee is the user code as passed, unchecked and possibly null.
		params.put("assignee", userCode);
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(resouceTable))
			params.put("resourceTable", resouceTable);
		if (PublicValidateUtil.isLegalDBColumnName(resouceCode))
			params.put("resourceCodeCol", resouceCode);
		if (PublicValidateUtil.isLegalDBColumnName(resouceName))
			params.put("resourceNameCol", resouceName);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		params.put("constraint", constraint);
		// Like the role variant, the filter goes under qName.
		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName())))
			params.put("qName", "%" + data.getPrivName() + "%");
		if (pager != null) {
			return privilegeDao.queryUserUngrantprivilegeDataListPage(params, pager);
		} else {
			return privilegeDao.queryUserUngrantprivilegeDataList(params);
		}

	}

	/**
	 * Asks the DAO whether one assignee holds one privilege; privData must be non-null because its
	 * code is read directly.
	 */
	public boolean isPermited(PrivilegeData privData, String assignee) throws BimisException {
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(assignmentTable) || StringUtils.isBlank(resourceCol) || StringUtils.isBlank(assigneeCol)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少分配关系表或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// Assignee and resource code are stored without validation, alongside the checked names.
		params.put("assignee", assignee);
		params.put("resource", privData.getPrivCode());

		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		params.put("constraint", constraint);
		// The result depends only on assignee, privilege code, subsystem, privilege type and the
		// assignment names placed in the map.
		return privilegeDao.hasPermission(params);
	}

	/**
	 * Role-tag list: a user who is an admin by the one-argument check gets the same full resource
	 * query used by getAllPrivilegeDataListPage, others get the non-admin granted-to-role query.
	 */
	public List<PrivilegeData> queryGrantedPrivilegeRoleTag(PrivilegeData data, Long roleid, Pager pager)
			throws BimisException {
		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		String userCode = UserAuthenticator.currentAuthenticator().getUserCode();

		PublicCommonDao pcDao = new PublicCommonDao();

		// This one-argument admin check takes no subsystem code, unlike the role queries above.
		boolean isSystemAdmin = pcDao.isSystemAdmin(userCode);

		if (StringUtils.isBlank(resouceTable) || StringUtils.isBlank(resouceCode) || StringUtils.isBlank(resouceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(resouceTable))
			params.put("resourceTable", resouceTable);
		if (PublicValidateUtil.isLegalDBColumnName(resouceCode))
			params.put("resourceCodeCol", resouceCode);
		if (PublicValidateUtil.isLegalDBColumnName(resouceName))
			params.put("resourceNameCol", resouceName);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		params.put("constraint", constraint);
		// Role id to text as elsewhere: 7 becomes 7 and null stays null.
		params.put("assignee", roleid != null ? "" + roleid : null);
		params.put("userCode", userCode);
		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName())))
			params.put("privCdOrNa", "%" + data.getPrivName() + "%");
		if (pager != null) {
			if (isSystemAdmin) {
				return privilegeDao.queryPrivilegeDataListPage(params, pager);
			} else {
				return privilegeDao.queryUnAdminGrantedPrivilegeDataWithRolelistPage(params, pager);
			}
		} else {
			if (isSystemAdmin) {
				return privilegeDao.queryPrivilegeData(params);
			} else {
				return privilegeDao.queryUnAdminGrantedPrivilegeDataWithRole(params);
			}
		}
	}

	/**
	 * User-tag list: when the given user code is an admin by the one-argument check, every
	 * resource is listed; otherwise only privileges granted to that user.
	 */
	public List<PrivilegeData> queryGrantedPrivilegeUserTag(PrivilegeData data, String userCode, Pager pager)
			throws BimisException {
		config.getPrivGrant();
		String resouceTable = helper.getResourceTable();
		String resouceCode = helper.getResourceCode();
		String resouceName = helper.getResourceName();
		String assignmentTable = helper.getAssignmentTable();
		String resourceCol = helper.getAssigmentResource();
		String assigneeCol = helper.getAssigmentAssignee();
		Boolean constraint = helper.getAssigmentConstraint();
		String subsysCode = config.getSubsysCode();
		String privType = config.getPrivType();
		if (StringUtils.isBlank(resouceTable) || StringUtils.isBlank(resouceCode) || StringUtils.isBlank(resouceName)) {
			log.logError("子系统[" + subsysCode + "],资源类型为[" + privType + "],缺少资源表名或字段名");
			throw new IllegalArgumentException("缺少表名或字段名");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		if (PublicValidateUtil.isLegalDBColumnName(subsysCode))
			params.put("subsysCode", subsysCode);
		if (PublicValidateUtil.isLegalDBColumnName(privType))
			params.put("privType", privType);
		if (PublicValidateUtil.isLegalDBTableName(resouceTable))
			params.put("resourceTable", resouceTable);
		if (PublicValidateUtil.isLegalDBColumnName(resouceCode))
			params.put("resourceCodeCol", resouceCode);
		if (PublicValidateUtil.isLegalDBColumnName(resouceName))
			params.put("resourceNameCol", resouceName);
		if (PublicValidateUtil.isLegalDBTableName(assignmentTable))
			params.put("assignmentTable", assignmentTable);
		if (PublicValidateUtil.isLegalDBColumnName(resourceCol))
			params.put("resourceCol", resourceCol);
		if (PublicValidateUtil.isLegalDBColumnName(assigneeCol))
			params.put("assigneeCol", assigneeCol);
		params.put("constraint", constraint);
		params.put("assignee", userCode);

		PublicCommonDao pcDao = new PublicCommonDao();

		// The admin check here uses the user code parameter, not the signed-in user as the role
		// methods do.
		boolean isSystemAdmin = pcDao.isSystemAdmin(userCode);

		if ((data != null) && (!StringUtil.isNullOrEmpty(data.getPrivName())))
			params.put("privCdOrNa", "%" + data.getPrivName() + "%");
		if (pager != null) {
			// Admins get queryPrivilegeData, which lists resources regardless of grants, so
			// assignee and assignment names in the map play no part for them.
			if (isSystemAdmin) {
				return privilegeDao.queryPrivilegeDataListPage(params, pager);
			} else {
				return privilegeDao.queryGrantedPrivilegeDataListPage(params, pager);
			}
		} else {
			if (isSystemAdmin) {
				return privilegeDao.queryPrivilegeData(params);
			} else {
				return privilegeDao.queryGrantedPrivilegeData(params);
			}
		}
	}

}
