/*
 * Holds three private string query fields; no accessors are declared.
 */
package com.valbetor.funcpub.portal.resource;

/**
 * 查询参数
 */
public class ResQueryParam {
	
	private String resctp;
	
	private String scgptp;       
	
	private String privtp;

}
