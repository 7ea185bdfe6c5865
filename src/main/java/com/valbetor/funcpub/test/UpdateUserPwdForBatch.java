/*
 * Standalone program that sets the password of every PCMC_USER row to the same base password,
 * salted per user. It takes the config home from the jraf.home system property, falling back to
 * CONFIG_FILE_PATH, then opens a JRAF session. The DAO's SqlSession supplies one JDBC connection
 * for both the user query and the updates. Auto-commit is switched off before the loop, so all
 * updates are committed together at the end, followed by the user count.
 */
package com.valbetor.funcpub.test;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.FileUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateUserPwdForBatch {
	
	/**
	 * props 文件地址
	 */
	private static String CONFIG_FILE_PATH ="D:\\JRAF\\Jraf_trunk\\workspace\\jraf-base\\jraf-pkg\\target\\web\\WEB-INF\\sunline";//属性配置文件路径
	
	/** 统一密码 **/
	private static String USER_PWD="888888";
	
	private static String QUERY_USER_SQL="SELECT USERID, USERCODE FROM PCMC_USER";
	
	private static String UPDATE_USER__PWD_SQL="UPDATE PCMC_USER SET USERPWD = ? WHERE USERID = ?";
	
	/**
	 * 方法 main
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		// 设置props文件路径（系统属性 jraf.home 优先）
		FileUtil.setHomePath(System.getProperty("jraf.home", CONFIG_FILE_PATH));
		//打开JRAF SESSION
		JrafSessionFactory.getInstance().openSession();
		CommonDao commonDao = new CommonDao();
		Connection connection = commonDao.getSqlSession().getConnection();
		PreparedStatement statement = connection.prepareStatement(QUERY_USER_SQL);
		ResultSet rs = statement.executeQuery();
		Long userID;
		String userCode;
		String userPwd;
		int count = 0;
		System.out.println(">>更新用户密码开始");
		// Auto-commit is turned off only after the query has run; every update after this point
		// waits for the commit below.
		connection.setAutoCommit(false);
		while(rs.next()){
			userID = rs.getLong(1);
			userCode = rs.getString(2);
			// USER_PWD is MD5-encoded first, then salted with this user's code through
			// Crypto.jrafEncodeMD5Salt.
			userPwd = Crypto.jrafEncodeMD5Salt(userCode, Crypto.encodeMD5(USER_PWD));
			System.out.println("USERID:"+userID+"\t\tUSERCODE:"+userCode+"\t\tUSERPWD:"+userPwd);
			// A fresh statement is prepared for each row and closed after its single update.
			PreparedStatement updateStatement = connection.prepareStatement(UPDATE_USER__PWD_SQL);
			updateStatement.setString(1, userPwd);
			updateStatement.setLong(2, userID);
			updateStatement.executeUpdate();
			updateStatement.close();
			count ++;
		}
		System.out.println(">>更新用户密码结束");
		System.out.println(">>更新用户总数："+count);
		connection.commit();
		
		rs.close();
		statement.close();
		connection.close();
	}
	
}
