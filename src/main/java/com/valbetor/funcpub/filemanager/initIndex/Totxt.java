/*
 * Contract for converters that turn a file into a temporary text file, returning null on failure.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import java.io.File;

/**
 * 将文件输出为文本实用类
 */
public interface Totxt {
	File ConvertTXTformat( File file);
}
