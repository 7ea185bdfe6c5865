/*
 * Lists, edits and reloads public system parameters for a request through the inherited req and
 * commonDao. getSyspara and updateSyspara follow the same path as the Syspara actor, decrypting or
 * encrypting P-typed values with the same key string. updateSyspara also calls
 * ParaParameter.refresh after a successful update, and refreshData calls it on demand. Decryption
 * failures here are logged as a fixed warning instead of the exception message.
 */
package com.valbetor.funcpub.portal.para.syspara;

import com.valbetor.bimis.pcmc.factory.ParaParameter;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * 参数管理
 */
public class SysparaManage extends Actor {

	private Log log = new Log(SysparaManage.class);

	/**
	 * 获取系统公共参数
	 */
	public void getSyspara() throws Exception {
		String paracode = req.getReqDataStr("paracode");
		String paraname = req.getReqDataStr("paraname");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("paracode", paracode);
		if (!StringUtil.isNullOrEmpty(paraname))
			param.put("paraname", "%" + paraname + "%");
		List<Map<String, Object>> paraList = commonDao.queryByNamedSqlForListWithPage("com.valbetor.funcpub.mybatis.public.syspara.querySysparalistPage",
				req.getReqPageInfo(), param);
		for (Map<String, Object> para : paraList) {
			// Only rows whose valuetype is P are decrypted; every other row is returned as stored.
			if (SysParaType.P.name().equals(para.get("valuetype"))) {
				try {
					String paravalue = para.get("paravalue") == null ? "" : Crypto.decodeByKey("CHANGEME", para.get("paravalue").toString());
					// A missing stored value becomes "" and, like a null or blank result or a
					// thrown exception, is shown as the warning markup with warn set to 1.
					if (paravalue == null || "".equals(paravalue.trim())) {
						para.put("paravalue", "<span class='warningSecr'>解密错误</span>");
						req.addRspData("warn", "1");
					} else {
						para.put("paravalue", paravalue);
					}
				} catch (Exception e) {
					para.put("paravalue", "<span class='warningSecr'>解密错误</span>");
					req.addRspData("warn", "1");
					this.getLog().logWarn("解密错误");
				}
			}
		}
		req.addRspData(commonDao.createDataObjectElementWithPage(paraList, commonDao.getRecordCount(), commonDao.getPageSize(),
				commonDao.getPageNo()).removeContent());

	}

	/**
	 * 刷新公共参数缓存
	 */
	public void refreshData() {
		try {
			ParaParameter sysPara = new ParaParameter();
			// Success is reported only if refresh returns; any exception gives 300 with a fixed
			// message and, unlike updateSyspara, nothing is logged.
			sysPara.refresh();
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "刷新成功！");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "刷新失败！");
			} catch (JDOMException e2) {
				e2.printStackTrace();
			}
		}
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
			if (SysParaType.P.name().equals(valuetype)) {
				paravalue = Crypto.encodeByKey("CHANGEME", paravalue);
			}
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("paracode", paracode);
			p.put("paravalue", paravalue);
			p.put("remark", remark);
			int result = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.syspara.updateSyspara", p);
			// The refresh runs only when a row changed; if it throws, the catch reports 300 with
			// the exception text even though the update call had already returned a positive
			// count.
			if (result > 0) {
				ParaParameter sysPara = new ParaParameter();
				sysPara.refresh();
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "修改成功");
				// Unlike Syspara, no rel value is added on success.
				req.addRspData("callbackType", "closeCurrent");
			} else {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "修改失败");
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", e.toString());
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
		}
	}
}
