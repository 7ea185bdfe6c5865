/*
 * Example handlers that read fields from req, run named MyBatis statements on department data
 * through commonDao, and write results or status fields back into req's response. Query results go
 * out either as XML children of the paged result element or as one JSON string. Failures are
 * logged and reported through error numbers or a retCode of 300, not thrown.
 */
package com.valbetor.funcpub;

import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ExampleJuiActor extends Actor {
	private Log log = new Log(ExampleJuiActor.class);

    //登录 
    public void login() {
       // Performs no check; it only writes retCode 200 and a success message.
       try {
       
          req.addRspData("retCode", "200");
          req.addRspData("retMessage", "登录成功！");
        } catch (JDOMException e) {
          log.logError(e.getMessage());
        }
    }

    // 分页查询部门信息
    @SuppressWarnings("unchecked")
	public Document queryPcmcDept1() {
    	// The package is read again before returning, so the returned document carries the
    	// response data added below.
    	Document xmlDoc = req.getPkg();
    	 String pdeptid;
       try {
         // 从jsp页面对应的xml元素中取得deptid字段的值
         pdeptid = req.getReqDataStr("deptid");
         HashMap<String,String> resc_hp=PublicUtil.getUserAuth("1", "1", "str", "keystr");
         resc_hp=PublicUtil.getUserAuth("1", "1", "sql", "");
         PublicUtil.writeLog("日志功能记录测试", "新增", "无", "日志表新增了一条记录");         
         HashMap<String,String> paramValues = new HashMap<String,String>();
         paramValues.put("pdeptid", pdeptid);
         // 调用mybatis的queryPcmcDeptlistPage查询部门信息，返回xml元素
         // 其中getReqPageInfo()取得的是当前遍历的页码、每页记录数、总记录数信息
         org.jdom.Element queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.example.queryPcmcDeptlistPage", req.getReqPageInfo(),
        		 paramValues);

         // 执行sql返回list
         List list=commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.example.queryPcmcDeptlistPage", paramValues);
         // The paged and unpaged calls use the same statement id; only the paged element is added
         // to the response.
         String listJsonStr=JsonUtil.convertObject2Json(list);
         // removeContent detaches the children of the paged result element so they become direct
         // children of the response data.
         req.addRspData(queryEle.removeContent());
         HashMap resHashMap = req.getRspDataMap();
         setErrorNo("0");
         req.addRspData("retCode", "200");
         req.addRspData("retMessage", "新增成功！");
       } catch (Exception e) {
         // On any failure the error number is -1, and fields added before the exception stay in
         // the response.
         setErrorMsg("查询日志信息失败");
         setErrorNo("-1");
         log.logError(e.getMessage());
       }
    	xmlDoc = req.getPkg();
    	return xmlDoc;
    }

    // 查询全部部门信息，以json字符串返回
    @SuppressWarnings("unchecked")
	public void queryPcmcDept() {
       try {
          HashMap<String,String> paramValues = new HashMap<String,String>();

          // With an empty parameter map the statement receives no pdeptid value.
          List list=commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.example.queryPcmcDeptlistPage", paramValues);
          String listJsonStr=JsonUtil.convertObject2Json(list);
          
          // The rows go out as one JSON string under jsonDataStr rather than as XML elements.
          req.addRspData("jsonDataStr", listJsonStr);
       } catch (Exception e) {
          setErrorMsg("查询部门信息失败");
          setErrorNo("-1");
          log.logError(e.getMessage());
       }
    }
    
    public void insertPcmcDept() {
       try {
          // 从jsp页面对应的xml元素中取得deptid字段的值
          String deptid = req.getReqDataStr("deptid");
          String deptcode = req.getReqDataStr("deptcode");
          String deptname = req.getReqDataStr("deptname");
          String levelp = req.getReqDataStr("levelp");
          String pdeptid = req.getReqDataStr("pdeptid");
          // Each request field is stored under its own name, so the insert statement sees deptid,
          // deptcode, deptname, levelp and pdeptid.
          HashMap<String,String> paramValues = new HashMap<String,String>();
          paramValues.put("deptid", deptid);
          paramValues.put("deptcode", deptcode);
          paramValues.put("deptname", deptname);
          paramValues.put("levelp", levelp);
          paramValues.put("pdeptid", pdeptid);
          commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.example.insertPcmcDept111", paramValues);

          req.addRspData("retCode", "200");
          req.addRspData("retMessage", "新增成功！");
          // navTabId, callbackType and forwardUrl are sent only on success; the failure path sends
          // just retCode 300 and a message.
          req.addRspData("navTabId", "functionRegisterList");
          req.addRspData("callbackType", "closeCurrent");
          req.addRspData("forwardUrl", "/jui/test.jsp");
       } catch (Exception e) {
          // addRspData can throw JDOMException, so the failure response is written in its own try
          // block before the original error is logged.
          try {
             req.addRspData("retCode", "300");
             req.addRspData("retMessage", "新增失败！");
          } catch (JDOMException e1) {
             e1.printStackTrace();
          }
          log.logError(e.getMessage());
       }
    }
}
