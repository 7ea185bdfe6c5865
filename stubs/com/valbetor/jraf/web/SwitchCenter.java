/*
 * Stand-in for the maker's framework (jraf): the host's switch. doPost runs one request package:
 * the Operation (id = oprID, bean = Actor class) and Action (name = method) of
 * <sysName>.oprconfig.xml, with the global handlers of the program configuration and the Handler
 * elements of the action (when="before" or "after"); the package's Session is filled from the log-in
 * only. main reads the configuration, connects to the database, runs every configured Initializer
 * and serves packages by HTTP POST on 127.0.0.1, keeping each client's log-in by a cookie; a package
 * another program copies (WSSession) runs as its sender, for that request only.
 */
package com.valbetor.jraf.web;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.ConnectionDispenser;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.ConfigDocument;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

@SuppressWarnings("unchecked")
public class SwitchCenter {
	private static final Log LOG = new Log(SwitchCenter.class);
	private static final ThreadLocal<PkgUtil> CURRENT = new ThreadLocal<PkgUtil>();
	private static final Map<String, Authenticator> LOGINS = new ConcurrentHashMap<String, Authenticator>();
	private static boolean started;

	public static PkgUtil currentRequest() {
		return CURRENT.get();
	}

	/** Reads the configuration, connects to the database and runs every configured Initializer, once. */
	public static synchronized void init() throws Exception {
		if (started) return;
		ConnectionDispenser.init(BimisConf.getElement("/config/bimisconfig/database"));
		Element init = BimisConf.getElement("/config/bimisconfig/init");
		try {
			for (Element step : init == null ? new ArrayList<Element>() : (List<Element>) init.getChildren("step")) {
				LOG.logInfo("init step " + step.getAttributeValue("class"));
				((Initializer) Class.forName(step.getAttributeValue("class")).newInstance()).onInit(step);
			}
		} finally {
			JrafSession.closeCurrentRootSession();
		}
		started = true;
	}

	public static Document doPost(Document pkg) {
		PkgUtil req = new PkgUtil(pkg);
		PkgUtil outer = CURRENT.get();
		boolean ownSession = !JrafSession.hasCurrentRootSession();
		JrafSession root = JrafSession.getCurrentRootSession();
		CURRENT.set(req);
		try {
			req.setResult("-1");
			UserAuthenticator ua = UserAuthenticator.currentAuthenticator();
			Element session = pkg.getRootElement().getChild("Session");
			session.removeContent();
			if (ua != null) {
				BimisUser u = ua.getUser();
				req.setUserID(Long.valueOf(u.getUserID()));
				req.setUserCD(u.getUserCode());
				req.setCorpcode(u.getCorpcode());
				// the current role: the default role where the user holds it, else the first role
				List<Long> roles = u.getRoleList();
				Long role = StringUtil.asLong(u.getDefaultrole());
				if (!roles.isEmpty()) session.addContent(new Element("roleid").setText(String.valueOf(roles.contains(role) ? role : roles.get(0))));
			}
			Element opr = ConfigDocument.getOprElement(req.getSysName(), req.getOprid());
			Element act = opr == null ? null : ConfigDocument.getActionElement(req.getSysName(), req.getOprid(), req.getAction());
			if (act == null) {
				req.setResult("-4");
				req.addErrorMsg("交易未配置: " + req.getSysName() + "/" + req.getOprid() + "/" + req.getAction());
				return pkg;
			}
			List<Element> handlers = new ArrayList<Element>();
			Element global = BimisConf.getElement("/config/bimisconfig/handlers");
			if (global != null) handlers.addAll(global.getChildren("Handler"));
			handlers.addAll(act.getChildren("Handler"));
			try {
				if (!runHandlers(handlers, "before", req)) {
					if ("-1".equals(req.getResult())) req.setResult("-2");
					return pkg;
				}
				if ("-1".equals(req.getResult())) req.setResult(null);
				Actor actor = (Actor) Class.forName(opr.getAttributeValue("bean")).newInstance();
				actor.setUp(req, new CommonDao(root), root);
				try {
					actor.getClass().getMethod(req.getAction()).invoke(actor);
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					actor.catchException(t instanceof Exception ? (Exception) t : new Exception(t));
				}
				if (req.getResult() == null) req.setResult("0");
				runHandlers(handlers, "after", req);
			} catch (BimisException e) {
				LOG.logError(e);
				req.setResult("-2");
				req.addErrorMsg(e.getErrmsg());
			}
		} catch (Exception e) {
			LOG.logError(e);
			try {
				req.setResult("-3");
				req.addErrorMsg("系统出错：" + e.getMessage());
			} catch (Exception e1) {
				LOG.logError(e1);
			}
		} finally {
			CURRENT.set(outer);
			if (ownSession) JrafSession.closeCurrentRootSession();
		}
		return pkg;
	}

