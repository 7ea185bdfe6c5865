/*
 * Manages the data privileges that roles hold on entities. grant parses a packed privData string
 * into SysPrivData objects, fills their privilege fields by reflection and hands the list to
 * SysPrivDataService. queryPrivInfo finds the role's subsystem and collects the entity codes the
 * current user is granted across that subsystem and pcmc. It then queries privilege info filtered
 * by those codes and by optional fuzzy code and name patterns. Service failures are reported as
 * retCode 300 with the service's message.
 */
package com.valbetor.funcpub.actor.privilege.sysprivdata;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.privilege.bean.SysPrivData;
import com.valbetor.funcpub.privilege.service.PrivilegeService;
import com.valbetor.funcpub.privilege.service.PrivilegeServiceManager;
import com.valbetor.funcpub.privilege.service.SysPrivDataService;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 数据权限控制
 */
public class SysPrivDataActor extends Actor {
	
	/**
	 * 授权
	 * @throws JDOMException 
	 */
	@SuppressWarnings("unchecked")
	public void grant() throws JDOMException{
		String privData = this.req.getReqDataStr("privData");
		String roleId = this.req.getReqDataStr("roleId");
		
		if(StringUtil.isNullOrEmpty(privData)){
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "授权信息不能为空！");
			return;
		}
		
		List<SysPrivData> grantList = new ArrayList<SysPrivData>();
		SysPrivData sysPrivData = null;
		Date now = new Date();
		// Records are separated by '@', each shaped "entityCode#systemCode$type#value;type#value";
		// e.g. "E1#pcmc$read#1;write#" gives entity E1, system pcmc, read "1" and write defaulted
		// to "0".
		for(String item : privData.split("@")){
			sysPrivData = new SysPrivData();
			
			String[] entityArr = item.split("\\u0024", -1);
			String entityCode = entityArr[0].split("#")[0];
			String systemCode = entityArr[0].split("#")[1];
			
			sysPrivData.setEntityCode(entityCode);
			sysPrivData.setSystemCode(systemCode);
			
			// Entities with an empty value part are not added to grantList.
			if(!StringUtil.isNullOrEmpty(entityArr[1])){	// 向系统权限数据对象中进行属性赋值
				// Each privType is matched against SysPrivData's declared field names; an unknown
				// type sets nothing, and a failure in field.set is only logged while the rest of
				// the record is still processed.
				Field[] fields = SysPrivData.class.getDeclaredFields();
				
				sysPrivData.setCreateUser(req.getUserCD());
				sysPrivData.setLastUpdateUser(req.getUserCD());
				sysPrivData.setCreateTime(now);
				sysPrivData.setLastUpdateTime(now);
				
				String[] valArr = entityArr[1].split(";");
				for(String type : valArr){
					String[] typeArr = type.split("#", -1);
					String privType = typeArr[0];
					String privValue = typeArr[1];
					try {
						for(Field field : fields){
							if(field.getName().equals(privType)){
								if(StringUtil.isNullOrEmpty(privValue)){
									privValue = "0";	//初始权限值
								}
								field.setAccessible(true); // 将字段取消private修饰，能够访问等
								field.set(sysPrivData, privValue); // 设置权限值
								field.setAccessible(false); //不能访问，取消访问能力
							}
						}
					} catch (Exception e) {
						getLog().logError("设置["+privType+"]权限值错误！", e);
					} 
				}
				// Long.valueOf throws NumberFormatException for a missing or non-numeric roleId,
				// and nothing here catches it.
				sysPrivData.setRoleId(Long.valueOf(roleId));
				sysPrivData.setCorpcode(this.req.getCorpcode());
				
				grantList.add(sysPrivData);
			}
		}
		
		// The list reaches the service even when it is empty, e.g. when every entity had no
		// values.
		try {
			
			SysPrivDataService sds = new SysPrivDataService(this.commonDao);
			sds.grant(grantList);
			
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "授权成功！");
			
		} catch (BimisException e) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", e.getErrmsg());
		}
	}
	
	/**
	 * 查询数据权限信息
	 * @throws JDOMException 
	 */
	@SuppressWarnings("unchecked")
	public void queryPrivInfo() throws JDOMException{
		String roleId = this.req.getReqDataStr("roleId");
		String corpcode = this.req.getCorpcode();
		String entityCode = this.req.getReqDataStr("entityCode");
		String entityName = this.req.getReqDataStr("entityName");
		
		SysPrivDataService sds = new SysPrivDataService(this.commonDao);
		
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("roleId", roleId);
			param.put("corpcode", corpcode);
			//根据角色id，获取子系统
			PcmcSubsys subsys=new PublicCommonDao(this.commonDao).getSubsysByRoleid(Long.valueOf(roleId));
			List<String> subyscodes=new ArrayList<String>();
			// For pcmc only pcmc is queried, through systemCode; any other subsystem queries
			// itself plus pcmc, passed through splitListStr with PublicValidateUtil.SIZE as
			// systemCodes.
			if("pcmc".equals(subsys.getShortname())){
				param.put("systemCode", subsys.getShortname());
				subyscodes.add(subsys.getShortname());
			}else{
				//通用模块+业务
				param.put("systemCodes", PublicValidateUtil.splitListStr("pcmc,"+subsys.getShortname(), PublicValidateUtil.SIZE));
				subyscodes.add(subsys.getShortname());
				subyscodes.add("pcmc");
			}
			
			// Non-blank filters are trimmed and wrapped for a LIKE match, e.g. " ab " becomes
			// "%ab%"; blank or null values pass through unchanged.
			if(entityName != null && !"".equals(entityName.trim()) ){
				entityName = "%" + entityName.trim() + "%";
			}
			
			if(entityCode != null && !"".equals(entityCode.trim())){
				entityCode = "%" + entityCode.trim() + "%";
			}
			
			param.put("entityCode", entityCode);
			param.put("entityName", entityName);
	        
			
			// 获取对应的资源信息
			List<String> privcdList = new ArrayList<String>();
			try{
			    List<String>  tempList=null;
                 for(String subsyscode:subyscodes) {
                     PrivilegeService service = null;
                     PrivilegeServiceManager manager = null;
                     // A subsystem without a priv_entity service raises IllegalArgumentException,
                     // which is logged as a warning and skipped so other subsystems still
                     // contribute codes.
                     try {
                         manager = new PrivilegeServiceManager(subsyscode, "priv_entity");
                         service = manager.getPrivilegeService();
                     } catch (IllegalArgumentException e) {
                         String priv_entity = manager == null ? "priv_entity" : manager.getPrivType();
                         getLog().logWarn("无法找到子系统[" + subsyscode + "]下权限类型为["+priv_entity+"]的权限服务，请检查相关配置文件！");
                     }

                     if (service != null) {
                        tempList = service.queryGrantedPrivilegeData(this.req.getUserCD());
                        if(tempList!=null&&!tempList.isEmpty()) {
                            privcdList.addAll(tempList);
                        }
                     }
                 }
			} catch (Exception e) {
				getLog().logError("获取对应的资源权限错误！", e);
			} 
			
			// When no entity codes were granted, no query runs and the response carries neither
			// data nor a retCode.
			if(!privcdList.isEmpty()){
				param.put("entityCodeList", privcdList);
				
				Element result = sds.queryPrivInfo(param);
				this.req.addRspData(result.removeContent());
			}
			
		} catch (BimisException e) {
			getLog().logError("查询数据权限错误!", e);
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", e.getErrmsg());
		}
	}
}
