/*
 * Runs shared lookups of subsystems, departments, users and department managers, plus admin
 * checks, through MyBatis statements under one namespace on a CommonDao's session. Both
 * constructors capture the current user's corporation code, which most parameter maps carry. The
 * two-argument isSystemAdmin overloads, and the one-argument String overload through them, consult
 * the switchrole system parameter and may add the user's default role to the query.
 * saveDeptManager instead batches raw JDBC inserts on the session's connection.
 */
package com.valbetor.funcpub.common;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcDeptManager;
import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PublicCommonDao
 * 公共查询方法，包括
 * 1 查询部门信息、
 * 2 查询用户信息、
 * 3 判断当前用户是否为某一系统的管理员
 * 4 各种查询信息的对象转换。
 *
 * 该类封装了于CommonDao绑定的SqlSession。
 */
public class PublicCommonDao {

	/**
	 * Each named statement id is this prefix plus the statement name, e.g. NAMESPACE +
	 * "querySubsys"; saveDeptManager alone uses inline SQL instead.
	 */
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.common.";
	private CommonDao commonDao;
	/**
	 * Both constructors overwrite this with the current authenticator's user corporation code, and
	 * nothing else assigns it, so the value stays fixed for the life of the instance.
	 */
	private String corpcode = "";

	public PublicCommonDao() {
		commonDao = new CommonDao();
		corpcode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
	}

