/*
 * Applies user, department, role, menu and resource settings supplied as comma-separated codes or
 * JSON arrays to the database through named SQL statements under one namespace. Each public write
 * method follows the same shape: parse the input, begin a transaction on the shared CommonDao, run
 * one named statement per item, commit, and return how many items were processed, or roll back and
 * return -1 when a caught exception occurs. New keys come from DBOprProxy sequences, and user or
 * department codes are turned into ids by the two lookup methods before insert or update. All
 * methods share one DAO, so calls on the same instance should not overlap.
 */
package com.valbetor.funcpub.service.gw;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 平台管理基础信息配置服务
 */
public class PlatformBaseService {
	/**
	 * Shared by every method for both transaction control and statement execution; which session
	 * it runs on is decided by the constructor used.
	 */
	private CommonDao commonDao = null;
	/**
	 * Subsystem code passed to PublicCommonDao.isSystemAdmin by the two user delete methods, so
	 * system administrators of this subsystem are skipped.
	 */
	private String subsyscode = null;
	private Log log = new Log(PlatformBaseService.class.getName());
	/**
	 * Namespace prefix joined with a statement name such as "updateUser" to form the full
	 * named-SQL id.
	 */
	private final static String nameSql = "com.valbetor.funcpub.mybatis.public.platformbase.";

	/**
	 * Builds a CommonDao with no session argument, unlike the second constructor.
	 */
	public PlatformBaseService(String subsyscode){
		this.subsyscode = subsyscode;
		commonDao = new CommonDao();
	}

	/**
	 * Binds the DAO to the caller's JrafSession, so work done here runs on that session.
	 */
	public PlatformBaseService(String subsyscode,JrafSession jfs){
		this.subsyscode = subsyscode;
		commonDao = new CommonDao(jfs);
	}
	

	/**
	 * Expects a JSON array of user maps carrying at least deptcode and usercode; the map itself is
	 * filled with deptid, pagesize and userid and then passed as the statement parameter. Example:
	 * two entries where only the first usercode exists give one update and one insert, and the
	 * method returns 2.
	 */
	public int addOrUpdateUsers(String userjson) {
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(userjson);
			commonDao.beginTransaction();
			for (Map<String,Object> pcmcUser : list) {
				String deptcode = (String) pcmcUser.get("deptcode");
				String usercode = (String) pcmcUser.get("usercode");
				// deptid is looked up on every entry, whether the user is updated or inserted.
				pcmcUser.put("deptid", this.getDeptidByDeptcode(deptcode));
				pcmcUser.put("pagesize", "10");
				Long userid = this.getUseridByUsercode(usercode);
				// 已存在则更新，否则新增
				if(userid != null){
					pcmcUser.put("userid", userid);
					commonDao.updateByNamedSql(nameSql + "updateUser", pcmcUser);
				}else{
					// A new user takes its key from the pcmc_user sequence before the insert.
					pcmcUser.put("userid", DBOprProxy.getNextSequenceNumber("pcmc_user"));
					commonDao.insertByNamedSql(nameSql + "addUser", pcmcUser);
				}
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			log.logError("更新人员失败");
			commonDao.rollBack();
			return -1;
		}
	}

