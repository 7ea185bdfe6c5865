/*
 * Lists the file extensions the indexer accepts, each paired with a converter that turns such a
 * file into plain text. toString gives the lowercase extension, which is used as a lookup key.
 */
package com.valbetor.funcpub.filemanager.initIndex;

/**
 * 文件类型
 * 
 * 
 */
public enum EnumFileType {
	TXT("txt") {
		public Totxt getTypeClass() {
			// Plain text is returned as null because it needs no conversion.
			return null;
		}
	},
	DOC("doc") {
		public Totxt getTypeClass() {
			return new DocToTxt();
		}
	},
	DOCX("docx") {
		public Totxt getTypeClass() {
			return new DocxToTxt();
		}
	},
	XLS("xls") {
		public Totxt getTypeClass() {
			return new XlsToTxt();
		}
	},
	CSV("csv") {
		public Totxt getTypeClass() {
			// CSV reuses the XLS converter.
			return new XlsToTxt();
		}
	},
	XLSX("xlsx") {
		public Totxt getTypeClass() {
			return new XlsxToTxt();
		}
	},
	PPT("ppt") {
		public Totxt getTypeClass() {
			return new PPTtoTxt();
		}
	},
	PPTX("pptx") {
		public Totxt getTypeClass() {
			return new PPTXtoTxt();
		}
	},
	PDF("pdf") {
		public Totxt getTypeClass() {
			return new PdfToTxt();
		}
	};

	private String type;

	EnumFileType(String type) {
		this.type = type;
	}

	/**
	 * Each call builds a new converter instance.
	 */
	abstract public Totxt getTypeClass();

	public String toString() {
		return type;
	}

}
