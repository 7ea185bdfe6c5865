/*
 * Handles organization (机构) records and works out which organizations a user may see. Instance
 * methods pass through to an OrganizationDao chosen by the constructor, and getOrganization turns
 * an org code plus corp code into at most one Organization. The static methods use OrgService to
 * resolve the user and department records. getUserOrganizations joins the user's granted
 * department codes with the user's own department, maps each department to its org code, and loads
 * each distinct organization. getOwnerOrganization follows only the user's own department. Lookup
 * failures are logged and become null or an empty list, while getPcmcDept and the write methods
 * throw BimisException instead.
 */
package com.valbetor.funcpub.service.organization;

import com.valbetor.funcpub.dao.organization.OrganizationDao;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.pojo.organization.Organization;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.privilege.provider.DepartmentPrivilegeServiceProvider;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * 机构信息Service
 */
public class OrganizationService {
    /** 机构信息Dao */
    private OrganizationDao orgDao;

    /** 日志输出类 */
    private static Log log = new Log(OrganizationService.class);

    /**
     * 构造函数
     */
    public OrganizationService() {
        this.orgDao = new OrganizationDao();
    }

    /**
     * @param commonDao CommonDao
     */
    public OrganizationService(CommonDao commonDao) {
        this.orgDao = new OrganizationDao(commonDao);
    }

    /**
     * @param session 系统会话信息
     */
    public OrganizationService(JrafSession session) {
        this.orgDao = new OrganizationDao(session);
    }

    /**
     * Grid查询
     *
     * @param org 机构信息
     * @param pager 页信息
     * @return 页信息下的查询结果
     */
    public Element query(Organization org, Element pager) {
        return orgDao.query(org, pager);
    }

    /**
     * @param org 机构信息
     * @param pager 页信息
     * @return List<Organization> 机构列表
     * @throws BimisException 异常
     */
    public List<Organization> queryForList(Organization org, Element pager)
            throws BimisException {
        return orgDao.queryForList(org, pager);
    }

    /**
     * 获取机构信息
     *
     * @param orgcode 机构代码
     * @param corpcode 法人代码
     * @return Organization 正常返回Organization对象 其他返回null
     */
    public Organization getOrganization(String orgcode, String corpcode) {
        try {
            // Throwing here sends the blank-argument case into the catch below, so callers get
            // null plus an error log rather than an exception.
            if (StringUtil.isNullOrEmpty(orgcode, corpcode)) {
                throw new BimisException("-1", "参数不能为空！");
            }
            Organization org = new Organization();
            org.setCorpcode(corpcode);
            org.setOrgcode(orgcode);
            // No pager is passed, and only the first row is returned, so if several rows match,
            // which one comes back depends on the DAO's ordering.
            List<Organization> orgs = queryForList(org, null);
            if (orgs == null || orgs.isEmpty()) {
                return null;
            } else {
                return orgs.get(0);
            }
        } catch (BimisException e) {
            log.logError("获取组织错误！", e);
            return null;
        }
    }

    /**
     * 增加机构
     *
     * @param org 机构信息
     * @throws BimisException 异常
     */
    public void add(Organization org) throws BimisException {
        orgDao.add(org);
    }

    /**
     * 删除机构
     *
     * @param org 机构信息
     * @throws BimisException 异常
     */
    public void delete(Organization org) throws BimisException {
        orgDao.delete(org);
    }

    /**
     * 更新机构
     *
     * @param org 机构信息
     * @throws BimisException 异常
     */
    public void update(Organization org) throws BimisException {
        orgDao.update(org);
    }

    /**
     * 判断信息是否存在
     *
     * @param org 检索参数
     * @return boolean 存在返回true, 不存在返回false
     */
    public boolean isExist(Organization org) {
        return orgDao.isExist(org);
    }

    /**
     * 批量删除机构信息
     *
     * @param orgs 机构信息List
     * @throws BimisException 异常
     */
    public void delete(List<Organization> orgs) throws BimisException {
        try {
            // All deletes share one transaction. If any delete fails, rollBack also undoes the
            // earlier deletes in the batch, and the error is rethrown wrapped. An empty list just
            // begins and commits with no work.
            orgDao.beginTransaction();
            for (Organization org : orgs) {
                orgDao.delete(org);
            }
            orgDao.commitTrasaction();
        } catch (BimisException e) {
            orgDao.rollBack();
            throw new BimisException("批量删除错误！", e);
        }
    }

