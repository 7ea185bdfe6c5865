/* Stand-in for the maker's platform (bimis): one log-in attempt of a user (table pcmc_user_login). */
package com.valbetor.bimis.pcmc.db;

import java.io.Serializable;
import java.util.Date;

public class PcmcUserLogin implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer lognId;
	private long userId;
	private String lognIp;
	private String lognTp;
	private Date lognDt;
	private String lognSt;
	private int erorNo;
	private Long ulokId;
	private Date ulokTm;

	public Integer getLognId() { return lognId; }
	public void setLognId(Integer lognId) { this.lognId = lognId; }
	public long getUserId() { return userId; }
	public void setUserId(long userId) { this.userId = userId; }
	public String getLognIp() { return lognIp; }
	public void setLognIp(String lognIp) { this.lognIp = lognIp; }
	public String getLognTp() { return lognTp; }
	public void setLognTp(String lognTp) { this.lognTp = lognTp; }
	public Date getLognDt() { return lognDt; }
	public void setLognDt(Date lognDt) { this.lognDt = lognDt; }
	public String getLognSt() { return lognSt; }
	public void setLognSt(String lognSt) { this.lognSt = lognSt; }
	public int getErorNo() { return erorNo; }
	public void setErorNo(int erorNo) { this.erorNo = erorNo; }
	public Long getUlokId() { return ulokId; }
	public void setUlokId(Long ulokId) { this.ulokId = ulokId; }
	public Date getUlokTm() { return ulokTm; }
	public void setUlokTm(Date ulokTm) { this.ulokTm = ulokTm; }
}
