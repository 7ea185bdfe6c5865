/*
 * Answers a request for the logged-in user's unread message count by asking the shared message
 * notice service and putting the number into the response.
 */
package com.valbetor.funcpub.notice.actor;

import com.valbetor.funcpub.notice.service.MessageNoticeManager;
import com.valbetor.funcpub.notice.service.MessageNoticeService;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import org.jdom.JDOMException;

public class NewsActor extends Actor {
	private Log log = new Log(NewsActor.class);
	/**
	 * 获取当前登录人未读消息数
	 */
	public void getUnReadMsgCount() {
		try {
			MessageNoticeService messageNoticeService = MessageNoticeManager.getMessageNoticeService();
			Integer totalNum = messageNoticeService.unReadMessageTotalNum(req.getUserCD());
			// The count is sent as text under "count"; a null total would be sent as "null".
			req.addRspData("count", totalNum+"");
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
	}
}
