/*
 * Serves the portal's department and user maintenance screens. Each public method reads fields
 * from the shared request `req`, runs named SQL statements through `commonDao`, and writes XML
 * records or JSON strings back into the response. Departments form a tree through pdeptid links
 * and an orgseq path of dot-wrapped codes such as ".A01.B02.". Adding, moving and deleting
 * departments keep those paths in step, and updateOrgseq rewrites descendants recursively. Manager
 * assignments go through PublicCommonDao by deleting rows and saving them again.
 * Privilege-filtered lookups merge the current user's own department code into the granted code
 * list and split it into groups before querying.
 */
package com.valbetor.funcpub.portal.organization;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcDeptManager;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.portal.resource.dao.SysResourceDao;
import com.valbetor.funcpub.portal.role.service.PcmcRoleService;
import com.valbetor.funcpub.privilege.provider.DepartmentPrivilegeServiceProvider;
import com.valbetor.funcpub.service.lang.SysPubI18nService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.funcpub.util.DeptUserAreaUtil;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 机构用户管理
 */
public class DeptUserManagerPublic extends Actor {

    /**
     * Namespace prefix joined with a statement id to name a SQL statement, e.g. DEPTUSERMANAGER +
     * "getDeptByid"; the trailing dot separates the namespace from the id, matching the full
     * literal names used further down.
     */
    private static final String DEPTUSERMANAGER = "com.valbetor.funcpub.mybatis.public.deptusermanager.";

    // branch机构 user用户
    /* 日志对象 */
    private Log log = new Log(DeptUserManagerPublic.class);

