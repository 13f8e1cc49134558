/*
 * Uploads time profiles and holidays to a fresh controller on WebApiStandIn and checks the
 * replies; uploaded time profiles are downloaded again and checked.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeProfilesAndHolidaysTest {
    @BeforeEach
    void newController() throws Exception {
        Examples.newController();
    }

    @Test
    void uploadedTimeProfilesDownloadAgain() throws Exception {
        assertTrue(Examples.run(http_7aUploadAllTimeProfilesTest10Unit::main).contains("UploadAllTimeProfiles  Success."));
        String download = Examples.run(http_7cDownloadTimeProfiles::main);
        assertTrue(download.contains("NumberOfTimeProfilesDownloaded: 10"));
        // Profile 11 must come back as uploaded; the server accepts only IDs from 2 to 254.
        assertTrue(download.contains("{\"TimeProfileID\":11,"));
    }

    @Test
    void uploadHolidays() throws Exception {
        assertTrue(Examples.run(http_7dUploadHolidaysControl::main).contains("UploadHolidayControl  Success."));
    }
}
