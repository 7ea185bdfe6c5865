package com.valbetor.funcpub.portal.user;

import java.util.List;

/**用户分类对象，如员工组/角色/权限组等
 * @param <G>	用户分组
 * @param <U>	组中用户
 */
public interface UserGroup<G,U> {
	
	/**分类下的小类
	 * @param parent	父组
	 * @return			用户组分类下的小类
	 * <li>如用户组下有角色，角色下有权限组，权限组下有权限点</li>
	 * 
	 */
	List<G> getUserGroup(G parent);
	
	/**分类组下的用户
	 * @param parent	父组
	 * @return			用户组包含的用户
	 * <li>角色分组下包含用户</li>
	 * <li>权限组下包含权限点</li>
	 */
	List<U> getUsers(G parent);
}
