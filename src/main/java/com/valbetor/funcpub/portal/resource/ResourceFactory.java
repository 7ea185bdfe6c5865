package com.valbetor.funcpub.portal.resource;

import com.valbetor.jraf.util.Log;

public class ResourceFactory extends AbstractResourceFactory {

	private static Log log = new Log(ResourceFactory.class.getName());

	/**
	 * The ResType constant is shared, so its subsys is set from this param and read in one step.
	 */
	private static AbstractResource newResource(ResParam param) {
		synchronized (param.getRestyp()) {
			param.getRestyp().setSubsys(param.getSubsys());
			return param.getRestyp().getResource();
		}
	}

	/**
	 * 获取ResType对应的资源实例
	 */
	public AbstractResource getResource(ResParam param) {
		AbstractResource ares = null;

		try {
			// A null resource, as REPT gives, throws at setParam; the error is logged and null is
			// returned. setParam runs before init.
			ares = newResource(param);
			ares.setParam(param);
			ares.init();
		} catch (Exception e) {
			log.logError(e);
			ares = null;
		}

		return ares;
	}

	/**
	 * Same steps as getResource, but the built instance is discarded.
	 */
	public void initResource(ResParam param) {
		AbstractResource ares = null;

		try {
			ares = newResource(param);
			ares.setParam(param);
			ares.init();
		} catch (Exception e) {
			log.logError(e);
		}
	}
}
