/*
 * Checks how DB's two downloaders handle sheets whose cells disagree with their rows. Each test
 * writes a small spreadsheet with JExcelAPI into a temporary folder and passes its file URI to
 * downloadPopo or downloadHospital in place of a web address. It then counts the rows that
 * getNameList and getHosInfo return. One test expects only the rows actually present to be stored.
 * The other expects a sheet that fails to parse to leave the earlier rows in place.
 */
package tw.lorvirel.popofinder;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A sheet with the given count cell and two rows from dataRow on, the second with lastId. */
    private String sheet(String count, int countRow, int dataRow, String lastId) throws Exception {
        File file = folder.newFile();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("s", 0);
        // The count cell sits in column 0. For example, sheet("9", 3, 6, "1") puts "9" in row 3
        // and data in rows 6 and 7.
        sheet.addCell(new Label(0, countRow, count));
        for (int row = dataRow; row < dataRow + 2; row++) {
            for (int column = 1; column <= 6; column++) {
                // Column 3 carries the id, "1" in the first data row and lastId in the second.
                // Every other column holds "x" plus the row number, such as "x6".
                String id = row == dataRow ? "1" : lastId;
                sheet.addCell(new Label(column, row, column == 3 ? id : "x" + row));
            }
        }
        workbook.write();
        workbook.close();
        // A file: URI is returned, so the downloader reads the local sheet through the same URL
        // path it uses for the web.
        return file.toURI().toString();
    }

    @Test
    public void countCellLargerThanTheSheetYieldsOnlyItsRows() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        // The count "9" promises nine rows, but only two exist, so the asserts below expect 2. The
        // two sheets put the count and the data on different rows.
        db.downloadPopo(sheet("9", 3, 6, "1"));
        db.downloadHospital(sheet("9", 6, 9, "1"));

        assertEquals(2, db.getNameList().getCount());
        assertEquals(2, db.getHosInfo().getCount());
        db.close();
    }

    @Test
    public void aSheetWithANonNumericCellKeepsTheOldRows() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        db.downloadPopo(sheet("9", 3, 6, "1"));
        db.downloadHospital(sheet("9", 6, 9, "1"));
        // A second id of "x" is not a number, and the empty count cell on the next line is not one
        // either. Neither download may replace the two rows loaded above.
        db.downloadPopo(sheet("9", 3, 6, "x"));
        db.downloadHospital(sheet("", 6, 9, "1"));

        assertEquals(2, db.getNameList().getCount());
        assertEquals(2, db.getHosInfo().getCount());
        db.close();
    }
}
