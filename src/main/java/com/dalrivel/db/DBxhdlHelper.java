/*
 * Keeps the app's local SQLite database of logins, home-page figures, line lists, sign-ins, device
 * IDs, server entries and a festival image URL. The constructor fixes the file name and schema
 * version, onCreate runs the CREATE TABLE strings held in fields, and onUpgrade picks statements
 * by the stored old version. Every other method opens the database through the SQLiteOpenHelper
 * getters and reads or writes one table, mostly keyed by the PhoneAndProject string. Rows travel
 * in and out as positional String arrays or lists, so callers must use the same index order as
 * each method. Several readers take only the last row of the cursor instead of filtering by key.
 */
package com.dalrivel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrivel.model.Line;
import com.dalrivel.model.UserAndSystem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库建立
 *
 */
public class DBxhdlHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "XHDLDATA.db";      //数据库名
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
	 * the branches there cover old versions up to 9.
	 */
	private static final int DATABASE_VERSION = 10;                //数据库版本
	private static final String TABLE_SERVER_NAME = "AppServMessage";  //服务器信息表 
	private static final String TABLE_USER_NAME = "UserLoginMessage";//用户登录信息表
	private static final String TABLE_XHUSER_NAME = "XinghuiUserMessage";//用户信息表
	private static final String TABLE_HOMEPAGE_NAME = "UserHomepageMessage";//用户主页信息表
	private static final String TABLE_USER_LINE = "UserLine";//用户线路表
	private static final String TABLE_USER_SIGN = "userSign"; //用户签到表
	private static final String TABLE_APP_NAME = "appMessage";	//设备信息表
	/**
	 * The same name is also typed literally in the SQL of queryUserAndSystemDescMessage, so
	 * renaming it means changing both places.
	 */
	private static final String SYSTEM_USER_TABLE_NAME = "DNH_SYSTEM_USER_MSG";
	/**
	 * Holds the festival image URL that getFestivalMessage reads and updataFestivalMessage
	 * overwrites or creates.
	 */
	private static final String TABLE_FESTIVAL_URL = "festival"; //节日图片表
	/**
	 * DNH_SYSTEM_USER_MSG表建立
	 */
	String appsystemTabsql = "CREATE TABLE  "+SYSTEM_USER_TABLE_NAME+"(id INTEGER PRIMARY KEY, "+"userPhone VARCHAR(11) NOT NULL"
	                        + ", "+"systemName VARCHAR(100) NOT NULL"+")";
	/**
	 * 用户表建立
	 */
	String userTabsql = "CREATE TABLE  "+TABLE_USER_NAME+"(PhoneAndProject VARCHAR(50)  PRIMARY KEY, PhoneNumber VARCHAR(11)	NOT NULL, ProjectName VARCHAR(40) NOT NULL"
			+ ", UserPW VARCHAR(20) NOT NULL, UserName VARCHAR(50) NOT NULL, AORIDArray VARCHAR(500), KVLine int, DGStation int"
			+ ", highFaultLine int, LoginTime VARCHAR(30), UserLoginState int)";
	
	/**
	 * 用户主页信息表建立
	 */
	String homepageTabsql = "CREATE TABLE  "+TABLE_HOMEPAGE_NAME+"(PhoneAndProject VARCHAR(50)  PRIMARY KEY, Months TEXT	NOT NULL"
				+ ", LineCount VARCHAR(20) NOT NULL, DevCount VARCHAR(20) NOT NULL)";
	
	/**
	 * 服务器信息表建立
	 */
	String serverTabsql = "CREATE TABLE  "+TABLE_SERVER_NAME+"(id INTEGER PRIMARY KEY, ProjectName VARCHAR(20)	NOT NULL"
			+ ", ProjectIP VARCHAR(20), ProjectProt INTEGER, ProjectPartition VARCHAR(20), ProjectDescribe VARCHAR(30))";
	
	
	/**
	 * 用户设备表建立
	 */
	String userDeviceTabSql = "CREATE TABLE  "+TABLE_USER_LINE+"(id INTEGER PRIMARY KEY,PhoneAndProject VARCHAR(50) ,"
			                   + " UserLineID VARCHAR(40),UserLineName VARCHAR(50))";			    
	/**
	 * 用户表删除
	 */
	String userDropsql = "DROP TABLE IF EXISTS "+ TABLE_USER_NAME;
	
	/**
	 * 服务器表删除
	 */
	String serverDropsql = "DROP TABLE IF EXISTS "+ TABLE_SERVER_NAME;
	
	/**
	 * 用户信息表删除
	 */
	String xhdluserDropsql = "DROP TABLE IF EXISTS "+ TABLE_XHUSER_NAME;
	
	/**
	 * 数据库用户表更新
	 */
	String updateUserTabsql =  "ALTER TABLE "+TABLE_USER_NAME+"  ADD   PromptState VARCHAR(30) default 'FALSE'";
	
	/**
	 * 设备信息表建立
	 */
	String appDeviceTabsql = "CREATE TABLE  "+TABLE_APP_NAME+"(id INTEGER PRIMARY KEY, "+"appDeviceID VARCHAR(100) NOT NULL "+")";
	
	/**
	 * 用户签到表建立
	 */
	String userSignTabsql = "CREATE TABLE  "+TABLE_USER_SIGN+"(id INTEGER PRIMARY KEY, "+"userPhone  VARCHAR(20) NOT NULL"
               + ", "+"userName VARCHAR(50) NOT NULL" +", "+"signTime VARCHAR(50) NOT NULL"+")";
	/**
	 * 节日图片表建立 
	 */
	String festivalTabsql = "CREATE TABLE  "+TABLE_FESTIVAL_URL +"(id INTEGER PRIMARY KEY, "+"url VARCHAR(200) NOT NULL "+")";
	/**
	 * 数据库建立
	 * 
	 * @param context
	 */
	public DBxhdlHelper(Context context) {
		// Name, factory and version always come from the constants, so every instance opens the
		// same database file.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBxhdlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name, factory and version parameters are not used; this behaves exactly like the
		// one-argument constructor.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called only when the database file has no stored version yet; it creates the eight tables in
	 * one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db,userTabsql);
		createTable(db,homepageTabsql);
		createTable(db,userSignTabsql);
		createTable(db,serverTabsql);
		createTable(db,userDeviceTabSql);
		createTable(db,appDeviceTabsql);
		createTable(db,festivalTabsql);
		createTable(db,appsystemTabsql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	  // Every case ends in break, so exactly one case runs for a given old version. For example,
	  // oldVersion 9 only creates the festival table, and oldVersion 5 only adds the PromptState
	  // column.
	  switch(oldVersion){
	  case 9:
		  createTable(db,festivalTabsql);
		 break;
	  case 8:
		  createTable(db,userTabsql);
		  createTable(db,homepageTabsql); 
		  createTable(db,userSignTabsql);
		  createTable(db,userDeviceTabSql);
		  break;
	  case 7:
		  upgradeTable(db,userSignTabsql);
		  upgradeTable(db,appDeviceTabsql);
		 break;
	  case 6:
		  upgradeTable(db,appDeviceTabsql); 
		  break;
	  case 5:
		  upgradeTable(db,updateUserTabsql);
		  break;
	   case 4:
		  upgradeTable(db,updateUserTabsql);
		  createTable(db,userDeviceTabSql);
		  break;
		 default:		 
	  }
	  // These checks run after the switch, whichever case was taken. For example, oldVersion 3
	  // falls to default and then creates both UserLine and festival, while oldVersion 8 runs its
	  // case and then also creates festival because 8 is less than 9.
	  if(oldVersion<4){
		  createTable(db,userDeviceTabSql);
	  }
	  if(oldVersion<9){
		  createTable(db,festivalTabsql);
	  }
	}
	
	/**
	 * 建立表格函数
	 * 
	 * @param db
	 * @param sql
	 */
	private void createTable(SQLiteDatabase db, String sql){
		// execSQL throws SQLException on failure, for example when the table already exists, and
		// the exception leaves onCreate or onUpgrade.
		db.execSQL(sql);	
	}
	
	/**
	 * 更新表格函数
	 * 
	 * @param db
	 * @param sql
	 */
	private void upgradeTable(SQLiteDatabase db, String sql){
		// Kept separate from createTable only by name; it runs any statement, including the ALTER
		// TABLE in updateUserTabsql.
		db.execSQL(sql);
	}
	
	/**
	 * 插入信息服务器表函数
	 * 
	 * @param jsonInfo
	 */
	public void insertServerMessage(JSONObject jsonInfo){
		SQLiteDatabase db = this.getWritableDatabase();
		
		// A single ContentValues is reused for every row; each pass overwrites all five keys
		// before inserting, so no value carries over from an earlier entry.
		ContentValues values = new ContentValues();
		try {
			// Entries are read under the decimal keys "0", "1", and so on, up to jsonInfo.length()
			// inclusive. Each value is URL-encoded JSON text that is decoded and parsed before its
			// fields are read.
			for (int i = 0; i <= jsonInfo.length(); i++) {
				String data = jsonInfo.getString(String.valueOf(i));
				data = URLDecoder.decode(data, "UTF-8");
				JSONObject jsonObject = new JSONObject(data);
				String ProjectName = jsonObject.getString("SERVERPROCJECT");
				ProjectName = URLDecoder.decode(ProjectName, "UTF-8");
				String ProjectDescribe = jsonObject.getString("SERVERDESCRIBE");
				ProjectDescribe = URLDecoder.decode(ProjectDescribe, "UTF-8");
				String ProjectProt = jsonObject.getString("SERVERPROT");
				ProjectProt = URLDecoder.decode(ProjectProt, "UTF-8");
				String ProjectIP = jsonObject.getString("SERVERIP");
				ProjectIP = URLDecoder.decode(ProjectIP, "UTF-8");
				String ProjectPartition = jsonObject.getString("SERVERPARTITION");
				ProjectPartition = URLDecoder.decode(ProjectPartition, "UTF-8");
				values.put("ProjectName", ProjectName);
				values.put("ProjectIP", ProjectIP);
				// A non-numeric SERVERPROT makes Integer.valueOf throw NumberFormatException,
				// which is not one of the caught types, so it leaves the method.
				values.put("ProjectProt", Integer.valueOf(ProjectProt));
				values.put("ProjectPartition", ProjectPartition);
				values.put("ProjectDescribe", ProjectDescribe);
				db.insert(TABLE_SERVER_NAME, null, values);				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(UnsupportedEncodingException  e){
			e.printStackTrace();
		}

	}
	
	/**
	 * 查询服务表数据函数
	 * 
	 * @param ProjectName
	 * @return list
	 */
	public List<String> queryUserProjectMessage(String ProjectName) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// A null ProjectName throws NullPointerException on trim before the query runs.
		Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_USER_NAME+ " where  UserProjectName=?", new String[]{ProjectName.trim()});
		
		if (cursor != null) {
			// Only the first matching row is read. The list then holds eleven values in the order
			// added below, or is empty when nothing matches.
			if (cursor.moveToFirst()) {
				String userProjectName = cursor.getString(cursor.getColumnIndex("UserProjectName"));
				String userProjectIP = cursor.getString(cursor.getColumnIndex("UserProjectIP"));
				String userProjectProt = cursor.getString(cursor.getColumnIndex("UserProjectProt"));
				String userProjectDes = cursor.getString(cursor.getColumnIndex("UserProjectDes"));
				String userName = cursor.getString(cursor.getColumnIndex("UserName"));
				String userPw = cursor.getString(cursor.getColumnIndex("UserPW"));
				String loginTime = cursor.getString(cursor.getColumnIndex("LoginTime"));
				String recordTime = cursor.getString(cursor.getColumnIndex("RecordTime"));
				String faultState = cursor.getString(cursor.getColumnIndex("FaultState"));	
				String switchShiftState = cursor.getString(cursor.getColumnIndex("SwitchShiftState"));
				String promptState = cursor.getString(cursor.getColumnIndex("PromptState"));
				
				list.add(userProjectName);
				list.add(userProjectIP);
				list.add(userProjectProt);
				list.add(userProjectDes);
				list.add(userName);
				list.add(userPw);
				list.add(loginTime);
				list.add(recordTime);
				list.add(faultState);
				list.add(switchShiftState);
				list.add(promptState);
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * @param userPhone
	 * @param systemName
	 * 插入数据到工程信息表
	 */
	public void insertProjectMessage(String userPhone, String systemName){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userPhone", userPhone);
		values.put("systemName", systemName);
		
		// Rows are only appended here; queryUserAndSystemDescMessage later picks the one with the
		// highest id.
		db.insert(SYSTEM_USER_TABLE_NAME, null, values);
	}
	
	/**
	 * 获得登录的时候所用的手机号以及工程描述
	 * @return
	 */
	public UserAndSystem queryUserAndSystemDescMessage() {	
		 SQLiteDatabase db = this.getReadableDatabase();
		 UserAndSystem uas = new UserAndSystem();
		    // Descending id order with limit 1 yields at most one row, so moveToLast lands on the
		    // newest insert. When the table is empty, the UserAndSystem is returned without any
		    // setter called.
		    Cursor cursor=db.rawQuery("select * from DNH_SYSTEM_USER_MSG order by id desc limit 0,1;", null);
			if(cursor.moveToLast()){					
					String userPhone = cursor.getString(cursor.getColumnIndex("userPhone"));
					String systemName = cursor.getString(cursor.getColumnIndex("systemName"));
					uas.setUserPhone(userPhone);
					uas.setUserSystem(systemName);
			}
	        cursor.close();
	        db.close();
			return uas;	
	    }
	/**
	 *获取节日图片的url
	 * 
	 */
	public String getFestivalMessage() {
		SQLiteDatabase db = getReadableDatabase();
		String festivalString = "";
		Cursor cursor = db.rawQuery("select * from " + TABLE_FESTIVAL_URL, null);
		// Takes the last row in cursor order. The result stays the empty string when the table has
		// no rows.
		if (cursor.moveToLast()) {
			festivalString = cursor.getString(cursor.getColumnIndex("url"));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		return festivalString;
	}
	
	/**
	 * 更新节日图片的名称
	 * @param festivalString
	 * @return
	 */
	public long updataFestivalMessage(String festivalString) {
		long result;
		SQLiteDatabase db = getReadableDatabase();
		SQLiteDatabase db1 = getWritableDatabase();
		Cursor cursor = db.rawQuery("select *  from  " + TABLE_FESTIVAL_URL, null);
		// Acts on the first row only: it rewrites that row's url, closes everything and returns
		// the count that update reports. The while never loops a second time.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			cursor.getString(cursor.getColumnIndex("url"));
			ContentValues cv = new ContentValues();
			cv.put("url", festivalString);
			// The integer id is put into the where clause as quoted text; SQLite compares it with
			// the integer column by type affinity.
			result = db1.update(TABLE_FESTIVAL_URL, cv, "id='" + id + "'", null);
			if (cursor != null) {
				cursor.close();
			}
			if (db1 != null) {
				db1.close();
			}
			if (db != null) {
				db.close();
			}
			return result;
		}
		// Reached only when the table is empty, so the first call creates the single URL row. The
		// return value is then the new row id, or -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put("url", festivalString);
		result = db1.insert(TABLE_FESTIVAL_URL, null, cv);
		if (cursor != null) {
			cursor.close();
		}
		if (db1 != null) {
			db1.close();
		}
		if (db != null) {
			db.close();
		}
		return result;
	}

	/**
	 * 插入登录用户表函数
	 * 
	 * @param userInfo
	 */
	public void insertUserMessage(String[] userInfo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Expected array layout: 0 key, 1 phone, 2 project, 3 password, 4 name, 5 AOR ID text, 6
		// KV line count, 7 DG station count, 8 high-fault count, 9 login time, 10 login state.
		values.put("PhoneAndProject", userInfo[0]);
		values.put("PhoneNumber", userInfo[1]);
		values.put("ProjectName", userInfo[2]);
		values.put("UserPW", userInfo[3]);
		values.put("UserName", userInfo[4]);
		values.put("AORIDArray", userInfo[5]);
		// Slots 6, 7, 8 and 10 must be decimal integers, or Integer.valueOf throws
		// NumberFormatException before anything is inserted.
		values.put("KVLine", Integer.valueOf(userInfo[6]));
		values.put("DGStation",  Integer.valueOf(userInfo[7]));
		values.put("highFaultLine", Integer.valueOf(userInfo[8]));
		values.put("LoginTime", userInfo[9]);
		values.put("UserLoginState", Integer.valueOf(userInfo[10]));

		// PhoneAndProject is the primary key, so inserting an existing key fails;
		// SQLiteDatabase.insert then returns -1, which is ignored here.
		db.insert(TABLE_USER_NAME, null, values);
	}
	/**
	 * 插入用户主页信息表函数
	 * 
	 */
	public void insertUserPageHomeMessage(String[] homepage){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Array layout: key, months text, line count, device count. A repeated key fails on the
		// primary key just as it does for the login table.
		values.put("PhoneAndProject", homepage[0]);
		values.put("Months", homepage[1]);
		values.put("LineCount", homepage[2]);
		values.put("DevCount", homepage[3]);
		db.insert(TABLE_HOMEPAGE_NAME, null, values);
	}
	
	/**
	 * 更新用户信息表函数
	 * 
	 * @param userInfo
	 */
	public void updateUserMessage(String[] userInfo, String projectName){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		String faultState = userInfo[0];
		String switchShiftState = userInfo[1];
		String promptState = userInfo[2];
		values.put("FaultState", faultState);
		values.put("SwitchShiftState", switchShiftState);
		values.put("PromptState", promptState);
        // Array slots 0, 1 and 2 become FaultState, SwitchShiftState and PromptState. Every row
        // whose UserProjectName equals projectName is updated.
        db.update(TABLE_USER_NAME, values, "UserProjectName=?", new String[]{String.valueOf(projectName)});
	}
	
	
	/**
	 * 插入用户设备表函数
	 * 
	 * @param phoneAndProject
	 * @param ulList
	 */
	public void insertUserDevice(String phoneAndProject, List<Line> ulList){       
		SQLiteDatabase db = this.getWritableDatabase();
		// A single ContentValues is reused; all three keys are overwritten on every pass, and id
		// is assigned by SQLite. An empty list inserts nothing, and the same lines stored twice
		// become duplicate rows.
		ContentValues values = new ContentValues();
		for (int i = 0; i < ulList.size(); i++) {
			Line userLine = ulList.get(i);
			values.put("PhoneAndProject", phoneAndProject);
			values.put("UserLineID", userLine.getLineID());
			values.put("UserLineName", userLine.getLineName());
			db.insert(TABLE_USER_LINE, null, values);
		}
		
	}
	/**
	 * 判断表格是否存在 
	 * 
	 * @param TabName
	 * @return
	 */
     public boolean tabIsExist(String TabName) {
		boolean result = false;
		if (TabName == null) {
			return false;
		}

		try {
			SQLiteDatabase db = this.getReadableDatabase();
			// Counts sqlite_master entries of type table with the exact trimmed name, so the count
			// is 0 or 1.
			String sql = " select count(*) as c from sqlite_master"
					+ " where type ='table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[]{TabName.trim()});
			if (cursor.moveToNext()) {

				int count = cursor.getInt(0);

				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		}

		return result;
	}  
    
    /**
	 * 获得登录用户表的数据
	 * @param 无
	 * @return 返回用户表的数据
	 */
     public List<String> queryUserDescMessage() {	
    		List<String> list = new ArrayList<String>();
    		SQLiteDatabase db = this.getReadableDatabase();
    		Cursor cursor=db.rawQuery("select *  from  "+TABLE_USER_NAME, null);
            
			// The first moveToNext checks for a row, then moveToLast jumps to the final row, so
			// the body runs once and the next moveToNext ends the loop. For example, three rows
			// give one list of eleven values from the third row; an empty table gives an empty
			// list.
			while(cursor.moveToNext()){
				
				if(cursor.moveToLast()){					
					String PhoneAndProject = cursor.getString(cursor.getColumnIndex("PhoneAndProject"));
					String PhoneNumber = cursor.getString(cursor.getColumnIndex("PhoneNumber"));
					String ProjectName = cursor.getString(cursor.getColumnIndex("ProjectName"));
					String UserPW = cursor.getString(cursor.getColumnIndex("UserPW"));
					String UserName = cursor.getString(cursor.getColumnIndex("UserName"));
					String AORIDArray = cursor.getString(cursor.getColumnIndex("AORIDArray"));
					// KVLine, DGStation, highFaultLine and UserLoginState are integer columns;
					// getString returns them as decimal text.
					String KVLine = cursor.getString(cursor.getColumnIndex("KVLine"));
					String DGStation = cursor.getString(cursor.getColumnIndex("DGStation"));
					String highFaultLine = cursor.getString(cursor.getColumnIndex("highFaultLine"));	
					String LoginTime = cursor.getString(cursor.getColumnIndex("LoginTime"));
					String UserLoginState = cursor.getString(cursor.getColumnIndex("UserLoginState"));
					
					list.add(PhoneAndProject);
					list.add(PhoneNumber);
					list.add(ProjectName);
					list.add(UserPW);
					list.add(UserName);
					list.add(AORIDArray);
					list.add(KVLine);
					list.add(DGStation);
					list.add(highFaultLine);
					list.add(LoginTime);
					list.add(UserLoginState);
				}
			}
        cursor.close();
        db.close();
		return list;	
    }
     
     
     /**
 	 * 更新登录用户表的登录状态
 	 * @param 手机号和项目，登录状态
 	 */
     public void updateUserMessage(String phoneAndProject, String type) {
    	   SQLiteDatabase db = getWritableDatabase();
    	   // Values are bound as parameters. String.valueOf turns a null argument into the text
    	   // "null" rather than binding a SQL NULL.
    	   db.execSQL("update "+TABLE_USER_NAME+" set UserLoginState=? where PhoneAndProject=?",
    			   new Object[]{String.valueOf(type), String.valueOf(phoneAndProject)});
     }
     
     
     public void updateUserLoginTimeMessage(String phoneAndProject, String loginTime) {
  	   SQLiteDatabase db = getWritableDatabase();
  	   // Works like the login-state update above, but sets LoginTime for the given key.
  	   db.execSQL("update "+TABLE_USER_NAME+" set LoginTime=? where PhoneAndProject=?",
  			   new Object[]{String.valueOf(loginTime), String.valueOf(phoneAndProject)});
  	}

     
     public List<String> queryUserHomePageMessage(String phone) {
 		List<String> list = new ArrayList<String>();
 		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_HOMEPAGE_NAME+ " where  PhoneAndProject=?", new String[]{phone.trim()});
 		
 		if (cursor != null) {
 			// Returns key, months, line count and device count in that order, or an empty list
 			// when there is no row for the key.
 			if (cursor.moveToFirst()) {
 				String PhoneAndProject = cursor.getString(cursor.getColumnIndex("PhoneAndProject"));
 				String Months = cursor.getString(cursor.getColumnIndex("Months"));
 				String LineCount = cursor.getString(cursor.getColumnIndex("LineCount"));
 				String DevCount = cursor.getString(cursor.getColumnIndex("DevCount"));
 				
 				list.add(PhoneAndProject);
 				list.add(Months);
 				list.add(LineCount);
 				list.add(DevCount);
 				
 			}
 		}
 		cursor.close();
 		db.close();
 		
 		return list;
 	}
     
     /**
	  * 判断登录表是否有数据函数
	  * 
	  * @return
	  */
     public boolean judgeUserMessage(String uphoneAndNunber) {
 		SQLiteDatabase db = this.getReadableDatabase();
 		Cursor cursor = db.rawQuery("SELECT PhoneAndProject FROM "+TABLE_USER_NAME+ " where  PhoneAndProject=?", new String[]{uphoneAndNunber.trim()});
 		
 		int count = 0;
 		boolean flag = false;
			// Counts the returned rows; because PhoneAndProject is the primary key, the count is 0
			// or 1.
			while(cursor.moveToNext()){
				count++;
			}
			if (count > 0) {
				flag = true;
			} else {
				flag = false;
			}
		cursor.close();
 		return flag;
 	}
     
     public boolean judgeUserHomePageMessage(String phoneAndProject) {
  		SQLiteDatabase db = this.getReadableDatabase();
  		Cursor cursor = db.rawQuery("SELECT PhoneAndProject FROM "+TABLE_HOMEPAGE_NAME+ " where  PhoneAndProject=?", new String[]{phoneAndProject.trim()});
  		      
  		int count = 0;
  		boolean flag = false;
 			// Same check as judgeUserMessage, applied to the home-page table, whose key is also
 			// the primary key.
 			while(cursor.moveToNext()){
 				count++;
 			}
 			if (count > 0) {
 				flag = true;
 			} else {
 				flag = false;
 			}
 		cursor.close();
  		return flag;
  	}
     
     public List<String> queryDeviceNumber(String PhoneAndProject) {
		        List<String> list = new ArrayList<String>();
			    SQLiteDatabase db = this.getReadableDatabase();
				// Returns the line IDs for the key in cursor order, with whitespace trimmed. A
				// NULL UserLineID would make trim throw NullPointerException.
				Cursor cursor=db.rawQuery("SELECT UserLineID FROM "+TABLE_USER_LINE+"  where PhoneAndProject=?",new String[]{String.valueOf(PhoneAndProject)});
				while(cursor.moveToNext()) {
					String deviceNumber = cursor.getString(cursor.getColumnIndex("UserLineID"));
					list.add(deviceNumber.trim());
				}
				return list;
			}
     
     /**
 	 * 删除用户线路表数据
 	 * @param 电话号码加登录项目
 	 */
 	public void deleteLineMessage(String userPhoneAndName) {
 		SQLiteDatabase db = this.getReadableDatabase();
 		// Removes every line row stored under the key, so the next insertUserDevice starts from an
 		// empty list for that key.
 		db.delete(TABLE_USER_LINE, "PhoneAndProject=?", new String[]{String.valueOf(userPhoneAndName)});
 		db.close();
 	}
     
     /**
 	 * 删除用户表数据
 	 * @param 电话号码加登录项目
 	 */
 	public void deleteUserMessage(String userPhoneAndName) {
 		SQLiteDatabase db = this.getReadableDatabase();
 		// Removes the login row for the trimmed key; a null argument throws NullPointerException
 		// on trim.
 		db.delete(TABLE_USER_NAME, "PhoneAndProject=?", new String[]{userPhoneAndName.trim()});
 		db.close();
 	}

 	public void deleteUserHomepageMessage(String phoneAndHomepage) {
 		SQLiteDatabase db = this.getReadableDatabase();
 		// Removes the home-page row for the trimmed key in the same way as the login row.
 		db.delete(TABLE_HOMEPAGE_NAME, "PhoneAndProject=?", new String[]{phoneAndHomepage.trim()});
 		db.close();
 	}
 	
 	public List<String> queryDeviceName(String PhoneAndProject) {
        List<String> list = new ArrayList<String>();
	    SQLiteDatabase db = this.getReadableDatabase();
		// Same shape as queryDeviceNumber but reads UserLineName. Its result lines up index for
		// index with queryDeviceNumber only while both queries return rows in the same order.
		Cursor cursor=db.rawQuery("SELECT UserLineName FROM "+TABLE_USER_LINE+"  where PhoneAndProject=?",new String[]{String.valueOf(PhoneAndProject)});
		while(cursor.moveToNext()) {
			String deviceName = cursor.getString(cursor.getColumnIndex("UserLineName"));
			list.add(deviceName.trim());
		}
		return list;
	}
     
    public void deleteTableData(String tableName) {
    	Log.i("deleteTableData", tableName);
 		SQLiteDatabase db = this.getReadableDatabase();
 		// A null where clause deletes every row. The table name goes straight into the DELETE
 		// statement, so it must be one of the table names above.
 		db.delete(tableName, null, null);
 		db.close();
 	}
    
    public boolean judgeXHDLUserMessage() {
 		SQLiteDatabase db = this.getReadableDatabase();
 		// Returns true as soon as the table holds at least one row; the rows are counted only to
 		// decide that.
 		Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_XHUSER_NAME, null);
 		int count = 0;
 		boolean flag = false;
			while(cursor.moveToNext()){
				count++;
			}
			if (count > 0) {
				flag = true;
			} else {
				flag = false;
			}
		cursor.close();
 		return flag;
 	}
    
    /**
	 * 插入设备ID
	 */
	public void insertAPPDeviceMessage(String deviceID){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("appDeviceID", deviceID);
		// Rows are only appended; queryAPPDeviceDescMessage returns the last one in cursor order.
		db.insert(TABLE_APP_NAME, null, values);
	}
	
	/**
	 * 插入用户签到信息
	 */
	public void insertUserSignMessage(String[] userInfo){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("userPhone", userInfo[0]);
		values.put("userName", userInfo[1]);
		values.put("signTime", userInfo[2]);
		// Array layout: 0 phone, 1 name, 2 sign time.
		db.insert(TABLE_USER_SIGN, null, values);
	}
	
	public String[] queryUserSignMessage() {	
		String signTime = null;
		String userPhone = null;
		String userName = null;
		// All three slots stay null when the table is empty.
		String [] userSignInfo = new String [3];
		 SQLiteDatabase db = this.getReadableDatabase();
		    Cursor cursor=db.rawQuery("select *  from  "+TABLE_USER_SIGN, null);
            
			while(cursor.moveToNext()){					
				   // The loop walks every row but copies fields only from the last one. For
				   // example, five sign-ins leave the fifth in the array.
				   if(cursor.isLast()){				
					userPhone = cursor.getString(cursor.getColumnIndex("userPhone"));
					userName = cursor.getString(cursor.getColumnIndex("userName"));
					signTime = cursor.getString(cursor.getColumnIndex("signTime"));
					userSignInfo[0] = userPhone;
					userSignInfo[1] = userName;
					userSignInfo[2] = signTime;
				}
			}
	        cursor.close();
	        db.close();
			return userSignInfo;	
	    }
	
	
	public String queryAPPDeviceDescMessage() {	
		 SQLiteDatabase db = this.getReadableDatabase();
		 String appDeviceID = "";
		    Cursor cursor=db.rawQuery("select *  from  "+TABLE_APP_NAME, null);
			while(cursor.moveToNext()){					
				// Keeps only the last row's appDeviceID; the result stays the empty string when no
				// device ID has been stored.
				if(cursor.isLast()){
					appDeviceID = cursor.getString(cursor.getColumnIndex
							("appDeviceID"));
				}
			}
	        cursor.close();
	        db.close();
			return appDeviceID;	
	    }

}
