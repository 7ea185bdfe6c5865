/*
 * Manages function pages and their page elements: single and batch inserts, lookups, and cascaded
 * deletes that remove a page's elements, its page row and its relationship rows together. Database
 * calls go through SysFuncPageDao, which each constructor builds from the CommonDao, JrafSession
 * or default source it is given. Only the CommonDao constructor also keeps commonDao, which the
 * delete paths and the element lookup use. initSystemPageFile lists a subsystem's page files that
 * are not yet registered, and addSysFuncPages registers chosen files, parsing each one for default
 * elements. Parent-child links are walked recursively to gather a page together with all of its
 * descendants.
 */
package com.valbetor.funcpub.portal.func.page.service;

import com.valbetor.funcpub.portal.func.element.PageElementInitializer;
import com.valbetor.funcpub.portal.func.element.bean.SysFuncElement;
import com.valbetor.funcpub.portal.func.element.dao.SysFuncElementDao;
import com.valbetor.funcpub.portal.func.element.service.SysFuncElementService;
import com.valbetor.funcpub.portal.func.page.bean.SysFuncPageNew;
import com.valbetor.funcpub.portal.func.page.dao.SysFuncPageDao;
import com.valbetor.funcpub.portal.func.page.dao.SysFuncRelationshipDao;
import com.valbetor.funcpub.portal.func.page.handler.LoadSystemFileHandler;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>Title: SysFuncPageService </p>
 * <p>Description:  查询功能页面</p>
 */
public class SysFuncPageService {
	private SysFuncPageDao sysFuncPageDao = null;
	private Log log = new Log(SysFuncPageService.class);
	
	/**
	 * Set only by the CommonDao constructor; deleteSysFuncPage, deleteSysFuncPageByCodes and
	 * getSysFuncElements use it, so they need an instance built that way.
	 */
	private CommonDao commonDao = null;
	
	/**
	 * @param commonDao
	 */
	public SysFuncPageService(CommonDao  commonDao) {
		this.commonDao = commonDao;
		this.sysFuncPageDao = new SysFuncPageDao(this.commonDao);
	}
	
	public SysFuncPageService() {
		this.sysFuncPageDao = new SysFuncPageDao();
	}
	
	/**
	 * @param jfs
	 */
	public SysFuncPageService(JrafSession jfs) {
		this.sysFuncPageDao = new SysFuncPageDao(jfs);
	}
	
	/**
	 * 创建新实例
	 * @param commonDao
	 * @return
	 */
	public static SysFuncPageService getInstance(CommonDao  commonDao) {
		return new SysFuncPageService(commonDao);
		
	}
	
	/**
	 * 创建新实例
	 * @return
	 */
	public static SysFuncPageService getInstance() {
		return new SysFuncPageService();
	}
	/**
	 * 新增功能点
	 * @param param
	 * @throws BimisException
	 */
	public void add(Map<String, Object> param) throws BimisException {

		try {
			// Inserts without beginning or committing a transaction itself, unlike addSysFuncPage;
			// a DAO failure is rewrapped with a generic message.
			sysFuncPageDao.addSysFuncPage(param);

		} catch (BimisException e) {
			throw new BimisException("新增错误！", e);
		}

	}
	
	/**
	 * 新增功能点
	 * @param param
	 * @throws BimisException
	 */
	public void addSysFuncPage(Map<String, Object> param) throws BimisException {

		try {
			// The insert gets its own transaction, and it is rolled back before the error is
			// rethrown.
			sysFuncPageDao.beginTransaction();
			sysFuncPageDao.addSysFuncPage(param);
			sysFuncPageDao.commitTransaction();
		} catch (BimisException e) {
			sysFuncPageDao.rollbackTransaction();
			throw new BimisException("新增错误！", e);
		}

	}
	
	/**
	 * 获取功能点页面对应的功能点对象
	 * @param funcCode
	 * @return
	 * @throws BimisException
	 */
	public static SysFuncPageNew getFuncPage(String funcCode) throws BimisException {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("funcCode", funcCode);
		List<SysFuncPageNew> funcPages = getInstance().querySysFuncPageByParam(param );
		// Fails when the lookup errored (null, already logged by querySysFuncPageByParam) or
		// matched zero or several pages, so callers get exactly one page or an exception.
		if (null == funcPages || funcPages.size() != 1) {
		    throw new BimisException("-1", "参数错误！");
		}
		return funcPages.get(0);
		
	}
	
