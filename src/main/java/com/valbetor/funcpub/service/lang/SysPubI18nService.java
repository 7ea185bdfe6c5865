/*
 * Serves multilingual message labels: queries pass straight to SysPubI18nDao, while single and
 * batch writes check their input, store through the same DAO and then reload the I18nInitializer
 * cache. queryI18n reads only from that cache and never from the DAO, so a stored change shows up
 * there only after a refresh. The batch insert skips entries that already exist and leaves the
 * reload to its caller. isOpenI18n gates lookups, and while the feature is off every lookup
 * returns the given default.
 */
package com.valbetor.funcpub.service.lang;

import com.valbetor.funcpub.dao.lang.SysPubI18nDao;
import com.valbetor.funcpub.initializer.lang.I18nInitializer;
import com.valbetor.funcpub.pojo.lang.SysPubI18n;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.BimisSession;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.jdom.Element;

/**
 * Message标签管理
 */
public class SysPubI18nService {

	private Log log = new Log(SysPubI18nService.class);

	/**
	 * Built by each constructor from a CommonDao, a BimisSession or its own default; it is this
	 * service's only path to storage.
	 */
	private SysPubI18nDao sysPubI18nDao = null;

	public SysPubI18nService(CommonDao commonDao) {
		sysPubI18nDao = new SysPubI18nDao(commonDao);
	}

	public SysPubI18nService(BimisSession session) {
		sysPubI18nDao = new SysPubI18nDao(session);
	}

	public SysPubI18nService() {
		sysPubI18nDao = new SysPubI18nDao();
	}

