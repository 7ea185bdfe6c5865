/*
 * Checks that the theme list offers the three skins. It also checks that choosing one updates both
 * the user's row and the logged-in user held by the authenticator.
 */
package com.valbetor.funcpub;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.Test;

public class ThemeActorTest {

	@Test
	public void queryThemeListsTheSkinsAndUpdateThemeStoresTheUsers() throws Exception {
		start();
		login("admin", "admin123");
		PkgUtil themes = post("pcmc", "theme", "queryTheme");
		StringBuilder keys = new StringBuilder();
		for (Object r : themes.getRspData().getChildren("Record")) keys.append(((Element) r).getChildText("theme")).append(' ');
		// The expected string keeps the trailing space the loop appends.
		assertEquals("default blue green ", keys.toString());
		post("pcmc", "theme", "updateTheme", "skinname", "blue");
		assertEquals("blue", value("select skinname from pcmc_user where usercode = 'admin'"));
		assertEquals("blue", UserAuthenticator.currentAuthenticator().getUser().getSkinname());
		// Puts the default skin back so later tests see admin unchanged.
		execute("update pcmc_user set skinname = 'default' where usercode = 'admin'");
	}
}
