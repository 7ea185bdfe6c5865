/*
 * Serves the resource-group screens: paged group lists, lookup of one group, adding and editing
 * groups, deleting groups, and detaching resources from a group. Each public method reads its
 * inputs from the shared req object, fills a parameter map, runs a named SQL statement through a
 * CommonDao and writes rows or a status back into req. The two Document-returning queries report
 * through setErrorNo/setErrorMsg and return req.getPkg(). The void methods instead put retCode 200
 * or 300 and a message into the response data. The two delete methods run inside an explicit
 * transaction that is committed after the loop or rolled back on an exception.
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

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 系统资源组管理
 */
public class SysResourseGpActor extends Actor {
    private   Log log = new Log(SysResourseGpActor.class);
    
    /**
     * 查询系统资源组列表
     *
     */
    public Document querySysResourseGp() {
        
        try {
        	// Opens a local DAO on the "bimis" sub-session; this local variable shadows the
        	// commonDao that the other methods of the class inherit.
        	CommonDao commonDao = new CommonDao(rootSession.getSubSession("bimis"));
        	IDataPriv idp = PrivFactory.getDataType("BRCH");
        	List<PrivDataBean> privList = null;
    		privList = idp.getDataPriv("ID");
    		List<List<String>> deptstr = null;
    		// The branch privilege list is turned into grouped department-id lists only when it is
    		// non-empty; otherwise deptstr stays null and the statement receives a null filter.
    		if (privList.size() > 0) {
    			deptstr = DataPrivUtil.getDeptIdSqlArray(privList);
    		}
    		// 获取资源组id，资源组名称
            String rsgpid = req.getReqDataStr("rsgpid");
            // The name filter is read from rept_rsgpna, not rsgpna, and is passed as given, with
            // no wildcards added.
            String rsgpna = req.getReqDataStr("rept_rsgpna");
            // 设置查询条件
            HashMap paramValues = new HashMap();
            paramValues.put("rsgpid", rsgpid);
            paramValues.put("rsgpna", rsgpna);
            paramValues.put("deptstr", deptstr);
            // hasDataStart() is passed in its string form, such as "true", for the statement to
            // test.
            paramValues.put("hasStart", idp.hasDataStart() + "");
            // 执行分页查询
            Element queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.querySysResourseGplistPage",req.getReqPageInfo(),paramValues);
            //添加返回数据
            req.addRspData(queryEle.removeContent());

            req.getRspDataMap();
            // Error number "0" marks success and the catch sets "-1" with a message instead;
            // either way the method returns the same request package.
            setErrorNo("0");
        } catch (Exception e) {
            setErrorMsg("查询系统资源组信息失败");
            setErrorNo("-1");
            log.logError(e.getMessage());
        }
        
        return req.getPkg();
    }
    
    /**
     * 根据资源组编号查询资源组信息
     *
     */
    public Document querySysResourseGpById() {
         try {
        	 CommonDao commonDao = new CommonDao(rootSession.getSubSession("bimis"));
             //获取资源组编号
             String rsgpid = req.getReqDataStr("rsgpid");
             // 设置查询条件
             HashMap paramValues = new HashMap();
             // Only the group id is bound, with no privilege or corpcode filter, and the query is
             // not paged.
             paramValues.put("rsgpid", rsgpid);
             // 执行查询
             Element queryEle = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.querySysResAndGplist",paramValues);
             //添加返回数据
             req.addRspData(queryEle.removeContent());
             req.getRspDataMap();
             setErrorNo("0");
         } catch (Exception e) {
             setErrorMsg("查询系统资源信息信息失败");
             setErrorNo("-1");
             log.logError(e.getMessage());
         }
         
         return req.getPkg();
    }
    
