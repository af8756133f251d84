/*
 * Opens the local SQLite database "lasf.db" at version 1 and, on first creation, builds two
 * tables: one named after TableSlot, keyed by slot hash code with spoken text and result, and
 * ext_contact, which pairs a raw name with an extended one. initDB creates the shared helper once,
 * and getInstance returns null until initDB has been called.
 */
package com.lenovo.lasf.speech.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地发声数据库
 *
 */
public class LasfDBHelper extends SQLiteOpenHelper {
    //命名db的版本号 尽量从小的开始 之后是1......
    private static final int VERSION = 1;
    private static final String DB_NAME = "lasf.db";
    /**
     * Resolves to "TableSlot", the simple class name of the nested holder below.
     */
    public static final String TB_SLOT = TableSlot.class.getSimpleName();

    private static LasfDBHelper mDBHelper;

    public static LasfDBHelper getInstance() {
        return mDBHelper;
    }

    public LasfDBHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory,version);
    }

    /**
     * Creates the helper only on the first call; later calls ignore their context and return the
     * same instance.
     */
    public static LasfDBHelper initDB(Context ctx){
        if(null == mDBHelper){
            mDBHelper = new LasfDBHelper(ctx,DB_NAME,null,VERSION);
        }
        return mDBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // Runs only when the database file does not exist yet; every column is declared
        // varchar(20).
        db.execSQL("create table "+TB_SLOT+" (id integer primary key autoincrement" +
                ","+TableSlot._SLOTHASHCODE+" varchar(20),"+TableSlot._SAY+" varchar(20),"+TableSlot._RESULT
                +" varchar(20))");

        //将需要联系人映射表加入进该数据库中
        db.execSQL("create table "+TableExtContact.TABLE_NAME+" ("
                    +"id integer primary key autoincrement"
                    +","+TableExtContact._RAW+" varchar(20)"
                    +","+TableExtContact._EXT+" varchar(20)"
                    +")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    static final class TableSlot{
        public static final String _SLOTHASHCODE ="_slothashcode";
        public static final String _SAY ="_say";
        public static final String _RESULT ="_result";
    }

    public static final class TableExtContact {
        public static final String TABLE_NAME ="ext_contact";
        public static final String _RAW ="_raw";
        public static final String _EXT ="_ext";
    }
}
