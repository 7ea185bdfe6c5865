package com.valbetor.funcpub.privilege.service;

import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.jraf.BimisException;

import java.util.List;

/**
 * 权限项服务接口。
 * <p/>
 * <p>定义以下种服务：<br>
 * 查询接口：<br>
 * &nbsp;&nbsp;1、获取所有权限;<br>
 * &nbsp;&nbsp;2、获取某用户所拥有的某权限类型的权限，如菜单权限、产品权限、资源权限等等;<br>
 * &nbsp;&nbsp;3、获取某用户没有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。<br>
 * &nbsp;&nbsp;4、获取用户所具有的所有权限代码列表。用户指定了权限类型，则返回对应权限类型下的权限编号列表。<br>
 * 授权接口：<br>
 * &nbsp;&nbsp;1、给某用户加一组权限，如给用户加一组某种权限类型的权限;<br>
 * &nbsp;&nbsp;2、给某组用户加一组权限，如给用户加一组某种权限类型的权限;<br>
 * &nbsp;&nbsp;3、从某用户删除一些权限;<br>
 * &nbsp;&nbsp;4、从某用户组删除一些权限。<br>
 * 其他方法：<br>
 * &nbsp;&nbsp;1、是否有某一权限。</p>
 */
public interface PrivilegeService {
    /**
     * 用户授权。
     */
    String GRANT_USER = "user";

    /**
     * 角色授权。
     */
    String GRANT_ROLE = "role";

    /**
     * 获取所有权限。
     *
     * @param data 查询条件
     * @return 所有的权限项。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getAllPrivilegeDataList(PrivilegeData data) throws BimisException;

    /**
     * 获取所有权限（分页）。
     *
     * @param data  查询条件
     * @param pager 分页信息。
     * @return 所有的权限项。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getAllPrivilegeDataListPage(PrivilegeData data, Pager pager) throws BimisException;

    /**
     * 获取用户所拥有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。
     *
     * @param data     查询条件
     * @param userCode 用户。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getPrivilegeDataList(PrivilegeData data, String userCode) throws BimisException;

    /**
     * 获取用户所拥有的某权限类型的权限（分页），如菜单权限、产品权限、资源权限等等。
     *
     * @param data     查询条件
     * @param userCode 用户。
     * @param pager    分页信息。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getPrivilegeDataListPage(PrivilegeData data, String userCode, Pager pager)
            throws BimisException;

    /**
     * 获取某角色所拥有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。
     *
     * @param data   查询条件
     * @param roleid 角色。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getPrivilegeDataList(PrivilegeData data, Long roleid) throws BimisException;

    /**
     * 获取某角色所拥有的某权限类型的权限（分页），如菜单权限、产品权限、资源权限等等。
     *
     * @param data   查询条件
     * @param roleid 角色。
     * @param pager  分页信息。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getPrivilegeDataListPage(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException;

    /**
     * 获取用户没有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。
     *
     * @param data     查询条件
     * @param userCode 用户。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getUnPrivilegeDataList(PrivilegeData data, String userCode) throws BimisException;

    /**
     * 获取用户没有的某权限类型的权限（分页），如菜单权限、产品权限、资源权限等等。
     *
     * @param data     查询条件
     * @param userCode 用户。
     * @param pager    分页信息。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getUnPrivilegeDataListPage(PrivilegeData data, String userCode, Pager pager)
            throws BimisException;

    /**
     * 获取角色没有的某权限类型的权限，如菜单权限、产品权限、资源权限等等。
     *
     * @param data   查询条件
     * @param roleid 角色。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getUnPrivilegeDataList(PrivilegeData data, Long roleid) throws BimisException;

    /**
     * 获取角色没有的某权限类型的权限（分页），如菜单权限、产品权限、资源权限等等。
     *
     * @param data   查询条件
     * @param roleid 角色。
     * @param pager  分页信息。
     * @return 权限项列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> getUnPrivilegeDataListPage(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException;

    /**
     * 返回用户所具有的所有权限代码列表。用户指定了权限类型，则返回对应权限类型下的权限编号列表。
     *
     * @param userCode 用户ID。
     * @return 权限编号列表。
     * @throws BimisException 执行过程中出现异常。
     */
    List<String> queryGrantedPrivilegeData(String userCode) throws BimisException;

    /**
     * 给用户、角色增加一组权限。
     *
     * @param dataList 要添加的权限，包含本次授权的权限类型等信息。
     * @param target   要授权对象。
     * @throws BimisException 执行过程中出现异常。
     */
    void grantPrivilege(List<PrivilegeData> dataList, Object target) throws BimisException;

    /**
     * 给用户、角色增加一组权限。
     *
     * @param data    要添加的权限，包含本次授权的权限类型等信息。
     * @param targets 要授权对象列表。
     * @throws BimisException 执行过程中出现异常。
     */
    void grantPrivilege(PrivilegeData data, List<?> targets) throws BimisException;


    /**
     * 给用户、角色删除一组权限。
     *
     * @param dataList 要删除的权限，包含本次授权的权限类型等信息。
     * @param target   要删除对象。
     * @throws BimisException 执行过程中出现异常。
     */
    void revokePrivilege(List<PrivilegeData> dataList, Object target) throws BimisException;

    /**
     * 给用户、角色删除一组权限。
     *
     * @param data    要删除的权限，包含本次授权的权限类型等信息。
     * @param targets 要删除对象列表。
     * @throws BimisException 执行过程中出现异常。
     */
    void revokePrivilege(PrivilegeData data, List<?> targets) throws BimisException;

    /**
     * 是否有某一权限。
     *
     * @param data   权限信息
     * @param action 操作的权限代码。
     * @return 是否允许进行此操作。
     * @throws BimisException 执行过程中出现异常。
     */
    boolean isPermited(PrivilegeData data, String action) throws BimisException;
    
    /**
     * 查询角色已授权数据(树形结构)。
     *
     * @param data   查询条件
     * @param roleid 角色ID
     * @param pager  分页信息。
     * @return 权限项列表。
     * 
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> queryGrantedPrivilegeRoleTag(PrivilegeData data, Long roleid, Pager pager)
            throws BimisException;
    /**
     * 查询用户已授权数据(树形结构)。
     *
     * @param data     查询条件
     * @param userCode 用户编码
     * @param pager    分页信息。
     * @return 权限项列表。
     * 
     * @throws BimisException 执行过程中出现异常。
     */
    List<PrivilegeData> queryGrantedPrivilegeUserTag(PrivilegeData data, String userCode, Pager pager)
            throws BimisException;
}