    /**
     * Lookup list for group selection that reads the looks.* fields and runs a paged query on the
     * inherited commonDao; it has no catch, so a bad number or a DAO failure propagates to the
     * caller.
     */
    public void queryGroupList() throws JDOMException {
        
        String rsgpid = req.getReqDataStr("looks.rsgpid");//资源组编号
        String rsgpna = req.getReqDataStr("looks.rsgpna");//资源组名称
        String resctp = req.getReqDataStr("looks.resctp");
        String subsys = req.getReqDataStr("looks.subsys");
        String pageNum = req.getReqDataStr("pageNum");
        IDataPriv idp = PrivFactory.getDataType("BRCH");
        List<PrivDataBean> privList = null;
		privList = idp.getDataPriv("ID");
		List<List<String>> deptstr = null;
		if (privList.size() > 0) {
			deptstr = DataPrivUtil.getDeptIdSqlArray(privList);
		}
		
        HashMap<String, Object> paramValues = new HashMap<String, Object>();
        // Ids are bound as Long only when present, so absent filters stay out of the map; "12"
        // becomes 12L, while a non-numeric value throws NumberFormatException.
        if (!StringUtil.isObjNullOrEmpty(rsgpid)) {
            paramValues.put("rsgpid", Long.parseLong(rsgpid));
        }
        if (!StringUtil.isObjNullOrEmpty(subsys)) {
            paramValues.put("subsys", Long.parseLong(subsys));
        }
        // The name is wrapped for a LIKE match: "fin" becomes "%fin%", and a null or empty name
        // becomes "".
        paramValues.put("rsgpna", StringUtil.isObjNullOrEmpty(rsgpna)?"":"%"+rsgpna+"%");
        paramValues.put("resctp", resctp);
        paramValues.put("hasStart", idp.hasDataStart() + "");
        // The page number has to be set before getReqPageInfo() is read by the query below; "3"
        // selects page 3, and null or "" falls back to page 1.
        if(pageNum!=null&&!pageNum.equals("")){
        	req.setReqPageNo(Integer.parseInt(pageNum));
        }else{
        	req.setReqPageNo(1);
        }
		paramValues.put("corpcode", req.getCorpcode());
       Element queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.querySysResourseGplistPage",req.getReqPageInfo(),paramValues);

        
        req.addRspData(queryEle.removeContent());
     
    }
    
    /**
     * Fetches one group by id and corpcode; a failure is only logged, so the response simply
     * carries no rows and no error code.
     */
    public void queryRescGroupById() throws JDOMException, BimisException {
        
         try {
             HashMap<String, String> hashmap = new HashMap<String, String>();
             String rsgpid = req.getReqDataStr("rsgpid");
             hashmap.put("rsgpid", rsgpid);
             hashmap.put("corpcode", req.getCorpcode());
             Element e = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.resource.querySysBaseRsgpById", hashmap);
             req.addRspData(e.removeContent());
         } catch (Exception e) {
            
             log.logError(e.getMessage());
         }
    }
    