    /**
     * 查询登录用户所有组织
     *
     * @param usercode 用户代码
     * @param corpcode 法人代码
     * @return List<Organization> 组织List
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static List<Organization> getUserOrganizations(String usercode,
                                                          String corpcode) {
        List<Organization> orgs = new ArrayList<Organization>();
        try {
            DepartmentPrivilegeServiceProvider provider = new DepartmentPrivilegeServiceProvider();
            // This list is changed below: the user's own department code may be appended to it.
            List<String> deptCodes = provider.queryGrantedPrivilegeData(usercode);
            Set<String> orgcodes = new HashSet<String>();
            OrgService myService = new OrgService();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("usercode", usercode);
            param.put("corpcode", corpcode);
            List<PcmcUser> userList = myService.getPcmcUserIgnoreDisable(param);
            // The user must resolve to exactly one row. Zero or several rows throw, and the outer
            // catch turns that into an empty result.
            if (userList == null || userList.size() < 1) {
                throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，用户不存在！");
            } else if (userList.size() > 1) {
                throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，返回多条数据！");
            }

            param.clear();
            param.put("deptid", userList.get(0).getDeptId());
            PcmcDept owerDept = null;
            try {
                // getPcmcDept throws unless the department id gives exactly one department with an
                // org code. That failure is only logged, owerDept stays null, and the user's own
                // department is then simply not added.
                owerDept = getPcmcDept(param);
            } catch (BimisException e) {
                log.logError(e);
            }
            // Appending the owner department means the user's own organization is included even
            // without an explicit grant. The contains check keeps the code from being listed
            // twice.
            if (owerDept != null && !deptCodes.contains(owerDept.getDeptcode())) {
                deptCodes.add(owerDept.getDeptcode());
            }
            PcmcDept dept = null;
            for (String deptcode : deptCodes) {
                param.clear();
                param.put("deptcode", deptcode);
                param.put("corpcode", corpcode);
                // getPcmcDept throws instead of returning null when a code has no single
                // department with an org code. Such a code is logged and skipped, so the other
                // granted codes still count.
                try {
                    dept = getPcmcDept(param);
                } catch (BimisException e) {
                    log.logError(e);
                    continue;
                }
                // Org codes are collected in a Set so that several departments under one
                // organization give a single lookup. For example, departments D1 and D2 that both
                // carry org O1 produce one getOrganization call.
                if (dept != null && !StringUtil.isNullOrEmpty(dept.getOrgcode())) {
                    orgcodes.add(dept.getOrgcode());
                }
            }
            // getOrganization catches its own errors and returns null for a missing organization,
            // so such codes are skipped. Results follow HashSet iteration order, not grant order.
            OrganizationService orgService = new OrganizationService();
            Organization org = null;
            for (String orgcode : orgcodes) {
                org = orgService.getOrganization(orgcode, corpcode);
                if (org != null) {
                    orgs.add(org);
                }
            }
        } catch (BimisException e) {
            // Every BimisException that reaches here is raised before the first add, so the caller
            // receives an empty list rather than a partial one.
            log.logError("查询登录用户(" + usercode + ")所有组织编码错误！", e);
        }
        return orgs;
    }

    /**
     * 根据map参数表查询部门信息
     *
     * @param param map参数表
     * @return PcmcDept 部门信息
     * @throws BimisException 异常
     */
    @SuppressWarnings("rawtypes")
    public static PcmcDept getPcmcDept(Map<String, Object> param)
            throws BimisException {
        // The filter comes entirely from the map keys that callers put in: deptid alone, or
        // deptcode with corpcode. The result must be exactly one department with a non-empty org
        // code, and each failure gets its own message.
        OrgService myService = new OrgService();
        List<PcmcDept> deptList = myService.getPcmcDeptIgnoreDisable(param);
        if (deptList == null || deptList.isEmpty()) {
            throw new BimisException("-1", "查询部门错误，找不到所属部门！");
        } else if (deptList.size() > 1) {
            throw new BimisException("-1", "查询部门返回多条部门信息！");
        } else {
            if (StringUtil.isNullOrEmpty(deptList.get(0).getOrgcode())) {
                throw new BimisException("-1", "查询部门错误，未配置法人机构！");
            } else {
                return deptList.get(0);
            }
        }
    }

    /**
     * 获取用户所属机构信息
     *
     * @param usercode 用户代码
     * @param corpcode 法人代码
     * @return Organization 机构信息
     */
    public static Organization getOwnerOrganization(String usercode,
                                              String corpcode) {
        try {
            // This repeats the checks of getPcmcDept inline so that every message names the user.
            // corpcode filters the user and the final organization lookup, but not the department
            // lookup.
            OrgService orgService = new OrgService();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("usercode", usercode);
            param.put("corpcode", corpcode);
            List<PcmcUser> userList = orgService.getPcmcUserIgnoreDisable(param);
            if (userList == null || userList.size() < 1) {
                throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，用户不存在！");
            } else if (userList.size() > 1) {
                throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，返回多条数据！");
            }
            param.clear();
            param.put("deptid", userList.get(0).getDeptId());
            List<PcmcDept> deptList = orgService.getPcmcDeptIgnoreDisable(param);
            if (deptList == null || deptList.isEmpty()) {
                throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，找不到所属部门！");
            } else if (deptList.size() > 1) {
                throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，返回多条部门信息！");
            } else {
                if (StringUtil.isNullOrEmpty(deptList.get(0).getOrgcode())) {
                    throw new BimisException("-1", "查询用户(" + usercode + ")所属法人机构错误，未配置法人机构！");
                } else {
                    // This can still return null if no organization matches the department's org
                    // code, because getOrganization returns null then.
                    return new OrganizationService().getOrganization(deptList.get(0).getOrgcode(),
                            corpcode);
                }
            }
        } catch (BimisException e) {
            log.logError(e);
            return null;
        }
    }
}
