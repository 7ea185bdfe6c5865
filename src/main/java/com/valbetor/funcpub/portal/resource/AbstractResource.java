/*
 * Resolves users and their roles, looks up subsystem ids by short name, and reads or writes
 * resources, resource groups and grants through CommonDao for permission resource providers.
 * Subclasses must supply init and refresh, and many interface methods here either forward or
 * return null until a subclass overrides them. The shared state is the session captured when the
 * object is built, the ResParam holding resource type, user id and cache settings, and the subsys
 * id, which is resolved lazily. Most operations need param set with a resource type first. Most
 * resource queries call initSubsys while subsys is still null, then filter by subsystem and by the
 * type's dictionary code.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserRole;
import com.valbetor.bimis.pcmc.priv.IDataPriv;
import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.funcpub.portal.resource.bean.SysResourseBaen;
import com.valbetor.funcpub.portal.resource.bean.SysResourseGr;
import com.valbetor.funcpub.portal.resource.bean.SysResourseGroupBean;
import com.valbetor.funcpub.portal.resource.bean.SysResoursePK;
import com.valbetor.funcpub.portal.resource.bean.SysResourseRsprBaen;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Description:权限资源资源接口层抽象类<br />
 *
 */
public abstract class AbstractResource implements IResource,IDataPriv {

	/**
	 * 日志类初始化
	 */
	private Log log=new Log(this.getClass().getName());
	
	/**
	 * jrafsession session会话级别对象
	 */
	protected JrafSession jrafsession;
	/**
	 * ResParam 资源参数对象
	 */
	protected ResParam param;
	/**
	 * 子系统编号
	 */
	protected Long subsys;
	
	/**
	 * Takes the current root session when one exists; otherwise jrafsession stays null until
	 * setJrafsession is called, and every CommonDao built below depends on it.
	 */
	public AbstractResource()
	{
		if(JrafSession.getCurrentRootSession()!=null)
			jrafsession=JrafSession.getCurrentRootSession();
	}
	/**
	 * 刷新操作，由子类来实现 
	 */
	public abstract void refresh();
	/**
	 * 初始化ResParam参数值
	 */
	public abstract void init();
	
	/**
	 * 检测是否为超级用户
	 * @return
	 */
	public boolean isSuperUser()
	{
		// Goes through getCurrentUser, so when param names a userid the check applies to that user
		// rather than the logged-in one; a null user gives false.
		PcmcUser user= getCurrentUser();
		if(user!=null && "admin".equals(user.getUsercode()))
			return true;
		else
			return false;
	}
	
	/**
	 * 初始化子系统编号
	 */
	public void initSubsys()
	{
		// Resolution order: with no param the default short name is used; with a non-empty param
		// subsystem that short name is looked up; with an empty param subsystem, subsys is left as
		// it was. A failed lookup returns an empty string, and Long.parseLong then throws
		// NumberFormatException out of this method.
		if ( param == null ) {
			subsys=Long.parseLong(getDefaultSubsysId()); 
		} else if ( !StringUtil.isObjNullOrEmpty( param.getSubsys() ) ){
			subsys=Long.parseLong(getSubsysId(param.getSubsys()));
		}
		// Fills subsys only when nothing above set it, for example a param with an empty subsystem
		// on the first call; after that the value is kept until a non-empty param subsystem
		// replaces it.
		if (subsys == null )
		{
			subsys=Long.parseLong(getDefaultSubsysId()); 
		}
	}
	
