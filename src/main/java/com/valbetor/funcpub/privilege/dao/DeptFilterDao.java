/*
 * Queries resources limited to the current user's corporation code through one named statement,
 * with or without paging. Callers can wrap calls in the begin/commit/rollback methods, which
 * forward to the same CommonDao. The no-arg constructor creates its own CommonDao, while the other
 * uses one supplied by the caller.
 */
package com.valbetor.funcpub.privilege.dao;

import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PagerUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 具备分行级部门过滤功能的DAO
 */
public class DeptFilterDao{
	private Log log = new Log(PrivilegeDao.class);

	private CommonDao commonDao;
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.privilegefilterdept.";

	public DeptFilterDao() {
		commonDao = new CommonDao();
	}

	public DeptFilterDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	public void rollbackTransaction() {
		commonDao.rollBack();
	}

	/**
	 * 按当前用户的法人代码查询权限资源列表
	 * 
	 * @param params
	 *            查询条件
	 * @param pager
	 *            分页信息，为null时不分页
	 * @return 权限资源列表
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	public List<PrivilegeData> filterDisableResource(Map<String, Object> params,
			Pager pager) throws BimisException {
		// A null map is replaced with a new one; otherwise the caller's own map is changed in
		// place by the put below.
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		// Any corpcode the caller put in the map is replaced with the logged-in user's value, so
		// results always follow the current user.
		params.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PrivilegeData> dataList = null;
		// Both branches run the same statement. With a pager, the page element built from it
		// limits the rows, and the total count is read from commonDao right after the paged query
		// and stored on the pager.
		if (pager != null) {
			Element pageEle = PagerUtil.createPageElement(pager);
			dataList = commonDao.queryByNamedSqlForListWithPage(NAMESPACE
							+ "ableResourcelistPage", pageEle, params);
			pager.setRecordCount(commonDao.getRecordCount());
		} else {
			dataList = commonDao.queryByNamedSqlForList(NAMESPACE
					+ "ableResourcelistPage", params);
		}
		return dataList;
	}
}
