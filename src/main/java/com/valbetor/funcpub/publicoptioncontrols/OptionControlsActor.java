/*
 * Supplies the data behind pick-list controls: organisation trees, organisation-and-user trees,
 * paged user tables, paged KPI tables, and the lists of items already chosen in each. Each public
 * handler reads its inputs from the request object req and builds one parameter map. For the tree
 * and user handlers, that map is scoped by the "agb" code using the current user's authenticator
 * data. The handler then runs named queries through commonDao and writes JSON strings or XML
 * elements back onto req. The tree handlers turn rows into ZTree nodes, linking children to
 * parents by id. The KPI handlers first call getUserRoleList so that results are filtered by the
 * roles it picks.
 */
package com.valbetor.funcpub.publicoptioncontrols;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.funcpub.util.DeptUserAreaUtil;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class OptionControlsActor extends Actor {
	
	private Log log = new Log(OptionControlsActor.class);

	/**
	 * 将选中的机构关系拆分成一个列表
	 */
	private List<String> splitDeptCodeToList(String str){
		// Strips the first and last characters of the input, splits the rest on commas and
		// regroups the codes into comma-joined strings. For example, "[a,b,c]" becomes "a,b,c".
		// Index 0 only appends "a,", index 1 appends "b," and index 2, the last one, flushes the
		// buffer, so the result is ["a,b,c"].
		List<String> deptList = new ArrayList<String>();
		String[] deptArr = null;
		StringBuffer tempStr = new StringBuffer();
		int max = 800;
		if(str != null && str.length() >= 1){
			
			str = str.substring(1, str.length()-1);
			deptArr = str.split(",");
			
			for (int c = 0; c < deptArr.length; c++) {
				tempStr.append(deptArr[c]+",");//逗号留着
				// A chunk is flushed at each index that is a positive multiple of max and at the
				// last index. The trailing comma is dropped by the substring, and the buffer is
				// cleared so the next chunk starts empty.
				if(c > 0 && (c % max == 0 || c == deptArr.length - 1)){
					String newStr = tempStr.substring(0, tempStr.length()-1);
					deptList.add(newStr);
					tempStr.delete(0, tempStr.length());
				}
			}
		}
		return deptList;
	}

	/**
	 * 构造机构树控件数据
	 */
	@SuppressWarnings("unchecked")
	public void getDeptTreeOptionData(){
		// Both lists are written to the response in the finally block, so the client receives
		// treeObj and selectedObj even when a query or row fails.
		List<ZTree> treeList = new ArrayList<ZTree>();
		List<ZTree> selectedList = new ArrayList<ZTree>();
		try{
			String agb = this.req.getReqDataStr("agb");
			String type = this.req.getReqDataStr("type");//组织机构空间 
			String moresql = "";
			String selected = this.req.getReqDataStr("selected");//已选机构代号，多个之间以","分隔
			String selectedColumn = this.req.getReqDataStr("selectedColumn");//已选机构代号对应列
			String selectedForSql = "";
			// Normalising null to an empty string keeps the split on selectedForSql from throwing
			// when nothing was selected.
			if(null != selected && !"".equals(selected)){
				selectedForSql = selected;
			}else{
				selectedForSql = "";
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("type", type);
			param.put("moresql", moresql);
			param.put("corpcode", req.getCorpcode());
			// agb is lower-cased, so "G" and "g" behave the same. "g" scopes by the user's rule
			// organisations, split into chunks of PublicValidateUtil.SIZE. "ba" scopes by the
			// user's area number. "b" uses the user's own dept code, split on commas. "bg" uses
			// the rule organisations plus the user's own dept code. A null or unknown code adds no
			// scope key.
			if(null != agb){
				agb = agb.toLowerCase();
				if("g".equals(agb)){//机构权限
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}else if("ba".equals(agb)){//本行权限
					String areaNo = UserAuthenticator.currentAuthenticator().getUser().getAreano();
					param.put("areaNo", areaNo);
				}else if("b".equals(agb)){//本机构
					//拆分本机构
					String deptCode = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					if(!StringUtil.isNullOrEmpty(deptCode)){
						param.put("deptCode", deptCode.split(","));
					}
				}else if("bg".equals(agb)){//本机构及下级机构
					//本机构及下级机构要的区域与本机构及下级一样
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					String deptCode2 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCode2);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}
			}
			
			// This query runs before selectedColumn and selectedForSql are put into the map, so it
			// returns the whole scoped tree. The second query reuses the same map with those keys
			// added. Putting them earlier would shrink the main tree to the selected items.
			List<HashMap<String, Object>> deptList = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getDeptTreeOptionData", param);
			if(PublicValidateUtil.isLegalDBColumnName(selectedColumn)){
				param.put("selectedColumn", selectedColumn);
			}
			param.put("selectedForSql", selectedForSql.split(","));
			List<HashMap<String, Object>> selectedLsit = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getDeptTreeOptionData", param);
			
			if(null != deptList && deptList.size() > 0){
				ZTree zTree = null;
				// A row is a root when no row in the list has a deptID equal to its pdeptID, or
				// when it names itself as parent. For rows A (parent X) and B (parent A), X is
				// absent, so A is a root and B hangs under A. The check is a nested scan, so its
				// cost grows with the square of the row count.
				for(HashMap<String, Object> dept : deptList){
					boolean isroot = true;
					// Each column is read with toString, so a row missing one of these keys
					// throws. The catch block then appends an error node after whatever nodes were
					// already built.
					String pdeptID = dept.get("pdeptID").toString();
					String deptID = dept.get("deptID").toString();
					String deptName = dept.get("deptName").toString();
					String deptCode = dept.get("deptCode").toString();
					for(HashMap<String, Object> d : deptList){
						if(d.get("deptID").toString().equals(pdeptID)){
							isroot = false;
							break;
						}
					}
					
					if(pdeptID.equals(deptID)){
						isroot = true;
					}
					if(isroot){
						// Roots get an empty parent id and 1 in the seventh argument; children
						// carry their pdeptID and null there. Both use "[code]name" as the label.
						zTree = new ZTree(deptID, "", "["+deptCode+"]"+deptName, "", "ajax", deptCode, 1, true, false, false, true);
						zTree.setInfo(JsonUtil.convertObject2Json(dept));
						treeList.add(zTree);
					}else{
						zTree = new ZTree(deptID, pdeptID, "["+deptCode+"]"+deptName, "", "ajax", deptCode, null, true, false, false, true);
						zTree.setInfo(JsonUtil.convertObject2Json(dept));
						treeList.add(zTree);
					}
				}
			}else{
				// With no rows, the tree holds a single node with an empty id that carries the
				// message text.
				treeList.add( new ZTree("", "", "找不到可选择的机构", "", "ajax", "", null, false, false, false, true) );
			}
			
			//构造已选列表
			if(null != selectedLsit && selectedLsit.size() > 0){
				ZTree zTree;
				for(HashMap<String, Object> dept : selectedLsit){
					String deptID = dept.get("deptID").toString();
					String deptName = dept.get("deptName").toString();
					String deptCode = dept.get("deptCode").toString();
					// Selected departments are all built as parentless nodes, so the selected list
					// is flat whatever their hierarchy.
					zTree = new ZTree(deptID, "", "["+deptCode+"]"+deptName, "", "ajax", deptCode, 1, true, false, false, true);
					zTree.setInfo(JsonUtil.convertObject2Json(dept));
					selectedList.add(zTree);
				}
			}
			
		}catch(Exception e){
			this.log.logError(e.getMessage());
			treeList.add(new ZTree("", "", "初始化机构选择数据失败！", "", "ajax", "", null, false, false, false, true) );
		}finally{
			try {
				this.req.addRspData("treeObj", JsonUtil.convertObject2Json(treeList));
				this.req.addRspData("selectedObj", JsonUtil.convertObject2Json(selectedList));
			} catch (Exception e) {
				this.log.logError(e.getMessage());
			}
		}
	}


	/**
	 * 构造机构人员树控件数据，非分页
	 */
	@SuppressWarnings("unchecked")
	public void getUserTreeOptionData(){
		List<ZTree> treeList = new ArrayList<ZTree>();
		List<ZTree> selectedList = new ArrayList<ZTree>();
		try{
			String agb = this.req.getReqDataStr("agb");
			String type = this.req.getReqDataStr("type");//组织机构空间
			String moresql = "";
			String selected = this.req.getReqDataStr("selected");//已选机构代号，多个之间以","分隔
			String selectedColumn = this.req.getReqDataStr("selectedColumn");//已选机构代号对应列
			List<String> selectedLists = null;
			// When nothing is selected, selectedLists stays null and is passed as null to the
			// selected-user query. This differs from the dept handler, which passes a split array.
			if(!StringUtil.isAllNullOrEmpty(selected)){
				selectedLists = new ArrayList<String>();
				Collections.addAll(selectedLists, selected.split(","));
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("type", type);
			param.put("corpcode", req.getCorpcode());
			// Same scopes as the dept tree, with two additions. "me" adds the user's own dept and
			// a userCode filter for the current user. "gm" combines rule organisations with the
			// own dept and builds an OR clause on the current user's code in moresql.
			if(null != agb){
				agb = agb.toLowerCase();
				if("g".equals(agb)){//机构权限
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));//机构及机构下人员
				}else if("ba".equals(agb)){//本行权限
					String areaNo = UserAuthenticator.currentAuthenticator().getUser().getAreano();
					param.put("areaNo", areaNo);//本行权限的人员
				}else if("b".equals(agb)){//本机构,机构及机构下人员
					List<String> deptCode = new ArrayList<String>();
					String deptCodeStr = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCodeStr);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}else if("bg".equals(agb)){//本机构及下级机构,,机构及机构下人员
					//本机构及下级机构要的区域与本机构及下级一样
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					String deptCode2 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCode2);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}else if("me".equals(agb)){//仅本人
					List<String> deptCode = new ArrayList<String>();
					//拆分本机构
					String deptCodestr = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCodestr);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
					param.put("userCode", req.getUserCD());
				}else if("gm".equals(agb)){//机构或本人
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					String deptCode2 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCode2);//机构及机构下人员
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
					moresql +=" OR A.USERCODE = '"+req.getUserCD()+"'";//机构或本人
				}
			}
			
			// The dept query runs before moresql is put into the map, so the OR clause only widens
			// the user query. It is removed again before the selected query, so the lookup of
			// chosen users is not widened by it.
			List<HashMap<String, Object>> deptList = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getDeptTreeOptionData", param);
			param.put("moresql", moresql);
			List<HashMap<String, Object>> userList = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getUserOptionDatalistPage", param);
			param.remove("moresql");
			
			//构造已选列表
			if(PublicValidateUtil.isLegalDBColumnName(selectedColumn)){
				param.put("selectedColumn", selectedColumn);
			}
			param.put("selectedForSql", selectedLists);
			List<HashMap<String, Object>> selectedLsit = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getUserOptionDatalistPage", param);
			
			//构造机构数据
			if(null != deptList && deptList.size() > 0){
				ZTree zTree = null;
				for(HashMap<String, Object> dept : deptList){
					boolean isroot = true;
					String pdeptID = dept.get("pdeptID").toString();
					String deptID = dept.get("deptID").toString();
					String deptName = dept.get("deptName").toString();
					String deptCode = dept.get("deptCode").toString();
					for(HashMap<String, Object> d : deptList){
						if(d.get("deptID").toString().equals(pdeptID)){
							isroot = false;
							break;
						}
					}
					
					if(pdeptID.equals(deptID)){
						isroot = true;
					}
					if(isroot){
						// The "dept_" and "user_" prefixes keep department and user ids from
						// colliding in one tree. They also let user nodes attach to department
						// nodes: user 7 in dept 3 becomes user_7 with parent dept_3.
						zTree = new ZTree("dept_"+deptID, "", "["+deptCode+"]"+deptName, "", "ajax", deptCode, 1, true, false, false, true);
						zTree.setInfo(JsonUtil.convertObject2Json(dept));
						treeList.add(zTree);
					}else{
						zTree = new ZTree("dept_"+deptID, "dept_"+pdeptID, "["+deptCode+"]"+deptName, "", "ajax", deptCode, null, true, false, false, true);
						zTree.setInfo(JsonUtil.convertObject2Json(dept));
						treeList.add(zTree);
					}
				}
			}else{
				// User nodes are still appended after this placeholder, so those users have no
				// matching department node to hang under.
				treeList.add( new ZTree("", "", "找不到可选择的人员", "", "ajax", "", null, false, false, false, true) );
			}
			
			//构造人员数据
			if(null != userList && userList.size() > 0){
				ZTree zTree = null;
				for(HashMap<String, Object> user : userList){
					String userID = user.get("userID").toString();
					String userCode = user.get("userCode").toString();
					String userName = user.get("userName").toString();
					String deptID = user.get("deptID").toString();
					// User nodes pass false in the eighth argument where department nodes pass
					// true; otherwise they use the same "[code]name" label form.
					zTree = new ZTree("user_"+userID, "dept_"+deptID, "["+userCode+"]"+userName, "", "ajax", userCode, null, false, false, false, true);
					zTree.setInfo(JsonUtil.convertObject2Json(user));
					treeList.add(zTree);
				}
			}
			
			//构造已选列表
			if(null != selectedLsit && selectedLsit.size() > 0){
				ZTree zTree = null;
				for(HashMap<String, Object> user : selectedLsit){
					String userID = user.get("userID").toString();
					String userName = user.get("userName").toString();
					String userCode = user.get("userCode").toString();
					
					// Selected users are flat, parentless nodes with 1 in the seventh argument,
					// and they keep the "user_" prefix so their ids match the nodes in the tree.
					zTree = new ZTree("user_"+userID, "", "["+userCode+"]"+userName, "", "ajax", userCode, 1, false, false, false, true);
					zTree.setInfo(JsonUtil.convertObject2Json(user));
					selectedList.add(zTree);
				}
			}
			
		}catch(Exception e){
			// Unlike the other handlers, this catch does not log; the failure shows up only as the
			// message node in treeObj.
			treeList.add(new ZTree("", "", "初始化人员选择数据失败！", "", "ajax", "", null, false, false, false, true) );
		}finally{
			try {
				this.req.addRspData("treeObj", JsonUtil.convertObject2Json(treeList));
				this.req.addRspData("selectedObj", JsonUtil.convertObject2Json(selectedList));
			} catch (Exception e) {
				this.log.logError(e.getMessage());
			}
		}
	}

	/**
	 * 构造人员表格数据，分页
	 */
	public void getUserTableOptionData(){
		try{
			String agb = this.req.getReqDataStr("agb");
			String type = this.req.getReqDataStr("type");//组织机构空间
			String moresql = "";
			String userCode = this.req.getReqDataStr("userCode");
			String userName = this.req.getReqDataStr("userName");
			String pageNo = this.req.getReqDataStr("pageNum");
			// A non-numeric pageNum throws NumberFormatException, which the catch only logs, so no
			// rows are added to the response.
			if(pageNo!=null && !"".equals(pageNo)){this.req.setReqPageNo(Integer.parseInt(pageNo));}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("type", type);
			// moresql is always present as an empty string; only the "gm" branch replaces it with
			// the OR clause.
			param.put("moresql", moresql);
			// The requested userCode is used as given, but the "me" branch overwrites it with the
			// current user's code.
			param.put("userCode", userCode);
			if(!StringUtil.isNullOrEmpty(userName)){
				// The name is trimmed and wrapped in % for a substring match, so "  li " becomes
				// "%li%". A null or empty name adds no name filter.
				param.put("userName", "%"+userName.trim()+"%");
			}
			param.put("corpcode", req.getCorpcode());
			if(null != agb){
				agb = agb.toLowerCase();
				if("g".equals(agb)){//机构权限
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}else if("ba".equals(agb)){//本行权限
					String areaNo = UserAuthenticator.currentAuthenticator().getUser().getAreano();
					param.put("areaNo", areaNo);
				}else if("b".equals(agb)){//本机构
					List<String> deptCode = new ArrayList<String>();
					String deptCodeStr = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCodeStr);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}else if("bg".equals(agb)){//本机构及下级机构
					//本机构及下级机构要的区域与本机构及下级一样
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					String deptCode2 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCode2);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
				}else if("me".equals(agb)){//仅本人
					List<String> deptCode = new ArrayList<String>();
					String deptCodeStr = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCodeStr);
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
					param.put("userCode", req.getUserCD());
				}else if("gm".equals(agb)){//机构或本人
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()), "code");
					String deptCode2 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					deptCode.add(deptCode2);//机构及机构下人员
					param.put("deptCode", PublicValidateUtil.splitList(deptCode, PublicValidateUtil.SIZE));
					moresql +=" OR A.USERCODE = '"+req.getUserCD()+"'";//机构或本人
					param.put("moresql", moresql);
				}
			}
			
			// The paged query returns an element holding the page's rows. removeContent detaches
			// its children, and they are added to the response one list at a time.
			List<Element> userList = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getUserOptionDatalistPage", req.getReqPageInfo(), param).removeContent();
			
			this.req.addRspData(userList);
			
		}catch(Exception e){
			this.log.logError(e.getMessage());
		}
	}
	
	/**
	 * 构造已选人员表格数据，非分页
	 */
	@SuppressWarnings("unchecked")
	public void getSelectedUserForUserTableOption(){
		// Takes no agb scope: the selected-user lookup is filtered only by the chosen codes, the
		// optional column and corpcode, and the result is written under "selectedUser".
		List<ZTree> selectedList = new ArrayList<ZTree>();
		try{
			String selected = this.req.getReqDataStr("selected");
			String selectedColumn = this.req.getReqDataStr("selectedColumn");
			List<String> selectedLists = null;
			if(!StringUtil.isAllNullOrEmpty(selected)){
				selectedLists = new ArrayList<String>();
				Collections.addAll(selectedLists, selected.split(","));
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			// selectedColumn reaches the query only if isLegalDBColumnName accepts it; otherwise
			// the key is left out of the map.
			if(PublicValidateUtil.isLegalDBColumnName(selectedColumn)){
				param.put("selectedColumn", selectedColumn);
			}
			param.put("selectedForSql", selectedLists);
			param.put("corpcode", req.getCorpcode());
			List<HashMap<String, Object>> selectedLsit = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getUserOptionDatalistPage", param);
			
			//构造已选列表
			if(null != selectedLsit && selectedLsit.size() > 0){
				ZTree zTree = null;
				for(HashMap<String, Object> user : selectedLsit){
					String userID = user.get("userID").toString();
					String userName = user.get("userName").toString();
					String userCode = user.get("userCode").toString();
					
					zTree = new ZTree("user_"+userID, "", "["+userCode+"]"+userName, "", "ajax", userCode, 1, false, false, false, true);
					zTree.setInfo(JsonUtil.convertObject2Json(user));
					selectedList.add(zTree);
				}
			}
		}catch(Exception e){
			this.log.logError(e.getMessage());
		}finally{
			try {
				this.req.addRspData("selectedUser", JsonUtil.convertObject2Json(selectedList));
			} catch (Exception e) {
				this.log.logError(e.getMessage());
			}
		}
	}
	
	/**
	 * 构造指标表格数据，分页
	 */
	@SuppressWarnings("unchecked")
	public void getKpiOptionData(){
		//判断是否开启角色切换
		Map map = getUserRoleList();
		try{
			String area = this.req.getReqDataStr("area");
			String kpiType = this.req.getReqDataStr("kpiType");
			String applyType = this.req.getReqDataStr("applyType");
			String userCode = this.req.getReqDataStr("userCode");
			String userName = this.req.getReqDataStr("userName");
			String pageNo = this.req.getReqDataStr("pageNum");
			if(pageNo != null && ! "".equals(pageNo)){this.req.setReqPageNo(Integer.parseInt(pageNo));}
			
			String areaNo = "";
			// Resolves the area filter. Null, empty or "ba" use the user's corpcode, and "all"
			// uses an empty string. "g" takes the rule-area string, drops its first and last
			// characters and removes single quotes, so a value like ('01','02') becomes 01,02. Any
			// other value is used as given; all results are split on commas at the put below.
			if(null == area || area.equals("ba") || "".equals(area)){
				areaNo = UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
			}else if(area.equals("all")){
				areaNo = "";
			}else if(area.equals("g")){
				String userID =String.valueOf(req.getUserID());
				areaNo = DeptUserAreaUtil.getRuleArea(userID);
					areaNo = areaNo.substring(1, areaNo.length()-1);
					areaNo = areaNo.replace("'", "");
			}else{
				areaNo = area;
			}
			// An empty kpiType defaults to the three types B, C and I. applyType "1" expands to
			// 1,3 and "2" to 2,3, and anything else, null included, selects 1,2,3.
			if(null == kpiType || "".equals(kpiType)){
				kpiType="B,C,I";
			}
			if("1".equals(applyType)){
				applyType = "1,3";
			}else if("2".equals(applyType)){
				applyType = "2,3";
			}else{
				applyType = "1,2,3";
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("areaNo", areaNo.split(","));
			param.put("kpiType", kpiType.split(","));
			param.put("applyType", applyType.split(","));
			// The KPI code and name filters come from the userCode and userName request
			// parameters. The name is trimmed and wrapped in % like the user table.
			param.put("kpiCode", userCode);
			if(!StringUtil.isNullOrEmpty(userName)){
				param.put("kpiName", "%"+userName.trim()+"%");
			}
			// getUserRoleList yields either a single default-role String or a list of role
			// strings. Wrapping the single value keeps userRoles a list for the query either way.
			if(!(map.get("userRoles") instanceof Collection) ){
				List<String> list = new ArrayList<String>();
				list.add((String) map.get("userRoles"));
				param.put("userRoles",list);
			}else{
				param.put("userRoles",map.get("userRoles"));
			}
			List<Element> kpiList = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getKpiOptionDatalistPage", req.getReqPageInfo(), param).removeContent();
			
			this.req.addRspData(kpiList);
			
		}catch(Exception e){
			this.log.logError(e.getMessage());
		}
	}
	
		/**
		 * Picks the roles that filter KPI queries. If the "switchrole" system parameter is "1" and
		 * the user's role list lacks role id 0, it returns only the user's default role as a
		 * String. Otherwise it returns every role id converted to a String in a List. The result
		 * is a map with the single key "userRoles".
		 */
		public static Map getUserRoleList(){
			Map paramMap = ParameterService.getParaDataObj("switchrole");
			Map map = new HashMap();
			String switchrole = null;
			String defaultRole = null;
			List<Long> userRoles = UserAuthenticator.currentAuthenticator().getUser().getRoleList();
			if(paramMap != null && !paramMap.isEmpty()){
				SysParam para = (SysParam) paramMap.get("switchrole");
				// A blank parameter value leaves switchrole null, which takes the all-roles
				// branch.
				if( para != null && ! StringUtil.isNullOrEmpty( para.getParaValue() ))	
					switchrole = para.getParaValue();
			}
			// i is a long so it boxes to Long for contains. An int literal would box to Integer,
			// which never equals a Long element, so the check would never find role 0.
			long i = 0;
			if("1".equals(switchrole) && !userRoles.contains(i)){
				defaultRole = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
				map.put("userRoles", defaultRole);
				
			}else{
				List<String> roles = new ArrayList<String>();
				for(Long l:userRoles){
					roles.add(l.toString());
				}
				map.put("userRoles", roles);
			}
			return map;
		}

	/**
	 * 构造已选指标表格数据，非分页
	 */
	@SuppressWarnings("unchecked")
	public void getSelectedKpiForKpiOption(){
		
		//判断是否开启角色切换
		Map map = getUserRoleList();
		
		List<ZTree> selectedList = new ArrayList<ZTree>();
		try{
			String selected = this.req.getReqDataStr("selected");
			String selectedColumn = this.req.getReqDataStr("selectedColumn");
			// Normalising to an empty string keeps the split on selected from throwing when
			// nothing was chosen.
			String selectedForSql = "";
			if(null != selected && !"".equals(selected)){
				selectedForSql = selected;
			}else{
				selectedForSql = "";
			}
			HashMap<String, Object> param = new HashMap<String, Object>();
			if(PublicValidateUtil.isLegalDBColumnName(selectedColumn)){
				param.put("selectedColumn", selectedColumn);
			}
			// Only the selected codes, the optional column and the user's roles filter this
			// lookup; no area, type or apply-type filter is added.
			param.put("selectedForSql", selectedForSql.split(","));
			if(!(map.get("userRoles") instanceof Collection) ){
				List<String> list = new ArrayList<String>();
				list.add((String) map.get("userRoles"));
				param.put("userRoles",list);
			}else{
				param.put("userRoles",map.get("userRoles"));
			}
			List<HashMap<String, Object>> selectedLsit = (List<HashMap<String, Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.publicoptioncontrols.getKpiOptionDatalistPage", param);
			
			//构造已选列表
			if(null != selectedLsit && selectedLsit.size() > 0){
				ZTree zTree = null;
				for(HashMap<String, Object> kpi : selectedLsit){
					String kpiCode = kpi.get("kpiCode").toString();
					String kpiName = kpi.get("kpiName").toString();
					kpi.get("kpiType").toString();
					
					// Selected KPIs are parentless nodes that use kpiCode both as the id and as
					// the value, with a "[code]name" label, and the list is written under
					// "selectedKpi".
					zTree = new ZTree(kpiCode, "", "["+kpiCode+"]"+kpiName, "", "ajax", kpiCode, 1, false, false, false, true);
					zTree.setInfo(JsonUtil.convertObject2Json(kpi));
					selectedList.add(zTree);
				}
			}
		}catch(Exception e){
			this.log.logError(e.getMessage());
		}finally{
			try {
				this.req.addRspData("selectedKpi", JsonUtil.convertObject2Json(selectedList));
			} catch (Exception e) {
				this.log.logError(e.getMessage());
			}
		}
	}
}
