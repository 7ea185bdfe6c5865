/*
 * Decides whether the current user may open a URI, using the pass and admin tables that
 * RoleInterceptInitializer reads from the cache. An empty URI or the first page always passes, and
 * a request with no logged-in user is refused. The "switchrole" parameter chooses between checking
 * every role the user holds and checking only the default role. In both modes, an admin role
 * passes outright; otherwise the URI must match one of that role's URL prefixes.
 */
package com.valbetor.funcpub.roleintercept;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoleInterceptUrl {
	/**
	 * 首页
	 */
	private static final String FIRST_PAGE_URL = "/pams/firstPage";

	/**
	 * Returns true when the URI may be opened, false when it is refused.
	 */
	public boolean filterUrl(String uri) {
		boolean flag = false;
		// These two cases pass before any login check, so they work without a user.
		if (StringUtil.isNullOrEmpty(uri) || isFirstPageUrl(uri)) {
			return true;
		}

		if (null == UserAuthenticator.currentAuthenticator() || null == UserAuthenticator.currentAuthenticator().getUser()) {
			return false;
		} else {
			String defaultrole = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
			// With "0", every role the user holds is tried; any other value, including none, tries
			// only the default role.
			String switchrole = ParameterService.getParaDataValue("switchrole");
			Map<String, Set<String>> passMap = RoleInterceptInitializer.getRolePassMap();
			Set<String> adminSet = RoleInterceptInitializer.getAdminSet();
			Set<String> urlSet = null;
			if ("0".equals(switchrole)) {
				List<Long> roleList = UserAuthenticator.currentAuthenticator().getUser().getRoleList();
				// Returns at the first admin role or the first role whose prefixes match; roles
				// with no entry in passMap are skipped.
				for (Long roleid : roleList) {
					if (null == roleid) {
						continue;
					}
					if (adminSet.contains(roleid + "")) {
						flag = true;
						return flag;// 管理员角色直接通过
					}
					urlSet = passMap.get(roleid.toString());
					if (null == urlSet) {
						continue;
					}

					flag = getPass(urlSet, uri);
					if (flag == true) {
						return flag;// 有一个通过即通过
					}
				}
				return flag;
			} else {
				if (adminSet.contains(defaultrole)) {// 管理员角色直接通过
					flag = true;
					return flag;
				}
				// A default role with no entry in passMap is refused.
				urlSet = passMap.get(defaultrole);
				if (null == urlSet) {
					return flag;
				}
				flag = getPass(urlSet, uri);
				return flag;
			}
		}
	}

	private static boolean isFirstPageUrl(String url) {
		return url.contains(FIRST_PAGE_URL);
	}

	/**
	 * Passes when the URI starts with or equals a non-empty prefix, or when its second path
	 * segment is public, common or report.
	 */
	private static boolean getPass(Set<String> urlSet, String uri) {
		if (null == urlSet) {
			throw new IllegalArgumentException("Argument urlSet cannot be null !");
		}
		for (String url : urlSet) {
			// Empty prefixes are skipped, so a set holding only "" never passes, not even through
			// the public, common or report rule.
			if ("".equals(url)) {
				continue;
			}
			// For example, "/pams/user/list.do" passes with prefix "/pams/user/", and
			// "/pams/report/x.do" passes through the pattern once any non-empty prefix is present.
			if (uri.startsWith(url) || uri.equals(url)
					|| uri.matches("^[/|\\\\][\\w]+[/|\\\\](public|common|report)[/|\\\\].*")) {
				return true;
			}
		}
		return false;
	}
}
