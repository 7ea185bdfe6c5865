/*
 * Implements the role-keyed query methods of PrivilegeService and the lookup of a user's privilege
 * codes on top of four abstract role hooks. It leaves the user-keyed, all-items, tree, grant and
 * revoke operations to subclasses. The role queries first check the grant mode in the shared
 * PrivilegeConfig and refuse user-granted types. They then send the call to the paged or the
 * unpaged hook, depending on whether a Pager was given. config, the helper built from it and
 * commonDao are protected fields that subclasses read.
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHelper;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PrivilegeService的抽象实现类。
 * <p/>
 * <p>其中实现了{@link PrivilegeService#queryGrantedPrivilegeData(String)}方法
 * 实现思路：<br>
 * 首先判断当前用户是否为系统管理员，如果是则取系统的所有权限，否则，取当前用户所拥有的权限。</p>
 * <p/>
 * <p>本实现类为抽象类，未实现权限添加/删除操作。</p>
 */
public abstract class AbstractPrivilegeService implements PrivilegeService {
    /**
     * 权限配置对象。
     */
    protected PrivilegeConfig config;
    /**
     * 权限配置帮助类。
     */
    protected PrivilegeConfigHelper helper;
    /**
     * CommonDao对象，数据库操作对象。
     */
    protected CommonDao commonDao;

    /**
     * 构造函数。
     *
     * @param config 权限配置类
     */
    protected AbstractPrivilegeService(PrivilegeConfig config) {
        // helper is built from this same config, so both see one subsystem and privilege type for
        // the whole life of the object.
        this.config = config;
        this.helper = new PrivilegeConfigHelper(config);
        this.commonDao = new CommonDao();
    }

    @Override
    public List<PrivilegeData> getPrivilegeDataList(PrivilegeData data,
                                                    Long roleid) throws BimisException {
        // A null pager makes getPrivilegeDataListPage take its unpaged branch, so the two public
        // forms share one guard.
        return this.getPrivilegeDataListPage(data, roleid, null);
    }

    @Override
    public List<PrivilegeData> getPrivilegeDataListPage(PrivilegeData data,
                                                        Long roleid, Pager pager) throws BimisException {
        String privGrant = this.config.getPrivGrant();

        // The check throws an unchecked RuntimeException, not BimisException, so callers that
        // catch only BimisException will not see it.
        if (GRANT_USER.equals(privGrant)) {
            throw new RuntimeException("子系统[" + this.config.getSubsysCode() + "]下"
                    + "权限类型为[" + this.config.getPrivType() + "]的授权方式为用户授权！");
        }

        // Only a non-null pager selects the paged hook; the unpaged hook is given no paging
        // information at all.
        if (pager != null) {
            return this.getRoleGrantedPrivilegeDataListPage(data, roleid, pager);
        } else {
            return this.getRoleGrantedPrivilegeDataList(data, roleid);
        }
    }

    @Override
    public List<PrivilegeData> getUnPrivilegeDataList(PrivilegeData data,
                                                      Long roleid) throws BimisException {
        return this.getUnPrivilegeDataListPage(data, roleid, null);
    }

    @Override
    public List<PrivilegeData> getUnPrivilegeDataListPage(PrivilegeData data,
                                                            Long roleid, Pager pager) throws BimisException {
        String privGrant = this.config.getPrivGrant();

        // Same grant-mode check as in getPrivilegeDataListPage, applied before choosing the paged
        // or unpaged hook.
        if (GRANT_USER.equals(privGrant)) {
            throw new RuntimeException("子系统[" + this.config.getSubsysCode() + "]下"
                    + "权限类型为[" + this.config.getPrivType() + "]的授权方式为角色授权！");
        }
        if (pager != null) {
            return this.getRoleUnGrantedPrivilegeDataListPage(data, roleid, pager);
        } else {
            return this.getRoleUnGrantedPrivilegeDataList(data, roleid);
        }
    }

    @Override
    public List<String> queryGrantedPrivilegeData(String userCode) throws BimisException {
        PublicCommonDao pcDao = new PublicCommonDao();
        //判断是否为系统管理员
        boolean isSystemAdmin = pcDao.isSystemAdmin(this.config.getSubsysCode(), userCode);
        List<PrivilegeData> dataList = null;

        // A HashSet collapses duplicate privilege codes. The returned list therefore follows the
        // set's iteration order, not the order of the query rows.
        Set<String> privcdSet = new HashSet<String>();
        PrivilegeData data = new PrivilegeData();
        data.setSubsysCode(this.config.getSubsysCode());
        data.setPrivType(this.config.getPrivType());

        // A system administrator gets every item of this subsystem and type; anyone else gets only
        // the items found for the given user code.
        if (isSystemAdmin) {
            dataList = this.getAllPrivilegeDataList(data);
        } else {
            dataList = this.getPrivilegeDataList(data, userCode);
        }

        for (PrivilegeData pd : dataList) {
            privcdSet.add(pd.getPrivCode());
        }
        return new ArrayList<String>(privcdSet);
    }

    /**
     * 获取角色所拥有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。
     *
     * @param data 查询条件
     * @param roleid 角色。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    public abstract List<PrivilegeData> getRoleGrantedPrivilegeDataList(PrivilegeData data, Long roleid)
            throws BimisException;

    /**
     * 获取角色所拥有的某权限类型的权限（分页），如菜单权限、产品权限、资源权限等等。
     *
     * @param data 查询条件
     * @param roleid 角色。
     * @param pager   分页信息。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    public abstract List<PrivilegeData> getRoleGrantedPrivilegeDataListPage(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException;

    /**
     * 获取角色没有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。
     *
     * @param data 查询条件
     * @param roleid 角色。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    public abstract List<PrivilegeData> getRoleUnGrantedPrivilegeDataList(PrivilegeData data, Long roleid)
            throws BimisException;

    /**
     * 获取角色没有的某权限类型的权限（分页），如菜单权限、产品权限、资源权限等等。
     *
     * @param data 查询条件
     * @param roleid 角色。
     * @param pager    分页信息。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    public abstract List<PrivilegeData> getRoleUnGrantedPrivilegeDataListPage(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException;

}
