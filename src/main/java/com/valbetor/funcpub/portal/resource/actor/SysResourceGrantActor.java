/*
 * Serves the requests of a resource-grant screen: each handler reads fields from the inherited
 * req, builds a HashMap of parameters, runs a named statement through the inherited commonDao and
 * moves the result into the response. The list handlers first set the request page number, then
 * pick a helper by a numeric grant type; every helper adds corpcode and runs one paged named
 * statement that reads req.getReqPageInfo(). The grant handlers insert one row per comma-separated
 * id inside a transaction, and the delete handler passes its ids to SysResourceDao; the user
 * variants report their outcome through retCode and retMessage.
 */
package com.valbetor.funcpub.portal.resource.actor;

import com.valbetor.funcpub.portal.resource.dao.SysResourceDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Neither req nor commonDao is declared here, so both come from Actor; every public method works
 * on the current request through them rather than through its parameters.
 */
public class SysResourceGrantActor extends Actor {

	private Log log = new Log(SysResourceGrantActor.class);

	/**
	 * 模糊查询用户信息
	 * @throws JDOMException 
	 */
	public void queryUserListLike() throws JDOMException{
		// userCode goes into the parameters unchanged, with no % wrapping, so any partial matching
		// happens inside the named statement. Any exception is caught and only logged, so a failed
		// lookup leaves the response without records instead of failing the call.
		try {
			String userStr=null;
			userStr = req.getReqDataStr("userCode");	
			Element queryEle = null;
			HashMap paramValues = new HashMap();
			paramValues.put("usercode", userStr);
			paramValues.put("corpcode", req.getCorpcode());
			queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserLike", req.getReqPageInfo(),paramValues);
			
			// removeContent detaches the result's children so they can be added to the response
			// without their wrapper element; JDOM refuses to add content that still has a parent.
			req.addRspData(queryEle.removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}
	
	
	/**
	 * 模糊查询角色 id name，最多返回10条
	 * @throws JDOMException 
	 */
	public void queryRoleListLike() throws JDOMException{
		
		String roleId = null;      
		// The roleCode field is used as the search fragment for queryRoleLike, although the
		// variable is called roleId.
		roleId = req.getReqDataStr("roleCode");
		SysResourceDao rescDao = SysResourceDao.getInstance(commonDao);
		List<?> roleList = rescDao.queryRoleLike(roleId);
		Object[] obj = null;
		Element ele = null;
        // The loop ends at ten rows or at the list size, whichever comes first: 25 matches give 10
        // Record elements and 3 matches give 3.
        for (int i = 0; i < roleList.size() && i<10; i++){
            // Each row is cast to Object[] with the id at index 0 and the name at index 1;
            // String.valueOf turns a null column into the text "null".
            obj = (Object[]) roleList.get(i);
            ele= new Element("Record");
            ele.addContent(new Element("roleid").setText(String.valueOf(obj[0])));
            ele.addContent(new Element("rolename").setText(String.valueOf(obj[1])));
            req.addRspData(ele);
        }
	}
	
	/**
	 * 查询用户所属资源列表信息<BR>
	 * @throws JDOMException
	 * @throws NumberFormatException
	 * @throws BimisException
	 */
	public void queryUserRescList() throws JDOMException, NumberFormatException, BimisException{
		Element rescElement = null;
		
		String userId = req.getReqDataStr("looks.userCode");
		String grant = req.getReqDataStr("looks.grantTp");
		int grantTp=0;
		// A missing or non-numeric grantTp leaves grantTp at 0, because Integer.parseInt(null)
		// also throws NumberFormatException, and 0 selects the default branch of the switch below.
		try{
			grantTp=Integer.parseInt(grant);
		}catch(NumberFormatException e){
			
		}
		String resccd = req.getReqDataStr("looks.resccd");
		// Unlike the other looks.* fields, resccd falls back to the unprefixed field when the
		// prefixed one is empty.
		if(StringUtil.isObjNullOrEmpty(resccd)){
			resccd=req.getReqDataStr("resccd");
		}
		String resctp = req.getReqDataStr("looks.resctp");
		String subsysId = req.getReqDataStr("looks.subsys");
		
		HashMap paramValues = new HashMap();
		paramValues.put("userId", userId);
		if(!StringUtil.isObjNullOrEmpty(resccd)){
			// The code is wrapped for a LIKE match, so "AB" becomes "%AB%"; when empty, the key is
			// still present with a null value.
			paramValues.put("resccd", "%"+resccd+"%"); 
		}
		else{
			paramValues.put("resccd", null);
		}
		paramValues.put("resctp", resctp);
		paramValues.put("subsysId", subsysId);
		String pageNum = req.getReqDataStr("pageNum");
		// The page number must be set before the switch, because every helper reads
		// req.getReqPageInfo(). A non-numeric pageNum throws NumberFormatException out of this
		// method.
		if ((pageNum == null) || pageNum.equals("")) {
			req.setReqPageNo(1);
		} else {
			req.setReqPageNo(Integer.parseInt(pageNum));
		}
		// Going by the named statements, 1 and 2 list resources granted to the user directly or
		// through roles, 3 and 4 do the same for resource groups, and any other value lists all of
		// them.
		switch(grantTp){
			case 1:
				rescElement=queryUserRescGrantUser(paramValues);
				break;
			case 2:
				rescElement=queryUserRescGrantRole(paramValues);
				break;
			case 3:
				rescElement=queryUserRsgpGrantUser(paramValues);
				break;
			case 4:
				rescElement=queryUserRsgpGrantRole(paramValues);
				break;
			default:
				rescElement=queryUserAllResc(paramValues);
		}	
		
		// A helper returns null when it has logged a JDOMException, so the null is turned into an
		// exception here.
		if(rescElement==null){
			throw new JDOMException("user resource query failed");
		}
		req.addRspData(rescElement.removeContent());
	}
	
	/**
	 * 查询用户从用户获得的资源集合<BR>
	 * @param paramValues   查询参数集合
	 */
	@SuppressWarnings("unchecked")
	public Element queryUserRescGrantUser(HashMap paramValues){
		Element rescElement=null;
		// The caller's map is changed in place by adding corpcode; a null map is replaced by one
		// holding only corpcode. A JDOMException is logged and null is returned instead of being
		// thrown.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRescGrantUserlistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
		return rescElement;
	}
	
	/**
	 * 查询用户从角色获得的资源集合<BR>
	 * @param paramValues   查询参数集合
	 */
	@SuppressWarnings("unchecked")
	public Element queryUserRescGrantRole(HashMap paramValues){
		Element rescElement=null;
		// Same contract as queryUserRescGrantUser, with the statement for resources the user gets
		// through roles.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRescGrantRolelistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
		return rescElement;
	}
	
	/**
	 * 查询用户从用户获得的资源组集合<BR>
	 * @param paramValues   查询参数集合
	 */
	@SuppressWarnings("unchecked")
	public Element queryUserRsgpGrantUser(HashMap paramValues){
		Element rescElement =null;
		// Same contract as queryUserRescGrantUser, with the statement for resource groups granted
		// directly to the user.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRsgpGrantUserlistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}		
		return rescElement;
	}
	
	/**
	 * 查询用户从角色获得的资源组集合<BR>
	 * @param paramValues   查询参数集合
	 */
	@SuppressWarnings("unchecked")
	public Element queryUserRsgpGrantRole(HashMap paramValues){
		Element rescElement =null;
		// Same contract as queryUserRescGrantUser, with the statement for resource groups the user
		// gets through roles.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserRsgpGrantRolelistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}		
		return rescElement;
	}
	
	/**
	 * 查询用户所属所有权限<BR>
	 * @param  paramValues  查询条件参数
	 */
	@SuppressWarnings("unchecked")
	public Element queryUserAllResc(HashMap paramValues) throws BimisException{
		Element rescElement =null;
		// Same contract as the other user helpers; queryUserRescList reaches it for every grant
		// type other than 1 to 4.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserGrantResclistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}		
		return rescElement;
	}
	
	
	
	/**
	 * 查询对应角色的权限列表<BR>
	 * @throws JDOMException
	 * @throws NumberFormatException
	 * @throws BimisException
	 */
	public void queryRoleRescList() throws JDOMException, NumberFormatException, BimisException{
		Element rescElement=null;
		// Unlike queryUserRescList, resccd is passed without % wrapping and without an unprefixed
		// fallback, and the subsystem comes from looks.subsysId, not looks.subsys.
		try {
			String roleId = req.getReqDataStr("looks.roleId");
			String resccd = req.getReqDataStr("looks.resccd");
			String grant = req.getReqDataStr("looks.grantTp");
			String resctp = req.getReqDataStr("looks.resctp");
			String subsysId = req.getReqDataStr("looks.subsysId");
			int grantTp=0;
			try{
				grantTp=Integer.parseInt(grant);
			}catch(NumberFormatException e){
			}
			HashMap paramValues = new HashMap();
			paramValues.put("roleId", roleId);
			paramValues.put("resccd", resccd);
			paramValues.put("subsysId", subsysId);
			paramValues.put("resctp", resctp);
			String pageNum = req.getReqDataStr("pageNum");
			if ((pageNum == null) || pageNum.equals("")) {
				req.setReqPageNo(1);
			} else {
				req.setReqPageNo(Integer.parseInt(pageNum));
			}
		
			// Grant type 1 lists resources granted to the role directly, 2 lists resource groups,
			// and anything else, including a missing or non-numeric value, lists all.
			switch (grantTp){
				case 1:
					rescElement=queryRoleRescGrantRole(paramValues,req.getReqPageInfo());
					break;
				case 2:
					rescElement=queryRoleRsgpGrantRole(paramValues,req.getReqPageInfo());
					break;
				default:
					rescElement=queryRoleAllResc(paramValues,req.getReqPageInfo());
			}
		} catch (JDOMException e) {
			// Only a JDOMException raised in this method's own steps reaches this catch; the
			// helpers log their own and return null instead.
			log.logError(e.getMessage());
			throw e;
		}
		req.addRspData(rescElement.removeContent());
		
	}
	
	/**
	 * 查询角色直接获得的资源集合<BR>
	 * @param  paramValues  查询条件参数
	 * @param pageElement   查询分页参数
	 */
	@SuppressWarnings("unchecked")
	public Element queryRoleRescGrantRole(HashMap paramValues, Element pageElement){
		Element rescElement=null;
		// Paging comes from req.getReqPageInfo(), which queryRoleRescList has already set, not
		// from the pageElement argument.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryRoleRescGrantRolelistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
		return rescElement;
	}
	
	/**
	 * 查询角色获得的资源组集合<BR>
	 * @param  paramValues  查询条件参数
	 * @param pageElement   查询分页参数
	 */
	@SuppressWarnings("unchecked")
	public Element queryRoleRsgpGrantRole(HashMap paramValues, Element pageElement){
		Element rescElement =null;
		// Same contract as queryRoleRescGrantRole, with the statement for resource groups granted
		// to the role.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryRoleRsgpGrantRolelistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}		
		return rescElement;
	}
	
	/**
	 * 查询对应角色的权限列表<BR>
	 * @param paramValues   查询条件参数
	 * @param pageElement   查询分页参数
	 */
	@SuppressWarnings("unchecked")
	public Element queryRoleAllResc(HashMap paramValues, Element pageElement){
		Element rescElement =null;
		// Same contract as queryRoleRescGrantRole, with the statement for everything granted to
		// the role.
		try {
			if (null==paramValues) {
				paramValues = new HashMap();
			}
			paramValues.put("corpcode", req.getCorpcode());
			rescElement=commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryRoleAllResclistPage", req.getReqPageInfo(),paramValues);
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}		
		return rescElement;
	}
	
	/**
	 * 查询用户未分配资源信息<BR>
	 * scgptp 为 1 时查询资源，为 2 时查询资源组
	 * @throws JDOMException
	 */
	public void queryUserUnGrantResource() throws JDOMException{
			Element queryEle = null;
			String userid = req.getReqDataStr("userCode2");
			// Here the unprefixed fields win and the looks.* fields are the fallback, which is the
			// reverse of resccd in queryUserRescList.
			if(StringUtil.isObjNullOrEmpty(userid)){
			userid = req.getReqDataStr("looks.userCode2");	
			}
			String resccd = req.getReqDataStr("resccd");
			if(StringUtil.isObjNullOrEmpty(resccd)){
				resccd = req.getReqDataStr("looks.resccd");
			}
			String scgptp = req.getReqDataStr("scgptp");
			String resctp = req.getReqDataStr("resctp");
			if(StringUtil.isObjNullOrEmpty(resctp)){
			    resctp = req.getReqDataStr("looks.resctp");
			}
			String subsys = req.getReqDataStr("subsys");
			if(StringUtil.isObjNullOrEmpty(subsys)){
				subsys = req.getReqDataStr("looks.subsys");
			}
			HashMap paramValues = new HashMap();
			paramValues.put("userid", userid);
			if(!StringUtil.isObjNullOrEmpty(resccd)){
				paramValues.put("resccd", "%"+resccd+"%"); 
			}
			else{
				paramValues.put("resccd", null);
			}
			paramValues.put("resctp", resctp);
			paramValues.put("subsys", subsys);
			// corpcode is added directly because no helper method runs here.
			paramValues.put("corpcode", req.getCorpcode());	
			String pageNum = req.getReqDataStr("pageNum");
			if ((pageNum == null) || pageNum.equals("")) {
				req.setReqPageNo(1);
			} else {
				req.setReqPageNo(Integer.parseInt(pageNum));
			}
			SysResourceDao.getInstance(commonDao);
			// scgptp "1" selects the ungranted resources statement and "2" the ungranted resource
			// groups statement.
			if("1".equals(scgptp)){
				queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantResclistPage", req.getReqPageInfo(),paramValues);
			}else if("2".equals(scgptp)){
				queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryUserUnGrantGrouplistPage", req.getReqPageInfo(),paramValues);
			}
			req.addRspData(queryEle.removeContent());
	}
	
	/**
	 * 查询角色未分配资源信息<BR>
	 * scgptp 为 1 时查询资源，为 2 时查询资源组
	 * @throws JDOMException
	 */
	public void queryRoleUnGrantResource() throws JDOMException{
			Element queryEle = null; 
			// The role variant reads only the looks.* fields, passes resccd unwrapped and also
			// puts scgptp into the parameters.
			String roleId = req.getReqDataStr("looks.roleId2");
			String resccd = req.getReqDataStr("looks.resccd");
			String resctp = req.getReqDataStr("looks.resctp");
			String scgptp = req.getReqDataStr("scgptp");
			String subsys = req.getReqDataStr("looks.subsys");
			HashMap paramValues = new HashMap();
			paramValues.put("roleId", roleId);
			paramValues.put("resccd", resccd);
			paramValues.put("resctp", resctp);
			paramValues.put("scgptp", scgptp);
			paramValues.put("subsys", subsys);
			paramValues.put("corpcode", req.getCorpcode());	
			String pageNum = req.getReqDataStr("pageNum");
			if ((pageNum == null) || pageNum.equals("")) {
				req.setReqPageNo(1);
			} else {
				req.setReqPageNo(Integer.parseInt(pageNum));
			}
			if("1".equals(scgptp)){
				queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryRoleUnGrantResclistPage", req.getReqPageInfo(),paramValues);
			}else if("2".equals(scgptp)){
				queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.resource.queryRoleUnGrantGroup", req.getReqPageInfo(),paramValues);
			}
			req.addRspData(queryEle.removeContent());
	}	
	
	
	
	/**
	 * 增加用户权限<BR>
	 * @throws JDOMException
	 * @throws NumberFormatException
	 * @throws BimisException
	 */
	public void addUserGrantResource() throws JDOMException, NumberFormatException, BimisException{
		try{
			// Only the first rspridList text is used, split on commas: "11,12" gives two rows with
			// scgpid 11 and 12. A trailing comma adds no row, because split drops trailing empty
			// strings.
			String  rspridList = req.getReqDataTexts("rspridList").get(0).toString();
			String[] rspridArray = rspridList.split(",");
			// Prefixed fields come first, with the unprefixed ones as fallback.
			String userid = req.getReqDataStr("looks.userid");		
			if(StringUtil.isObjNullOrEmpty(userid)){
				userid = req.getReqDataStr("userid");	
			}
			String scgptp = req.getReqDataStr("looks.scgptp");
			if(StringUtil.isObjNullOrEmpty(scgptp)){
				scgptp = req.getReqDataStr("scgptp");
			}
			// Each id gets its own row with a new sys_base_rspr sequence number. Duplicate ids in
			// the list are inserted as separate rows. The rows are committed together.
			commonDao.beginTransaction();
			for(int i=0;i<rspridArray.length;i++){
				HashMap paramValues = new HashMap();
				// A sequence number is fetched separately for each row, before its insert.
				String rsprid = String.valueOf(DBOprProxy.getNextSequenceNumber("sys_base_rspr"));
				paramValues.put("rsprid", rsprid);
				paramValues.put("scgptp", scgptp);
				paramValues.put("scgpid", rspridArray[i].toString());
				// User and role grants share one insert statement: privtp "1" marks rlusid as a
				// user id, and addRoleGrantResource uses "2" with a role id.
				paramValues.put("privtp", "1");
				paramValues.put("rlusid", userid);
				commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.addUserGrantResource", paramValues);
			}
			commonDao.commitTransaction();
					
			// On success these fields go back to the client; navTabId, callbackType and forwardUrl
			// are passed through unchanged.
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功");
		    req.addRspData("navTabId", "jbsxBox3");
		    req.addRspData("callbackType", "closeCurrent");
		    req.addRspData("forwardUrl", "");
		}catch(Exception e){
			// A failing rollback is only logged, so the error response below is still written.
			try {
				commonDao.rollBack();
			} catch (Exception re) {
				log.logError(re.getMessage());
			}
			try {
				String errMsg = e.toString();
				// The message is cut from the last "Cause" onward, so "X: insert failed Cause:
				// duplicate key" becomes "Cause: duplicate key"; without "Cause" the full toString
				// is sent.
				int causeIdx = errMsg.lastIndexOf("Cause");
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", causeIdx >= 0 ? errMsg.substring(causeIdx) : errMsg);
				req.addRspData("navTabId", "jbsxBox3");
			    req.addRspData("callbackType", "closeCurrent");
			    req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
		
	}
	
	/**
	 * 增加角色权限<BR>
	 * @throws JDOMException
	 * @throws NumberFormatException
	 * @throws BimisException
	 */
	public void addRoleGrantResource() throws JDOMException, NumberFormatException, BimisException{
		// This role variant reads only unprefixed fields and writes no retCode or retMessage, so
		// its caller learns the outcome only from a normal return or a thrown exception. The split
		// runs before the transaction begins.
		String  rspridList = req.getReqDataTexts("rspridList").get(0).toString();
		String[] rspridArray = rspridList.split(",");
		String roleId = req.getReqDataStr("roleId");		
		String scgptp = req.getReqDataStr("scgptp");		
		// The rows are committed together; a failing row undoes the others before it propagates.
		commonDao.beginTransaction();
		try{
		for(int i=0;i<rspridArray.length;i++){
			HashMap paramValues = new HashMap();
			String rsprid = String.valueOf(DBOprProxy.getNextSequenceNumber("sys_base_rspr"));
			paramValues.put("rsprid", rsprid);
			paramValues.put("scgptp", scgptp);
			paramValues.put("scgpid", rspridArray[i].toString());
			// privtp "2" marks rlusid as a role id in the shared insert statement.
			paramValues.put("privtp", "2");
			paramValues.put("rlusid", roleId);
			commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.addUserGrantResource", paramValues);
		}
		commonDao.commitTransaction();
		}catch(RuntimeException e){
			commonDao.rollBack();
			throw e;
		}
		
	}
	
	
	/**
	 * 物理删除用户匹配资源
	 * 需指定参数：
	 *  rsprid   匹配ID（逗号分隔）
	 * @throws JDOMException
	 * @throws BimisException
	 * @throws SQLException
	 */
	public void deleteUserGrantResource() throws JDOMException, BimisException, SQLException{
			try {
				// The field holds comma-separated match ids; if it is missing, split throws and
				// the catch below writes an error response.
				String rsprStr = req.getReqDataStr("rsprid");
				List rsprList = Arrays.asList((rsprStr.split(",")));
				// The DAO performs the physical delete of every listed id.
				SysResourceDao.getInstance(commonDao).deleteUserGrantResource(rsprList);
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId", "jbsxBox3");
			}catch (Exception e) {
				try {
					// On failure the transaction is rolled back and the trimmed cause is reported
					// the same way as in addUserGrantResource.
					commonDao.rollBack();
					String errMsg = e.toString();
					int causeIdx = errMsg.lastIndexOf("Cause");
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", causeIdx >= 0 ? errMsg.substring(causeIdx) : errMsg);
					req.addRspData("navTabId", "jbsxBox3");
				} catch (JDOMException e1) {
					e1.printStackTrace();
			    }
			   log.logError(e.getMessage());
		    }
			
	}
		
}
