/*
 * Serves page-level privilege operations: a ZTree of pages together with the first matching role's
 * name and id, a rebuild of stored page privileges, a namespace's privilege nodes merged with the
 * values already granted, and saving granted values. Each method creates its own
 * PagePrivilegeService over the shared commonDao. Results, or retCode and retMessage, go into the
 * response. test returns a fixed sample record.
 */
package com.valbetor.funcpub.actor.pageprivilege;

import com.valbetor.funcpub.portal.role.service.PcmcRoleService;
import com.valbetor.funcpub.privilege.bean.PagePrivilegeNode;
import com.valbetor.funcpub.privilege.service.PagePrivilegeService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.XmlUtil;

import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class PagePrivilegeActor extends Actor {
    
    /**
     * 
     * 查询页面权限树
     */
    public void queryPagePrivTree() throws Exception{
        PagePrivilegeService pps = new PagePrivilegeService(commonDao);
        List<ZTree> ztreeList = pps.queryPagePrivTreeList();
        
        List<Map<String,Object>> roleInfoList = new PcmcRoleService().queryRoleByParam(req.getReqDataMap());
        // Only the first matching role is used; when no role matches, roleInfo is left out and
        // only the tree is returned.
        if(roleInfoList != null &&!roleInfoList.isEmpty()){
	        Map<String,Object> roleInfoMap = roleInfoList.get(0);
	        // The roleInfo text is "rolename,roleid", e.g. a role named Admin with id 12 gives
	        // "Admin,12".
	        req.addRspData("roleInfo",new Element("roleInfo").setText(roleInfoMap.get("rolename").toString() + "," + roleInfoMap.get("roleid").toString()).removeContent());
        }
        
        // 将ZTree列表添加到响应数据中
        req.addRspJsonData(ztreeList);
    }
    
    /**
     * 
     * 刷新页面权限树
     */
    public void refreshPagePriv() throws JDOMException {
        PagePrivilegeService pps = new PagePrivilegeService(commonDao);
        pps.refreshPagePriv();
        req.addRspData("retCode", "200");
    }
    
    /**
     * 
     * 查询页面权限信息列表
     * 
     */
    public void getPagePrivList() throws JDOMException {
        String pageNamespace = this.req.getReqDataStr("pageNamespace");
        // 获取已存在的权限信息
        PagePrivilegeService privService = new PagePrivilegeService(commonDao);
        List<PagePrivilegeNode> nodeList = privService.getPagePrivList(pageNamespace);
        // 获取已授权的数据信息
        List<Map<String, Object>> valList = privService.queryPrivData(pageNamespace);
        // Granted values are merged onto nodes by privId. N nodes and M values take N*M
        // comparisons, and when several values share a privId the last one wins.
        for (PagePrivilegeNode node : nodeList) {
            for (Map<String, Object> valMap : valList) {
                if (node.getPrivId().equals(valMap.get("privId"))) {
                    node.setPrivValue(valMap.get("privValue").toString());
                }
            }
        }
        
        // 将权限列表对象属性添加到响应数据中
        req.addRspData(XmlUtil.createDataObjectElement(nodeList).removeContent());
    }
    /**
     * 
     * 保存授权信息
     * 
     */
    public void savePagePriv() throws JDOMException {
        String privData = req.getReqDataStr("privData");
        String systemCode = req.getReqDataStr("systemCode");
        String pageName = req.getReqDataStr("pageName");
        String pageNamespace = req.getReqDataStr("pageNamespace");
        String roleId = req.getReqDataStr("roleId");
        String corpcode = req.getCorpcode();
        
        // Any exception from saving is logged and reported as retCode 300 with a failure message
        // instead of being propagated.
        try {
            PagePrivilegeService ppService = new PagePrivilegeService(commonDao);
            
            ppService.savePrivData(systemCode, pageName, pageNamespace, roleId, corpcode, privData);
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "授权成功！");
        } catch (Exception e) {
            getLog().logError("保存权限信息错误！", e);
            req.addRspData("retCode", "300");
            req.addRspData("retMessage", "授权失败！");
        } 
    }
    
    /* 
     * 测试代码
     */
    public void test() throws JDOMException{
        // Builds a fixed Data/Record sample with one child per control type; only the Record
        // element reaches the response because removeContent strips the Data wrapper.
        Element elm = new Element("Data");
        Element rcd = new Element("Record");
        rcd.addContent(new Element("text_priv").setText("text权限值"));
        rcd.addContent(new Element("textarea_priv").setText("textarea权限值"));
        rcd.addContent(new Element("select_priv").setText("2"));
        rcd.addContent(new Element("selres_priv").setText("100001"));
        rcd.addContent(new Element("date_priv").setText("2016-12-02 16:40:22"));
        rcd.addContent(new Element("datepicker_priv").setText("2016-11-02 16:40:22"));
        rcd.addContent(new Element("dradio_priv").setText("3"));
        rcd.addContent(new Element("sradio_priv").setText("2"));
        rcd.addContent(new Element("dcheckbox_priv").setText("3"));
        rcd.addContent(new Element("scheckbox_priv").setText("2"));
        elm.addContent(rcd);
        req.addRspData(elm.removeContent());
    }
}
