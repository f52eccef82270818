/*
 * Declares database access operations: open and close, raw SQL execution, greenDAO statement
 * preparation, ending a transaction and cursor queries.
 */
package unnamed;

import android.database.Cursor;

import org.greenrobot.greendao.database.DatabaseStatement;

public interface ColorSampleDao2 {
    boolean isOpen();

    void open();

    void close();

    void execSql(String sql);

    DatabaseStatement prepare(String sql);

    Object getDatabase();

    void endTransaction();

        Cursor query(String sqlQuery, String[] strings);
}
