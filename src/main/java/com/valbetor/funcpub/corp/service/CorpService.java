/*
 * Reads corporation records through a CorpDao and writes a corporation's home-page logo bytes to a
 * file under the web context directory. Each constructor only builds the DAO, either with its own
 * default or around a supplied CommonDao. DAO and IO failures are logged and turned into null or
 * empty-string results instead of being thrown.
 */
package com.valbetor.funcpub.corp.service;

import com.valbetor.funcpub.corp.dao.CorpDao;
import com.valbetor.funcpub.util.FileHelper;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 法人相关信息服务类.<br>
 **/
public class CorpService implements ICorpService {

	/**
	 * 法人相关信息操作类.
	 **/
	private CorpDao corpDao = null;

	/**
	 * log.
	 **/
	private Log log = new Log(CorpService.class);

	/**
	 * 默认构造.
	 **/
	public CorpService() {
		this.corpDao = new CorpDao();
	}

	/**
	 * 构造.
	 * 
	 * @param commonDao 公共数据库操作类
	 **/
	public CorpService(CommonDao commonDao) {
		this.corpDao = new CorpDao(commonDao);
	}

	@Override
	public List<Map<String, Object>> queryCorpration(Map<String, Object> param) {
		// A null or empty filter returns null without querying, so callers cannot tell it apart
		// from a failed query.
		if (param == null || param.isEmpty()) {
			return null;
		}
		try {
			return corpDao.queryCorporation(param);
		} catch (BimisException e) {
			log.logError("\u67e5\u8be2\u6cd5\u4eba\u4fe1\u606f\u9519\u8bef\uff01", e);
		}
		return null;
	}

	@Override
	public String saveIndexLogoToFile(String corpCode) {
		try {
			List<Map<String, Object>> corpList = corpDao.getCorp(corpCode);
			// Exactly one row must match; zero rows or several rows for the code give an empty
			// string.
			if (corpList == null || corpList.size() != 1) {
				return "";
			}
			Map<String, Object> map = corpList.get(0);

			String webPath = FileUtil.getContextRealPath();
			if (map.get("corpIndexlogo") == null) {
				return "";
			}
			byte[] indexlogo = (byte[]) map.get("corpIndexlogo");
			// For corpCode "A01" the file goes to webPath + "//corpImages//A01/indexlogo.jpg", and
			// the returned web-relative path after collapsing doubled slashes is
			// "/corpImages/A01/indexlogo.jpg".
			String indexlogo_path = "//corpImages//" + corpCode;
			FileHelper.WriteByteToFile(indexlogo, webPath + indexlogo_path, "indexlogo.jpg");
			return (indexlogo_path + "//indexlogo.jpg").replace("//", "/");
		} catch (BimisException e) {
			log.logError("\u67e5\u8be2\u6cd5\u4eba\u4fe1\u606f\u9519\u8bef\uff01", e);
		} catch (IOException e) {
			log.logError("\u6cd5\u4eba\u9996\u9875logo\u5b58\u50a8\u5931\u8d25\uff01", e);
		}
		return "";
	}

	@Override
	public void initDefaultCorpData(String corpCode, int dataType) {
	}
}
