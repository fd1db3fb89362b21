/*
 * Records Newmark items in edit_newmark as an id plus the type's name. exists checks whether that
 * pair is present.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.resource.model.Newmark;

public class EditNewmarkDaoImpl extends BaseDao implements EditNewmarkDao {

	public EditNewmarkDaoImpl(DBLazyLoadable loadable) {
		super(loadable);
	}

	@Override
	public void insert(Newmark item) {
		doLazyLoad();
		ContentValues values = new ContentValues();
		values.put("id", item.id);
		values.put("type", item.type.getName());
		getDB().insert("edit_newmark", null, values);
	}

	@Override
	public boolean exists(Newmark item) {
		Cursor cursor = getDB().query(
				"edit_newmark", 
				new String[] { "_id" }, 
				"id=? AND type=? ",
				new String[] { String.valueOf(item.id), item.type.getName() }, 
				null, null, null);
		if (cursor == null)
			return false;
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();
		return (count == 0) ? false : true;
	}

}
