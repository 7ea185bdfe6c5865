/*
 * Lists the resource types. Each constant builds the AbstractResource that serves it, reports its
 * type name and a dict code, and keeps a mutable subsys field that steers which implementation
 * getResource picks. ResParam finds a constant by its upper-cased name. Every constant is one
 * shared instance, so ResourceFactory sets subsys and calls getResource while holding the
 * constant's monitor; without that, another thread could overwrite subsys between the two calls.
 * Several constants load classes by name through reflection, so those implementations only need to
 * be on the classpath at run time.
 */
package com.valbetor.funcpub.portal.resource;

/**
 * @description resource type  
 */
public enum ResType {
	/**
	 * Builds a new BrchResource on every call; subsys is stored but never read here.
	 */
	BRCH{

		private String subsys;
		
		public AbstractResource getResource() {
			return new BrchResource();
		}

		public String getType() {
			return "BRCH";
		}

		public String getDict() { return "1";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
		
	},
	
	DOC{

		private String subsys;
		
		public AbstractResource getResource() {
			return new DocResource();
		}

		public String getType() {
			return "DOC";
		}

		public String getDict() { return "5";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
		
	},	
	
	/**
	 * DOC and DOCEDITABLE both build a DocResource; only the type name and dict code (5 versus 19)
	 * tell them apart.
	 */
	DOCEDITABLE{

		private String subsys;
		
		public AbstractResource getResource() {
			return new DocResource();
		}

		public String getType() {
			return "DOCEDITABLE";
		}

		public String getDict() { return "19";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
		
	},
	
	REPT{

		private String subsys;
		
		// Returns no resource, so ResourceFactory.getResource gets an exception when it calls
		// setParam, logs it and hands back null for this type.
		public AbstractResource getResource() {
			return null;
		}

		public String getType() {
			return "REPT";
		}

		public String getDict() { return "6";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
		
	},
	
	SHET{

		private String subsys;
		
		// Chooses by subsys, compared ignoring case: fsss, cbrc and pisa each load a subsystem
		// class by name, and any other value, null included, falls back to ShetResource. For
		// example, subsys "CBRC" loads CbrcShetResource, while "bdss", the ResourceManager
		// default, gives ShetResource.
		public AbstractResource getResource() {
			AbstractResource abr = null;
			try {
				if ("fsss".equalsIgnoreCase(subsys)) {
					abr =  (AbstractResource) Class.forName("com.valbetor.fsss.rescource.FsssShetResource").newInstance();
				} else if ("cbrc".equalsIgnoreCase(subsys)) {
					abr =  (AbstractResource) Class.forName("com.valbetor.cbrc.resource.CbrcShetResource").newInstance();
				} else if ("pisa".equalsIgnoreCase(subsys)) {
					abr =  (AbstractResource) Class.forName("com.valbetor.pisa.resource.PisaSheetResource").newInstance();
				} else {
					abr = new ShetResource();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} 
			// Still null here if the class is missing or can't be instantiated, because each
			// failure is only printed and never rethrown.
			return abr;
		}

		public String getType() {
			return "SHET";
		}

		public String getDict() { return "2";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}

	},
	
	CELL{

		private String subsys;
		
		// Only cbrc, in any case, loads CbrcCellResource; every other subsys, null included, uses
		// ShetResource, the same fallback as SHET.
		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				if ("cbrc".equalsIgnoreCase(subsys)) {
					abr = (AbstractResource) Class.forName("com.valbetor.cbrc.resource.CbrcCellResource").newInstance();
				} else {
					abr = new ShetResource();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "CELL";
		}

		public String getDict() { return "3";}
		
		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
	},
	
	EASTTABLE{

		private String subsys;
		
		// Loads the same class whatever subsys holds, and returns null if that class can't be
		// loaded or instantiated.
		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				abr = (AbstractResource) Class.forName("com.valbetor.east.resource.EastTableResource").newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "EASTTABLE";
		}

		public String getDict() { return "7";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
		
	},
	AREAC{
		private String subsys;

		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				abr = (AbstractResource) Class.forName("com.valbetor.fsss.rescource.FsssAreaResource").newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "AREAC";
		}

		public String getDict() {return "9";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
	},


	
	
	/**
	 * Loads the same FsssAreaResource class as AREAC; only the type name and dict code (10 versus
	 * 9) tell the two apart.
	 */
	AREAD{

		private String subsys;
		
		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				abr = (AbstractResource) Class.forName("com.valbetor.fsss.rescource.FsssAreaResource").newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "AREAD";
		}

		public String getDict() { return "10";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
		
	},
	DIMEN{
		private String subsys;
		
		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				// Always loads PisaDimenResource, whatever subsys holds.
				abr = (AbstractResource) Class.forName("com.valbetor.pisa.resource.PisaDimenResource").newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "DIMEN";
		}

		public String getDict() { return "11";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
	},
	MNGTDEPT{
		
		private String subsys;
		
		// Builds a resource only when subsys is cbrc, ignoring case. Any other value, including
		// the "bdss" default from ResourceManager.getDataType(String), returns null without an
		// exception.
		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				if ("cbrc".equalsIgnoreCase(subsys)) {
					abr = (AbstractResource) Class.forName("com.valbetor.cbrc.resource.ManagementDeptResource").newInstance();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "MNGTDEPT";
		}

		public String getDict() { return "16";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
	},
	CRCYCD{
	
		private String subsys;
		
		// Same rule as MNGTDEPT: only subsys cbrc yields CurrencyResource, and every other value
		// gives null.
		public AbstractResource getResource() {
			AbstractResource abr =null;
			try {
				if ("cbrc".equalsIgnoreCase(subsys)) {
					abr = (AbstractResource) Class.forName("com.valbetor.cbrc.resource.CurrencyResource").newInstance();
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return abr;
		}

		public String getType() {
			return "CRCYCD";
		}

		public String getDict() { return "17";}

		public void setSubsys(String subsys) {
			this.subsys = subsys;	
		}
		
		public String getSubsys(){
			return this.subsys;
		}
	};
	
	/**
	 * Can return null: REPT always does, MNGTDEPT and CRCYCD do outside cbrc, and so does every
	 * reflective branch when loading fails. ResourceFactory turns a null into a logged error and a
	 * null result.
	 */
	public abstract AbstractResource getResource();
	
	/**
	 * Each constant returns exactly its own name, so ResType.valueOf(getType()) gives back the
	 * same constant; ResourceManager.getResource(ResType) depends on this round trip.
	 */
	public abstract String getType();
	
	/**
	 * Each constant returns a different dict code, and the codes don't follow declaration order.
	 */
	public abstract String getDict();
	
	/**
	 * Protected, so code in this package, such as ResourceFactory, can set it.
	 */
	protected abstract void setSubsys(String subsys);
	
	/**
	 * Returns the value most recently set on the shared constant by any caller; it stays null
	 * until a call sets it.
	 */
	public abstract String getSubsys();
	
}
