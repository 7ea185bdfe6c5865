/*
 * Serves a menu-maintenance screen: each public handler reads parameters from the inherited req,
 * reads or changes menu rows through commonDao's named SQL statements, and writes results back to
 * req. Menus form a tree under each subsystem, and each menu row stores a level and a dotted path
 * (menuseq) of its ancestors' ids followed by its own id, such as ".5.12.". Adding, moving and
 * deleting menus all depend on that path. The tree is loaded one level at a time: subsystems, then
 * first-level menus, then child menus together with function-method nodes. Most private helpers
 * look up one menu by id for the current user's corporation and return one of its fields.
 */
package com.valbetor.funcpub.portal.menu;

import com.valbetor.funcpub.portal.func.method.bean.SysFuncMethod;
import com.valbetor.funcpub.portal.func.method.service.FuncMethodService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 菜单管理功能类
 */
public class MenuManager extends Actor {

    /**
     * Shared by the handlers that catch their own exceptions; they log only the exception message
     * and then return normally.
     */
    private Log log = new Log(MenuManager.class);

    /**
     * 获取菜单树
     */
    public void getMenuTree() throws Exception {
        // id is empty on the first load, "sys" plus a subsystem id for a subsystem node, a menu
        // id, or "fp-" plus a page code; level is the depth of the node that was expanded.
        String id = req.getReqDataStr("id");
        String level = req.getReqDataStr("level");
        // getMenuTreeNodes catches all of its own exceptions, so on failure the client receives
        // whatever nodes were built before the error, possibly an empty JSON array.
        List<ZTree> treeList = getMenuTreeNodes(id, level);
        req.addRspData("menutree", JsonUtil.convertObject2Json(treeList));
    }

