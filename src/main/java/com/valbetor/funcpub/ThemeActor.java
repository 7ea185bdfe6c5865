/*
 * Lists the available skin themes and saves a user's chosen skin. queryTheme turns each key of the
 * "pcmc,skintype" dictionary options, except "%", into a Record element with a theme child and
 * adds them all to the response. updateTheme stores corpcode, usercode and skinname through
 * ThemeDao and then sets the same skin on the current authenticated user, so the user in memory
 * matches the stored value. Both methods log any failure with a fixed message prefix and otherwise
 * drop it.
 */
package com.valbetor.funcpub;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.theme.dao.ThemeDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ThemeActor extends Actor{
	
	public void queryTheme() {
		try{
			List<Element> data = new ArrayList<Element>();
			Map<String, String> paraTypeMap = ParameterService.getDictDataOptions("pcmc,skintype");
			for (Iterator<String> paraTypes = paraTypeMap.keySet().iterator(); paraTypes.hasNext();) {
				String key = paraTypes.next();
				// The "%" key is skipped and gets no Record.
				if ("%".equals(key))
					continue;
				Element themes = new Element("Record");
				Element theme = new Element("theme");
				theme.addContent(key);
				themes.addContent(theme);
				data.add(themes);
			}			
			req.addRspData(data);
		}catch(Exception e){
			getLog().logError("主题获取失败"+e.getMessage());
		}
	}
	
	public void updateTheme(){
		try{
			Map<String,Object> param = new HashMap<String,Object>();
			String userCode = req.getUserCD();
			String skinname=req.getReqDataStr("skinname");
			// Unlike the check below, this line calls currentAuthenticator without a null check.
			// If there is no authenticator, the update ends in the catch before anything is
			// written.
			param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			param.put("usercode", userCode);
			param.put("skinname", skinname);
			ThemeDao themeDao = new ThemeDao(this.commonDao);
			themeDao.update(param);
			UserAuthenticator uat = UserAuthenticator.currentAuthenticator();
			if(uat!=null){
				// Runs only after the database update succeeds, so a failed update never changes
				// the user's skin in memory.
				uat.getUser().setSkinname(skinname);
			}
			
		}catch(Exception e){
			getLog().logError("主题更新失败"+e.getMessage());
		
		}
		
	}

}
