/*
 * Request handlers for parameters that hold one value per organisation within an area, backed by
 * named SQL statements run through the inherited commonDao. Input is read from the inherited req,
 * and results are written back to it. Listing and detail handlers build a parameter map, run one
 * or more queries and move the children of each result element into the response, sometimes under
 * keys Results1 to Results3. Several helpers look up the current user's areas with a fixed subsys
 * and resctp pair, returning either an element or a comma-joined string of quoted area numbers,
 * and the listing handlers fall back to them when no area is sent. Add, update and delete wrap
 * their writes in beginTransaction and commitTransaction, call rollBack on any exception and
 * report a status message.
 */
package com.valbetor.funcpub.portal.para.userpara;

import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Each public void method takes its input from req and leaves its output in req; nothing is
 * returned to the caller.
 */
public class Userpara extends Actor {
    /**
     * Bound to this class in the constructor; the catch blocks below pass it only the exception
     * message text.
     */
    private Log log;
    public Userpara() {
	    log = new Log(Userpara.class);
	}
    /**
     * 查询参数信息
     * */
    @SuppressWarnings("unchecked")
    public void queryUserpara() {
    	try {
    		String paraname = req.getReqDataStr("looks.paraname");
    		String areano   = req.getReqDataStr("looks.areano");
    		String status   = req.getReqDataStr("looks.status");
    		String pageNo = req.getReqDataStr("pageNum");
    		HashMap<String, Object> hashMap = new HashMap<String, Object>();
    		// When no area filter is sent, the user's own areas from getArea are used, e.g.
    		// "\"01\",\"02\"".
    		if (areano == null || "".equals(areano)) {
    			areano = getArea ();
    		}
    		if(!StringUtil.isNullOrEmpty(paraname)){
    		    hashMap.put("paraname", paraname);
    		}
    		if(!StringUtil.isNullOrEmpty(areano)){
    		    // Splitting the quoted list on commas keeps the quotes on each element, e.g.
    		    // "\"01\",\"02\"" becomes ["\"01\"", "\"02\""]; an area typed by the user gives a
    		    // one-element array.
    		    hashMap.put("areano", areano.split(","));
    		}
    		// status is put even when null or empty, unlike paraname, so the statement always
    		// receives the key.
    		hashMap.put("status", status);
    		if (!(pageNo == null || "".equals(pageNo))) {
    			// A non-numeric pageNum throws NumberFormatException, which the outer catch logs,
    			// and no response data is added.
    			req.setReqPageNo(Integer.parseInt(pageNo));
    		}
    		Element element = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.userpara.queryUserparalistPage"
    															, req.getReqPageInfo(),hashMap);

    		// Area choices here come from the rule-and-parent lookup, whereas queryUserparaInfo
    		// uses getAreaElement.
    		Element area = getRuleAndParentAreaSelect ();
    		
    		req.addRspData("areano", areano);
    		// removeContent detaches the result rows from the query element so they can be
    		// attached to the response.
    		req.addRspData(element.removeContent());
    		req.addRspData("Results1",area.removeContent());
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	}
    }
	
    /**
     * 查询参数信息
     * */
    @SuppressWarnings("unchecked")
    public void queryUserparaInfo() {
    	try {
    		String paraname = req.getReqDataStr("looks.paraname");
    		String areano   = req.getReqDataStr("looks.areano");
    		String status   = req.getReqDataStr("looks.status");
    		String pageNo   = req.getReqDataStr("pageNum");
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		
    		if (areano == null || "".equals(areano)) {
    			areano = getArea ();
    		}
    		if(!StringUtil.isNullOrEmpty(paraname)){
    			hashMap.put("paraname", paraname);
    		}
    		// Unlike queryUserpara, the area goes into the map as one unsplit string, so a
    		// defaulted list of several quoted areas reaches the statement as a single text value.
    		hashMap.put("areano", areano);
    		hashMap.put("status", status);
    		if (!(pageNo == null || "".equals(pageNo))) {
    			req.setReqPageNo(Integer.parseInt(pageNo));
    		}
    		Element element = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.userpara.queryUserparalistPage"
    															, req.getReqPageInfo(),hashMap);
    		
    		// If getAreaElement returns null, removeContent below throws after areano and the rows
    		// were already added, and the outer catch logs it.
    		Element area = getAreaElement ();
    		
    		req.addRspData("areano", areano);
    		req.addRspData(element.removeContent());
    		req.addRspData("Results1",area.removeContent());
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	}
    }
    
    /**
     * 参数择所属地区
     * */
    public void getAreaSelect() {
    	try {
    		// The fixed subsys and resctp pair is sent with the user id; every area and department
    		// lookup in this class passes the same two values.
    		String subsys = "2";
    		String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		// Rows go straight into the response without the Results1 key used by the listing
    		// handlers.
    		Element element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getAreaSelect",hashMap);
    		req.addRspData(element.removeContent());
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	} 
    }
    
    @SuppressWarnings("unchecked")
	public Element getAreaElement() {
    	// Stays null when the query throws, so callers receive null instead of an element.
    	Element element = null;
    	try {
    		String subsys = "2";
    		String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getAreaSelect",hashMap);
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	} 
    	return element;
    }
    
    //获取地区加上引号，然后以逗号隔开,在查询不能选择地区时调用
    @SuppressWarnings("unchecked")
	public String getArea () {
    	// Starts empty, so a user with no areas, or a failed query, yields an empty string;
    	// queryUserpara then leaves areano out of its map.
    	String areanos = "";
    	try {
    		String subsys = "2";
    		String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getAreaSelect",hashMap).removeContent();
    		for (Element e : list) {
    			// Each area number is wrapped in double quotes and followed by a comma, e.g. rows
    			// 01 and 02 build "\"01\",\"02\",".
    			areanos += ("\""+e.getChildTextTrim("areano") + "\",");
    		} 
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	}
    	if (areanos.length() > 0) {
    		// Drops the trailing comma, turning "\"01\",\"02\"," into "\"01\",\"02\""; the length
    		// comes from the untrimmed string, and trim has nothing to remove because the text
    		// starts with a quote and ends with a comma.
    		areanos = areanos.trim().substring(0, areanos.length()-1);
    	} 
    	return areanos;
    }
    
    //获取规则上级地区加上引号，然后以逗号隔开
    @SuppressWarnings("unchecked")
	public String getRuleAndParentArea () {
    	String areanos = "";
    	try {
    		String subsys = "2";
    		String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		// The department id is taken from the current authenticated user rather than from the
    		// request.
    		String deptid = String.valueOf((UserAuthenticator.currentAuthenticator().getUser().getDeptid()));
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		hashMap.put("deptid", deptid);
    		hashMap.put("corpcode", req.getCorpcode());
    		List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getRuleAndParentArea",hashMap).removeContent();
    		for (Element e : list) {
    			// Same quoted, comma-joined format as getArea, built from the rule-and-parent
    			// query instead.
    			areanos += ("\""+e.getChildTextTrim("areano") + "\",");
    		}
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	}
    	if (areanos.length() > 0) {
    		areanos = areanos.trim().substring(0, areanos.length()-1);
    	} 
    	return areanos;
    }
    
    //获取地区已有规则及上级
    @SuppressWarnings("unchecked")
    public Element getRuleAndParentAreaSelect () {
    	// Returns null when the query fails; queryUserpara then throws at removeContent and logs
    	// it.
    	Element element = null;
    	try {
    		String subsys = "2";
    		String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		String deptid = String.valueOf((UserAuthenticator.currentAuthenticator().getUser().getDeptid()));
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		hashMap.put("deptid", deptid);
    		hashMap.put("corpcode", req.getCorpcode());
    		element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getRuleAndParentArea",hashMap);
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	} 
    	return element;
    }
    
    /**
     * 查看地区范围内的机构部门
     * */
    public void getRuleDept() {
		try {
			// A single area from the request, together with the user id and fixed pair, scopes the
			// department list.
			String areano = req.getReqDataStr("areano");
			String subsys = "2";
			String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		hashMap.put("areano", areano);
    		Element element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getRuleDept",hashMap);
    		req.addRspData(element.removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
    }
    /**
     * 添加用户参数
     * */
    @SuppressWarnings("unchecked")
	public void addUserpara () {
    	try {
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		// The sequence value is drawn before the name check, so a rejected duplicate name
    		// still consumes one value.
    		long id = DBOprProxy.getNextSequenceNumber("mo_par_info_org");
    		String paraname = req.getReqDataStr("paraname");
    		String areano = req.getReqDataStr("areano");
    		String remark = req.getReqDataStr("remark");
    		String status = req.getReqDataStr("status");
    		// Joins a fixed prefix, the area number and the sequence value, e.g. area 3301 and id
    		// 15 give "para330115".
    		String paracode = "para" + areano + id;
    		String createtime = ConcurrenceDateTools.format(new Date(), "yyyy-MM-dd HH:mm:ss");
    		// Each value of the repeated areacount field names one block of form fields prefixed
    		// with dataArea.
    		List<String> list = req.getReqDataTexts("areacount");
    		hashMap.put("paraname", paraname);
    		// Names must be unique: any matching row stops the add with code 300 before a
    		// transaction is opened.
    		List<Element> elementList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.checkParaName",hashMap).removeContent();
    		if (elementList != null && elementList.size() > 0) {
    			req.addRspData("retCode", "300");
    			req.addRspData("retMessage", "参数名称已存在!");
    			return; 
    		}
    		commonDao.beginTransaction();
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano",   areano);
    		hashMap.put("paraname", paraname);
    		hashMap.put("status",	status);
    		hashMap.put("remark",	remark);
    		commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.addMoParInfoOrg",hashMap);
    		if (list != null && list.size() > 0 ) {
    			for (String s : list) {
    				// deptcount is read again for every block and is the same value for all of
    				// them; a missing or non-numeric value throws, rolls back and reports 300.
    				int deptcount = Integer.parseInt(req.getReqDataStr("deptcount"));
    				String enabledate = req.getReqDataStr("dataArea" + s + "_enabledate");
    				String disenabledate = req.getReqDataStr("dataArea" + s + "_disenabledate");
    				// Department fields are numbered from 1, e.g. block 2 with deptcount 3 reads
    				// dataArea2_deptid1 to dataArea2_deptid3 and the matching paravalue fields.
    				for (int i = 1; i <= deptcount; i++) {
    					String orgno = req.getReqDataStr("dataArea" + s +"_deptid" + i);
    					String paravalue = req.getReqDataStr("dataArea" + s + "_paravalue" + i);
    					// A department with no value entered gets no detail row.
    					if (paravalue == null || "".equals(paravalue)) {
    						continue;
    					}
    					hashMap.clear();
    					hashMap.put("paracode", paracode);
    					// Detail rows take the area from the top-level areano field, not from the
    					// block identifier s.
    					hashMap.put("areano", areano);
    					hashMap.put("enabledate", enabledate);
    					hashMap.put("disenabledate", disenabledate);
    					hashMap.put("createtime", createtime);
    					hashMap.put("operator", req.getUserCD());
    					hashMap.put("orgno", orgno);
    					hashMap.put("paravalue", paravalue);
    					commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.addMoParDetailOrg", hashMap);
    				}
    			}
    		}
    		// Commits only after the header and all detail rows are inserted, so a failed detail
    		// insert also undoes the header.
    		commonDao.commitTransaction();
    		req.addRspData("retCode", "200");
    		req.addRspData("retMessage", "添加成功");
    		req.addRspData("callbackType", "closeCurrent");
    		req.addRspData("rel", "managerUserpara");
    	 	} catch (Exception e) {
    			// Runs for every exception, including ones raised before beginTransaction, such as
    			// a failed sequence lookup.
    			commonDao.rollBack();
    			log.logError(e.getMessage());
    		// Writing the failure reply can itself throw JDOMException, which is handled here so
    		// it does not escape the method.
    		try {
    			req.addRspData("retCode", "300");
        		req.addRspData("retMessage", "添加失败");
    		} catch (JDOMException e1) {
    			e1.printStackTrace();
    		}
    	}
    }
    
    /**
     * 删除用户参数
     * */
    public void deleteUserPara () {
    	try {
			// Codes arrive as one comma-separated string, e.g. "para330115,para330116" runs the
			// statement twice.
			String[] paracodes = req.getReqDataStr("paracodes").split(",");
			HashMap<String, String> hsahMap = new HashMap<String, String>();
			// All codes share one transaction, so either every statement commits or rollBack
			// undoes them all.
			commonDao.beginTransaction();
			for (String paracode : paracodes) {
				hsahMap.clear();
				hsahMap.put("paracode", paracode);
				commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.deleteUserpara", hsahMap);
			}
			commonDao.commitTransaction();
			// Success is reported under msg, unlike add and update, which use retCode and
			// retMessage.
			req.addRspData("msg", "success");
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError(e.getMessage());
			try {
				req.addRspData("msg", "删除失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
    }
    /**
     * 初始化修改参数页面
     * */
    public void initEditUserparaPage() {
    	try {
    		String paracode = req.getReqDataStr("paracode");
    		String areano = req.getReqDataStr("areano");
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano", areano);
    		// The header query runs first because its first Record supplies the area when the
    		// request leaves areano empty.
    		Element userparaElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.queryMoParInfoOrg",hashMap);
    		hashMap.clear();
			String subsys = "2";
			String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		if (areano == null || "".equals(areano)) {
    			// Throws if the header query returned no Record; the catch logs it and no response
    			// data is added.
    			areano = userparaElement.getChild("Record").getChildTextTrim ("areano");
    		}
    		hashMap.put("areano", areano);
    		Element deptElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getRuleDept",hashMap);
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano", areano);
    		// The resolved area, not just the request value, scopes the date-area and detail
    		// queries.
    		Element dateareaElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.queryDateArea",hashMap);
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano", areano);
    		Element detailElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.queryMoParDetailOrg",hashMap);
    		
    		// Header rows are added unkeyed, then date areas, departments and detail values under
    		// Results1, Results2 and Results3; showUserparaInfo uses the same keys.
    		req.addRspData(userparaElement.removeContent());
    		req.addRspData("Results1",dateareaElement.removeContent());
    		req.addRspData("Results2",deptElement.removeContent());
    		req.addRspData("Results3",detailElement.removeContent());
    		
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	}
    }
    
    /**
     * 修改日期地区用户参数
     * */
    @SuppressWarnings("unchecked")
	public void updateUserpara() {
    	try {
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		String paraname = req.getReqDataStr("paraname");
    		String areano = req.getReqDataStr("areano");
    		String remark = req.getReqDataStr("remark");
    		String status = req.getReqDataStr("status");
    		String paracode = req.getReqDataStr("paracode");
    		// One timestamp in yyyy-MM-dd HH:mm:ss form is shared by every detail row written in
    		// this call.
    		String createtime = ConcurrenceDateTools.format(new Date(), "yyyy-MM-dd HH:mm:ss");
    		List<String> list = req.getReqDataTexts("areacount");
    		commonDao.beginTransaction();
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano",   areano);
    		hashMap.put("paraname", paraname);
    		hashMap.put("status",	status);
    		hashMap.put("remark",	remark);
    		// Header fields are overwritten in place under the existing paracode.
    		commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.updateMoParInfoOrg",hashMap);
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		// All detail rows for the code are deleted by paracode alone and rebuilt from the
    		// form, so rows not resent are gone after commit; without this delete, resubmitted
    		// values would sit beside the old rows.
    		commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.deleteMoParDetailOrg",hashMap);
    		if (list != null && list.size() > 0 ) {
    			for (String s : list) {
    				// Same block and numbering scheme as addUserpara: deptcount is reread per
    				// block, and a bad value rolls everything back.
    				int deptcount = Integer.parseInt(req.getReqDataStr("deptcount"));
    				String enabledate = req.getReqDataStr("dataArea" + s + "_enabledate");
    				String disenabledate = req.getReqDataStr("dataArea" + s + "_disenabledate");
    				List<String> deptList = new ArrayList<String>();
    				List<String> paravalueList = new ArrayList<String>();
    				for (int i = 1; i <= deptcount; i++) {
    					String orgno = req.getReqDataStr("dataArea" + s +"_deptid" + i);
    					String paravalue = req.getReqDataStr("dataArea" + s + "_paravalue" + i);
    					if (paravalue == null || "".equals(paravalue)) {
    						continue;
    					}
    					hashMap.clear();
    					hashMap.put("paracode", paracode);
    					hashMap.put("areano", areano);
    					hashMap.put("enabledate", enabledate);
    					hashMap.put("disenabledate", disenabledate);
    					hashMap.put("createtime", createtime);
    					hashMap.put("operator", req.getUserCD());
    					hashMap.put("orgno", orgno);
    					hashMap.put("paravalue", paravalue);
    					commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.addMoParDetailOrg", hashMap);
    				}
    			}
    		}
    		// The delete and reinserts commit together, so after a failure rollBack leaves the
    		// previous detail rows in place.
    		commonDao.commitTransaction();
    		req.addRspData("retCode", "200");
    		req.addRspData("retMessage", "修改成功");
    		req.addRspData("callbackType", "closeCurrent");
    		req.addRspData("rel", "managerUserpara");
    	} catch (Exception e) {
    		commonDao.rollBack();
    		log.logError(e.getMessage());
    		try {
    			req.addRspData("retCode", "300");
        		req.addRspData("retMessage", "修改失败");
    		} catch (JDOMException e1) {
    			e1.printStackTrace();
    		}
    	}
    }
    
    /**
     * 查看地区参数信息
     * */
    @SuppressWarnings("unchecked")
	public void showUserparaInfo() {
    	// Same query sequence, area fallback and response keys as initEditUserparaPage.
    	try {
    		String paracode = req.getReqDataStr("paracode");
    		String areano = req.getReqDataStr("areano");
    		HashMap<String, String> hashMap = new HashMap<String, String>();
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano", areano);
    		Element userparaElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.queryMoParInfoOrg",hashMap);
    		hashMap.clear();
			String subsys = "2";
			String resctp = "18";
    		String userid = String.valueOf((req.getUserID()));
    		hashMap.put("subsys", subsys);
    		hashMap.put("resctp", resctp);
    		hashMap.put("userid", userid);
    		if (areano == null || "".equals(areano)) {
    			areano = userparaElement.getChild("Record").getChildTextTrim ("areano");
    		}
    		hashMap.put("areano", areano);
    		Element deptElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.getRuleDept",hashMap);
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano", areano);
    		Element dateareaElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.queryDateArea",hashMap);
    		hashMap.clear();
    		hashMap.put("paracode", paracode);
    		hashMap.put("areano", areano);
    		Element detailElement = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.userpara.queryMoParDetailOrg",hashMap);
    		
    		req.addRspData(userparaElement.removeContent());
    		req.addRspData("Results1",dateareaElement.removeContent());
    		req.addRspData("Results2",deptElement.removeContent());
    		req.addRspData("Results3",detailElement.removeContent());
    		
    	} catch (Exception e) {
    		log.logError(e.getMessage());
    	}
    }
}
