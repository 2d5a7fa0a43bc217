/*
 * Keeps a local list of subscribed entries in the subscribeList table of SubscribeDbHelper's
 * database. Each public method first calls initDb, which fills two shared static fields with a new
 * helper and a writable connection. The method then uses that connection and closes both before
 * returning, so the fields are only usable between those two steps.
 */
package com.galriria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galriria.common.utils.LogUtil;
import com.galriria.rmi.bean.SubscribeBean;

import java.util.ArrayList;
import java.util.List;

public class SubscribeDB {
	
	private static SubscribeDbHelper subscribeDbHelper;
    private static SQLiteDatabase sqliteDatabese;
    
    /**
     * Must run before any use of sqliteDatabese; it replaces both static fields on every call.
     */
    private  static void initDb(Context mcontext){
    	subscribeDbHelper=new SubscribeDbHelper(mcontext);
    	sqliteDatabese=subscribeDbHelper.getWritableDatabase();
    }
    
    /*
     * 保存传入的subscribe实体bean到数据库中
     * 保存成功则返回true，保存失败则返回false
     */
	public static boolean saveSubscribeList(SubscribeBean subscribeBean,Context context){
		// A null bean returns false before any database is opened.
		if(subscribeBean==null){
			LogUtil.e("传入的subscribe对象为空");
			return false;
		}
		initDb(context);
		ContentValues contentValues=new ContentValues();
		contentValues.put("jid", subscribeBean.getJid());
		contentValues.put("icon", subscribeBean.getIcon());
		contentValues.put("title", subscribeBean.getTitle());
		contentValues.put("description", subscribeBean.getDescription());
		
		long rowid=sqliteDatabese.insert("subscribeList", null, contentValues);
		sqliteDatabese.close();
		subscribeDbHelper.close();
		LogUtil.i("增加数据，受影响的行数:"+rowid);
		
		// insert returns -1 on failure and autoincrement ids start at 1, so a positive row id
		// means the row was stored.
		if(rowid>0){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * 从数据库中获取关注列表
	 */
	public static List<SubscribeBean> getSubscribeList(Context context){
		// Copies every row, in table order, into a bean; an empty table gives an empty list, not
		// null.
		initDb(context);
		List<SubscribeBean> mlist=new ArrayList<SubscribeBean>();
		Cursor cursor=	sqliteDatabese.query("subscribeList", null, null, null, null, null, null);
		while(cursor.moveToNext()){
			SubscribeBean subscribeBean=new SubscribeBean();
			
			String jid=cursor.getString(cursor.getColumnIndex("jid"));
			String icon=cursor.getString(cursor.getColumnIndex("icon"));
			String title=cursor.getString(cursor.getColumnIndex("title"));
			String description=cursor.getString(cursor.getColumnIndex("description"));
			int id=cursor.getInt(cursor.getColumnIndex("_id"));
			subscribeBean.setJid(jid);
			subscribeBean.setTitle(title);
			subscribeBean.setIcon(icon);
			subscribeBean.setId(id);
			subscribeBean.setDescription(description);
			
			mlist.add(subscribeBean);
		}
		cursor.close();
		sqliteDatabese.close();
		subscribeDbHelper.close();
		return mlist;
		
	}
	
	public static boolean clearTable(Context context){
		initDb(context);
		// A null where clause deletes all rows. The method returns true only if at least one row
		// was removed, so clearing an empty table returns false.
		int i=sqliteDatabese.delete("subscribeList", null, null);
		LogUtil.i("删除的行数"+i);
		sqliteDatabese.close();
		subscribeDbHelper.close();
		if(i>0){
			return true;
		}else{
			return false;
		}
	}
   


}
