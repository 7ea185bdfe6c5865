package com.valbetor.funcpub.privilege;

/**
 * 权限被授予者（用户或角色），PrivilegeDao的授权查询逐行返回
 */
public class PrivilegeAssignee {

}
