/*
 * Names the six operation kinds a data privilege can cover.
 */
package com.valbetor.funcpub.privilege.mybatis.bean;

/**
 *  数据权限 — 操作权限
 */
public enum ActionType {
	add,read,update,delete, transfer,share;
}
