package com.valbetor.funcpub.corp.service;

import java.util.List;
import java.util.Map;

/**
 * 法人相关信息服务接口.<br>
 **/
public interface ICorpService {
	/**
	 * 查询法人信息.
	 * 
	 * @param param 参数
	 * @return 法人列表信息
	 **/
	List<Map<String, Object>> queryCorpration(Map<String, Object> param);

	/**
	 * 保存法人的LOGO文件.
	 * 
	 * @param corpCode 法人机构代码
	 * @return 保存的文件路径
	 * 
	 **/
	String saveIndexLogoToFile(String corpCode);
	
	/**
	 * 初始化法人的缺省数据.
	 * 
	 * @param corpCode 法人机构代码
	 * @param dataType 数据类型
	 **/
	void initDefaultCorpData(String corpCode, int dataType);
}