    /**
     * 加载机构用户树
     */
    public void getDeptUserData() {
        // Answers a lazy tree expansion: the clicked node's id and depth go to getDeptTree and the
        // node list comes back as JSON under "deptusertree". getDeptTree catches its own errors,
        // so this block usually reaches setErrorNo("0") even when that list came back short or
        // empty.
        try {
            String id = req.getReqDataStr("id"); // 机构id
            String level = req.getReqDataStr("level"); // 树级数
            List<ZTree> treeList = getDeptTree(id, level);
            req.addRspData("deptusertree", JsonUtil.convertObject2Json(treeList));
            this.setErrorNo("0");
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 获取树形结构数据
     */
    private List<ZTree> getDeptTree(String id, String level) {
        // The list is created before the try, so whatever was added before an exception is still
        // returned; on a parse or query failure the caller gets a partial or empty list instead of
        // an exception.
        List<ZTree> treeList = new ArrayList<ZTree>();
        try {
            // A non-empty id means an existing department is being expanded: its child departments
            // come first, then the users that belong to it, all one level deeper than the clicked
            // node. A null or empty id means a refresh, which returns only the synthetic root.
            if (id != null && !"".equals(id)) {// 左侧树加载机构 和 用户
                HashMap hashMap = new HashMap();
                hashMap.put("pdeptid", id);
                hashMap.put("corpcode", req.getCorpcode());
                // Both queries share the same map; removeContent detaches the Record children from
                // the returned JDOM element and hands them back as a list that can be iterated
                // directly.
                List<Element> deptList = commonDao.queryByNamedSql(DEPTUSERMANAGER + "getDeptByPdeptid",
                        hashMap).removeContent();
                List<Element> userList = commonDao.queryByNamedSql(DEPTUSERMANAGER + "getUserByDeptid",
                        hashMap).removeContent();

                for (Element e : deptList) {
                    String deptid = e.getChildText("deptid");
                    String deptcode = e.getChildText("deptcode");
                    String deptname = e.getChildText("deptname");

                    // Depth is the request level plus one, e.g. level "2" gives 3 for every child.
                    // A non-numeric level makes Integer.parseInt throw on the first row, and the
                    // catch below leaves the list empty. Department nodes pass true as the last
                    // argument and user nodes pass false.
                    ZTree tree = new ZTree(e.getChildText("deptid"), "", "[" + deptcode + "]" + deptname,
                            "/funcpub/portal/organization/deptManager.jsp?id=" + deptid, "ajax", "deptUserBox",
                            Integer.parseInt(level) + 1, true);
                    // Codes are prefixed with "d" for departments and "u" for users, so a
                    // department and a user sharing code 100 stay distinct as "d100" and "u100".
                    tree.setCode("d" + deptcode);
                    treeList.add(tree);
                }
                for (Element u : userList) {
                    String userid = u.getChildText("userid");
                    String usercode = u.getChildText("usercode");
                    String username = u.getChildText("username");
                    ZTree tree = new ZTree(userid, "", "[" + usercode + "]" + username,
                            "/funcpub/portal/organization/userManager.jsp?id=" + userid, "ajax", "deptUserBox",
                            Integer.parseInt(level) + 1, false);
                    tree.setCode("u" + usercode);
                    treeList.add(tree);
                }

            } else { // 刷新树
                // The root has id "-1", depth 1 and code "d-1". Its page URL also carries id -1,
                // which getDeptById answers from a hand-built record instead of the database.
                ZTree tree = new ZTree("-1", "", "机构树",
                        "/funcpub/portal/organization/deptManagerRoot.jsp?id=-1", "ajax", "deptUserBox", 1, true);
                tree.setCode("d-1");
                treeList.add(tree);
            }
        } catch (Exception e) {
            log.logError(e.getMessage());
        }

        return treeList;
    }

    /**
     * 获取机构信息并加载机构用户信息，管理员信息放在同一个页面中
     */
    public void getDeptById() throws JDOMException, BimisException {
        // Loads one department for the edit form, with its manager codes and names joined by
        // commas. The area list from DeptUserAreaUtil is put into Results1 before any branch, so
        // it is present for the root as well.
        String deptid = req.getReqDataStr("deptid");
        Element area = DeptUserAreaUtil.getAreaElement(Boolean.TRUE);
        req.addRspData("Results1", area.removeContent());
        // "-1" is the synthetic tree root with no database row. A single Record holding deptid and
        // deptcode "-1" and the root label is returned so the form still has something to show.
        if ("-1".equals(deptid)) {
            Element record = new Element("Record");
            Element e = new Element("deptid");
            e.setText("-1");
            record.addContent(e);
            e = new Element("deptcode");
            e.setText("-1");
            record.addContent(e);
            e = new Element("deptname");
            e.setText("机构树");
            record.addContent(e);
            req.addRspData(record);
            return;
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("deptid", deptid);
        hashMap.put("corpcode", req.getCorpcode());

        // Only the first Record is read. If no row matches, getChild("Record") yields null in JDOM
        // and the next line throws; this method does not catch, so the exception reaches the
        // caller.
        Element dept = commonDao.queryByNamedSql(DEPTUSERMANAGER + "getDeptByid", hashMap);
        String deptCode = dept.getChild("Record").getChild("deptcode").getText();
        String pdeptid = dept.getChild("Record").getChild("pdeptid").getText();
        // A top-level department has pdeptid "-1", which has no row to join for a name, so
        // pdeptname is filled with the same root label the tree uses.
        if ("-1".equals(pdeptid)) {
            dept.getChild("Record").addContent(new Element("pdeptname").setText("机构树"));
        }

        // A null user filter lists every manager of this department. With no managers both joined
        // fields are the empty string, as queryDeptManager shows.
        Map<String, String> managerMap = queryDeptManager(deptCode, null);
        Element managerUserCode = new Element("manager_usercode").setText(managerMap.get("managerUserCodes"));
        Element managerUserName = new Element("manager_username").setText(managerMap.get("managerUserNames"));
        dept.getChild("Record").addContent(managerUserCode);
        dept.getChild("Record").addContent(managerUserName);

        req.addRspData(dept.removeContent());
    }

    /**
     * 根据code查询机构及管理员
     */
    public void getDeptByCode() throws Exception {
        // Same result as getDeptById, but keyed by deptcode: only deptcode and corpcode go to the
        // same getDeptByid statement. There is no "-1" shortcut, and the area list is appended
        // after the department record rather than before it.
        String deptcode = req.getReqDataStr("deptcode");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("deptcode", deptcode);
        hashMap.put("corpcode", req.getCorpcode());

        Element dept = commonDao.queryByNamedSql(DEPTUSERMANAGER + "getDeptByid", hashMap);

        String deptCode = dept.getChild("Record").getChild("deptcode").getText();
        String pdeptid = dept.getChild("Record").getChild("pdeptid").getText();
        if ("-1".equals(pdeptid)) {
            dept.getChild("Record").addContent(new Element("pdeptname").setText("机构树"));
        }

        Map<String, String> managerMap = queryDeptManager(deptCode, null);
        Element managerUserCode = new Element("manager_usercode").setText(managerMap.get("managerUserCodes"));
        Element managerUserName = new Element("manager_username").setText(managerMap.get("managerUserNames"));
        dept.getChild("Record").addContent(managerUserCode);
        dept.getChild("Record").addContent(managerUserName);

        Element area = DeptUserAreaUtil.getAreaElement(Boolean.TRUE);

        req.addRspData(dept.removeContent());
        req.addRspData("Results1", area.removeContent());
    }

    /**
     * 新增机构
     */
    public void addDept() {
        // The order is: reject a duplicate code, take the parent id, resolve the contact name to a
        // user code, draw a new id, build orgseq, insert, then save managers. A rejection returns
        // retCode 300 before any sequence number is used.
        try {
            // The request map is modified in place and passed whole as the insert parameters, so
            // every submitted field is visible to the addDept statement alongside the keys set
            // below.
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            HashMap<String, Object> param = new HashMap<String, Object>();
            String deptcode = hashMap.get("deptcode");
            param.put("deptcode", deptcode);
            // Any non-empty deptid found for the submitted code means the code is taken. The
            // answer is retCode 300 with a message naming the code.
            String deptid = DeptUserAreaUtil.getDeptInfo("deptid", param);
            if (null != deptid && !"".equals(deptid)) {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "已存在机构代码：" + deptcode);
                return; // 该机构代码已存在
            }

            // The request field "deptid" carries the parent's id here, not the new department's;
            // it is copied to "pdeptid", and the "deptid" key is overwritten with the new sequence
            // value further down.
            String pdeptid = req.getReqDataStr("deptid");// 父机构id
            hashMap.put("pdeptid", pdeptid);

            // 联系人查询code
            String username = hashMap.get("username");
            String usercode = "";
            // The contact arrives as a name and is stored as a user code under "linkman". A name
            // with no matching user stops with retCode 300. An empty name skips the lookup and
            // stores "".
            if (null != username && !"".equals(username)) {
                param.clear();
                param.put("username", username);
                usercode = DeptUserAreaUtil.getUserInfo("usercode", param);
                if (null == usercode || "".equals(usercode)) {
                    req.addRspData("retCode", "300");
                    req.addRspData("retMessage", "找不到联系人：" + username);
                    return;
                }
            }

            // The id comes from the "pcmc_dept" sequence and is only drawn after both checks pass.
            deptid = String.valueOf(DBOprProxy.getNextSequenceNumber("pcmc_dept"));
            String orgseq = "";
            // A top-level code A01 gets orgseq ".A01." and levelp "2". Under a parent whose orgseq
            // is ".A01.", code B02 gets ".A01.B02.". That parent path is read from the request's
            // own "orgseq" field, which is then replaced by the new path.
            if ("-1".equals(pdeptid)) {// 添加一级机构
                orgseq = "." + deptcode + ".";
                hashMap.put("levelp", "2");
            } else {
                orgseq = hashMap.get("orgseq") + deptcode + ".";// 上级机构的orgseq
            }
            hashMap.put("linkman", usercode); // 联系人为特殊字段
            hashMap.put("deptid", deptid);
            hashMap.put("orgseq", orgseq);
            hashMap.put("corpcode", req.getCorpcode());
            commonDao.insertByNamedSql(DEPTUSERMANAGER + "addDept", hashMap);

            //维护机构管理员
            String managerUserCode = hashMap.get("manager_usercode");
            // Manager rows are written after the insert with no transaction around the two steps,
            // so an exception here still answers 300 even though the department row exists.
            PublicCommonDao pcDao = new PublicCommonDao(commonDao);
            pcDao.saveDeptManager(deptcode, managerUserCode);

            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "添加成功");
            req.addRspData("callbackType", "closeCurrent");
            req.addRspData("rel", "deptManagerBox2");
        } catch (Exception e) {
            // Any failure is logged and answered with retCode 300; if writing that answer itself
            // throws JDOMException, the stack trace is only printed.
            log.logError(e.getMessage());
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "添加失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 删除机构
     */
    public void deleteDept() {
        // Deletes one or more departments given as a comma-separated code list, all in one
        // transaction. For each code, its users are first moved to the deleted department's
        // parent, then the department rows are removed.
        try {
            // "A01,B02" yields two codes; an empty field yields one empty code, for which the
            // "deptcd" pattern is simply not added to the parameters.
            String[] deptcds = req.getReqDataStr("deptcds").split(",");
            commonDao.beginTransaction();
            for (String deptcd : deptcds) {
                // 获取当前机构的上级id
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("deptcode", deptcd);
                // The parent id is read before anything is deleted, while the row still exists,
                // and is passed as "newdeptid" to the user update.
                String pdeptid = DeptUserAreaUtil.getDeptInfo("pdeptid", param);
                param.clear();
                param.put("newdeptid", pdeptid);
                if (!StringUtil.isNullOrEmpty(deptcd)) {
                    // The pattern has orgseq's dotted shape: code B02 gives "%.B02.%", which
                    // matches paths like ".A01.B02." and ".A01.B02.C03.", so descendants are
                    // covered as well as the department itself.
                    param.put("deptcd", "%." + deptcd.trim() + ".%");
                }
                param.put("corpcode", req.getCorpcode());
                // Users are reassigned before delDept runs, so they are moved while their
                // departments still exist.
                commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateUserDept", param);// 更改用户的归管机构

                param.clear();
                if (!StringUtil.isNullOrEmpty(deptcd)) {
                    param.put("deptcd", "%." + deptcd.trim() + ".%");
                }
                param.put("corpcode", req.getCorpcode());
                commonDao.updateByNamedSql(DEPTUSERMANAGER + "delDept", param);// 删除机构
            }

            commonDao.commitTransaction();
            req.addRspData("msg", "success");
        } catch (Exception e) {
            // Rolling back undoes the updates for every code in the list, not just the one that
            // failed. The error message is then set, and both exceptions go to catchException.
            commonDao.rollBack();
            try {
                req.addRspData("msg", "删除失败");
            } catch (JDOMException e1) {
                super.catchException(e1);
            }
            super.catchException(e);
        }
    }

    /**
     * 修改机构
     */
    public void updateDept() {
        // Saves an edited department. When the parent changes, it recomputes orgseq and levelp,
        // rejects moves under itself or a descendant, and rewrites every descendant's path in the
        // same transaction. Manager rows are then replaced.
        try {
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            HashMap<String, Object> param = new HashMap<String, Object>();

            boolean isChangePdept = false;
            String oldpdeptid = hashMap.get("oldpdeptid");// 所属上级
            String pdeptid = hashMap.get("pdeptid");
            String deptcode = hashMap.get("deptcode");

            // oldpdeptid must be present in the request; a null here throws, and the catch below
            // answers with the failure message. Equal old and new parents skip all path work, so
            // orgseq and levelp are left as submitted.
            if (!oldpdeptid.equals(pdeptid)) { // 修改了上级机构
                // 检查并更新部门orgseq
                isChangePdept = true;
                String orgseq = "";
                String levelp = "";
                // An empty new parent makes this a top-level department: orgseq becomes ".code.",
                // levelp "0" becomes "1" after the increment below, and pdeptid is stored as "-1".
                if ("".equals(pdeptid)) {
                    orgseq = "." + deptcode + ".";
                    levelp = "0"; // 更新为一级机构(下面加1)
                    hashMap.put("pdeptid", "-1");
                } else {
                    // 获取上级机构的orgseq
                    param.clear();
                    param.put("deptid", pdeptid);
                    // The new parent's orgseq and levelp are read by its deptid through two
                    // separate lookups with the same parameters.
                    orgseq = DeptUserAreaUtil.getDeptInfo("orgseq", param);
                    levelp = DeptUserAreaUtil.getDeptInfo("levelp", param);
                    // Cycle guard: if the new parent's path already contains this code, the parent
                    // is this department or one of its descendants. Moving B02 under C03, whose
                    // path is ".A01.B02.C03.", is refused.
                    if (orgseq.indexOf("." + deptcode + ".") > -1) {
                        req.addRspData("msg", "上级机构不能是本机构或下级机构!");
                        return;
                    }
                    // The new path is the parent's path plus this code, e.g. ".X01." becomes
                    // ".X01.B02."; levelp becomes the parent's plus one, e.g. "2" becomes "3".
                    orgseq += deptcode + ".";
                }

                hashMap.put("orgseq", orgseq);
                hashMap.put("levelp", String.valueOf(Integer.parseInt(levelp) + 1));
            }

            hashMap.put("corpcode", req.getCorpcode());
            // A parent change touches this row and every descendant, so both happen inside one
            // transaction; a plain edit is a single update with no explicit transaction.
            if (isChangePdept) {
                commonDao.beginTransaction();
                commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateDept", hashMap);
                updateOrgseq(hashMap.get("deptid"), hashMap.get("orgseq"));
                commonDao.commitTransaction();
            } else {
                commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateDept", hashMap);
            }

            //维护机构管理员
            String managerUserCode = hashMap.get("manager_usercode");
            PublicCommonDao pcDao = new PublicCommonDao(commonDao);
            // Managers are replaced, not merged: a null user code deletes every manager of the
            // department before the submitted list is saved. This runs after the commit, outside
            // the transaction.
            pcDao.deletePcmcDeptManager(deptcode, null);
            pcDao.saveDeptManager(deptcode, managerUserCode);
            req.addRspData("msg", "success");
        } catch (Exception e) {
            // rollBack runs for any exception, including the path where no transaction was begun.
            commonDao.rollBack();
            try {
                req.addRspData("msg", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Lists manager rows for a department, optionally narrowed to one user, and joins user codes,
     * user names, department codes and department names into four comma-separated strings. Callers
     * in this class read only the first two.
     */
    private Map<String, String> queryDeptManager(String deptCode, String managerUserCode)
            throws BimisException {
        PublicCommonDao pcDao = new PublicCommonDao(commonDao);
        List<PcmcDeptManager> deptManagerList = pcDao.listPcmcDeptManager(deptCode, managerUserCode);
        StringBuilder userCodes = new StringBuilder(50);
        StringBuilder userNames = new StringBuilder(50);
        StringBuilder deptCodes = new StringBuilder(50);
        StringBuilder deptNames = new StringBuilder(50);
        // Each value is appended with a leading comma, which substring(1) removes: managers u1 and
        // u2 give ",u1,u2", then "u1,u2". With no rows a lone comma is appended, so substring(1)
        // yields "" instead of throwing on an empty builder.
        if (!StringUtil.isObjNullOrEmpty(deptManagerList)) {
            for (PcmcDeptManager deptManager : deptManagerList) {
                userCodes.append(",").append(deptManager.getUserCode());
                userNames.append(",").append(deptManager.getUserName());
                deptCodes.append(",").append(deptManager.getDeptCode());
                deptNames.append(",").append(deptManager.getDeptName());
            }
        } else {
            userCodes.append(",");
            userNames.append(",");
            deptCodes.append(",");
            deptNames.append(",");
        }

        Map<String, String> managerMap = new HashMap<String, String>();
        managerMap.put("managerUserCodes", userCodes.substring(1));
        managerMap.put("managerUserNames", userNames.substring(1));
        managerMap.put("managerDeptCodes", deptCodes.substring(1));
        managerMap.put("managerDeptNames", deptNames.substring(1));

        return managerMap;
    }

    /**
     * 修改子机构orgseq（递归）
     * 
     * @param deptid
     * @param orgseq
     * @throws BimisException
     */
    public void updateOrgseq(String deptid, String orgseq) throws BimisException {
        // Recursively rewrites descendant paths after a department's orgseq changes. Each direct
        // child gets the parent's new orgseq plus its own code and a dot, then the same is done
        // for that child, so the walk reaches every level.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // 查询出下级所有机构
        hashMap.put("deptid", deptid);
        hashMap.put("corpcode", req.getCorpcode());
        // getChildDept returns the direct children of deptid within the corporation; an empty or
        // null list ends this branch of the recursion.
        List<HashMap<String, String>> deptList = commonDao.queryByNamedSqlForList(DEPTUSERMANAGER
                + "getChildDept", hashMap);
        if (null != deptList && deptList.size() > 0) {
            // 修改对应下级机构的orgseq
            for (HashMap<String, String> dept : deptList) {
                // The map is cleared and reused for each child's update. The recursive call builds
                // its own map, and the child's new orgseq is read back from this map before the
                // next clear, so nesting does not disturb it.
                hashMap.clear();
                hashMap.put("deptid", String.valueOf(dept.get("deptid")));
                // Parent path ".A01.B02." and child code C03 give ".A01.B02.C03."; that value is
                // then the parent path for C03's own children.
                hashMap.put("orgseq", orgseq + String.valueOf(dept.get("deptcode")) + ".");
                hashMap.put("corpcode", req.getCorpcode());
                commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateOrgseq", hashMap);

                // 递归
                updateOrgseq(String.valueOf(dept.get("deptid")), hashMap.get("orgseq"));
            }
        }
    }

    /**
     * 新增用户
     */
    public void addUser() {
        try {
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            // The stored password is derived from the usercode and the submitted jraf_password by
            // Crypto.jrafEncodeMD5Salt, before the duplicate check runs.
            String userpwd = Crypto.jrafEncodeMD5Salt(hashMap.get("usercode"), req.getReqDataStr("jraf_password"));
            hashMap.put("userpwd", userpwd);

            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("usercode", hashMap.get("usercode"));
            // A non-empty userid for the submitted usercode means the code is taken, and the
            // answer is retCode 300 with the code in the message.
            String userid = DeptUserAreaUtil.getUserInfo("userid", param);
            if (null != userid && !"".equals(userid)) {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "已存在用户编号：" + hashMap.get("usercode"));
                return;
            }

            param.clear();
            // The new id comes from the "pcmc_user" sequence and replaces any "userid" sent by the
            // client before the insert.
            userid = String.valueOf(DBOprProxy.getNextSequenceNumber("pcmc_user"));
            hashMap.put("userid", String.valueOf(userid));
            hashMap.put("corpcode", req.getCorpcode());
            commonDao.insertByNamedSql(DEPTUSERMANAGER + "addUser", hashMap);

            //维护机构管理员
            String manager = hashMap.get("manager");
            // With manager "1", the new user becomes a manager of the department given by deptid.
            // That user's existing pair is deleted first so the save does not duplicate it. A
            // failure here still answers 300 after the user row is inserted.
            if ("1".equals(manager)) {
                PublicCommonDao pcDao = new PublicCommonDao(commonDao);
                String deptid = hashMap.get("deptid");
                PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
                String usercode = hashMap.get("usercode");
                String deptcode = dept.getDeptcode();
                pcDao.deletePcmcDeptManager(deptcode, usercode);
                pcDao.saveDeptManager(deptcode, usercode);
            }

            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "添加成功");
            req.addRspData("rel", "deptManagerBox3");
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
     * 编辑机构弹窗中修改
     */
    public void updateDeptByDialog() {
        // Saves a department edited in the dialog with a plain updateDept. No orgseq or level
        // recomputation happens here, so a changed parent is not reflected in the paths.
        try {
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            hashMap.put("corpcode", req.getCorpcode());
            int result = commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateDept", hashMap);

            //维护机构管理员
            String deptcode = hashMap.get("deptcode");
            String managerUserCode = hashMap.get("manager_usercode");
            PublicCommonDao pcDao = new PublicCommonDao(commonDao);
            // Managers are deleted and re-saved before the update count is checked, so they are
            // replaced even when updateDept changed no rows.
            pcDao.deletePcmcDeptManager(deptcode, null);
            pcDao.saveDeptManager(deptcode, managerUserCode);

            // A positive row count gives retCode 200 plus the fields the page uses to close the
            // dialog; zero rows gives 300.
            if (result > 0) {
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "修改成功");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("rel", "deptManagerBox2");
            } else {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "修改失败");
            }
        } catch (Exception e) {
            log.logError(e.getMessage());
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "修改失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取下级机构列表，分页
     */
    public void getChildDept() {
        // Pages the sub-departments of pdeptid, optionally filtered by a code-or-name term wrapped
        // as "%term%". A non-empty pageNum selects the page before the query runs.
        try {
            String pdeptid = req.getReqDataStr("pdeptid");
            String deptcodeOrName = req.getReqDataStr("looks.deptcodeOrName");
            String all = req.getReqDataStr("all");

            HashMap<String, String> hashMap = new HashMap<String, String>();
            if (!StringUtil.isNullOrEmpty(deptcodeOrName)) {
                hashMap.put("deptcodeOrName", "%" + deptcodeOrName + "%");
            }
            String pageNo = req.getReqDataStr("pageNum");
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }
            // With all "1", the parent's orgseq wrapped in "%" lets the statement match every
            // descendant path, e.g. "%.A01.%"; otherwise only direct children are matched through
            // pdeptid.
            if ("1".equals(all)) {//包含所有下级
                PcmcDept pd = new OrgService().getDeptByIdOrCode(pdeptid, null);
                hashMap.put("orgseq", "%" + pd.getOrgseq() + "%");
                hashMap.put("deptid", pdeptid);
            } else {
                hashMap.put("pdeptid", pdeptid);
            }
            hashMap.put("all", all);
            hashMap.put("corpcode", req.getCorpcode());

            Element lowdept = commonDao.queryByNamedSqlWithPage(DEPTUSERMANAGER
                    + "getChildDeptlistPage", this.req.getReqPageInfo(), hashMap);
            req.addRspData(lowdept.removeContent());
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     *  获取机构用户列表，分页
     */
    public void getUserByDeptid() {
        // Pages the users of a department, optionally filtered by a code-or-name term. With all
        // "1" it matches users in any department whose path contains this department's orgseq;
        // otherwise only those whose deptid is this one.
        try {
            // 获取机构的用户信息
            String deptid = req.getReqDataStr("deptid");
            String usercodeOrName = req.getReqDataStr("looks.usercodeOrName");
            String all = req.getReqDataStr("all");

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("corpcode", req.getCorpcode());
            if (!StringUtil.isNullOrEmpty(usercodeOrName)) {
                hashMap.put("usercodeOrName", "%" + usercodeOrName + "%");
            }
            String pageNo = req.getReqDataStr("pageNum");
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }
            if ("1".equals(all)) {//包含所有下级
                PcmcDept pd = new OrgService().getDeptByIdOrCode(deptid, null);
                hashMap.put("orgseq", "%" + pd.getOrgseq() + "%");
            } else {
                hashMap.put("deptid", deptid);
            }

            Element deptuser = commonDao.queryByNamedSqlWithPage(DEPTUSERMANAGER
                    + "getAllUserByDeptIdlistPage", this.req.getReqPageInfo(), hashMap);
            req.addRspData(deptuser.removeContent());
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 删除用户
     */
    public void deleteUser() {
        // Deletes users by a comma-separated id list in one transaction. Each user is read before
        // the delete because their usercode is needed afterwards to remove their manager rows in
        // every department.
        try {
            String[] userids = req.getReqDataStr("userids").split(",");
            commonDao.beginTransaction();
            PcmcUser user;
            PublicCommonDao pcDao = new PublicCommonDao(commonDao);
            for (String userid : userids) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("userid", userid);
                hashMap.put("corpcode", req.getCorpcode());
                user = pcDao.findPcmcUserById(Long.parseLong(userid));
                commonDao.deleteByNamedSql(DEPTUSERMANAGER + "delUser", hashMap);
                //删除机构管理员
                pcDao.deletePcmcDeptManager(null, user.getUsercode());
            }
            commonDao.commitTransaction();
            req.addRspData("msg", "success");
        } catch (Exception e) {
            // Rolling back undoes every user processed so far in the list; the answer is the
            // failure message.
            commonDao.rollBack();
            try {
                req.addRspData("msg", "删除失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserById() {
        // Returns one user's record for editing, plus a "manager" flag and that user's roles in
        // Results1.
        try {
            Integer userid = req.getReqDataInteger("userid");
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("userid", userid);
            hashMap.put("corpcode", req.getCorpcode());

            Element user = commonDao.queryByNamedSql(DEPTUSERMANAGER + "getUserById", hashMap);

            //机构管理员标志
            String usercode = user.getChild("Record").getChild("usercode").getText();
            String deptcode = user.getChild("Record").getChild("deptcode").getText();
            PublicCommonDao pcDao = new PublicCommonDao(commonDao);
            // The flag is "1" only when a manager row pairs the user with their own department;
            // being a manager elsewhere leaves it "0".
            List<PcmcDeptManager> managerList = pcDao.listPcmcDeptManager(deptcode, usercode);
            Element manager = new Element("manager");
            if (StringUtil.isObjNullOrEmpty(managerList)) {
                manager.setText("0");
            } else {
                manager.setText("1");
            }
            user.getChild("Record").addContent(manager);

            //角色信息
            Map<String, Object> params2 = new HashMap<String, Object>();
            params2.put("userid", userid);
            Element roleInfo = new PcmcRoleService().queryRoleByUserIdOrCode(params2);
            req.addRspData(user.removeContent());
            req.addRspData("Results1", roleInfo.removeContent());
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 获取个人基本信息；
     */
    public void getPersonById() {
        // Same record and manager flag as getUserById, but the id comes from the logged-in session
        // rather than the request. Results1 carries the i18n switch as the text "true" or "false".
        try {
            int userid = UserAuthenticator.currentAuthenticator().getUserID();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("userid", String.valueOf(userid));
            hashMap.put("corpcode", req.getCorpcode());
            // 个人信息
            Element user = commonDao.queryByNamedSql(DEPTUSERMANAGER + "getUserById", hashMap);

            String usercode = user.getChild("Record").getChild("usercode").getText();
            String deptcode = user.getChild("Record").getChild("deptcode").getText();
            PublicCommonDao pcDao = new PublicCommonDao(commonDao);
            List<PcmcDeptManager> managerList = pcDao.listPcmcDeptManager(deptcode, usercode);
            Element manager = new Element("manager");
            if (StringUtil.isObjNullOrEmpty(managerList)) {
                manager.setText("0");
            } else {
                manager.setText("1");
            }
            user.getChild("Record").addContent(manager);

            req.addRspData(user.removeContent());
            req.addRspData("Results1", SysPubI18nService.isOpenI18n() + "");
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 修改个人基本信息（除页面外）
     */
    public void updatePersonInfo() {
        try {
            // The user id is taken from the session and overrides any "userid" in the request, so
            // only the logged-in user's row is updated. disable is forced to "0".
            int userid = UserAuthenticator.currentAuthenticator().getUserID();
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            hashMap.put("userid", String.valueOf(userid));
            hashMap.put("disable", "0"); // 是否激活用户0激活1冻结
            hashMap.put("corpcode", req.getCorpcode());
            int result = commonDao.updateByNamedSql(DEPTUSERMANAGER + "updatePersonInfo", hashMap);

            //机构管理员管理
            String manager = hashMap.get("manager");
            // A non-empty manager field is acted on only when the logged-in user is "admin" or
            // already manages the department given by deptid. Such a user is first removed and
            // then re-saved only for value "1", so anyone else cannot add themselves as a manager
            // here.
            if (!StringUtil.isNullOrEmpty(manager)) {
                PublicCommonDao pcDao = new PublicCommonDao(commonDao);
                String deptid = hashMap.get("deptid");
                PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
                String usercode = UserAuthenticator.currentAuthenticator().getUserCode();
                String deptcode = dept.getDeptcode();
                if ("admin".equals(usercode)
                        || !StringUtil.isObjNullOrEmpty(pcDao.listPcmcDeptManager(deptcode, usercode))) {
                    pcDao.deletePcmcDeptManager(deptcode, usercode);
                    if ("1".equals(manager)) {
                        pcDao.saveDeptManager(deptcode, usercode);
                    }
                }
            }

            // After a successful update the session copy of the user is refreshed: i18nCode only
            // when non-empty, pagesize from the request or 10 when empty, plus phone and email. A
            // new authenticator is then installed.
            if (result > 0) {
                // 刷新缓存用户
                UserAuthenticator auth = UserAuthenticator.currentAuthenticator();
                BimisUser current = auth.getUser();
                if (hashMap.get("i18nCode") != null
                        && !StringUtil.isNullOrEmpty(hashMap.get("i18nCode").toLowerCase())) {
                    current.setI18nCode(hashMap.get("i18nCode"));
                }
                // A non-numeric pagesize makes Integer.valueOf throw after the database row is
                // already updated; the catch answers with the failure message.
                current.setPagesize(StringUtil.isNullOrEmpty(hashMap.get("pagesize")) ? 10 : Integer
                        .valueOf(hashMap.get("pagesize")));
                current.setTelephone(hashMap.get("phone"));// 刷新session中记录的用户电话
                current.setEmail(hashMap.get("email"));

                UserAuthenticator ua = new UserAuthenticator(current);
                UserAuthenticator.currentAuthenticator();
                UserAuthenticator.setAuthenticator(ua);
                req.addRspData("msg", "success");
            } else {
                req.addRspData("msg", "操作失败");
            }
        } catch (Exception e) {
            try {
                req.addRspData("msg", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 编辑用户弹窗中修改信息；
     */
    public void updateUserByDialog() {
        // Saves a user edited in the dialog and adjusts that user's manager row for the department
        // given by deptid. retCode 200 or 300 depends only on the row count of the user update.
        try {
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            hashMap.put("corpcode", req.getCorpcode());
            int result = commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateUser", hashMap);

            //机构管理员管理
            String manager = hashMap.get("manager");
            if (!StringUtil.isNullOrEmpty(manager)) {
                PublicCommonDao pcDao = new PublicCommonDao(commonDao);
                String deptid = hashMap.get("deptid");
                PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
                String usercode = hashMap.get("usercode");
                String deptcode = dept.getDeptcode();
                // The pair is deleted whenever manager is non-empty, then saved again only for
                // "1"; any other non-empty value leaves the user without this manager row.
                pcDao.deletePcmcDeptManager(deptcode, usercode);
                if ("1".equals(manager)) {
                    pcDao.saveDeptManager(deptcode, usercode);
                }
            }

            if (result > 0) {
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "修改成功");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("rel", "deptManagerBox3");
            } else {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "修改失败");
            }
        } catch (Exception e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "修改失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }

    }
    
    /**
     * 修改用户相关信息(不抛异常且返回信息不同)；
     */
    public void updateUser() {
        // Saves a user edit with a plain "msg" answer instead of retCode. The "admin" account may
        // only be edited by "admin" and may not be frozen with disable "1".
        try {
            HashMap<String, String> hashMap = (HashMap<String, String>) req.getReqDataMap();
            String userCode = req.getReqDataStr("usercode");
            String disable = req.getReqDataStr("disable");
			String skinname = req.getReqDataStr("skinname");
			UserAuthenticator loginJrafAuth = UserAuthenticator.currentAuthenticator();
        	// When the edited user is the one logged in, the new skin is applied to the session
        	// user at once. This happens before the admin checks, so it takes effect even when the
        	// edit is then refused.
        	if(loginJrafAuth != null && userCode != null && userCode.equals(loginJrafAuth.getUserCode())){
        		loginJrafAuth.getUser().setSkinname(skinname);
        	}
            String loginUserCode = UserAuthenticator.currentAuthenticator().getUserCode();
            //管理员信息不可以修改并冻结 
            if ("admin".equals(userCode)) {
                if (!"admin".equals(loginUserCode)) {
                    req.addRspData("msg", "您不能修改管理员信息！");
                    return;
                } else if ("1".equals(disable)) {
                    req.addRspData("msg", "管理员不能被冻结！");
                    return;
                }
            }
            hashMap.put("corpcode", req.getCorpcode());
            int result = commonDao.updateByNamedSql(DEPTUSERMANAGER + "updateUser", hashMap);

            //机构管理员管理
            String manager = hashMap.get("manager");
            // Same manager handling as updateUserByDialog: delete the pair, then save it again
            // only when manager is "1".
            if (!StringUtil.isNullOrEmpty(manager)) {
                PublicCommonDao pcDao = new PublicCommonDao(commonDao);
                String deptid = hashMap.get("deptid");
                PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
                String usercode = hashMap.get("usercode");
                String deptcode = dept.getDeptcode();
                pcDao.deletePcmcDeptManager(deptcode, usercode);
                if ("1".equals(manager)) {
                    pcDao.saveDeptManager(deptcode, usercode);
                }
            }

            if (result > 0) {
                req.addRspData("msg", "success");
            } else {
                req.addRspData("msg", "操作失败");
            }
        } catch (Exception e) {
            try {
                req.addRspData("msg", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }

    }

    /**
     * 权限特征-根据授权类型：查询被授权对象拥有的资源列表
     */
    public void getUserResource() {
        // Pages the resources a user holds. grantTp picks the statement: 1 is resources granted to
        // the user directly, 2 is resources through roles, 3 is resource groups to the user, 4 is
        // groups through roles, and anything else, including empty, is all resources.
        try {
            Element rescElement = null;
            String userId = req.getReqDataStr("looks.userid");
            String resccd = req.getReqDataStr("looks.resccd");
            String grant = req.getReqDataStr("looks.grantTp");
            String subsys = req.getReqDataStr("looks.subsys");
            String resctp = req.getReqDataStr("looks.resctp");

            // When looks.userid is empty, the id is taken from user_id instead; the chosen id is
            // echoed back as looks.userid.
            if (userId == null || "".equals(userId)) {
                userId = req.getReqDataStr("user_id");
            }
            String pageNo = req.getReqDataStr("pageNum");// 获取页号
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }
            int grantTp = 0;
            SysResourceDao.getInstance(commonDao);
            if (grant != null && !"".equals(grant)) {
                grantTp = Integer.parseInt(grant);
            }
            Long subsysId = null;
            if (subsys != null && !"".equals(subsys)) {
                subsysId = Long.parseLong(subsys);
            }
            HashMap paramValues = new HashMap();
            paramValues.put("userId", userId);
            paramValues.put("resccd", resccd);
            paramValues.put("resctp", resctp);
            paramValues.put("subsysId", subsysId);
            switch (grantTp) {
            case 1: // 直接授权方式(权限特征)
                rescElement = queryUserRescGrantUser(paramValues);
                break;
            case 2:
                rescElement = queryUserRescGrantRole(paramValues);
                break;
            case 3:
                rescElement = queryUserRsgpGrantUser(paramValues);
                break;
            case 4:
                rescElement = queryUserRsgpGrantRole(paramValues);
                break;
            default:
                rescElement = queryUserAllResc(paramValues);
            }

            // Each query helper returns null if its query throws JDOMException; removeContent then
            // throws here, and the catch below only logs it.
            req.addRspData(rescElement.removeContent());
            req.addRspData("looks.userid", userId);

        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 查询用户资源列表（资源直授用户）
     */
    public Element queryUserRescGrantUser(HashMap paramValues) {
        // Adds corpcode into the caller's map, so the map passed in is changed, then runs the
        // direct user grant statement with the current page info.
        Element rescElement = null;
        try {
            if (paramValues == null) {
                paramValues = new HashMap();
            }
            paramValues.put("corpcode", req.getCorpcode());
            rescElement = commonDao.queryByNamedSqlWithPage(
                    "com.valbetor.funcpub.mybatis.public.resource.queryUserRescGrantUserlistPage",
                    req.getReqPageInfo(), paramValues);
        } catch (JDOMException e) {
            log.logError(e.getMessage());
        }
        return rescElement;
    }

    /**
     * 查询用户资源列表（资源直授角色）
     */
    public Element queryUserRescGrantRole(HashMap paramValues) {
        // Same pattern as the direct user query, with the statement for resources reached through
        // the user's roles.
        Element rescElement = null;
        try {
            if (paramValues == null) {
                paramValues = new HashMap();
            }
            paramValues.put("corpcode", req.getCorpcode());
            rescElement = commonDao.queryByNamedSqlWithPage(
                    "com.valbetor.funcpub.mybatis.public.resource.queryUserRescGrantRolelistPage",
                    req.getReqPageInfo(), paramValues);
        } catch (JDOMException e) {
            log.logError(e.getMessage());
        }
        return rescElement;
    }

    /**
     * 查询用户资源列表（资源组授权用户）
     */
    public Element queryUserRsgpGrantUser(HashMap paramValues) {
        // Same pattern, with the statement for resource groups granted to the user directly.
        Element rescElement = null;
        try {
            if (paramValues == null) {
                paramValues = new HashMap();
            }
            paramValues.put("corpcode", req.getCorpcode());
            rescElement = commonDao.queryByNamedSqlWithPage(
                    "com.valbetor.funcpub.mybatis.public.resource.queryUserRsgpGrantUserlistPage",
                    req.getReqPageInfo(), paramValues);
        } catch (JDOMException e) {
            log.logError(e.getMessage());
        }
        return rescElement;
    }

    /**
     * 查询用户资源列表（资源组授权角色）
     */
    public Element queryUserRsgpGrantRole(HashMap paramValues) {
        // Same pattern, with the statement for resource groups granted through roles.
        Element rescElement = null;
        try {
            if (paramValues == null) {
                paramValues = new HashMap();
            }
            paramValues.put("corpcode", req.getCorpcode());
            rescElement = commonDao.queryByNamedSqlWithPage(
                    "com.valbetor.funcpub.mybatis.public.resource.queryUserRsgpGrantRolelistPage",
                    req.getReqPageInfo(), paramValues);
        } catch (JDOMException e) {
            log.logError(e.getMessage());
        }
        return rescElement;
    }

    /**
     * 查询用户资源列表（全部资源）
     */
    public Element queryUserAllResc(HashMap paramValues) throws BimisException {
        // Same pattern, with the statement covering all of the user's resources; it is chosen when
        // grantTp is 0 or an unlisted value.
        Element rescElement = null;
        try {
            if (paramValues == null) {
                paramValues = new HashMap();
            }
            paramValues.put("corpcode", req.getCorpcode());
            rescElement = commonDao.queryByNamedSqlWithPage(
                    "com.valbetor.funcpub.mybatis.public.resource.queryUserGrantResclistPage",
                    req.getReqPageInfo(), paramValues);
        } catch (JDOMException e) {
            log.logError(e.getMessage());
        }
        return rescElement;
    }

    /**
     * 查询资源组或资源信息
     */
    public void getResource() {
        // Pages what the user has not yet been granted: scgptp "1" lists resources, "2" lists
        // resource groups. Any other value leaves queryEle null, and the exception raised at
        // removeContent is only logged.
        try {
            String scgptp = req.getReqDataStr("looks.scgptp");
            String userid = req.getReqDataStr("looks.userid");
            String resccd = req.getReqDataStr("looks.resccd");
            String subsys = req.getReqDataStr("looks.subsys");
            String resctp = req.getReqDataStr("looks.resctp");

            String pageNo = req.getReqDataStr("pageNum");// 获取页号
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }

            Element queryEle = null;

            HashMap<String, String> paramValues = new HashMap<String, String>();
            paramValues.put("userid", userid);
            // An empty search term is stored as null, not as "%%", so the statement can tell
            // whether the code filter applies.
            if (!StringUtil.isObjNullOrEmpty(resccd)) {
                paramValues.put("resccd", "%" + resccd + "%");
            } else {
                paramValues.put("resccd", null);
            }
            paramValues.put("resctp", resctp);
            paramValues.put("subsys", subsys);
            paramValues.put("corpcode", req.getCorpcode());

            if ("1".equals(scgptp)) {//资源
                queryEle = commonDao.queryByNamedSqlWithPage(
                        "com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantResclistPage",
                        req.getReqPageInfo(), paramValues);
            } else if ("2".equals(scgptp)) {//资源组
                queryEle = commonDao.queryByNamedSqlWithPage(
                        "com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantGrouplistPage",
                        req.getReqPageInfo(), paramValues);
            }

            req.addRspData(queryEle.removeContent());
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 资源直授给用户
     */
    public void userResourceGrant() {
        // Grants each selected resource or group to the user, in one transaction. Each row gets a
        // new rsprid from the "sys_base_rspr" sequence, privtp "1", and the user as rlusid.
        try {
            List<String> rescids = req.getReqDataTexts("rescids");
            String userid = req.getReqDataStr("looks.userid");
            String scgptp = req.getReqDataStr("looks.scgptp");
            HashMap<String, String> hashMap = new HashMap<String, String>();
            commonDao.beginTransaction();

            for (String rescid : rescids) {
                String rsprid = String.valueOf(DBOprProxy.getNextSequenceNumber("sys_base_rspr"));
                // The same map is reused for every rescid; all five keys are overwritten each
                // time, so no value carries over between iterations.
                hashMap.put("rsprid", rsprid);
                hashMap.put("scgptp", scgptp);
                hashMap.put("scgpid", rescid);
                hashMap.put("privtp", "1");
                hashMap.put("rlusid", userid);
                commonDao.insertByNamedSql(
                        "com.valbetor.funcpub.mybatis.public.resource.addUserGrantResource", hashMap);
            }

            commonDao.commitTransaction();
            req.addRspData("msg", "success");
        } catch (Exception e) {
            commonDao.rollBack();
            try {
                req.addRspData("msg", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 权限特征-解除授权关系-删除
     */
    public void delUserResource() {
        // Removes grant rows by their rsprid list through SysResourceDao and answers with retCode
        // 200, or 300 and a logged error on failure.
        try {
            List<?> rsprList = req.getReqDataTexts("rsprids");
            SysResourceDao rescDao = SysResourceDao.getInstance(commonDao);
            rescDao.deleteUserGrantResource(rsprList);
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "删除成功");
            req.addRspData("rel", "userManagerBox2");
        } catch (Exception e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "删除失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 
     * @Name:getJsonPcmcDeptLike
     */
    public void getJsonPcmcDeptLike() throws Exception {

        // suggestname holds the name of the request field that carries the typed text: suggestname
        // "dname" with dname "abc" searches "%abc%".
        String suggestname = req.getReqDataStr("suggestname");
        String deptcodename = "";
        if (!StringUtil.isNullOrEmpty(suggestname)) {
            deptcodename = req.getReqDataStr(suggestname);
        }

        String pdeptid = req.getReqDataStr("pdeptid");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        if (!StringUtil.isNullOrEmpty(deptcodename)) {
            paramMap.put("deptcodename", "%" + deptcodename + "%");
        }
        // pdeptid values containing "{" or "}" are skipped, so only plain text reaches
        // Long.parseLong; a non-numeric plain value still throws out of this method.
        if (!StringUtil.isNullOrEmpty(pdeptid) && !pdeptid.contains("{") && !pdeptid.contains("}")) {
            paramMap.put("pdeptid", Long.parseLong(pdeptid));
        }

        // Suggestions are fixed to page 1 with 10 rows, and the rows are returned as JSON under
        // "jsonDataStr".
        req.setReqPageNo(1);
        req.setReqPageSize(10);
        paramMap.put("corpcode", req.getCorpcode());
        List<Map<String, Object>> pcmcDeptList = commonDao.queryByNamedSqlForListWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcDept_listPage",
                this.req.getReqPageInfo(), paramMap);
        addRspJsonData(req, pcmcDeptList);

    }

    /**
     * 
     * @Name:addRspJsonData
     * @param req
     * @param obj
     * @throws Exception
     */
    private void addRspJsonData(PkgUtil req, Object obj) throws Exception {
        // Serialises any object to JSON and stores it under the response field "jsonDataStr".
        req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(obj));
    }

    /**
     * 
     * @Name: getPcmcDeptList
     * @throws JDOMException
     * @throws BimisException
     */
    public void getPcmcDeptList() throws JDOMException, BimisException {
        // Pages departments for a lookup dialog, limited to the departments the current user may
        // see.
        String pageNo = req.getReqDataStr("pageNum");// 获取页号
        if (pageNo != null && !"".equals(pageNo)) {
            req.setReqPageNo(Integer.parseInt(pageNo));
        }

        // lookupname names the request field that carries the search text, the same indirection as
        // suggestname above.
        String lookupname = req.getReqDataStr("lookupname");
        String deptcodename = "";
        if (!StringUtil.isNullOrEmpty(lookupname)) {
            deptcodename = req.getReqDataStr(lookupname);
        }

        String pdeptid = req.getReqDataStr("pdeptid");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        if (!StringUtil.isNullOrEmpty(deptcodename)) {
            paramMap.put("deptcodename", "%" + deptcodename + "%");
        }
        if (!StringUtil.isNullOrEmpty(pdeptid) && !pdeptid.contains("{") && !pdeptid.contains("}")) {
            paramMap.put("pdeptid", Long.parseLong(pdeptid));
        }

        // The user's own department code is added when missing from the granted codes; when the
        // user has no department, the empty string is added instead.
        OrgService org = new OrgService();
        PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator()
                .getUserID());
        String currentDeptCode = "";
        if (deptInfo != null) {
            currentDeptCode = deptInfo.getDeptcode();// 当前登录用户归管机构
        }
        DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
        List<String> deptCodes = provider.queryGrantedPrivilegeData();
        if (!deptCodes.contains(currentDeptCode)) {
            deptCodes.add(currentDeptCode);
        }
        // The statement receives the codes as a list of lists split at PublicValidateUtil.SIZE
        // rather than as one flat list.
        List<List<String>> deptCodesL = PublicValidateUtil.splitList(deptCodes, PublicValidateUtil.SIZE);// 机构数据权限按800个一组拆分
        paramMap.put("deptcodes", deptCodesL);
        paramMap.put("corpcode", req.getCorpcode());
        Element queryEle = commonDao.queryByNamedSqlWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcDept_listPage",
                req.getReqPageInfo(), paramMap);

        req.addRspData(queryEle.removeContent());
    }

    /**
     * 
     * @Name: getPcmcDeptListUnfilter
     * @throws JDOMException
     * @throws BimisException
     */
    public void getPcmcDeptListUnfilter() throws JDOMException, BimisException {

        // Same lookup as getPcmcDeptList without the privilege filter and without reading pageNum,
        // so it uses whatever page is already set on the request.
        String lookupname = req.getReqDataStr("lookupname");
        String deptcodename = "";
        if (!StringUtil.isNullOrEmpty(lookupname)) {
            deptcodename = req.getReqDataStr(lookupname);
        }

        String pdeptid = req.getReqDataStr("pdeptid");

        Map<String, Object> paramMap = new HashMap<String, Object>();
        if (!StringUtil.isNullOrEmpty(deptcodename)) {
            paramMap.put("deptcodename", "%" + deptcodename + "%");
        }
        if (!StringUtil.isNullOrEmpty(pdeptid) && !pdeptid.contains("{") && !pdeptid.contains("}")) {
            paramMap.put("pdeptid", Long.parseLong(pdeptid));
        }
        paramMap.put("corpcode", req.getCorpcode());
        Element queryEle = commonDao.queryByNamedSqlWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcDept_listPage",
                req.getReqPageInfo(), paramMap);

        req.addRspData(queryEle.removeContent());
    }

    /**
     * 
     * @Name:getJsonPcmcUserLike
     */
    public void getJsonPcmcUserLike() throws Exception {

        // Suggests users by code or name through the same field-name indirection, fixed to page 1
        // with 10 rows, returned as JSON in "jsonDataStr".
        String suggestname = req.getReqDataStr("suggestname");
        String usercodename = "";
        if (!StringUtil.isNullOrEmpty(suggestname)) {
            usercodename = req.getReqDataStr(suggestname);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        if (!StringUtil.isNullOrEmpty(usercodename)) {
            paramMap.put("usercodename", "%" + usercodename + "%");
        }
        req.setReqPageNo(1);
        req.setReqPageSize(10);
        paramMap.put("corpcode", req.getCorpcode());
        List<Map<String, Object>> pcmcUserList = commonDao.queryByNamedSqlForListWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcUserLike_listPage",
                this.req.getReqPageInfo(), paramMap);
        addRspJsonData(req, pcmcUserList);

    }

    /**
     * 
     * @Name: getPcmcUserList
     * @throws JDOMException
     */
    public void getPcmcUserList() throws JDOMException {
        // Pages users for a lookup dialog by a code-or-name term, with no department privilege
        // filter.
        String pageNo = req.getReqDataStr("pageNum");// 获取页号
        if (pageNo != null && !"".equals(pageNo)) {
            req.setReqPageNo(Integer.parseInt(pageNo));
        }

        String lookupname = req.getReqDataStr("lookupname");

        String usercodename = "";
        if (!StringUtil.isNullOrEmpty(lookupname)) {
            usercodename = req.getReqDataStr(lookupname);
        }
        Map<String, String> paramMap = new HashMap<String, String>();
        if (!StringUtil.isNullOrEmpty(usercodename)) {
            paramMap.put("usercodename", "%" + usercodename + "%");
        }
        paramMap.put("corpcode", req.getCorpcode());
        Element queryEle = commonDao.queryByNamedSqlWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcUserLike_listPage",
                req.getReqPageInfo(), paramMap);

        req.addRspData(queryEle.removeContent());
    }

    /**
     * 
     * @Name: getPcmcUserDeptList
     * @throws JDOMException
     */
    public void getPcmcUserDeptList() throws JDOMException {
        // Pages users with their departments under the privilege filter, optionally narrowed by
        // department name or code, user code or name, and department.
        String pageNo = req.getReqDataStr("pageNum");// 获取页号
        if (pageNo != null && !"".equals(pageNo)) {
            req.setReqPageNo(Integer.parseInt(pageNo));
        }

        String lookupname = req.getReqDataStr("lookupname");
        String deptid = req.getReqDataStr("deptid");
        String jurisType = req.getReqDataStr("jurisType");// 1：机构下级,0:当前机构
        String deptname = req.getReqDataStr("deptname");

        String usercodename = "";
        if (!StringUtil.isNullOrEmpty(lookupname)) {
            usercodename = req.getReqDataStr(lookupname);
        }
        Map<String, Object> paramMap = new HashMap<String, Object>();
        if (!StringUtil.isNullOrEmpty(deptname)) {
            // One search term fills both deptname and deptcode, so text typed once matches either
            // column.
            paramMap.put("deptname", "%" + deptname + "%");
            paramMap.put("deptcode", "%" + deptname + "%");
        }
        if (!StringUtil.isNullOrEmpty(usercodename)) {
            paramMap.put("usercodename", "%" + usercodename + "%");
        }
        if (!StringUtil.isNullOrEmpty(deptid)) {
            // jurisType "0" matches the exact deptid, and "1" builds "%.id.%" for subordinate
            // matching; any other value, with a deptid present, adds no department filter.
            if ("0".equals(jurisType)) {
                paramMap.put("deptid", deptid);
            } else if ("1".equals(jurisType)) {
                paramMap.put("deptidlike", "%." + deptid + ".%");
            }
        }
        try {
            OrgService org = new OrgService();
            PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator()
                    .getUserID());
            String currentDeptCode = "";
            if (deptInfo != null) {
                currentDeptCode = deptInfo.getDeptcode();// 当前登录用户归管机构
            }
            DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
            List<String> deptCodes = provider.queryGrantedPrivilegeData();
            if (!deptCodes.contains(currentDeptCode)) {
                deptCodes.add(currentDeptCode);
            }
            List<List<String>> deptCodesl = new ArrayList<List<String>>();
            deptCodesl = PublicValidateUtil.splitList(deptCodes, PublicValidateUtil.SIZE);// 机构数据权限按800个一组拆分
            paramMap.put("deptcodes", deptCodesl);

        } catch (BimisException e1) {
            this.getLog().logError(e1);
        }

        paramMap.put("corpcode", req.getCorpcode());
        Element queryEle = commonDao.queryByNamedSqlWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcUserDeptLike_listPage",
                req.getReqPageInfo(), paramMap);
        req.addRspData(queryEle.removeContent());
    }

    /**
     * 
     * @Name: getPcmcRoleList
     * @throws JDOMException
     */
    public void getPcmcRoleList() throws JDOMException {
        // Pages roles by a name term; unlike the other lookups it passes no corpcode.
        String pageNo = req.getReqDataStr("pageNum");// 获取页号
        if (pageNo != null && !"".equals(pageNo)) {
            req.setReqPageNo(Integer.parseInt(pageNo));
        }
        String roleName = req.getReqDataStr("rolename");
        Map<String, String> roleMap = new HashMap<String, String>();
        if (!StringUtil.isNullOrEmpty(roleName)) {
            roleMap.put("roleName", "%" + roleName + "%");
        }
        Element queryEle = commonDao.queryByNamedSqlWithPage(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcRoleLike_listPage",
                req.getReqPageInfo(), roleMap);

        req.addRspData(queryEle.removeContent());
    }

    /**
     * 查询机构维护树结构
     * 
     * @throws JDOMException
     */
    public void getDeptTree() throws JDOMException {
        // Builds the department tree for the maintenance page from one flat query limited to the
        // user's granted departments and their own. It returns the nodes as JSON in "treeObj" and
        // the first root's code in "firstRootId", or "-2" when the tree is empty.
        Map<String, Object> paramMap = new HashMap<String, Object>();

        try {

            // 获得当前登录用户所属机构和该机构的授权范围
            OrgService org = new OrgService();
            PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator()
                    .getUserID());
            String currentDeptCode = "";
            if (deptInfo != null) {
                currentDeptCode = deptInfo.getDeptcode(); // 当前登录用户归管机构
            }
            DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
            List<List<String>> deptCodesL = null;
            List<String> deptCodes = provider.queryGrantedPrivilegeData();
            if (!deptCodes.contains(currentDeptCode)) {
                deptCodes.add(currentDeptCode);
            }
            String id = req.getReqDataStr("id");
            String async = req.getReqDataStr("async"); // 刷新树true
            // A refresh (async "true") with no id starts from "-1"; otherwise the id is passed as
            // given, possibly empty.
            if ((id == null || id.trim().equals("")) && "true".equals(async)) {
                id = "-1";
            }
            paramMap.put("id", id);
            deptCodesL = PublicValidateUtil.splitList(deptCodes, PublicValidateUtil.SIZE);// 机构数据权限按800个一组拆分
            paramMap.put("deptcodes", deptCodesL);
            paramMap.put("corpcode", req.getCorpcode());
            List<HashMap<String, Object>> deptList = commonDao.queryByNamedSqlForList(
                    "com.valbetor.funcpub.mybatis.public.deptusermanager.getDeptTree", paramMap);
            List<ZTree> treeList = new ArrayList<ZTree>();
            String firstRootId = "-2";
            if (null != deptList && deptList.size() > 0) {
                for (HashMap<String, Object> dept : deptList) {
                    boolean isroot = true; // 当前节点是否为根节点
                    String pdeptID = dept.get("pdeptid").toString();
                    String deptID = dept.get("deptid").toString();
                    String deptName = dept.get("deptname").toString();
                    String deptCode = dept.get("deptcode").toString();
                    // A row is a root when no row in the result has its pdeptid as a deptid, as
                    // happens when the parent lies outside the user's scope. With rows A (parent
                    // -1) and B (parent A), A is a root and B is a child.
                    for (HashMap<String, Object> d : deptList) {
                        if (d.get("deptid").toString().equals(pdeptID)) {
                            isroot = false;
                            break;
                        }
                    }

                    // A row that names itself as parent is also treated as a root, even though the
                    // scan above found a match for it.
                    if (pdeptID.equals(deptID)) {
                        isroot = true;
                    }

                    // Roots get no parent id and depth 1; children carry pdeptID and a null depth.
                    // Both put "deptid-deptcode-deptname" into info, e.g. "12-A01-Head".
                    if (isroot) {
                        ZTree zTree = new ZTree(deptID, "", "[" + deptCode + "]" + deptName, "",
                                "ajax", deptCode, 1, true, true, false, true);
                        zTree.setInfo(deptID + "-" + deptCode + "-" + deptName);// 设置info字段为deptid+deptcode+deptname
                        treeList.add(zTree);
                        // firstRootId takes the code of the first root in query order;
                        // getDeptTreeUnFilter stores the id instead.
                        if ("-2".equals(firstRootId)) {
                            firstRootId = deptCode;
                        }
                    } else {
                        ZTree zTree = new ZTree(deptID, pdeptID, "[" + deptCode + "]" + deptName,
                                "", "ajax", deptCode, null, true, false, false, true);
                        zTree.setInfo(deptID + "-" + deptCode + "-" + deptName);// 设置info字段为deptid+deptcode+deptname
                        treeList.add(zTree);
                    }
                }
            }
            req.addRspData("treeObj", JsonUtil.convertObject2Json(treeList));
            req.addRspData("firstRootId", firstRootId);
        } catch (BimisException e1) {
            this.getLog().logError(e1);
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * Looks up users by a comma-separated code list, one query per code, and appends each result
     * as returned in list order, duplicates included. An empty field returns an empty list.
     */
    public void findPcmcUserByUserCodes() throws JDOMException {
        String usercodeStr = req.getReqDataStr("usercode");
        PublicCommonDao publicCommonDao = new PublicCommonDao(commonDao);
        try {
            List<PcmcUser> pcmcUserList = new ArrayList<PcmcUser>();
            if (!StringUtil.isNullOrEmpty(usercodeStr)) {
                String[] userCodeList = usercodeStr.split(",");
                for (String userCode : userCodeList) {
                    PcmcUser pu = publicCommonDao.findPcmcUserByCode(userCode);
                    pcmcUserList.add(pu);
                }
            }
            req.addRspData(XmlUtil.createDataObjectElement(pcmcUserList));
        } catch (Exception e) {
            this.getLog().logError(e); // 错误信息记录日志
        }

    }

    /**
     * 根据机构codes查询用户
     * 
     * @throws JDOMException
     */
    public void queryUserByDeptCode() throws JDOMException {
        // Pages users under the privilege filter, optionally within a department subtree and by
        // user or department text. Results are returned as JSON in "userList".
        String deptcodeStr = req.getReqDataStr("deptcode");
        String usercdOrNa = req.getReqDataStr("usercdOrNa");
        String deptcdOrNa = req.getReqDataStr("deptcdOrNa");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try {
            // 获得当前登录用户所属机构和该机构的授权范围
            OrgService org = new OrgService();
            PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator()
                    .getUserID());
            String currentDeptCode = "";
            if (deptInfo != null) {
                currentDeptCode = deptInfo.getDeptcode(); // 当前登录用户归管机构
            }
            DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
            List<String> deptCodes = provider.queryGrantedPrivilegeData();
            if (!deptCodes.contains(currentDeptCode)) {
                deptCodes.add(currentDeptCode);
            }

            List<List<String>> ldeptCodes = PublicValidateUtil.splitList(deptCodes, PublicValidateUtil.SIZE);// 机构数据权限按800个一组拆分
            paramMap.put("deptcodes", ldeptCodes);

            if (!StringUtil.isNullOrEmpty(deptcodeStr)) {
                String orgseq = "";
                // Code "-1" means the root: the subtree path is the orgseq of the first row
                // getDeptCommon returns for deptid "-1" within the granted codes. Any other code
                // uses that department's own orgseq.
                if ("-1".equals(deptcodeStr)) {
                    HashMap<String, Object> hm = new HashMap<String, Object>();
                    hm.put("deptid", "-1");
                    hm.put("deptcodes", ldeptCodes);
                    hm.put("corpcode", req.getCorpcode());
                    List<HashMap<String, String>> deptList = commonDao.queryByNamedSqlForList(
                            "com.valbetor.funcpub.mybatis.public.deptusermanager.getDeptCommon", hm);
                    if (deptList != null && deptList.size() > 0) {
                        orgseq = deptList.get(0).get("orgseq");
                    }
                } else {
                    PcmcDept dept = org.getDeptByIdOrCode(null, deptcodeStr);
                    orgseq = dept.getOrgseq();
                }
                // "seq" is only set when a path was found, so an unmatched "-1" query lists users
                // without a subtree limit.
                if (!StringUtil.isNullOrEmpty(orgseq)) {
                    paramMap.put("seq", orgseq);
                }
            }

            if (usercdOrNa != null && !usercdOrNa.equals("")) {
                usercdOrNa = "%" + usercdOrNa.trim() + "%";
                paramMap.put("usercdOrNa", usercdOrNa);
            }

            if (deptcdOrNa != null && !deptcdOrNa.equals("")) {
                deptcdOrNa = "%" + deptcdOrNa.trim() + "%";
                paramMap.put("deptcdOrNa", deptcdOrNa);
            }
            paramMap.put("corpcode", req.getCorpcode());
            // Paging here uses the fields pageNo and pageSize, written straight into the page info
            // element, not the pageNum field the other list methods read.
            String pageNo = req.getReqDataStr("pageNo");// 获取页号
            String pageSize = req.getReqDataStr("pageSize");
            Element pager = req.getReqPageInfo();
            pager.getChild("PageNo").setText(pageNo);
            pager.getChild("PageSize").setText(pageSize);
            req.addRspData(
                    "userList",
                    JsonUtil.convertObject2Json(commonDao.queryByNamedSqlForListWithPage(
                            "com.valbetor.funcpub.mybatis.public.deptusermanager.queryUserByDeptCode",
                            pager, paramMap)));

        } catch (Exception e) {
            this.getLog().logError(e);
        }

    }

    /**
     * 查询机构维护树结构不授权
     * 
     * @throws JDOMException
     */
    public void getDeptTreeUnFilter() throws JDOMException {
        // Builds the same tree as getDeptTree with no privilege filter; the id is passed only when
        // non-empty, and firstRootId takes the first root's id rather than its code.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try {

            String id = req.getReqDataStr("id");
            if (!StringUtil.isNullOrEmpty(id)) {
                paramMap.put("id", id);
            }
            paramMap.put("corpcode", req.getCorpcode());
            List<HashMap<String, Object>> deptList = commonDao.queryByNamedSqlForList(
                    "com.valbetor.funcpub.mybatis.public.deptusermanager.getDeptTree", paramMap);
            List<ZTree> treeList = new ArrayList<ZTree>();
            String firstRootId = "-2";
            if (null != deptList && deptList.size() > 0) {
                for (HashMap<String, Object> dept : deptList) {
                    boolean isroot = true; // 当前节点是否为根节点
                    String pdeptID = dept.get("pdeptid").toString();
                    String deptID = dept.get("deptid").toString();
                    String deptName = dept.get("deptname").toString();
                    String deptCode = dept.get("deptcode").toString();
                    for (HashMap<String, Object> d : deptList) {
                        if (d.get("deptid").toString().equals(pdeptID)) {
                            isroot = false;
                            break;
                        }
                    }

                    if (pdeptID.equals(deptID)) {
                        isroot = true;
                    }

                    // Root and child nodes are shaped exactly as in getDeptTree, with roots at
                    // depth 1 and no parent id.
                    if (isroot) {
                        ZTree zTree = new ZTree(deptID, "", "[" + deptCode + "]" + deptName, "",
                                "ajax", deptCode, 1, true, true, false, true);
                        zTree.setInfo(deptID + "-" + deptCode + "-" + deptName);// 设置info字段为deptid+deptcode+deptname
                        treeList.add(zTree);
                        if ("-2".equals(firstRootId)) {
                            firstRootId = deptID;
                        }
                    } else {
                        ZTree zTree = new ZTree(deptID, pdeptID, "[" + deptCode + "]" + deptName,
                                "", "ajax", deptCode, null, true, false, false, true);
                        zTree.setInfo(deptID + "-" + deptCode + "-" + deptName);// 设置info字段为deptid+deptcode+deptname
                        treeList.add(zTree);
                    }
                }
            }
            req.addRspData("treeObj", JsonUtil.convertObject2Json(treeList));
            req.addRspData("firstRootId", firstRootId);
        } catch (BimisException e1) {
            this.getLog().logError(e1);
        } catch (Exception e) {
            log.logError(e.getMessage());
        }
    }

    /**
     * 机构查询用户同步接口（不授权）
     * 
     * @throws JDOMException
     */
    public void queryUserByDeptCodeUnFilter() throws JDOMException {
        // Lists all users of a department code without paging or privilege filtering; an empty
        // code is sent as "" rather than omitted.
        String deptcodeStr = req.getReqDataStr("deptcode");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        try {

            paramMap.put("deptcode", StringUtil.isNullOrEmpty(deptcodeStr) ? "" : deptcodeStr);

            paramMap.put("corpcode", req.getCorpcode());

            req.addRspData(
                    "userList",
                    JsonUtil.convertObject2Json(commonDao.queryByNamedSqlForList(
                            "com.valbetor.funcpub.mybatis.public.deptusermanager.queryUserByDeptCode",
                            paramMap)));

        } catch (Exception e) {
            this.getLog().logError(e);
        }

    }

    /**
     * 刷新机构的层级路径及层级深度
     * @throws Exception 
     */
    public void freshDeptOrgseq() throws Exception {
        // Rebuilds department paths and levels through OrgService and answers with the JSON value
        // true in "jsonDataStr".
        new OrgService().freshDeptOrgseq();
        addRspJsonData(req, true);
    }

    // 递归更新下级机构, 并更新orgseq
    private void recurUpdateOrgseq(PcmcDept pDept) {
        // Sets the session corpcode on pDept, which is then the parameter object for the query.
        // Each returned department gets the single-segment path ".code.", e.g. ".B02.", and the
        // same is then run with that department as the new pDept.
        pDept.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        List<PcmcDept> deptList = commonDao.getSqlSession().selectList(
                "com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcDept_for_fresh_orgseq",
                pDept);
        for (PcmcDept dept : deptList) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("orgseq", "." + dept.getDeptcode() + ".");
            param.put("deptcode", dept.getDeptcode());
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
            commonDao
                    .getSqlSession()
                    .update("com.valbetor.funcpub.mybatis.public.deptusermanager.update_dept_orgseq",
                            param);

            recurUpdateOrgseq(dept);
        }
    }

    /**
     * 通用查询获取机构列表
     * 当lookup为两级时使用
     * @Name:getPcmcDeptListJson
     * @throws JDOMException 
     * @throws BimisException 
     */
    public void getPcmcDeptListJson() throws JDOMException, BimisException {
        // Same filtering as getPcmcDeptList, but the listPage statement is called without the page
        // element, and the rows are written back through req.addRspJsonData rather than as XML
        // records.
        String pageNo = req.getReqDataStr("pageNum");//获取页号
        if(pageNo != null && !"".equals(pageNo)) {
            this.req.setReqPageNo(Integer.parseInt(pageNo));
        }

        String lookupname = req.getReqDataStr("lookupname");
        String deptcodename = "";
        if(!StringUtil.isNullOrEmpty(lookupname)){
            deptcodename = req.getReqDataStr(lookupname);
        }
        
        String pdeptid = req.getReqDataStr("pdeptid");
        
        Map<String,Object> paramMap = new HashMap<String, Object>();
        if(!StringUtil.isNullOrEmpty(deptcodename)){
            paramMap.put("deptcodename", "%" + deptcodename + "%");
        }
        if(!StringUtil.isNullOrEmpty(pdeptid) && !pdeptid.contains("{") && !pdeptid.contains("}")){
            paramMap.put("pdeptid", Long.parseLong(pdeptid));
        }
        
        OrgService org = new OrgService();
        PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator().getUserID());
        String currentDeptCode = "";
        if(deptInfo != null){
            currentDeptCode = deptInfo.getDeptcode();//当前登录用户归管机构
        }
        DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
        List<String> deptCodes = provider.queryGrantedPrivilegeData();
        if(!deptCodes.contains(currentDeptCode)){
            deptCodes.add(currentDeptCode);
        }
        List<List<String>> deptCodesl = PublicValidateUtil.splitList(deptCodes,PublicValidateUtil.SIZE);//机构数据权限按800个一组拆分
        paramMap.put("deptcodes", deptCodesl);
        paramMap.put("corpcode", req.getCorpcode());
        List<HashMap<String, Object>> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcDept_listPage", paramMap);
        req.addRspJsonData(list);
    }

    /**
     * 根据机构名称或代码获取机构列表
     * @Name:getPcmcDeptByDeptNameOrCode
     * @throws JDOMException 
     * @throws BimisException 
     */
    public void getPcmcDeptByDeptNameOrCode() throws JDOMException, BimisException {

        
        // Returns departments matching deptcdOrNa as "%text%" under the same privilege filter, as
        // a JSON list with no paging element passed to the query.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        String deptcodename = req.getReqDataStr("deptcdOrNa");
        if(!StringUtil.isNullOrEmpty(deptcodename)){
            paramMap.put("deptcodename", "%" + deptcodename + "%");
        }
        
        OrgService org = new OrgService();
        PcmcDept deptInfo = org.getDeptCodeByUserId(UserAuthenticator.currentAuthenticator().getUserID());
        String currentDeptCode = "";
        if(deptInfo != null){
            currentDeptCode = deptInfo.getDeptcode();//当前登录用户归管机构
        }
        DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
        List<String> deptCodes = provider.queryGrantedPrivilegeData();
        if(!deptCodes.contains(currentDeptCode)){
            deptCodes.add(currentDeptCode);
        }
        List<List<String>> deptCodesl = PublicValidateUtil.splitList(deptCodes,PublicValidateUtil.SIZE);//机构数据权限按800个一组拆分
        paramMap.put("deptcodes", deptCodesl);
        paramMap.put("corpcode", req.getCorpcode());
        List<HashMap<String, Object>> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.deptusermanager.queryPcmcDept_listPage", paramMap);
        req.addRspJsonData(list);
    }
    

    /**
     * 根据上级、管理员、岗位职责获取姓名
     */
     public void getuserInfoext(){
         
         // Resolves up to three user ids, from leader, manager and deptPost, to names. The ids are
         // returned as leaderName, managerName and deptPostName in one JSON object.
         try{
             String leader = req.getReqDataStr("leader");
             String manager = req.getReqDataStr("manager");
             String deptPost = req.getReqDataStr("deptPost");
    	     
    	     // The same parameter map is reused and only its "userid" is replaced for each lookup.
    	     // The first row's username is taken, and ids that are empty or unmatched leave their
    	     // key out of the JSON.
    	     HashMap<String, String> param = new HashMap<String, String>();
    	     HashMap<String, String> returnData = new HashMap<String, String>();
    	     param.put("corpcode", req.getCorpcode());
    	     if(!StringUtil.isNullOrEmpty(leader)){
    	    	 param.put("userid", leader);
    	    	 List<HashMap<String, String>> user =  commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.deptuserareautil.queryUserInfo", param);
    	    	 if(user!=null && user.size() > 0){
    	    		 returnData.put("leaderName", user.get(0).get("username"));
    	    	 }
    	     }
    	     
    	     if(!StringUtil.isNullOrEmpty(manager)){
    	    	 param.put("userid", manager);
    	    	 List<HashMap<String, String>> user =  commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.deptuserareautil.queryUserInfo", param);
    	    	 if(user!=null && user.size() > 0){
    	    		 returnData.put("managerName", user.get(0).get("username"));
    	    	 }
    	     }
    	     
    	     if(!StringUtil.isNullOrEmpty(deptPost)){
    	    	 param.put("userid", deptPost);
    	    	 List<HashMap<String, String>> user =  commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.deptuserareautil.queryUserInfo", param);
    	    	 if(user!=null && user.size() > 0){
    	    		 returnData.put("deptPostName", user.get(0).get("username"));
    	    	 }
    	     }
    	     req.addRspData("names", JsonUtil.convertObject2Json(returnData));
         }catch(Exception e){
             log.logError(e.getMessage());
         }
     }


}
