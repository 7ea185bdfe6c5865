/* Stand-in for the maker's framework (jraf): a start-up step configured in the program configuration. */
package com.valbetor.jraf.services;

import org.jdom.Element;

public interface Initializer {
	void onInit(Element stepConf);

	void onDestroy(Element stepConf);
}
