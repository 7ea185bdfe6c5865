/*
 * Picks and builds the privilege service for one subsystem code and privilege type, then uses it
 * to fetch the current user's privilege data. getPrivilegeService looks up the PrivilegeConfig for
 * the two fields and builds a new service each call: DefaultPrivilegeServiceImpl when the
 * configured class is blank or "default", otherwise the named class through reflection. The query
 * methods call it first, read the user code from the current authenticator, and ask
 * PublicCommonDao whether that user is a system admin. Admins get all privilege data; other users
 * get only the data granted to them. Both fields must be set, through the constructor or the
 * setters, before any query.
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.funcpub.common.PublicCommonDao;
import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfig;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigHandler;
import com.valbetor.funcpub.privilege.conf.PrivilegeConfigInitializer;
import com.valbetor.funcpub.privilege.service.impl.DefaultPrivilegeServiceImpl;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 权限服务管理器
 * @logicalStatement
 */
public class PrivilegeServiceManager {
	/**
	 * 日志类
	 */
	private  Log log = new Log(PrivilegeServiceManager.class);
	
	/**
	 * 子系统代码
	 */
	private String subsysCode;
	
	/**
	 * 权限类型
	 */
	private String privType;
	
	/**
	 * 权限服务
	 */
	private PrivilegeService privilegeService;

	public PrivilegeServiceManager() {
	}
	
	/**
	 * 构造方法
	 * @param subsysCode
	 * @param privType
	 */
	public PrivilegeServiceManager(String subsysCode, String privType) {
		this.subsysCode = subsysCode;
		this.privType = privType;
	}
	
	/**
	 * @return the subsysCode
	 */
	public String getSubsysCode() {
		return subsysCode;
	}

	/**
	 * @param subsysCode the subsysCode to set
	 */
	public void setSubsysCode(String subsysCode) {
		this.subsysCode = subsysCode;
	}

	/**
	 * @return the privType
	 */
	public String getPrivType() {
		return privType;
	}

	/**
	 * @param privType the privType to set
	 */
	public void setPrivType(String privType) {
		this.privType = privType;
	}
	
	/**
	 * 获取权限服务
	 * @return
	 */
	public PrivilegeService getPrivilegeService() {		
		
		// Both keys are checked before the config lookup, so a manager built with the no-arg
		// constructor fails here until both setters have been called.
		if(StringUtil.isNullOrEmpty(subsysCode) || StringUtil.isNullOrEmpty(privType)){
			 throw new IllegalArgumentException("parameter subsysCode and privType can not be null!");
		}
		// A null result means no configuration entry matches this subsystem and privilege type.
		PrivilegeConfig config = PrivilegeConfigHandler.getInstance().getConfig(subsysCode, privType);
		if(config == null){
			throw new IllegalArgumentException("无法找到子系统["+subsysCode+"]下权限类型为["+privType+"]的权限服务，请检查相关配置文件！");
		}
		
		String privClass = config.getPrivClass();
		// Under commons-lang isBlank, null, "" and whitespace-only text such as "  " all count as
		// blank, so an unset class name falls back to the built-in provider.
		if(StringUtils.isBlank(privClass)){
			privClass = "default";
		}
		
		// The match ignores case, so "DEFAULT" or "Default" also selects the built-in provider,
		// which needs both the resource and the assignment mappings in the config.
		if("default".equalsIgnoreCase(privClass)){
			if(config.getResource() == null || config.getAssignment() == null){
				throw new IllegalArgumentException("默认权限服务提供者需提供资源以及分配关系的映射表，请检查相关配置文件！");
			}
			privilegeService = new DefaultPrivilegeServiceImpl(config);
		}else{
			// The field is reset before reflection so that the null check after the catches cannot
			// see the instance left by an earlier call.
			privilegeService = null;
			try {
				// privClass must be a fully qualified class name. getConstructor finds only a
				// public constructor whose single parameter is PrivilegeConfig.
				Class<?> clazz = Class.forName(privClass);
				Constructor<?> constructor;
				constructor = clazz.getConstructor(PrivilegeConfig.class);
				privilegeService = (PrivilegeService) constructor.newInstance(config);
			} catch (IllegalArgumentException e) {
				// Reflection failures are logged here and then reported by the check below.
				log.logError(e);
			} catch (SecurityException e) {
				log.logError(e);
			} catch (InstantiationException e) {
				log.logError(e);
			} catch (IllegalAccessException e) {
				log.logError(e);
			} catch (InvocationTargetException e) {
				log.logError(e);
			} catch (NoSuchMethodException e) {
				log.logError(e);
			} catch (ClassNotFoundException e) {
				log.logError("无法找到对应的权限服务实现::"+e);
			}
			if(privilegeService == null){
				throw new IllegalArgumentException("无法创建权限服务["+privClass+"]，请检查相关配置文件！");
			}
		}
		return privilegeService;
	}
	
