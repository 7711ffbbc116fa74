/*
 * Tests the bridge's database calls on a person table that each test starts with two rows, one
 * inserted by raw SQL and one from column:value pairs. Raw-SQL calls answer true or false. The
 * table helpers answer a row id or an affected count, and -1 for a blank table name. Queries
 * answer a JSON array of objects with every value as a string, or an empty answer when no row
 * matches.
 */
package nin.common;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

public class SQLiteJobsTest extends BridgeTestBase {

    /**
     * Empty selection arguments for the delete call.
     */
    private static final String[] NONE = {};

    @Before
    public void createTableAndTwoRows() {
        js.createBySQL("create table person (id integer primary key, name text, age text)", "cb");
        assertEquals("true", answer());
        js.saveBySQL("insert into person (id, name, age) values (1, 'li', '30')", "cb");
        assertEquals("true", answer());
        // Values are column:value strings; the answer is the new row id, 2.
        js.saveBySQLite("person", new String[] { "id:2", "name:wang", "age:40" }, "cb");
        assertEquals("2", answer());
    }

    @Test
    public void queriesAnswerJson() throws Exception {
        js.findBySQLForJson("select name from person order by id", "cb");
        assertEquals("[{\"name\":\"li\"},{\"name\":\"wang\"}]", answer());
        js.findAllBySQLiteForJson("person", "cb");
        assertEquals("[{\"id\":\"1\",\"name\":\"li\",\"age\":\"30\"},{\"id\":\"2\",\"name\":\"wang\",\"age\":\"40\"}]", answer());
        js.findAllByIdForJson("person", "id", "2", "cb");
        assertEquals("[{\"id\":\"2\",\"name\":\"wang\",\"age\":\"40\"}]", answer());
        // The selection column is name and its value li, and only age is returned.
        js.findByIdForJson("person", new String[] { "age" }, "name", "li", "cb");
        assertEquals("[{\"age\":\"30\"}]", answer());
        // The two empty strings and then "id", "1" fill the remaining query slots; with age > 35
        // only wang matches.
        js.findBySQLiteForJson("person", new String[] { "name" }, "age > ?", new String[] { "35" }, "", "", "id", "1", "cb");
        assertEquals("[{\"name\":\"wang\"}]", answer());
        // A quote, backslash and newline in a value must survive the JSON answer, so it is parsed
        // rather than compared as text.
        js.saveBySQLite("person", new String[] { "id:3", "name:a\"b\\c\nd" }, "cb");
        answer();
        js.findBySQLForJson("select name from person where id = 3", "cb");
        assertEquals("a\"b\\c\nd", new JSONArray(answer()).getJSONObject(0).getString("name"));
        // No matching row answers empty rather than [].
        js.findBySQLForJson("select * from person where id = 9", "cb");
        assertEquals("", answer());
    }

    @Test
    public void updatesChangeRows() {
        js.updateBySQL("update person set age = '31' where id = 1", "cb");
        assertEquals("true", answer());
        // The update helper answers the count of changed rows, 1 here.
        js.updateBySQLite("person", new String[] { "age:41" }, "id=?", new String[] { "2" }, "cb");
        assertEquals("1", answer());
        js.findBySQLForJson("select age from person order by id", "cb");
        assertEquals("[{\"age\":\"31\"},{\"age\":\"41\"}]", answer());
    }

    @Test
    public void saveOrUpdateUpdatesAnExistingRowAndInsertsANewOne() {
        // Row 1 exists, so it is updated; row 3 does not, so it is inserted with the given values.
        // The ById variant does the same, keyed on one column and its value.
        js.saveOrUpdateBySQLite("person", new String[] { "name:li2" }, "id=?", new String[] { "1" }, "cb");
        answer();
        js.saveOrUpdateBySQLite("person", new String[] { "id:3", "name:zhao" }, "id=?", new String[] { "3" }, "cb");
        answer();
        js.saveOrUpdateByIdBySQLite("person", new String[] { "name:wang2" }, "id", "2", "cb");
        answer();
        js.saveOrUpdateByIdBySQLite("person", new String[] { "id:4", "name:sun" }, "id", "4", "cb");
        assertEquals("true", answer());
        js.findBySQLForJson("select name from person order by id", "cb");
        assertEquals("[{\"name\":\"li2\"},{\"name\":\"wang2\"},{\"name\":\"zhao\"},{\"name\":\"sun\"}]", answer());
    }

    @Test
    public void saveOrUpdateBySQLitesInsertsIntoAnEmptyTableElseUpdatesAll() {
        js.createBySQL("create table config (k text, v text)", "cb");
        answer();
        // The table has no rows, so the first call inserts; the second finds a row and updates
        // every row, so only v changes.
        js.saveOrUpdateBySQLites("config", new String[] { "k:theme", "v:dark" }, "cb");
        answer();
        js.saveOrUpdateBySQLites("config", new String[] { "v:light" }, "cb");
        assertEquals("true", answer());
        js.findAllBySQLiteForJson("config", "cb");
        assertEquals("[{\"k\":\"theme\",\"v\":\"light\"}]", answer());
    }

    @Test
    public void deletesRemoveRows() {
        // deleteBySQLite answers the deleted count, while deleteBySQL answers only true.
        js.deleteBySQLite("person", "id=?", new String[] { "2" }, "cb");
        assertEquals("1", answer());
        js.deleteBySQL("delete from person", "cb");
        assertEquals("true", answer());
        js.findAllBySQLiteForJson("person", "cb");
        assertEquals("", answer());
    }

    @Test
    public void severalStatementsRunAllOrNone() {
        // execMoreBySQL runs both statements in order. In saveUpdateBySQL the second insert
        // repeats id 6 and breaks the primary key, so the first insert is rolled back too and no
        // row 6 is left.
        js.execMoreBySQL(new String[] { "insert into person (id, name) values (5, 'a')", "update person set age = '50' where id = 5" }, "cb");
        assertEquals("true", answer());
        js.saveUpdateBySQL(new String[] { "insert into person (id, name) values (6, 'b')", "insert into person (id, name) values (6, 'c')" }, "cb");
        assertEquals("false", answer());
        js.findBySQLForJson("select id, age from person where id >= 5", "cb");
        assertEquals("[{\"id\":\"5\",\"age\":\"50\"}]", answer());
    }

    @Test
    public void aBlankTableNameAnswersMinusOne() {
        // A table name of whitespace only counts as blank.
        js.saveBySQLite(" ", new String[] { "id:9" }, "cb");
        assertEquals("-1", answer());
        js.updateBySQLite("", new String[] { "age:1" }, "id=?", new String[] { "1" }, "cb");
        assertEquals("-1", answer());
        js.deleteBySQLite("", "", NONE, "cb");
        assertEquals("-1", answer());
        // A blank table name on a query answers empty, not -1.
        js.findAllByIdForJson("", "id", "1", "cb");
        assertEquals("", answer());
    }

    @Test
    public void aBadStatementAnswersFalse() {
        // Misspelled SQL makes createBySQL answer false.
        js.createBySQL("create tabel x", "cb");
        assertEquals("false", answer());
    }
}
