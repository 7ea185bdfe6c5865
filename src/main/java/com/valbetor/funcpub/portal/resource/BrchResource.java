/*
 * Supplies department data permissions. All PcmcDept rows are loaded into a DeptTreeHelper, and
 * each department's subtree and leaf list are cached in static maps keyed by deptid.
 * getResourceList returns the whole tree, or, when permission is active, the union of the user's
 * department subtree, each role's department subtree and departments granted through type "1"
 * resource rows. getDataPriv maps that list to PrivDataBean pairs keyed by deptid or deptcode.
 * refresh rebuilds the caches and inserts resource rows for departments that have none yet.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.bimis.pcmc.db.PcmcDept;
import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserRole;
import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.bimis.pcmc.util.DeptTreeHelper;
import com.valbetor.bimis.pcmc.util.DeptTreeNode;
import com.valbetor.funcpub.portal.resource.bean.SysResourseBaen;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every instance shares the static tree, caches and lock, so init on any instance resets the
 * caches that all other instances see.
 */
public class BrchResource extends AbstractResource {
	/**
	 * 日志输出类
	 */
	private static Log log = new Log(BrchResource.class.getName());
	/**
	 * 机构缓存
	 */
	private static Map<Long, ArrayList<DeptTreeNode>> deptMap;
	/**
	 * 末级机构缓存
	 */
	private static Map<Long, ArrayList<DeptTreeNode>> leafMap;
	/**
	 * 构建树工具
	 */
	private static DeptTreeHelper deptTreeHelper;
	/**
	 * 是否初始化
	 */
	private static boolean isInit = false;
	/**
	 * 互斥标志
	 */
	private static byte lock[] = new byte[0];

