/*
 * Holds the names of three legacy tables in a public, mutable static array.
 */
package com.welsatra.camera.open.common.db.table;

/**
 * 삭제해야 할 옛날 테이블 이름들. 현재 사용하지 않음
 */
public class OldTables {

    public static String[] tableNames = {"stampinfo", "frameinfo", "frame"};
}
