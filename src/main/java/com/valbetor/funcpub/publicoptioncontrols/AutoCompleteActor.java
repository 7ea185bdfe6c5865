/*
 * Serves a paged department lookup for autocomplete inputs. It reads the request parameters, sets
 * the page size and first page on the request, and builds a query map whose department filter
 * depends on agb. It then runs a paged named query through commonDao and turns each row into an
 * AutoComplete entry, which is serialized to JSON under jsonDataStr.
 */
package com.valbetor.funcpub.publicoptioncontrols;

import com.valbetor.funcpub.tools.bean.AutoComplete;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AutoCompleteActor extends Actor {
	private Log log = new Log(AutoCompleteActor.class);
	/**
	 *<pre>
	 *参数说明：agb  g:通过规则过滤，ba:过滤到支行，b:过滤到营业部，bg:营业部和规则的并集
	 *          type 查询类型
	 *          pageSize 每页条数，未传或非法时为10
	 *返回说明：jsonDataStr
	 *</pre>
	 */
	public void getDeptData() {
		try {
			String agb = req.getReqDataStr("agb");
			String type = req.getReqDataStr("type");
			String pageSzie = req.getReqDataStr("pageSize");
			// A non-numeric value such as "abc" falls back to 10, the same as a missing or empty
			// one.
			if(null!=pageSzie && !"".equals(pageSzie)){
				try{
					req.setReqPageSize(Integer.parseInt(pageSzie));
				}catch(NumberFormatException e){
					req.setReqPageSize(10);
				}
			}else{
				req.setReqPageSize(10);
			}
			// Only the first page is ever fetched, so pageSize alone caps how many suggestions
			// come back.
			req.setReqPageNo(1);
			String mapperName = "com.valbetor.funcpub.mybatis.public.publicauotcomplete.getDeptDatalistPage";//获取查询的Mapper Name
			HashMap<String,Object> param = new HashMap<String,Object>();
			param.put("type",type);
			param.put("corpcode",req.getCorpcode());
			if(null!=agb){
				// Lower-casing makes "BG" and "bg" equivalent; a null or unrecognised agb adds no
				// department filter at all.
				agb = agb.toLowerCase();
				if("g".equals(agb)){
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()),"code");
					param.put("deptCode", deptCode);
				}else if("ba".equals(agb)){
					String areaNo = UserAuthenticator.currentAuthenticator().getUser().getAreano();
					param.put("areaNo", areaNo);
				}else if("b".equals(agb)){
					String deptCode = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					// Unlike the list passed for g and bg, this case passes one pre-quoted,
					// parenthesised string, e.g. code 0101 becomes ('0101').
					param.put("deptCode", "('"+deptCode+"')");
				}else if("bg".equals(agb)){
					List<String> deptCode = PublicUtil.getUserRuleOrgs(String.valueOf(req.getUserID()),"code");
					String deptCode2 = UserAuthenticator.currentAuthenticator().getUser().getDeptcode();
					// The user's own department is appended to the rule list, so bg covers both
					// sets.
					deptCode.add(deptCode2);
					param.put("deptCode", deptCode);
				}
			}
			List<HashMap<String, Object>> list = commonDao.queryByNamedSqlForListWithPage(mapperName, req.getReqPageInfo(),param);
			List<AutoComplete> autoCompleteList = new ArrayList<AutoComplete>();
			for(HashMap<String, Object> map : list){
				AutoComplete autoComplete = new AutoComplete();
				// For deptCode 0101 and deptName Head Office the item reads [0101]Head Office; a
				// row lacking either column throws here, because toString is called on null.
				autoComplete.setIterm("["+map.get("deptCode").toString()+"]"+map.get("deptName").toString());
				autoComplete.setShow(map.get("deptName").toString());
				autoComplete.setHidden(map.get("deptCode").toString());
				autoComplete.setInfo(JsonUtil.convertObject2Json(map));
				autoCompleteList.add(autoComplete);
			}
			req.addRspData("jsonDataStr", JsonUtil.convertObject2Json(autoCompleteList));
		} catch (Exception e) {
			// The failure is logged by message and rethrown unchecked, wrapping the original
			// cause.
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	
}