	/**
	 * 根据需求，重新刷新数据权限的对象
	 */
	@Override
	public void refresh() {
		// Reloads the tree and clears both caches first, so departments added since the last load
		// also appear in later lookups.
		init();
		// 同步更新数据库表中机构权限
		CommonDao commonDao = null;
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			// The list is fetched before the transaction begins. Each returned department becomes
			// one type "1" row on subsystem 1, coded by its deptid; for example deptid 42 gives
			// resccd "42".
			List<PcmcDept> deptList = commonDao.queryByNamedSqlForList("queryDeptNotInResc", null);
			commonDao.beginTransaction();
			for (PcmcDept dept : deptList) {
				SysResourseBaen resc = new SysResourseBaen();
				resc.setBegndt(new Date());
				resc.setSubsys(new Long(1));
				resc.setResccd(String.valueOf(dept.getDeptid()));
				resc.setResctp("1");
				resc.setRescna(dept.getDeptname());
				commonDao.save(resc);
			}
			commonDao.commitTransaction();
		} catch (BimisException e) {
			// A failed save rolls back every row inserted in this refresh. The error is only
			// logged and is not rethrown.
			commonDao.rollBack();
			log.logError(e.getMessage());
		}
	}

	/**
	 * 构造函数
	 */
	public BrchResource() {
		// 初始化数据权限资源
		if (!isInit) {
			// Only constructions made while isInit is false load the tree; later instances reuse
			// the static caches.
			init();
		}
	}

	/**
	 * 初始化数据权限资源
	 */
	@Override
	public void init() {
		// Holding lock keeps getSubDeptList, which synchronizes on the same lock, from reading
		// caches in the middle of a rebuild.
		synchronized (lock) {
			// 初始化
			isInit = false;
			// 获取所有机构
			deptTreeHelper = new DeptTreeHelper(this.getDeptList());
			// 初始化机构缓存
			deptMap = new HashMap<Long, ArrayList<DeptTreeNode>>();
			// 初始化末级机构缓存
			leafMap = new HashMap<Long, ArrayList<DeptTreeNode>>();
			isInit = true;
		}
	}

	/**
	 * 获取有权限的资源列表 数组或列表
	 * 
	 * @return 返回有权限的资源列表对象
	 */
	@Override
	public List<?> getResourceList() {
		// When permission is not active, because it is switched off, the user is a super user or
		// hasStartPriv is false, every department is returned.
		if (hasDataStart()) {
			return getAuthDeptList();
		} else {
			return getAllDeptList();
		}
	}

	/**
	 * 获取全部资源 数组或列表
	 * 
	 * @return 返回全部资源对象
	 */
	@Override
	public List<?> getAllResourceList() {
		return getAllDeptList();
	}

	/**
	 * 获取全部机构列表 列表
	 * 
	 * @return 返回全部机构列表对象
	 */
	private List<?> getDeptList() {
		CommonDao commonDao = null;
		String hql = "";
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			hql = "from PcmcDept u order by u.deptcode";
			// Departments are ordered by deptcode. On failure the error is logged, null is
			// returned, and init passes that null to DeptTreeHelper.
			return commonDao.queryByHqlForList(hql, null, null, false);
		} catch (Exception e) {
			log.logError(e);
			return null;
		}
	}

	/**
	 * 获取PrivDataBean的列表
	 * 
	 * @return 返回PrivDataBean的列表对象
	 */
	public List<PrivDataBean> getSubDeptNodesByCode(String deptcode) {

		// The result is empty when the code matches no department or more than one, since
		// getPcmcDeptByCode returns null in both cases.
		PcmcDept pcmcDept = this.getPcmcDeptByCode(deptcode);
		if (pcmcDept == null) {
			return new ArrayList<PrivDataBean>();
		}
		
		List<PrivDataBean> l = new ArrayList<PrivDataBean>();
		PrivDataBean p = null;
		for (Object o : this.getSubDeptList(pcmcDept)) {
			p = new PrivDataBean();
			// Here objtid is the deptcode, not the deptid. The name uses brsmna and falls back to
			// deptname when brsmna is null.
			p.setObjtid(String.valueOf(((DeptTreeNode) o).getDeptcode()));
			DeptTreeNode d = (DeptTreeNode) o;
			p.setObjtna(d.getBrsmna() == null ? d.getDeptname() : d.getBrsmna());
			l.add(p);
		}
		return l;
	}

	/**
	 * 获取末级机构列表
	 * 
	 * @param p
	 * @return
	 */
	private List<?> getLeafDeptList(PcmcDept p) {
		List<DeptTreeNode> l = null;
		// After the first lookup the list is served from leafMap. An unknown deptid gets a fresh
		// empty list that is not cached.
		if (leafMap.containsKey(p.getDeptid())) {
			return leafMap.get(p.getDeptid());
		}
		for (DeptTreeNode d : deptTreeHelper.getDeptTreeNodeList()) {
			if (d.getDeptid() == p.getDeptid()) {
				l = d.getLeafDeptJuniors();
				leafMap.put(d.getDeptid(), (ArrayList<DeptTreeNode>) l);
				return l;
			}
		}
		return new ArrayList<DeptTreeNode>();
	}
	
	
	private PcmcDept getPcmcDeptByCode(String deptcode){
		CommonDao commonDao = null;
		String hql = "";
		Object[] paras = null;
		Object[] values = null;
		List retList = null;
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			hql = "from PcmcDept u where u.deptcode=:deptcode";
			
			paras = new Object[] { "deptcode" };
			values = new Object[] { deptcode};
			
			retList = commonDao.queryByHqlForList(hql, paras, values, false);
			
			// Exactly one match is required. Zero or several rows throw, and the catch turns that
			// into a logged error and a null result.
			if (retList.size() != 1) {
				throw new Exception("机构代码输入值有错");
			} else {
				return (PcmcDept) retList.get(0);
			}
		} catch (Exception e) {
			log.logError(e);
			return null;
		}
	}

	/**
	 * 获取有权限的机构列表
	 * 
	 * @return 返回有权限的机构列表对象
	 */
	private List<?> getAuthDeptList() {
		PcmcDept p = null;
		TreeSet ts = new TreeSet();
		PcmcUser user = getCurrentUser();
		// With no current user the result is null, which getDataPriv treats as no permissions.
		if (user == null) {
			return null;
		}
		// The TreeSet merges overlapping subtrees without duplicates and orders the nodes by
		// DeptTreeNode's natural ordering.
		ts.addAll(getSubDeptList(user.getPcmcDept()));
		for (Object o : user.getPcmcUserRoles()) {
			p = ((PcmcUserRole) o).getPcmcRole().getPcmcDept();
			ts.addAll(getSubDeptList(p));
		}
		//获取特殊授权的机构
		CommonDao commonDao = null;
		List<DeptTreeNode> privList = new ArrayList<DeptTreeNode>();
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			// 获取资源列表
			HashMap values = new HashMap();
			values.put("userid", user.getUserid());
			Set privSet = new TreeSet();
			// Grants of resource type "1" in the current corpcode are combined across all roles.
			// The values map is reused, so roleid is overwritten on each pass.
			for (Object o1 : user.getPcmcUserRoles()) {
				PcmcUserRole role = (PcmcUserRole) o1;
				values.put("roleid", role.getPcmcRole().getRoleid());
				values.put("resctp", "1");
					values.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
					privSet.addAll(commonDao.queryByNamedSqlForList("queryPrivResourselist",values));
			}
			// A grant is matched to a tree node by comparing the node's deptid, as text, with
			// resccd; for example deptid 42 matches resccd "42".
			for(DeptTreeNode d : deptTreeHelper.getDeptTreeNodeList()){
				for(Object o1 : privSet){
					SysResourseBaen resc = (SysResourseBaen)o1;
					if(String.valueOf(d.getDeptid()).equals(resc.getResccd())){
						privList.add(d);
					}
				}
			}
			ts.addAll(privList);
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return new ArrayList<DeptTreeNode>(ts);
	}

	/**
	 * 获取全部机构列表
	 * 
	 * @return 返回全部机构列表对象
	 */
	private List<?> getAllDeptList() {
		return deptTreeHelper.getDeptTreeNodeList();
	}

	/**
	 * 获取子级机构列表
	 * 
	 * @param p
	 * @return
	 */
	private List<?> getSubDeptList(PcmcDept p) {
		List<DeptTreeNode> l = null;
		synchronized (lock) {
			// The department itself is appended to its juniors list only once, when the list is
			// first cached, and later calls return that cached list. An unknown deptid gets an
			// uncached empty list.
			if (deptMap.containsKey(p.getDeptid())) {
				return deptMap.get(p.getDeptid());
			}
			for (DeptTreeNode d : deptTreeHelper.getDeptTreeNodeList()) {
				if (d.getDeptid() == p.getDeptid()) {
					l = d.getDeptJuniors();
					// 将机构自己加入
					l.add(d);
					deptMap.put(d.getDeptid(), (ArrayList<DeptTreeNode>) l);
					return l;
				}
			}
			return new ArrayList<DeptTreeNode>();
		}
	}

	/**
	 * 获取PrivDataBean的列表
	 * 
	 * @return 返回PrivDataBean的列表对象
	 */
	@Override
	public List<PrivDataBean> getDataPriv() {
		PrivDataBean p = null;
		List<PrivDataBean> l = null;
		l = new ArrayList<PrivDataBean>();
		// Without iscache, the tree and caches are rebuilt on every call.
		if (!param.isIscache()) {
			init();
		}
		// A null idtype falls back to ID mode, which uses deptid as objtid, and CODE uses
		// deptcode. Any other idtype returns an empty list.
		if (param.getIdtype() == null || param.getIdtype().equals("ID")) {// 内码
			List<?> rescList = getResourceList();
			if (rescList != null && rescList.size() > 0) {

				for (Object o : rescList) {
					p = new PrivDataBean();
					p.setObjtid(String.valueOf(((DeptTreeNode) o).getDeptid()));
					DeptTreeNode d = (DeptTreeNode) o;
					p.setObjtna(d.getBrsmna() == null ? d.getDeptname() : d.getBrsmna());
					l.add(p);
				}
			} else {
				return new ArrayList<PrivDataBean>();
			}
		} else if (param.getIdtype().equals("CODE")) {
			List<?> rescList = getResourceList();
			if (rescList != null && rescList.size() > 0) {

				for (Object o : rescList) {
					p = new PrivDataBean();
					p.setObjtid(String.valueOf(((DeptTreeNode) o).getDeptcode()));
					DeptTreeNode d = (DeptTreeNode) o;
					p.setObjtna(d.getBrsmna() == null ? d.getDeptname() : d.getBrsmna());
					l.add(p);
				}
			} else {
				return new ArrayList<PrivDataBean>();
			}
		}
		return l;
	}

	/**
	 * 判断数据权限是否启动
	 * 
	 * @return 返回数据权限是否启动信息
	 */
	@Override
	public boolean hasDataStart() {
		// Permission is active only when the resource has data permission switched on, the user is
		// not a super user, and hasStartPriv also holds.
		if (!hasStartDataPriv()) {
			return false;
		}
		if (isSuperUser()) {
			return false;
		}
		return hasStartPriv();
	}

	/**
	 * 导出数据资源到数据库
	 * 
	 */
	@Override
	public void exportResource() {
		System.out.println("BrchResource Exporting......");
	}
}