	/** False when a handler stopped the request (BasicHandler.onFault). */
	private static boolean runHandlers(List<Element> handlers, String when, PkgUtil req) throws Exception {
		for (Element h : handlers) {
			if (!when.equals(h.getAttributeValue("when", "before"))) continue;
			Map<String, Object> params = new HashMap<String, Object>();
			for (Element p : (List<Element>) h.getChildren("param")) params.put(p.getAttributeValue("name"), p.getAttributeValue("value"));
			params.put("actionName", req.getAction());
			((BasicHandler) Class.forName(h.getAttributeValue("class")).newInstance()).invoke(req, params);
			if (BasicHandler.takeFault()) return false;
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		init();
		int port = Integer.parseInt(BimisConf.getValue("port"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", SwitchCenter::serve);
		server.start();
		LOG.logInfo("serving request packages on http://127.0.0.1:" + port + "/");
		System.out.println("funcpub listening on http://127.0.0.1:" + port + "/");
	}

	/** The sender of a copied package, checked against this program's users as a log-in is; null where unknown. */
	private static Authenticator sender(Headers h) {
		try {
			BimisUser u = BimisUser.getAndVerifyPassword(h.getFirst("JRAF-User"), h.getFirst("JRAF-Password"), h.getFirst("JRAF-Corp"));
			return u == null ? null : new UserAuthenticator(u);
		} catch (Exception e) {
			LOG.logError(e);
			return null;
		} finally {
			JrafSession.closeCurrentRootSession();
		}
	}

	/** One HTTP POST: the body is the request package, the answer the response package. */
	public static void serve(HttpExchange ex) {
		try {
			String sid = null;
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			for (String c : cookie == null ? new String[0] : cookie.split(";")) {
				if (c.trim().startsWith("JRAFSESSION=")) sid = c.trim().substring("JRAFSESSION=".length());
			}
			if (sid == null || !LOGINS.containsKey(sid) && sid.length() != 36) {
				sid = UUID.randomUUID().toString();
				ex.getResponseHeaders().add("Set-Cookie", "JRAFSESSION=" + sid + "; Path=/; HttpOnly");
			}
			// a package another program copies (WSSession) runs as its sender, for that request only
			boolean copy = !LOGINS.containsKey(sid) && ex.getRequestHeaders().containsKey("JRAF-User");
			Authenticator.setAuthenticator(copy ? sender(ex.getRequestHeaders()) : LOGINS.get(sid));
			Document pkg = new SAXBuilder().build(ex.getRequestBody());
			new PkgUtil(pkg).setIP(ex.getRemoteAddress().getAddress().getHostAddress());
			doPost(pkg);
			if (!copy) {
				if (Authenticator.getAuthenticator() == null) LOGINS.remove(sid); else LOGINS.put(sid, Authenticator.getAuthenticator());
			}
			byte[] body = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).outputString(pkg).getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			LOG.logError(e);
			try {
				ex.sendResponseHeaders(400, -1);
			} catch (Exception e1) {
				LOG.logError(e1);
			}
		} finally {
			Authenticator.setAuthenticator(null);
			ex.close();
		}
	}
}
