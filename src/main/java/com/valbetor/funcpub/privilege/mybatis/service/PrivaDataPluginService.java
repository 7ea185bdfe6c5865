/*
 * Rewrites a MyBatis SQL string, replacing each @datapriv{...}@ marker with a predicate that
 * limits rows to what the current user may read for the named entity. getPrivFilterSql reads the
 * user's codes, looks up the first privilege row for the entity and picks a builder by its isRead
 * level. The owner and department builders each open a parenthesis that getShareSql closes after
 * adding an exists test against sys_priv_share, matched per key column through getPk. A disabled
 * feature or a super admin yields 1=1, while no privilege row or any exception yields the
 * always-false 1=2.
 */
package com.valbetor.funcpub.privilege.mybatis.service;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.privilege.mybatis.bean.DataPrivType;
import com.valbetor.funcpub.privilege.mybatis.bean.DataPrivVal;
import com.valbetor.funcpub.privilege.provider.DepartmentPrivilegeServiceProvider;
import com.valbetor.funcpub.privilege.service.SysPrivDataService;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.MyBatisDialect;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivaDataPluginService {
	private static String PRIV_REG = "@datapriv\\s*?\\{\\s*?entity\\s*?:\\s*?['|\"]([\\s|\\w]+)['|\"]\\s*?,\\s*?alais\\s*?:\\s*?['|\"]([\\s|\\w]+)['|\"]\\s*?\\}@";
	private static Log log = new Log(PrivaDataPluginService.class);
	
	/**
	 * Needs an authenticated current user, since all four codes are read from it before any marker
	 * is examined.
	 */
	public static String getPrivFilterSql(String sql, MyBatisDialect.Type databaseType){
		String usercode = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
		String corpcode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
		String deptcode = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
		String orgcode = UserAuthenticator.currentAuthenticator().getUser().getOrgcode();
		SysPrivDataService privDataService = new SysPrivDataService();

		try{
			Pattern p = Pattern.compile(PRIV_REG); 
			Matcher m = p.matcher (sql); 
			// The matcher scans the original string while replaceFirst edits the current one;
			// because each pass replaces exactly one marker in order, the k-th match and the k-th
			// replacement line up.
			while(m.find()){
				// Checked for every marker, so when the feature is off or the user is a super
				// admin, every marker becomes a tautology.
				if(!SysPrivDataService.isOpenDataPriv() || new PublicCommonDao().isSuperAdmin(usercode)){   // 系统未开启数据权限控制 或 超级管理员用户 _不做过滤
					sql = sql.replaceFirst(PRIV_REG, " 1=1 ");
					continue;
				}

				// The entity code is trimmed and lower-cased for the lookup; the alias is only
				// trimmed and goes into the SQL verbatim.
				String entityCode = m.group(1).trim().toLowerCase();
				String tableAlias = m.group(2).trim();
				String filterSql = "";				
				List<Map<String, Object>> privList = privDataService.queryPrivDataByAssignee(entityCode); // 取权限分配对象
				// No privilege row for the entity means the user sees nothing.
				if(privList == null || privList.isEmpty()){
					filterSql = getUnFilterSql();
				}else{
					// Only the first row is used; a missing isRead, dbColumnOwner or dbColumnDept
					// entry throws here and falls into the catch below.
					Map<String, Object> privMap = privList.get(0);
					String isReadVal = privMap.get(DataPrivType.isRead.name()).toString();
					String dbColumnOwner = privMap.get("dbColumnOwner").toString();
					String dbColumnDept = privMap.get("dbColumnDept").toString();
					// An unknown level code throws IllegalArgumentException, which also lands in
					// the catch.
					DataPrivVal isRead = DataPrivVal.getType(isReadVal);
					switch (isRead) {
					case UN_CHECK:
						filterSql = getUnFilterSql();
						break;
					case USER:
						// The owner clause leaves a parenthesis open; the share clause supplies "
						// or exists(...)" and closes it, giving ( c.owner='u' or exists(...) ).
						String ownerSql = getUserFilterSql(tableAlias, dbColumnOwner, usercode);
						String shareSql = getShareSql(entityCode, corpcode, tableAlias, privMap, databaseType, usercode);
						filterSql = ownerSql + shareSql;
						break;
					case BUSS_DEPT:
						ownerSql = getBussDeptFilterSql(tableAlias, dbColumnDept, deptcode);
						shareSql = getShareSql(entityCode, corpcode, tableAlias, privMap, databaseType, usercode);
						filterSql = ownerSql + shareSql;
						break;
					case UPPER_LOWER_DEPT:
						ownerSql = getUpperLowerDeptFilterSql(tableAlias, dbColumnDept, corpcode, deptcode);
						shareSql = getShareSql(entityCode, corpcode, tableAlias, privMap, databaseType, usercode);
						filterSql = ownerSql + shareSql;
						break;
					case ORG:
						// Org-level access applies no filter and adds no share clause; filterSql
						// starts empty, so the result is exactly " 1=1 ".
						filterSql += " 1=1 ";
						break;
					case ORGANIZATION:
						ownerSql = getOrganizationFilterSql(tableAlias, dbColumnDept, deptcode, orgcode, corpcode);
						shareSql = getShareSql(entityCode, corpcode, tableAlias, privMap, databaseType, usercode);
						filterSql = ownerSql + shareSql;
						break;
					default:
						break;
					}
				}

				sql = sql.replaceFirst(PRIV_REG, filterSql);
			}
		}catch(Exception e){
			log.logError("过滤数据权限错误！", e);
			sql = sql.replaceAll(PRIV_REG, getUnFilterSql());
		}
		
		return sql;
	
	}
	
	/**
	 * 未授权
	 */
	private static String getUnFilterSql(){
		// Always false, so a query carrying it returns no rows.
		return " 1=2 ";
	}
	
	/**
	 * 获取按用户过滤sql<br>
	 * @param tableAlias
	 * @param dbColumnOwner
	 * @param usercode
	 */
	private static String getUserFilterSql(String tableAlias, String dbColumnOwner, String usercode){
		// Leaves its parenthesis open for getShareSql to close. Example: alias c, column creator,
		// user u01 gives " (c.creator='u01' ".
		return " ("+tableAlias+"."+dbColumnOwner+"='"+usercode+"' "; 
	}
	
	/**
	 * 获取按行内过滤sql<br>
	 * @param tableAlias
	 */
	private static String getOrganizationFilterSql(String tableAlias, String dbColumnDept, String deptcode, String orgcode, String corpcode)
			throws NumberFormatException, BimisException {
		// The first branch matches records whose department belongs to the user's organization,
		// via a pcmc_dept subquery.
		String resultSql = " ( exists (select 1 from pcmc_dept t_dept_alias where t_dept_alias.deptcode=";
		// The column reference is appended only when both the alias and the column pass the
		// validators.
		if(PublicValidateUtil.isLegalDBTableName(tableAlias) && PublicValidateUtil.isLegalDBColumnName(dbColumnDept)){
			resultSql +=tableAlias+"." + dbColumnDept;
		}
		resultSql += " and t_dept_alias.org_code='"+orgcode+"') ";

		// A null list becomes empty, and the user's own department is added unless already
		// present, so the IN list holds at least one code.
		List<String> managerDeptcodes = new DepartmentPrivilegeServiceProvider().queryManagerDeptcodes();   // 管理部门
		if(managerDeptcodes == null )managerDeptcodes = new ArrayList<String>();
		if(!managerDeptcodes.contains(deptcode)) managerDeptcodes.add(deptcode);
		
		// The second branch matches records owned by any managed department or the user's own.
		resultSql += " or " + buildInDeptcodesSql(tableAlias, dbColumnDept, managerDeptcodes);
		return resultSql;
	}
	
	/**
	 * 获取按管理部门过滤sql<br>
	 * @param tableAlias
	 */
	private static String getBussDeptFilterSql(String tableAlias, String dbColumnDept, String deptcode)
			throws NumberFormatException, BimisException {
		List<String> managerDeptcodes = new DepartmentPrivilegeServiceProvider().queryManagerDeptcodes();   // 管理部门
		if(managerDeptcodes == null )managerDeptcodes = new ArrayList<String>();
		if(!managerDeptcodes.contains(deptcode)) managerDeptcodes.add(deptcode);

		// The extra " ( " is the parenthesis that the share clause's trailing " ) ) " closes.
		return " ( " + buildInDeptcodesSql(tableAlias, dbColumnDept, managerDeptcodes);
	}
	
	private static String getUpperLowerDeptFilterSql(String tableAlias, String dbColumnDept, String corpcode, String deptcode)
			throws BimisException {
		// Same shape as the business-department filter, but the department list comes from
		// queryGrantedPrivilegeData.
		List<String> managerDeptcodes = new DepartmentPrivilegeServiceProvider().queryGrantedPrivilegeData();   // 已授权管理部门
		if(managerDeptcodes == null )managerDeptcodes = new ArrayList<String>();
		if(!managerDeptcodes.contains(deptcode)) managerDeptcodes.add(deptcode);

		return " ( " + buildInDeptcodesSql(tableAlias, dbColumnDept, managerDeptcodes);
	}
	
	private static String buildInDeptcodesSql(String tableAlias, String dbColumnDept, List<String> managerDeptcodes){
		String resultSql = " (";
		// Each element returned by splitSqlInStr becomes its own "in" clause, and the clauses are
		// joined with "or" inside one parenthesis.
		List<String> inStrList = OrgService.splitSqlInStr(managerDeptcodes, 800, true, true);
		for(int i=0;i<inStrList.size();i++){
			resultSql += ( i>0 ? " or " : "" )+tableAlias+"."+dbColumnDept+" in " + inStrList.get(i) + " ";
		}
		resultSql += " ) ";
		
		return resultSql;
	}
	
	/**
	 * 分享sql<br>
	 */
	private static String getShareSql(String entityCode, String corpcode, String tableAlias, Map<String, Object> privMap, MyBatisDialect.Type databaseType, String usercode){
		String shareTableAlias = " t_share_alias";
		// Restricts share rows to this entity, corporation and current user as owner_code; the key
		// conditions appended below tie each share row to the outer record.
		String resultSql = " or exists( select 1 from sys_priv_share "+shareTableAlias+" where "+shareTableAlias+".entity_code='"+entityCode+"' and "+shareTableAlias+".corpcode='"+corpcode+"' and "+shareTableAlias+".owner_code='"+usercode+"' ";
		// These three entries are required; a missing one throws, and the caller then denies
		// access.
		String dbColumnPk = privMap.get("dbColumnPK").toString();
		String dbPKType = privMap.get("dbPKType").toString();
		String isComposite = privMap.get("isComposite").toString();
		
		resultSql += " and " + getPk(tableAlias, dbColumnPk, dbPKType, databaseType, shareTableAlias, "db_column_pk");

		// For a composite key ("1"), up to four more columns are matched. A missing column
		// defaults to "" and a missing type to "String"; a column is skipped when either value is
		// empty.
		if("1".equals(isComposite)){
			String dbColumnPKA = privMap.get("dbColumnPKA") == null ? "" : privMap.get("dbColumnPKA").toString();
			String dbPKTypeA = privMap.get("dbPKTypeA") == null ? "String" : privMap.get("dbPKTypeA").toString();
			if(!StringUtil.isNullOrEmpty(dbPKTypeA,dbColumnPKA)){
				resultSql += " and " + getPk(tableAlias, dbColumnPKA, dbPKTypeA, databaseType, shareTableAlias, "db_column_pk_a");
			}
			
			String dbColumnPKB = privMap.get("dbColumnPKB") == null ? "" : privMap.get("dbColumnPKB").toString();
			String dbPKTypeB = privMap.get("dbPKTypeB") == null ? "String" : privMap.get("dbPKTypeB").toString();
			if(!StringUtil.isNullOrEmpty(dbColumnPKB,dbPKTypeB)){
				resultSql += " and " + getPk(tableAlias, dbColumnPKB, dbPKTypeB, databaseType, shareTableAlias, "db_column_pk_b");
			}
			
			String dbColumnPKC = privMap.get("dbColumnPKC") == null ? "" : privMap.get("dbColumnPKC").toString();
			String dbPKTypeC = privMap.get("dbPKTypeC") == null ? "String" : privMap.get("dbPKTypeC").toString();
			if(!StringUtil.isNullOrEmpty(dbColumnPKC,dbPKTypeC)){
				resultSql += " and " + getPk(tableAlias, dbColumnPKC, dbPKTypeC, databaseType, shareTableAlias, "db_column_pk_c");
			}
			
			String dbColumnPKD = privMap.get("dbColumnPKD") == null ? "" : privMap.get("dbColumnPKD").toString();
			String dbPKTypeD = privMap.get("dbPKTypeD") == null ? "String" : privMap.get("dbPKTypeD").toString();
			if(!StringUtil.isNullOrEmpty(dbColumnPKD,dbPKTypeD)){
				resultSql += " and " + getPk(tableAlias, dbColumnPKD, dbPKTypeD, databaseType, shareTableAlias, "db_column_pk_d");
			}
		}
		// Closes the exists subquery and the parenthesis opened by the owner or department clause.
		resultSql += " ) ) ";
		return resultSql;
	}
	
	/**
	 * Builds one equality between an outer key column and a share column. It returns a blank when
	 * the alias or column is empty.
	 */
	private static String getPk(String tableAlias, String columnName, String columnType, MyBatisDialect.Type databaseType, String shareTableAlias, String shareColumnName){
		if(StringUtil.isNullOrEmpty(tableAlias,columnName)){
			return " ";
		}
		
		// 字符串类型
		if("String".equals(columnType))
			return " " + tableAlias+"."+columnName + " = " + shareTableAlias+"."+shareColumnName + " ";
		
		// Non-String keys are turned into text on the outer side before comparing with the share
		// column, and dates are cut to yyyy-mm-dd so the time is ignored.
		String resultSql = "";
		switch (databaseType) {
		case MYSQL:
			if("BigDecimal".equals(columnType)){   // 数字
				resultSql = " CONCAT("+tableAlias+"."+columnName+",'')" + " = " + shareTableAlias+"."+shareColumnName + " ";
			}else if("Date".equals(columnType)){   // 日期主键（不考虑时分秒）
				resultSql = " date_format("+tableAlias+"."+columnName+",'%Y-%m-%d')" + " = " + shareTableAlias+"."+shareColumnName + " ";
			}else { // 字符串
				resultSql = " " + tableAlias+"."+columnName + " = " + shareTableAlias+"."+shareColumnName + " ";
			}
			break;
		case ORACLE:
			if ("BigDecimal".equals(columnType)) { // 数字
				resultSql = " TO_CHAR(" + tableAlias + "." + columnName + ")" + " = " + shareTableAlias + "." + shareColumnName + " ";
			} else if ("Date".equals(columnType)) { // 日期主键（不考虑时分秒）
				resultSql = " TO_CHAR(" + tableAlias + "." + columnName + ",'yyyy-mm-dd')" + " = " + shareTableAlias + "." + shareColumnName + " ";
			} else { // 字符串
				resultSql = " " + tableAlias + "." + columnName + " = " + shareTableAlias + "." + shareColumnName + " ";
			}
			break;
		case DB2:
			if ("BigDecimal".equals(columnType)) { // 数字
				resultSql = " CHAR(" + tableAlias + "." + columnName + ")" + " = " + shareTableAlias + "." + shareColumnName + " ";
			} else if ("Date".equals(columnType)) { // 日期主键（不考虑时分秒）
				resultSql = " TO_CHAR(" + tableAlias + "." + columnName + ",'YYYY-MM-DD')" + " = " + shareTableAlias + "." + shareColumnName + " ";
			} else { // 字符串
				resultSql = " " + tableAlias + "." + columnName + " = " + shareTableAlias + "." + shareColumnName + " ";
			}
			break;
		case MSSQL:
			if ("BigDecimal".equals(columnType)) { // 数字
				resultSql = " cast(" + tableAlias + "." + columnName + " as varchar)" + " = " + shareTableAlias + "." + shareColumnName + " ";
			} else if ("Date".equals(columnType)) { // 日期主键（不考虑时分秒）
				// Style 23 of CONVERT gives yyyy-mm-dd, matching the other dialects' date format.
				resultSql = " CONVERT(varchar(100),"+tableAlias + "." + columnName+", 23)" + " = " + shareTableAlias + "." + shareColumnName + " ";
			} else { // 字符串
				resultSql = " " + tableAlias + "." + columnName + " = " + shareTableAlias + "." + shareColumnName + " ";
			}
			break;

		// For any other dialect, a non-String key yields an empty string.
		default:
			break;
		}
		return resultSql;
	}

}