	/**
	 * 判断功能页面表中是否存在此条数据
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public boolean existSysFuncPage(Map<String, Object> param) throws BimisException {
		List<SysFuncPageNew> list = sysFuncPageDao.querySysFuncPageByParam(param);
		boolean flag = false;
		// True when the query returns one or more pages for the given filter.
		if(!list.isEmpty() && list.size() > 0){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 更新功能点
	 * @param param
	 * @throws BimisException
	 */
	public void updateSysFuncPage(Map<String, Object> param) throws BimisException {
		sysFuncPageDao.updateSysFuncPage(param);
	}
	
	/**
	 * 查询功能点
	 * @param param
	 * @return
	 */
	public Element querySysFunclistPage(Element page, Map<String, Object> param) {
		return sysFuncPageDao.querySysFunclistPage(page, param);
	}
	
	/**
	 * 查询菜单功能页面
	 * @param param
	 * @return
	 * @throws BimisException 
	 */
	public Element querySysFunc(Map<String, Object> param) throws BimisException {
		return sysFuncPageDao.querySysFunc(param);
	}
	
	/**
	 * 查询菜单下的功能页面
	 * @param param
	 * @return
	 */
	public List<SysFuncPageNew> querySysFuncPageByParam(Map<String, Object> param) {
		try {
			return sysFuncPageDao.querySysFuncPageByParam(param);
		} catch (BimisException e) {
			this.log.logError("查询菜单下的功能页面错误！",e);
			// Errors are logged and turned into null rather than thrown; getFuncPage and
			// initSystemPageFile both check for null.
			return null;
		}
	}

	/**
	 * 获取功能点信息
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element getSysFuncPage(Map<String, Object> param) throws BimisException{
		return sysFuncPageDao.getSysFuncPage(param);
	}
	
	/**
	 * 通过FUNC_CODE删除功能点
	 * @param param
	 * @throws BimisException 
	 */
	public void deleteSysFuncPage(Map<String, Object> param) throws BimisException{
		try {
			// The single code is wrapped in a list so the same batched element lookup and
			// relationship delete used by the bulk path apply here.
			List<String> funcCodes = new ArrayList<String>();
			funcCodes.add((String) param.get("funcCode"));
			// Element ids are looked up before the transaction begins; the deletes then remove
			// elements, the page row and relationship rows in that order, committed together.
			Map<String, Object> eleParam = getSysFuncElements(funcCodes);
			this.commonDao.beginTransaction();
			//删除功能点信息
			new SysFuncElementDao(this.commonDao).deleteSysFuncElements(eleParam);
			this.sysFuncPageDao.deleteFuncPageByCode(param);
			
			//删除节点关联关系信息，按800一批拆分
			List<List<String>> funcCodesLists = PublicValidateUtil.splitList(funcCodes, PublicValidateUtil.SIZE);
			Map<String,Object> relParam = new HashMap<String, Object>();
			relParam.put("funcCodes", funcCodesLists);
			new SysFuncRelationshipDao(this.commonDao).deleteSysFuncRelationships(relParam);
			this.commonDao.commitTransaction();
		} catch (Exception e) {
			// Any failure, checked or runtime, rolls back all three deletes and is rewrapped.
			this.commonDao.rollBack();
			throw new BimisException("删除功能点错误！", e);
		}
		
	}
	
	/**
	 * 通过FUNC_CODE批量删除功能点
	 * @param funcCodes
	 * @throws BimisException 
	 */
	public void deleteSysFuncPageByCodes(List<String> funcCodes) throws BimisException{
		try {
            //按800一批拆分
			List<List<String>> funcCodesLists = PublicValidateUtil.splitList(funcCodes, PublicValidateUtil.SIZE);
			Map<String,Object> funcCodesParam = new HashMap<String, Object>();
			funcCodesParam.put("funcCodes", funcCodesLists);
			
			// Same cascade as deleteSysFuncPage, with one batched code list passed to both the
			// page delete and the relationship delete.
			Map<String, Object> eleParam = getSysFuncElements(funcCodes);
			commonDao.beginTransaction();
			//删除功能点信息
			new SysFuncElementDao(commonDao).deleteSysFuncElements(eleParam);
			this.sysFuncPageDao.deleteFuncPageBatch(funcCodesParam);
			
			//删除节点关联关系信息
			new SysFuncRelationshipDao(commonDao).deleteSysFuncRelationships(funcCodesParam);
			this.commonDao.commitTransaction();
		} catch (Exception e) {
			this.commonDao.rollBack();
			throw new BimisException("删除功能点错误！", e);
		}
		
	}
	