	/**
	 *  获取当前用户
	 * @return PcmcUser 
	 */
	public PcmcUser getCurrentUser(){
		int userid=0;
		PcmcUser pu = null;
		// Any failure, such as a non-numeric userid in param or no authenticator, is logged and
		// leaves the result null, so callers must handle a null user.
		try {
			//参数中指定了用户则取该用户，否则取当前登录用户
			if(this.param!=null && !StringUtil.isObjNullOrEmpty(this.param.getUserid()))
				userid=Integer.valueOf(this.param.getUserid());
			else
				userid=UserAuthenticator.currentAuthenticator().getUserID();
			// getUser logs and swallows its own DAO errors, so an unknown id also ends as null
			// here.
			pu=getUser(userid);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		return pu;
	}
	/**
	 * 获取用户
	 * @param userid
	 * @return
	 */
	public PcmcUser getUser(int userid)
	{
		CommonDao dao=null;
		PcmcUser pu = null;
		try {			
			// Loads by primary key through the full session rather than the bimis sub-session,
			// widening the int id to long.
			dao=new CommonDao(jrafsession);
			pu=(PcmcUser)dao.getById(PcmcUser.class, (long) userid);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}  
		return pu;
	}
	/**
	 * 获取当前用户角色
	 * @return List<PcmcUserRole>
	 */
	public List<PcmcUserRole> getCurrentUserRoles(){
		PcmcUser pu=getCurrentUser();
		// Returns an empty list rather than null when no user resolves, so callers can loop
		// directly; the roles go into a new ArrayList, so callers can change that list without
		// touching the user's collection.
		if ( pu == null ) return new ArrayList<PcmcUserRole>();
		return  new ArrayList<PcmcUserRole>(pu.getPcmcUserRoles());
	}
	/**
	 * 获取用户的角色
	 * @param user
	 * @return
	 */
	public List<PcmcUserRole> getUserRoles(PcmcUser user){
		// Unlike getCurrentUserRoles this returns null for a null user; getDataPrivByUser(String)
		// checks for null in its loop condition.
		if ( user == null ) return null;
		return new ArrayList<PcmcUserRole>(user.getPcmcUserRoles());
	}
	
	/**
	 * 获取jrafSession对象
	 * @return jrafsession
	 */
	public JrafSession getJrafsession() {
		return jrafsession;
	}
	/**
	 * 设置JrafSession对象属性
	 * @param jrafsession
	 */
	public void setJrafsession(JrafSession jrafsession) {
		this.jrafsession = jrafsession;
	}
	/**
	 * 获取resParam对象
	 * @return
	 */
	public ResParam getParam() {
		return param;
	}
	/**
	 * 设置resParam对象属性
	 * @param param resParam对象
	 */
	public void setParam(ResParam param) {
		this.param = param;
	}
	/**
	 * 启用数据权限开关（子类重写）
	 */
	protected boolean hasStartDataPriv()
	{
		// Defaults to on; subclasses override it to switch data permission off.
		return true;
	}
	/**
	 * 启用功能权限
	 * @return
	 */
	protected boolean hasStartPriv()
	{
		// Reads the pcmc resctp parameter row for this resource type. No row means enabled, a
		// first row whose parach is 1 means disabled, and any other value means enabled. Errors,
		// including a null param or resource type, are logged and leave the default true.
		boolean hasStart=true;
		try {
			String dict=param.getRestyp().getDict();
			List<HashMap<String, Object>> resultList=getRescParam(dict);
			if(resultList==null || resultList.size()==0)
				return hasStart;
			String parach=(String)resultList.get(0).get("parach");
			if ("1".equals(parach))//取参数表里对应资源的状态，如果是1，则返回false，否则返回true
				hasStart=false;
		} catch (Exception e) {
			log.logError(e.getMessage());
		}	
		return hasStart;
	}
	
	/**
	 * Builds the named-query filter: subsystem code pcmc, parameter type resctp, the resource
	 * type's dictionary code as parameter code, and the corporation code of the logged-in user,
	 * not of param's userid.
	 */
	private  List<HashMap<String, Object>> getRescParam(String dict)
	throws BimisException
	{
		HashMap<String, String> hashmap =new HashMap<String, String>();
		hashmap.put("subscd", "pcmc");
		hashmap.put("paratp", "resctp");
		hashmap.put("paracd", dict);
		
		hashmap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		
 		CommonDao commonDao=new CommonDao(jrafsession);
		List<HashMap<String, Object>> resultList=(List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.sysparam.querySysParamlistPage", hashmap);
		return resultList;
	}
	/**
	 * Turns the type name into its enum constant regardless of case, so abc is looked up as ABC,
	 * then reads parbch from the first parameter row; only 0 gives true. With no row, get(0)
	 * throws, and an unknown name makes valueOf throw; both are caught and logged, so the result
	 * is false.
	 */
	protected boolean getInitResourceFlag(String resctp)
	{
		boolean hasInit=false;
		try {
			String dict=ResType.valueOf(resctp.toUpperCase()).getDict();
			List<HashMap<String, Object>> resultList=getRescParam(dict);
			String parbch=(String)resultList.get(0).get("parbch");
			if ("0".equals(parbch))//取参数表里对应资源的状态，如果是0，表示已经初始化，可以执行，如果是1，则返回false，表示没有刷新
				hasInit=true;
		} catch (Exception e) {
			log.logError(e.getMessage());
		}	
		return hasInit;
	}
	
	/**
	 * Sets parbch to 0 on this type's parameter row, which is the value getInitResourceFlag reads
	 * as initialised, inside its own transaction. A failure is rolled back and logged, and the
	 * method returns true whether or not the update succeeded.
	 */
	protected boolean setInitResourceFlag(String resctp)
	{
		CommonDao commonDao=null;
		try {
			//0 初始化过了, 1 没有初始化过, 修改状态为：资源已经刷新成功
			String dict=ResType.valueOf(resctp.toUpperCase()).getDict();
			// The positional parameters 0 to 3 bind subscd, paratp, paracd and corpcode in that
			// order, and they match the filter that getRescParam sends.
			String sql="update PCMC_KNP_PARA set parbch='0' where subscd=? and paratp=? and paracd = ? and corpcode=?";
			commonDao = new CommonDao(jrafsession);
			commonDao.beginTransaction();
			commonDao.getSession().createSQLQuery(sql)
			.setString(0, "pcmc").setString(1, "resctp").setString(2, dict).setString(3, UserAuthenticator.currentAuthenticator().getUser().getCorpcode()).executeUpdate();
			commonDao.commitTransaction();
		} catch (Exception e) {
			if (commonDao != null)
				commonDao.rollBack();
			log.logError(e.getMessage());
		}
		return true;
	}
	/**
	 * 获取当前用户的资源权限
	 */
	public List<PrivDataBean> getDataPriv()
	{
		// Forwards to the three-argument overload with no subsystem, no id type and caching on.
		return getDataPriv(null, null, true);
	}
	
	
	/**
	 * Ignores the subsystem argument; the no-argument form returns null unless a subclass
	 * overrides it.
	 */
	@Override
	public Map<?,?> getResourceOptions(String subsys){
		return getResourceOptions();
	}
	
	@Override
	public Map<?,?> getResourceOptions()
	{
		return null;
	}
	
	/**
	 * Ignores the subsystem argument and defers to the no-argument list that subclasses provide.
	 */
	@Override
	public List<?> getResourceList(String subsys){
		return getResourceList();
	}
	
	/**
	 * Ignores the subsystem argument and defers to the no-argument list that subclasses provide.
	 */
	@Override
	public List<?> getAllResourceList(String subsys){
		return getAllResourceList();
	}
	
	@Override
	public List<PrivDataBean> getDataPriv(String subsys, String idtype){
		return getDataPriv( subsys, idtype, true);
	}
	
	/**
	 * Writes the filter values into the shared param before delegating to the no-argument
	 * getDataPriv. param must already be set, and these values stay in it for later calls.
	 */
	public List<PrivDataBean> getDataPriv(String subsys, String idtype, boolean iscache) {
		this.param.setIdtype(idtype);
		this.param.setIscache(iscache);
		this.param.setSubsys(subsys);
		return getDataPriv();	
	}
	
	/**
	 * Points param at another user for the duration of the call, so getCurrentUser resolves that
	 * user instead of the logged-in one.
	 */
	public List<PrivDataBean> getDataPrivByUser(String idtype, String userid) {
		this.param.setIdtype(idtype);
		this.param.setUserid(userid);
		try {
			return getDataPriv();
		} finally {
			// Clears userid even when the lookup throws, so later calls go back to the logged-in
			// user. idtype is not restored.
			this.param.setUserid(null);
		}
	}

	@Override
	public List<PrivDataBean> getDataPriv(String idtype) {
		return getDataPriv(null, idtype, true);
	}

	public List<PrivDataBean> getDataPriv(String idtype, boolean iscache) {
		return getDataPriv(null, idtype, iscache);
	}
	
	/** 
	 * 获取所有的资源权限 （当前用户所有的权限资源）
	 */
	@Override
	public List<?> getAllResourceList(boolean iscache){
		// Returns null by default; subclasses that list resources override it.
		return null;
	}
	
	/** 
	 * 获取所有的资源权限 （当前用户所有的权限资源）
	 */
	@Override
	public List<?> getAllResourceList(String subsys, boolean iscache){
		return null;
	}
	
	/** 
	 * 获取当前用户有权限的资源
	 */
	@Override
	public List<?> getResourceList(boolean iscache){
		return null;
	}
	
	/** 
	 * 获取当前用户有权限的资源
	 */
	@Override
	public List<?> getResourceList(String subsys, boolean iscache){
		return null;
	}
	
	/**
	 * 获取当前用户 某一资源权限
	 * ResParam restyp= ResType.FUNC 功能权限
	 * ResParam restyp= ResType.REPORT 报表权限
	 * ResParam restyp= ResType.BRANCH 机构权限
	 */
	@Override
	public Map<?,?> getResourceOptions(boolean iscache){
		// Returns null by default; subclasses override it for each resource type they serve.
		return null;
	}
	
	/**
	 * 导出权限
	 */
	@Override
	public void exportResource(){
		
	}
	
	@Override
	public Map<?,?> getResourceOptions(String subsys,boolean iscache){
		return null;
	}
	
	/**
	 * 获取用户有权限的资源列表
	 * @return
	 */
	protected List<PrivDataBean> getPrivResc()
	{
		// Queries permitted resources of the current user once per role, filtered by user id, type
		// code, subsys, role id and corporation. The results are merged in a HashSet, so a
		// resource reachable through several roles is listed once, as far as PrivDataBean equality
		// decides. subsys is used as it stands, so it should be resolved first.
		Set<PrivDataBean> privDataSet= new HashSet<PrivDataBean>();
		List<SysResourseBaen> rescs =null;
		CommonDao commonDao=null;
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			// Needs a resolved current user; a null from getCurrentUser fails here, and the
			// exception is not caught because only BimisException is.
			String userid = String.valueOf(getCurrentUser().getUserid());
			List<PcmcUserRole> roleList=getCurrentUserRoles();
			String dict=param.getRestyp().getDict();
			for(PcmcUserRole pcmcUserRole:roleList){
				HashMap rescValue=new HashMap();
				rescValue.put("userid", userid);
				rescValue.put("resctp", dict);
				rescValue.put("subsys", subsys);
				rescValue.put("roleid", pcmcUserRole.getPcmcRole().getRoleid());
				
				rescValue.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				
				rescs=(List<SysResourseBaen>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.resource.queryPrivResourselist", rescValue);
				for(SysResourseBaen resc:rescs){
					PrivDataBean priv= new PrivDataBean();	
					priv.setObjtid(resc.getResccd());
					priv.setObjtna(resc.getRescna());
					privDataSet.add(priv);
				}
			}
		}catch (BimisException e) {
			log.logError(e);
		}//end catch
		// The list order follows the HashSet, not the query order.
		return  new ArrayList<PrivDataBean>(privDataSet);
	}	
	/**
	 * <pre>
	 *     获取默认子系统ID(BDSS)  
	 * </pre>
	 * @return
	 */
	protected String getDefaultSubsysId() {
		// Looks up the subsystem whose short name is the lowercase form of BDSS. The result XML
		// must hold exactly one Record; otherwise the id stays empty, the thrown BimisException is
		// caught below, and callers receive an empty string after the error is logged.
		CommonDao commonDao = null ;
		String sql = "";
		Object[] params = null;
		Object[] values = null ;
		Element rel = null;
		String subsysId = "";
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			sql = "from PcmcSubsys where shortname=:shortname";
			params = new	Object [] { "shortname" };
			values = new Object [] { "BDSS".toLowerCase() };
			rel = commonDao.queryByHql(sql, params, values);
			if ( rel != null && rel.getChildren("Record").size() == 1 ) {
				subsysId = rel.getChild("Record").getChildText("subsysid");
			}
			if ( StringUtil.isObjNullOrEmpty(subsysId) ) {
				throw new BimisException("getSubysId" , "获取子系统ID出错!" ) ;
			}
		} catch ( BimisException e ) {
			log.logError(e);
		}
		return subsysId;
		
	}
	
	/**
	 * <pre>
	 *     获取子系统ID(子系统id)  
	 * </pre>
	 * @return
	 */
	protected String getSubsysId(String subsys) {
		// Works the same way as getDefaultSubsysId, but uses the caller's short name as given,
		// with no case change.
		CommonDao commonDao = null ;
		String sql = "";
		Object[] params = null;
		Object[] values = null ;
		Element rel = null;
		String subsysId = "";
		try {
			commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
			sql = "from PcmcSubsys where shortname=:shortname";
			params = new	Object [] { "shortname" };
			values = new Object [] {subsys };
			rel = commonDao.queryByHql(sql, params, values);
			if ( rel != null && rel.getChildren("Record").size() == 1 ) {
				subsysId = rel.getChild("Record").getChildText("subsysid");
			}
			if ( StringUtil.isObjNullOrEmpty(subsysId) ) {
				throw new BimisException("getSubysId" , "获取子系统ID出错!" ) ;
			}
		} catch ( BimisException e ) {
			log.logError(e);
		}
		return subsysId;
		
	}
	
	/***********************************************
	 *         资源分组功能实现    BEGIN
	 **********************************************/
	 /**<pre>
	  *     	 资源分组(参数一致  ：rescid 资源id， groupId 资源组Id)      
	  *</pre>
	  * @param rescid
	  * @param groupId
	  * @throws BimisException 
	  */
	@Override
	public void addResourseTogroup(  Long rescid , Long groupId )throws BimisException{
	 	// Both ids must exist: a missing resource throws -99 and a missing group throws -100, both
	 	// before anything is written. The link row is keyed by the pair of resource id and group
	 	// id.
	 	CommonDao  commonDao = null ;
  		if(subsys == null )
   			initSubsys();
  		commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
  	 	SysResourseBaen rescBean = (SysResourseBaen)commonDao.getById(SysResourseBaen.class, rescid);
 		if ( rescBean == null ) {
 			throw new BimisException( "-99" , "资源id对应的资源不存在！请传人正确的资源id！" );
 		} 
 		SysResourseGroupBean groupBean = (SysResourseGroupBean)commonDao.getById(SysResourseGroupBean.class, groupId);
 		if ( groupBean == null ) {
  			throw new BimisException( "-100" , "资源组id对应的资源组不存在！请传人正确的资源组id！" );
 		}
 		SysResourseGr  resGr = new SysResourseGr ();
 		SysResoursePK  resPK = new SysResoursePK ();
 		resPK.setRescid( rescBean.getRescid()) ;
 		resPK.setRsgpid( groupId );
 		resGr.setSysPk(resPK);
		commonDao.beginTransaction();
		commonDao.saveOrUpdate(resGr);
		commonDao.commitTransaction();
 	 	
 	}
	
	/**<pre>
	 *     	 资源分组 (参数不一致 ： resccd:资源代码 , groupId 资源组Id , rescna 资源名称)      
	 *</pre>
	 * @param resccd
	 * @param groupId
	 * @param rescna
	 * @throws BimisException 
	 */
	@Override
	public void addResourseTogroup(  String resccd , Long groupId , String rescna )throws BimisException{
		// Finds the resource by subsys, code and type. If none is found, it creates one with the
		// current date as start date and the given name, in the same transaction that adds the
		// group link.
		CommonDao  commonDao = null ;
		if(subsys == null )
			initSubsys();
		commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
		//查找当前的资源代码是否已经存在对应的信息，有就不再处理，没有就重新添加
		commonDao.beginTransaction();
		String hql = "select a from SysResourseBaen a where a.subsys=:subsys and a.resccd =:itemcd and a.resctp=:resctp" ;
		List<String> paramNames = new ArrayList<String>();
		List<Object> paramValues = new ArrayList<Object>();
		paramNames.add("subsys");
		paramNames.add("itemcd");
		paramNames.add("resctp");
		paramValues.add(subsys);
		paramValues.add(resccd);
		paramValues.add(param.getRestyp().getDict());
 		List rescBeans = commonDao.queryByHqlForList(hql, paramNames.toArray(),
				paramValues.toArray(), true);
		SysResourseBaen rescBean = null;
		// Only the first match is used when several rows share the code.
		if(rescBeans!=null && rescBeans.size()>0){
			rescBean = (SysResourseBaen) rescBeans.get(0);
		}else{
			rescBean= new SysResourseBaen();
			rescBean.setBegndt(new Date());
			rescBean.setSubsys(subsys);
			rescBean.setRescna(rescna);
			rescBean.setResccd(resccd);
			rescBean.setResctp(param.getRestyp().getDict());
			// The id read into the link key below is the one this save gives the new row.
			commonDao.save(rescBean);
		}
		SysResourseGroupBean groupBean = (SysResourseGroupBean)commonDao.getById(SysResourseGroupBean.class, groupId);
		if ( groupBean == null ) {
			// Rolling back here also discards a resource created just above, so an unknown group
			// leaves no new resource behind.
			commonDao.rollBack();
			throw new BimisException( "-100" , "资源组id对应的资源组不存在！请传人正确的资源组id！" );
		}
		SysResourseGr  resGr = new SysResourseGr ();
		SysResoursePK  resPK = new SysResoursePK ();
		resPK.setRescid( rescBean.getRescid()) ;
		resPK.setRsgpid( groupId );
		resGr.setSysPk(resPK);
 		commonDao.saveOrUpdate(resGr);
 		commonDao.commitTransaction();
	}
	
	/**<pre>
	 *     删除资源与资源组的关联
	 * </pre>
	 * @param groupId
	 * @param rescId
	 */
	@Override
	public boolean  deleteResourseGroup(Long groupId , Long rescId ){
		// Deletes the link by native SQL without opening a transaction here. A row count of zero,
		// when no link matched, still returns true, so only an exception signals failure.
		CommonDao commonDao = new CommonDao(jrafsession.getSubSession("bimis")) ;
 		String sql ="delete from sys_base_rsgr a where a.rescid = ? and a.rsgpid =?";
 		int result = commonDao.getSession()
 		.createSQLQuery(sql)
 		.setLong(0, rescId)
 		.setLong(1, groupId )
 		.executeUpdate()
 		;
  		if(result < 0 )
			return false;
		return true;
		
	}
	
	/** <pre>
	 *     根据资源的代码删除对应的资源分组信息
	 * </pre>
	 * @param resccd   资源的代码信息
	 * @throws BimisException 
	 */
	@Override
	public boolean  deleteRescGroupInfo( String resccd ) throws BimisException{
  		// Resolves the resource id from code, subsys and current type, then removes every group
  		// link of that resource; an unknown code deletes nothing and returns true.
  		CommonDao commonDao = new CommonDao(jrafsession.getSubSession("bimis")) ;
 		//获取资源的id
 		 if(subsys == null )
     			initSubsys();
     	 
  		String hql = "select a from SysResourseBaen a where a.subsys=:subsys and a.resccd =:itemcd and a.resctp=:resctp" ;
		List<String> paramNames = new ArrayList<String>();
		List<Object> paramValues = new ArrayList<Object>();
		paramNames.add("subsys");
		paramNames.add("itemcd");
		paramNames.add("resctp");
		paramValues.add(subsys);
		paramValues.add(resccd);
		paramValues.add(param.getRestyp().getDict());
  		List rescBeans = commonDao.queryByHqlForList(hql, paramNames.toArray(),
				paramValues.toArray(), true)	;
  		if(rescBeans!=null && rescBeans.size()>0){
  			SysResourseBaen rescBean = (SysResourseBaen) rescBeans.get(0);
  	 		String sql ="delete from sys_base_rsgr a where a.rescid = ? ";
  	 		int result = commonDao.getSession()
  	 		.createSQLQuery(sql)
  	 		.setLong(0 , rescBean.getRescid())
  	 		.executeUpdate()
  	 		;
  	  		if(result < 0 )
  				return false;
  		}
 		return true;
	}
	
	 
	/**<pre>
	 *     根据资源组id 清除组内的资源关联
	 * </pre>
	 * @param groupId
	 * @return
	 */
	@Override
	public boolean  clearGroupDataByGroupId( Long groupId ){
 		// Removes all resource links of the group; the group row and the resources themselves are
 		// kept.
 		CommonDao commonDao = new CommonDao(jrafsession.getSubSession("bimis")) ;
 		String sql ="delete from sys_base_rsgr a where a.rsgpid = ? ";
 		int result = commonDao.getSession()
 		.createSQLQuery(sql)
 	 	.setLong(0, groupId )
 		.executeUpdate()
 		;
  		if(result < 0 )
			return false;
		return true;
	}
	 
	/***********************************************
	 *      资源分组功能实现    END
	 **********************************************/
	
	
	@Override
	public List<SysResourseGroupBean> queryRescGroupByRescTp()
			throws BimisException {
		// Returns the groups of the current resource type within the resolved subsystem.
		CommonDao  commonDao = null ;
		List< SysResourseGroupBean > rsgpList = new ArrayList< SysResourseGroupBean> ();
   		if(subsys == null )
   			initSubsys();
   		commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
  		String querySql = "From SysResourseGroupBean a where a.resctp = :datatype and a.subsys =:subsys" ;
  		List<Object> paramNames = new ArrayList<Object>();
  		List<Object> paramValues = new ArrayList<Object>();
  		paramNames.add("datatype");
  		paramValues.add(param.getRestyp().getDict());
  		paramNames.add("subsys");
  		paramValues.add(subsys);
   	  	rsgpList = commonDao.queryByHqlForList(
   	  			querySql, paramNames.toArray(), paramValues.toArray(), false);
  		return rsgpList;
	}
	

	@Override
	public List<SysResourseBaen> queryRescFromGroup( Long groupId)
			throws BimisException {
		List<SysResourseBaen> rescList = null ;
   		if(subsys == null )
   			initSubsys();
   		CommonDao  commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
   	  	
   		// Joins resources to link rows by resource id. This query has no subsys or type filter, so
   		// the group id alone decides the result.
   		String querySql = "select a From SysResourseBaen a,SysResourseGr b where b.sysPk.rescid = a.rescid and b.sysPk.rsgpid = :groupid " ;
   	  	List<Object> paramNames = new ArrayList<Object>();
  		List<Object> paramValues = new ArrayList<Object>();
  		paramNames.add("groupid");
  		paramValues.add(groupId);
   	 	rescList = commonDao.queryByHqlForList(  querySql, paramNames.toArray(), paramValues.toArray(), false);
		return rescList;
	}
	

	/**
	 * Builds grant rows for every resource code paired with each user and each role. A pair that
	 * isGrant already finds is skipped, and all new rows are saved in one batch transaction.
	 * Example: two codes, one user and one role give at most four rows. An unknown code makes
	 * getRescBeanByResccd throw, which ends the call before anything is saved.
	 */
	public boolean grantResource(List<String> userList, List<String> roleList,
			List<String> rescList) throws BimisException {
		List<SysResourseRsprBaen> rsprBeanList=new ArrayList();
	    for(int i=0;i<rescList.size();i++){
	    	for(int j=0;j<userList.size();j++){
	    	    String itemcd=rescList.get(i);
	        	SysResourseBaen rescBean = this.getRescBeanByResccd(itemcd);
				if (rescBean == null) return false;
	        	
	    	    if(!isGrant(itemcd, userList.get(j),"1")){
	    	        	SysResourseRsprBaen rsprBean = new SysResourseRsprBaen();
	    	         	rsprBean.setPrivtp("1");
	    	         	// Writes privtp 1 for users and 2 for roles. scgptp 1 means scgpid holds a
	    	         	// single resource id, which is what isGrant's first query matches. User
	    	         	// and role ids must be numeric strings, or parseLong throws.
	    	         	rsprBean.setRlusid(Long.parseLong(userList.get(j)));
	    	         	rsprBean.setScgpid(rescBean.getRescid());
	    	         	rsprBean.setScgptp("1");
	    	         	rsprBeanList.add(rsprBean);
	    	    }
    		}
    	}
    	for(int i=0;i<rescList.size();i++){
	    	for(int j=0;j<roleList.size();j++){
	    	    String itemcd=rescList.get(i);
	        	SysResourseBaen rescBean = this.getRescBeanByResccd(itemcd);
				if (rescBean == null) return false;
					
				if(!isGrant(itemcd, roleList.get(j),"2")){
	        	    SysResourseRsprBaen rsprBean=new SysResourseRsprBaen();
	           	    rsprBean.setPrivtp("2");
	    	        rsprBean.setRlusid(Long.parseLong(roleList.get(j)));
	    	        rsprBean.setScgpid(rescBean.getRescid());
	    	        rsprBean.setScgptp("1");
	    	        rsprBeanList.add(rsprBean);
	        	 }
    		}
    	}
    	// Saves through the root session, while the group methods use the bimis sub-session.
    	CommonDao commonDao=new CommonDao(JrafSession.getCurrentRootSession());
    	try {
			commonDao.beginTransaction();
			commonDao.saveBatch(rsprBeanList);
			commonDao.commitTransaction();
		} catch (BimisException e) {
			commonDao.rollBack();
			log.logError(e.getMessage());
			return false;
		}
    	
		return true;
	}
	
	/**
	 * True when a grant row exists for this user or role id and privtp, either directly on the
	 * resource (scgptp 1, where scgpid is the resource id) or on a group that contains it (scgptp
	 * 2, where scgpid is the group id, joined through the link table). A blank id or type gives
	 * false.
	 */
	private boolean isGrant(String resccd,String userid,String privtp)throws BimisException{
		SysResourseBaen rescBean = this.getRescBeanByResccd(resccd);
		if (rescBean != null
				&&!StringUtil.isObjNullOrEmpty(userid)
				&&!StringUtil.isObjNullOrEmpty(privtp)){
			CommonDao commonDao=new CommonDao(JrafSession.getCurrentRootSession());
			List rescBeans =null;
			String sql1="select a from SysResourseRsprBaen a where a.scgptp =? and a.scgpid=? and a.privtp =? and a.rlusid=? ";
			String sql2="select a from SysResourseRsprBaen a ,SysResourseGroupBean b ,SysResourseGr c "+
						"where a.scgpid = b.rsgpid and  b.rsgpid = c.sysPk.rsgpid  and a.scgptp=? and c.sysPk.rescid = ? and a.privtp =? and a.rlusid=?  ";
			List<Object> paramValues = new ArrayList<Object>();
			paramValues.add("1");
			paramValues.add(rescBean.getRescid());
			paramValues.add(privtp);
			paramValues.add(Long.parseLong(userid));
			// No paging object is passed. Both queries share one value list, cleared between them,
			// bound in the order scgptp, resource id, privtp, then user or role id.
			rescBeans=commonDao.queryByHqlForListWithPage(sql1, paramValues, null);
			paramValues.clear();
			paramValues.add("2");
			paramValues.add(rescBean.getRescid());
			paramValues.add(privtp);
			paramValues.add(Long.parseLong(userid));
			rescBeans.addAll(commonDao.queryByHqlForListWithPage(sql2, paramValues, null));
			if(rescBeans.size()>0)
				return true;
		}		
		return false;
	}
	
	/**
	 * Looks up a resource by subsys, code and current type. A code with no row throws -1001 with
	 * the code in the message instead of returning null, and duplicates resolve to the first row.
	 */
	@Override
	public SysResourseBaen getRescBeanByResccd(String resccd)throws BimisException 
	{
		SysResourseBaen rescBean=null;
   		if(subsys == null )
   			initSubsys();
		CommonDao  commonDao = new CommonDao(JrafSession.getCurrentRootSession());  
		String hql = "select a from SysResourseBaen a where a.subsys=:subsys and a.resccd =:itemcd and a.resctp=:resctp" ;
		List<String> paramNames = new ArrayList<String>();
		List<Object> paramValues = new ArrayList<Object>();
		paramNames.add("subsys");
		paramNames.add("itemcd");
		paramNames.add("resctp");
		paramValues.add(subsys);
		paramValues.add(resccd);
		paramValues.add(param.getRestyp().getDict());
		List rescBeans = commonDao.queryByHqlForList(hql, paramNames.toArray(),
				paramValues.toArray(), true);
		if ( rescBeans == null || rescBeans.size() == 0 ) {
			throw new BimisException( "-1001" , "此资源编码在资源表的不存在,请刷新资源表！资源编码： resccd = " + resccd );
		}
		if (rescBeans.size()>0)
		{
			rescBean=(SysResourseBaen)rescBeans.get(0);
		}
		return rescBean;
	}
	
	public Map<String,List<Object>> queryRescPrivUser(String resccd) throws BimisException {
		Map<String,List<Object>> map=new HashMap();
		SysResourseBaen rescBean = this.getRescBeanByResccd(resccd);
		if (rescBean == null) return map;
		
		CommonDao  commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		try {
			Map parameter=new HashMap();
			parameter.put("rescid", rescBean.getRescid());
			// Both named queries take only rescid. The results go under the keys user and role,
			// and a query error is logged and leaves the map without either key.
			List userList=(List<Object>)commonDao.queryByNamedSqlForList("queryRescPrivUser", parameter);
			List roleList=(List<Object>)commonDao.queryByNamedSqlForList("queryRescPrivRole", parameter);
			map.put("user", userList);
			map.put("role", roleList);
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		
		return map;
	}
	
	public boolean deletePriv(String resccd) throws BimisException{
		SysResourseBaen rescBean = this.getRescBeanByResccd(resccd);
		if (rescBean == null) return true;
		
		CommonDao  commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		// Deletes only direct grants (scgptp 1) of this resource, for users and roles alike;
		// grants made through a group stay. The id is narrowed to int for binding.
		String sql=" delete from sys_base_rspr a where a.scgptp = '1' and a.scgpid =?";
		int num = commonDao.getSession().createSQLQuery(sql).setInteger(0, rescBean.getRescid().intValue()).executeUpdate();
		if (num < 0)return false;

		return true;
	}
	
	public boolean deletePriv(List<String> rescList,List<String> userList,List<String> roleList)
			throws BimisException {
		// Returns true without touching the database when there are no codes, or when there are
		// neither users nor roles.
		if (rescList==null||rescList.size()==0
		)
			return true;
		
		if ((userList==null||userList.size()==0)
				&&
				(roleList==null||roleList.size()==0)
		)
			return true;
		CommonDao  commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		
		int num=0;
		// Reads the type from this.param here because the local map declared below is also named
		// param and hides the field.
		String resctp=this.param.getRestyp().getDict();
   		if(subsys == null )
   			initSubsys();
		
		// One map is reused for both deletes: the user pass binds privtp 1 with the user ids, and
		// the role pass swaps in privtp 2 with the role ids, keeping the type, subsys and code
		// list.
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("resctp", resctp);
		param.put("subsys", subsys);
		param.put("resccds", rescList);
		if (userList!=null&&userList.size()>0){
			param.put("privtp", "1");
			param.put("rlusids", userList);
			num=commonDao.deleteByNamedSql("deleteResourceGrant", param);
			if(num<0)return false;
		}
		
		if (roleList!=null&&roleList.size()>0){
			param.remove("privtp");
			param.remove("rlusids");
			param.put("privtp", "2");
			param.put("rlusids", roleList);
			num=commonDao.deleteByNamedSql("deleteResourceGrant", param);
			if(num<0)return false;
		}
		
		return true;
	}

	
	/**
	 *  获取指定用户的资源权限
	 * @param userId 用户id
	 * @return List<PrivDataBean>
	 */
	public List<PrivDataBean> getDataPrivByUser(String userId) {
		// Runs the same per-role query as getPrivResc, but for a given user id loaded through the
		// full session, and uses the short named query id. The corporation code still comes from
		// the logged-in user.
		Set<PrivDataBean> privDataSet= new HashSet<PrivDataBean>();
		List<SysResourseBaen> rescs =null;
		CommonDao commonDao=null;
		try {
			
			if ( subsys == null ){
				initSubsys();
			}  
			// A non-numeric userId makes Long.parseLong throw NumberFormatException below, which
			// is not caught here because only BimisException is.
			commonDao = new CommonDao(jrafsession);
			//获取参数中的用户信息
			PcmcUser user = (PcmcUser) commonDao.getById(PcmcUser.class, Long.parseLong(userId)); 
			// A user that is not found gives null roles, and the loop condition then skips the
			// loop, so the result is an empty list.
			List<PcmcUserRole> roleList  = getUserRoles(user);
			String dict=this.param.getRestyp().getDict();
			//遍历用户对应的角色列表
			for(int i = 0 ; roleList != null && i <roleList.size() ; i ++){
				
				HashMap rescValue=new HashMap();
				rescValue.put("userid", userId);//用户信息
				rescValue.put("resctp", dict);//权限类型
				rescValue.put("subsys", subsys);//子系统信息
				rescValue.put("roleid", roleList.get(i).getPcmcRole().getRoleid());//角色信息
				rescValue.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				rescs=(List<SysResourseBaen>)commonDao.queryByNamedSqlForList("queryPrivResourselist", rescValue);
				for(SysResourseBaen resc:rescs){
					PrivDataBean priv= new PrivDataBean();	
					priv.setObjtid(resc.getResccd());
					priv.setObjtna(resc.getRescna());
					privDataSet.add(priv);
				}
			}
		} catch (BimisException e) {
			log.logError(e);
		}//end catch
		return  new ArrayList<PrivDataBean>(privDataSet);
	}	
	
	/**
	 * 通过资源编码模糊匹配资源权限
	 * @param resccd
	 * @return
	 * @throws BimisException 
	 */
	public List<PrivDataBean> getDataPrivLikeResc(String resccd) throws BimisException {
		List<PrivDataBean> privData = new ArrayList<PrivDataBean>();
   		// When hasDataStart reports true, matches the current user's permitted resources whose
   		// code contains the given text; otherwise it uses getAllRescLike, which returns null
   		// unless a subclass overrides it.
   		if ( hasDataStart() ) {
   			privData = getPrivRescLike(resccd);
   		}else {
   			privData = getAllRescLike(resccd);
   		}
   		return privData;
	}
	
	/**
	 *  通过资源编码精确查询权限
	 */
	public List<PrivDataBean> hasShetPermission(String resccd) throws BimisException {
		// Exact-code variant of getPrivRescLike. Results from each role are appended to a plain
		// list, so a resource granted through several roles can appear once per role.
		List<SysResourseBaen> rescs =null;
		CommonDao commonDao=null;
		ArrayList<PrivDataBean> privDataSet = new ArrayList<PrivDataBean>();
		if ( subsys == null )
			initSubsys();
		commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
		String userid = String.valueOf(getCurrentUser().getUserid());
		List<PcmcUserRole> roleList=getCurrentUserRoles();
		String dict=param.getRestyp().getDict();
		HashMap rescValue = null;
		for(PcmcUserRole pcmcUserRole:roleList){
			rescValue =new HashMap();
			rescValue.put("userid", userid);
			// Strips underscores before binding, so A_01 is matched as A01; a null or empty code
			// binds an empty string.
			rescValue.put("resccd", StringUtil.isObjNullOrEmpty(resccd)?"":resccd.replace("_", ""));
			rescValue.put("resctp", dict);
			rescValue.put("subsys", subsys);
			rescValue.put("roleid", pcmcUserRole.getPcmcRole().getRoleid());
			rescValue.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			rescs=(List<SysResourseBaen>)commonDao.queryByNamedSqlForList("queryPrivResourselistEqual", rescValue);
			for(SysResourseBaen resc:rescs){
				PrivDataBean priv = new PrivDataBean();	
				priv.setObjtid(resc.getResccd());
				priv.setObjtna(resc.getRescna());
				privDataSet.add(priv);
				resc = null;
			}
			rescs.clear();
			rescs = null;
			rescValue.clear();
			rescValue = null;
			pcmcUserRole = null;
		}//end for
		return  privDataSet;
	}
	
	
		
	
	/**
	 * Returns null here; subclasses override it to list all matching resources when data
	 * permission is off.
	 */
	protected List<PrivDataBean> getAllRescLike(String resccd) throws BimisException {
		return null;
	}
	
	/**
	 * 获取用户的权限
	 * @param resccd 资源编码
	 * @return
	 */
	protected List<PrivDataBean> getPrivRescLike(String resccd) throws BimisException {
		// Requires a resolved current user: a null from getCurrentUser fails at getUserid, and
		// that exception is not caught here.
		List<SysResourseBaen> rescs =null;
		CommonDao commonDao=null;
		ArrayList<PrivDataBean> privDataSet = new ArrayList<PrivDataBean>();
		if ( subsys == null )
			initSubsys();
		commonDao = new CommonDao(jrafsession.getSubSession("bimis"));
		String userid = String.valueOf(getCurrentUser().getUserid());
		List<PcmcUserRole> roleList=getCurrentUserRoles();
		String dict=param.getRestyp().getDict();
		HashMap rescValue = null;
		for(PcmcUserRole pcmcUserRole:roleList){
			rescValue =new HashMap();
			rescValue.put("userid", userid);
			// Wraps the code in % wildcards for a contains match, so 01 is bound as %01%; a null
			// or empty code binds an empty string instead.
			rescValue.put("resccd", StringUtil.isObjNullOrEmpty(resccd)?"":("%"+resccd+"%"));
			rescValue.put("resctp", dict);
			rescValue.put("subsys", subsys);
			rescValue.put("roleid", pcmcUserRole.getPcmcRole().getRoleid());
			rescValue.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			rescs=(List<SysResourseBaen>)commonDao.queryByNamedSqlForList("queryPrivResourselist", rescValue);
			// As in hasShetPermission, the list keeps one entry per role match without merging
			// duplicates, unlike the HashSet in getPrivResc.
			for(SysResourseBaen resc:rescs){
				PrivDataBean priv = new PrivDataBean();	
				priv.setObjtid(resc.getResccd());
				priv.setObjtna(resc.getRescna());
				privDataSet.add(priv);
				resc = null;
			}
			rescs.clear();
			rescs = null;
			rescValue.clear();
			rescValue = null;
			pcmcUserRole = null;
		}//end for
		return  privDataSet;
	}
}
