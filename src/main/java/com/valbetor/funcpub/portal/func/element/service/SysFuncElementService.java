/*
 * Manages the element records of a function page on top of SysFuncElementDao. addSysFuncElement
 * turns parallel comma-separated strings into rows, inserting those without a key and updating the
 * rest inside one transaction. querySysFuncElement reads stored rows, then scans the page's JSP
 * for elements and appends any that no stored row matches, without saving them. The delete methods
 * run in transactions, either on the shared CommonDao or through the DAO's own transaction calls.
 */
package com.valbetor.funcpub.portal.func.element.service;

import com.valbetor.funcpub.portal.func.element.PageElementInitializer;
import com.valbetor.funcpub.portal.func.element.bean.SysFuncElement;
import com.valbetor.funcpub.portal.func.element.dao.SysFuncElementDao;
import com.valbetor.funcpub.portal.func.page.dao.SysFuncPageDao;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

public class SysFuncElementService {
    private SysFuncElementDao sysFuncElementDao = null;
    private Log log = new Log(SysFuncElementService.class);
    private CommonDao  commonDao = null;
    
    public SysFuncElementService() {
    	sysFuncElementDao = new SysFuncElementDao();
    }
    
    /**
     * Passes the same CommonDao to the DAO, and later to SysFuncPageDao, so transactions begun on
     * commonDao cover the DAO's statements.
     */
    public SysFuncElementService(CommonDao commonDao) {
        this.commonDao = commonDao;
        sysFuncElementDao = new SysFuncElementDao(this.commonDao);
    }

    public void add(SysFuncElement elm) throws BimisException {    	
    	 // Fills a missing id from the sys_func_element sequence on the caller's own bean, so the
    	 // caller sees the assigned id afterwards.
    	 if(StringUtil.isNullOrEmpty(elm.getFuncId())) {
    		 elm.setFuncId(DBOprProxy.getNextSequenceNumber("sys_func_element")+"");
    	 }
    	sysFuncElementDao.add(elm);
    }

    /**
     * 新增系统页面元素
     * @param param
     * @throws BimisException
     */
    public void addSysFuncElement(Map<String,Object> param) throws BimisException {  
    	List<Map<String,Object>> paramList = new ArrayList<Map<String,Object>>();
    	String  keyArray = (String) param.get("keyArray");
    	String  idArray = (String) param.get("idArray");
    	String  codeArray = (String) param.get("codeArray");
    	String  nameArray = (String) param.get("nameArray");
    	String  typeArray = (String) param.get("typeArray");
    	String  privArray = (String) param.get("privArray");
    	String  descArray = (String) param.get("descArray");
    	String  isprivArray = (String) param.get("isprivArray");
    	String  funcPageCode = (String) param.get("funcPageCode");
    	
    	// A limit of -1 keeps trailing empty entries, so "12,," gives the three items "12", "" and
    	// "", which keeps positions aligned across the arrays; a missing string gives an empty
    	// array.
    	String[] keyArr = keyArray == null?new String[0]:keyArray.split(",", -1);
    	String[] idArr = idArray == null?new String[0]:idArray.split(",", -1);
    	String[] codeArr = codeArray == null?new String[0]:codeArray.split(",", -1);
    	String[] nameArr = nameArray == null?new String[0]:nameArray.split(",", -1);
    	String[] typeArr = typeArray == null?new String[0]:typeArray.split(",", -1);
    	String[] privArr = privArray == null?new String[0]:privArray.split(",", -1);
    	String[] descArr = descArray == null?new String[0]:descArray.split(",", -1);
    	String[] isprivArr = isprivArray == null?new String[0]:isprivArray.split(",", -1);
    	
    	// keyArr sets the row count, so every other array needs at least that many entries or the
    	// indexing throws ArrayIndexOutOfBoundsException. For keyArray ",7", row 0 has an empty
    	// key and becomes an insert with a new sequence id, while row 1 updates funcId 7.
    	for(int i=0;i<keyArr.length;i++){
    		Map<String,Object> tempMap = new HashMap<String,Object>();
    		tempMap.put("method", keyArr[i].isEmpty()?"insert":"update");
    		tempMap.put("funcId", keyArr[i].isEmpty()?DBOprProxy.getNextSequenceNumber("sys_func_element")+""
    				:keyArr[i]);
    		tempMap.put("funcPageCode", funcPageCode);
    		tempMap.put("funcInputId", idArr[i]);
    		tempMap.put("funcInputCode", codeArr[i]);
    		tempMap.put("funcInputName", nameArr[i]);
    		tempMap.put("funcInputType", typeArr[i]);
    		tempMap.put("funcInputPriv", privArr[i]);
    		tempMap.put("funcInputDesc", descArr[i]);
    		tempMap.put("funcInputIsPriv", isprivArr[i]);
    		paramList.add(tempMap);
    	}
		// All rows are written in one transaction, so a failure on any row rolls back the whole
		// batch.
		try{
	    	sysFuncElementDao.beginTransaction();
	        for(Map<String,Object> map:paramList){
	        	if("insert".equals(map.get("method"))){
	        		sysFuncElementDao.addSysFuncElement(map);
	        	}else {
	        		sysFuncElementDao.updateSysFuncElement(map);
	        	}
	        }
	        sysFuncElementDao.commitTransaction();
	    }catch(BimisException e){
	    	sysFuncElementDao.rollbackTransaction();
	        throw new BimisException("新增错误！",e);
	    }
	}
    