	/**
	 * 查询用户的权限资源数据
	 * @param privCodeOrName 
	 * @return
	 * @throws BimisException 
	 * @serviceInterfaceInfo
	 */
	public List<PrivilegeData> queryCurrentUserPrivilegeData(
			String privCodeOrName) throws BimisException {
		
		// A new service instance is built on every query, because getPrivilegeService does not
		// reuse the stored field.
		PrivilegeService privilegeService = this.getPrivilegeService();
		String userCode = UserAuthenticator.currentAuthenticator().getUserCode();
		PublicCommonDao pcDao = new PublicCommonDao();
		boolean isSystemAdmin = pcDao.isSystemAdmin(this.subsysCode, userCode);
		List<PrivilegeData> dataList = null;
		// In this unpaged query, the search text is passed as the third constructor argument of
		// PrivilegeData.
		PrivilegeData data = new PrivilegeData(this.subsysCode,this.privType,privCodeOrName);
		if(isSystemAdmin){
			// 如果是系统管理员，则查询所有权限数据
			dataList = privilegeService.getAllPrivilegeDataList(data);
		}else{
			// 否则按正常情况查询授权数据
			dataList = privilegeService.getPrivilegeDataList(data,userCode);
		}
		return dataList;
	}

	/**
	 * 查询用户的权限资源数据，带分页
	 * @param privCodeOrName 
	 * @param pager
	 * @return
	 * @throws BimisException
	 * @serviceInterfaceInfo
	 */
	public List<PrivilegeData> queryCurrentUserPrivilegeDataListPage(
			String privCodeOrName, Pager pager) throws BimisException {
		PrivilegeService privilegeService = this.getPrivilegeService();
		String userCode = UserAuthenticator.currentAuthenticator().getUserCode();
		PublicCommonDao pcDao = new PublicCommonDao();
		boolean isSystemAdmin = pcDao.isSystemAdmin(this.subsysCode, userCode);
		List<PrivilegeData> dataList = null;
		// Unlike the unpaged query, the code argument is empty here and the search text goes into
		// privName instead.
		PrivilegeData data = new PrivilegeData(this.subsysCode,this.privType,"");
		data.setPrivName(privCodeOrName);
		if(isSystemAdmin){
			// 如果是系统管理员，则查询所有权限数据
			dataList = privilegeService.getAllPrivilegeDataListPage(data, pager);
		}else{
			// 否则按正常情况查询授权数据
			dataList = privilegeService.getPrivilegeDataListPage(data,userCode, pager);
		}
		return dataList;
	}
	
	/**
	 * 查询所有子系统
	 * @return
	 * @serviceInterfaceInfo
	 */
	public List<PcmcSubsys> getAllSubsys(){
		PublicCommonDao pcDao = new PublicCommonDao();
		return pcDao.getAllSubsys();
	}
	
	/**
	 * 根据角色ID查询归属的子系统
	 * @param roleid 角色ID
	 * @return
	 * @serviceInterfaceInfo
	 */
	public PcmcSubsys getSubsysByRoleid(Long roleid){
		PublicCommonDao pcDao = new PublicCommonDao();
		// A null role ID is rejected before the DAO is called.
		if(roleid==null){
			throw new IllegalArgumentException("角色ID不能为空！");
		}
		return pcDao.getSubsysByRoleid(roleid);
	}
	
	/**
	 * A standalone run. It sets the home path, initializes the privilege config, opens a session,
	 * then grants the pcmc/brch privilege with a fixed code to two assignees.
	 */
	public static void main(String[] args) throws BimisException, Exception{
		FileUtil.setHomePath("E:\\Work\\sunline\\jraf\\00源代码\\imps\\web\\WEB-INF\\sunline");
		PrivilegeConfigInitializer init = new PrivilegeConfigInitializer();
		init.onInit(null);	
		JrafSessionFactory.getInstance().openSession();
		PrivilegeServiceManager manager = new PrivilegeServiceManager("pcmc","brch");
		PrivilegeService service = manager.getPrivilegeService();
		PrivilegeData privData = new PrivilegeData("pcmc","brch","000000");
		List<String> assginee = new ArrayList<String>();
		assginee.add("admin");
		assginee.add("jrafadmin");
		service.grantPrivilege(privData, assginee);
	}
}
