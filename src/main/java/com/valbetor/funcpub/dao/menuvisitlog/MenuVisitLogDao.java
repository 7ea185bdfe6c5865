/*
 * Reads and writes menu visit log rows through named statements in the menuvisitlog namespace. The
 * paged query runs on the instance's commonDao, while the insert is static and builds a fresh
 * CommonDao of its own rather than using any instance's.
 */
package com.valbetor.funcpub.dao.menuvisitlog;

import com.valbetor.funcpub.pojo.menuvisitlog.MenuVisitLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.Map;

import org.jdom.Element;

/**
 * 
 *<p>
 * Description:菜单功能信息
 * </p>
 */
public class MenuVisitLogDao {
	private CommonDao commonDao = null;
	private final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.menuvisitlog.";

	public MenuVisitLogDao() {
		commonDao = new CommonDao();
	}

	public MenuVisitLogDao(final CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * 菜单访问日志表插入方法
	 * 
	 * @param menuVisitLog
	 *            菜单访问日志表实体
	 * @throws BimisException
	 *             BIMIS异常类
	 */
	public static void insertMenuVisitLog(final MenuVisitLog menuVisitLog)
			throws BimisException {

		// The statement id is written out in full here because a static method cannot read the
		// instance field NAMESPACE.
		new CommonDao().insertByNamedSql("com.valbetor.funcpub.mybatis.public.menuvisitlog.insertMenuVisitLog",
				menuVisitLog);
	}

	/**
	 * 分页查询SQL定义: 菜单访问日志
	 * 
	 * @param param
	 *            查询条件
	 * @param pager
	 *            分页对象
	 * @return 返回查询结果
	 */
	public Element queryMenuVisitLog(final Map<String, Object> param,
			final Element pager) {
		// The pager element carries the paging settings, and the page of rows comes back as a JDOM
		// Element.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE
				+ "queryMenuVisitLoglistPage", pager, param);
	}

}
