/*
 * Runs the privilege examples in sequence against WebApiStandIn, on a fresh controller for each
 * test, so privileges written in one test never show up in another.
 */
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PrivilegesTest {
    @BeforeEach
    void newController() throws Exception {
        Examples.newController();
    }

    @Test
    void addQueryDeleteThenQueryFailsWithItsReason() throws Exception {
        assertTrue(Examples.run(http_5cAddEditOnePrivilege::main).contains("AddEditPrivilege  Success."));
        assertTrue(Examples.run(http_5dQueryPrivilege::main).contains("QueryPrivilege  Success."));
        assertTrue(Examples.run(http_5dDeletePrivilege::main).contains("DeletePrivilege  Success."));
        String query = Examples.run(http_5dQueryPrivilege::main);
        // Once the card is deleted, QueryPrivilege matches no card, so the server answers Success
        // false with a Reason, which the example logs.
        assertTrue(query.contains("QueryPrivilege  Failed...") && query.contains("Reason: "), query);
    }

    @Test
    void uploadAllThenDownloadShowsTheLastCard() throws Exception {
        assertTrue(Examples.run(http_5aUploadAllPrivileges10k::main).contains("UploadAllPrivileges  Success."));
        String download = Examples.run(http_6DownloadPrivileges::main);
        assertTrue(download.contains("TotalOfPrivileges: 10000"));
        assertTrue(download.contains("NumberOfPrivilegesDownloaded: 10000"));
        // Privileges are kept in card-number order, so the last CardNO logged is the highest
        // uploaded card, 1240000.
        assertTrue(download.substring(download.lastIndexOf("{\"CardNO\":")).startsWith("{\"CardNO\":[1240000]"));
    }

    @Test
    void downloadWithNoPrivileges() throws Exception {
        // A new controller holds no privileges, so the total is 0.
        assertTrue(Examples.run(http_6DownloadPrivileges::main).contains("TotalOfPrivileges: 0"));
    }
}
