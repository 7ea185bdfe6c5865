/*
 * Counts a user's unread notices with a named query that takes the user code and the current
 * authenticated user's corpcode.
 */
package com.valbetor.funcpub.notice.service;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息提醒：用户可见且未读的系统公告
 */
public class MessageNoticeService {

	/**
	 * Prefix for named SQL ids; the statement id is this prefix plus the method name.
	 */
	private static final String NOTICE = "com.valbetor.funcpub.mybatis.public.notice.";

	/**
	 * 用户未读消息数
	 */
	public Integer unReadMessageTotalNum(String usercode) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("usercd", usercode);
		UserAuthenticator ua = UserAuthenticator.currentAuthenticator();
		// With no current authenticator, corpcode is passed as null.
		param.put("corpcode", ua == null ? null : ua.getUser().getCorpcode());
		List<Integer> list = new CommonDao().queryByNamedSqlForList(NOTICE + "unReadMessageTotalNum", param);
		// An empty result gives 0; otherwise only the first row is used.
		return list.isEmpty() ? Integer.valueOf(0) : list.get(0);
	}
}
