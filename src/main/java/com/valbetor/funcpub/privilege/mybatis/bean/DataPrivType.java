/*
 * Per-operation privilege keys; isRead's name is used as a key into privilege row maps.
 */
package com.valbetor.funcpub.privilege.mybatis.bean;

/**
 *  数据权限 — 操作权限
 */
public enum DataPrivType {
	isInsert, isRead, isUpdate, isDelete,isTransfer,isShare;
}
