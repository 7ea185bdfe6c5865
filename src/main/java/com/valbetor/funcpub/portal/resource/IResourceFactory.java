package com.valbetor.funcpub.portal.resource;

public class IResourceFactory {
	
	/** 获取资源对象   */
	public static IResource getIResourcd(String datatype, String subsys){
		// Returns null when ResourceManager cannot build the resource.
		IResource iresc = null;
		ResourceManager rm  = new ResourceManager();
		iresc = (IResource)rm.getDataType(datatype, subsys);	
		return iresc;
	}
	
	
	/**
	 * With no subsys, ResourceManager falls back to "bdss".
	 */
	public static IResource getIResourcd(String datatype){
		IResource iresc = null;
		ResourceManager rm  = new ResourceManager();
		iresc = (IResource)rm.getDataType(datatype);	
		return iresc;
	}
	
}