	/**
	 * 获取FUNC_CODE相关功能元素的删除参数
	 * @param funcCodes
	 * @return
	 * @throws BimisException
	 */
	private Map<String, Object> getSysFuncElements(List<String> funcCodes) throws BimisException{
		// Copies the codes, splits them into batches of PublicValidateUtil.SIZE for the element
		// query, then reuses the same list and map for the result. The returned map holds only
		// funcIds, batched the same way, in the form deleteSysFuncElements takes.
		List<String> list = new ArrayList<String>();
		Map<String, Object> eleParam = new HashMap<String, Object>();
		for (String funPageCode : funcCodes) 
			list.add(funPageCode);
		
		List<List<String>> funcPageList = PublicValidateUtil.splitList(list, PublicValidateUtil.SIZE);
		eleParam.put("funcPageCodes", funcPageList);
		
		List<SysFuncElement> eleList = new SysFuncElementDao(commonDao).querySysFuncElementByParam(eleParam);
		list.clear();
		eleParam.clear();
		for (SysFuncElement ele : eleList) 
			list.add(ele.getFuncId());
		
		List<List<String>> funcIdsList = PublicValidateUtil.splitList(list, PublicValidateUtil.SIZE);
		eleParam.put("funcIds", funcIdsList);
		
		return eleParam;
	}
	
	/**
	 * 初始化功能页面
	 * @param subsys
	 * @return
	 */
	public Element initSystemPageFile(String subsys){
		Map<String, Object> param = new HashMap<String, Object>();
		// Scans the subsystem's jsp files; each entry's path is later compared with registered
		// funcUrl values.
		List<Map<String, Object>> pageList = LoadSystemFileHandler.onInit(subsys, "jsp");
		// Example: subsys "abc" gives the funcUrl filter "/abc/%" for that subsystem's registered
		// pages.
		param.put("funcUrl", "/"+subsys+"/%");
		List<SysFuncPageNew> list = querySysFuncPageByParam(param);
		// A failed query is treated as nothing registered, so every scanned file is returned.
		if (list == null) {
			list = new ArrayList<SysFuncPageNew>();
		}
		List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
		// Loops over a copy so removing from pageList inside the loop does not disturb iteration;
		// each scanned file whose path equals a registered funcUrl is dropped, leaving only
		// unregistered files.
		tempList.addAll(pageList);
		for(SysFuncPageNew page : list){
			for(Map<String, Object> temp : tempList){
				if(page.getFuncUrl().equals((String)temp.get("path")))
					pageList.remove(temp);
			}
		}
		// 对象形式读取
		return XmlUtil.createDataObjectElement(pageList);
	}
	
	/**
	 * 新增功能点
	 * @param param
	 * @throws BimisException
	 */
	public void addSysFuncPages(Map<String, Object> param) throws BimisException {
		String nameArray = (String)param.get("nameArray");
		String pathArray = (String)param.get("pathArray");
		// Names and paths arrive as parallel comma-separated strings; the -1 limit keeps trailing
		// empty entries so positions stay aligned, and a missing string gives an empty array. The
		// loop runs over the name count and reads the path at the same index.
		String[] nameArr = nameArray == null ? new String[0] : nameArray.split(",",-1);
		String[] pathArr = pathArray == null ? new String[0] : pathArray.split(",",-1);
		
		try {
			
			SysFuncElementService elementService = new SysFuncElementService();
			// One transaction on sysFuncPageDao spans every page in the request.
			this.sysFuncPageDao.beginTransaction();
			for(int i=0;i<nameArr.length;i++){
				Map<String, Object> tempMap = new HashMap<String, Object>();
				// Drops the leading slash and the extension, then turns slashes into dots, e.g.
				// "/sys/user/list.jsp" becomes "sys/user/list" and then "sys.user.list".
				String funcCode = pathArr[i].substring(1,pathArr[i].lastIndexOf(".")).replaceAll("/", ".");
				tempMap.put("funcCode",funcCode);
				tempMap.put("funcName",nameArr[i]);
				tempMap.put("funcUrl",pathArr[i]);
				tempMap.put("funcIsMenu","0");
				this.sysFuncPageDao.addSysFuncPage(tempMap);
				//添加默认元素
				String contextPath = FileUtil.getContextRealPath();
				String pageUrl = contextPath + pathArr[i];
				// The page row is already inserted when this check runs; a path that resolves
				// outside the application root throws, and the catch below rolls back the whole
				// batch.
				if (!isInsideBase(contextPath, pageUrl)) {
					throw new BimisException("-1", "参数错误！");
				}
	        	// Parses the page file for its input elements and inserts one SysFuncElement per
	        	// entry, keyed by the derived funcCode.
	        	List<Map<String,Object>> elementList = PageElementInitializer.loadSysPage(pageUrl);
	        	for(Map<String,Object> map : elementList){
					SysFuncElement element = new SysFuncElement();
					
					String inputType = String.valueOf(map.get("funcInputType"));
					//功能页面标识
					element.setFuncPageCode(String.valueOf(funcCode));
					//元素标识
					element.setFuncInputId(String.valueOf(map.get("funcInputId")));
					//元素编号
					element.setFuncInputCode(String.valueOf(map.get("funcInputCode")));
					//元素名称
					element.setFuncInputName(String.valueOf(map.get("funcInputName")));
					//元素类型
					element.setFuncInputType(inputType);
					//元素描述
					element.setFuncInputDesc(String.valueOf(map.get("funcInputName")));
					//类别
					String inputPriv = !inputType.equals("hide")&&!inputType.equals("button")?"2":"1";
					// Category is "1" for hide and button inputs and "2" for any other type; since
					// inputType comes from String.valueOf, a missing type becomes "null" and gets
					// "2".
					element.setFuncInputPriv(inputPriv);
					//所属特权
					element.setFuncInputIsPriv((String)map.get("isPriv"));
					
					elementService.add(element);
				}
	        	
			}
			this.sysFuncPageDao.commitTransaction();
		} catch (BimisException e) {
			this.sysFuncPageDao.rollbackTransaction();
			throw new BimisException("新增错误！", e);
		} catch (RuntimeException e) {
			// Runtime failures, such as a path with no dot or fewer paths than names, also roll
			// back and then propagate unwrapped.
			this.sysFuncPageDao.rollbackTransaction();
			throw e;
		}

	}
	
