/*
 * Serves the administration pages for an organisation tree of departments and the users in them.
 * Each public action reads fields from the inherited request object `req`, runs named SQL
 * statements through the inherited `commonDao` (mostly under the `DEPTUSERMANAGER` namespace) and
 * writes records, JSON or status fields back into `req`. Department position is kept in `orgseq`,
 * a dot-delimited path of department codes such as ".A.B.", which the code extends on insert,
 * rebuilds on move and matches with LIKE patterns for subtree queries. Writes to departments and
 * users are followed by calls into the history, extension-attribute and department-manager
 * services, so those side tables follow each change. Several writes run inside explicit begin,
 * commit and rollback calls on `commonDao`.
 */
package com.valbetor.funcpub.portal.organization;

import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcDeptManager;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.handler.CheckUserLoginHandler;
import com.valbetor.funcpub.pojo.deptext.PcmcDeptExt;
import com.valbetor.funcpub.pojo.userext.PcmcUserExt;
import com.valbetor.funcpub.portal.organization.service.OrgService;
import com.valbetor.funcpub.portal.organization.service.PcmcUserDeptServer;
import com.valbetor.funcpub.portal.resource.dao.SysResourceDao;
import com.valbetor.funcpub.portal.role.service.PcmcRoleService;
import com.valbetor.funcpub.service.deptext.PcmcDeptExtService;
import com.valbetor.funcpub.service.lang.SysPubI18nService;
import com.valbetor.funcpub.service.pcmcuserh.PcmcUserHServer;
import com.valbetor.funcpub.service.userext.PcmcUserExtService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.funcpub.util.DeptUserAreaUtil;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Request handler whose public void methods act as separate actions; most catch their own
 * exceptions and log them instead of rethrowing, so a failing action usually just leaves part of
 * the response unset.
 */
public class DeptUserManager extends Actor{

	/**
	 * Namespace prefix for the named SQL statements; each call appends a statement id such as
	 * "getDeptByPdeptid" to it.
	 */
	private final static String DEPTUSERMANAGER = "com.valbetor.funcpub.mybatis.public.deptusermanager.";
	
	private Log log = new Log(DeptUserManager.class);
	
	/**
	 * Returns one level of the department/user tree as JSON under "deptusertree", using the
	 * organisation-page links built by getDeptTree.
	 */
	public void getDeptUserData(){
		
		try {
			String id = req.getReqDataStr("id");
			String level = req.getReqDataStr("level");
			String code = req.getReqDataStr("code");
			
			// An empty `id` yields only the root node; any other id yields that department's
			// children.
			List<ZTree> treeList = getDeptTree(id, level, code);
			
			this.req.addRspData("deptusertree", JsonUtil.convertObject2Json(treeList));
			// Error number "0" is set only after the JSON was added, so on an exception the caller
			// sees no success code.
			this.setErrorNo("0");
		}catch (Exception e) {
			this.log.logError(e.getMessage());
		}
	}

	//操作员授权管理获取集团维护中机构树
	public void getDeptUserDataNew(){
		
		try {
			// Same flow as getDeptUserData, but the tree comes from getDeptTreeNew, whose node
			// links point at the user-privilege pages.
			String id = req.getReqDataStr("id");
			String level = req.getReqDataStr("level");
			
			List<ZTree> treeList = getDeptTreeNew(id, level);
			
			this.req.addRspData("deptusertree", JsonUtil.convertObject2Json(treeList));
			this.setErrorNo("0");
		}catch (Exception e) {
			this.log.logError(e.getMessage());
		}
	}
	
	/**
	 *  操作员授权管理获取集团维护中机构树
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<ZTree> getDeptTreeNew(String id,String level){
		// Nodes already added stay in the list if a later step throws, because the catch below
		// only logs and then returns `treeList`.
		List<ZTree> treeList = new ArrayList<ZTree>();
		try {
			// A non-empty id is read as a parent department id; both queries below share the same
			// map with keys "pdeptid" and "corpcode".
			if(id!=null && !"".equals(id)){
				HashMap<String,String> hashMap = new HashMap<String, String>();
				hashMap.put("pdeptid", id);
				hashMap.put("corpcode", this.req.getCorpcode());
				// `removeContent` detaches the result rows from the query element and returns them
				// as the list iterated below.
				List<Element> deptList = (List<Element>) commonDao.queryByNamedSql(DEPTUSERMANAGER+"getDeptByPdeptid", hashMap).removeContent();
				List<Element> userList = (List<Element>) commonDao.queryByNamedSql(DEPTUSERMANAGER+"getUserByDeptid", hashMap).removeContent();
				for(Element e : deptList){
					String deptid = e.getChildText("deptid");
					String deptcode = e.getChildText("deptcode");
					String deptname = e.getChildText("deptname");
					// Children sit one level below the clicked node, so a level of "2" gives nodes
					// at level 3; a null or non-numeric level makes `parseInt` throw and ends the
					// loop early.
					ZTree tree = new ZTree(e.getChildText("deptid"), "", "["+deptcode+"]"+deptname, "/funcpub/portal/userpriv/deptManager.jsp?id="+deptid, "ajax", "userGrantManagerBox", Integer.parseInt(level)+1 , true);
					// Department codes get the prefix "d" and user codes the prefix "u", so a
					// department and a user with the same code stay distinct in the tree.
					tree.setCode("d"+deptcode);
					treeList.add(tree);
				}

				for(Element u : userList){
					String userid = u.getChildText("userid");
					String usercode = u.getChildText("usercode");
					String username = u.getChildText("username");
					ZTree tree = new ZTree(userid, "", "["+usercode+"]"+username, "/funcpub/portal/userpriv/userManager.jsp?userid="+userid, "ajax", "userGrantManagerBox", Integer.parseInt(level)+1 , false);
					tree.setCode("u"+usercode);
					treeList.add(tree);
				}
			}else{
				// The root label starts as a fixed default and is replaced by the DEPTROOTNAME
				// system parameter when that parameter exists and has a non-empty value.
				String defaultRootName = "组织机构";
				Map paraDataMap = ParameterService.getParaDataObj("DEPTROOTNAME");
				SysParam sysParam = (SysParam) paraDataMap.get("DEPTROOTNAME");
				if (sysParam != null && !StringUtil.isNullOrEmpty(sysParam.getParaValue())) {
					defaultRootName = sysParam.getParaValue();
				}
				// The root has id "-1", which the other methods here also treat as the virtual top
				// of the tree, and it is marked as a parent so the client can expand it.
				ZTree tree = new ZTree("-1", "", defaultRootName, "/funcpub/portal/userpriv/deptManagerRoot.jsp?id=-1", "ajax", "userGrantManagerBox", 1, true);
				tree.setCode("d-1");
				treeList.add(tree);
			}
		} catch (Exception e) {
			this.log.logError(e.getMessage());
		}
		return treeList;
	}
	
	
	/**
	 * Tells the client which id stands for the tree root; it matches the "-1" used by the tree
	 * builders and by getDeptById.
	 */
	public void getDeptUserConfig() throws JDOMException{
		this.req.addRspData("ROOTDEPTID", "-1");
	}
	
	
	/**
	 * Builds the same nodes as getDeptTreeNew, but links go to the organisation pages and load
	 * into "deptUserBox", and user links pass the id as `id` rather than `userid`.
	 */
	@SuppressWarnings("unused")
	private List<ZTree> getDeptTree(String id,String level,String code){
		List<ZTree> treeList = new ArrayList<ZTree>();
		UserAuthenticator.currentAuthenticator()
				.getUser().getCorpcode(); 
		try {
			if(id!=null && !"".equals(id)){
				HashMap<String,String> hashMap = new HashMap<String, String>();
				hashMap.put("pdeptid", id);
				hashMap.put("corpcode", this.req.getCorpcode());
				
				List<Element> deptList = (List<Element>) commonDao.queryByNamedSql(DEPTUSERMANAGER+"getDeptByPdeptid", hashMap).removeContent();
				List<Element> userList = (List<Element>) commonDao.queryByNamedSql(DEPTUSERMANAGER+"getUserByDeptid", hashMap).removeContent();
				for(Element e : deptList){
					String deptid = e.getChildText("deptid");
					String deptcode = e.getChildText("deptcode");
					String deptname = e.getChildText("deptname");
					ZTree tree = new ZTree(e.getChildText("deptid"), "", "["+deptcode+"]"+deptname, "/funcpub/portal/organization/deptManager.jsp?id="+deptid, "ajax", "deptUserBox", Integer.parseInt(level)+1 , true);
					tree.setCode("d"+deptcode);
					treeList.add(tree);
				}

				for(Element u : userList){
					String userid = u.getChildText("userid");
					String usercode = u.getChildText("usercode");
					String username = u.getChildText("username");
					ZTree tree = new ZTree(userid, "", "["+usercode+"]"+username, "/funcpub/portal/organization/userManager.jsp?id="+userid, "ajax", "deptUserBox", Integer.parseInt(level)+1 , false);
					tree.setCode("u"+usercode);
					treeList.add(tree);
				}
			}else{
				String defaultRootName = "组织机构";
				Map paraDataMap = ParameterService.getParaDataObj("DEPTROOTNAME");
				SysParam sysParam = (SysParam) paraDataMap.get("DEPTROOTNAME");
				if (sysParam != null && !StringUtil.isNullOrEmpty(sysParam.getParaValue())) {
					defaultRootName = sysParam.getParaValue();
				}
	    		// Unlike getDeptTreeNew, this root node is opened at once and gets no code.
	    		ZTree tree = new ZTree("-1", "", defaultRootName, "/funcpub/portal/organization/deptManagerRoot.jsp?id=-1", "ajax", "deptUserBox", 1, true);
	    		tree.setOpen(true);
	    		treeList.add(tree);
			}
		} catch (Exception e) {
			this.log.logError(e.getMessage());
		}
		return treeList;
	}

