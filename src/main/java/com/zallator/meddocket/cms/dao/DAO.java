/*
 * Declares the contract every DAO fulfils for one model type T: converting between T and rows with
 * values() and fromCursor(), plus create, update, delete, existence and primary-key lookups.
 */
package com.zallator.meddocket.cms.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * DAO base interface.
 */
public interface DAO<T> {
    public static final String ID = "_id";

    public T fromCursor(Cursor cursor);

    public long createOrUpdate(T data) throws DAOException;

    public long create(T data) throws DAOException;

    public long update(T data) throws DAOException;

    public ContentValues values(T data);

    public void delete(Long id) throws DAOException;

    public boolean exists(Long id) throws DAOException;

    public T findByPrimaryKey(Long id) throws DAOException;
}
