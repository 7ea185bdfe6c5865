package com.valbetor.funcpub.actor.privilege.sysprivtransfer;

import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.funcpub.privilege.service.SysPrivEntityService;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

public class SysPrivTransferActor extends Actor {
	private Log log = new Log(SysPrivTransferActor.class);

	/**
	 * Looks up privilege entities for the requested entity code within the caller's corpcode and
	 * passes the rows of each entity's table owned by oldUserCode to newUserCode. A
	 * BimisException from the lookup or the update is logged and rethrown as an unchecked exception.
	 */
	public void transfer() throws JDOMException {

		String entityCode = req.getReqDataStr("entity");
		String oldUserCode = req.getReqDataStr("oldUserCode");
		String newUserCode = req.getReqDataStr("newUserCode");

		SysPrivEntity sysPrivEntity = new SysPrivEntity();
		sysPrivEntity.setEntityCode(entityCode);
		sysPrivEntity.setCorpcode(req.getCorpcode());

		SysPrivEntityService sysPrivEntityService = new SysPrivEntityService();
		try {
			List<SysPrivEntity> entityList = sysPrivEntityService
					.querySysPrivEntityForList(sysPrivEntity);
			if (null != entityList && !entityList.isEmpty()) {
				for (SysPrivEntity entity : entityList) {
					if (!PublicValidateUtil.isLegalDBTableName(entity.getDbTable()) || !PublicValidateUtil.isLegalDBColumnName(entity.getDbColumnOwner())) {
						continue;
					}
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("dbTable", entity.getDbTable());
					param.put("dbColumnOwner", entity.getDbColumnOwner());
					param.put("oldUserCode", oldUserCode);
					param.put("newUserCode", newUserCode);
					commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.data_priv.transferData", param);
				}
			}
		} catch (BimisException e) {

			// The message is logged and the failure is passed on to the caller.
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}

	}

}
