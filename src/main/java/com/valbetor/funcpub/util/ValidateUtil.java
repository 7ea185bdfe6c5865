/*
 * Offers the same checks as PublicValidateUtil in a separate class: SQL name and sort-direction
 * validation, LIKE wrapping and list chunking. Every method is static and keeps no state beyond
 * constant patterns.
 */
package com.valbetor.funcpub.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings({ "all" })
public class ValidateUtil {
	private static String DB_TABLE_NAME_PATTERN = "[a-zA-Z_]+[\\w]*";
	
	private static String DB_COLUMN_NAME_PATTERN = "[a-zA-Z_]+[\\w]*";
	private static String[] ORDERDIRECTIONRRAY = { "desc", "asc" };
	
	public static final int SIZE=800;
	
	public static void main(String [] args) {
	}
	
	public static boolean isLegalDBTableName(String tableName) {
		
		if (tableName == null || "".equals(tableName.trim())) {
			return false;
		}
		
		// The pattern is compiled on every call, and matches() requires the whole input to fit, so
		// a trailing space makes "tbl " invalid.
		Pattern pattern = Pattern.compile(DB_TABLE_NAME_PATTERN);
		return pattern.matcher(tableName).matches();
	}
	
	public static boolean isLegalDBColumnName(String columnName) {
		
		if (columnName == null || "".equals(columnName.trim())) {
			return false;
		}
		
		Pattern pattern = Pattern.compile(DB_COLUMN_NAME_PATTERN);
		return pattern.matcher(columnName).matches();
	}
	
	public static boolean isLegalDBOrderDirection(String orderDirection) {
		
		for (String direction : ORDERDIRECTIONRRAY) {
			if(direction.equalsIgnoreCase(orderDirection)) {
				return true;
			}
		}
		
		return false;
	}
	//输入参数的首尾分别加入了 %
	public static String bindingLike(String condition){
		if(!ValidateUtil.isNullOrEmpty(condition)){
			condition="%"+condition.trim()+"%";
		}
		
		// Only the exact lowercase text "null" is mapped to null here; a blank input comes back
		// unchanged.
		return ("null".equals(condition))?null:condition;
	}
	
	public static boolean isNullOrEmpty(String str) {
		// Null, whitespace-only strings and "null" in any letter case all count as empty, so "
		// NULL " is empty too.
		if (str == null || "".equals(str.trim())|| "null".equalsIgnoreCase(str.trim())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static <E> List<List<E>> splitList(List<E> list, int size){
		List<List<E>> result=new ArrayList<List<E>>();
		if(list!=null&& list.size()>size){
			// The chunk count rounds up: 1600 items at size 800 give exactly 2 chunks, while 1601
			// give 3 and the last holds one item.
			int length = list.size() % size == 0 ? list.size() / size : list.size() / size +1; 
			List<E> subList = null;
			for(int i=0;i<length;i++){
				int start=i*size;
				int end=(i+1)*size;
				if(end>list.size()){
					end=list.size();
				}
				subList = list.subList(start, end);
				result.add(subList);
			}
		}else if(list!=null&& !list.isEmpty()){
			result.add(list);
		}
		return result;
	}
	
	public static List<List<String>> splitListStr(String str, int size){
		List<String> list=new ArrayList<String>();
		if(!isNullOrEmpty(str)){
			// Items are split on commas without trimming, so "a, b" yields "a" and " b";
			// String.split drops empty trailing parts.
			Collections.addAll(list,str.split(","));
		}
		return splitList(list, size);
	}
}