	/**
	 * Returns one department record plus the area list as "Results1"; exceptions are declared, not
	 * caught, so they reach the caller.
	 */
	public void getDeptById() throws JDOMException, BimisException{
		String deptid = this.req.getReqDataStr("deptid");
		
		Element area = DeptUserAreaUtil.getAreaElement(true);
		
		// The area list is added before the root check, so it is present for the virtual root as
		// well.
		this.req.addRspData("Results1",area.removeContent());
		// The virtual root "-1" has no table row, so a record with id, code and the configured
		// root name is built by hand and returned at once.
		if("-1".equals(deptid)){
			Element record = new Element("Record");
			Element e = new Element("deptid");
			e.setText("-1");
			record.addContent(e);
			
			e = new Element("deptcode");
			e.setText("-1");
			record.addContent(e);
			
			String defaultRootName = "组织机构";
			Map paraDataMap = ParameterService.getParaDataObj("DEPTROOTNAME");
			SysParam sysParam = (SysParam) paraDataMap.get("DEPTROOTNAME");
			if (sysParam != null && !StringUtil.isNullOrEmpty(sysParam.getParaValue())) {
				defaultRootName = sysParam.getParaValue();
			}
			e = new Element("deptname");
			e.setText(defaultRootName);
			record.addContent(e);
			
			this.req.addRspData(record);
			
			return;
		}
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("deptid", deptid);
		hashMap.put("corpcode", this.req.getCorpcode());
		
		// The code and parent id are read from the first "Record" child; if no row matches,
		// `getChild` returns null and the next line throws.
		Element dept = this.commonDao.queryByNamedSql(DEPTUSERMANAGER+"getDeptByid", hashMap);
		String deptCode = dept.getChild("Record").getChild("deptcode").getText();
		String pdeptid = dept.getChild("Record").getChild("pdeptid").getText();
		
		// A top-level department's parent is the virtual root, which has no row to join a name
		// from, so `pdeptname` is filled with the root label.
		if("-1".equals(pdeptid)){
			String defaultRootName = "组织机构";
			Map paraDataMap = ParameterService.getParaDataObj("DEPTROOTNAME");
			SysParam sysParam = (SysParam) paraDataMap.get("DEPTROOTNAME");
			if (sysParam != null && !StringUtil.isNullOrEmpty(sysParam.getParaValue())) {
				defaultRootName = sysParam.getParaValue();
			}
			dept.getChild("Record").addContent(new Element("pdeptname").setText(defaultRootName));
		}
		
		// Manager codes and names come back comma-joined, for example "u1,u2" and "Ann,Bob", or
		// empty strings when there is no manager.
		Map<String, String> managerMap = this.queryDeptManager(deptCode, null);
		
		Element managerUserCode = new Element("manager_usercode").setText(managerMap.get("managerUserCodes"));
		Element managerUserName = new Element("manager_username").setText(managerMap.get("managerUserNames"));

		dept.getChild("Record").addContent(managerUserCode);
		dept.getChild("Record").addContent(managerUserName);
		
		this.req.addRspData(dept.removeContent());
	}
	
	/**
	 * 根据机构编号查找机构信息
	 * @throws Exception
	 */
	public void getDeptByCode() throws Exception{
		// Looks up a department by code with the same manager enrichment as getDeptById; here a
		// top-level parent gets a fixed label instead of DEPTROOTNAME, and the area list is added
		// after the record.
		String deptcode = this.req.getReqDataStr("deptcode");
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("deptcode", deptcode);
		hashMap.put("corpcode", this.req.getCorpcode());
		
		Element dept = this.commonDao.queryByNamedSql(DEPTUSERMANAGER+"getDeptByid", hashMap);
		String deptCode = dept.getChild("Record").getChild("deptcode").getText();
		String pdeptid = dept.getChild("Record").getChild("pdeptid").getText();
		
		if("-1".equals(pdeptid)){
			dept.getChild("Record").addContent(new Element("pdeptname").setText("机构树"));
		}
		
		Map<String, String> managerMap = this.queryDeptManager(deptCode, null);
		
		
		Element managerUserCode = new Element("manager_usercode").setText(managerMap.get("managerUserCodes"));
		Element managerUserName = new Element("manager_username").setText(managerMap.get("managerUserNames"));

		dept.getChild("Record").addContent(managerUserCode);
		dept.getChild("Record").addContent(managerUserName);
		
		Element area = DeptUserAreaUtil.getAreaElement(true);
		
		this.req.addRspData(dept.removeContent());
		this.req.addRspData("Results1",area.removeContent());
	}
	
	/**
	 * Creates a department under the node chosen in the client. A missing `orgcode` and a
	 * duplicate code each stop the method early with retCode "300".
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public void addDept()  {
		try {
			HashMap<String,Object> hashMap = (HashMap<String, Object>) this.req.getReqDataMap();
			
			HashMap<String, Object> param = new HashMap<String, Object>();
			
			// Requests without `orgcode` are rejected before any lookup.
			if (hashMap.get("orgcode") == null) {
				this.req
						.addRspData("retCode", "300");
				this.req
						.addRspData("retMessage", "数据错误，请初始化跟机构组织编码！");
				return;
			}
			
			String deptcode = hashMap.get("deptcode").toString();
			
			param.put("deptcode", deptcode);
			param.put("corpcode", this.req.getCorpcode());
			
			// The duplicate check is by code within the current corp; a disabled department with
			// that code gets a message pointing to the restore page.
			HashMap<String,Object> dept = (HashMap<String, Object>)this.commonDao.getSqlSession().selectOne(this.DEPTUSERMANAGER+"getDept",param);
			
			if(dept != null){
				
				if (dept.get("disable") != null&&"1".equals(dept.get("disable"))) {
					this.req
							.addRspData(
									"retMessage",
									"机构[" + deptcode
											+ "]已存在，为停用状态，可直接在机构恢复页面启用");
				} else {
					this.req.addRspData("retMessage", "机构[" + deptcode+ "]已存在");
				}
				this.req
						.addRspData("retCode", "300");
				return;				
			}
			
			// The request's `deptid` is the selected tree node, which becomes the parent of the
			// new department.
			String pdeptid = this.req.getReqDataStr("deptid");
			hashMap.put("pdeptid", pdeptid);
			
			// A non-empty contact name must resolve to a user code; an absent `username` key makes
			// `toString` throw and ends in the generic failure reply.
			String username = hashMap.get("username").toString();
			String usercode = "";
			if(username!=null && !"".equals(username)){
				param.clear();
				param.put("username", username);
				usercode = DeptUserAreaUtil.getUserInfo("usercode", param);
				if(usercode==null || "".equals(usercode)){
					this.req
							.addRspData("retCode", "300");
					this.req
							.addRspData("retMessage", "找不到联系人："+username);
					return;
				}
			}
			
			// The new primary key comes from the `pcmc_dept` sequence, so it is known before the
			// insert and can be passed to updateDeptExt.
			String deptid = DBOprProxy.getNextSequenceNumber("pcmc_dept")+"";
			
			String orgseq = "";
			// Under the virtual root the path is just ".CODE." at level 1; otherwise the parent's
			// `orgseq` from the request is extended, e.g. parent ".A." and code "B" give ".A.B.".
			if("-1".equals(pdeptid)){
				orgseq = "."+deptcode+".";
				hashMap.put("levelp", "1");
			}else{
				// The request's `levelp` is the parent level, so a parent at 2 gives 3; if it is
				// missing, level 1 is used.
				Integer levelp = this.req.getReqDataInteger("levelp");
				levelp = levelp == null ? 1 : levelp + 1;
				hashMap.put("levelp", levelp.toString());

				orgseq = hashMap.get("orgseq") + deptcode +".";
			}
			
			hashMap.put("linkman", usercode);
			hashMap.put("deptid", deptid);
			hashMap.put("orgseq", orgseq);			
			hashMap.put("corpcode", this.req.getCorpcode());
			
			// 上线日期和下线日期
			hashMap.put("startDate", DatetimeUtil.changeToDate(DatetimeUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd"));
			// Validity runs from today's date to a fixed far-future end date.
			hashMap.put("endDate", DatetimeUtil.changeToDate("2099-12-31", "yyyy-MM-dd"));
			
			// The insert comes first; the extension attributes, history row and manager row below
			// refer to the new id and code.
			this.commonDao.insertByNamedSql(this.DEPTUSERMANAGER+"addDept",hashMap);
			
			this.updateDeptExt(deptid);
			
			PcmcUserDeptServer puds = new PcmcUserDeptServer(this.commonDao);
			puds.addDeptH(deptcode, this.req.getCorpcode());

			// `manager_usercode` must be present in the request; otherwise `toString` throws after
			// the department is already inserted.
			String managerUserCode = hashMap.get("manager_usercode").toString();
			
			PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
			pcDao.saveDeptManager(deptcode, managerUserCode);

			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "添加成功");
			this.req.addRspData("callbackType", "closeCurrent");
			this.req.addRspData("rel", "deptManagerBox2");
		} catch (Exception e) {
			this.log.logError(e.getMessage());
			try {
				this.req
						.addRspData("retCode", "300");
				this.req
						.addRspData("retMessage", "添加失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除机构信息
	 */
	public void deleteDept(){
		try {
			// Deletes departments given as comma-separated codes. All codes are handled in one
			// transaction, so any failure rolls back every code.
			String deptcds = this.req.getReqDataStr("deptcds");
			String[] deptcd = deptcds.split(",");
			
			// The transaction begins before the helper services are built, and they share the same
			// `commonDao`.
			this.commonDao.beginTransaction();
			PcmcUserDeptServer puds = new PcmcUserDeptServer(this.commonDao);
			PcmcDeptExtService deptExtService = new PcmcDeptExtService(this.commonDao);
			
			for(String dc : deptcd){
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("deptcode", dc);
				
				// The parent id is read before anything changes, because users of the removed
				// subtree are moved to this parent.
				String pdeptid = DeptUserAreaUtil.getDeptInfo("pdeptid", param);
				
				Date endDate = DatetimeUtil.changeToDate(DatetimeUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
				puds.deleteDept(dc, this.req.getCorpcode(), endDate);
				
				param.clear();
				// The pattern "%.CODE.%" matches every path containing that code, e.g. "B" matches
				// ".A.B." and ".A.B.C.", so users in the whole subtree move to the parent.
				param.put("newdeptid", pdeptid);
				if (!StringUtil.isNullOrEmpty(dc))
					param.put("deptcd", "%." + dc.trim() + ".%");
				param.put("corpcode", this.req.getCorpcode());
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateUserDept",param);
				
				param.clear();
				if (!StringUtil.isNullOrEmpty(dc))
					param.put("deptcd", "%." + dc.trim() + ".%");
				param.put("corpcode", this.req.getCorpcode());
				// The same pattern and corp are applied to the department rows, so descendants are
				// affected together with the named department.
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"delDept",param);
				
				//删除机构信息的同时删除机构对应的机构扩展信息
				List<HashMap<String, Object> > deptids = (List<HashMap<String, Object>>) commonDao.getSqlSession().selectList(this.DEPTUSERMANAGER+"getDeptidByDeptcd",param);
				for(HashMap<String, Object> deptid : deptids){
					deptExtService.deletePcmcDeptExt(deptid.get("deptid").toString());
				}
			}
			
			this.commonDao.commitTransaction();
			this.req.addRspData("msg", "success");
		} catch (Exception e) {
			this.commonDao.rollBack();
			try {
				this.req.addRspData("msg", "删除失败");
			} catch (JDOMException e1) {
				super.catchException(e1);
			}
			super.catchException(e);
		}
	}
	
