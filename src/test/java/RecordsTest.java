/*
 * Runs the record examples against swipes made directly on WebApiStandIn for a fresh controller
 * each test. Downloading confirms what it got, a second download then finds nothing new, and
 * restoring makes every record downloadable again.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecordsTest {
    private WebApiStandIn standIn;

    @BeforeEach
    void newController() throws Exception {
        standIn = Examples.newController();
    }

    private void swipes(int count) {
        for (int i = 0; i < count; i++) {
            standIn.swipe(AcsWebapi.testControllerSN, 5000 + i, 1, "In");
        }
    }

    @Test
    void downloadsInBatchesConfirmsAndFindsAllAgainAfterRestore() throws Exception {
        // 1005 swipes on a new controller give records numbered 1 to 1005.
        swipes(1005);
        String download = Examples.run(http_3aDownloadRecords::main);
        assertTrue(download.contains("NumberOfRecords= 1005, IndexOfTheLastRecord = 1005"), download);
        // The count of GetSwipeNumber members is one less than the number of split pieces; two
        // means the records came in two batches.
        assertEquals(2, download.split("\"GetSwipeNumber\"").length - 1);
        assertTrue(download.contains("Download, Confirm the Downloaded Records  Success."));
        // The log shows records 986 and 1005 but not 985, so only the last twenty records are
        // printed.
        assertTrue(download.contains("\nIndex = 986,") && download.contains("\nIndex = 1005,"));
        assertFalse(download.contains("\nIndex = 985,"));

        // After the confirmation the confirmed point is 1005, so a download that starts from it
        // finds no records.
        assertTrue(Examples.run(http_3aDownloadRecords::main).contains("NumberOfRecords= 0,"));

        assertTrue(Examples.run(http_3bRestoreTheDownloadedRecords::main).contains("Restore Swipes  Success."));
        // Restoring moves the confirmed point back, so all 1005 records can be downloaded again.
        assertTrue(Examples.run(http_3aDownloadRecords::main).contains("NumberOfRecords= 1005,"));
    }

    @Test
    void countsAllOfTodaysRecords() throws Exception {
        swipes(3);
        String download = Examples.run(http_3cDownloadRecordsByTime::main);
        // All three swipes carry today's time, so a download limited to today counts every one of
        // them.
        assertTrue(download.contains("NumberOfRecords= 3, IndexOfTheLastRecord = 3"), download);
    }
}
