package com.valbetor.funcpub.excel.bean;

/**
 * Holder for one source-column mapping row. Every field is a String that defaults to null, with no
 * parsing or validation.
 */
public class FieldMap {   
	
	/***
	 *   SRCTABLENM	源表英文名
		SRCCOLUMNMCN	源表字段中文名
		SRCCOLUMNM	源表字段英文名
		RULE	转换规则
		PARA01	字段枚举	例：【18:后收费,19:先收费】<>07@增值费用<>30@保证金<>01@租金<>06@利息<>23@还款<>27@还款罚息<>05@费用<>22@奖励<>03@滞纳金<>02@超限费<>31@预收还款<>11@押金<>33@结算<>10@违约金<>04@罚息<>24@赎回<>29@账户调整
		PARA02	空
		PARA03	空
		PARA04	标志	治理需求、转换关系
		TYPE01	数据类型；多对一时表字段：SRCCOLUMNM##...#SRCCOLUMNM##
		STRDEPEND 	依赖规则
		ISUSEFUL	有效标志（可选值为是/否）
		REMARK	备注
		
		希望导出模板上显示以下字段
		serialnm    (以序号人工控制）
		SRCTABLENM	源表英文名
		SRCCOLUMNM	源表字段英文名
		SRCCOLUMNMCN	源表字段中文名
		DESCOLUMNM	目标字段英文名 ？？
		DESCOLUMNMCN	目标字段中文名 ？？
		RULE	转换规则
		PARA01	字段枚举
		PARA02	空
		PARA03	空
		PARA04	标志
		TYPE01	数据类型
		STRDEPEND 	依赖规则
		ISUSEFUL	有效标志
		REMARK	备注
	 ***/
	
	private String srctablenm    ;
	
	/**
	 * srccolumnmcn and srccolumnm differ only by the cn suffix. The list above pairs cn with the
	 * Chinese name.
	 */
	private String srccolumnmcn  ;
				 
	private String srccolumnm    ;
				 
	private String rule ;         
	
	/**
	 * Enumeration text is stored whole, in the form of the example above; this class does not
	 * parse it.
	 */
	private String para01  ;      
				  ;      
	private String para02  ;      
				 ;       
	private String para03  ;      
				  ;      
	private String para04  ;       	
	
	/**
	 * For many-to-one mappings, this single string holds several source column names in the ##
	 * form shown above.
	 */
	private String type01    ; 
	
	private String strdepend ; 
	
	/**
	 * Holds the text 是 or 否 rather than a boolean, so checks must compare strings.
	 */
	private String isuseful	 ;
	
	private String remark	 ;
	
	
	public String getSrctablenm() {
		return srctablenm;
	}

	public void setSrctablenm(String srctablenm) {
		this.srctablenm = srctablenm;
	}

	public String getSrccolumnm() {
		return srccolumnm;
	}

	public void setSrccolumnm(String srccolumnm) {
		this.srccolumnm = srccolumnm;
	}

	public String getSrccolumnmcn() {
		return srccolumnmcn;
	}

	public void setSrccolumnmcn(String srccolumnmcn) {
		this.srccolumnmcn = srccolumnmcn;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getPara01() {
		return para01;
	}

	public void setPara01(String para01) {
		this.para01 = para01;
	}

	public String getPara02() {
		return para02;
	}

	public void setPara02(String para02) {
		this.para02 = para02;
	}

	public String getPara03() {
		return para03;
	}

	public void setPara03(String para03) {
		this.para03 = para03;
	}

	public String getPara04() {
		return para04;
	}

	public void setPara04(String para04) {
		this.para04 = para04;
	}

	public String getType01() {
		return type01;
	}

	public void setType01(String type01) {
		this.type01 = type01;
	}

	public String getStrdepend() {
		return strdepend;
	}

	public void setStrdepend(String strdepend) {
		this.strdepend = strdepend;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIsuseful() {
		return isuseful;
	}

	public void setIsuseful(String isuseful) {
		this.isuseful = isuseful;
	}
	

	
}
