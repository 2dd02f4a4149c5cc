/*
 * Wraps one SQLite file with two tables: received messages and per-type notification settings. The
 * helper creates both tables the first time the database is opened. open must run before any query
 * or write, because db stays null until then, and close releases the helper's connection. Reads
 * map each cursor row into a plain bean and close the cursor before returning.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息和消息通知配置的本地库。查询条件一律以参数绑定取值
 */
public class DBAdapter {
	private static final String DB_NAME = "msg.db";
	private static final String MSG = "msginfo";
	private static final String CONFIG = "msgconfig";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		// onCreate runs only when the file does not exist yet, so schema changes reach existing
		// installs only through a version bump and onUpgrade.
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// msgId has no unique constraint, so insert accepts duplicates. checkExist is the
				// lookup for them here.
				db.execSQL("create table " + MSG + " (_id integer primary key autoincrement, msgId integer, type text, "
						+ "alertMsg text, msg text, rcvTime text, tokenId text)");
				db.execSQL("create table " + CONFIG + " (_id integer primary key autoincrement, appId text, url text, "
						+ "msgType text, notifyType text, audio text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	// ---------------- 消息 ----------------

	/**
	 * @param where 带 ? 的条件，值由 args 绑定
	 */
	public List<MsgInfo> getData(String where, String[] args, String orderBy, String limit) {
		// Null columns selects every column. limit is SQL text, so "10,20" skips 10 rows and
		// returns 20.
		Cursor c = db.query(MSG, null, where, args, null, null, orderBy, limit);
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		while (c.moveToNext()) {
			MsgInfo msg = new MsgInfo();
			// Columns are looked up by name, so their order in the table does not matter.
			msg.setMsgId(c.getString(c.getColumnIndex("msgId")));
			msg.setType(c.getString(c.getColumnIndex("type")));
			msg.setAlertMsg(c.getString(c.getColumnIndex("alertMsg")));
			msg.setMsg(c.getString(c.getColumnIndex("msg")));
			msg.setRcvTime(c.getString(c.getColumnIndex("rcvTime")));
			msg.setTokenId(c.getString(c.getColumnIndex("tokenId")));
			list.add(msg);
		}
		c.close();
		return list;
	}

	/**
	 * @param order 按 msgId 排序的方向，"asc" 或 "desc"
	 */
	public List<MsgInfo> getAllData(String order, String limit) {
		// Any order other than "desc" in any case, including null, sorts ascending. The caller's
		// text never reaches the SQL.
		return getData(null, null, "desc".equalsIgnoreCase(order) ? "msgId desc" : "msgId asc", limit);
	}

	public boolean checkExist(MsgInfo msg) {
		// True when at least one row has this msgId.
		return DatabaseUtils.queryNumEntries(db, MSG, "msgId=?", new String[] { msg.getMsgId() }) > 0;
	}

	public long insert(MsgInfo msg) {
		ContentValues values = new ContentValues();
		values.put("msgId", msg.getMsgId());
		values.put("type", msg.getType());
		values.put("alertMsg", msg.getAlertMsg());
		values.put("msg", msg.getMsg());
		values.put("rcvTime", msg.getRcvTime());
		values.put("tokenId", msg.getTokenId());
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(MSG, null, values);
	}

	public long deleteOneData(String seqId) {
		// Deletes every row with this msgId and returns how many rows went.
		return db.delete(MSG, "msgId=?", new String[] { seqId });
	}

	// ---------------- 通知配置 ----------------

	private List<MsgConfig> getConfigs(String where, String[] args) {
		Cursor c = db.query(CONFIG, null, where, args, null, null, null);
		List<MsgConfig> list = new ArrayList<MsgConfig>();
		while (c.moveToNext()) {
			MsgConfig config = new MsgConfig();
			config.setAppId(c.getString(c.getColumnIndex("appId")));
			config.setUrl(c.getString(c.getColumnIndex("url")));
			config.setMsgType(c.getString(c.getColumnIndex("msgType")));
			config.setNotifyType(c.getString(c.getColumnIndex("notifyType")));
			config.setAudio(c.getString(c.getColumnIndex("audio")));
			list.add(config);
		}
		c.close();
		return list;
	}

	/** 消息类型的配置，没有时为 null */
	public MsgConfig getOneConfig(String msgType) {
		List<MsgConfig> list = getConfigs("msgType=?", new String[] { msgType });
		// If several rows share a msgType, only the first one the query returns is used.
		return list.isEmpty() ? null : list.get(0);
	}

	public List<MsgConfig> getAllConfig(String appId) {
		return getConfigs("appId=?", new String[] { appId });
	}

	public long insertConfig(MsgConfig config) {
		ContentValues values = new ContentValues();
		values.put("appId", config.getAppId());
		values.put("url", config.getUrl());
		values.put("msgType", config.getMsgType());
		values.put("notifyType", config.getNotifyType());
		values.put("audio", config.getAudio());
		return db.insert(CONFIG, null, values);
	}

	public long deleteMsgConfigData(String appId, String msgType) {
		// A row is deleted only when both appId and msgType match.
		return db.delete(CONFIG, "appId=? and msgType=?", new String[] { appId, msgType });
	}
}
