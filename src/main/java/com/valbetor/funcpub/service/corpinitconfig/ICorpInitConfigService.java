package com.valbetor.funcpub.service.corpinitconfig;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * These methods declare no checked exceptions, so implementations must handle DAO failures
 * themselves.
 */
public interface ICorpInitConfigService {
	/**
	 * 保存或更新法人初始化配置信息
	 * @param params
	 * @return void
	 */
	public void saveOrUpdateInitConfig(Map<String,Object> params);
	
	/**
	 * 删除法人初始化配置信息
	 * @param functionid
	 * @return void
	 */
	public void delInitConfig(Long functionid);	
	
	/**
	 * 分页查询法人初始配置信息
	 * @param params
	 * @param pageInfo
	 * @return List<?>
	 */
	public List<?> queryInitConfigListPage(Map<String, Object> params, Element pageInfo);
}
