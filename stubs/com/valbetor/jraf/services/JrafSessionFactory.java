/*
 * Stand-in for the maker's framework (jraf): opens sessions. The default factory opens database
 * sessions (connecting to the configured database first, where the program has not yet); a named
 * factory opens the session class configured for that name in the program
 * configuration (<sessions><session name="..." class="..." url="..."/></sessions>).
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.ConnectionDispenser;

import java.util.List;

import org.jdom.Element;

public class JrafSessionFactory {
	private final Element conf;

	private JrafSessionFactory(Element conf) {
		this.conf = conf;
	}

	public static JrafSessionFactory getInstance() {
		return new JrafSessionFactory(null);
	}

	@SuppressWarnings("unchecked")
	public static JrafSessionFactory getInstance(String name) {
		Element sessions = BimisConf.getElement("/config/bimisconfig/sessions");
		if (sessions != null) {
			for (Element s : (List<Element>) sessions.getChildren("session")) {
				if (name.equals(s.getAttributeValue("name"))) return new JrafSessionFactory(s);
			}
		}
		throw new BimisException("0001", "未配置的JrafSession:" + name);
	}

	public JrafSession openSession() {
		if (conf == null && ConnectionDispenser.getSqlSessionFactory() == null) {
			try {
				ConnectionDispenser.init(BimisConf.getElement("/config/bimisconfig/database"));
			} catch (Exception e) {
				throw new BimisException("0001", "数据库连接失败", e);
			}
		}
		if (conf == null) return new JrafSession();
		try {
			return (JrafSession) Class.forName(conf.getAttributeValue("class")).getConstructor(Element.class).newInstance(conf);
		} catch (Exception e) {
			throw new BimisException("0001", "不能获取JrafSession:" + conf.getAttributeValue("name"), e);
		}
	}
}
