/*
 * Maps stored privilege-level codes "0" to "5" onto constants, from no access through user and
 * department scopes to the widest scope.
 */
package com.valbetor.funcpub.privilege.mybatis.bean;

/**
 *  数据权限 — 权限类型
 */
public enum DataPrivVal {
	UN_CHECK("0"),    // 未授权
	USER("1"),         // 仅当前用户
	BUSS_DEPT("2"),    // 管理部门数据(含业务部门)
    UPPER_LOWER_DEPT("3"),  // 管理部门数据(含上下级业务部门)
    ORG("4"),                    //   机构数据
    ORGANIZATION("5");   // 行内
	
	private final String value;
    private DataPrivVal(String val){
        value=val;
    }
    
    public String getValue(){
        return value;
    }
    
    /**
     * Linear scan over values(); a null or unmatched code throws IllegalArgumentException instead
     * of returning null.
     */
    public static DataPrivVal getType(String value) {
	    for (DataPrivVal type:DataPrivVal.values()) {
	      if (type.value.equals(value)) {
	        return type;
	      }
	    }
	    throw new IllegalArgumentException("未知枚举类型！");
    }
}
