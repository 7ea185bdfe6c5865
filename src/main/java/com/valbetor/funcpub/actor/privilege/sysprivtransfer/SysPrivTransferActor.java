package com.valbetor.funcpub.actor.privilege.sysprivtransfer;

import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.funcpub.privilege.service.SysPrivEntityService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.util.List;

import org.jdom.JDOMException;

public class SysPrivTransferActor extends Actor {
	private Log log = new Log(SysPrivTransferActor.class);

	/**
	 * Looks up privilege entities for the requested entity code within the caller's corpcode. A
	 * BimisException from the lookup is logged and is not rethrown.
	 */
	public void transfer() throws JDOMException {

		String entityCode = req.getReqDataStr("entity");
		req.getReqDataStr("oldUserCode");
		req.getReqDataStr("newUserCode");

		SysPrivEntity sysPrivEntity = new SysPrivEntity();
		sysPrivEntity.setEntityCode(entityCode);
		sysPrivEntity.setCorpcode(req.getCorpcode());

		SysPrivEntityService sysPrivEntityService = new SysPrivEntityService();
		try {
			List<SysPrivEntity> entityList = sysPrivEntityService
					.querySysPrivEntityForList(sysPrivEntity);
			if (null != entityList && !entityList.isEmpty()) {
			}
		} catch (BimisException e) {

			// Only the message is logged, so the caller gets no error in the response.
			log.logError(e.getMessage());
		}

	}

}
