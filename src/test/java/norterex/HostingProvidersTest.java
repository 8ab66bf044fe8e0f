package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The accounts of hosting-providers.yml: the type defaults to the entry's name, the parameters are
 * read as key=value pairs, and an entry of an unknown type or protocol is left out.
 */
class HostingProvidersTest {
    @Test
    void readsTheAccountsAndLeavesOutInvalidEntries() {
        final HostingProviders providers = new HostingProviders(List.of(
                new ConfigEntry(Map.of("name", "github", "protocol", "http", "params", "url=http://localhost:8769/github;token=t")),
                new ConfigEntry(Map.of("name", "work", "type", "bitbucket-server", "label", "Work")),
                new ConfigEntry(Map.of("name", "sourceforge")),
                new ConfigEntry(Map.of("name", "gitlab", "protocol", "ftp"))));

        final List<ProjectSpec> projects = providers.getProjects();

        assertEquals(List.of("github", "work"), projects.stream().map(ProjectSpec::getName).toList());
        assertEquals("http://localhost:8769/github", projects.get(0).getInfo().getParameter("url"));
        assertEquals("bitbucket-server", projects.get(1).getInfo().getType());
        assertEquals("https", projects.get(1).getInfo().getProtocol());
    }
}
