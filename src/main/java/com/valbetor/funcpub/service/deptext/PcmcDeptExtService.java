/*
 * Maintains ten free-text attribute columns per department through PcmcDeptExtDao. A save becomes
 * an update when a row for the department id already exists and an insert otherwise.
 */
package com.valbetor.funcpub.service.deptext;

import com.valbetor.funcpub.dao.deptext.PcmcDeptExtDao;
import com.valbetor.funcpub.pojo.deptext.PcmcDeptExt;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.StringUtil;

import org.jdom.Element;

public class PcmcDeptExtService {
	private PcmcDeptExtDao pcmcDeptExtDao;

	public PcmcDeptExtService(CommonDao commonDao){
		pcmcDeptExtDao = new PcmcDeptExtDao(commonDao);
	}
	
	public PcmcDeptExtService(){
		pcmcDeptExtDao = new PcmcDeptExtDao();
	}
	
	/**
	 * 添加或更新部门扩展信息
	 * @param pcmcDeptExt
	 * @throws BimisException 
	 */
	public void addOrUpdatePcmcDeptExt(PcmcDeptExt pcmcDeptExt) throws BimisException{
		// Rejects null input, a missing deptId, or a record whose attr01 through attr10 are all
		// null or empty, so no blank extension row is written.
		if(pcmcDeptExt == null || pcmcDeptExt.getDeptId()==null ||
				StringUtil.isAllNullOrEmpty(new String[]{pcmcDeptExt.getAttr01(),pcmcDeptExt.getAttr02(),pcmcDeptExt.getAttr03(),pcmcDeptExt.getAttr04(),
				pcmcDeptExt.getAttr05(),pcmcDeptExt.getAttr06(),pcmcDeptExt.getAttr07(),pcmcDeptExt.getAttr08(),pcmcDeptExt.getAttr09(),pcmcDeptExt.getAttr10()})){
				throw new BimisException("-1","用户扩展信息不能为空！");
		}

		// A probe object holding only the deptId is passed to isExist, so the existence check
		// looks at the department alone.
		PcmcDeptExt isExistDept=new PcmcDeptExt();
		isExistDept.setDeptId(pcmcDeptExt.getDeptId());
		if(pcmcDeptExtDao.isExist(isExistDept)){
			pcmcDeptExtDao.updatePcmcDeptExt(pcmcDeptExt);
		}else{
			pcmcDeptExtDao.addPcmcDeptExt(pcmcDeptExt);
		}
	}
	
	/**
	 * 删除部门扩展信息
	 * @param deptId
	 * @throws BimisException 
	 */
	public void deletePcmcDeptExt(String deptId) throws BimisException{
		PcmcDeptExt pcmcDeptExt=new PcmcDeptExt();
		// deptId arrives as text; a null or non-numeric value makes Integer.valueOf throw
		// NumberFormatException before the DAO is called.
		pcmcDeptExt.setDeptId(Integer.valueOf(deptId));
		pcmcDeptExtDao.deletePcmcDeptExt(pcmcDeptExt);
	}
	
	/**
	 * 查询部门扩展信息
	 * @param pcmcDeptExt
	 * @return
	 * @throws BimisException
	 */
	public Element queryPcmcDeptExt(PcmcDeptExt pcmcDeptExt) throws BimisException{
		return pcmcDeptExtDao.queryPcmcDeptExt(pcmcDeptExt);
	}
}
