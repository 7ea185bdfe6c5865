/* Stand-in for the maker's framework (jraf): a bean that renders itself as a Record element. */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;

import org.jdom.Element;

public interface XmlAble {
	Element toXml() throws BimisException;

	Element toXmlList() throws BimisException;
}
