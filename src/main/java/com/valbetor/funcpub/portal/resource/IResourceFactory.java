/*
 * Static shortcuts that create a ResourceManager per call and cast its result to IResource; a
 * failed lookup returns null.
 */
package com.valbetor.funcpub.portal.resource;

public class IResourceFactory {
	
	/** 获取资源对象   */
	public static IResource getIResourcd(String datatype, String subsys){
		ResourceManager rm  = new ResourceManager();
		return (IResource)rm.getDataType(datatype, subsys);
	}
	
	
	public static IResource getIResourcd(String datatype){
		ResourceManager rm  = new ResourceManager();
		return (IResource)rm.getDataType(datatype);
	}
	
}
