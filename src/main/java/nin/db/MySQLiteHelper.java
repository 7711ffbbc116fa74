/*
 * Holds the file name of the app's SQLite database.
 */
package nin.db;

/**
 * 数据库的配置
 */
public class MySQLiteHelper {

    public static final String dbName = "aphone.db";
}