    /**
     * Picks one of three queries: no id loads the subsystems, level "0" loads a subsystem's
     * first-level menus, and any other level loads a menu's children plus its function-method
     * nodes.
     */
    private List<ZTree> getMenuTreeNodes(String id, String level) {
        List<ZTree> treeList = new ArrayList<ZTree>();
        try {
            //打开菜单维护页面，加载所有系统
            if (id == null || "".equals(id)) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("userid", String.valueOf(req.getUserID()));
                hashMap.put("corpcode", req.getCorpcode());
                // removeContent detaches the children of the returned result element and returns
                // them, one element per result row.
                List<Element> subsysList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getSubsys", hashMap)
                        .removeContent();
                if (subsysList != null && subsysList.size() > 0) {
                    for (Element subsys : subsysList) {
                        // Subsystem ids get the "sys" prefix (subsysid 3 becomes "sys3") so the
                        // next request can be told apart from a menu id; the node sits at level 0
                        // and is marked as a parent so the tree offers to expand it.
                        ZTree treeObj = new ZTree("sys" + subsys.getChildTextTrim("subsysid"), "", subsys.getChildTextTrim("cnname"), "", "ajax", "menuBox",
                                0, true);
                        treeObj.setInfo("sys");
                        treeList.add(treeObj);
                    }
                }
            } else {
                //根据系统、菜单逐层加载
                //获取系统1级菜单
                if ("0".equals(level)) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Removes the prefix added when the subsystem node was built, so "sys3"
                    // becomes "3".
                    hashMap.put("subsysid", id.replace("sys", ""));
                    hashMap.put("userid", String.valueOf(req.getUserID()));
                    hashMap.put("corpcode", req.getCorpcode());
                    List<Element> oneLevelMenuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getOneLevelMenu", hashMap)
                            .removeContent();
                    if (oneLevelMenuList != null && oneLevelMenuList.size() > 0) {
                        for (Element menu : oneLevelMenuList) {
                            // First-level menus are placed at level 1 and are always marked as
                            // parents, whatever their isleaf value, so the tree will still request
                            // their children.
                            ZTree treeObj = new ZTree(menu.getChildTextTrim("menuid"), "", menu.getChildTextTrim("menuname"), "", "ajax", "menuBox", 1,
                                    true);
                            treeObj.setInfo("menu");
                            treeList.add(treeObj);
                        }
                    }
                } else {
                    //获取菜单下级菜单
                    if (!id.startsWith("fp-")) {
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("menuid", id);
                        hashMap.put("userid", String.valueOf(req.getUserID()));
                        hashMap.put("corpcode", req.getCorpcode());
                        List<Element> menuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getChildMenu", hashMap)
                                .removeContent();
                        if (menuList != null && menuList.size() > 0) {
                            for (Element menu : menuList) {
                                // Only an isleaf of "0" makes the node expandable; any other
                                // value, including a missing one, shows the node as a leaf.
                                boolean isParent = "0".equals(menu.getChildTextTrim("isleaf"));
                                ZTree treeObj = new ZTree(menu.getChildTextTrim("menuid"), "", menu.getChildTextTrim("menuname"), "", "ajax", "menuBox",
                                        Integer.parseInt(level) + 1, isParent);
                                treeObj.setInfo("menu");
                                treeList.add(treeObj);
                            }
                        }
                    }
                    //添加该菜单下的功能方法节点
                    Map<String, Object> fpParam = new HashMap<String, Object>();
                    Map<String, Object> fmParam = new HashMap<String, Object>();
                    // substring(3) removes the "fp-" prefix, so "fp-ABC" filters methods by page
                    // code "ABC"; any other id filters them by menu id.
                    if (id.startsWith("fp-")) {
                        fpParam.put("pagePcode", id.substring(3, id.length()));
                        fmParam.put("methodPageCode", id.substring(3, id.length()));
                    } else {
                        fpParam.put("menuId", id);
                        fmParam.put("menuId", id);
                    }
                    List<SysFuncMethod> fmList = new FuncMethodService(commonDao).queryFuncMethodByParam(fmParam);
                    if (fmList != null && !fmList.isEmpty()) {
                        for (SysFuncMethod fm : fmList) {
                            boolean isParent = false;
                            // Method node ids get the "fm-" prefix, take the expanded node as
                            // their parent, sit one level below it and can never be expanded.
                            ZTree treeObj = new ZTree("fm-" + fm.getMethodCode(), id, fm.getMethodName(), "", "ajax", "menuBox", Integer.parseInt(level) + 1,
                                    isParent);
                            treeObj.setInfo("func_method");
                            treeList.add(treeObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Only the message is logged, so the stack trace is lost and the caller still receives
            // a normal return.
            log.logError(e.getMessage());
        }
        return treeList;
    }

    /**
     * 获取菜单详情
     */
    public void getMenuInfoById() {
        try {
            String menuid = req.getReqDataStr("menuid");
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("menuid", menuid);
            hashMap.put("corpcode", req.getCorpcode());
            // The named query wraps the matching rows in one element, and the next line moves
            // those rows into the response.
            Element menuElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", hashMap);
            req.addRspData(menuElement.removeContent());
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 修改菜单信息
     */
    public void updateMenuInfo() {
        try {
            // The request map is changed in place and then passed straight to the update
            // statement, so every key added below becomes a SQL parameter.
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            hashMap.put("corpcode", req.getCorpcode());
            //判断上级菜单节点是否存在
            if (hashMap.get("pmenuid") != null && !"".equals(hashMap.get("pmenuid"))) {
                boolean isExistPmenu = isExistPmenu(hashMap.get("pmenuid"));
                if (!isExistPmenu) {
                    req.addRspData("msg", "找不到上级菜单：" + hashMap.get("pmenuid"));
                    return;
                }
                //判断上级菜单节点非叶子节点
                boolean isLeaf = isLeaf(hashMap.get("pmenuid"));
                if (isLeaf) {
                    req.addRspData("msg", "上级菜单不能为叶子节点!");
                    return;
                }
            }

            //判断本菜单为叶子节点，不能修改有下级的菜单为叶子节点
            if (hashMap.get("isleaf") != null && "1".equals(hashMap.get("isleaf")) && hashMap.get("menuid") != null && !"".equals(hashMap.get("menuid"))) {
                if (hasChildMenu(hashMap.get("menuid"))) {
                    req.addRspData("msg", "本菜单拥有叶子节点，不能修改为叶子节点!");
                    return;
                }
            }

            //判断上级菜单是否修改
            boolean isChangePmenu = false;
            String levelp = "";
            // Counts as a parent change when pmenuid is null while oldpmenuid is not, or when the
            // two strings differ. For example, pmenuid "" with oldpmenuid null counts as a change,
            // because "".equals(null) is false.
            if (hashMap.get("pmenuid") == null ? hashMap.get("oldpmenuid") != null : !hashMap.get("pmenuid").equals(hashMap.get("oldpmenuid"))) {
                isChangePmenu = true;

                //根据上级菜单获取 同级别菜单排序号、是否发生循环、当前菜单级别
                //获取菜单级别
                levelp = getLevelp(hashMap.get("pmenuid"));
                // The sort number is taken from the new parent; with no parent, getSortno falls
                // back to the subsystem's first-level query.
                String sortno = getSortno(hashMap.get("pmenuid"), hashMap.get("subsysid"));
                String menuseq = "";
                //获取模块路径
                if ("" == hashMap.get("pmenuid")) {
                    // Either branch gives ".id." when there is no parent, because getMenuSeq
                    // returns "." for an empty id; menu 12 gets ".12.".
                    menuseq = "." + hashMap.get("menuid") + ".";
                } else {
                    menuseq = getMenuSeq(hashMap.get("pmenuid"));
                    // The new parent's path contains ".id." only if that parent is this menu or
                    // one of its descendants. For example, moving menu 12 (path ".5.12.") under
                    // menu 20 (path ".5.12.20.") is rejected. The surrounding dots keep id 2 from
                    // matching inside 12.
                    if (menuseq.indexOf("." + hashMap.get("menuid") + ".") >= 0) {
                        req.addRspData("msg", "上级菜单不能为自己或自己的下级菜单!");
                        return;
                    }
                    // The new path is the parent's path plus this id: ".5.7." followed by "12."
                    // gives ".5.7.12.".
                    menuseq = menuseq + hashMap.get("menuid") + ".";
                }
                // A moved menu takes its subsystem from the new parent; without a parent, the
                // subsystem sent in the request is kept.
                String subsysid = getSubsysid(hashMap.get("pmenuid"));
                hashMap.put("sortno", sortno);
                hashMap.put("menuseq", menuseq);
                hashMap.put("levelp", levelp);
                if (hashMap.get("pmenuid") != null && !"".equals(hashMap.get("pmenuid"))) {
                    hashMap.put("subsysid", subsysid);
                }
            }
            //如果上级菜单为空,或上级菜单是自己,则置空上级菜单
            if (hashMap.get("pmenuid") == null || "".equals(hashMap.get("pmenuid")) || hashMap.get("pmenuid").equals(hashMap.get("menuid"))) {
                hashMap.put("pmenuid", null);
            }

            // When the parent changes, the row update and the rewrite of every descendant's path
            // run in one transaction, so they are committed together or rolled back together by
            // the catch below.
            if (isChangePmenu) {
                //开启事务
                commonDao.beginTransaction();

                //更新菜单信息
                commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.updateMenuInfo", hashMap);

                //更新下级菜单路径
                updateMenuseq(hashMap.get("menuid"), hashMap.get("menuseq"), Integer.valueOf(levelp));

                //提交事务
                commonDao.commitTransaction();
            } else {
                //更新菜单信息
                commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.updateMenuInfo", hashMap);
            }
            req.addRspData("msg", "success");
        } catch (Exception e) {
            // rollBack is called on every failure, including the path with no parent change, where
            // no transaction was started. The validation returns above happen before any write.
            commonDao.rollBack();
            try {
                req.addRspData("msg", "修改失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 修改当前菜单所有下级菜单的路径
     * 
     * @param menuid
     *            当前菜单id
     * @param menuseq
     *            当前菜单路径
     * @param levelp
     *            当前菜单级别            
     * @throws BimisException
     */
    public void updateMenuseq(String menuid, String menuseq, Integer levelp) throws BimisException {
        //查询下级菜单
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Loads this menu's direct children, gives each child this menu's path plus the child's id
        // and level levelp + 1, and then recurses into that child depth-first. For example,
        // children of path ".5.7.12." at level 3 become ".5.7.12.30." at level 4. The recursion
        // goes as deep as the subtree.
        hashMap.put("menuid", menuid);
        hashMap.put("corpcode", req.getCorpcode());
        hashMap.put("levelp", levelp);
        List<HashMap<String, String>> menuList = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menumanager.getChildMenu", hashMap);
        if (null != menuList && menuList.size() > 0) {
            for (HashMap<String, String> menu : menuList) {
                //更新子菜单
                hashMap.clear();
                // The query map is reused for each update once it has been cleared. The child list
                // was already loaded, so the reuse does not affect it, and the recursive call
                // reads menuseq back out of this map before the next pass clears it.
                hashMap.put("menuid", String.valueOf(menu.get("menuid")));
                hashMap.put("menuseq", menuseq + String.valueOf(menu.get("menuid")) + ".");
                hashMap.put("corpcode", req.getCorpcode());
                hashMap.put("levelp", levelp + 1);
                commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.updateMenuseq", hashMap);

                //迭代更新下级菜单
                updateMenuseq(String.valueOf(menu.get("menuid")), (String) hashMap.get("menuseq"), (levelp + 1));

            }
        }
    }

    /**
     * 获取上级菜单信息
     */
    public void getPmenuInfo() {
        try {
            // Builds one Record of defaults that pre-fill the add-menu form for the node that was
            // clicked.
            Element element = new Element("Record");
            String id = req.getReqDataStr("id");
            String level = req.getReqDataStr("level");
            // Level "0" means a subsystem node was clicked, so the new menu is first-level: level
            // 1, a subsystem-wide sort number, and no parent.
            if ("0".equals(level)) {
                String sortno = getSortno(null, id.replace("sys", ""));
                element.addContent(new Element("sortno").setText(sortno));
                element.addContent(new Element("levelp").setText("1"));
                element.addContent(new Element("subsysid").setText(id.replace("sys", "")));
            } else {
                String pmenuid = "";
                String pmenuname = "";
                String subsysid = "";
                // Otherwise the clicked menu becomes the parent, and the new menu's level is one
                // deeper: level "2" gives levelp "3".
                String sortno = getSortno(id, null);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("menuid", id);
                hashMap.put("corpcode", req.getCorpcode());
                List<Element> pmenuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", hashMap)
                        .removeContent();
                // If the parent menu is not found, pmenuid, pmenuname and subsysid are sent as
                // empty strings.
                if (pmenuList != null && pmenuList.size() > 0) {
                    pmenuid = pmenuList.get(0).getChildTextTrim("menuid");
                    pmenuname = pmenuList.get(0).getChildTextTrim("menuname");
                    subsysid = pmenuList.get(0).getChildTextTrim("subsysid");
                }
                element.addContent(new Element("sortno").setText(sortno));
                element.addContent(new Element("levelp").setText(String.valueOf(Integer.parseInt(level) + 1)));
                element.addContent(new Element("pmenuid").setText(pmenuid));
                element.addContent(new Element("pmenuname").setText(pmenuname));
                element.addContent(new Element("subsysid").setText(subsysid));
            }
            req.addRspData(element);
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 新增菜单信息
     */
    public void addMenuInfo() {
        try {
            // The new id comes from the "pcmc_menu" sequence and the path is the parent's path
            // plus that id. With no parent, id 45 gets ".45."; under a parent with path ".5.", it
            // gets ".5.45.".
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            //生成菜单编号
            long menuid = DBOprProxy.getNextSequenceNumber("pcmc_menu");

            //生成菜单路径
            String menuseq = getMenuSeq(hashMap.get("pmenuid"));

            hashMap.put("menuid", String.valueOf(menuid));
            hashMap.put("menuseq", menuseq + menuid + ".");
            hashMap.put("corpcode", req.getCorpcode());

            commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.addMenu", hashMap);
            // retCode "200" reports success and "300" reports failure; callbackType tells the
            // client to close the current dialog.
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "添加成功");
            req.addRspData("callbackType", "closeCurrent");
        } catch (Exception e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "添加失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 删除单条或多条菜单记录
     */
    public void deleteMenu() {
        // Child menus are removed through MenuService first, and then every row whose path matches
        // the pattern built below is deleted.
        try {
            // 获取菜单ID
            String menuid = req.getReqDataStr("menuid").trim();
            // 删除下级菜单
            new MenuService(commonDao).deleteChildUnderMenu(Integer.valueOf(menuid));
            //将菜单路径的前后.拼接成一个%，如："."+菜单ID+"."-->查询该菜单ID的所有路径
            HashMap<String, String> hashMap = new HashMap<String, String>();
            if (!StringUtil.isNullOrEmpty(menuid)) {
                // The pattern "%.12.%" matches every path that contains menu 12, which covers the
                // menu itself and all of its descendants in this corporation.
                hashMap.put("menuid", "%" + "." + menuid.trim() + "." + "%");
            }
            hashMap.put("corpcode", req.getCorpcode());
            commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.deleteMenu", hashMap);
            req.addRspData("msg", "success");
        } catch (Exception e) {
            try {
                req.addRspData("msg", "删除失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 判断指定菜单id是否存在
     * @param menuid
     * @return
     * @throws BimisException
     */
    private boolean isExistPmenu(String menuid) throws BimisException {
        // True when the lookup returns at least one row. The corporation code comes from the
        // authenticated user instead of the request.
        boolean result = false;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("menuid", menuid);
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", param).removeContent();
        if (list != null && list.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 根据指定菜单id获取子系统
     * @param menuid
     * @return
     * @throws BimisException
     */
    private String getSubsysid(String menuid) throws BimisException {
        // Returns null when the menu is not found.
        String subsysid = null;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("menuid", menuid);
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", param).removeContent();
        if (list != null && list.size() > 0) {
            subsysid = list.get(0).getChildTextTrim("subsysid");
        } else {
            subsysid = null;
        }
        return subsysid;
    }

    /**
     * 通过指定的上级菜单获取菜单级别
     * @param pmenuid
     * @return
     * @throws BimisException
     */
    private String getLevelp(String pmenuid) throws BimisException {
        // The parent's level plus one, so a parent at level "2" gives "3". With no parent the
        // result is "1", and it is "" when the parent row is not found. A missing or non-numeric
        // levelp in the row throws NumberFormatException.
        String levelp = "";
        if(pmenuid != null && !"".equals(pmenuid)){
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("menuid", pmenuid);
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
            List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", param).removeContent();
            if (list != null && list.size() > 0) {
                levelp = String.valueOf(Integer.parseInt(list.get(0).getChildTextTrim("levelp"))+1);
            }
        }else {
            levelp = "1";
        }
        
        return levelp;
    }
    
    /**
     * 判断指定菜单id是否为叶子节点
     * @param menuid
     * @return
     * @throws BimisException
     */
    private boolean isLeaf(String menuid) throws BimisException {
        // Starts as true, so an empty id or a missing row counts as a leaf; only a stored isleaf
        // of "0" returns false.
        boolean result = true;
        if(menuid != null && !"".equals(menuid)){
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("menuid", menuid);
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
            List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", param).removeContent();
            if (list != null && list.size() > 0) {
                String isleaf = list.get(0).getChildTextTrim("isleaf");
                if("0".equals(isleaf)){
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 通过指定的上级菜单获取菜单的路径
     * @param pmenuid
     * @return
     * @throws BimisException
     */
    private String getMenuSeq(String pmenuid) throws BimisException {
        // Defaults to "." so that appending an id always gives a well-formed path; this covers
        // both no parent and a parent that is not found.
        String menuseq = ".";
        if (pmenuid != null && !"".equals(pmenuid)) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("menuid", pmenuid);
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
            List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", param).removeContent();
            if (list != null && list.size() > 0) {
                menuseq = list.get(0).getChildTextTrim("menuseq");
            }
        }
        return menuseq;
    }

    /**
     * 通过指定的系统、上级菜单  获取菜单的排序号
     * @param menuid
     * @param subsysid
     * @return
     * @throws BimisException
     */
    private String getSortno(String menuid, String subsysid) throws BimisException {
        // A menu id takes precedence and uses the parent's sort-number query. Only when it is
        // empty is the subsystem query used, and null is returned when both are empty or no row
        // comes back.
        String sortno = null;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("menuid", menuid);
        param.put("subsysid", subsysid);
        param.put("corpcode", req.getCorpcode());
        //普通菜单层级获取排序号
        if (menuid != null && !"".equals(menuid)) {
            List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getSortno", param).removeContent();
            if (list != null && list.size() > 0) {
                sortno = list.get(0).getChildTextTrim("sortno");
            }
        } //系统层级获取排序号
        else if (subsysid != null && !"".equals(subsysid)) {
            List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getSortnoForOneLevelMenu", param).removeContent();
            if (list != null && list.size() > 0) {
                sortno = list.get(0).getChildTextTrim("sortno");
            }
        }
        return sortno;
    }

    /**
     * 判断指定菜单下是否存在子菜单
     * @param id
     * @return
     * @throws Exception
     */
    private boolean hasChildMenu(String id) throws Exception {
        if (id == null || id.length() < 1) {
            throw new Exception("菜单ID不能为空！");
        }
        // Id "12" becomes the LIKE pattern ".12.%", which is passed to the hasChildMenu statement.
        id = "." + id + ".%";
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("menuid", id);
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        List lst = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menumanager.hasChildMenu", param);
        if (lst != null && lst.size() > 0) {
            Map cMap = (HashMap<String, Object>) lst.get(0);
            if (cMap != null && cMap.size() > 0) {
                // A missing count reads as 0. The method returns true only when the count c is
                // greater than 1, so a count of exactly 1 gives false.
                int c = cMap.get("c") == null ? 0 : Integer.valueOf(cMap.get("c").toString());
                if (c > 1) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Counts the rows from the hasMenuPriv statement for this menu, user code and corporation, and
     * returns "true" or "false" as a string. This handler does not catch exceptions, so any error
     * propagates to the caller.
     */
    public void hasMenuPriv() throws JDOMException{
    	String menuId = req.getReqDataStr("menuid");
    	String usercode = req.getUserCD();
    	String corpcode = req.getCorpcode();
    	
    	Map<String,Object> param = new HashMap<String, Object>();
    	param.put("menuid", menuId);
    	param.put("usercode", usercode);
    	param.put("corpcode", corpcode);
    	
    	Integer count = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.menumanager.hasMenuPriv", param);
    	req.addRspData("hasMenuPriv", (count > 0) + "");
    }
}
