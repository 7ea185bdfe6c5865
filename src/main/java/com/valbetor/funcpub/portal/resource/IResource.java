/*
 * Declares what every resource type offers: option maps and resource lists, each in four overloads
 * that add an optional datatype filter and a recur flag. It also has an export hook and operations
 * that link resources to groups, by id or by code, and query those links. Callers get an
 * implementation from IResourceFactory or ResourceManager, which build it from a ResType constant.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.funcpub.portal.resource.bean.SysResourseBaen;
import com.valbetor.funcpub.portal.resource.bean.SysResourseGroupBean;
import com.valbetor.jraf.BimisException;

import java.util.List;
import java.util.Map;

public interface IResource {
	
	public Map<?, ?> getResourceOptions();
	
	public List<?> getResourceList();

	public List<?> getAllResourceList();
	
	public Map<?, ?> getResourceOptions(boolean recur);
	
	public List<?> getResourceList(boolean recur);
	
	public List<?> getAllResourceList(boolean recur);
	
	public Map<?, ?> getResourceOptions(String datatype);
	
	public List<?> getResourceList(String datatype); 
	
	public List<?> getAllResourceList(String datatype);
	
	public Map<?, ?> getResourceOptions(String datatype, boolean recur);
	
	public List<?> getResourceList(String datatype, boolean recur);
	
	public List<?> getAllResourceList(String datatype, boolean recur);
	
	/** 导出资源 */
	public void exportResource();	
	
	// Resource group
	
	SysResourseBaen getRescBeanByResccd(String rescCode)throws BimisException;
	
	/**
	 * A resource is linked to a group either by numeric id or, in the next overload, by resource
	 * code plus an orgLvl argument.
	 */
	void addResourseTogroup(Long resourceId,Long groupId)throws BimisException;
	
	public void addResourseTogroup(String rescCode,Long groupId,String orgLvl)throws BimisException;
	
	public boolean deleteResourseGroup(Long resourceId, Long groupId);
	public boolean deleteRescGroupInfo(String grouppCode)throws BimisException;
	
	boolean clearGroupDataByGroupId(Long groupId);
	List<SysResourseGroupBean> queryRescGroupByRescTp()throws BimisException;
	List<SysResourseBaen> queryRescFromGroup(Long groupId)throws BimisException;
	
	
}
