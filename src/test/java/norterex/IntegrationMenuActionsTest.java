package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Refresh's listing of an account's repositories through each kind of provider's API on the
 * stand-in stubs/hosting_server.py (GitHub is listed by IntegrationMenuWindowTest), and the
 * server's refusal of a wrong token.
 */
class IntegrationMenuActionsTest {
    private HostingStandIn server;
    private String url;

    @BeforeEach
    void start() throws Exception {
        server = new HostingStandIn();
        url = server.base + "/";
    }

    @AfterEach
    void stop() {
        server.close();
    }

    @Test
    void listsTheRepositoriesOfEachKindOfAccount() throws Exception {
        for (String kind : List.of("gitlab", "bitbucket", "bitbucket-server")) {
            assertEquals(List.of("norterex/demo"), IntegrationMenuActions.repositories(ProjectInfo.create(kind, "http", "url=" + url + kind + ";token=stand-in-token")), kind);
        }
    }

    @Test
    void aWrongTokenGetsTheServersRefusal() {
        final GitException refusal = assertThrows(GitException.class,
                () -> IntegrationMenuActions.repositories(ProjectInfo.create("bitbucket-server", "http", "url=" + url + "bitbucket-server;token=wrong")));
        assertTrue(refusal.getMessage().contains("Authentication failed"), refusal.getMessage());
    }
}
