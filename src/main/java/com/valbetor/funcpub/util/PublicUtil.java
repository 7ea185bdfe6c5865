/*
 * Static helpers on the current JRAF session's DAO that cache system parameters, turn a user's
 * authorization scope into SQL fragments, and record operation logs. System parameters load lazily
 * into one shared static map the first time a synchronized getter finds it empty. The
 * authorization and organization methods run named MyBatis queries. They return the rows either as
 * parenthesized lists such as ('A','B') or as subquery text built from the instance's SQL
 * templates, for callers to place after IN. Many queries add the current authenticator's corpcode,
 * so they need a logged-in user. Many methods log query failures and return empty, null or partial
 * results instead of throwing.
 */
package com.valbetor.funcpub.util;

import com.valbetor.funcpub.entity.SysPubPara;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class PublicUtil 
{
	/**
	 * Template for one resource type's authorized codes; getUserAuth replaces the three #{...}
	 * markers with literal text, so it becomes plain SQL rather than a bound MyBatis statement.
	 */
	private String resu_sql="select resccd from v_auth_resc where "+
			" userid = #{userid} and subsys = #{subsys} and resctp = #{resctp} ";
	/**
	 * Organization counterpart of resu_sql; only the #{userid} marker is replaced, in
	 * getUserAuthOrg.
	 */
	private String resu_sql_org="select resccd from v_auth_org where  userid = #{userid} ";
	private String writefile_path="C:/devtest.txt";
    
	/**
	 * Shared cache keyed by paracode; it is read and filled only inside the synchronized static
	 * getters, which lock on the class.
	 */
	private static Map<String, SysPubPara> paraCache = new HashMap<String, SysPubPara>();
	private static Log log = new Log(PublicUtil.class.getName());
	
	private PublicUtil(){
		
	}
	
	/**
	 * Loads the cache on first use, then answers from memory; a parameter added to the database
	 * later is not seen while the cache is non-empty. Returns null for an unknown code.
	 */
	public static synchronized SysPubPara getSysPubPara(String paracode){
		if(paraCache.isEmpty()){
			initSysPubPara();
		}
		return paraCache.get(paracode);
	}
	
	/**
	 * Unlike getSysPubPara, this throws a RuntimeException when the code is unknown, so callers
	 * get a value or an exception, never null.
	 */
	public static String getSysPubParaValue(String paracode){
		SysPubPara para = getSysPubPara(paracode);
		if(para == null){
			log.logError("无法找到对应的参数！");
			throw new RuntimeException("无法找到对应的参数！");
		}
		return para.getParavalue();
	}
	
	public static synchronized List<SysPubPara> getAllSysPubPara(){
		if(paraCache.isEmpty()){
			initSysPubPara();
		}
		// Returns a new list, so callers can modify it without touching the cache.
		return new ArrayList<SysPubPara>(paraCache.values());
	}
	
	private static void initSysPubPara(){
		CommonDao cDao = new CommonDao(JrafSession.getCurrentRootSession());
		List<SysPubPara> paraList = cDao.getSqlSession().selectList("getSysPubPara");
		// An empty or null result leaves the map unchanged, so an empty parameter table causes a
		// new query on every later get call.
		if(paraList != null && !paraList.isEmpty()){
			paraCache.clear();
			// When paracodes repeat, the later row wins because put replaces the earlier entry.
			for(SysPubPara para : paraList){
				paraCache.put(para.getParacode(), para);
			}
		}
	}
	
	
	/**
	 * Groups the user's authorized resource codes by resource type into keys of the form
	 * "resctp"+type. With revaluetp "str" each value is a literal list; otherwise each value is a
	 * subquery that selects that list from v_auth_resc.
	 */
	public static HashMap<String, String> getUserAuth(String userid,String subsys,String revaluetp,String keydatatype)
	{
		  
		  JrafSession rootSession = JrafSession.getCurrentRootSession();
		  CommonDao commonDao = new CommonDao(rootSession);
			
		  //两个参数：返回值类型，key值数据类型
		  HashMap resultmap = new HashMap();
		  HashMap<String, String> paramValues = new HashMap<String, String>();
		  paramValues.put("userid", userid);
		  paramValues.put("subsys", subsys);
		  
		  
		  try
		  {
			  // Each row must carry resctp and resccd; both are turned into text with
			  // String.valueOf, so a missing column becomes the text "null".
			  List<HashMap> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUserResc", paramValues);
			  
			  // Example with keydatatype "keystr" and rows (1,A),(1,B),(2,C): the loop builds
			  // resctp1 = 'A','B' and resctp2 = 'C', and the wrap step below turns them into
			  // ('A','B') and ('C'). Without "keystr" the codes stay unquoted: (A,B).
			  if(revaluetp!=null&&revaluetp.equals("str"))//组装成做in()的字符串
			  {
				  for(int i=0;i<list.size();i++)
				  {
					 HashMap pd = list.get(i);
					 String resctpKey = String.valueOf(pd.get("resctp")); 
					 String resccd = String.valueOf(pd.get("resccd")); 
					 // Appends to the list already built for this type; the else branch starts the
					 // list for a type seen for the first time.
					 if(resultmap.containsKey("resctp"+resctpKey)&&resultmap.get("resctp"+resctpKey)!=null)
					 {
						 //key值需要用引号
						 if(keydatatype!=null&&keydatatype.equals("keystr"))
						 { 
							 resccd = String.valueOf(resultmap.get("resctp"+resctpKey))+",'"+resccd+"'";
						 }
						 else
						 { 
							 //不需要引号
							 resccd = String.valueOf(resultmap.get("resctp"+resctpKey))+","+resccd;
						 }
						 resultmap.put("resctp"+resctpKey, resccd); 
					 }
					 else
					 { 
						 if(keydatatype!=null&&keydatatype.equals("keystr"))
						 { 
							 resultmap.put("resctp"+resctpKey, "'"+resccd+"'");
						 }
						 else
						 {  
							 resultmap.put("resctp"+resctpKey, resccd); 
						 }
						  
					 }
				  }
				  //最后加上圆括号
				  Iterator iter = resultmap.entrySet().iterator();
				  // Each put targets a key that is already present, so it only replaces that value
				  // and the iteration goes on over the same keys.
				  while (iter.hasNext()) 
				  {
					 Map.Entry entry = (Map.Entry) iter.next();
					 String resctp_key = String.valueOf(entry.getKey()); 
					 String resccd_val = String.valueOf(entry.getValue()); 
					 //最后加上圆括号
					 resultmap.put(resctp_key, "("+resccd_val+")");
				  }
			  }
			  else
			  {
				  //在PublicUtil中定义了通过权限类型查看所授权表达式的公共sql模版
				  //select resccd from v_auth_resc where  userid = #{userid} and subsys = #{subsys} and resctp = #{resctp}
				  PublicUtil pu = new PublicUtil();				  
				  String resusql = pu.getResu_sql();
				  
				  // userid and subsys go through toSqlLiteral, so numbers stay bare and any other
				  // text is single-quoted with inner quotes doubled.
				  resusql = resusql.replace("#{userid}", toSqlLiteral(userid));
				  resusql = resusql.replace("#{subsys}", toSqlLiteral(subsys));
				  
				  for(int i=0;i<list.size();i++)
				  {
					 HashMap pd = list.get(i);
					 String resctpKey = String.valueOf(pd.get("resctp")); 
					 // Records each distinct type only once; the value is the type itself, and the
					 // loop below puts it into the template.
					 if(!(resultmap.containsKey("resctp"+resctpKey)&&resultmap.get("resctp"+resctpKey)!=null))
					 { 
						 resultmap.put("resctp"+resctpKey, resctpKey);						  
					 }
				  }
				  //选择出对应的具体sql
				  Iterator iter = resultmap.entrySet().iterator();
				  while (iter.hasNext()) 
				  {
					 Map.Entry entry = (Map.Entry) iter.next();
					 String resctp_key = String.valueOf(entry.getKey()); 
					 String resccd_val = String.valueOf(entry.getValue()); 
					 // The type is inserted as it stands, not through toSqlLiteral. For example,
					 // userid 1001, subsys PM and type 3 give (select resccd from v_auth_resc
					 // where userid = 1001 and subsys = 'PM' and resctp = 3 ).
					 resultmap.put(resctp_key, "("+resusql.replace("#{resctp}", resccd_val)+")");
				  }
			  }
			  
		  }
		  catch (BimisException e) 
		  {
			  // On a query failure the map is returned as far as it was built, possibly empty.
			  log.logError(e.getMessage());
		  }
		  
		  return resultmap; 
	}
	//根据用户编号或用户ID查询用户
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getUserByCodeOrId(String userCode,Long userId) {
		try {
			// At least one key is needed; when both are given, both go into the query parameters.
			if(StringUtil.isNullOrEmpty(userCode)&&userId==null)
				return null;
			CommonDao commonDao = new CommonDao();
			HashMap<String, Object> param = new HashMap<String, Object>();
			if(!StringUtil.isNullOrEmpty(userCode)){
				param.put("userCode",userCode);
			}
			if(userId!=null){
				param.put("userId",userId);
			}
			param.put("corpcode",UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List<HashMap<String, Object>> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUserByCode", param);
			if (null == list || list.size() <= 0) {
				return null;
			}
			// Only the first row is returned when the query matches more than one user.
			return list.get(0);
		} catch (BimisException e) {
			log.logError(e.getMessage());
			return null;
		}
	}
	/**
	 * @Description: 根据参数分类查询系统模糊匹配参数值
	 */
	public static String getPcmcKnpParaValByParatp(String paratp) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("paratp", paratp);
		paramMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// selectOne expects at most one row for this paratp and corpcode; null means no match.
		Map<String,Object> para = new CommonDao().getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.homepage.query_one_pcmc_knp_para_by_paratp", paramMap);
		if(null == para ) return null;
		return para.get("paracd")+"";
	}
	
	/**
	 * 获取用户顶级机构
	 * @param userCode
	 * @return
	 */
	public static String getUserTopOrg(String userCode){
		String deptCode=null;
		try
		{
			JrafSession rootSession = JrafSession.getCurrentRootSession();
			CommonDao commonDao = new CommonDao(rootSession);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("userCode", userCode);
			// This query gets no corpcode.
			List<HashMap<String,Object>> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUserTopOrg", param);
			if (null != list && list.size() > 0) {
				Object orgSeqObj=list.get(0).get("orgSeq");
				// orgSeq is a dot-separated path with a leading separator: ".12.34.56" loses its
				// first character to become "12.34.56", and its first segment "12" is returned as
				// the top-level organization.
				String orgSeq=orgSeqObj==null?null:orgSeqObj.toString();
				if(null!=orgSeq && !"".equals(orgSeq))
					deptCode=orgSeq.substring(1).split("\\.")[0];
			}
		}
		catch (BimisException e) 
		{
			log.logError(e.getMessage());
		}
		return deptCode;
	}
	//根据userid返回有权限的所有resccd的组合字符串
	//revaluetp为str时返回组合字符串，否则返回授权查询sql
	public static String getUserAuthOrg(String userid,String revaluetp)
	{
		  
		  // Returns an empty string when the query fails, and also in "str" mode when the user has
		  // no rows.
		  JrafSession rootSession = JrafSession.getCurrentRootSession();
		  CommonDao commonDao = new CommonDao(rootSession);
			
		  String resultstr = "";
		  HashMap<String, String> paramValues = new HashMap<String, String>();
		  paramValues.put("userid", userid); 
		  
		  try
		  {
			  List<HashMap> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUserRescOrg", paramValues);
			  if(revaluetp!=null&&revaluetp.equals("str"))//组装成做in()的字符串
			  {
				  for(int i=0;i<list.size();i++)
				  {
					 HashMap pd = list.get(i); 
					 String resccd = String.valueOf(pd.get("resccd")); 
					 // Builds ",A,B"; the leading comma is removed below, giving (A,B) with the
					 // codes unquoted.
					 resultstr = resultstr+","+resccd; 
				  }
				  if(resultstr.length()>0)
					  resultstr = "("+resultstr.substring(1)+")";
			  }
			  else  
			  {
				  //在PublicUtil中定义了通过机构查看所授权表达式的公共sql模版
				  //select resccd from v_auth_org where  userid = #{userid}   
				  PublicUtil pu = new PublicUtil();				  
				  String resusql = pu.getResu_sql_org();
				  
				  resusql = resusql.replace("#{userid}", toSqlLiteral(userid)); 
				  resultstr = "("+resusql+")";
			  }
			  
		  }
		  catch (BimisException e) 
		  {
			  log.logError(e.getMessage());
		  }
		  
		  return resultstr; 
	}
	
	//将日志写入文件，或者写入数据库
	public static void writeLog(String funcname,String opertype,String oldstr,String newstr)
	{
		// With writeType set to "db", every call goes to writeDataToDB; the file branch runs only
		// if this value is changed to "txt".
		String writeType="db";
		String filecontent = "功能："+funcname+"-->进行了："+opertype+
				             "操作-->将修改前："+oldstr+"-->改成了："+newstr;
		
		// A new instance is created so that its own writefile_path field is used.
		PublicUtil pu = new PublicUtil();  
		if(writeType.equals("txt"))
		{
			pu.setWritefile_path("C:/devtest.txt");
			pu.writeDataToFile(filecontent);
		}
		else
		{
			pu.writeDataToDB(filecontent); 
		}
		
	}
	/**
	 * Appends one line per call: timestamp, user name, user id in braces, content, and CRLF. The
	 * true flag opens the file in append mode.
	 */
	public void writeDataToFile(String filecontent)
	{
		FileWriter fw = null;
		Date currentdate = new Date();
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentdatestr =  format.format(currentdate);
		
		// Needs an authenticated user; the name and id come from the current authenticator.
		UserAuthenticator loginJrafAuth = (UserAuthenticator) UserAuthenticator.getAuthenticator();
		int userid = loginJrafAuth.getUserID();
		String username = loginJrafAuth.getUser().getUserName();
		  
		try 
		{
			fw = new FileWriter(writefile_path, true); 
			fw.write(currentdatestr+" "+username+"{"+userid+"} "+filecontent+"\r\n" );
			fw.close();
		} 
		catch (IOException e)
		{
			log.logError(e.getMessage());
		}

		

	}
	/**
	 * Inserts one log row through insertPubLog; the content is prefixed with the formatted time,
	 * and createdt is also stored as a Date.
	 */
	public void writeDataToDB(String filecontent)
	{
		  
		  JrafSession rootSession = JrafSession.getCurrentRootSession();
		  CommonDao commonDao = new CommonDao(rootSession);
			
		  Date currentdate = new Date();
		  DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  String currentdatestr =  format.format(currentdate);
		  
		  UserAuthenticator loginJrafAuth = (UserAuthenticator) UserAuthenticator.getAuthenticator();
		  int userid = loginJrafAuth.getUserID();
		  
		  HashMap paramValues = new HashMap(); 
		  //当前时间，用户名（id），写入的日志内容
		  paramValues.put("filecontent",currentdatestr+" "+filecontent+"\r\n");
		  paramValues.put("userid",userid); 
		  paramValues.put("createdt",new Date());
		  paramValues.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		  try
		  {
			  commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.publookup.insertPubLog", paramValues);  
		  }
		  catch (BimisException e) 
		  {
			  log.logError(e.getMessage());
		  }
	}
	
	/**
	 * Turns a value into SQL literal text: numeric text becomes its plain number, so " 1E3 " gives
	 * 1000. Other text is wrapped in quotes with inner quotes doubled, so O'Neil gives 'O''Neil'.
	 * value must not be null, since trim would throw a NullPointerException.
	 */
	private static String toSqlLiteral(String value) {
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return "'" + value.replace("'", "''") + "'";
		}
	}
	
	/**
	 * The static methods read the templates from a freshly made instance, so setters called on
	 * another instance do not change what they use.
	 */
	public String getResu_sql() {
		return resu_sql;
	}
	public void setResu_sql(String resu_sql) {
		this.resu_sql = resu_sql;
	}
	public String getWritefile_path() {
		return writefile_path;
	}
	public void setWritefile_path(String writefile_path) {
		this.writefile_path = writefile_path;
	}
	public String getResu_sql_org() {
		return resu_sql_org;
	}
	public void setResu_sql_org(String resu_sql_org) {
		this.resu_sql_org = resu_sql_org;
	}
	
	/**
	 * Returns the user's authorized organizations as a list of codes when retType equals "code" in
	 * any letter case, otherwise as ids. On any exception it logs and returns the list collected
	 * so far.
	 */
	public static List<String> getUserRuleOrgs(String userId, String retType){
		String orgStr="";
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		//存放机构号或机构id
		List<String> arryList =new ArrayList<String>();
		queryMap.put("userId", userId);
		queryMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		try {
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			List<HashMap<String,Object>> ruleOrgs=commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUserRescOrgs", queryMap);
			if(null!=ruleOrgs&&ruleOrgs.size()>0){
				// The orgCode value is cast to String, while orgId goes through String.valueOf, so
				// a null id is added as the text "null".
				if("code".equalsIgnoreCase(retType)){//如果返回的为机构号
					for(HashMap<String,Object> map:ruleOrgs)
						arryList.add((String)map.get("orgCode"));
				}
				else{
					for(HashMap<String,Object> map:ruleOrgs)
						arryList.add(String.valueOf(map.get("orgId")));
				}
			}
			
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		return arryList;
	}
	
	
	/**
	 * 根据规则授权机构，获取规则授权地区
	 * @param userid
	 * @return ('',)
	 */
	public static String getRuleArea(String userid){
		String ruleArea="";
		try {
			List<String> ruleOrg=getUserRuleOrgs(userid, "code");
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			Map<String, Object> param = new HashMap<String, Object>();
			// The code list is passed under the key _parameter next to corpcode.
			param.put("_parameter", ruleOrg);
			param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List<HashMap> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getRuleOrgInfo", param);
			if (null != list && list.size() > 0) {
				ruleArea="(";
				String comma="";
				for(HashMap map:list){
					ruleArea+=comma+"'"+map.get("areano")+"'";
					comma=",";
				}
				ruleArea+=")";
			}else{
				ruleArea="('')";
			}
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return ruleArea;
	}
	
	/**
	 * 获取规则授权地区信息
	 * @param userid
	 * @return
	 */
	public static Element getRuleAreaElement(String userid){
		// The area list built by getRuleArea, e.g. ('a1','a2'), is passed as the parameter of
		// getRuleAreaInfo; the result is the framework's JDOM Element, or null after a failure.
		Element element = null;
		try {
			String areano=getRuleArea(userid);
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.publookup.getRuleAreaInfo", areano);
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return element ;
	}
	
	//加上本部门地区
	public static String getRuleAreas(String userid){
		String ruleArea="";
		try {
			List<String> ruleOrg=getUserRuleOrgs(userid, "code");
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("_parameter", ruleOrg);
			param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List<HashMap> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getRuleOrgInfo", param);
			if (null != list && list.size() > 0) {
				ruleArea="(";
				String comma="";
				for(HashMap map:list){
					ruleArea+=comma+"'"+map.get("areano")+"'";
					comma=",";
				}
				ruleArea+=",'"+UserAuthenticator.currentAuthenticator().getUser().getAreano()+"'";
				ruleArea+=")";
			}else{
				ruleArea="('"+UserAuthenticator.currentAuthenticator().getUser().getAreano()+"')";
			}
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return ruleArea;
	}
	

	/**
	 * 根据机构id 查询该机构下所有的子机构
	 * @param orgId 机构id
	 * @param retType code返回机构号，否则返回机构id
	 * @return 将机构号或机构id拼接成('',)形式的字符串返回
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String getUnderOrgSeqOrgsAccrordOrgId(String orgId,String retType){
		CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		//存放机构号	
		String orgStr="";
		String idStr="";
		//存放机构号	
		String midOrgStr="";
		String midIdStr="";
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		queryMap.put("orgId", orgId);
		queryMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		try {
		List<HashMap> underOrgs =commonDao.queryByNamedSqlForList("com.valbetor.pams.mybatis.public.sysmanage.getUnderOrgSeqOrgs", queryMap);
		if(null!=underOrgs && underOrgs.size()>0){
			for (int j = 0; j < underOrgs.size(); j++) {
				paramMap =underOrgs.get(j);
				// Rows without an orgId are skipped; an accepted row with a null orgCode throws,
				// and the catch then leaves both results as empty strings.
				if (null != paramMap && null != paramMap.get("orgId")&& !"".equals(paramMap.get("orgId").toString())) {
					midIdStr=midIdStr+paramMap.get("orgId").toString()+",";
					midOrgStr=midOrgStr+paramMap.get("orgCode").toString()+",";
				} 
			}
		}
		if(null!=midOrgStr && !"".equals(midOrgStr)){
			//去掉最后一个逗号
			midOrgStr=midOrgStr.substring(0,midOrgStr.length()-1);
			// Duplicates are dropped by splitting on commas into a set, so the result order comes
			// from hashing.
			Set<String> set = new HashSet<String>();
			set.addAll(Arrays.asList(midOrgStr.split(",")));
			String[] midOrgStrs = set.toArray(new String[0]);
			// 遍历输出数组的值
			orgStr+="(";
			for(String temp : midOrgStrs){
				orgStr+="'"+temp+"',";
			}
			// Removes the trailing comma left by the loop before closing the parenthesis.
			orgStr=orgStr.substring(0,orgStr.length()-1);
			orgStr+=")";
		}
		else{
			// ('') keeps an IN clause valid when nothing was found.
			orgStr="('')";
		}
		
		if(null!=midIdStr && !"".equals(midIdStr)){
			//去掉最后一个逗号
			midIdStr=midIdStr.substring(0,midIdStr.length()-1);
			Set<String> set = new HashSet<String>();
			set.addAll(Arrays.asList(midIdStr.split(",")));
			String[] midIdStrs = set.toArray(new String[0]);
			// 遍历输出数组的值
			idStr+="(";
			for(String temp : midIdStrs){
				idStr+="'"+temp+"',";
			}
			idStr=idStr.substring(0,idStr.length()-1);
			idStr+=")";
		}
		else{
			idStr="('')";
		}
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		if(retType.equals("code")){
			return orgStr;
		}else{
			return idStr;
		}
	}

	/**
	 * 根据机构号 查询该机构下所有的子机构
	 * @param orgNo 机构号
	 * @param retType code返回机构号，否则返回机构id
	 * @return 将机构号或机构id拼接成('',)形式的字符串返回
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String getUnderOrgSeqOrgsAccrordOrgNo(String orgNo,String retType){
		CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		String orgId="";
		//存放机构号
		String idStr="";
		String orgStr="";
		String midIdStr="";
		//存放机构号	
		String midOrgStr="";
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		queryMap.put("orgNo", orgNo);
		try {
			List<HashMap> orgIds =commonDao.queryByNamedSqlForList("com.valbetor.pams.mybatis.public.sysmanage.getSomeOneOrgId", queryMap);
			if(null!=orgIds &&orgIds.size()>0){
				orgId=orgIds.get(0).get("orgId").toString();
				// Clears the orgNo entry so that the second query receives only orgId and
				// corpcode.
				queryMap.clear();
				queryMap.put("orgId", orgId);
				queryMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				List<HashMap> underOrgs =commonDao.queryByNamedSqlForList("com.valbetor.pams.mybatis.public.sysmanage.getUnderOrgSeqOrgs", queryMap);
				if(null!=underOrgs && underOrgs.size()>0){
					for (int j = 0; j < underOrgs.size(); j++) {
						paramMap =underOrgs.get(j);
						if (null != paramMap && null != paramMap.get("orgId")&& !"".equals(paramMap.get("orgId").toString())) {
							midIdStr=midIdStr+paramMap.get("orgId").toString()+",";
							midOrgStr=midOrgStr+paramMap.get("orgCode").toString()+",";
						} 
					}
				}
				if(null!=midOrgStr && !"".equals(midOrgStr)){
					//去掉最后一个逗号
					midOrgStr=midOrgStr.substring(0,midOrgStr.length()-1);
					Set<String> set = new HashSet<String>();
					set.addAll(Arrays.asList(midOrgStr.split(",")));
					String[] midOrgStrs = set.toArray(new String[0]);
					// 遍历输出数组的值
					orgStr+="(";
					for(String temp : midOrgStrs){
						orgStr+="'"+temp+"',";
					}
					orgStr=orgStr.substring(0,orgStr.length()-1);
					orgStr+=")";
				}
				else{
					orgStr="('')";
				}
				if(null!=midIdStr && !"".equals(midIdStr)){
					//去掉最后一个逗号
					midIdStr=midIdStr.substring(0,midIdStr.length()-1);
					Set<String> set = new HashSet<String>();
					set.addAll(Arrays.asList(midIdStr.split(",")));
					String[] midIdStrs = set.toArray(new String[0]);
					// 遍历输出数组的值
					idStr+="(";
					for(String temp : midIdStrs){
						idStr+="'"+temp+"',";
					}
					idStr=idStr.substring(0,idStr.length()-1);
					idStr+=")";
				}
				else{
					idStr="('')";
				}		
			}
			else{
				orgStr="('')";
				idStr="('')";
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		if(retType.equals("code")){
			return orgStr;
		}else{
			return idStr;
		}
	}
	
	/**
	 * Returns the user's default role id. The result is unboxed from Long, so a query that finds
	 * no row causes a NullPointerException.
	 */
	public static long getDefaultRoleByUserId(long userId){	 
		CommonDao commonDao=new CommonDao();  
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		param.put("userId", userId);
		return (Long)commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.common.getDefaultRoleByUserId", param);
	}
	
	/**
	 * 根据规则授权机构，获取规则授权机构以及其下属机构
	 * @param userId
	 * @return ('',)
	 */
	public static String getUserRuleOrgsAndBelongOrgs(String userId, String retType){
		String orgStr="";
		String midOrgStr="";
		HashMap<String, Object> queryMap = new HashMap<String, Object>();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		queryMap.put("userId", userId);
		queryMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		try {
			CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
			List<HashMap> ruleOrgs=commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUserRescOrgsAndBelongOrgs", queryMap);
			if(null!=retType && !"".equals(retType) && retType.equalsIgnoreCase("code")){//如果返回的为机构号
				if(null!=ruleOrgs && ruleOrgs.size()>0){
					for (int i = 0; i < ruleOrgs.size(); i++) {
						paramMap =ruleOrgs.get(i);
						if (null != paramMap && null != paramMap.get("orgId")&& !"".equals(paramMap.get("orgId").toString())) {
							String orgId= paramMap.get("orgId").toString();
							// Wrapping the id in dots and % makes a LIKE pattern that matches
							// whole path segments: id 12 gives %.12.%, which matches .3.12.40. but
							// not .3.120.; queryMap still carries userId as well.
							queryMap.put("orgId", "%."+orgId+".%");
							queryMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
							List<HashMap> underOrgs =commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUnderOrgSeqOrgs", queryMap);
							if(null!=underOrgs && underOrgs.size()>0){
								for (int j = 0; j < underOrgs.size(); j++) {
									// Reuses paramMap for the inner rows; the outer loop reloads
									// it from ruleOrgs on each pass, so the outer rows are not
									// affected.
									paramMap =underOrgs.get(j);
									if (null != paramMap &&  null != paramMap.get("orgCode")&& !"".equals(paramMap.get("orgCode").toString())) {
										midOrgStr=midOrgStr+paramMap.get("orgCode").toString()+",";
									} 
								}
							}
						}
					}
				}
				else{
					orgStr="('')";
				}
			}
			else{
				if(null!=ruleOrgs && ruleOrgs.size()>0){
					for (int i = 0; i < ruleOrgs.size(); i++) {
						paramMap =ruleOrgs.get(i);
						if (null != paramMap && null != paramMap.get("orgId")&& !"".equals(paramMap.get("orgId").toString())) {
							String orgId= paramMap.get("orgId").toString();
							queryMap.put("orgId", "%."+orgId+".%");
							queryMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
							List<HashMap> underOrgs =commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publookup.getUnderOrgSeqOrgs", queryMap);
							if(null!=underOrgs && underOrgs.size()>0){
								for (int j = 0; j < underOrgs.size(); j++) {
									paramMap =underOrgs.get(j);
									if (null != paramMap &&  null != paramMap.get("orgId")&& !"".equals(paramMap.get("orgId").toString())) {
										midOrgStr=midOrgStr+paramMap.get("orgId").toString()+",";
									} 
								}
							}
						}
					}
				}
				else{
					orgStr="('')";
				}
			}
			if(null!=midOrgStr && !"".equals(midOrgStr)){//如果不为空则将获取到的查询条件去掉最后一个逗号
				//去掉最后一个逗号
				midOrgStr=midOrgStr.substring(0,midOrgStr.length()-1);
				Set<String> set = new HashSet<String>();
				set.addAll(Arrays.asList(midOrgStr.split(",")));
				String[] midOrgStrs = set.toArray(new String[0]);
				orgStr+="(";
				// 遍历输出数组的值
				for(String temp : midOrgStrs){
					orgStr+="'"+temp+"',";
				}
				orgStr=orgStr.substring(0,orgStr.length()-1);
				orgStr+=")";
			}
			else{
				// Also reached when organizations exist but no rows were found beneath them, so
				// the empty case is always ('') unless an exception occurred.
				orgStr="('')";
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		return orgStr;
	}
}
