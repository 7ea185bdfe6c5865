/*
 * Keeps an in-memory tree of systems, pages and page privilege nodes, built by
 * PagePrivilegeInitializer, and stores per-role privilege values through PagePrivDao. The tree
 * lookups read privItems, which only the CommonDao constructor fills. Pages are found by
 * namespace, and the nodes found are returned as serialized copies. savePrivData parses a
 * "id:value;id:value" string, matches each id against those copies, and deletes, updates or
 * inserts rows inside one DAO transaction. queryPrivData reads the stored values for the current
 * user or for their default role, depending on the "switchrole" system parameter.
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.privilege.bean.PageNode;
import com.valbetor.funcpub.privilege.bean.PagePrivilegeNode;
import com.valbetor.funcpub.privilege.bean.SystemNode;
import com.valbetor.funcpub.privilege.dao.PagePrivDao;
import com.valbetor.funcpub.privilege.initializer.PagePrivilegeInitializer;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.SerializationUtils;

/**
 * 页面标签权限配置服务类
 *
 */
public class PagePrivilegeService
{
    /**
     * Maps each system code to its SystemNode. Being a LinkedHashMap, it keeps the initializer's
     * order, which the tree list and the page scans follow.
     */
    private LinkedHashMap<String, SystemNode> privItems = null;
    private PagePrivDao dao = null;
    private Log log = new Log(PagePrivilegeService.class);
    /**
     * Sets only the DAO, so privItems stays null and the tree and lookup methods need an instance
     * built with the other constructor.
     */
    public PagePrivilegeService(){
        dao = new PagePrivDao();
    }
    public PagePrivilegeService(CommonDao commonDao){
        this.privItems = (new PagePrivilegeInitializer()).getAllPrivItem();
        this.dao = new PagePrivDao(commonDao);
    }
    /**
     * 获取系统-页面-权限ztree树结构；
     * @return 系统节点与页面节点组成的树节点列表
     */
    public List<ZTree> queryPagePrivTreeList(){
        List<ZTree> resultList = new ArrayList<ZTree>();
        ZTree systemNode = null;
        for(Map.Entry<String, SystemNode> systemCodeEntry : this.privItems.entrySet()){
            systemNode = new ZTree(systemCodeEntry.getValue().getSystemCode(),
                    null,
                    systemCodeEntry.getValue().getSystemName(),
                    "",
                    "",
                    "",
                    Integer.valueOf(0),
                    Boolean.valueOf(true)
            );
            resultList.add(systemNode);
            ZTree pageNode = null;
            LinkedHashMap<String, PageNode> pageMap = systemCodeEntry.getValue().getPageNodes();
            for(Map.Entry<String, PageNode> pageEntry : pageMap.entrySet()){
                pageNode = new ZTree(pageEntry.getValue().getPageNamespace(),
                        systemCodeEntry.getValue().getSystemCode(),
                        pageEntry.getValue().getPageTitle(),
                        "",
                        "",
                        "",
                        Integer.valueOf(1),
                        Boolean.valueOf(false)
                        );
                resultList.add(pageNode);
            }
        }
        return resultList;
    }

    /**
     * 获取模块信息；
     * @param systemCode 系统编号;
     * @return 模块（系统信息）
     */
    public SystemNode getModule(String systemCode){
        // Returns null for a system code that the initializer did not load.
        return this.privItems.get(systemCode);
    }

    /**
     * 获取页面权限列表；
     * @param pageNamespace 页面的唯一标示；
     * @return 权限列表；
     */
    public List<PagePrivilegeNode> getPagePrivList(String pageNamespace){
        // Scans every system and page. If one namespace appears under several systems, their nodes
        // are all collected, and an unknown namespace gives an empty list. pageNamespace must not
        // be null, since equals is called on it.
        List<PagePrivilegeNode> privList = new ArrayList<PagePrivilegeNode>();
        for(Map.Entry<String, SystemNode> systemEntry : this.privItems.entrySet()){
            LinkedHashMap<String, PageNode> pageMap = systemEntry.getValue().getPageNodes();
            for(Map.Entry<String, PageNode> pageEntry : pageMap.entrySet()){
                if(pageNamespace.equals(pageEntry.getValue().getPageNamespace())){
                    for(Map.Entry<String, PagePrivilegeNode> privEntry : pageEntry.getValue().getNodes().entrySet()){
                        // copies: values a caller sets stay out of the nodes read at start (the defaults)
                        privList.add((PagePrivilegeNode) SerializationUtils.clone(privEntry.getValue()));
                    }
                }
            }
        }
        return privList;
    }

    /**
     * 获取页面指定权限；
     * @param pageNamespace 页面的唯一标示；
     * @param privId 标签的唯一标示；
     * @return 权限信息；
     */
    public PagePrivilegeNode getPagePriv(String pageNamespace, String privId){
        // Blank arguments or an id that is not on the page give null. Any node returned is one of
        // the copies, so savePrivData can set role, corpcode and value on it freely.
        if(paramIsNullOrEmpty(pageNamespace, privId)){
            return null;
        }
        List<PagePrivilegeNode> nodeList = this.getPagePrivList(pageNamespace);
        for(PagePrivilegeNode node : nodeList){
            if(privId.equals(node.getPrivId())){
                return node;
            }
        }
        return null;
    }
    /**
     * 删除权限数据； 数据库操作类转移；
     * @param node 权限信息； 跟其主键、版本、权限值等有关系；
     * @throws BimisException 自定义异常；
     */
    public void deletePrivData(PagePrivilegeNode node) throws BimisException
    {
        // These four DAO calls are thin passes, and savePrivData makes them between its
        // beginTransaction and commit on the same dao.
        this.dao.deletePrivData(node);
    }

