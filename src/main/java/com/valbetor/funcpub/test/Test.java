/*
 * Answers a select-box linkage request with a JSON list of two-string rows, value first and label
 * second. Mode "type" loads rows from the named query queryDictList for the given type. Mode "key"
 * splits a "type_key" string and reads the options from ParameterService. Whenever neither mode
 * produces rows, control falls through to a single placeholder row. A JDOMException is logged, and
 * no placeholder is added after it.
 */
package com.valbetor.funcpub.test;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

public class Test extends Actor{
	private Log log = new Log(Test.class);
	/**
	 * 共用SelectLinkage
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	public void selectLink() {
		try {
			String select = this.req.getReqDataStr("select");
			// If the "type" lookup yields nothing, the "key" check below also fails because select
			// is "type", so the placeholder row is sent.
			if("type".equals(select)) {
				String type = this.req.getReqDataStr("type");
				if(type!=null&&!"".equals(type.trim())) {
					List<HashMap<String,Object>> list = this.commonDao.getSqlSession().selectList("com.valbetor.funcpub.mybatis.public.test.queryDictList",type);
					if(list!=null&&list.size()>0) {
						List<List<String>> result = new ArrayList<List<String>>();
						for(HashMap<String,Object> map:list) {
							List<String> data = new ArrayList<String>();
							// A null column becomes an empty string, so every row keeps exactly
							// two entries.
							data.add(map.get("selectKey")==null?"":map.get("selectKey").toString());
							data.add(map.get("keyName")==null?"":map.get("keyName").toString());
							result.add(data);
						}
						this.req.addRspJsonData(result);
						return;
					}
				}
			}
			if("key".equals(select)) {
				String keyStr = this.req.getReqDataStr("key");
				// For "a_b_c" this gives type "a" and key "b", and later parts are ignored; "a"
				// alone fails the length check.
				if(keyStr!=null&&!"".equals(keyStr.trim())&&keyStr.split("_").length>1) {
					String type = keyStr.split("_")[0];
					String key = keyStr.split("_")[1];
					Map<String,Object> dictMap = ParameterService.getDataOptions(type, key);
					if(dictMap!=null&&!dictMap.isEmpty()) {
						List<List<String>> result = new ArrayList<List<String>>();
						// Row order follows the key iteration order of the map that
						// ParameterService returns.
						for(String selectKey : dictMap.keySet()) {
							List<String> data = new ArrayList<String>();
							data.add(selectKey==null?"":selectKey);
							data.add(dictMap.get(selectKey)==null?"":dictMap.get(selectKey).toString());
							result.add(data);
						}
						this.req.addRspJsonData(result);
						return;
					}
				}
			}
			
				// Reached for an unknown mode, blank or malformed input or an empty result: one row with an
				// empty value.
				List<List<String>> result = new ArrayList<List<String>>();
				List<String> data = new ArrayList<String>();
				data.add("");
				data.add("--请选择--");
				result.add(data);
				this.req.addRspJsonData(result);
		}catch (JDOMException e) {
			log.logError(e.getMessage());
		}
	}
}
