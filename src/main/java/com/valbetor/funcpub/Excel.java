package com.valbetor.funcpub;

import com.valbetor.jraf.services.Actor;

/**
 * 
 * <p>Title: 公共actor</p>
 * <p>Description: 公共actor</p>
 */
public class Excel extends Actor {
	
	public void exportExcel() {
	}
}
