/*
 * Shared base for the sync tasks: it opens a writable SQLite database through DatabaseHelper, and
 * subclasses build their DAOs on that same db handle and read settings through the application
 * object.
 */
package com.zallator.meddocket.cms.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallator.meddocket.cms.MedDocketCMSApplication;
import com.zallator.meddocket.cms.dao.UserDataDAO;
import com.zallator.meddocket.cms.util.DatabaseHelper;

public class BaseServiceTask {

	protected Context context;
	protected SQLiteDatabase db;
	protected UserDataDAO userDetailsDAO;
	
	public BaseServiceTask(Context context) {
		this.context = context;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		userDetailsDAO = new UserDataDAO(context, db);
	}
	
	public Context getContext(){
		return this.context;
	}
	
	/**
	 * The cast only succeeds when the application context is a MedDocketCMSApplication; any other
	 * type throws ClassCastException.
	 */
	protected MedDocketCMSApplication getApp() {
		return (MedDocketCMSApplication) context.getApplicationContext();
	}
	
	protected void releaseResource(){
		// The isOpen check makes a second call harmless once db is already closed.
		if(db != null && db.isOpen()){
			db.close();
		}
	}
}