	/**
	 * Takes ids such as "5,7"; an id that does not parse as a number throws, which the catch turns
	 * into -1 after rollback.
	 */
	public int deleteUserByIds(String userids) {
		if(StringUtil.isNullOrEmpty(userids)) return 0;
		int updatedRows = 0;
		String useridArr [] = userids.split(",");
		try {
			commonDao.beginTransaction();
			for(String userid : useridArr){
				// 系统管理员不删除
				boolean isAdmin = new PublicCommonDao().isSystemAdmin(subsyscode, Long.valueOf(Long.parseLong(userid)));
				// Administrators are not counted, so with "5,7" where 5 is an admin the method
				// returns 1.
				if (!isAdmin){
					commonDao.updateByNamedSql(nameSql + "updateUserByUserId", Long.parseLong(userid));
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			log.logError("删除人员失败");
			commonDao.rollBack();
			return -1;
		}
	}
	
	/**
	 * Same flow as deleteUserByIds but keyed by user code. Only BimisException is caught here; any
	 * other exception propagates to the caller without the rollBack below.
	 */
	public int deleteUserByCodes(String usercodes){
		if(StringUtil.isNullOrEmpty(usercodes)) return 0;
		int updatedRows = 0;
		String usercodeArr [] = usercodes.split(",");
		try {
			commonDao.beginTransaction();
			for(String usercode : usercodeArr){
				boolean isAdmin = new PublicCommonDao().isSystemAdmin(subsyscode, usercode);
				if (!isAdmin){
					commonDao.updateByNamedSql(nameSql + "updateUserByUserCode", usercode);
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (BimisException e) {
			log.logError("删除人员失败");
			commonDao.rollBack();
			return -1;
		}
	}

	/**
	 * With override true, every existing role of the user is removed first, so the call replaces
	 * the user's roles; with an empty roleids list it clears them and returns 0. The params map is
	 * reused and cleared for each role.
	 */
	public int gantUserRoles(String usercode, List<String> roleids,  boolean override) {
		int updatedRows = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			commonDao.beginTransaction();
			if(override) {
				Long userid = this.getUseridByUsercode(usercode);
				// A usercode with no matching row yields a null userid here, and that null is
				// passed straight to the delete statement.
				commonDao.deleteByNamedSql(nameSql + "delUserRoleByUserId",userid);
			}
			for(String roleid : roleids){
				params.clear();
				params.put("userroleid",DBOprProxy.getNextSequenceNumber("pcmc_user_role"));
				params.put("roleid", roleid);
				params.put("userid", getUseridByUsercode(usercode));
				commonDao.insertByNamedSql(nameSql + "addUserRole", params);
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (BimisException e) {
			commonDao.rollBack();
			log.logError("授予单个用户多个角色信息失败");
			return -1;
		}
	}

	/**
	 * Expects entries like {"usercode":"u1","roleid":["3","4"]}; that one entry inserts two
	 * user-role rows and returns 2. When override is set, each user's roles are deleted just
	 * before that user's new roles are inserted.
	 */
	public int gantUserRoleBatch(String userroles, boolean override) {
		HashMap<String,Object> params = new HashMap<String,Object>();
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(userroles);
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				String usercode = (String) map.get("usercode");
				List<String> roleids = (List<String>) map.get("roleid");
				if(override) {
					Long userid = this.getUseridByUsercode(usercode);
					commonDao.deleteByNamedSql(nameSql + "delUserRoleByUserId",userid);
				}
				for(String roleid : roleids){
					params.clear();
					params.put("userroleid",DBOprProxy.getNextSequenceNumber("pcmc_user_role"));
					params.put("roleid", roleid);
					params.put("userid", getUseridByUsercode(usercode));
					commonDao.insertByNamedSql(nameSql + "addUserRole", params);
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权用户角色信息失败");
			return -1;
		}
	}

	/**
	 * Grants one role to many users; with override the role's existing user links are deleted
	 * first, making the list a full replacement.
	 */
	public int gantRoleUsers(Long roleid, List<String> usercodes, boolean override) {
		int updatedRows = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			commonDao.beginTransaction();
			if(override)  commonDao.deleteByNamedSql(nameSql + "delUserRoleByRoleid", roleid);
			
			for(String usercode : usercodes){
				params.clear();
				params.put("userroleid",DBOprProxy.getNextSequenceNumber("pcmc_user_role"));
				params.put("roleid", roleid);
				params.put("userid", getUseridByUsercode(usercode));
				commonDao.insertByNamedSql(nameSql + "addUserRole", params);
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (BimisException e) {
			commonDao.rollBack();
			log.logError("授予单个角色多个用户信息失败");
			return -1;
		}
	}

	/**
	 * Expects entries like {"roleid":"12","usercode":["u1","u2"]}, where roleid is a numeric
	 * string.
	 */
	public int gantRoleUsers(String roleusercodes, boolean override) {
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(roleusercodes);
			HashMap<String, Object> params = new HashMap<String, Object>();
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				String roleid = (String) map.get("roleid");
				List<String> usercodes = (List<String>) map.get("usercode");
				// Each entry runs inside this single transaction. The roleid arrives as a String and
				// goes through Long.valueOf, so a non-numeric value throws and is caught below.
				Long rid = Long.valueOf(roleid);
				if(override)  commonDao.deleteByNamedSql(nameSql + "delUserRoleByRoleid", rid);
				for(String usercode : usercodes){
					params.clear();
					params.put("userroleid",DBOprProxy.getNextSequenceNumber("pcmc_user_role"));
					params.put("roleid", rid);
					params.put("userid", getUseridByUsercode(usercode));
					commonDao.insertByNamedSql(nameSql + "addUserRole", params);
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权角色用户信息失败");
			return -1;
		}
	}

	/**
	 * Always deletes the role's current menus before inserting, so the given list becomes the
	 * role's complete menu set; an empty list removes all and returns 0.
	 */
	public int gantRoleMenus(Long roleid, List<String> menuids) {
		int updatedRows = 0;
		try {
			commonDao.beginTransaction();
			commonDao.deleteByNamedSql(nameSql+"deleteRoleMenu", roleid);
			HashMap<String, Object> params = new HashMap<String, Object>();
			for(String menuid : menuids){
				params.clear();
				params.put("rolemenuid", DBOprProxy.getNextSequenceNumber("pcmc_role_menu"));
				params.put("roleid", roleid);
				params.put("menuid", menuid);
				commonDao.insertByNamedSql(nameSql +"addRoleMenu",params);
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (BimisException e) {
			commonDao.rollBack();
			log.logError("配置角色菜单信息失败");
			return -1;
		} 
	}
	
	/**
	 * Unlike gantRoleMenus this adds menus without deleting existing ones. The roleid in each
	 * parsed entry must already be a Long; any other type fails the cast, and the whole batch is
	 * rolled back with -1.
	 */
	public int gantRoleMenuBatch(String rolemenus){
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(rolemenus);
			commonDao.beginTransaction();
			for(Map<String,Object> map : list ){
				long roleid = (Long) map.get("roleid");
				List<String> menuids = (List<String>) map.get("menuid");
				HashMap<String, Object> params = new HashMap<String, Object>();
				for(String menuid : menuids){
					params.clear();
					params.put("rolemenuid", DBOprProxy.getNextSequenceNumber("pcmc_role_menu"));
					params.put("roleid", roleid);
					params.put("menuid", menuid);
					commonDao.insertByNamedSql(nameSql +"addRoleMenu",params);
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权用户角色信息失败");
			return -1;
		}
	}

	/**
	 * Expects one usercode and one rescid per entry, so each entry adds exactly one grant row
	 * keyed from the sys_base_rspr sequence.
	 */
	public int gantUserResources(String userresourejson) {
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(userresourejson);
			HashMap<String, Object> params = new HashMap<String, Object>();
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				params.clear();
				String usercode = (String) map.get("usercode");
				String rescid = (String) map.get("rescid");
				params.put("rsprid", DBOprProxy.getNextSequenceNumber("sys_base_rspr"));
				params.put("rlusid", getUseridByUsercode(usercode));
				params.put("scgpid", rescid);
				params.put("scgptp", "1");
				// privtp is 1 here, where rlusid holds a user id, and 2 in gantRoleResources,
				// where rlusid holds a role id.
				params.put("privtp", "1");
				commonDao.insertByNamedSql(nameSql +"gantUserResources",params);
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权用户资源信息失败");
			return -1;
		}
		
	}

	/**
	 * Writes through the same named statement as gantUserResources; the role id is used directly
	 * as rlusid without any lookup, and it must be a Long in the parsed map.
	 */
	public int gantRoleResources(String roleresourejson) {
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(roleresourejson);
			HashMap<String, Object> params = new HashMap<String, Object>();
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				params.clear();
				long roleid = (Long) map.get("roleid");
				String rescid = (String) map.get("rescid");
				params.put("rsprid", DBOprProxy.getNextSequenceNumber("sys_base_rspr"));
				params.put("rlusid", roleid);
				params.put("scgpid", rescid);
				params.put("scgptp", "1");
				params.put("privtp", "2");
				commonDao.insertByNamedSql(nameSql +"gantUserResources",params);
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权角色资源信息失败");
			return -1;
		}
		
	}

	/**
	 * Expects entries like {"usercode":"u1","roleid":["3"]}; the count is the number of delete
	 * calls issued, not the number of rows that actually existed.
	 */
	public int unGantUserRoles(String userrolejson) {
		int updatedRows = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(userrolejson);
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				String usercode = (String) map.get("usercode");
				List<String> roleids = (List<String>) map.get("roleid");
				for(String roleid : roleids){
					params.clear();
					params.put("userid", getUseridByUsercode(usercode));
					params.put("roleid", roleid);
					commonDao.deleteByNamedSql(nameSql + "delUserRole", params);
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权用户角色信息失败");
			return -1;
		}
	}

	/**
	 * Removes user resource grants by userid and rescid; like unGantUserRoles, the returned count
	 * is the number of delete calls.
	 */
	public int unGantUserResources(String userresourejson) {
		int updatedRows = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(userresourejson);
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				String usercode = (String) map.get("usercode");
				List<String> rescids = (List<String>) map.get("rescid");
				for(String rescid : rescids){
					params.clear();
					params.put("rlusid", getUseridByUsercode(usercode));
					params.put("scgpid", rescid);
					commonDao.deleteByNamedSql(nameSql + "delUserResource", params);
					updatedRows=updatedRows+1;
				}
				
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权用户角色信息失败");
			return -1;
		}
	}

	/**
	 * The roleid value is read into a variable named usercode and used as rlusid as given, with no
	 * id lookup; privtp is not part of the delete parameters.
	 */
	public int unGantRoleResources(String roleresourejson) {
		int updatedRows = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(roleresourejson);
			commonDao.beginTransaction();
			for(Map<String,Object> map : list){
				String usercode = (String) map.get("roleid");
				List<String> rescids = (List<String>) map.get("rescid");
				for(String rescid : rescids){
					params.clear();
					params.put("rlusid", usercode);
					params.put("scgpid", rescid);
					commonDao.deleteByNamedSql(nameSql + "delUserResource", params);
					updatedRows=updatedRows+1;
				}
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError("批量授权用户角色信息失败");
			return -1;
		}
	}
	
	/**
	 * Expects department maps with deptcode and pdeptcode; the parent code is resolved to pdeptid
	 * before the department is inserted or updated, and a missing parent leaves pdeptid null.
	 */
	public int addOrUpdateDepts (String deptjson) {
		int updatedRows = 0;
		try {
			List<Map<String,Object>> list = JsonUtil.convertJson2ListMap(deptjson);
			commonDao.beginTransaction();
			for (Map<String,Object> pcmcDept : list) {
				String deptcode = (String) pcmcDept.get("deptcode");
				String pdeptcode = (String) pcmcDept.get("pdeptcode");
				Long deptid = this.getDeptidByDeptcode(deptcode);
				Long pdeptid = this.getDeptidByDeptcode(pdeptcode);
				pcmcDept.put("pdeptid", pdeptid);
				// 已存在则更新，否则新增
				if(deptid != null){
					pcmcDept.put("deptid", deptid);
					commonDao.updateByNamedSql(nameSql + "updateDept", pcmcDept);
				}else{
					// A new department takes its key from the pcmc_dept sequence.
					pcmcDept.put("deptid", DBOprProxy.getNextSequenceNumber("pcmc_dept"));
					commonDao.insertByNamedSql(nameSql + "addDept", pcmcDept);
				}
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			// Runs only after the commit, and a failure here is only logged, so the returned count
			// still reflects the committed departments.
			try {
				new OrgService().freshDeptOrgseq();
			} catch (Exception ex) {
				log.logError("刷新机构序列失败");
			}
			return updatedRows;
		} catch (Exception e) {
			log.logError("更新机构失败");
			commonDao.rollBack();
			return -1;
		}
	}
	
	/**
	 * Runs the delDept statement once per comma-separated code with no further checks, so "a,b"
	 * returns 2 on success.
	 */
	public int deleteDept(String deptcodes){
		if(StringUtil.isNullOrEmpty(deptcodes)) return 0;
		int updatedRows = 0;
		String deptcodeArr [] = deptcodes.split(",");
		try {
			commonDao.beginTransaction();
			for(String deptcode : deptcodeArr){
				commonDao.updateByNamedSql(nameSql + "delDept", deptcode);
				updatedRows=updatedRows+1;
			}
			commonDao.commitTransaction();
			return updatedRows;
		} catch (BimisException e) {
			log.logError("删除机构失败");
			commonDao.rollBack();
			return -1;
		}
	}
	
	/**
	 * Uses MyBatis selectOne, which returns null when no row matches and throws when more than one
	 * does; callers treat null as "not found".
	 */
	public Long getUseridByUsercode(String  usercode){
		return (Long)commonDao.getSqlSession().selectOne(nameSql + "getUseridByUsercode",usercode);
	}
	
	/**
	 * Same lookup pattern as getUseridByUsercode, returning null for an unknown or null department
	 * code.
	 */
	public Long getDeptidByDeptcode(String deptcode){
		return (Long)commonDao.getSqlSession().selectOne(nameSql + "getDeptidByDeptcode",deptcode);
	}
	
	/**
	 * Sets the home path and opens a session before building the service, then deletes the two
	 * department codes in one call.
	 */
	public static void main(String[] args) {
		FileUtil.setHomePath("F:\\job\\development\\jraf\\00源代码\\tags\\v1.5\\imps\\web\\WEB-INF\\sunline");
		JrafSessionFactory.getInstance().openSession();
		PlatformBaseService platform = new PlatformBaseService("pcmc");
		String deptjson = "[{\"deptcode\":\"213123\", \"pdeptcode\":\"100001\", \"deptname\":\"hzx\", \"levelp\":\"3\"},{\"deptcode\":\"ddd\", \"pdeptcode\":\"100001\", \"deptname\":\"hzx\", \"levelp\":\"3\"}]";
		platform.deleteDept("213123,ddd");
	}
}
