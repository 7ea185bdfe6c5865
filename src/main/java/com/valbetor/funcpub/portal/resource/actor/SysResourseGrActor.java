/*
 * Serves the grant screens for either one resource or one resource group, chosen by a flag of "1"
 * (resource) or "2" (group). The query methods bind the resource id, the branch-privilege
 * department filter, hasStart and, depending on the method, corpcode or a user-name pattern, then
 * append granted and ungranted users and roles to req. grantSysResourse replaces grants inside one
 * transaction by calling reGrantResource. That helper deletes the existing rows for one owner type
 * and privilege type, then inserts one row per selected user or role. The outcome is reported as
 * retCode 200 or 300 in the response data.
 */
package com.valbetor.funcpub.portal.resource.actor;

import com.valbetor.bimis.pcmc.priv.DataPrivUtil;
import com.valbetor.bimis.pcmc.priv.IDataPriv;
import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.bimis.pcmc.priv.PrivFactory;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/*
 * 系统资源授权Actor
 */
public class SysResourseGrActor extends Actor {
	private Log log = new Log(SysResourseGrActor.class);

	/**
     *  查询用户列表和角色列表
     */
    public void querySysResourseGr() {
       
    	try {
    		CommonDao commonDao = new CommonDao(rootSession.getSubSession("bimis"));
    		IDataPriv idp = PrivFactory.getDataType("BRCH");
            List<PrivDataBean> privList = null;
            privList = idp.getDataPriv("ID");
            // The department filter is built from the privilege list without first checking
            // whether the list is empty.
            List<List<String>> deptstr = DataPrivUtil.getDeptIdSqlArray(privList);
            
        	
           String flag = req.getReqDataStr("flag");//标记，区分是对SYS_BASE_RSGP授权，还是对SYS_BASE_RSC授权
           // flag picks the statement family: "1" runs the Resc statements and "2" the Rsgp ones;
           // any other value adds nothing to the response.
           if (flag.equals("1")){
        	   //授权
               String rescid = req.getReqDataStr("rescid");//资源编号
               
            //  设置查询条件
               HashMap paramValues = new HashMap();
               paramValues.put("rescid", rescid);
               paramValues.put("deptstr", deptstr);
           	   paramValues.put("hasStart", idp.hasDataStart() + "");

               paramValues.put("corpcode", req.getCorpcode());
               //查询已授权的User
               Element queryEle = null;
               // One parameter map serves all four queries, and their rows are appended in a fixed
               // order: granted users, ungranted users, granted roles, ungranted roles.
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRescGrantUserlistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());
               
               //查询未授权的User
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRescUNGrantUserlistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());

               //查询已授权的Role
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRescGrantRolelistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());
              
               
               //查询未授权的Role
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRescUNGrantRolelistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());
               
           }else if (flag.equals("2")){
        	 //资源组授权
               String rescid = req.getReqDataStr("rescid");//资源编号
               
               //  设置查询条件
               HashMap paramValues = new HashMap();
               paramValues.put("rescid", rescid);
               paramValues.put("deptstr", deptstr);
           	   paramValues.put("hasStart", idp.hasDataStart() + "");
               paramValues.put("corpcode", req.getCorpcode());
               //查询已授权的User
               Element queryEle = null;
               // The same four lookups as the resource branch, run against the group statements
               // with the same bindings.
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRsgpGrantUserlistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());
               
               //查询未授权的User
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRsgpUNGrantUserlistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());

               //查询已授权的Role
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRsgpGrantRolelistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());
              
               
               
               //查询未授权的Role
               queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.queryRsgpUNGrantRolelistfuncpub",paramValues);
               //添加返回数据
               req.addRspData(queryEle.removeContent());
               
           }
    	} catch (Exception e) {
            
            // A failure is only logged; no error number or retCode is set, so the response holds
            // whatever rows were appended before the exception.
            log.logError(e.getMessage());
    		
    	}
    }
    
    
    /**
     * 查询系统资源未授权用户列表
     */
    public Document queryUnGrantUser() {
        try {
            CommonDao commonDao = new CommonDao(rootSession.getSubSession("bimis"));
            IDataPriv idp = PrivFactory.getDataType("BRCH");
            List<PrivDataBean> privList = null;
            privList = idp.getDataPriv("ID");
            List<List<String>> deptstr = DataPrivUtil.getDeptIdSqlArray(privList);
            
            String flag = req.getReqDataStr("flag");//标记，区分是对SYS_BASE_RSGP授权，还是对SYS_BASE_RSC授权
            //查询未授权的User
            String userna = req.getReqDataStr("userna");
            if (flag.equals("1")) {
            	//授权
                String rescid = req.getReqDataStr("rescid");//资源编号
                
                //  设置查询条件
                HashMap paramValues = new HashMap();
                paramValues.put("rescid", rescid);
                paramValues.put("deptstr", deptstr);
            	paramValues.put("hasStart", idp.hasDataStart() + "");
                // The user name is wrapped for a LIKE match, "ann" becoming "%ann%", and a null or
                // empty name becomes "".
                paramValues.put("userna", StringUtil.isObjNullOrEmpty(userna)?"":"%"+userna+"%");
                Element  queryEle = null;
                // These statements are referenced by short ids without the namespace prefix used
                // in querySysResourseGr.
                queryEle = commonDao.queryByNamedSql("queryRescUNGrantUserlist",paramValues);
                //添加返回数据
                req.addRspData(queryEle.removeContent());
                
                req.getRspDataMap();
                setErrorNo("0");
 			} else if (flag.equals("2")) {
 				//资源组授权
                String rescid = req.getReqDataStr("rescid");//资源编号
                
                //  设置查询条件
                HashMap paramValues = new HashMap();
                paramValues.put("rescid", rescid);
                paramValues.put("deptstr", deptstr);
            	paramValues.put("hasStart", idp.hasDataStart() + "");
                paramValues.put("userna", StringUtil.isObjNullOrEmpty(userna)?"":"%"+userna+"%");

                //查询未授权的User
                Element queryEle = null;
                queryEle = commonDao.queryByNamedSql("queryRsgpUNGrantUserlist",paramValues);
                //添加返回数据
                req.addRspData(queryEle.removeContent());
                setErrorNo("0");
            } else {
            	// A flag other than "1" or "2" is reported as error "-1" rather than as an empty
            	// result.
            	setErrorMsg("传递系统资源类型失败！");
            	setErrorNo("-1");
            }
        } catch (Exception e) {
            setErrorMsg("查询系统资源授权信息信息失败");
            setErrorNo("-1");
            log.logError(e.getMessage());
        }
        
        return req.getPkg();
    }
    
   
	/**
     * 资源重新授权
     */
    public void grantSysResourse() {
     
    	
    	// Declared outside the try so that the catch can roll back; it stays null if the DAO
    	// cannot be created, and then no rollback is attempted.
    	CommonDao commonDao = null;
    	try {
    		commonDao = new CommonDao(rootSession.getSubSession("bimis"));
    		commonDao.beginTransaction();
            String rescid = req.getReqDataStr("rescid");//资源编号
            String resccd = req.getReqDataStr("resccd");
            String userflag = req.getReqDataStr("userflag");//选择授权类型1用户 2角色 3用户和角色
            String resflag = req.getReqDataStr("resflag");//授权对象 1资源 2分组
            String resctp = req.getReqDataStr("resctp");
            List grantUser = req.getReqDataTexts("GrantUser");
            List grantRole = req.getReqDataTexts("GrantRole");
            // resflag picks the owner type passed as scgptp and userflag picks which lists are
            // replaced: resflag "2" with userflag "3" calls reGrantResource with the users and
            // "2","1", then with the roles and "2","2". Other values change nothing but still
            // commit and report 200.
            if(resflag.equals("1")){ 
            	//授权对象为资源
                if(userflag.equals("1")){
                	//重新授权用户
                    reGrantResource(commonDao,rescid,grantUser,"1","1");
                }
                if(userflag.equals("2")){
                	reGrantResource(commonDao,rescid,grantRole,"1","2");
                }
                if(userflag.equals("3")){
                	reGrantResource(commonDao,rescid,grantUser,"1","1");
                	reGrantResource(commonDao,rescid,grantRole,"1","2");
                }
            }
            if(resflag.equals("2")){ 
            	//授权对象为分组
                if(userflag.equals("1")){
                	//重新授权用户
                    reGrantResource(commonDao,rescid,grantUser,"2","1");
                }
                if(userflag.equals("2")){
                	//重新授权角色
                	reGrantResource(commonDao,rescid,grantRole,"2","2");
                }
                if(userflag.equals("3")){
                	reGrantResource(commonDao,rescid,grantUser,"2","1");
                	reGrantResource(commonDao,rescid,grantRole,"2","2");
                }
            }
            // The commit runs only after every replacement succeeded; an exception goes to the
            // catch, which reports 300 and then rolls back.
            commonDao.commitTransaction();
            req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "sysresourse");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
       
    	} catch (Exception e) {
        try {
        	req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败");
			req.addRspData("navTabId", "sysresourse");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");
        } catch (JDOMException e1) {
            e1.printStackTrace();
        }
        
        // A failing rollback is logged on its own, so the original exception is still logged after
        // it.
        if (commonDao != null) {
            try {
                commonDao.rollBack();
            } catch (Exception e2) {
                log.logError(e2.getMessage());
            }
        }
        log.logError(e.getMessage());
		}
    }
    
    // 先删除原有授权，再逐条插入新的授权记录
    private void reGrantResource(CommonDao commonDao,String rescid, List grantList,String scgptp,String privtp) throws BimisException, SQLException{
    	// Existing grants are removed by owner type, privilege type and owner id, so an empty
    	// grantList clears that kind of grant entirely; rescid "12", scgptp "1" and privtp "2"
    	// remove every role grant on resource 12 before the new rows are inserted.
    	StringBuffer sql = new StringBuffer("delete from SYS_BASE_RSPR where scgptp=? "
    			+ "  and privtp =? "
    			+ " and SCGPID=?" );

    	// The delete runs as plain JDBC on the connection behind commonDao's session, and the
    	// finally block closes the statement even when executeUpdate throws.
    	PreparedStatement ps = commonDao.getSqlSession().getConnection().prepareStatement(sql.toString());
    	try {
    		ps.setString(1, scgptp);
    		ps.setString(2, privtp);
    		ps.setString(3, rescid);
    		ps.executeUpdate();
    	} finally {
    		ps.close();
    	}
    	// Each selected user or role id becomes one new row with its own id from the sys_base_rspr
    	// sequence and scgpid set to rescid. The id is stored via toString, so the list elements
    	// need not be strings.
    	for (int i = 0; i < grantList.size(); i++) {
        	HashMap paramValues = new HashMap();
        	long rsprid = DBOprProxy.getNextSequenceNumber("sys_base_rspr");
        	paramValues.put("rsprid", String.valueOf(rsprid));
    		paramValues.put("privtp", privtp);
    		paramValues.put("rlusid", grantList.get(i).toString());
    		paramValues.put("scgpid", rescid);
    		paramValues.put("scgptp", scgptp);
            
            commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.insertSysResourseRspr",paramValues);
        }
    }
}
