/*
 * Turns a type name, optionally with a subsys, into a ResParam and asks the
 * AbstractResourceFactory singleton for a built resource. It then returns that resource or calls
 * refresh or export on it, while initResource passes the param to the factory's initResource
 * instead. Every method catches any exception, logs it and returns null or nothing, so an unknown
 * type name or a failed build never reaches the caller.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.bimis.pcmc.priv.IDataPriv;
import com.valbetor.jraf.util.Log;

public class ResourceManager { 

	private static Log log = new Log(ResourceManager.class.getName());

	/**  根据dict使用默认的subsys*/
	public IDataPriv getDataType(String datatype) {
		ResParam param = null;
		AbstractResource ares = null;
		// This default subsys makes SHET and CELL build ShetResource, and makes MNGTDEPT and
		// CRCYCD build nothing.
		String subsys = "bdss";
		try {
			param = new ResParam(datatype,subsys); 
			ares = AbstractResourceFactory.getInstance().getResource(param);
			return ares;
		} catch (Exception e) {
			log.logError(e);
			return null;
		}
	}
	
	/** 根据dict和subsys获取资源*/
	public IDataPriv getDataType(String datatype, String subsys) {
		ResParam param = null;
		AbstractResource ares = null;
		try {
			param = new ResParam(datatype,subsys); 
			ares = AbstractResourceFactory.getInstance().getResource(param);
			return ares;
		} catch (Exception e) {
			log.logError(e);
			return null;
		}
	}

	public IResource getResource(String datatype) {
		ResParam param = null;
		AbstractResource ares = null;

		try {
			// This param carries a null subsys, so the shared constant's subsys is set to null for
			// this build.
			param = new ResParam(datatype);
			ares = AbstractResourceFactory.getInstance().getResource(param);
			return ares;
		} catch (Exception e) {
			log.logError(e);
			return null;
		}

	}

	public IResource getResource(ResType type) {
		return getResource(type.getType());
	}

	public void initResource(String datatype) {
		ResParam param = null;

		try {
			param = new ResParam(datatype);
			AbstractResourceFactory.getInstance().initResource(param);
		} catch (Exception e) {
			log.logError(e);
		}

	}

	public void refreshResource(String datatype) {
		refreshResource(datatype, null);
	}
	
	public void refreshResource(String datatype, String subsys) {
		ResParam param = null;

		try {
			param = new ResParam(datatype, subsys);
			// If getResource returns null, the chained refresh throws; the catch below logs it.
			AbstractResourceFactory.getInstance().getResource(param).refresh();
		} catch (Exception e) {
			log.logError(e);
		}

	}
	
	
	public void exportResource(String datatype) {
		ResParam param = null;

		try {
			param = new ResParam(datatype);
			AbstractResourceFactory.getInstance().getResource(param).exportResource();
		} catch (Exception e) {
			log.logError(e);
		}

	}
}
