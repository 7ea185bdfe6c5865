/*
 * Data access for function business pages. Each method names a mapped statement under one fixed
 * namespace and passes it through a CommonDao. Nearly every method first stamps the current user's
 * corpcode onto the parameter map, so reads and writes are scoped to the caller's company. Results
 * come back as JDOM Elements, typed lists, counts or booleans. When several writes must be atomic,
 * callers bracket them with beginTransaction, then commitTransaction, or rollbackTransaction on
 * failure.
 */
package com.valbetor.funcpub.portal.func.page.dao;

import com.valbetor.funcpub.portal.func.page.bean.SysFuncPage;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 功能业务页面调用操作类
 * 
 * 
 */
public class FuncPageDao {
	/**
	 * 使用JRAF组件的一些功能
	 */
	private Log log = new Log(FuncPageDao.class);
	private CommonDao commonDao;
	/**
	 * Every statement id except the one in existFuncPage is this prefix plus a statement name.
	 */
	private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.funcpage.";
	public FuncPageDao() {
		commonDao = new CommonDao();
	}

	/**
	 * Passing an existing CommonDao lets this DAO share that object's transaction with other DAOs
	 * built on it. The no-argument constructor creates its own CommonDao instead.
	 */
	public FuncPageDao(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * 开始事物
	 * 
	 * @throws BimisException
	 */
	public void beginTransaction() throws BimisException {
		commonDao.beginTransaction();
	}

	/**
	 * 提交事物
	 * 
	 * @throws BimisException
	 */
	public void commitTransaction() throws BimisException {
		commonDao.commitTransaction();
	}

	/**
	 * 回滚
	 */
	public void rollbackTransaction() {
		commonDao.rollBack();
	}

	/**
	 * 添加功能业务页面
	 * 
	 * @param param
	 * @throws BimisException
	 */
	public void addFuncPage(Map<String, Object> param) throws BimisException {
		// A null map is replaced by an empty one so corpcode can still be added. A non-null map is
		// changed in place, so the caller sees the added key.
		if (param == null)
			param = new HashMap<String, Object>();
		// This overwrites any corpcode the caller supplied, so a record is always written under
		// the logged-in user's company.
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.insertByNamedSql(NAMESPACE + "addFuncPage", param);
	}

	
	/**
	 * 更新-功能业务页面调用
	 * @param param
	 * @throws BimisException
	 */
	public void updateFuncPage(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.updateByNamedSql(NAMESPACE + "updateFuncPage", param);
	}
	
	/**
	 * 查询分页列表-功能业务页面调用
	 * @param page
	 *            分页信息
	 * @param param
	 *            查询条件
	 * @return
	 */
	public Element queryFuncPage(Element page, Map<String, Object> param) {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// The page Element carries the paging information. The result is an Element built from the
		// matching rows.
		return commonDao.queryByNamedSqlWithPage(NAMESPACE + "queryFuncPagelistPage", page,
				param);
	}
	
	/**
	 * 根据参数查询功能业务页面
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public List<SysFuncPage>  queryFuncPageByParam(Map<String, Object> param) throws BimisException {
		if(param==null) param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Runs the same statement as queryFuncPage without paging, so every matching row comes
		// back as a list.
		return commonDao.queryByNamedSqlForList(NAMESPACE
				+ "queryFuncPagelistPage", param);
	}
	
	/**
	 * 是否存在功能业务页面
	 * 
	 * @param param
	 * @return
	 */
	public boolean existFuncPage(Map<String, Object> param)  {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		Integer count= (Integer) commonDao.getSqlSession().selectOne("existFuncPage", param);
		// The statement is expected to return a count, and any count above zero means the page
		// exists.
		return count>0;
	}
	
	/**
	 * 根据页面代码查询功能业务页面
	 * 
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element getFuncPage(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.queryByNamedSql(NAMESPACE + "getFuncPage", param);
	}

	/**
	 * 更新-功能业务页面是否叶子节点
	 * 
	 * @param param
	 */
	public void updateFuncPageIsleaf(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.updateByNamedSql(NAMESPACE + "updateFuncPageIsleaf", param);
	}

	/**
	 * 根据pageCode查询其下级子节点数量
	 * @param pageCode
	 * @return
	 */
	public int getPageChildCound(String pageCode){
		// Builds a fresh map from pageCode and corpcode, so no caller map is changed. The Integer
		// result is unboxed to int on return.
		Map param = new HashMap();
		param.put("pageCode", pageCode);
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		Integer count = (Integer)commonDao.getSqlSession().selectOne(NAMESPACE+"getPageChildCound", param);
		return count;
	}
	
	/**
	 * 删除功能业务页面
	 * @param param 参数：pageCode
	 * @throws BimisException
	 */
	public void deleteFuncPageByCode(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.deleteByNamedSql(NAMESPACE + "deleteFuncPageByCode", param);
	}
	
	/**
	 * 更新下级页面路径：路径以oldPageSeq开头的页面，开头换成pageSeq
	 * @param param 参数：oldPageSeq、pageSeq
	 * @throws BimisException
	 */
	public void updateFuncPageSeqUnder(Map<String, Object> param) throws BimisException {
		// This method has no null check, so param must be non-null. It passes in old and new
		// sequence values for the bulk update.
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.updateByNamedSql(NAMESPACE + "updateFuncPageSeqUnder", param);
	}

	/**
	 * 删除同一个页面代码下的多个页面代码
	 * @param param
	 * @throws BimisException
	 */
	public void deleteFuncPageByCodes(Map<String, Object> param) throws BimisException {
		if (param == null)
			param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Takes the same corpcode scoping as the single delete but removes several page codes in
		// one statement.
		commonDao.deleteByNamedSql(NAMESPACE + "deleteFuncPageByCodes", param);
	}

	/**
	 * Returns raw row maps rather than SysFuncPage beans, using the privilege-aware statement
	 * "queryFuncPageWithPriv".
	 */
	public List<Map<String,Object>> queryFuncPageByParamWidthRoleId(Map<String, Object> param) throws BimisException {
		if(param==null) param = new HashMap<String, Object>();
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return commonDao.queryByNamedSqlForList(NAMESPACE
				+ "queryFuncPageWithPriv", param);
	}



}
