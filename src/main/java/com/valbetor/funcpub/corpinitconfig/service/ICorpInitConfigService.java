package com.valbetor.funcpub.corpinitconfig.service;

import com.valbetor.jraf.BimisException;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 法人初始化信息服务接口.<br>
 **/
public interface ICorpInitConfigService {
	/**
	 * 保存配置信息.
	 * 
	 * @param params
	 * @throws BimisException
	 *             提示错误信息
	 **/
	void saveOrUpdateInitConfig(final Map<String, Object> params)
			throws BimisException;

	/**
	 * 删除初始化配置信息.
	 * 
	 * @param functionIds
	 *            法人初始化
	 * @throws BimisException
	 *             提示错误信息
	 **/
	void delInitConfig(final List<String> functionIds) throws BimisException;

	/**
	 * 查询初始化配置信息.
	 * 
	 * @param params
	 * @throws BimisException
	 *             提示错误信息
	 * @return Element List数据
	 **/
	Element queryInitConfigListPage(final Map<String, Object> params,
			final Element pageInfo) throws BimisException;
	
	/**
	 * 查询法人初始化单个信息.
	 * 
	 * @param functionid
	 * @return Element查询的单个结果
	 **/
	Element getCorpInitConfig(final Long functionid);
}
