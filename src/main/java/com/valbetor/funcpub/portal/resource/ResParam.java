package com.valbetor.funcpub.portal.resource;

/**
 * 参数
 */
public class ResParam {
	private ResType restyp;
	private boolean isauth;
	private boolean iscache;
	private boolean isrecur; // recurrence
	private String subsys;
	private String idtype;
	private String userid;
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSubsys() {
		return subsys;
	}

	public void setSubsys(String subsys) {
		this.subsys = subsys;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public boolean isIscache() {
		return iscache;
	}

	public void setIscache(boolean iscache) {
		this.iscache = iscache;
	}

	/**
	 * Recursion defaults to on.
	 */
	public ResParam() { isrecur = true;	}
	
	/**
	 * this(type) first resolves the type; the given subsys is kept on this object, and
	 * ResourceFactory hands it to the shared constant when it builds the resource.
	 */
	public ResParam(String type, String subsys) { 
		this(type);
		setSubsys(subsys);
		restyp = getRestype(type);
	}
	
	public ResParam(String type) {
		restyp = getRestype(type);
		isrecur = true;
	}

	public ResParam(String type, boolean isauth) {
		restyp = getRestype(type);
		this.isauth = isauth;
		isrecur = true;
	}

	/**
	 * Unlike the other constructors, this one leaves isrecur false.
	 */
	public ResParam(String type, boolean isauth, boolean iscache) {
		restyp = getRestype(type);
		this.isauth = isauth;
		this.iscache = iscache;
	}
	
	public ResType getRestyp() {
		return restyp;
	}
	public void setRestyp(ResType restyp) {
		this.restyp = restyp;
	}

	public boolean getIsauth() {
		return isauth;
	}

	public void setIsauth(boolean isauth) {
		this.isauth = isauth;
	}
	
	/**
	 * The name is upper-cased before lookup, so "shet" gives SHET. An unknown name throws
	 * IllegalArgumentException and null throws NullPointerException. The shared enum constant is
	 * left as it is.
	 */
	public ResType getRestype(String type) {
		ResType t = null;
		t = ResType.valueOf(type.toUpperCase());
		return t;
	}
	
	public boolean isIsrecur() {
		return isrecur;
	}

	public void setIsrecur(boolean isrecur) {
		this.isrecur = isrecur;
	}

}
