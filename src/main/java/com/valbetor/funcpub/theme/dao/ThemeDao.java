package com.valbetor.funcpub.theme.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.Map;

public class ThemeDao {

	CommonDao commonDao = null;
	
	/**SQL命名空间*/
	String nameSpace = "com.valbetor.funcpub.mybatis.public.theme.";

	/**
	 * 构造函数
	 * @param commonDao
	 */
	public ThemeDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	/**
	 * 修改
	 * @param param 主题信息
	 * @throws BimisException 异常
	 */
	public void update(Map<String, Object> param) throws BimisException {

		// Runs the named statement "com.valbetor.funcpub.mybatis.public.theme.update" with param as
		// its arguments.
		commonDao.updateByNamedSql(nameSpace + "update", param);
	}

}
