/*
 * Every implementation shown drops its table if present and then creates it, so calling populate
 * discards any existing rows.
 */
package com.welsatra.camera.open.common.db.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * 테이블을 구현하는 객체는 이 인터페이스를 구현해야 함. 실제 테이블을 create하기 위해서 이 인터페이스를 통해서 접근함.
 * @see DbOpenHelper#onCreate(SQLiteDatabase)
 */
public interface PopulatableTable {

    public  void populate(SQLiteDatabase db);
}
