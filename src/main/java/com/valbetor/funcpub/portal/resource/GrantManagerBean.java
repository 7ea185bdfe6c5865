package com.valbetor.funcpub.portal.resource;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.util.List;
import java.util.Map;

/**
 * 授权管理实现
 * 
 */
public class GrantManagerBean implements SysGrantManager {
	/**
	 * 日志类
	 */
	private static Log log = new Log(GrantManagerBean.class);

	/**
	 * 判断用户是否对某个资源有权限
	 * 
	 * @param resccd
	 *            资源代码
	 * @param userid
	 *            用户ID
	 * @param subsys
	 *            子系统编号
	 * @param resctp
	 *            资源类型
	 * @return true 权限ok；false 无权限
	 */
	@Override
	public Boolean checkUserIsGranted(String resccd, String userid, String subsys, String resctp) {
		// True only when ViewBdssResc has a row matching all four values. userid and subsys must
		// be numeric text; a parse or query failure is logged and counts as no grant.
		List list = null;
		// 查询需要的字段名的array
		Object[] paras = null;
		// 对应查询字段名的值的array
		Object[] values = null;
		try {
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			paras = new Object[] { "resccd", "userid", "subsys", "resctp" };
			values = new Object[] { resccd, Long.parseLong(userid), Long.parseLong(subsys), resctp };
			StringBuffer sqlBuf = new StringBuffer("select a from ViewBdssResc a where ");
			sqlBuf.append(" a.id.resccd = :resccd and a.id.userid = :userid ");
			sqlBuf.append(" and a.id.subsys = :subsys and a.id.resctp = :resctp ");
			// 查询结果返回
			list = commonDao.queryByHqlForList(sqlBuf.toString(), paras, values, false);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		if (list == null || list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断用户是否对某类资源有权限
	 * 
	 * @param userid
	 *            用户ID
	 * @param subsys
	 *            子系统编号
	 * @param resctp
	 *            资源类型
	 * @return true 权限ok；false 无权限
	 */
	@Override
	public Boolean checkUserIsGranted(String userid, String subsys, String resctp) {
		// Same as above without resccd, so any resource of the type counts as a grant.
		List list = null;
		// 查询需要的字段名的array
		Object[] paras = null;
		// 对应查询字段名的值的array
		Object[] values = null;
		try {
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			paras = new Object[] { "userid", "subsys", "resctp" };
			values = new Object[] { Long.parseLong(userid), Long.parseLong(subsys), resctp };
			StringBuffer sqlBuf = new StringBuffer("select a from ViewBdssResc a where ");
			sqlBuf.append(" a.id.userid = :userid and a.id.subsys = :subsys and a.id.resctp = :resctp ");
			// 查询结果返回
			list = commonDao.queryByHqlForList(sqlBuf.toString(), paras, values, false);
		} catch (Exception e) {
			log.logError(e.toString());
		}
		if (list == null || list.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取所有拥有某资源权限的用户号
	 * 
	 * @param resccd
	 *            资源代码
	 * @return 返回拥有某资源权限的用户号列表
	 */
	@Override
	public List<Long> getGrantUsers(String resccd) {
		
		return null;
	}

	/**
	 * 获取多个用户的功能资源
	 * 
	 * @param userids
	 *            用户ID数组
	 * @return 返回各用户的功能资源列表
	 */
	@Override
	public Map<String, List<Map>> getResources(String[] userids) {
		
		return null;
	}

	/**
	 * 获取指定用户的功能资源
	 * 
	 * @param userid
	 *            用户ID
	 * @return 返回该用户的功能资源列表
	 */
	@Override
	public List<Map> getResources(String userid) {
		
		return null;
	}
}
