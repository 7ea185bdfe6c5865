/*
 * Checks operation logging end to end: the configuration tree and settings under logconfigmanage,
 * the rows pub_log gains when configured actions run, and the queryPubLogs listing. A
 * pub_log_config row turns logging on or off per subsystem, operation and action, and each test
 * clears both tables and restores admin's theme afterwards. The last test starts a local HTTP
 * server as the session mirror to check that a logged action's package is copied without holding
 * up the reply.
 */
package com.valbetor.funcpub.log;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.web.SwitchCenter;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OperationLogTest {

	@Before
	public void setUp() throws Exception {
		start();
		execute("delete from pub_log_config");
		execute("delete from pub_log");
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from pub_log_config");
		execute("delete from pub_log");
		execute("update pcmc_user set skinname = 'default' where usercode = 'admin'");
	}

	private static String names(String json, String key) {
		StringBuilder sb = new StringBuilder();
		// JsonUtil turns the operdata array into maps; each node's value for key is joined with a
		// trailing space, so contains can look for one whole id such as "pcmc,theme ".
		for (Map<String, Object> node : JsonUtil.convertJson2ListMap(json)) sb.append(node.get(key)).append(' ');
		return sb.toString();
	}

	@Test
	public void turnedOnActionsAreLoggedAndListed() throws Exception {
		// the tree: subsystems, their operations, an operation's actions
		String subsystems = post("pcmc", "logconfigmanage", "getOperationTree").getRspDataStr("operdata");
		// Top-level nodes are named [shortname] followed by the subsystem's cnname.
		assertTrue(names(subsystems, "name").contains("[pcmc]" + value("select cnname from pcmc_subsys where shortname = 'pcmc'")));
		assertTrue(names(post("pcmc", "logconfigmanage", "getOperationTree", "id", "pcmc").getRspDataStr("operdata"), "id").contains("pcmc,theme "));
		// Ids join subsystem, operation and action with commas; one level deeper gives the theme
		// operation's two actions.
		String actions = post("pcmc", "logconfigmanage", "getOperationTree", "id", "pcmc,theme").getRspDataStr("operdata");
		assertEquals(2, JsonUtil.convertJson2ListMap(actions).size());
		assertTrue(names(actions, "name").contains("修改主题"));

		PkgUtil on = post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "theme", "sysaction", "updateTheme", "islog", "1");
		assertEquals("200", on.getRspDataStr("retCode"));
		// The setting is stored under corpcode 0000.
		assertEquals("1", value("select islog from pub_log_config where sysaction = 'updateTheme' and corpcode = '0000'"));
		Element info = post("pcmc", "logconfigmanage", "getOperationInfo", "id", "pcmc,theme,updateTheme").getRspData().getChild("Record");
		assertEquals("1", info.getChildText("islog"));
		assertEquals("主题", info.getChildText("operdesc"));
		// queryTheme has no setting row and reads as islog 0; an id with an empty action part is
		// rejected with -99.
		assertEquals("0", post("pcmc", "logconfigmanage", "getOperationInfo", "id", "pcmc,theme,queryTheme").getRspData().getChild("Record").getChildText("islog"));
		assertEquals("-99", post("pcmc", "logconfigmanage", "getOperationInfo", "id", "pcmc,theme,").getResult());

		post("pcmc", "theme", "updateTheme", "skinname", "blue");
		post("pcmc", "theme", "updateTheme", "skinname", "green");
		post("pcmc", "theme", "queryTheme");
		// Only the two updateTheme calls are logged; queryTheme has no setting turned on.
		assertEquals("2", value("select count(*) from pub_log"));
		assertEquals("update", value("select opertype from pub_log where endvalues like '%green%'"));
		assertEquals("admin", value("select usercode from pub_log where endvalues like '%green%'"));

		// turned off again: no more rows; the update keeps one setting row
		post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "theme", "sysaction", "updateTheme", "islog", "0");
		post("pcmc", "theme", "updateTheme", "skinname", "default");
		assertEquals("2", value("select count(*) from pub_log"));
		assertEquals("1", value("select count(*) from pub_log_config"));

		// sysoperid the matches theme as a substring; records come newest first, so the green
		// change leads.
		PkgUtil list = post("pcmc", "logconfig", "queryPubLogs", "sysoperid", "the", "modname", "主题");
		List<?> records = list.getRspData().getChildren("Record");
		assertEquals(2, records.size());
		Element first = (Element) records.get(0);
		assertTrue(first.getChildText("endvalues").contains("green"));
		assertEquals("主题", first.getChildText("operdesc"));
		assertTrue(first.getChildText("sysname").startsWith("[pcmc]"));
		assertEquals(0, post("pcmc", "logconfig", "queryPubLogs", "syscd", "other").getRspData().getChildren("Record").size());
	}

	@Test
	public void oldValuesGoToTheBeforeValues() throws Exception {
		post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "theme", "sysaction", "updateTheme", "islog", "1");
		// A parameter prefixed __old__ goes, without the prefix, into beforevalues as JSON, while
		// the plain parameter fills endvalues.
		post("pcmc", "theme", "updateTheme", "skinname", "blue", "__old__skinname", "default");
		assertEquals("{\"skinname\":\"default\"}", value("select beforevalues from pub_log where sysaction = 'updateTheme'"));
		assertEquals("{\"skinname\":\"blue\"}", value("select endvalues from pub_log where sysaction = 'updateTheme'"));
	}

	@Test
	public void failedActionsAreNotLoggedAndTheActtypeIsKept() throws Exception {
		post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "logconfigmanage", "sysaction", "updateLogConfig", "islog", "1");
		post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "logconfigmanage", "sysaction", "getOperationInfo", "islog", "1");
		// the handler runs after the action, so the call that turns its own logging on is logged too
		assertEquals("2", value("select count(*) from pub_log"));
		// The second call's row is found through getOperationInfo in its beforevalues and is typed
		// update.
		assertEquals("update", value("select opertype from pub_log where beforevalues like '%getOperationInfo%'"));
		// a rejected request (-99) is not logged
		post("pcmc", "logconfigmanage", "getOperationInfo", "id", "pcmc");
		assertEquals("2", value("select count(*) from pub_log"));
		post("pcmc", "logconfigmanage", "getOperationInfo", "id", "pcmc,theme,queryTheme");
		// The successful getOperationInfo call is logged with opertype query.
		assertEquals("query", value("select opertype from pub_log where sysaction = 'getOperationInfo'"));
	}

	@Test
	public void duplicateActionHandlerCopiesThePackageWithoutWaiting() throws Exception {
		// the receiver is this program's HTTP entry, with no log-in: the copy runs (and is logged) as the sender
		post("pcmc", "logconfigmanage", "updateLogConfig", "syscd", "pcmc", "sysoperid", "logconfig", "sysaction", "updateLogConfig", "islog", "1");
		final CountDownLatch arrived = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch served = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back below for the mirror url.
		HttpServer mirror = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mirror.createContext("/", ex -> {
			if (arrived.getCount() == 0) { // the receiver's own copy goes no further
				ex.sendResponseHeaders(500, -1);
				ex.close();
				return;
			}
			// The first request signals its arrival, then waits up to 10 seconds for release
			// before SwitchCenter serves it, so the sender's reply can be seen while the copy is
			// held.
			arrived.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			SwitchCenter.serve(ex);
			served.countDown();
		});
		mirror.start();
		// Setting this property turns mirroring on; clearing it in finally keeps other tests from
		// mirroring.
		System.setProperty("jraf.session.mirror.url", "http://127.0.0.1:" + mirror.getAddress().getPort() + "/");
		try {
			PkgUtil rsp = post("pcmc", "logconfig", "updateLogConfig", "syscd", "pcmc", "sysoperid", "theme", "sysaction", "queryTheme", "islog", "1");
			// answered while the mirror still holds the copy
			assertEquals("200", rsp.getRspDataStr("retCode"));
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			// release still at 1 proves the reply came before the mirror let the copy through.
			assertEquals(1, release.getCount());
			release.countDown();
			assertTrue(served.await(10, TimeUnit.SECONDS));
			// Two rows, the sender's and the copy's, both under admin.
			assertEquals("admin admin", value("select group_concat(usercode separator ' ') from pub_log where sysaction = 'updateLogConfig'"));
			assertEquals("1", value("select islog from pub_log_config where sysaction = 'queryTheme'"));
		} finally {
			System.clearProperty("jraf.session.mirror.url");
			mirror.stop(0);
		}
	}
}