	public Element querySysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		return sysPubI18nDao.querySysPubI18n(sysPubI18n);
	}

	public Element querySysPubI18n(SysPubI18n sysPubI18n, Element pager)
			throws BimisException {
		return sysPubI18nDao.querySysPubI18n(sysPubI18n, pager);
	}

	public List<SysPubI18n> querySysPubI18nForList(SysPubI18n sysPubI18n)
			throws BimisException {
		return sysPubI18nDao.querySysPubI18nForList(sysPubI18n);
	}

	public void addSysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		// A null entry, or one with an empty code, is rejected with error code "-1" before the DAO
		// is touched, so nothing is stored and the cache is not reloaded; update and delete below
		// use the same two checks.
		if (sysPubI18n == null) {
			throw new BimisException("-1", "新增错误,语言资源不能为空！");
		}

		if (StringUtil.isNullOrEmpty(sysPubI18n.getCode())) {
			throw new BimisException("-1", "新增错误,语言资源编码不能为空！");
		}

		sysPubI18nDao.addSysPubI18n(sysPubI18n);
		refresh();
	}
	
	/**
	 * Inserts only entries that isExist reports as absent. A missing update time gets one shared
	 * timestamp and a missing update user gets "admin". All inserts share one transaction. A
	 * BimisException rolls back every insert and is only logged, so the caller gets no exception.
	 * The cache is not refreshed here: the caller, I18nInitializer.refresh, reloads it after the scan.
	 */
	public void addSysPubI18nBatch(List<SysPubI18n> i18nList)
	{
		try{
			Date now = new Date();
			String usercode = "admin";
			
			sysPubI18nDao.beginTransaction();
			for(SysPubI18n i18n : i18nList){
				if(! sysPubI18nDao.isExist(i18n)){
					if(i18n.getLastUpdateTime() == null){
						i18n.setLastUpdateTime(now);
					}
					if(StringUtil.isNullOrEmpty( i18n.getLastUpdateUser() )){
						i18n.setLastUpdateUser(usercode);
					}
					sysPubI18nDao.addSysPubI18n(i18n);
				}
			}
			sysPubI18nDao.commitTransaction();

		}catch(BimisException e){
			sysPubI18nDao.rollbackTransaction();
			log.logError("保存Message标签错误！", e);				
		}
		
	}

	public void updateSysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		if (sysPubI18n == null) {
			throw new BimisException("-1", "更新错误,语言资源不能为空！");
		}

		if (StringUtil.isNullOrEmpty(sysPubI18n.getCode())) {
			throw new BimisException("-1", "更新错误,语言资源编码不能为空！");
		}

		sysPubI18nDao.updateSysPubI18n(sysPubI18n);
		refresh();
	}

	public void deleteSysPubI18n(SysPubI18n sysPubI18n) throws BimisException {
		if (sysPubI18n == null) {
			throw new BimisException("-1", "删除错误,语言资源不能为空！");
		}

		if (StringUtil.isNullOrEmpty(sysPubI18n.getCode())) {
			throw new BimisException("-1", "删除错误,语言资源编码不能为空！");
		}

		sysPubI18nDao.deleteSysPubI18n(sysPubI18n);
		refresh();
	}

	/**
	 * 批量删除语言资源
	 * @throws BimisException
	 */
	public void deleteSysPubI18nBatch(List<String> codes)throws BimisException {

		try {
			SysPubI18n sysPubI18n = null;
			sysPubI18nDao.beginTransaction();
			// All deletes share one transaction, and the cache is reloaded only after commit. A
			// BimisException rolls back every delete in the batch and is rethrown wrapped. Each
			// code becomes a new entry that holds only that code.
			for (String code : codes) {
				sysPubI18n = new SysPubI18n();
				sysPubI18n.setCode(code);
				sysPubI18nDao.deleteSysPubI18n(sysPubI18n);
			}
			sysPubI18nDao.commitTransaction();
			refresh();
		} catch (BimisException e) {
			sysPubI18nDao.rollbackTransaction();
			throw new BimisException("-1", "批量删除语言资源错误！", e);
		}
	}

	/**
	 * 判断某个语言资源是否存在
	 * @param sysPubI18n
	 * @return
	 */
	public boolean isExist(SysPubI18n sysPubI18n) {
		return sysPubI18nDao.isExist(sysPubI18n);
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Every write in this class but addSysPubI18nBatch calls this after its change is stored or committed.
		new I18nInitializer().refresh();
	}

	/**
	 * 查询多语言
	 * @param code
	 * @return
	 */
	public String queryI18n(String code, String i18nCode, String defaultVal) {
		// Checks run in order: a disabled feature or an empty code returns defaultVal. An empty
		// i18nCode then falls back to the logged-in user's language, or to
		// SysConstants.DEFAULT_I18N when nobody is logged in.
		if (! isOpenI18n()) {
			return defaultVal;
		}
		
		if (StringUtil.isNullOrEmpty(code)) {
			return defaultVal;
		}
		String currentI18n = i18nCode;
		if(StringUtil.isNullOrEmpty(currentI18n)){
			// 当前用户的语言种类
			UserAuthenticator currentAuthenticator = UserAuthenticator
					.currentAuthenticator();
			if (currentAuthenticator != null) {
				currentI18n = currentAuthenticator.getUser().getI18nCode();
			} else {
				// 用户尚未登陆
				currentI18n = SysConstants.DEFAULT_I18N;
			}
		}

		// 缓存
		SysPubI18n i18n = I18nInitializer.getI18n(code);
		// A code that is absent from the cache also yields defaultVal.
		if (i18n == null) {
			return defaultVal;
		}

		// 默认语言版本
		if (StringUtil.isNullOrEmpty(currentI18n)) {
			return i18n.getLangDefault();
		}

		// Matching is exact and case sensitive: "zh-cn", "zh-tw" and "en-us" each pick their
		// column. Any other code, such as "ZH-CN" or "fr-fr", returns an empty string rather than
		// defaultVal.
		if ("zh-cn".equals(currentI18n)) {
			return i18n.getLangZHCN();
		} else if ("zh-tw".equals(currentI18n)) {
			return i18n.getLangZHTW();
		} else if ("en-us".equals(currentI18n)) {
			return i18n.getLangENUS();
		}

		return "";
	}
	
	/**
	 * 是否打开国际化功能 
	 */
	public static boolean isOpenI18n() {
		return BimisConf.isOpenI18n() ;
	}
}
