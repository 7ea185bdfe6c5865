/*
 * Stand-in for the maker's platform (gw): a session that hands a request package to another running
 * program by HTTP POST and reads its response package. The address is the url of the session's
 * configuration (<sessions><session name class url/>), or the system property
 * jraf.session.<name>.url where set. The package goes as the current user: the user's corp, code and
 * password (as its row keeps them) go in the headers JRAF-Corp, JRAF-User and JRAF-Password, and the
 * other program runs that one package as that user (SwitchCenter).
 */
package com.valbetor.gw.ws;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.PkgUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class WSSession extends JrafSession {
	private final String url;

	public WSSession(Element conf) {
		url = System.getProperty("jraf.session." + conf.getAttributeValue("name") + ".url", conf.getAttributeValue("url"));
	}

	public PkgUtil doPost(PkgUtil pkg) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			UserAuthenticator ua = UserAuthenticator.currentAuthenticator();
			if (ua != null) {
				c.setRequestProperty("JRAF-Corp", ua.getCorpcode());
				c.setRequestProperty("JRAF-User", ua.getUserCode());
				c.setRequestProperty("JRAF-Password", ua.getUser().getPassword());
			}
			OutputStream out = c.getOutputStream();
			out.write(new XMLOutputter().outputString(pkg.getPkg()).getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			try {
				return new PkgUtil(new SAXBuilder().build(in));
			} finally {
				in.close();
				c.disconnect();
			}
		} catch (Exception e) {
			throw new BimisException("WSSession", "发送请求包到" + url + "失败: " + e.getMessage(), e);
		}
	}
}