	/**
	 * 判断文件路径是否位于应用根目录内
	 * @param base
	 * @param filePath
	 * @return
	 */
	private static boolean isInsideBase(String base, String filePath) {
		try {
			// Both paths are made canonical, resolving ".." segments, so real locations are
			// compared; an empty base falls back to the file-system root, which contains every
			// absolute path.
			File baseDir = new File(StringUtil.isNullOrEmpty(base) ? File.separator : base).getCanonicalFile();
			// Walks from the file up through its parents. E.g. base "/app" and "/app/../etc/x.jsp"
			// become "/app" and "/etc/x.jsp", whose chain /etc/x.jsp, /etc, / never meets /app, so
			// the result is false.
			for (File f = new File(filePath).getCanonicalFile(); f != null; f = f.getParentFile()) {
				if (f.equals(baseDir)) {
					return true;
				}
			}
			return false;
		} catch (IOException e) {
			// A path that cannot be canonicalized counts as outside.
			return false;
		}
	}
	
	/**
	 * 根据功能编码获取功能元素
	 * @param funcCode
	 * @return
	 */
	public List<SysFuncElement> getPageElementsByCode(String funcCode){
	    List<String> list = new ArrayList<String>();
	    // Collects funcCode plus every descendant reachable through relationship rows, then
	    // queries the elements of all those pages in batches.
	    list = this.getFuncPagesByCode(funcCode, list);
	    //按800一批拆分
	    List<List<String>> funcPageList = PublicValidateUtil.splitList(list, PublicValidateUtil.SIZE);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("funcPageCodes", funcPageList);
		
		List<SysFuncElement> eleList = new ArrayList<SysFuncElement>();
		try {
			eleList = new SysFuncElementDao().querySysFuncElementByParam(param);
		} catch (BimisException e) {
			// A failed query is logged and yields an empty list, not an exception.
			this.log.logError(e.getMessage());
		}
		return eleList;
	}
	
	/**
	 * 根据节点编码递归获取子节点
	 * @param funcCode
	 * @param list
	 * @return
	 */
	private List<String> getFuncPagesByCode(String funcCode, List<String> list){
	    // The code is added before recursing, so the contains check below stops cycles in the
	    // relationship graph.
	    list.add(funcCode);
	    Map<String, Object> param = new HashMap<String, Object>();
	    param.put("funcSuperCode", funcCode);
	    Element element = new SysFuncRelationshipDao().querySysFuncRelationship(null, param);
	    // The direct children of funcCode are the rows under the returned element; removeContent
	    // detaches and returns them.
	    List<Element> elementList = element.removeContent();
	    for(Element tempEle : elementList){
	        String code = tempEle.getChildText("funcSubCode");	      
	        if(!(StringUtil.isNullOrEmpty(code)) 
	            && !list.contains(code)){
	            // The recursive call adds to and returns this same list, so addAll appends the
	            // list to itself; the HashSet pass below removes those duplicates and does not
	            // keep order.
	            List<String> tempList = this.getFuncPagesByCode(code, list);
	            list.addAll(tempList);
	        }
	    }
	    //去重
	    HashSet<String> temp = new HashSet<String>(list);     
	    list.clear();
	    list.addAll(temp);
	    
	    return list;
	    
	}
}
