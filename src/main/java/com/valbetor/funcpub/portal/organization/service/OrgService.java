/*
 * Wraps named SQL statements on departments and users, each scoped to a corporation code, and adds
 * a routine that rebuilds every department's orgseq path. Most query methods take the corporation
 * code from the currently authenticated user and write it into the parameter map, replacing any
 * caller value, while queryDisalbedDept and enableDept take it as an argument. freshDeptOrgseq
 * opens a transaction on the CommonDao, sets the path of each top-level department and hands it to
 * recurUpdateOrgseq, which walks down the tree writing child paths before the commit. The two
 * static splitSqlInStr overloads cut code lists into comma-joined chunks for SQL IN clauses.
 */
package com.valbetor.funcpub.portal.organization.service;

import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgService {

	private CommonDao commonDao=null;
	private Log log=new Log(OrgService.class);
	/**
	 * Prefix of every mapped statement id in this class; the statement name is appended to it.
	 */
	private static final String DEPTUSERMANAGER = "com.valbetor.funcpub.mybatis.public.deptusermanager.";
	/**
	 * Builds its own CommonDao; the other constructor lets a caller supply the DAO instead.
	 */
	public OrgService(){
		commonDao=new CommonDao();
	}
	
	public 	OrgService(CommonDao commonDao){
		this.commonDao=commonDao;
	}
	/**
	 * 更新机构树的层级code
	 * */
	public void freshDeptOrgseq() throws BimisException {
		
		// A PcmcDept with deptid -1 and the current corporation serves as the parent passed to the
		// child query, so the first level returned is the departments under -1. Each of them gets
		// the path dot, code, dot: code 01 gives .01.
		PcmcDept rootDept=new PcmcDept();//根节点
		
		rootDept.setDeptid("-1");
		rootDept.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		 try {
				// The updates made here and inside recurUpdateOrgseq share this one transaction,
				// so a BimisException rolls back the updates made so far.
				commonDao.beginTransaction();
				List<PcmcDept> deptList=commonDao.getSqlSession().selectList(DEPTUSERMANAGER+"queryPcmcDept_for_fresh_orgseq", rootDept);
				for (PcmcDept dept : deptList) {
					Map<String, Object> param=new HashMap<String, Object>();
					param.put("orgseq","."+dept.getDeptcode()+".");//用机构编码创建orgseq
					param.put("deptcode", dept.getDeptcode());//机构编码
					param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
					dept.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
					// The path is set on the object before recursion because recurUpdateOrgseq
					// builds each child path from its parent's in-memory orgseq.
					dept.setOrgseq("."+dept.getDeptcode()+".");
					commonDao.getSqlSession().update(DEPTUSERMANAGER+"update_dept_orgseq", dept);
					recurUpdateOrgseq(dept);
				}
				commonDao.commitTransaction();
			} catch (BimisException e) {
				commonDao.rollBack();
				log.logError(e);
				throw new BimisException("更新机构树异常",e);
			}
	}

	/**
	 * Runs repairDeptData for the given corporation with pdeptid -1, the same parent id
	 * freshDeptOrgseq uses for its top level.
	 */
	public void repairDeptData(String corpcode) throws BimisException {

		Map<String, Object> param=new HashMap<String,Object>();
		param.put("corpcode", corpcode);
		param.put("pdeptid", -1);
		commonDao.updateByNamedSql(DEPTUSERMANAGER+"repairDeptData",param);
	}
	
	public void repairUserData(String corpcode) throws BimisException {

		Map<String, Object> param=new HashMap<String,Object>();
		param.put("corpcode", corpcode);
		
		param.put("defaultRole", "");
		
		commonDao.updateByNamedSql(DEPTUSERMANAGER+"repairUserData",param);
	}


	/**
	 * 返回机构对象
	 * @throws BimisException 
	 * */
	public PcmcDept getDeptCodeByUserId(final long userId) throws BimisException{
		// Shares getDeptByUserIdOrCode with getDeptCodeByUsercode, setting only the userId key;
		// returns the first row, or null when no row matches.
		Map<String, Object> param=new HashMap<String,Object>();
		param.put("userId", userId);
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PcmcDept> result =(List<PcmcDept>) commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"getDeptByUserIdOrCode", param);
		return (result!=null&&result.size()>0)?result.get(0):null;
	}
	/**
	 * 返回机构对象
	 * @throws BimisException 
	 * */
	public PcmcDept getDeptCodeByUsercode(final String usercode) throws BimisException{
		// Same statement and first-row-or-null result as getDeptCodeByUserId, keyed by userCode
		// instead.
		Map<String, Object> param=new HashMap<String,Object>();
		param.put("userCode", usercode);
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<PcmcDept> result=(List<PcmcDept>) commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"getDeptByUserIdOrCode", param);
		return (result!=null&&result.size()>0)?result.get(0):null;
	}
	  
	 /**
	  * Writes orgseq for every descendant of pDept depth-first: each child's path is the parent
	  * path plus its code and a dot, so parent .01. and child 0101 give .01.0101.. Recursion stops
	  * where the child query returns nothing, so the call depth equals the tree depth.
	  */
	 private void recurUpdateOrgseq(PcmcDept pDept){
		// The child query is scoped by the corporation on the object, so it is set on each parent
		// before querying.
		pDept.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		 List<PcmcDept> deptList=commonDao.getSqlSession().selectList(DEPTUSERMANAGER+"queryPcmcDept_for_fresh_orgseq", pDept);
		 for (PcmcDept dept : deptList) {
			 Map<String, Object> param=new HashMap<String, Object>();
				param.put("orgseq", pDept.getOrgseq()+dept.getDeptcode()+".");//用机构编码创建orgseq
				param.put("deptcode", dept.getDeptcode());//机构编码
				param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			commonDao.getSqlSession().update(DEPTUSERMANAGER+"update_dept_orgseq", param);
			// Stored on the child object after its update so the next level down can extend it.
			dept.setOrgseq(pDept.getOrgseq()+dept.getDeptcode()+".");
			recurUpdateOrgseq(dept);
		}
	 }
	/**
	 * 根据机构ID或机构编码查询部门对象
	 * 
	 * @param deptId
	 * @param deptCode
	 * @return
	 */
	public PcmcDept getDeptByIdOrCode(String deptId, String deptCode){
		// Returns null without querying only when both keys are absent; otherwise whichever keys
		// are given go to the statement along with the current user's corporation.
		if(deptId == null&&StringUtil.isNullOrEmpty(deptCode)){
			return null;
		}
		Map<String, Object> param=new HashMap<String,Object>();
		param.put("deptid", deptId);
		param.put("deptcode", deptCode);
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.getSqlSession().selectOne(DEPTUSERMANAGER+"getDeptByIdOrCode", param);
	}

	/**
	 * 根据部门编码列表，查询部门ID列表
	 * 
	 * @param deptcodes
	 * @return
	 */
	public List<Integer> getDeptIdsByCodes(List<String> deptcodes){
		// Null or empty input returns null, not an empty list.
		if(deptcodes == null||deptcodes.size() <= 0){
			return null;
		}
		Map<String, Object> param=new HashMap<String,Object>();
		try {
			param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			param.put("deptcodes", deptcodes);
			return commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"getDeptIdsByCodes", param);
		} catch (BimisException e) {
			log.logError("根据部门编码列表，查询部门ID列表错误！");
		}
		return null;
	}
	/**
	 * 查询用户列表
	 * @param param
	 * @return
	 * @throws BimisException 
	 */
	public List<Map<String, Object>> queryUserByParam(Map<String, Object> param) throws BimisException{
		
		// A null map is replaced; a supplied map is changed in place, because corpcode is written
		// into it over any caller value.
		if(param==null){
			param=new HashMap<String,Object>();
		}
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return  commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"queryPcmcUserDeptLike_listPage",param);
	}

	/**
	 * 查询机构列表
	 * @param param
	 * @return
	 * @throws BimisException 
	 */
	public List<PcmcDept> queryDeptByParam(Map<String, Object> param) throws BimisException{
		// Same null handling and corpcode override as queryUserByParam.
		if(param==null){
			param=new HashMap<String, Object>();
		}
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return  commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"queryPcmcDept_listPage", param);
	}

	/**
	 * 查询所有人员
	 * @param param
	 * @return
	 * @throws BimisException 
	 */
	public List<PcmcUser> getPcmcUserIgnoreDisable(Map<String, Object> param) throws BimisException{
		if(param==null){
			param=new HashMap<String, Object>();
		}
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"getPcmcUserIgnoreDisable",param);
	}
	/**
	 * 查询所有机构
	 * @param param
	 * @return
	 * @throws BimisException 
	 */
	public List<PcmcDept> getPcmcDeptIgnoreDisable(Map<String, Object> param) throws BimisException{
		if(param==null){
			param=new HashMap<String, Object>();
		}
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.queryByNamedSqlForList(DEPTUSERMANAGER+"getPcmcDeptIgnoreDisable",param);
	}

	/**
	 * 把部门编码字符串切割成(code1,code2,code3...)的形式
	 * @param str 需要分割的字符串
	 * @param maxArgs 最大参数配置
	 * @param isStr 是否加入单引号，如('code1','code2'...)
	 * @param addBracket 是否添加小括号，如('code1','code2'...) 或者code1,code2..
	 * @return
	 */
	public static List<String> splitSqlInStr(String str,int maxArgs,boolean isStr,boolean addBracket){
		// Null or empty input gives an empty list.
		List<String> deptList=new ArrayList<String>();
		if(str==null||str.length()<1){
			return deptList;
		}
		// split drops trailing empty strings, so a trailing comma adds no element.
		String deptArr[]=str.split(",");
		StringBuffer tempStr=new StringBuffer();
		for(int c=0;c<deptArr.length;c++){
			tempStr.append(deptArr[c]+",");
			// A chunk closes when c is a positive multiple of maxArgs or at the last element. The
			// first chunk therefore holds maxArgs+1 codes and later ones maxArgs: with maxArgs 2,
			// a,b,c,d,e gives a,b,c and d,e. A maxArgs of 0 throws ArithmeticException from the
			// modulo once there are two or more codes.
			if((c>0&&c%maxArgs==0)||c==deptArr.length-1 ){
				String newStr=tempStr.toString();//挨着选,(1000个),b1,b2
				if(c>=0){
					// The condition holds for every index, so the trailing comma is always
					// stripped.
					newStr=tempStr.substring(0,tempStr.length()-1);
				}
				if(isStr){//('a123','s','b2')
					// A chunk that already starts and ends with a single quote is left as it is;
					// otherwise every comma becomes ',' and both ends are quoted, so a,b becomes
					// 'a','b'.
					if(!(newStr.startsWith("'") && newStr.endsWith("'"))){//不是这个开头结尾的
						newStr=newStr.replace(",", "','");
						newStr="'"+newStr+"'";						
					}
				}
				if(addBracket){//是否到加括号
					// With addBracket the chunk is wrapped in parentheses, giving for example
					// ('a','b').
					newStr="("+newStr+")";
				}
				deptList.add(newStr);
				// The buffer is emptied so the next chunk starts fresh.
				tempStr.delete(0, tempStr.length());
			}
		}
		return deptList;
	}
	
	/**
	 * 把部门编码列表切割成(code1,code2,code3...)的形式
	 * @param codes 需要分割的编码列表
	 * @param maxArgs 最大参数配置
	 * @param isStr 是否加入单引号，如('code1','code2'...)
	 * @param addBracket 是否添加小括号，如('code1','code2'...) 或者code1,code2..
	 * @return
	 */
	public static List<String> splitSqlInStr(List<String> codes,int maxArgs,boolean isStr,boolean addBracket){
		// Same chunking rules as the String overload, including maxArgs+1 codes in the first
		// chunk; a null or empty list gives an empty list.
		List<String> deptList=new ArrayList<String>();
		if(codes==null||codes.size()<1){
			return deptList;
		}
		StringBuffer tempStr=new StringBuffer();
		for(int c=0;c<codes.size();c++){
			tempStr.append(codes.get(c)+",");
			if((c>0&&c%maxArgs==0)||c==codes.size()-1 ){
				String newStr=tempStr.toString();//挨着选,(1000个),b1,b2
				if(c>=0){
					newStr=tempStr.substring(0,tempStr.length()-1);
				}
				if(isStr){//('a123','s','b2')
					if(!(newStr.startsWith("'") && newStr.endsWith("'"))){//不是这个开头结尾的
						// Elements are joined as they are, so an element that itself contains a
						// comma is split into separate quoted values here.
						newStr=newStr.replace(",", "','");
						newStr="'"+newStr+"'";						
					}
				}
				if(addBracket){//是否到加括号
					newStr="("+newStr+")";
				}
				deptList.add(newStr);
				tempStr.delete(0, tempStr.length());
			}
		}
		return deptList;
	}

	/**
	 * 查询失效的部门  
	 * @param qName 搜索条件
	 * @param corpcode
	 * @param pager 分页参数
	 * @return
	 */
	public List<PcmcDept> queryDisalbedDept(String qName,String corpcode,Pager pager)throws BimisException{

		// Unlike most methods here, corpcode comes from the argument; a null pager passes a null
		// page element to the paged query.
		Map<String, Object> param=new HashMap<String,Object>();
		param.put("corpcode", corpcode);
		param.put("qName", PublicValidateUtil.bindingLike(qName));
		return commonDao.queryByNamedSqlForListWithPage(DEPTUSERMANAGER+"queryDisabledDeptlistPage", pager==null?null:pager.toPageElement(), param);
	}
		/**
		 * 启用部门
		 * @param deptids
		 * @param corpcode 
		 * @throws BimisException
		 */
	public  void enableDept(List<String> deptids, String corpcode)throws BimisException {
		// Enables all listed departments through one statement; the corporation comes from the
		// caller.
		Map<String, Object> param=new HashMap<String,Object>();
		param.put("corpcode", corpcode);
		param.put("deptids", deptids);
		commonDao.updateByNamedSql(DEPTUSERMANAGER+"enableDept", param);
		
	};
		
}
