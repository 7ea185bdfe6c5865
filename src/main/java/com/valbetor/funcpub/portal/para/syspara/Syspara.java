/*
 * Lists and edits public system parameters, reading input from and writing results to the
 * inherited req and storing through commonDao. getSyspara runs a paged named query filtered by
 * paracode and an optional paraname, and turns P-typed values back to plain text. updateSyspara
 * encrypts P-typed values with the same key string before its named update, so a value saved here
 * decrypts in the listing.
 */
package com.valbetor.funcpub.portal.para.syspara;

import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * 系统参数管理查询修改
 */
public class Syspara extends Actor {

	private Log log = new Log(Syspara.class);
	private static final String USERDEFAULTPWD = "userDefaultPwd";

	/**
	 * 获取系统公共参数
	 */
	@SuppressWarnings("unchecked")
	public void getSyspara() throws Exception {
		String paracode = req.getReqDataStr("paracode");
		String paraname = req.getReqDataStr("paraname");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("paracode", paracode);
		if (!StringUtil.isNullOrEmpty(paraname)) {
			// The name is wrapped in % wildcards, e.g. "mail" becomes "%mail%"; an empty name adds
			// no paraname key at all.
			param.put("paraname", "%" + paraname + "%");
		}
		List<Map<String, Object>> paraList = commonDao.queryByNamedSqlForListWithPage("com.valbetor.funcpub.mybatis.public.syspara.querySysparalistPage",
				req.getReqPageInfo(), param);
		for (Map<String, Object> para : paraList) {
			if (SysParaType.P.name().equals(para.get("valuetype"))) {
				try {
					// A null stored value becomes "", which the blank check below turns into the
					// warning markup and warn 1, just as a decryption exception does.
					String paravalue = para.get("paravalue") == null ? "" : Crypto.decodeByKey("CHANGEME", para.get("paravalue").toString());
					if (paravalue == null || "".equals(paravalue.trim())) {
						para.put("paravalue", "<span class='warningSecr'>解密错误</span>");
						req.addRspData("warn", "1");
					} else
						para.put("paravalue", paravalue);
				} catch (Exception e) {
					para.put("paravalue", "<span class='warningSecr'>解密错误</span>");
					req.addRspData("warn", "1");
					this.getLog().logError(e.getMessage());
				}
			}
		}
		// removeContent detaches the paged element's children, so those children, not the element
		// itself, are added to the response.
		req.addRspData(commonDao.createDataObjectElementWithPage(paraList, commonDao.getRecordCount(), commonDao.getPageSize(),
				commonDao.getPageNo()).removeContent());

	}

	/**
	 * 修改公共参数
	 * 
	 */
	public void updateSyspara() {
		try {
			String paracode = req.getReqDataStr("paracode");
			// 获取密码保存到数据库
			String paravalue = req.getReqDataStr("paravalue");
			String valuetype = req.getReqDataStr("valuetype");
			String remark = req.getReqDataStr("remark");
			HashMap<String, String> p = new HashMap<String, String>();
			if (SysParaType.P.name().equals(valuetype)) {
				paravalue = Crypto.encodeByKey("CHANGEME", paravalue);
			}
			p.put("paracode", paracode);
			p.put("paravalue", paravalue);
			p.put("remark", remark);
			// result is the number of rows updated; when no row matches the paracode it is 0 and
			// the reply is 300.
			int result = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.syspara.updateSyspara", p);
			if (result > 0) {
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "修改成功");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("rel", "managerSyspubpara");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "修改失败");
			}
		} catch (Exception e) {
			// Any failure, including encryption, answers 300 with the exception text; if writing
			// that reply throws, only a stack trace remains.
			log.logError(e.getMessage());
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString());
			} catch (JDOMException e2) {
				e2.printStackTrace();
			}
		}
	}
}
