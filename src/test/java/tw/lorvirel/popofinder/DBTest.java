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

    /** A sheet whose count cell says 9 but that holds two rows from dataRow on. */
    private String sheetCountingNine(int countRow, int dataRow) throws Exception {
        File file = folder.newFile();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("s", 0);
        sheet.addCell(new Label(0, countRow, "9"));
        for (int row = dataRow; row < dataRow + 2; row++) {
            for (int column = 1; column <= 6; column++) {
                sheet.addCell(new Label(column, row, column == 3 ? "1" : "x" + row));
            }
        }
        workbook.write();
        workbook.close();
        return file.toURI().toString();
    }

    @Test
    public void countCellLargerThanTheSheetYieldsOnlyItsRows() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication()).open();
        db.downloadPopo(sheetCountingNine(3, 6));
        db.downloadHospital(sheetCountingNine(6, 9));

        assertEquals(2, db.getNameList().getCount());
        assertEquals(2, db.getHosInfo().getCount());
        db.close();
    }
}