    /**
     * 插入权限数据； 数据库操作类转移；
     * @param node 权限信息； 跟其主键、版本、权限值等有关系；
     * @throws BimisException 自定义异常；
     */
    public void insertPrivData(PagePrivilegeNode node) throws BimisException
    {
        this.dao.insertPrivData(node);
    }

    /**
     * 修改权限数据； 数据库操作类转移；
     * @param node 权限信息； 跟其主键、版本、权限值等有关系；
     * @throws BimisException 自定义异常；
     */
    public void updatePrivData(PagePrivilegeNode node) throws BimisException
    {
        this.dao.updatePrivData(node);
    }

    /**
     * 检查是否已经存在该记录；
     * @param node  权限信息； 跟其主键、版本、权限值等有关系；
     * @return false-未存在 true-已经存在；
     * @throws BimisException 自定义异常；
     */
    public boolean existPrivData(PagePrivilegeNode node) throws BimisException
    {
        return this.dao.existPrivData(node);
    }
    /**
     * 根据页面权限数据存储权限信息；
     * @param systemCode 系统编号；
     * @param pageName 页面名称；
     * @param pageNamespace 页面命名空间；（唯一标示；）
     * @param roleId 角色编号；
     * @param corpcode 法人号；
     * @param privData 页面的权限数据；格式为 权限编号:权限值;权限编号:权限值
     * @throws Exception 自定义异常；
     */
    public void savePrivData(String systemCode, String pageName, String pageNamespace, String roleId, String corpcode, String privData) throws Exception {
            // Any null or empty argument ends the save quietly, with no error and no transaction
            // started.
            if(paramIsNullOrEmpty(systemCode, pageName, pageNamespace, roleId, corpcode, privData)){
                 return;
            }
            // For example, "a:0;b:1" is split into "a:0" and "b:1", giving id a with value 0 and
            // id b with value 1. An entry without ':' fails on privItem[1], and the catch below
            // then undoes the whole save.
            String[] privItems = privData.split(";");
            String privId = "", privValue = "";
            String[] privItem = null;
            try{
                this.dao.beginTransaction();
                for(String privStr : privItems){
                    privItem = privStr.split(":");
                    privId = privItem[0];
                    privValue = privItem[1];
                    // An id that is not among the page's privilege nodes is skipped without any
                    // error.
                    PagePrivilegeNode node = this.getPagePriv(pageNamespace, privId);
                    if(null != node){
                        node.setPrivValue(privValue);
                        node.setCorpcode(corpcode);
                        // A roleId that is not a number throws NumberFormatException here, which
                        // rolls back every change already made in this loop.
                        node.setRoleId(Long.valueOf(roleId));
                        // So a value of "1" leaves no stored row, and any other value leaves
                        // exactly one row after an update or insert.
                        if("1".equals(node.getPrivValue())){//若为禁用，则删除该记录。
                            if(this.existPrivData(node)){
                                this.deletePrivData(node);
                            }
                            continue;
                        }else if(this.existPrivData(node)){//若存在记录，则进行修改；
                            this.updatePrivData(node);
                        }else{
                            this.insertPrivData(node);//若不存在记录；则进行插入；
                        }
                    }
                }
                this.dao.commitTransaction();
            }catch(Exception e){
                this.log.logError("保存权限信息错误！", e);
                this.dao.rollbackTransaction();
                throw new Exception("保存权限信息错误！");
            }
    }
    /**
     * 检查参数是否为空；
     * @param params 入参字符串列表；
     * @return 是否存在空或null的入参；
     */
    private boolean paramIsNullOrEmpty(String... params){
        // Returns true at the first argument that StringUtil.isNullOrEmpty reports; with no
        // arguments it returns false.
        for(String param : params){
            if(StringUtil.isNullOrEmpty(param)){
                return true;
            }
        }
        return false;
    }
    /**
     * 按照页面查询权限配置数据
     * @param pageNamespace 页面编号
     * @return 权限项配置表集合
     */
    public List<Map<String, Object>> queryPrivData(String pageNamespace) {
        try {
            //获取组件权限分配方式：0-按用户分配 1-按角色分配
            String switchrole = "0";
            Map paraMap = ParameterService.getParaDataObj("switchrole");
            if (paraMap != null && !paraMap.isEmpty()) {
                SysParam para = (SysParam) paraMap.get("switchrole");
                if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue())) {
                    switchrole = para.getParaValue();
                }
            }
            //按照用户查询
            if ("0".equals(switchrole)) {
                Map<String,Object> param = new HashMap<>();
                param.put("pageNamespace", pageNamespace);// 页面编码
                // The current user comes from UserAuthenticator, and the user id is cast to long
                // so the map holds a Long.
                param.put("userId", (long) UserAuthenticator.currentAuthenticator().getUser().getUserID());// 用户ID
                param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());// 法人号
                return dao.queryPrivDataByUserIdParam(param);
            } else {//按照角色查询
                Map<String,Object> param = new HashMap<>();
                param.put("pageNamespace", pageNamespace);// 页面编码
                // The default role is parsed with Long.valueOf. A non-numeric role, like any other
                // failure in this method, is caught below.
                param.put("roleId", Long.valueOf(UserAuthenticator.currentAuthenticator().getUser().getDefaultrole()));// 角色ID
                param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());// 法人号
                return dao.queryPrivDataByParam(param);
            }
        } catch (Exception e) {
            log.logError("查询标签配置权限错误！", e);
            // Errors are logged and turned into null instead of an exception, so callers must
            // handle null as well as an empty list.
            return null;
        }
    }
    /**
     * 参数修改之后刷新内容缓存；
     */
    public void refreshPagePriv(){
        (new PagePrivilegeInitializer()).refreshPagePriv();
    }
}
