/*
 * Value-type codes for system parameters; rows typed P are stored encrypted.
 */
package com.valbetor.funcpub.portal.para.syspara;

public enum SysParaType {
	/**
	 * 加密类型参数.
	 */
    P,
    /**
     * 普通类型参数.
     */
    C,
    /**
     * 日期类型参数.
     */
    D,    
    /**
     * 数值类型参数.
     */
    N
    ;
}
