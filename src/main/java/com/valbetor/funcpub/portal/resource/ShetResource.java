/*
 * A resource that holds no data: init and refresh do nothing, both list queries return null,
 * hasDataStart is false, and getDataPriv returns a new empty list on each call.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.bimis.pcmc.priv.PrivDataBean;

import java.util.ArrayList;
import java.util.List;

public class ShetResource extends AbstractResource {
	

	public List<?> getAllResourceList() {
		return null;
	}

	public boolean hasDataStart() {
		return false;
	}

	public void refresh() {

	}

	public void init() {

	}
	
	public List<?> getResourceList() {
		
		return null;
	}

	public List<PrivDataBean> getDataPriv() {
		return new ArrayList<PrivDataBean>();
	}

}
