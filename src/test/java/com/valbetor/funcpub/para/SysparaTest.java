/*
 * Covers system parameters in sys_pub_para and ParameterService's parameter cache. An update
 * through the request reaches the cache at once, while a direct database change is served only
 * after refreshData. The second test shows that password-type (P) values are stored encrypted,
 * listed decrypted, and flagged when a stored value cannot be decrypted. finally restores
 * limitedDays and refreshes the cache, or deletes the zz rows. codes joins the paracode of each
 * Record, each followed by a space.
 */
package com.valbetor.funcpub.para;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.Test;

public class SysparaTest {

	private static String codes(PkgUtil rsp) {
		StringBuilder s = new StringBuilder();
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText("paracode")).append(' ');
		return s.toString();
	}

	@Test
	public void parametersAreListedUpdatedAndServedAfterARefresh() throws Exception {
		start();
		login("admin", "admin123");
		try {
			PkgUtil list = post("pcmc", "sysparaManage", "getSyspara", "paraname", "密码");
			// The name filter matches these four parameters, listed in this order.
			assertEquals("allowSamePwd limitedDays loginchance loginPasswordEncryptType ", codes(list));
			assertEquals("4", list.getRspData().getChild("PageInfo").getChildText("RecordCount"));
			// 90 is the starting value, and finally restores it.
			assertEquals("90", ParameterService.getParaDataValue("limitedDays"));

			PkgUtil upd = post("pcmc", "sysparaManage", "updateSyspara", "paracode", "limitedDays", "paravalue", "30", "valuetype", "S", "remark", "r");
			assertEquals("200", upd.getRspDataStr("retCode"));
			assertEquals("30", value("select paravalue from sys_pub_para where paracode = 'limitedDays'"));
			assertEquals("30", ParameterService.getParaDataValue("limitedDays"));

			// a change made elsewhere is served once the cache is refreshed
			execute("update sys_pub_para set paravalue = '45' where paracode = 'limitedDays'");
			// The cache still serves 30 after the direct update.
			assertEquals("30", ParameterService.getParaDataValue("limitedDays"));
			assertEquals("200", post("pcmc", "sysparaManage", "refreshData").getRspDataStr("retCode"));
			assertEquals("45", ParameterService.getParaDataValue("limitedDays"));

			// This request goes to syspara rather than sysparaManage; an unknown code is answered
			// with 300 and this message.
			PkgUtil none = post("pcmc", "syspara", "updateSyspara", "paracode", "noSuchPara", "paravalue", "1", "valuetype", "S");
			assertEquals("300", none.getRspDataStr("retCode"));
			assertEquals("修改失败", none.getRspDataStr("retMessage"));
		} finally {
			execute("update sys_pub_para set paravalue = '90', remark = '-1 不检查' where paracode = 'limitedDays'");
			ParameterService.refreshPara();
		}
	}

	@Test
	public void passwordParametersAreStoredEncryptedAndShownPlain() throws Exception {
		start();
		login("admin", "admin123");
		try {
			// zzBroken's stored value is not a value that decrypts.
			execute("insert into sys_pub_para (paracode, paraname, paravalue, valuetype) values ('zzSecret', '口令', '', 'P'), ('zzBroken', '坏口令', 'zz', 'P')");
			assertEquals("200", post("pcmc", "syspara", "updateSyspara", "paracode", "zzSecret", "paravalue", "s3cret", "valuetype", "P").getRspDataStr("retCode"));
			String stored = value("select paravalue from sys_pub_para where paracode = 'zzSecret'");
			assertNotEquals("s3cret", stored);
			// The stored value decodes back to the posted text, so it is stored encrypted, not
			// hashed.
			assertEquals("s3cret", Crypto.decodeByKey("CHANGEME", stored));

			PkgUtil list = post("pcmc", "syspara", "getSyspara", "paraname", "口令");
			assertEquals("zzBroken zzSecret ", codes(list));
			// warn is 1 in this list, which holds the value that could not be decrypted.
			assertEquals("1", list.getRspDataStr("warn"));
			Element broken = (Element) list.getRspData().getChildren("Record").get(0);
			Element secret = (Element) list.getRspData().getChildren("Record").get(1);
			// The broken row shows an error text in place of its value, while the other row shows
			// its plain value.
			assertTrue(broken.getChildText("paravalue").contains("解密错误"));
			assertEquals("s3cret", secret.getChildText("paravalue"));
		} finally {
			execute("delete from sys_pub_para where paracode like 'zz%'");
		}
	}
}