    /**
     * 修改系统页面元素
     * @param param
     * @throws BimisException
     */
    public void updateSysFuncElement(Map<String,Object> param) throws BimisException {   	
		sysFuncElementDao.updateSysFuncElement(param);
	}
	
    /**查询系统页面元素**/
	public Element querySysFuncElement(Map<String,Object> param) throws BimisException {
		// param must be non-null here: the DAO replaces null only locally, and param.get below is
		// called on the caller's map.
		Element tempElement = sysFuncElementDao.querySysFuncElement(param);
		//与原页面配置数据进行比对，补全缺失的功能页面元素
		List<Element> elementList = new ArrayList<Element>();
		Map<String,Object> pageParam = new HashMap<String,Object>();
		pageParam.put("funcCode", param.get("funcPageCode"));
		// removeContent detaches the page rows from their parent and returns them; only the first
		// row is used.
		List<Element> pageList = new SysFuncPageDao(commonDao).getSysFuncPage(pageParam).removeContent();
		if(pageList.isEmpty()==false&&pageList.size()>0){   
			Element tempPage = pageList.get(0);
			String pageUrl = tempPage.getChildText("funcUrl");
			// Takes the JSP path after &forward= when present; for example,
			// "/a.do?x=1&forward=/pages/edit.jsp" yields "/pages/edit.jsp". Otherwise the whole
			// funcUrl is used as the path.
			String regForwardUrl = "\\&forward=([/\\\\\\w]+\\.jsp)";
			Matcher regForwardMatcher = Pattern.compile(regForwardUrl).matcher(pageUrl);
			if (regForwardMatcher.find()) {
				pageUrl = regForwardMatcher.group(1);
			}
			// Prefixes the web context's real path before the page is loaded.
			pageUrl = FileUtil.getContextRealPath()+pageUrl;
			List<Map<String, Object>> eleList = PageElementInitializer.loadSysPage(pageUrl,true);
			elementList = XmlUtil.createDataObjectElement(eleList).removeContent();
			List<Element> oldList = tempElement.getContent();
			List<Element> tempList = new ArrayList<Element>();
			for(Element tempEle:elementList){
				boolean flag = false;
				String tempId = tempEle.getChildText("funcInputId");
				String tempCode = tempEle.getChildText("funcInputCode");
				for(Element oldEle:oldList){
					String oldId = oldEle.getChildText("funcInputId");
					String oldCode = oldEle.getChildText("funcInputCode");
					// A scanned element counts as stored when its code matches and it has no id,
					// when its id matches and it has no code, or when both match. One with neither
					// id nor code never matches and is always appended.
					if((tempId==null&&tempCode!=null&&tempCode.equals(oldCode))||
							(tempCode==null&&tempId!=null&&tempId.equals(oldId))||
							(tempId!=null&&tempCode!=null&&tempId.equals(oldId)&&tempCode.equals(oldCode))){
						flag =true;
						break;
					}	
				}
				if(!flag){
					tempList.add(tempEle);
				}
			}
			// Unmatched scanned elements are added to the query result only; nothing is written to
			// the database.
			tempElement.addContent(tempList);
		}
		return tempElement;
	}
	
    /**根据参数查询功能页面元素数据集**/
	public Element getSysFuncElement(Map<String,Object> param) throws BimisException {
		return sysFuncElementDao.getSysFuncElement(param);
	}
	
	/**根据功能页面内部元素Id删除该元素**/
	public void deleteSysFuncElementById(Map<String,Object> param) throws BimisException {
		// Any exception, not just BimisException, rolls back and is rethrown wrapped.
		try{
			commonDao.beginTransaction();
			sysFuncElementDao.deleteSysFuncElementById(param);        
            commonDao.commitTransaction();
		}catch(Exception e){
			commonDao.rollBack();
            throw new BimisException("删除页面元素错误！",e);
		}
	}
	
	/**批量删除功能页面内部元素**/
	public void deleteSysFuncElements(List<String> funcIds) throws BimisException {
		if(funcIds==null||funcIds.isEmpty()){
			throw new BimisException("-1","参数错误！");
		}
		try{
			//将funcIds按每组800个拆分
			List<List<String>> funcIdsList = PublicValidateUtil.splitList(funcIds, PublicValidateUtil.SIZE);
			Map<String,Object> funcIdsParam = new HashMap<String,Object>();
			funcIdsParam.put("funcIds", funcIdsList);
			sysFuncElementDao.beginTransaction();
    		sysFuncElementDao.deleteSysFuncElements(funcIdsParam);        
            sysFuncElementDao.commitTransaction();
		}catch(BimisException e){
			sysFuncElementDao.rollbackTransaction();
            throw new BimisException("-1","批量删除错误！",e);
		}
	}
    
    /**
     * Calls the same batch statement as deleteSysFuncElements but with the caller's map as is,
     * with no check, split or transaction here.
     */
    public void delete(Map<String,Object> param) throws BimisException {        
		sysFuncElementDao.deleteSysFuncElements(param);
	}
     
    
}
