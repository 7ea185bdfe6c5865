/*
 * Startup hook that loads privilege configuration. onInit scans the configured directory for files
 * whose names end in -sysconfig.xml and reads each one as XML. It then hands that file's
 * applications/privileges element to PrivilegeConfigParser, which fills the shared cache in
 * PrivilegeConfigHandler. onDestroy does nothing, so loaded entries stay cached.
 */
package com.valbetor.funcpub.privilege.conf;

import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.util.Constants;
import com.valbetor.jraf.util.JDomUtil;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;

public class PrivilegeConfigInitializer implements Initializer {
	private Log log = LogFactory.getLog(PrivilegeConfigInitializer.class);
	
	public void onInit(Element stepConf) {
		this.loadSubsysConfig();
	}

	public void onDestroy(Element stepConf) {
		
	}

	private void loadSubsysConfig() {
		this.log.debug("load bimis配置文件[各子系统权限服务]:" 
				+ Constants.JRAF_OPR_CONFIG_PATH);


		File configDir = new File(Constants.JRAF_OPR_CONFIG_PATH);
		// listFiles returns null when the path is not a directory or cannot be read. In that
		// case nothing is loaded.
		File[] configFiles = configDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith("-sysconfig.xml")) {
					return true;
				}

				return false;
			}
		});
		if (configFiles == null) {
			return;
		}
		for (File configFile : configFiles) {
			Document configDoc = JDomUtil.getDocument(configFile);
			// A file with no applications child, or whose applications node has no privileges
			// child, is skipped without error.
			Element applications = configDoc.getRootElement().getChild(
					PrivilegeConfigParser.APPLICATIONS_NODE);
			if (applications == null)
				continue;

			Element privileges = applications.getChild(
					PrivilegeConfigParser.PRIVILEGES_NODE);
			if (privileges == null)
				continue;

			String fileName = configFile.getName();
			// The subsystem code is the file name without the suffix, for example
			// "abc-sysconfig.xml" gives "abc"; replace removes every occurrence of the suffix, not
			// only the final one.
			String subsysCode = fileName.replace("-sysconfig.xml", "");
			
			PrivilegeConfigParser parser = new PrivilegeConfigParser(subsysCode, privileges);
			parser.parse();
		}
		
	}
}
