/*
 * Reads and changes the permission records in sys_base_rspr, which link a user or a role to a
 * single resource or to a resource group. The readers build native SQL or call named statements
 * through the held CommonDao. They add one optional filter for each non-empty argument, bind
 * positional parameters in that same order, and page the result with the XML page element.
 * queryUserResc picks one of five readers by grant type. The writers open a transaction on the
 * CommonDao, save or delete, then commit.
 */
package com.valbetor.funcpub.portal.resource.dao;

import com.valbetor.funcpub.portal.resource.bean.SysResourseRsprBaen;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.jdom.Element;

public class SysResourceDao extends Actor
{

	@SuppressWarnings("deprecation")
	private CommonDao   commonDao       = null;
	/**
	 * Builds a new instance bound to the given dao on every call; nothing is cached.
	 */
	static public SysResourceDao getInstance(@SuppressWarnings("deprecation") CommonDao dao){
		return new SysResourceDao(dao);
	}
	/**根据用户ID和赋权类型查询用户已授权资源，支持模糊查询
	 * @param userid
	 * @param resccd
	 * @param granttp
	 * @return
	 * @throws BimisException
	 */
	public List<?> queryUserResc(Long userid,String resccd,int granttp,String resctp,Long subsys,Element xmlPageEl) throws BimisException {
		List<?> rescList=null;
		// Any value outside 1 to 4, such as 0 or -1, falls to the default. That branch returns
		// rows converted to Object[8] arrays, while cases 1 to 4 return what queryListWithPage
		// gives unchanged.
		switch(granttp){
		case 1:
			//如果赋权方式为用户指定权限，则查询用户本身的资源
			rescList=queryUserRescGrantUser(userid, resccd, resctp, subsys, xmlPageEl);
			break;
		case 2:
			//如果赋权方式为用户所关联角色指定权限，查询用户关联角色指定的权限
			rescList=queryUserRescGrantRole(userid, resccd, resctp, subsys, xmlPageEl);
			break;
		case 3: 
			//如果为用户本身指定权限组，则查询
			rescList=queryUserRsgpGrantUser(userid,resccd, resctp, subsys, xmlPageEl);
			break;
		case 4:
			//如果为用户关联角色指定权限组
			rescList=queryUserRsgpGrantRole(userid, resccd, resctp, subsys, xmlPageEl);
			break;
		default:
			//否则查询用户当前所有已有权限
			rescList=queryUserAllResc(userid, resccd, resctp, subsys, xmlPageEl);
			break;
		}
		return rescList;
	}
	/**
	 * 考虑多种指定和角色关联的指定
	 * @param userid
	 * @param resccd
	 * @param resctp
	 * @return
	 * @throws BimisException
	 */
	public List <?> queryUserAllResc(Long userid,String resccd,String resctp,Long subsys,Element xmlPageEl) throws BimisException{
		// corpcode is always put, from the inherited req; the other keys are put only when their
		// value is not null or empty, so a blank argument leaves its key out of the map rather
		// than mapping it to null.
		Map<String,Object> parameter = new HashMap();
		parameter.put("corpcode", req.getCorpcode());
		if(StringUtil.isObjNullOrEmpty(userid)==false){
			parameter.put("userid", userid);
		}
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			// Wrapped for a contains match, e.g. 'menu' becomes '%menu%'.
			parameter.put("resccd", "%"+resccd+"%");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			parameter.put("resctp", resctp);
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			parameter.put("subsys",subsys);	
		}	
		List<?> list = commonDao.queryByNamedSqlForListWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserGrantResclistPage", xmlPageEl, parameter);
		Map dataMap = null;
		Object[] obj=null;
		List  <Object[]> rescList = new ArrayList<Object[]>();
		// Each row is read as a Map keyed by column alias and copied into a fixed slot order; an
		// alias the row lacks leaves null in its slot.
		for(int i = 0 ;i< list.size();i++){
			dataMap = (Map)list.get(i);
			obj = new Object[8];
			obj[0] = dataMap.get("rsprid");
			obj[1] = dataMap.get("resccd");
			obj[2] = dataMap.get("rescna");
			obj[3] = dataMap.get("resctp");
			obj[4] = dataMap.get("subsys");
			obj[5] = dataMap.get("rsgpna");
			obj[6] = dataMap.get("rolena");
			obj[7] = dataMap.get("granttp");
			rescList.add(obj);
		}
		return rescList;
	}
	/**查询角色信息，支持模糊查询
	 * @param likeStr
	 * @return
	 */
	public List<?> queryRoleLike(String likeStr){
		// A null search becomes empty, so both patterns are '%%' and match every non-null roleid
		// and rolename.
		if(likeStr==null)
			likeStr="";
		String sql="select a.roleid,a.rolename from pcmc_role a where " 
						+"(a.roleid like ? or a.rolename like  ?) "
						+"and corpcode=?"
						+" order by a.rolename ";
		Query query=commonDao.getSession().createSQLQuery(sql);
		query.setParameter(0, "%"+likeStr+"%");
		query.setParameter(1, "%"+likeStr+"%");
		// Here corpcode comes from the currently authenticated user rather than from req, and the
		// result is returned without paging.
		query.setParameter(2, UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return query.list();
	}
	
	
	/**查询用户指定某权限的功能资源
	 * @param userid
	 * @return
	 */
	public List<?> queryUserRescGrantUser(Long userid,String resccd,String resctp,Long subsys,Element xmlPageEl){
		// Literal columns fill the group and role slots with '--' and tag each row with granttp
		// '1', matching case 1 of queryUserResc.
		StringBuffer sql=new StringBuffer("select a.rsprid,b.resccd,b.rescna,b.resctp,b.subsys,'--' as rsgpna,'--' as rolena,'1' as granttp from sys_base_rspr a ");
		sql.append(" inner join sys_base_resc b on a.scgpid = b.rescid ");
		// scgptp '1' makes scgpid a resource id, and privtp '1' compares rlusid directly with the
		// user id, so only grants made to the user on individual resources are returned.
		sql.append("where  a.scgptp = '1' and  a.privtp = '1' and a.rlusid= ? ");
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			sql.append(" and ( b.resccd like ? or b.rescna like ? )");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and b.resctp = ? ");
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and b.subsys = ? ");
		}
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		// Positional parameters start at 0 and must follow the order in which the ? marks were
		// appended: for resccd 'ab', no resctp and subsys 5, the bindings are 0 userid, 1 '%ab%',
		// 2 '%ab%', 3 5.
		int paramterIndex=0;
		query.setParameter(paramterIndex, userid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);	
		}
		return commonDao.queryListWithPage(query,xmlPageEl);
	}
	/**查询用户关联角色指定某权限的功能资源
	 * @param userid
	 * @return
	 */
	public List<?> queryUserRescGrantRole(Long userid,String resccd,String resctp,Long subsys,Element xmlPageEl){
		// privtp '2' treats rlusid as a role id, reached through the user's pcmc_user_role rows,
		// so a resource granted to two of the user's roles appears once for each role.
		StringBuffer sql = new StringBuffer("select a.rsprid,b.resccd,b.rescna,b.resctp,b.subsys,'--' as rsgpna,d.rolename,d.rolename as rolena,'2' as granttp "); //角色无法区分grant id 直接显示角色名即可
		sql.append(" from sys_base_rspr a ");
		sql.append(" inner join sys_base_resc b on a.scgpid = b.rescid ");
		sql.append(" inner join pcmc_user_role c on a.rlusid = c.roleid ");
		sql.append(" inner join pcmc_role d on a.rlusid = d.roleid ");
		sql.append(" where  a.scgptp = '1' and  a.privtp = '2' and c.userid = ? ");
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			sql.append(" and ( b.resccd like ? or b.rescna like ? ) ");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and b.resctp=? ");
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and b.subsys=? ");
		}	
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		int paramterIndex=0;
		query.setParameter(paramterIndex, userid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);
			paramterIndex++;
		}		
		return commonDao.queryListWithPage(query,xmlPageEl);
	}
	
	/**查询用户本身指定权限组的功能资源
	 * @param userid
	 * @return
	 */
	public List<?>queryUserRsgpGrantUser(Long userid,String resccd,String resctp,Long subsys,Element xmlPageEl){
		// scgptp '2' makes scgpid a group id, which sys_base_rsgr expands into its member
		// resources, so a group of three resources yields three rows, each carrying the group name
		// and granttp '3'.
		StringBuffer sql=new StringBuffer("select a.rsprid,d.resccd,d.rescna,d.resctp,d.subsys,b.rsgpna as rsgpna,'--' as rolena ,'3' as granttp from sys_base_rspr a ");
		sql.append(" inner join sys_base_rsgp b on a.scgpid = b.rsgpid ");
		sql.append(" inner join sys_base_rsgr c on b.rsgpid = c.rsgpid ");
		sql.append(" inner join sys_base_resc d on c.rescid = d.rescid ");
		sql.append(" where  a.scgptp = '2' and  a.privtp = '1' and a.rlusid = ? ");
		// The filters test the member resources, so a group shows up only through those of its
		// resources that match.
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			sql.append(" and (d.resccd like ? or d.rescna like ? ) ");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and d.resctp = ? ");
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and d.subsys = ? ");
		}
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		int paramterIndex=0;
		query.setParameter(paramterIndex, userid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);
			paramterIndex++;
		}
		return commonDao.queryListWithPage(query,xmlPageEl);
	}
	
	/**查询用户关联角色指定权限组的功能资源
	 * @param userid
	 * @return
	 */
	public List<?> queryUserRsgpGrantRole(Long userid,String resccd,String resctp,Long subsys,Element xmlPageEl){
		// Combines both expansions, the user's roles and each role-granted group's members, so a
		// group of 3 resources granted to 2 of the user's roles yields 6 rows.
		StringBuffer sql=new StringBuffer("select a.rsprid,d.resccd,d.rescna,d.resctp,d.subsys,b.rsgpna as rsgpna,f.rolename,f.rolename as rolena,'4' as granttp from sys_base_rspr a ");
		sql.append(" inner join sys_base_rsgp b on a.scgpid = b.rsgpid ");
		sql.append(" inner join sys_base_rsgr c on b.rsgpid = c.rsgpid ");
		sql.append(" inner join sys_base_resc d on c.rescid = d.rescid ");
		sql.append(" inner join pcmc_user_role e on e.roleid = a.rlusid ");
		sql.append(" inner join pcmc_role f on f.roleid = a.rlusid ");
		sql.append(" where  a.scgptp = '2' and  a.privtp = '2' and e.userid = ? ");
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			sql.append(" and ( d.resccd like ? or d.rescna like ? )");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and d.resctp = ? ");
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and d.subsys = ? ");
		}
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		int paramterIndex=0;
		query.setParameter(paramterIndex, userid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);
			paramterIndex++;
		}
		return commonDao.queryListWithPage(query,xmlPageEl);
	}
	
	
	/**查询用户未指定的权限，为了防止数据量过大，进行分页查询
	 * @param userid
	 * @return
	 */	
	public List<?> queryUserUnGrantResc(Long userid,Long subsys,String resccd,String resctp
			,Element pageElement) throws BimisException{
		// Every key is put even when its value is null, and resccd goes in without % wrapping,
		// unlike queryUserAllResc, which drops blank keys and wraps the code.
		Map<String,Object> params = new HashMap();
		params.put("userid", userid);
		params.put("subsys", subsys);
		params.put("resccd", resccd);
		params.put("resctp", resctp);
		params.put("corpcode", req.getCorpcode());
		
		return commonDao.queryByNamedSqlForListWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantResclistPage", pageElement, params);
	}
	
	/**查询用户未指定的权限组，为了防止数据量过大，进行分页查询
	 * @param userid
	 * @param subsys
	 * @param rsgpna
	 * @param resctp
	 * @return
	 */	
	public List<?> queryUserUnGrantGroup(Long userid,Long subsys,String rsgpna
			,String resctp,Element pageElement){
		StringBuffer sql=new StringBuffer(100);
		// Lists groups that have no user-level grant (scgptp '2', privtp '1') for this user;
		// groups reachable only through the user's roles are still listed.
		sql.append("select a.rsgpid ,'--' as resccd,a.rsgpna,a.resctp,a.subsys from sys_base_rsgp a ");
		sql.append(" where not exists( ");
		sql.append(" select 1 from sys_base_rspr b where b.scgptp='2' and b.privtp='1' ");
		sql.append(" and a.rsgpid= b.scgpid and b.rlusid = ?) ");
		// userid is bound first, at index 0, because its placeholder sits in the subquery, which
		// comes before every optional filter in the text.
		int paramterIndex=0;
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and a.subsys = ? ");
		}
		if(StringUtil.isObjNullOrEmpty(rsgpna)==false){
			sql.append(" and a.rsgpna like ? ");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and a.resctp = ? ");
		}
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		query.setParameter(paramterIndex,userid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(rsgpna)==false){
			query.setParameter(paramterIndex, "%"+rsgpna+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
		}
		return commonDao.queryListWithPage(query,pageElement);	
	}
	
	
	
	/**为用户指定功能权限
	 * @param rsrfid
	 * @param userid
	 */
	public void addUserGrantRescource(List<?> rsrfid,Long userid,String scgptp) throws BimisException{
		Long rescid = null;
		// Every bean gets privtp '1', so each record is a grant to the user itself; scgptp decides
		// whether the readers join scgpid to a resource ('1') or to a group ('2').
		List<SysResourseRsprBaen> rsprs = new ArrayList();
		for (int i = 0; i < rsrfid.size(); i++) {
			SysResourseRsprBaen rspt = new SysResourseRsprBaen();
			// Each element is turned into text and parsed, so Long, Integer or numeric String ids
			// are accepted; a null or non-numeric element throws NumberFormatException before the
			// transaction begins, and nothing is saved.
			rescid = Long.parseLong(String.valueOf(rsrfid.get(i)));
			rspt.setPrivtp("1");
			rspt.setRlusid(userid);
			rspt.setScgpid(rescid);
			rspt.setScgptp(scgptp);
			rsprs.add(rspt);
		}
		// Saving starts only after every bean is built; for an empty list, beginTransaction and
		// commitTransaction are still called.
		commonDao.beginTransaction();
		commonDao.saveBatch(rsprs);
		commonDao.commitTransaction();
	}	
		

	/**查询该角色未指定的权限，支持模糊查询，进行分页查询
	 * @param roleid 
	 * @param subsys
	 * @param resccd
	 * @param resctp
	 * @return
	 */
	public List<?> queryRoleUnGrantResc(Long roleid,Long subsys,String resccd,String resctp,Element pageElement){
		StringBuffer sql = new StringBuffer(100);
		// A resource counts as granted to the role either directly (scgptp '1') or through a
		// role-granted group (scgptp '2', expanded through sys_base_rsgr), and either NOT EXISTS
		// check excludes it.
		sql.append(" select a.rescid,a.resccd,a.rescna,a.resctp,a.subsys from sys_base_resc ");
		sql.append(" a where not exists(");
		sql.append(" select 1 from sys_base_rspr b where b.scgptp='1' and b.privtp='2'  ");
		sql.append(" and a.rescid = b.scgpid and b.rlusid = ? ) ");
		sql.append(" and not exists ( ");
		sql.append(" select 1 from sys_base_rspr b inner join sys_base_rsgp c on b.scgpid = c.rsgpid");
		sql.append(" inner join sys_base_rsgr d on c.rsgpid = d.rsgpid where b.scgptp='2' and b.privtp='2'");
		sql.append(" and a.rescid = d.rescid and b.rlusid = ? ) ");

		// Both subqueries come before the optional filters, so roleid is bound twice, at 0 and 1,
		// and the filters start at index 2: with subsys 5 and resccd 'ab', index 2 is 5, 3 is
		// '%ab%' and 4 is '%ab%'.
		int paramterIndex=0;
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and a.subsys = ? ");
		}
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			sql.append(" and (a.resccd like ? or a.rescna like ? )");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and a.resctp = ? ");
		}
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		query.setParameter(paramterIndex, roleid);
		paramterIndex++;
		query.setParameter(paramterIndex, roleid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
		}

		return commonDao.queryListWithPage(query, pageElement);
	}
	/**查询该角色未指定的权限组
	 * @param roleid
	 * @param subsys
	 * @param resccd
	 * @param resctp
	 * @return
	 */
	public List<?> queryRoleUnGrantGroup(Long roleid,Long subsys,String resccd,String resctp,Element pageElement){
		StringBuffer sql = new StringBuffer(100);
		// Only a direct role grant of the group (scgptp '2', privtp '2') excludes it; resccd is
		// matched against rsgpna and is bound twice to fill both placeholders.
		sql.append("select a.rsgpid,'--' as resccd,a.rsgpna,a.resctp,a.subsys from sys_base_rsgp a ");
		sql.append(" where not exists( ");
		sql.append(" select 1 from sys_base_rspr b where b.scgptp='2' and b.privtp='2' ");
		sql.append(" and a.rsgpid = b.scgpid and b.rlusid = ? ) ");
		int paramterIndex=0;
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			sql.append(" and a.subsys = ? ");
		}
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			sql.append(" and (a.rsgpna like ? or a.rsgpna like ? )");
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			sql.append(" and a.resctp = ? ");
		}
		Query query=commonDao.getSession().createSQLQuery(sql.toString());
		query.setParameter(paramterIndex, roleid);
		paramterIndex++;
		if(StringUtil.isObjNullOrEmpty(subsys)==false){
			query.setParameter(paramterIndex, subsys);
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resccd)==false){
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
			query.setParameter(paramterIndex, "%"+resccd+"%");
			paramterIndex++;
		}
		if(StringUtil.isObjNullOrEmpty(resctp)==false){
			query.setParameter(paramterIndex, resctp);
		}
		return commonDao.queryListWithPage(query, pageElement);
	}
	
	/**用户功能撤权,传入需要撤权的功能资源权限id
	 * @param rsrfid
	 */
	public void deleteUserGrantResource(List<?> rsrfid) throws SQLException,BimisException{
		// All deletes run in one transaction that is committed only after the loop; each id goes
		// to the named statement under the key rsprid, and if any delete throws, commitTransaction
		// is never reached.
		commonDao.beginTransaction();
		for (int i = 0; i < rsrfid.size(); i++) {
        	{
        	HashMap paramValues=new HashMap();
        	paramValues.put("rsprid", rsrfid.get(i));
        	commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.resource.deleteUserGrantResource", paramValues);
        	}
		}
		commonDao.commitTransaction();
	}

	/**
	 * Leaves commonDao null, so setCommonDao has to be called before any query or write.
	 */
	public SysResourceDao() {
		super();
	}
	public SysResourceDao(@SuppressWarnings("deprecation") CommonDao dao) {
		this.commonDao = dao;
	}
	/**
	 * @return the commonDao
	 */
	public CommonDao getCommonDao() {
		return commonDao;
	}
	/**
	 * @param commonDao the commonDao to set
	 */
	public void setCommonDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	
}
