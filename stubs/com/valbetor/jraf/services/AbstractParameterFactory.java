/*
 * Stand-in for the maker's framework (jraf): the parameter sets by name: "para" (sys_pub_para),
 * "knp" (dictionaries, knp_para) and "area" (sys_pub_area).
 */
package com.valbetor.jraf.services;

import com.valbetor.bimis.pcmc.factory.AreaParameter;
import com.valbetor.bimis.pcmc.factory.KnpParameter;
import com.valbetor.bimis.pcmc.factory.ParaParameter;

public class AbstractParameterFactory {
	private static final AbstractParameterFactory INSTANCE = new AbstractParameterFactory();

	public static AbstractParameterFactory getInstance() {
		return INSTANCE;
	}

	/** The parameter set of that name; an unknown name is an error. */
	public AbstractParameter getParameter(String name) {
		if ("para".equals(name)) return new ParaParameter();
		if ("knp".equals(name)) return new KnpParameter();
		if ("area".equals(name)) return new AreaParameter();
		throw new IllegalArgumentException("unknown parameter set: " + name);
	}
}
