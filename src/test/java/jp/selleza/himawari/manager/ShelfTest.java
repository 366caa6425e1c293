/*
 * Exercises the shelf screen under Robolectric, starting from the book list. Each test seeds epub
 * files, shelves and shelf links through the base class and UtilDatabase, then starts the app and
 * opens ActShelfList with the shelf button. It then checks dialog messages, shelf rows, book
 * counts and table sizes. The helpers tap rows, type into the latest input dialog and confirm
 * prompts. back() passes the shelf screen's result to the book list by hand, so the list shows the
 * shelf that was chosen.
 */
package jp.selleza.himawari.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.selleza.himawari.AppTestBase;
import jp.selleza.himawari.R;
import jp.selleza.himawari.TableIO.DB_Config;
import jp.selleza.himawari.TableIO.DB_Shelf;
import jp.selleza.himawari.TableIO.UtilDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shelves, reached from the book list's shelf button: add, rename, delete, choose, move books, book counts. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest extends AppTestBase {
    /**
     * Book list started by each test; the helpers read its views and send results to it, so a test
     * must set it before calling any of them.
     */
    private ActEpubList list;

    @Test
    public void addShelfChecksNameDuplicateAndLimit() {
        list = startApp();
        ActShelfList s = shelves();
        // A name containing '#' gets the 9004 message and adds no row, as the final count of four
        // shows.
        assertEquals(msg(R.string.ActShelfList_9004), add(s, "a#b"));
        assertNull(add(s, "Sea"));
        assertEquals(msg(R.string.ActShelfList_9003), add(s, "Sea"));
        assertNull(add(s, "Sky"));
        assertNull(add(s, "Star"));
        // With the root row plus Sea, Sky and Star the list already has four rows, so a fifth name
        // is refused with 9005.
        assertEquals(msg(R.string.ActShelfList_9005), add(s, "Moon"));
        assertEquals(4, s.getListView().getAdapter().getCount());
        // row() appends the count text, so only the first three characters are compared.
        assertEquals("Sea", row(s, 1).substring(0, 3));
    }

    @Test
    public void chooseShelfStoresItAndReloadsTheList() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        list = startApp();
        ActShelfList s = shelves();
        add(s, "Sea");
        // Row 1 is Sea; the only book has no link to it, so the list then shows none.
        tap(s, 1);
        back(s);
        UtilDatabase u = new UtilDatabase(app);
        SQLiteDatabase db = u.getWritableDatabase();
        // Config row 1050 must hold the id that shelf_list gives for the name Sea.
        assertEquals(u.sel_ShelfList02(db, "Sea"), u.sel_Config02(db, 1050).getParamInt());
        assertEquals("Sea", shelfName());
        assertEquals(0, books());
        s = shelves();
        // Row 0 is the root shelf, labelled BookShelf, and it lists the book again.
        tap(s, 0);
        back(s);
        assertEquals("BookShelf", shelfName());
        assertEquals(1, books());
    }

    @Test
    public void renameShelfChecksTheNameAndRelabelsTheList() {
        // Sea is made current before start, so the list opens on it.
        current(shelf("Sea"));
        list = startApp();
        assertEquals("Sea", shelfName());
        ActShelfList s = shelves();
        s.findViewById(R.id.btn_rename).performClick();
        // In rename mode, row 0 gets the 9002 message.
        tap(s, 0);
        assertEquals(msg(R.string.ActShelfList_9002), message());
        tap(s, 1);
        assertEquals(msg(R.string.ActShelfList_9004), enter("a<b"));
        tap(s, 1);
        // BookShelf is refused as a duplicate, the same as the root row's label.
        assertEquals(msg(R.string.ActShelfList_9003), enter("BookShelf"));
        tap(s, 1);
        assertNull(enter("Ocean"));
        back(s);
        assertEquals("Ocean", shelfName());
    }

    @Test
    public void deleteShelfByModeAndByRowIconKeepsTheCurrentShelf() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        long sea = shelf("Sea");
        shelf("Sky");
        current(shelf("Star"));
        DB_Shelf link = new DB_Shelf();
        link.setId(sea);
        link.setEpubFile("sun.epub");
        // Linking the book to Sea lets the test check that deleting Sea also removes its row in
        // the shelf table.
        new UtilDatabase(app).ins_Shelf01(db(), link);
        list = startApp();
        ActShelfList s = shelves();
        s.findViewById(R.id.btn_del).performClick();
        // Row 0 gets the 9001 message in delete mode.
        tap(s, 0);
        assertEquals(msg(R.string.ActShelfList_9001), message());
        tap(s, 1);
        // Confirming deletes Sea. Sky then moves to row 1, and the delete icon on that row's own
        // view removes it.
        confirm(R.string.ActShelfList_7001);
        s.getListView().getAdapter().getView(1, null, s.getListView()).findViewById(R.id.btn_del).performClick();
        run(100);
        confirm(R.string.ActShelfList_7001);
        assertEquals(2, s.getListView().getAdapter().getCount());
        // Four rows drop to two in both the adapter and shelf_list, and shelf keeps no link.
        assertEquals(2, count("shelf_list"));
        assertEquals(0, count("shelf"));
        back(s);
        // Star was current and survives, so the label stays.
        assertEquals("Star", shelfName());
    }

    @Test
    public void moveBookToShelfAndBackToRoot() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        epub("moon.epub", "Moon Nights", "Kei Mori");
        shelf("Sea");
        list = startApp();
        assertEquals(2, books());
        // One of the two books moves to Sea, so the root view keeps only the other.
        moveFirstBookTo(1);
        assertEquals(1, books());
        choose(1);
        assertEquals(1, books());
        // Moving Sea's only book to row 0 empties Sea, and choosing root then shows both books.
        moveFirstBookTo(0);
        assertEquals(0, books());
        choose(0);
        assertEquals(2, books());
    }

    @Test
    public void shelfRowsShowTheirBookCounts() throws Exception {
        epub("sun.epub", "Sunflower Days", "Hana Sato");
        epub("moon.epub", "Moon Nights", "Kei Mori");
        epub("star.epub", "Star Roads", "Ren Ito");
        DB_Shelf link = new DB_Shelf();
        link.setId(shelf("Sea"));
        link.setEpubFile("star.epub");
        new UtilDatabase(app).ins_Shelf01(db(), link);
        list = startApp();
        ActShelfList s = shelves();
        // Three files with one linked to Sea leave two books counted on the root row.
        assertEquals("BookShelf books:2", row(s, 0));
        assertEquals("Sea books:1", row(s, 1));
    }

    @Test
    public void openingAShelfDropsTheCacheOfABookDeletedFromStorage() throws Exception {
        File sun = epub("sun.epub", "Sunflower Days", "Hana Sato");
        DB_Shelf link = new DB_Shelf();
        link.setId(shelf("Sea"));
        link.setEpubFile("sun.epub");
        new UtilDatabase(app).ins_Shelf01(db(), link);
        list = startApp();
        // Starting the app has cached the book's entry.
        assertNotNull(new UtilDatabase(app).sel_cacheEpub01(db(), "sun.epub"));
        sun.delete();
        // Choosing Sea after the file is gone removes that cache row.
        choose(1);
        assertNull(new UtilDatabase(app).sel_cacheEpub01(db(), "sun.epub"));
    }

    private ActShelfList shelves() {
        list.findViewById(R.id.btn_shelf).performClick();
        return follow(ActShelfList.class);
    }

    /** Finishes the shelf screen if it is still open and hands its result to the book list. */
    private void back(ActShelfList s) {
        if (!s.isFinishing()) s.onBackPressed();
        // The result code and intent are handed to the list as the answer to the intent that
        // started the shelf screen.
        shadowOf(list).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        run(1000);
    }

    private void choose(int row) {
        list.findViewById(R.id.EditEnd).performClick();
        ActShelfList s = shelves();
        tap(s, row);
        back(s);
    }

    private void moveFirstBookTo(int row) {
        list.findViewById(R.id.btn_config).performClick();
        // Item 2 of the config dialog sets the mode in which clicking a book opens the shelf
        // screen as a target.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ListView books = list.findViewById(android.R.id.list);
        // Clicks the first visible book row at position 0.
        books.performItemClick(books.getChildAt(0), 0, 0);
        ActShelfList s = follow(ActShelfList.class);
        tap(s, row);
        back(s);
    }

    private static void tap(ActShelfList s, int row) {
        // A null view is passed, with both the position and the id equal to row.
        s.getListView().performItemClick(null, row, row);
        run(100);
    }

    private String add(ActShelfList s, String name) {
        s.findViewById(R.id.btn_add).performClick();
        return enter(name);
    }

    /** Types into the latest input dialog and presses OK; returns the message of the dialog shown then. */
    private static String enter(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText e = d.findViewById(R.id.dialog_edittext);
        // If the latest dialog has no edit field, as after a refused add, nothing is typed and
        // only its message is returned.
        if (e != null) {
            e.setText(name);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            run(100);
        }
        return message();
    }

    private void confirm(int question) {
        // The prompt must show the expected question before it is accepted.
        assertEquals(msg(question), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(100);
    }

    /** The message of the dialog on screen; null when the latest dialog has closed. */
    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    private String msg(int id) {
        return app.getString(id);
    }

    private static String row(ActShelfList s, int i) {
        View v = s.getListView().getAdapter().getView(i, null, s.getListView());
        // Joins the name text and the count text with a space, giving strings such as "Sea
        // books:1".
        return ((TextView) v.findViewById(R.id.text_sitename)).getText() + " " + ((TextView) v.findViewById(R.id.text_creator)).getText();
    }

    private String shelfName() {
        return ((TextView) list.findViewById(R.id.text_shelf)).getText().toString();
    }

    private int books() {
        return ((ListView) list.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    private int count(String table) {
        // queryNumEntries counts every row of the table.
        return (int) android.database.DatabaseUtils.queryNumEntries(db(), table);
    }

    private void current(long id) {
        DB_Config c = new DB_Config();
        c.setId(1050);
        // Config row 1050 stores the current shelf id as an int, so the long id is narrowed.
        c.setParamInt((int) id);
        UtilDatabase u = new UtilDatabase(app);
        u.upd_Config01(u.getWritableDatabase(), c);
    }
}