	public PublicCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
		corpcode = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
	}

	public List<PcmcSubsys> getAllSubsys(){
		return commonDao.getSqlSession().selectList(NAMESPACE + "querySubsys");
	}
	
	/**
	 * 根据子系统id获取子系统信息
	 * @param subsysId
	 * @return
	 */
	public PcmcSubsys getSubsysById(String subsysId){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("subsysid", subsysId);
		// Uses the same querySubsys statement as getAllSubsys with a subsysid key; selectOne
		// returns null when nothing matches and fails if more than one row comes back.
		return (PcmcSubsys)commonDao.getSqlSession().selectOne(NAMESPACE + "querySubsys", params);
	}
	
	/**
	 * 根据子系统code获取子系统信息
	 * @param subsysCode
	 * @return PcmcSubsys
	 */
	public PcmcSubsys getSubsysByCode(String subsysCode){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("shortname", subsysCode);
		return (PcmcSubsys)commonDao.getSqlSession().selectOne(NAMESPACE + "querySubsys", params);
	}
	
	/**
	 * 判断当前用户是否为某一系统的管理员，带子系统编号
	 * @param subsysCode 子系统编号
	 * @param userid 用户的id
	 * @return
	 */
	public boolean isSystemAdmin(String subsysCode,Long userid){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subsysCode", subsysCode);
		params.put("userid", userid);
        params.put("corpcode", corpcode);
        // Defaults to "0" and is replaced only when the switchrole system parameter exists with a
        // non-empty value; only the exact value "1" turns on the role lookup below.
        String switchrole="0";
        Map paraMap=ParameterService.getParaDataObj("switchrole");
        if(paraMap!=null&&!paraMap.isEmpty()){
            SysParam para=(SysParam)paraMap.get("switchrole");
            if(para!=null&&!StringUtil.isNullOrEmpty(para.getParaValue())){
                switchrole=para.getParaValue();
            }
        }
        if("1".equals(switchrole)){
            //兼容切换角色的逻辑，把userid转成登陆的唯一标识角色以查询
            Map<String,Object> userInfo = PublicUtil.getUserByCodeOrId(null, userid);
            if(userInfo!=null&&userInfo.size()>0){
                params.put("roleid", userInfo.get("default_role"));
            }
        }
		Long count = (Long) commonDao.getSqlSession().selectOne(NAMESPACE + "isSystemAdmin", params);
		// Any positive count means admin, e.g. a count of 2 still yields true while 0 yields
		// false.
		return count > 0;
	}
	
	/**
	 * 判断当前用户是否为系统管理员，不带子系统编号
	 * @param userid 用户的id
	 * @return
	 */
	public boolean isSystemAdmin(Long userid){
		// Unlike the two-argument Long overload, this sends neither subsysCode nor roleid and
		// skips the switchrole check.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", userid);
        params.put("corpcode", corpcode);
		Long count = (Long) commonDao.getSqlSession().selectOne(NAMESPACE + "isSystemAdmin", params);
		return count > 0;
	}
	
	/**
     * 判断当前用户是否为 子系统管理员
     * @param usercode
     * @return boolean
     *            这里的用户不一定是登录的用户
     *            判断该用户是否为子系统管理人员
     */
    public boolean isSubSystemAdmin(String usercode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The key here is lower-case usercode, while isSuperAdmin sends userCode; each key must
        // match what its own statement reads.
        params.put("usercode", usercode);
        params.put("corpcode", corpcode);
        Long count = (Long)commonDao.getSqlSession().selectOne(NAMESPACE + "isSubSystemAdmin", params);
        return count > 0;
    }
    
    /**
     * 判断当前用户是系统管理员 
     * @param usercode
     * @return boolean
     *            这里的用户不一定是登录的用户
     *            判断该用户是否为系统管理人员
     */
    public boolean isSuperAdmin(String usercode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userCode", usercode);
        params.put("corpcode", corpcode);
        Long count = (Long)commonDao.getSqlSession().selectOne(NAMESPACE + "isSuperAdmin", params);
        return count > 0;
    }
	
	/**
	 * 判断当前用户是否为某一系统的管理员，不带子系统编号
	 * @param userCode 用户的code
	 * @return
	 */
	public boolean isSystemAdmin(String userCode){
		// The null subsystem code resolves to the String,String overload, so the "admin" shortcut
		// and the switchrole handling also apply here.
		return isSystemAdmin(null, userCode);
	}
	
	/**
	 * 判断当前用户是否为某一系统的管理员，带子系统编号
	 * @param subsysCode 子系统编号
	 * @param userCode 用户的code
	 * @return
	 */
	public boolean isSystemAdmin(String subsysCode,String userCode){
		// The user code "admin" returns true before any parameter lookup or query runs.
		if("admin".equals(userCode)){
			return true;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subsysCode", subsysCode);
		params.put("userCode", userCode);
        params.put("corpcode", corpcode);
        String switchrole="0";
        Map paraMap=ParameterService.getParaDataObj("switchrole");
        if(paraMap!=null&&!paraMap.isEmpty()){
            SysParam para=(SysParam)paraMap.get("switchrole");
            if(para!=null&&!StringUtil.isNullOrEmpty(para.getParaValue())){
                switchrole=para.getParaValue();
            }
        }
        if("1".equals(switchrole)){
            //兼容切换角色的逻辑，把usercode转成登陆的唯一标识角色以查询
            Map<String,Object> userInfo = PublicUtil.getUserByCodeOrId(userCode, null);
            if(userInfo!=null&&userInfo.size()>0){
                params.put("roleid", userInfo.get("default_role"));
            }
        }
		Long count = (Long) commonDao.getSqlSession().selectOne(NAMESPACE + "isSystemAdmin", params);
		return count > 0;
	}
	
	/**
	 * 根据角色Id 获得所属的子系统信息
	 * @param roleid
	 * @return PcmcSubsys 
	 */
	public PcmcSubsys getSubsysByRoleid(Long roleid){
		return (PcmcSubsys)commonDao.getSqlSession().selectOne(NAMESPACE + "getSubsysByRoleid", roleid);
	}
	
	/**
	 * 根据部门Id查找某一个部门
	 * @param deptid 部门Id
	 * @return PcmcDept
	 */
	public PcmcDept findPcmcDeptById(Long deptid){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("deptid", deptid);
        param.put("corpcode", corpcode);
		param.put("corpcode", corpcode);
		return (PcmcDept)commonDao.getSqlSession().selectOne(NAMESPACE + "queryPcmcDept", param);
	}
	
	/**
	 * 根据部门Code查找某一个部门
	 * @param deptcode 部门Code
	 * @return PcmcDept
	 */
	public PcmcDept findPcmcDeptByCode(String deptcode){
		Map<String,String> param = new HashMap<String,String>();
		param.put("deptcode", deptcode);
        param.put("corpcode", corpcode);
		return (PcmcDept)commonDao.getSqlSession().selectOne(NAMESPACE + "queryPcmcDept", param);
	}
	
	/**
	 * 根据部门Id查找某一个部门下的所有子部门
	 * @param deptid 部门Id
	 * @return List<PcmcDept>
	 */
	public List<PcmcDept> listCascadeDepartment(Long deptid){
		// Resolves the department first to get its orgseq; an unknown id returns null rather than
		// an empty list.
		PcmcDept dept = findPcmcDeptById(deptid);
		if(dept==null){
			return null;
		}
		Map<String,String> param = new HashMap<String,String>();
		// Appends the SQL wildcard % to the department's orgseq, e.g. "0102" becomes "0102%"; no
		// deptid key is sent in this second query.
		param.put("orgseq", dept.getOrgseq()+"%");
        param.put("corpcode", corpcode);
		return commonDao.getSqlSession().selectList(NAMESPACE + "queryPcmcDept", param);
	}
	
	/**
	 * 根据部门Code查找某一个部门下所有的子部门
	 * @param deptcode 部门code
	 * @return List<PcmcDept>
	 */
	public List<PcmcDept> listCascadeDepartment(String deptcode){
		PcmcDept dept = findPcmcDeptByCode(deptcode);
		if(dept==null){
			return null;
		}
		Map<String,String> param = new HashMap<String,String>();
		param.put("orgseq", dept.getOrgseq()+"%");
        param.put("corpcode", corpcode);
		return commonDao.getSqlSession().selectList(NAMESPACE + "queryPcmcDept", param);
	}
	
	/**
	 * 根据用户Id查找对应的用户
	 * @param userid 用户Id
	 * @return
	 */
	public PcmcUser findPcmcUserById(Long userid){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("userid", userid);
        param.put("corpcode", corpcode);
		return (PcmcUser)commonDao.getSqlSession().selectOne(NAMESPACE + "queryPcmcUser", param);
	}
	
	/**
	 * 根据用户Code查找对应的用户
	 * @param usercode 用户code
	 * @return PcmcUser
	 */
	public PcmcUser findPcmcUserByCode(String usercode){
		Map<String,String> param = new HashMap<String,String>();
		param.put("usercode", usercode);
        param.put("corpcode", corpcode);
		return (PcmcUser)commonDao.getSqlSession().selectOne(NAMESPACE + "queryPcmcUser", param);
	}
	
	/**
     * 根据用户Code查找对应的用户
     * flag 是否只查询 未 停用的 用户
     * @param usercode 用户code
     * @return
     */
    public PcmcUser findPcmcUserByCode(String usercode, boolean flag) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("usercode", usercode);
        param.put("corpcode", corpcode);
        // This overload calls queryPcmcUserByCode rather than queryPcmcUser; disable is sent as
        // "0" only when flag is true and is omitted otherwise.
        if(flag){
            param.put("disable","0");
        }
        return (PcmcUser) commonDao.getSqlSession().selectOne(NAMESPACE + "queryPcmcUserByCode", param);
    }
	
	/**
	 * 查找部门的经理
	 * @param deptCode 部门code
	 * @param userCode 经理
	 * @return List<PcmcDeptManager>
	 */
	public List<PcmcDeptManager> listPcmcDeptManager(String deptCode,String userCode){
		HashMap<String, String> param = new HashMap<>();
		param.put("deptCode", deptCode);
		param.put("userCode", userCode);
		param.put("corpcode", corpcode);
		return commonDao.getSqlSession().selectList(NAMESPACE + "queryDeptManager",param);
	}
	
	/**
	 * 删除部门的经理
	 * @param deptCode 部门code
	 * @param userCode 经理
	 */
	public void deletePcmcDeptManager(String deptCode,String userCode){
	    HashMap<String,String> delParam = new HashMap<>();
        delParam.put("deptCode", deptCode);
        delParam.put("userCode", userCode);
        delParam.put("corpcode", corpcode);
		commonDao.getSqlSession().delete(NAMESPACE + "deleteDeptManager", delParam);
	}
	
	
    /**
     * 保存部门行长这一对应关系
     * @param deptCode 部门code
     * @param managerUserCode 行长，多个以逗号分隔
     */
    public void saveDeptManager(String deptCode,String managerUserCode) throws BimisException{
        // A null or empty code list returns before the connection is taken, so nothing is
        // inserted.
        if(StringUtil.isNullOrEmpty(managerUserCode))
            return;
        // Uses the raw JDBC connection behind the CommonDao session; only the statement is closed
        // below, and no commit happens in this method.
        Connection conn = commonDao.getSqlSession().getConnection();
        PreparedStatement ps = null;
        try{
            String sql = "insert into pcmc_dept_manager(manager_id,deptcode,usercode,corpcode) values(?,?,?,?) ";
            ps = conn.prepareStatement(sql);
            // Codes are split on commas without trimming; String.split drops trailing empty
            // strings, so "u1,u2," gives two codes while "u1,,u2" gives three, one of them empty.
            String[] managers = managerUserCode.split(",");
            for(int i=0; i<managers.length; i++){
                ps.setLong(1, DBOprProxy.getNextSequenceNumber("pcmc_dept_manager"));
                ps.setString(2, deptCode);
                ps.setString(3, managers[i]);
                ps.setString(4,UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
                ps.addBatch();
                // Flushes at indexes 0, 25, 50 and so on, plus the last index; e.g. 30 codes run
                // batches of 1 (index 0), 25 (indexes 1-25) and 4 (indexes 26-29).
                if(i%25 == 0 || i==managers.length-1){
                    ps.executeBatch();
                }
            }
        }catch(SQLException e){
            try {
                // A rollback is attempted before rethrowing, and a failure of the rollback itself
                // is swallowed, so the original SQLException is the one wrapped in the
                // BimisException.
                conn.rollback();
            } catch (SQLException e1) {
            }
            throw new BimisException("PublicCommonDao.saveDeptManager",e);
        }finally{
            try {
                if(ps!=null){
                    // Closing the statement always runs; a close failure is rethrown as
                    // BimisException, and if it happens after an insert failure it replaces that
                    // exception.
                    ps.close();
                }
            } catch (SQLException e) {
                throw new BimisException("PublicCommonDao.saveDeptManager",e);
            }
        }
    }
	
	/**
	 * 查找用户代理管理的部门
	 */
	public List<PcmcDept> queryManagerDeptByUser(String usercode) throws BimisException{
		Map<String,Object> param=new HashMap<String,Object>();
		param.put("usercode", usercode);
		// Takes the corporation code from the current authenticator at call time rather than from
		// the corpcode field, and queries through CommonDao's queryByNamedSqlForList instead of
		// the SqlSession directly.
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return(List<PcmcDept>)commonDao.queryByNamedSqlForList(NAMESPACE + "queryDeptManagerByUser",param);
	}
	

}