	/**
	 * Saves a department edit; when the parent changes, the department's path and level and those
	 * of all its descendants are rebuilt inside one transaction.
	 */
	public void updateDept() {
		try {
			HashMap<String, String> hashMap = (HashMap<String, String>) this.req.getReqDataMap();
			
			// Requests without `orgcode` are rejected with a failure message before any change.
			if (hashMap.get("orgcode") == null) {
				this.req
						.addRspData("msg", "操作失败-获取所属组织信息失败");
				return;
			}
			
			HashMap<String, Object> param = new HashMap<String, Object>();

			boolean isChangePdept = false;
			String oldpdeptid = hashMap.get("oldpdeptid");//旧的上级机构编号
			String pdeptid = hashMap.get("pdeptid");//新的上级机构编号
			String deptcode = hashMap.get("deptcode");//机构编码
			// `oldpdeptid` must be present; a null makes `equals` throw and leads to the "操作失败"
			// reply.
			if(!oldpdeptid.equals(pdeptid)){//上级机构发生了变化
				isChangePdept = true;
				
				String orgseq = "";
				String levelp = "";
				
				// An empty new parent means the department moves to the top: path ".CODE.", stored
				// level "0" plus one, and parent "-1".
				if("".equals(pdeptid)){//没选上级机构
					orgseq = "."+deptcode+".";
					levelp = "0";
					hashMap.put("pdeptid", "-1");
				}else{
					param.clear();
					param.put("deptid", pdeptid);
					
					// The new parent's path and level are read from the table, not taken from the
					// request.
					orgseq = DeptUserAreaUtil.getDeptInfo("orgseq", param);
					levelp = DeptUserAreaUtil.getDeptInfo("levelp",param);
					
					// If the parent's path already contains ".CODE.", the chosen parent is this
					// department or one of its descendants; e.g. moving A under B with path
					// ".A.B." is refused, since it would form a cycle.
					if(orgseq.indexOf("."+deptcode+".")>-1){//选中的上级不能是本机构或者下级机构
						this.req.addRspData("msg", "上级机构不能是本机构或下级机构!");
						return ;
					}
					// The new path is the parent path plus this code, e.g. ".X." and "B" give
					// ".X.B.".
					orgseq = orgseq +deptcode+".";
				}
				
				hashMap.put("orgseq", orgseq);
				// The level is one more than the parent level; a non-numeric level makes
				// `parseInt` throw.
				hashMap.put("levelp", String.valueOf(Integer.parseInt(levelp)+1));
			}
			
			hashMap.put("corpcode", this.req.getCorpcode());

			// Only a parent change needs the transaction, because updateOrgseq then rewrites every
			// descendant row.
			if(isChangePdept){
				this.commonDao.beginTransaction();
				
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateDept", hashMap);
				
				this.updateOrgseq(hashMap.get("deptid"), hashMap.get("orgseq"));

				this.commonDao.commitTransaction();
			}else{
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateDept", hashMap);
			}

			// Extension attributes are saved after the main update, whether or not the parent
			// changed.
			this.updateDeptExt(hashMap.get("deptid"));

			String managerUserCode = hashMap.get("manager_usercode");
			PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
			// All manager rows for the department are deleted first, then the submitted manager
			// list is saved, so the request fully replaces the managers.
			pcDao.deletePcmcDeptManager(deptcode, null);
			pcDao.saveDeptManager(deptcode, managerUserCode);
			
			new PcmcUserDeptServer(this.commonDao).updateDeptH(deptcode, this.req.getCorpcode());
			
			this.req.addRspData("msg", "success");
		} catch (Exception e) {
			this.commonDao.rollBack();
			try {
				this.req
						.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}		
		
	}
	
	/**
	 * 查询机构管理员
	 * managerMap key=managerUserCodes ,value 机构管理员用户编号，多个用逗号隔开
	 * managerMap key=managerUserNames ,value 机构管理员用户名称，多个用逗号隔开
	 * managerMap key=managerDeptCodes ,value 机构管理员所在机构编号，多个用逗号隔开
	 * managerMap key=managerDeptNames ,value 机构管理员所在机构名称，多个用逗号隔开
	 * @param deptCode 机构代码
	 * @param managerUserCode 用户编号
	 * @return managerMap由机构管理员信息组成的Map
	 * @throws BimisException
	 */
	private Map<String, String> queryDeptManager(String deptCode, String managerUserCode) throws BimisException {
    	
    	// Builds the comma-joined manager strings used by getDeptById and getDeptByCode; both
    	// arguments are passed straight to `listPcmcDeptManager`.
    	PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
    	
    	List<PcmcDeptManager> deptManagerList = pcDao.listPcmcDeptManager(deptCode, managerUserCode);
    	
		StringBuilder userCodes = new StringBuilder(50);
		StringBuilder userNames = new StringBuilder(50);
		StringBuilder deptCodes = new StringBuilder(50);
		StringBuilder deptNames = new StringBuilder(50);
		// Each value is appended with a leading comma that `substring(1)` strips later, e.g.
		// ",u1,u2" becomes "u1,u2".
		if (!StringUtil.isObjNullOrEmpty(deptManagerList)) {
			for (PcmcDeptManager deptManager : deptManagerList) {
				
				userCodes.append(",").append(deptManager.getUserCode());
				userNames.append(",").append(deptManager.getUserName());
				deptCodes.append(",").append(deptManager.getDeptCode());
				deptNames.append(",").append(deptManager.getDeptName());
			}
		} else {
			// With no managers a single comma is appended, so `substring(1)` returns "" rather
			// than failing on an empty builder.
			userCodes.append(",");
			userNames.append(",");
			deptCodes.append(",");
			deptNames.append(",");
		}
		Map<String, String> managerMap = new HashMap<String, String>();
		managerMap.put("managerUserCodes", userCodes.substring(1));
		managerMap.put("managerUserNames", userNames.substring(1));
		managerMap.put("managerDeptCodes", deptCodes.substring(1));
		managerMap.put("managerDeptNames", deptNames.substring(1));
		return managerMap;
	}
	
	/**
	 * 递归更新该机构下机构树结构
	 * @param deptid
	 * @param orgseq
	 * @throws BimisException
	 */
	public void updateOrgseq(String deptid,String orgseq) throws BimisException{
		
		// Rewrites paths depth-first from the given department downward; recursion stops when a
		// department has no children.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		hashMap.put("deptid", deptid);
		hashMap.put("corpcode", this.req.getCorpcode());
		
		List<HashMap<String, String>> deptList = this.commonDao.queryByNamedSqlForList(this.DEPTUSERMANAGER+"getChildDept",hashMap);
		if(null!=deptList && deptList.size()>0){
			for(HashMap<String, String> dept : deptList){
				hashMap.clear();
				hashMap.put("deptid", String.valueOf(dept.get("deptid")));
				// Each child's path is the parent's new path plus the child's code, e.g. ".X.B."
				// and "C" give ".X.B.C.".
				hashMap.put("orgseq", orgseq+String.valueOf(dept.get("deptcode"))+".");
				hashMap.put("corpcode", this.req.getCorpcode());
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateOrgseq",hashMap);
				
				// The child's path is read back from the map before the next loop pass clears it,
				// and the recursive call builds its own map, so the shared map is safe to reuse.
				this.updateOrgseq(String.valueOf(dept.get("deptid")), hashMap.get("orgseq"));
			}			
		}
	}
	
	/**
	 * Creates a user from the dialog form and returns a form reply, closing the dialog on success.
	 */
	public void addUser(){
		
		try {
			HashMap<String, String> hashMap = (HashMap<String, String>)this.req.getReqDataMap();
			
			//对用户密码MD5加密
			String userpwd = Crypto.jrafEncodeMD5Salt(hashMap.get("usercode"), this.req.getReqDataStr("jraf_password"));
			// The password is hashed with `jrafEncodeMD5Salt`, using the user code as salt, so the
			// same password gives different hashes for different codes.
			hashMap.put("userpwd", userpwd);
			//判断usercode是否存在
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("usercode", hashMap.get("usercode"));

			// Any non-empty result for this user code means it already exists, and the user is not
			// created.
			String userid = DeptUserAreaUtil.getUserInfo("usercode", param);
			if(null != userid && !"".equals(userid)){
				this.req
						.addRspData("retCode", "300");
				this.req
						.addRspData("retMessage", "已存在用户编号："+hashMap.get("usercode"));
				return;
			}
			param.clear();
			// The id comes from the `pcmc_user` sequence before the insert.
			userid = DBOprProxy.getNextSequenceNumber("pcmc_user")+"";
			hashMap.put("userid", String.valueOf(userid));
			hashMap.put("corpcode", this.req.getCorpcode());
			this.commonDao.insertByNamedSql(this.DEPTUSERMANAGER+"addUser",hashMap);

			PcmcUserDeptServer puds = new PcmcUserDeptServer(commonDao);
			Date changeDate = DatetimeUtil.changeToDate(DatetimeUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
			// A history row is written with today's date as the change date.
			puds.addUser(hashMap.get("usercode"), this.req.getCorpcode(), changeDate);

			String manager = hashMap.get("manager");
			// With manager "1" the user becomes a manager of their department; the delete before
			// the save keeps the pair from being stored twice.
			if ("1".equals(manager)) {
				PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
				String deptid = hashMap.get("deptid");
				PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
				String usercode = hashMap.get("usercode");
				String deptcode = dept.getDeptcode();
				pcDao.deletePcmcDeptManager(deptcode, usercode);
				pcDao.saveDeptManager(deptcode, usercode);
			}
			
			//表单需要
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "添加成功");
			this.req.addRspData("callbackType", "closeCurrent");
			this.req.addRspData("rel", "deptManagerBox3");
		} catch (Exception e) {
			try {
				this.req
						.addRspData("retCode", "300");
				this.req
						.addRspData("retMessage", "添加失败");
				
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}		
	}
	
	/**
	 * Saves a department edit from the dialog without any path or level handling; the managers are
	 * replaced whatever the update count is.
	 */
	public void updateDeptByDialog(){
		try {
			HashMap<String, String> hashMap = (HashMap<String, String>) this.req.getReqDataMap();
		
			// The update count decides the reply below: above zero reports success, zero reports
			// failure.
			int result = this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateDept", hashMap);
			
			String deptcode = hashMap.get("deptcode");
			
			String managerUserCode = hashMap.get("manager_usercode");
			PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
			// The department's existing managers are deleted before the submitted list is saved.
			pcDao.deletePcmcDeptManager(deptcode, null);
			pcDao.saveDeptManager(deptcode, managerUserCode);
			
			if(result > 0){
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", "修改成功");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("rel", "deptManagerBox2");
				
			}else{
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "修改失败");
			}
			
		} catch (Exception e) {
			this.log.logError(e.getMessage());		
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "修改失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Lists sub-departments page by page, filtered by an optional code-or-name search that is
	 * wrapped as "%text%".
	 */
	public void getChildDept(){
		try{
			String pdeptid = this.req.getReqDataStr("pdeptid");
			String deptcodeOrName = this.req.getReqDataStr("looks.deptcodeOrName");
			String all = this.req.getReqDataStr("all");
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			if (!StringUtil.isNullOrEmpty(deptcodeOrName))
				hashMap.put("deptcodeOrName", "%"+deptcodeOrName+"%");
			
			String pageNo = this.req.getReqDataStr("pageNum");
			if(pageNo!=null && !"".equals(pageNo)){
				this.req.setReqPageNo(Integer.parseInt(pageNo));
			}
			
			// With `all` = "1" the whole subtree is matched through the parent's path pattern
			// "%.A.%"-style; otherwise only direct children by `pdeptid`. A parent that is not
			// found makes `getOrgseq` throw, and the exception is logged.
			if("1".equals(all)){
				PcmcDept pd = new OrgService().getDeptByIdOrCode(pdeptid, null);
				hashMap.put("orgseq", "%"+pd.getOrgseq()+"%");
				hashMap.put("deptid", pdeptid);
			}else{
				hashMap.put("pdeptid", pdeptid);
			}
			hashMap.put("all", all);
			hashMap.put("corpcode", this.req.getCorpcode());
			
			Element lowdept = this.commonDao.queryByNamedSqlWithPage(this.DEPTUSERMANAGER+"getChildDeptlistPage", this.req.getReqPageInfo(), hashMap);
			this.req.addRspData(lowdept.removeContent());
		}catch (Exception e) {
			this.log.logError(e.getMessage());
		}
	}
	
	/**
	 * Lists users page by page with an optional code-or-name search, for one department or its
	 * whole subtree.
	 */
	public void getUserByDeptid(){
		try {
			String deptid = this.req.getReqDataStr("deptid");
			String usercodeOrName = this.req.getReqDataStr("looks.usercodeOrName");
			String all = this.req.getReqDataStr("all");
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("corpcode", this.req.getCorpcode());
			if (!StringUtil.isNullOrEmpty(usercodeOrName))
				hashMap.put("usercodeOrName", "%"+usercodeOrName+"%");
			
			String pageNo = this.req.getReqDataStr("pageNum");
			if(pageNo!=null && !"".equals(pageNo)){
				this.req.setReqPageNo(Integer.parseInt(pageNo));
			}
			
			// With `all` = "1" users are matched by the department's path as a LIKE pattern, which
			// reaches users in descendant departments too; otherwise by exact department id.
			if("1".equals(all)){
				PcmcDept pd = new OrgService().getDeptByIdOrCode(deptid, null);
				hashMap.put("orgseq", "%"+pd.getOrgseq()+"%");
			}else{
				hashMap.put("deptid", deptid);
			}
			
			Element deptuser = this.commonDao.queryByNamedSqlWithPage(this.DEPTUSERMANAGER+"getAllUserByDeptIdlistPage", this.req.getReqPageInfo(), hashMap);
			
			this.req.addRspData(deptuser.removeContent());
		}catch (Exception e) {
			this.log.logError(e.getMessage());		
		}
	}
	
	/**
	 * Deletes users whose ids come comma-separated, in one transaction that is rolled back whole
	 * on any failure.
	 */
	public void deleteUser (){
		try {
			String[] userids = this.req.getReqDataStr("userids").split(",");
			
			this.commonDao.beginTransaction();
			
			PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
			
			PcmcUserDeptServer puds = new PcmcUserDeptServer(this.commonDao);
			PcmcUserExtService pcmcUserExtService = new PcmcUserExtService(this.commonDao);
			for(String user : userids){
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("userid", user);
				hashMap.put("corpcode", this.req.getCorpcode());
				
				// The user is loaded before the delete, because its code is needed for the manager
				// and history steps after the row is gone.
				PcmcUser pu = pcDao.findPcmcUserById(Long.parseLong(user));
				this.commonDao.deleteByNamedSql(this.DEPTUSERMANAGER+"delUser", hashMap);

				// A null department removes this user's manager entries in every department.
				pcDao.deletePcmcDeptManager(null, pu.getUsercode());
				
				Date endDate = DatetimeUtil.changeToDate(DatetimeUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
				// The history row is closed with today's date, and the extension record is removed
				// next.
				puds.deleteUser(pu.getUsercode(), this.req.getCorpcode(), endDate);
				//删除用户信息的同时删除该用户的扩展信息
				pcmcUserExtService.deletePcmcUserExt(Long.valueOf(user));
			}
			
			this.commonDao.commitTransaction();
			this.req.addRspData("msg", "success");
		} catch (Exception e) {
			this.commonDao.rollBack();
			getLog().logError("删除用户信息失败！", e);
			try {
				this.req.addRspData("msg", "删除失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}	
	
	/**
	 * Returns one user record with a "manager" flag, their roles as "Results1" and whether i18n is
	 * on as "Results2".
	 */
	public void getUserById(){
		
		try {
			Integer userid = this.req.getReqDataInteger("userid");
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("userid", userid);
			hashMap.put("corpcode", this.req.getCorpcode());
			
			Element user = this.commonDao.queryByNamedSql(this.DEPTUSERMANAGER+"getUserById", hashMap);
			
			String usercode = user.getChild("Record").getChild("usercode").getText();
			String deptcode = user.getChild("Record").getChild("deptcode").getText();
			
			PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
			
			// The flag is "1" only if the user manages their own department (the `deptcode` on
			// their record), not some other department.
			List<PcmcDeptManager> managerList = pcDao.listPcmcDeptManager(deptcode, usercode);
			
			Element manager = new Element("manager");
			if (StringUtil.isObjNullOrEmpty(managerList)) {
				manager.setText("0");
			} else {
				manager.setText("1");
			}
			user.getChild("Record").addContent(manager);
			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("userid", userid);
			Element roleInfo = (new PcmcRoleService()).queryRoleByUserIdOrCode(params2);//得到用户角色信息
			
			this.req.addRspData(user.removeContent());
			this.req.addRspData("Results1", roleInfo.removeContent());
			this.req.addRspData("Results2", SysPubI18nService.isOpenI18n()+"");
		} catch (Exception e) {
			this.log.logError(e.getMessage());
		}
	}
	
	/**
	 * Same record and manager flag as getUserById, but for the logged-in user, whose id comes from
	 * the authenticator rather than the request.
	 */
	public void getPersonById(){
		
		try {
			int userid = UserAuthenticator.currentAuthenticator()
				.getUserID();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userid", String.valueOf(userid));
			hashMap.put("corpcode", this.req.getCorpcode());
			
			Element user = this.commonDao.queryByNamedSql(this.DEPTUSERMANAGER+"getUserById", hashMap);
			
			String usercode = user.getChild("Record").getChild("usercode").getText();
			String deptcode = user.getChild("Record").getChild("deptcode").getText();
			
			PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
			
			List<PcmcDeptManager> managerList = pcDao.listPcmcDeptManager(deptcode, usercode);
			
			
			Element manager = new Element("manager");
			if (StringUtil.isObjNullOrEmpty(managerList)) {
				manager.setText("0");
			} else {
				manager.setText("1");
			}
			user.getChild("Record").addContent(manager);
			
			this.req.addRspData(user.removeContent());
		} catch (Exception e) {
			this.log.logError(e.getMessage());
		}
	
	}

	
	
	/**
	 * Lets the logged-in user edit their own profile; the user id is taken from the session, so
	 * the request cannot target another user.
	 */
	public void updatePersonInfo(){
		try {
			int userid = UserAuthenticator.currentAuthenticator().getUserID();
			HashMap<String, String> hashMap = (HashMap<String, String>) this.req.getReqDataMap();
			
			hashMap.put("userid", String.valueOf(userid));
			// `disable` is forced to "0", so a self-edit cannot disable the account.
			hashMap.put("disable", "0");
			hashMap.put("corpcode", this.req.getCorpcode());
			int result = this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updatePersonInfo", hashMap);
			
			String manager = hashMap.get("manager");
			if (!StringUtil.isNullOrEmpty(manager)) {
				PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
				String deptid = hashMap.get("deptid");
				PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
				String usercode = UserAuthenticator.currentAuthenticator().getUserCode();
				String deptcode = dept.getDeptcode();
				// Only "admin" or a current manager of the department may change this flag; the
				// old row is deleted and re-added only when the flag is "1", so a manager can
				// remove their own flag but a non-manager cannot add it.
				if ("admin".equals(usercode)
						|| !StringUtil.isObjNullOrEmpty(pcDao.listPcmcDeptManager(deptcode, usercode))) {
					pcDao.deletePcmcDeptManager(deptcode, usercode);
					if ("1".equals(manager)) {
						pcDao.saveDeptManager(deptcode, usercode);
					}
				}
			}

			
			if(result > 0){
				this.req.addRspData("msg", "success");
			}else{
				this.req.addRspData("msg", "操作失败");
			}
		} catch (Exception e) {
			try {
				this.req.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}
		
	}
	
	/**
	 * Saves a user from the dialog, optionally updates the manager flag, and records a department
	 * change in the history.
	 */
	public void updateUserByDialog(){
		try {
			HashMap<String, String> hashMap = (HashMap<String, String>) this.req.getReqDataMap();
		
			hashMap.put("corpcode", this.req.getCorpcode());
			int result = this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateUser", hashMap);
			
			String manager = hashMap.get("manager");
			// A non-empty flag resets the user's manager entry for the new department; "1" re-adds
			// it and any other value leaves it removed.
			if(!StringUtil.isNullOrEmpty(manager)){
				PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
				
				String deptid = hashMap.get("deptid");
				PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
				
				String usercode = hashMap.get("usercode");
				String deptcode = dept.getDeptcode();
				pcDao.deletePcmcDeptManager(deptcode, usercode);
				
				if("1".equals(manager)){
					pcDao.saveDeptManager(deptcode, usercode);
				}
			}
			
			String oldDeptid = hashMap.get("olddeptid");
			String newDeptid = hashMap.get("deptid");
			
			// When the department changed, the history gets the old department's code from its id
			// and the new code from the request, both dated today.
			if(!oldDeptid.equals(newDeptid)){
				PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
				PcmcDept oldDept = pcDao.findPcmcDeptById(Long.parseLong(oldDeptid));
				PcmcUserDeptServer puds = new PcmcUserDeptServer(this.commonDao);
				Date changeDate = DatetimeUtil.changeToDate(DatetimeUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
				puds.userChangeDept(hashMap.get("usercode"), oldDept.getDeptcode(), hashMap.get("deptcode"), this.req.getCorpcode(), changeDate);
			}
			
			if(result > 0){
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", "修改成功");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("rel", "deptManagerBox3");
				
			}else{
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "修改失败");
			}
			
		} catch (Exception e) {
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "修改失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}
	}
	
	/**
	 * Creates or updates a user depending on whether `userid` is present, then syncs history,
	 * extension attributes, manager flag, department change and roles, all in one transaction.
	 */
	public void updateUser(){
		try {
			HashMap<String, Object> hashMap = (HashMap<String, Object>) this.req.getReqDataMap();
			String userCode = this.req.getReqDataStr("usercode");
			if (!StringUtil.isNullOrEmpty(userCode)) {
				userCode = userCode.trim();
			}
			String disable = this.req.getReqDataStr("disable");
			String loginUserCode = UserAuthenticator.currentAuthenticator().getUserCode();
			
			String useridStr = hashMap.get("userid") == null ? "" : hashMap.get("userid").toString();
			Long userid = null;
			// An empty id means a new user, so the code is first checked against existing users
			// before any transaction starts.
			if (StringUtil.isNullOrEmpty(useridStr)) {
					//作为新用户添加
				PcmcUser checkUser = new PublicCommonDao(this.commonDao).findPcmcUserByCode(userCode.trim());
				if (checkUser != null) {
					this.req
							.addRspData("retCode", "300");
					this.req
							.addRspData("msg", "已存在用户编号：" + hashMap.get("usercode"));
					return;
				}
			}
			// Only "admin" may edit the "admin" account, and it cannot be disabled; both checks
			// return before the transaction begins.
			if ("admin".equals(userCode)) {
				if (!"admin".equals(loginUserCode)) {
					this.req
							.addRspData("msg", "您不能修改管理员信息！");
					return;
				}
				if ("1".equals(disable)) {
					this.req
							.addRspData("msg", "管理员不能被禁用！");
					return;
				}
			}
			// The transaction opens only after the checks above, so their early returns need no
			// rollback.
			this.commonDao.beginTransaction();

			hashMap.put("corpcode", this.req.getCorpcode());
			// The new id comes from the `pcmc_user` sequence and is stored as a string in the map.
			if (StringUtil.isNullOrEmpty(useridStr)) {
				// 新增用户，增加用户
				userid = DBOprProxy.getNextSequenceNumber("pcmc_user");
				hashMap.put("userid", String.valueOf(userid));

				String jraf_password = this.req.getReqDataStr("jraf_password");
                String  jraf_password_re = this.req.getReqDataStr("jraf_password_re");

                // The password and its repeat must both be non-empty and equal; each failure rolls
                // back the open transaction before returning.
                if(StringUtil.isNullOrEmpty(jraf_password) || StringUtil.isNullOrEmpty(jraf_password_re)){
                    this.req.addRspData("retCode", "300");
                    this.req.addRspData("msg", "用户密码或重复密码不能为空！");
                    this.commonDao.rollBack();
                    return;
                } else if(!jraf_password.equals(jraf_password_re)){
                    this.req.addRspData("retCode", "300");
                    this.req.addRspData("msg", "用户密码和重复密码不一致！");
                    this.commonDao.rollBack();
                    return;
                }

				hashMap.put("usercode", userCode);
				// This second lookup, now inside the transaction, also finds disabled users and
				// gives them a message pointing to the unlock page.
				HashMap<String, Object> user = (HashMap<String, Object>)this.commonDao.getSqlSession().selectOne(this.DEPTUSERMANAGER+"getUser",hashMap);

				if(user != null){

					if (user.get("disable") != null &&"1".equals(user.get("disable"))) {
						this.req
								.addRspData(
										"msg",
										"用户[" + userCode
												+ "]已存在，为停用状态，可直接在用户解锁页面解禁");
					} else {
						this.req.addRspData("msg", "用户[" + userCode + "]已存在");
					}
					this.commonDao.rollBack();
					return;
				}	
				
				// The hash is salted with the trimmed user code, the same scheme addUser uses.
				String userpwd = Crypto.jrafEncodeMD5Salt(userCode, jraf_password);
				hashMap.put("userpwd",userpwd);
				
				this.commonDao.insertByNamedSql(this.DEPTUSERMANAGER + "addUser",
							hashMap);

				// After the insert the user history is synced and a department history row is
				// added.
				PcmcUserHServer puhs = new PcmcUserHServer(this.commonDao);
				puhs.synPcmcUser(this.req.getCorpcode(),
							(String) hashMap.get("usercode"));
				//更新历史机构信息
				PcmcUserDeptServer userDeptServer=new PcmcUserDeptServer(commonDao);
				userDeptServer.addUserH(userCode,this.req.getCorpcode());
	
			} else {
				// 更新用户
				userid = Long.valueOf(useridStr);
				hashMap.put("userid", userid);
				
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"updateUser",hashMap);
				UserAuthenticator loginJrafAuth = UserAuthenticator.currentAuthenticator();
				// If the edited user is the one logged in, the session's skin is updated at once
				// so the change shows without logging in again.
				if (loginJrafAuth != null && userid.longValue() == loginJrafAuth.getUserID()) {
					loginJrafAuth.getUser().setSkinname(String.valueOf(hashMap.get("skinname")));
				}
				new PcmcUserDeptServer(this.commonDao).updateUserH(userCode, this.req.getCorpcode());
			}
			
			
			String attr01 = hashMap.get("attr01") == null ? "" :hashMap.get("attr01").toString();
			String attr02 = hashMap.get("attr02") == null ? "" :hashMap.get("attr02").toString();
			String attr03 = hashMap.get("attr03") == null ? "" :hashMap.get("attr03").toString();
			String attr04 = hashMap.get("attr04") == null ? "" :hashMap.get("attr04").toString();
			String attr05 = hashMap.get("attr05") == null ? "" :hashMap.get("attr05").toString();
			String attr06 = hashMap.get("attr06") == null ? "" :hashMap.get("attr06").toString();
			String attr07 = hashMap.get("attr07") == null ? "" :hashMap.get("attr07").toString();
			String attr08 = hashMap.get("attr08") == null ? "" :hashMap.get("attr08").toString();
			String attr09 = hashMap.get("attr09") == null ? "" :hashMap.get("attr09").toString();
			String attr10 = hashMap.get("attr10") == null ? "" :hashMap.get("attr10").toString();
			
			// If any of the ten attributes is non-empty, the extension record is created or
			// updated; if all are empty, it is deleted.
			if (!StringUtil.isAllNullOrEmpty(new String[]{attr01, attr02, attr03, attr04, attr05, attr06, attr07, attr08, attr09, attr10})) {
				PcmcUserExt pcmcUserExt = new PcmcUserExt(
						userid,
						attr01,
						attr02,
						attr03,
						attr04,
						attr05,
						attr06,
						attr07,
						attr08, 
						attr09, 
						attr10);
				new PcmcUserExtService(this.commonDao).addOrUpdatePcmcUserExt(pcmcUserExt);
			} else {
				new PcmcUserExtService(this.commonDao).deletePcmcUserExt(userid);
			}
			new PcmcUserHServer(this.commonDao);
			// The same attribute values are pushed into the user history row regardless of which
			// branch ran above.
			PcmcUserExt userExt = new PcmcUserExt(
					userid,
					attr01,
					attr02,
					attr03,
					attr04,
					attr05,
					attr06,
					attr07,
					attr08, 
					attr09, 
					attr10);
			PcmcUserDeptServer userDeptSer=new PcmcUserDeptServer(this.commonDao);
			userDeptSer.updateExtToPcmcUserH(userExt);
			
			// An empty flag leaves the manager rows alone; otherwise the user's entry for the
			// selected department is reset and re-added only for "1".
			String manager = hashMap.get("manager") == null ? "" :hashMap.get("manager").toString();
			if (!StringUtil.isNullOrEmpty(manager)) {
				PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
				String deptid = hashMap.get("deptid").toString();
				PcmcDept dept = pcDao.findPcmcDeptById(Long.parseLong(deptid));
				String usercode = hashMap.get("usercode").toString();
				String deptcode = dept.getDeptcode();
				pcDao.deletePcmcDeptManager(deptcode, usercode);
				if ("1".equals(manager)) {
					pcDao.saveDeptManager(deptcode, usercode);
				}
			}
			
			// `olddeptid` and `deptid` must both be present; a missing key makes `toString` throw
			// and rolls back the whole save.
			String oldDeptid = hashMap.get("olddeptid").toString();
			String newDeptid = hashMap.get("deptid").toString();
			
			if(!oldDeptid.equals(newDeptid)){
				PublicCommonDao pcDao = new PublicCommonDao(this.commonDao);
				PcmcDept oldDept = pcDao.findPcmcDeptById(Long.parseLong(oldDeptid));
				PcmcUserDeptServer puds = new PcmcUserDeptServer(this.commonDao);
				Date changeDate = DatetimeUtil.changeToDate(DatetimeUtil.getCurrentDate("yyyy-MM-dd"), "yyyy-MM-dd");
				puds.userChangeDept(hashMap.get("usercode").toString(), oldDept.getDeptcode(), hashMap.get("deptcode").toString(), this.req.getCorpcode(), changeDate);
			}
			//保存角色用户关系
			String roleids = this.req.getReqDataStr("roleids");
			// When `roleids` is present, even as an empty string, every existing role of the user
			// is removed first; then each non-empty id is inserted with a new `pcmc_user_role`
			// key, so "3,,5" stores roles 3 and 5.
			if(roleids!=null){
				String[] roleidArr = roleids.split(",");
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("userid", userid);
				this.commonDao.updateByNamedSql(this.DEPTUSERMANAGER+"delUserRole",map);
				for(String roleid : roleidArr){
					if (!StringUtil.isNullOrEmpty(roleid)) {
						map.clear();
						map.put("userroleid", DBOprProxy.getNextSequenceNumber("pcmc_user_role"));
						map.put("roleid", new BigDecimal(roleid));
						map.put("userid", new BigDecimal(userid.longValue()));
						this.commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pcmcrole.addRoleUser", map);
					}
				}
			}
			
			// The success message is added before the commit; if the commit throws, the catch
			// rolls back and adds a failure message.
			this.req.addRspData("msg", "success");
			this.commonDao.commitTransaction();
		} catch (Exception e) {
			this.commonDao.rollBack();
			try {
				this.req.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}		
		
	}
	
	/**
	 * Lists resources reachable by a user page by page; the grant type picks which of the five
	 * queries below runs.
	 */
	public void getUserResource(){
		try{
			Element rescElement = null;
				
			String userId = this.req.getReqDataStr("looks.userid");
			String resccd = this.req.getReqDataStr("looks.resccd");
			String grant = this.req.getReqDataStr("looks.grantTp");
			String subsys = this.req.getReqDataStr("looks.subsys");
			String resctp = this.req.getReqDataStr("looks.resctp");
			// Falls back to the plain `user_id` field when the search-form field is empty.
			if((userId==null || "".equals(userId))){
				userId = this.req.getReqDataStr("user_id");
			}
			
			String pageNo = this.req.getReqDataStr("pageNum");
			if(pageNo!=null && !"".equals(pageNo)){
				this.req.setReqPageNo(Integer.parseInt(pageNo));
			}
			
			int grantTp = 0;
			SysResourceDao.getInstance(commonDao);

			if( grant!= null && !"".equals(grant)){
				grantTp = Integer.parseInt(grant);
			}

			Long subsysId = null;
			if( subsys!= null && !"".equals(subsys)){
				subsysId = Long.parseLong(subsys);
			}
			HashMap paramValues = new HashMap();
			paramValues.put("userId",userId);
			paramValues.put("resccd",resccd);
			paramValues.put("resctp",resctp);
			paramValues.put("subsysId",subsysId);
				
			// 1 and 2 list resources granted to the user directly or through roles, 3 and 4 do the
			// same for resource groups, and 0 or any other number lists all of them.
			switch (grantTp){
				case 1:
					rescElement = this.queryUserRescGrantUser(paramValues);
					break;
				case 2:
					rescElement = this.queryUserRescGrantRole(paramValues);
					break;
				case 3:
					rescElement = this.queryUserRsgpGrantUser(paramValues);
					break;
				case 4:
					rescElement = this.queryUserRsgpGrantRole(paramValues);
					break;
				default:
					rescElement = this.queryUserAllResc(paramValues);
					break;
			}
				
			this.req.addRspData(rescElement.removeContent());
			this.req.addRspData("looks.userid", userId);
		}catch (Exception e) {
			this.log.logError(e.getMessage());
		}		
	}
	
	
	/**
	 * Adds the corp to the given filter, creating the map if it is null, and runs the paged query;
	 * returns null if a JDOMException is logged.
	 */
	public Element queryUserRescGrantUser(HashMap paramValues) {
		Element rescElement = null;
		try {
			if (null == paramValues)
				paramValues = new HashMap();
			paramValues.put("corpcode", this.req.getCorpcode());

			rescElement = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRescGrantUserlistPage", this.req.getReqPageInfo(), paramValues);
		} catch (JDOMException e) {
			this.log.logError(e.getMessage());
		}
		
		return rescElement;
	}
	
	/**
	 * Role-based variant of queryUserRescGrantUser, with the same null map handling and null
	 * return on JDOMException.
	 */
	public Element queryUserRescGrantRole(HashMap paramValues) {
		Element rescElement = null;
		try {
			if (null == paramValues)
				paramValues = new HashMap();
			paramValues.put("corpcode", this.req.getCorpcode());

			rescElement = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRescGrantRolelistPage", this.req.getReqPageInfo(), paramValues);
		} catch (JDOMException e) {
			this.log.logError(e.getMessage());
		}
		
		return rescElement;
	}
	
	/**
	 * Resource-group variant granted to the user directly, with the same null handling.
	 */
	public Element queryUserRsgpGrantUser(HashMap paramValues){
		Element rescElement = null;
		try {
			if (null == paramValues)
				paramValues = new HashMap();
			paramValues.put("corpcode", this.req.getCorpcode());

			rescElement = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRsgpGrantUserlistPage", this.req.getReqPageInfo(), paramValues);
		} catch (JDOMException e) {
			this.log.logError(e.getMessage());
		}
		
		return rescElement;
	}
	
	/**
	 * Resource-group variant granted through roles, with the same null handling.
	 */
	public Element queryUserRsgpGrantRole(HashMap paramValues){
		Element rescElement = null;
		try {
			if (null == paramValues)
				paramValues = new HashMap();
			paramValues.put("corpcode", this.req.getCorpcode());

			rescElement = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRsgpGrantRolelistPage", this.req.getReqPageInfo(), paramValues);
		} catch (JDOMException e) {
			this.log.logError(e.getMessage());
		}
		
		return rescElement;
	}
	
	/**
	 * Unfiltered variant used when no grant type is chosen; it also returns null after a logged
	 * JDOMException.
	 */
	public Element queryUserAllResc(HashMap paramValues) throws BimisException {
		Element rescElement = null;
		try {
			if (null == paramValues)
				paramValues = new HashMap();
			paramValues.put("corpcode", this.req.getCorpcode());

			rescElement = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserGrantResclistPage", this.req.getReqPageInfo(), paramValues);
		} catch (JDOMException e) {
			this.log.logError(e.getMessage());
		}
		
		return rescElement;
	}
	
	/**
	 * Lists resources or resource groups not yet granted to a user, for the grant picker.
	 */
	public void getResource(){
		try{
			String scgptp = this.req.getReqDataStr("looks.scgptp");
			String userid = this.req.getReqDataStr("looks.userid");
			String resccd = this.req.getReqDataStr("looks.resccd");
			String subsys = this.req.getReqDataStr("looks.subsys");
			String resctp = this.req.getReqDataStr("looks.resctp");
			
			String pageNo = this.req.getReqDataStr("pageNum");
			if(pageNo!=null && !"".equals(pageNo)){
				this.req.setReqPageNo(Integer.parseInt(pageNo));
			}
			
			HashMap<String, String> paramValues = new HashMap<String, String>();
			paramValues.put("userid", userid);
			// A non-empty resource code is wrapped as a LIKE pattern; an empty one is sent as null
			// so the query can skip the filter.
			if (!StringUtil.isObjNullOrEmpty(resccd)) {
				paramValues.put("resccd", "%" + resccd + "%");
			} else {
				paramValues.put("resccd", null);
			}
			paramValues.put("resctp", resctp);
			paramValues.put("subsys", subsys);
			paramValues.put("corpcode", this.req.getCorpcode());
			
			Element queryEle = null;
			
			// "1" lists ungranted resources and "2" ungranted groups; any other value leaves
			// `queryEle` null, so the next call throws and the catch only logs.
			if ("1".equals(scgptp)) {
				queryEle = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantResclistPage", this.req.getReqPageInfo(), paramValues);
			} else if ("2".equals(scgptp)) {
				queryEle = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantGrouplistPage", this.req.getReqPageInfo(), paramValues);
			}
				
			
			this.req.addRspData(queryEle.removeContent());
			
		}catch (Exception e) {
			this.log.logError(e.getMessage());
		}
		
	}
	
	/**
	 * Grants each selected resource or group to the user as a separate row, inside one
	 * transaction.
	 */
	public void userResourceGrant(){
		try{
			List<String> rescids = this.req.getReqDataTexts("rescids");
			String userid = this.req.getReqDataStr("looks.userid");
			String scgptp = this.req.getReqDataStr("looks.scgptp");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			
			this.commonDao.beginTransaction();
			for (String rescid : rescids) {
				// Each grant takes a new `sys_base_rspr` key; the shared map is overwritten on
				// every key each pass, so no value from the previous row remains.
				String rsprid = DBOprProxy.getNextSequenceNumber("sys_base_rspr") + "";
				hashMap.put("rsprid", rsprid);
				hashMap.put("scgptp", scgptp);
				
				hashMap.put("scgpid", rescid);
				hashMap.put("privtp", "1");
				hashMap.put("rlusid", userid);
				
				this.commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.addUserGrantResource",hashMap);
			}
			this.commonDao.commitTransaction();

			this.req.addRspData("msg", "success");
		}catch (Exception e) {
			this.commonDao.rollBack();
			try {
				this.req.addRspData("msg", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}
		
	}
	
	/**
	 * Removes grant rows by their ids through the resource DAO and returns a form reply that
	 * refreshes "userManagerBox2".
	 */
	public void delUserResource(){
		try{
			
			List<?> rsprList = this.req.getReqDataTexts("rsprids");
			SysResourceDao  rescDao = SysResourceDao.getInstance(commonDao);
	
			rescDao.deleteUserGrantResource(rsprList);
			
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "删除成功");
			this.req.addRspData("rel", "userManagerBox2");
			
		}catch (Exception e) {
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "删除失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}
	}
	
	/**
	 * Feeds an autocomplete with at most ten matching departments as JSON.
	 */
	public void getJsonPcmcDeptLike()
		throws Exception
	{
		String suggestname = this.req.getReqDataStr("suggestname");
		String deptcodename = "";
		// `suggestname` holds the name of the request field that carries the typed text, so the
		// text is read from that field in a second step.
		if (!StringUtil.isNullOrEmpty(suggestname))
			deptcodename = this.req.getReqDataStr(suggestname);

		String pdeptid = this.req.getReqDataStr("pdeptid");
		Map paramMap = new HashMap();

		if (!StringUtil.isNullOrEmpty(deptcodename))
			paramMap.put("deptcodename", "%" + deptcodename + "%");
		
		// A parent id is applied only when it contains no brace; otherwise `parseLong` runs and a
		// non-numeric value throws to the caller.
		if ((!StringUtil.isNullOrEmpty(pdeptid)) && (!pdeptid.contains("{")) && (!pdeptid.contains("}")))
			paramMap.put("pdeptid", Long.valueOf(Long.parseLong(pdeptid)));

		// Paging is fixed to the first page of ten rows, whatever the request sent.
		this.req.setReqPageNo(1);
		this.req.setReqPageSize(10);
		paramMap.put("corpcode", this.req.getCorpcode());
		List pcmcDeptList = this.commonDao.queryByNamedSqlForListWithPage(this.DEPTUSERMANAGER + "queryPcmcDept_listPage", this.req.getReqPageInfo(), paramMap);
		
		addRspJsonData(this.req, pcmcDeptList);
	}

	/**
	 * Serialises any result list to JSON under "jsonDataStr".
	 */
	private void addRspJsonData(PkgUtil req, Object retList)
		throws Exception
	{
		req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(retList));
	}

	/**
	 * Paged department lookup list; the search text is read from the field named by `lookupname`,
	 * with optional parent and `orgcode` filters.
	 */
	@SuppressWarnings("unchecked")
	public void getPcmcDeptList()
		throws JDOMException, BimisException
	{
		String pageNo = this.req.getReqDataStr("pageNum");
		if ((pageNo != null) && (!"".equals(pageNo))) {
			this.req.setReqPageNo(Integer.parseInt(pageNo));
		}
		String orgcode = this.req.getReqDataStr("orgcode");
		String lookupname = this.req.getReqDataStr("lookupname");

		String deptcodename = "";

		if (!StringUtil.isNullOrEmpty(lookupname))
			deptcodename = this.req.getReqDataStr(lookupname);

		String pdeptid = this.req.getReqDataStr("pdeptid");
		Map paramMap = new HashMap();

		if (!StringUtil.isNullOrEmpty(deptcodename))
			paramMap.put("deptcodename", "%" + deptcodename + "%");

		if ((!StringUtil.isNullOrEmpty(pdeptid)) && (!pdeptid.contains("{")) && (!pdeptid.contains("}")))
			paramMap.put("pdeptid", Long.valueOf(Long.parseLong(pdeptid)));

		// `orgcode` narrows the lookup only when it is given.
		if (!StringUtil.isNullOrEmpty(orgcode))
			paramMap.put("orgcode", orgcode);
		
		paramMap.put("corpcode", this.req.getCorpcode());
		Element element = this.commonDao.queryByNamedSqlWithPage(this.DEPTUSERMANAGER + "queryPcmcDept_listPage", this.req.getReqPageInfo(), paramMap);

		this.req.addRspData(element.removeContent());
	}

	/**
	 * User autocomplete: same indirection and fixed ten-row first page as getJsonPcmcDeptLike,
	 * with no parent filter.
	 */
	public void getJsonPcmcUserLike()
		throws Exception
	{
		String suggestname = this.req.getReqDataStr("suggestname");
		String usercodename = "";
		if (!StringUtil.isNullOrEmpty(suggestname))
			usercodename = this.req.getReqDataStr(suggestname);

		Map paramMap = new HashMap();

		if (!StringUtil.isNullOrEmpty(usercodename))
			paramMap.put("usercodename", "%" + usercodename + "%");

		this.req.setReqPageNo(1);
		this.req.setReqPageSize(10);
		paramMap.put("corpcode", this.req.getCorpcode());

		List pcmcUserList = this.commonDao.queryByNamedSqlForListWithPage(this.DEPTUSERMANAGER + "queryPcmcUserLike_listPage", this.req.getReqPageInfo(), paramMap);
		
		addRspJsonData(this.req, pcmcUserList);
	}

	/**
	 * Paged user lookup list whose search text is read from the field named by `lookupname`.
	 */
	@SuppressWarnings("unchecked")
	public void getPcmcUserList()
		throws JDOMException
	{
		String pageNo = this.req.getReqDataStr("pageNum");
		if ((pageNo != null) && (!"".equals(pageNo))) {
			this.req.setReqPageNo(Integer.parseInt(pageNo));
		}
		String lookupname = this.req.getReqDataStr("lookupname");
		String usercodename = "";
		if (!StringUtil.isNullOrEmpty(lookupname)) {
			usercodename = this.req.getReqDataStr(lookupname);
		}
		Map paramMap = new HashMap();

		if (!StringUtil.isNullOrEmpty(usercodename)) {
			paramMap.put("usercodename", "%" + usercodename + "%");
		}
		paramMap.put("corpcode", this.req.getCorpcode());

		Element element = this.commonDao.queryByNamedSqlWithPage(this.DEPTUSERMANAGER + "queryPcmcUserLike_listPage", this.req.getReqPageInfo(), paramMap);

		this.req.addRspData(element.removeContent());
	}

	/**
	 * Paged user lookup filtered by user text, department name, `orgcode` and department scope.
	 */
	@SuppressWarnings("unchecked")
	public void getPcmcUserDeptList()
		throws JDOMException
	{
		String pageNo = this.req.getReqDataStr("pageNum");
		if ((pageNo != null) && (!"".equals(pageNo))) {
			this.req.setReqPageNo(Integer.parseInt(pageNo));
		}
		String lookupname = this.req.getReqDataStr("lookupname");
		String deptid = this.req.getReqDataStr("deptid");
		String jurisType = this.req.getReqDataStr("jurisType");
		String lookupdeptname = this.req.getReqDataStr("lookupdeptname");
		String orgcode = this.req.getReqDataStr("orgcode");
		String usercodename = "";
		String deptname = "";
		if (!StringUtil.isNullOrEmpty(lookupname)) {
			usercodename = this.req.getReqDataStr(lookupname);
		}
		if (!StringUtil.isNullOrEmpty(lookupdeptname)) {
			deptname = this.req.getReqDataStr(lookupdeptname);
		}
		Map paramMap = new HashMap();

		if (!StringUtil.isNullOrEmpty(deptname)) {
			paramMap.put("deptname", "%" + deptname + "%");
		}
		if (!StringUtil.isNullOrEmpty(usercodename)) {
			paramMap.put("usercodename", "%" + usercodename + "%");
		}
		if (!StringUtil.isNullOrEmpty(orgcode)) {
			paramMap.put("orgcode", orgcode);
		}
		// `jurisType` "0" limits results to the exact department; "1" matches the pattern
		// "%.ID.%", built from the department id; any other value applies no department filter.
		if (!StringUtil.isNullOrEmpty(deptid)) {
			if ("0".equals(jurisType)) {
				paramMap.put("deptid", deptid);
			} else if ("1".equals(jurisType) && (!StringUtil.isNullOrEmpty(deptid))) {
				paramMap.put("deptidlike", "%." + deptid.trim() + ".%");
			}
		}
		paramMap.put("corpcode", this.req.getCorpcode());

		Element element = this.commonDao.queryByNamedSqlWithPage(this.DEPTUSERMANAGER + "queryPcmcUserDeptLike_listPage", this.req.getReqPageInfo(), paramMap);

		this.req.addRspData(element.removeContent());
	}
	
	/**
	 * Asks OrgService to rebuild department paths; only a BimisException is turned into a failure
	 * message, and other exceptions propagate.
	 */
	public void freshDeptOrgseq()
		throws Exception
	{
		try
		{
			new OrgService().freshDeptOrgseq();
			this.req.addRspData("msg", "success");
		} catch (BimisException e) {
			this.req.addRspData("msg", "更新机构树失败");
		}
	}

	/**
	 * Walks the departments returned for `pDept` recursively and stamps the current corp onto each
	 * before it queries that department's children.
	 */
	@SuppressWarnings("unused")
	private void recurUpdateOrgseq(PcmcDept pDept) {
		pDept.setCorpcode(UserAuthenticator.currentAuthenticator()
				.getUser().getCorpcode());

		List<PcmcDept> deptList = this.commonDao
				.getSqlSession()
				.selectList(this.DEPTUSERMANAGER + "queryPcmcDept_for_fresh_orgseq",
						pDept);
		
		for (PcmcDept dept : deptList) {
			Map param = new HashMap();
			// Each department's path is set to ".CODE." of its own code alone, without the parent
			// prefix that updateOrgseq builds.
			param.put("orgseq", "." + dept.getDeptcode() + ".");

			param.put("deptcode", dept.getDeptcode());
			param.put("corpcode", UserAuthenticator
					.currentAuthenticator().getUser().getCorpcode());
			this.commonDao.getSqlSession().update(
					this.DEPTUSERMANAGER + "update_dept_orgseq", param);

			recurUpdateOrgseq(dept);
		}
	}

	/**
	 * 获取用户扩展信息地址URL
	 * 
	 * @throws JDOMException
	 */
	public void getUserExtUrl() throws JDOMException {
		// Returns the configured `user_ext_url` parameter, or an empty string when it is not set.
		String userExtUrl = "";

		Map userExtMap = ParameterService.getParaDataObj("user_ext_url");
		if ((userExtMap != null) && (!userExtMap.isEmpty())) {
			SysParam param = (SysParam) userExtMap.get("user_ext_url");
			// 获取用户扩展信息地址
			if ((param != null)
					&& (!StringUtil.isNullOrEmpty(param.getParaValue())))
				userExtUrl = param.getParaValue();
		}
		this.req.addRspData(new Element("Record").addContent(new Element(
				"user_ext_url").setText(userExtUrl)));
	}

	/**
	 * 查询用户扩展信息
	 * 
	 * @throws JDOMException
	 * @throws BimisException
	 */
	public void queryUserExt() throws JDOMException, BimisException {
		// Without a `userid` nothing is added to the response; a non-numeric id makes
		// `Long.valueOf` throw to the caller.
		String userid = this.req.getReqDataStr("userid");
		if (StringUtil.isNullOrEmpty(userid))
			return;
		PcmcUserExt pcmcUserExt = new PcmcUserExt();
		pcmcUserExt.setUserId(Long.valueOf(userid));
		Element result = new PcmcUserExtService(this.commonDao)
				.queryPcmcUserExt(pcmcUserExt);
		this.req.addRspData(result.removeContent());
	}

	/**
	 * 根据查询条件查询被禁用的机构基础信息
	 * 
	 * @throws JDOMException
	 */
	public void queryDisalbedDept() throws JDOMException {
		// Lists disabled departments matching `qName`, paged from the request's page number and
		// size.
		String qName = this.req.getReqDataStr("qName");
		
		//分页代码
		Pager pager = new Pager();
		
		try {
			pager.setPageNo(req.getPageNo());
			pager.setPageSize(req.getPageSize());
			
			List<PcmcDept> deptList = new OrgService(this.commonDao)
					.queryDisalbedDept(qName, req.getCorpcode(), pager);
			// The total count and page values are read from `commonDao` after the query has run,
			// so they describe this query's result.
			this.req.addRspData(XmlUtil
					.createDataObjectElementWithPage(deptList, this.commonDao.getRecordCount(), this.commonDao.getPageSize(), this.commonDao.getPageNo()).removeContent());
		} catch (BimisException e) {
			getLog().logError("查询被禁用部门列表错误！", e);
		}
	}

	/**
	 * 启用机构
	 * 
	 * @throws JDOMException
	 */
	public void enableDept() throws JDOMException {
		// Every `deptid` field in the request is collected and enabled in one call for the current
		// corp.
		List<String> deptids = this.req.getReqDataTexts("deptid");
		try {
			new OrgService().enableDept(deptids, req.getCorpcode());
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "启用成功！");
		} catch (BimisException e) {
			getLog().logError("启用机构错误！", e);
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "启用失败！");
		}
	}
	
	public void resetUserPwd(){
		
		
		try {
			// The new password goes to `CheckUserLoginHandler.resetUserPwd` together with the user
			// record loaded by id.
			String userid = this.req.getReqDataStr("userid");
			String userPwd = this.req.getReqDataStr("userPwd");
			
			// Without a userid the method replies with failure and does nothing else.
			if(userid!=null&&userid.trim()!=""){
			 CheckUserLoginHandler.resetUserPwd(PcmcUserHome.findById(Long.parseLong(userid)),userPwd);
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "操作成功");
			this.req.addRspData("callbackType", "closeCurrent");
			return;
			}
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "操作失败");
		} catch (Exception e) {
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			this.log.logError(e.getMessage());
		}
				
	}

	
	 /**
     * 获取机构扩展信息地址URL
     * 
     * @throws JDOMException
     */
    public void getDeptExtUrl() throws JDOMException{
    	// Returns the configured `dept_ext_url` parameter, or an empty string when it is not set.
    	String deptExtUrl = "";
    	
    	Map deptExtMap = ParameterService.getParaDataObj("dept_ext_url");
        if (deptExtMap !=null && !deptExtMap.isEmpty()) {
        	SysParam param = (SysParam) deptExtMap.get("dept_ext_url");
        	//获取机构扩展信息地址
        	if (param != null && !StringUtil.isNullOrEmpty(param.getParaValue())) {
        		deptExtUrl = param.getParaValue();
        	}
        }
        this.req.addRspData(new Element("Record").addContent(new Element("dept_ext_url").setText(deptExtUrl)));
    }
	
	/**
     * 查询机构扩展信息
     * 
     * @throws JDOMException
     * @throws BimisException
     */
    public void queryDeptExt() throws JDOMException, BimisException{
    	// Without a `deptid` nothing is returned; a non-numeric id makes `Integer.valueOf` throw
    	// to the caller.
    	String deptid = this.req.getReqDataStr("deptid");
        if (StringUtil.isNullOrEmpty(deptid)) {
            return;
        }
        PcmcDeptExt pcmcDeptExt = new PcmcDeptExt();
        pcmcDeptExt.setDeptId(Integer.valueOf(deptid));
        Element result = (new PcmcDeptExtService(this.commonDao)).queryPcmcDeptExt(pcmcDeptExt);
        this.req.addRspData(result.removeContent());
    }
    
    /**
     * 机构扩展信息更新
     * @throws JDOMException 
     */
    public void updateDeptExt(String deptid) throws JDOMException {
        // Saves or removes extension attributes attr01 to attr10 read from the current request;
        // addDept and updateDept call it after their own writes.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) this.req.getReqDataMap();
    	try {
			// Runs in its own begin and commit on the shared `commonDao`.
			this.commonDao.beginTransaction();
			
			String attr01 = hashMap.get("attr01") == null ? "" :hashMap.get("attr01").toString();
			String attr02 = hashMap.get("attr02") == null ? "" :hashMap.get("attr02").toString();
			String attr03 = hashMap.get("attr03") == null ? "" :hashMap.get("attr03").toString();
			String attr04 = hashMap.get("attr04") == null ? "" :hashMap.get("attr04").toString();
			String attr05 = hashMap.get("attr05") == null ? "" :hashMap.get("attr05").toString();
			String attr06 = hashMap.get("attr06") == null ? "" :hashMap.get("attr06").toString();
			String attr07 = hashMap.get("attr07") == null ? "" :hashMap.get("attr07").toString();
			String attr08 = hashMap.get("attr08") == null ? "" :hashMap.get("attr08").toString();
			String attr09 = hashMap.get("attr09") == null ? "" :hashMap.get("attr09").toString();
			String attr10 = hashMap.get("attr10") == null ? "" :hashMap.get("attr10").toString();
			
			// If any of the ten attributes is non-empty, the record is created or updated; if all
			// are empty, the record for this department is deleted.
			if (!StringUtil.isAllNullOrEmpty(new String[]{attr01, attr02, attr03, attr04, attr05, attr06, attr07, attr08, attr09, attr10})) {
				PcmcDeptExt pcmcDeptExt = new PcmcDeptExt(
						Integer.valueOf(deptid),
						attr01,
						attr02,
						attr03,
						attr04,
						attr05,
						attr06,
						attr07,
						attr08, 
						attr09, 
						attr10);
				new PcmcDeptExtService(this.commonDao).addOrUpdatePcmcDeptExt(pcmcDeptExt);
			} else {
				new PcmcDeptExtService(this.commonDao).deletePcmcDeptExt(deptid);
			}
			this.commonDao.commitTransaction();
		} catch (Exception e) {
			// Failures are rolled back and logged but not rethrown, so the calling action still
			// reports its own result.
			this.commonDao.rollBack();
			getLog().logError("更新机构扩展信息失败！", e);
		} 
    }
    
}