    /**
     * 添加资源组
     * 
     * @throws JDOMException
     * @throws BimisException
     */
    public void addRescGroup() throws JDOMException, BimisException {
        
        try {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            
			// The new id is drawn from the sys_base_rsgp sequence before the insert, so a client
			// adding a group never supplies rsgpid.
			String rsgpid = String.valueOf(DBOprProxy.getNextSequenceNumber("sys_base_rsgp"));
            String rsgpna = req.getReqDataStr("rsgpna");
            String resctp = req.getReqDataStr("resctp");
            String subsys = req.getReqDataStr("subsys");
            
            paramsMap.put("rsgpid", rsgpid);
            paramsMap.put("rsgpna", rsgpna);
            paramsMap.put("resctp", resctp);
            paramsMap.put("subsys", subsys);
            paramsMap.put("corpcode", req.getCorpcode());
          int result =commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.insertSysResourseGroup", paramsMap);
        
    		// Both branches set the same navTabId, callbackType and forwardUrl; only retCode 200
    		// or 300 and the message differ, and an insert count of 0 counts as failure.
    		if (result > 0) {// 插入修改之后的返回数值
    			req.addRspData("retCode", "200");
    			req.addRspData("retMessage", "操作成功");// 弹出提示语
    			req.addRspData("navTabId", "jbsxBox2");
    			req.addRspData("callbackType", "closeCurrent");
    			req.addRspData("forwardUrl", "");
    		} else {
    			req.addRspData("retCode", "300");
    			req.addRspData("retMessage", "操作失败");
    			req.addRspData("navTabId", "jbsxBox2");
    			req.addRspData("callbackType", "closeCurrent");
    			req.addRspData("forwardUrl", "");
    		}
        } catch (Exception e) {
            // addRspData throws the checked JDOMException, so reporting the error needs its own
            // try; a failure there is only printed, and the original exception is still logged
            // below.
            try {
            	req.addRspData("retCode", "300");
    			// The message keeps the exception text from its last "Cause" onward. For example,
    			// "X: bad; Cause: dup key" becomes "Cause: dup key". Without "Cause", the whole text is kept.
    			req.addRspData("retMessage",
    					e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
    			req.addRspData("navTabId", "jbsxBox2");
    			req.addRspData("callbackType", "closeCurrent");
    			req.addRspData("forwardUrl", "");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }
    
    /**
     * 修改资源组信息
     */
    public void updateRescGroup(){
        
        try {
            // 接收请求参数
            HashMap<String, String> hashmap = new HashMap<String, String>();
            String rsgpid = req.getReqDataStr("rsgpid");
            String rsgpna = req.getReqDataStr("rsgpna");
            String resctp = req.getReqDataStr("resctp");
            String subsys = req.getReqDataStr("subsys");

            hashmap.put("rsgpid", rsgpid);
            hashmap.put("rsgpna", rsgpna);
            hashmap.put("resctp", resctp);
            hashmap.put("subsys", subsys);
            // result is the affected row count, so an rsgpid that matches no row gives 0 and
            // retCode 300.
            int result = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.resource.updateSysBaseRsgp", hashmap);
        
    		if (result > 0) {
    			req.addRspData("retCode", "200");
    			req.addRspData("retMessage", "操作成功");
    			req.addRspData("navTabId", "sysresourse");
    			req.addRspData("callbackType", "closeCurrent");
    			req.addRspData("forwardUrl", "");
    		} else {
    			req.addRspData("retCode", "300");
    			req.addRspData("retMessage", "操作失败");
    			req.addRspData("navTabId", "sysresourse");
    			req.addRspData("callbackType", "closeCurrent");
    			req.addRspData("forwardUrl", "");
    		}
        } catch (Exception e) {
            // Same error reporting as in addRescGroup, except that forwardUrl is not set here.
            try {
            	req.addRspData("retCode", "300");
    			req.addRspData("retMessage",
    					e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
    			req.addRspData("navTabId", "sysresourse");
    			req.addRspData("callbackType", "closeCurrent");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }
    
    public void deleteRsgp() throws JDOMException, BimisException {
       
        try {
            // rsgpid may hold several ids separated by commas: "3,5" runs two deletes, for 3 and
            // 5, and because split drops trailing empty parts, "3," deletes only 3.
            String parampList = req.getReqDataStr("rsgpid");  
            // The transaction starts before any delete, so that all ids commit together at the end
            // or, on an exception, the catch rolls back those already deleted.
            commonDao.beginTransaction();
            if (parampList != null && parampList.split(",").length > 0) {
                for (int i = 0; i < (parampList.split(",")).length; i++) {
                    String rsgpid = (parampList.split(","))[i];
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("rsgpid", rsgpid);
                    commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.resource.deleteSysResourseGroup", hashmap);
                }
            }
            // Also reached with nothing deleted when rsgpid is null, and the response still
            // reports 200.
            commonDao.commitTransaction();
            req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "sysresourse");
        } catch (Exception e) {
            // The rollback runs before the failure response is built, with the same message
            // trimming as the other catches.
            try {
                // 数据库回滚
                commonDao.rollBack();
                
                req.addRspData("retCode", "300");
				req.addRspData("retMessage",e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "sysresourse");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }
    
    /**
     * 删除资源与分组的关联
     * 
     * @throws JDOMException
     * @throws BimisException
     */
    public void deleteRescFromGroup() throws JDOMException, BimisException {
       
        try {
            //获取传过来的字段
            List parampList = req.getReqDataTexts("rescid");
            String rsgpid = req.getReqDataStr("rsgpid");
            // Every rescid value in the request is detached from the single rsgpid, one delete per
            // resource, all within one transaction.
            commonDao.beginTransaction();
            if (parampList != null && parampList.size() > 0) {
                for (int i = 0; i < parampList.size(); i++) {
                    String rescid = (String) parampList.get(i);
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("rescid", rescid);
                    hashmap.put("rsgpid", rsgpid);
                    commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.resource.deleteRescFromGroup", hashmap);
                }
            }
            // The commit comes only after every rescid was handled; an empty or absent list still
            // commits and reports success.
            commonDao.commitTransaction();
            req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId", "sysresourse");
        } catch (Exception e) {
            try {
                // 数据库回滚
                commonDao.rollBack();
                req.addRspData("retCode", "300");
				req.addRspData("retMessage",e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId", "sysresourse");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }
}
