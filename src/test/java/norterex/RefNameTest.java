package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RefNameTest {

    @Test
    void kindsAndShortNames() {
        final RefName local = RefName.branch("feature/x");
        assertEquals("refs/heads/feature/x", local.getFullName());
        assertEquals("feature/x", local.getShortName());
        assertTrue(local.isLocalBranch());
        assertTrue(local.hasUpstream());
        assertFalse(local.isRemote(true));

        final RefName remote = RefName.remoteBranch("origin", "feature/x");
        assertEquals("origin/feature/x", remote.getShortName());
        assertEquals("feature/x", remote.getBranchName());
        assertEquals(new RemoteName("origin"), remote.getRemote());
        assertTrue(remote.isRemoteBranch(false));
        assertEquals(local, RefName.ofPath(remote.getBranchName()));

        final RefName tag = RefName.parse("refs/tags/v1.0");
        assertTrue(tag.isTag());
        assertEquals("v1.0", tag.getShortName());
        assertFalse(tag.isBranch());

        assertTrue(RefName.parse("HEAD").isHead());
        assertTrue(RefName.of("refs/notes/commits").isOther());
    }

    @Test
    void remoteRefWithoutRemotePartIsSvnRef() {
        final RefName trunk = RefName.parse("refs/remotes/trunk");
        assertTrue(trunk.isSvnRef());
        assertNull(trunk.getRemote());
        assertTrue(trunk.isRemote(true));
        assertFalse(trunk.isRemote(false));
    }

    @Test
    void internalRefsAreIgnoredAndNamesValidated() {
        assertTrue(RefName.isIgnored(RefName.of("refs/meta/norterex/reviews")));
        assertFalse(RefName.isIgnored(RefName.branch("main")));
        assertTrue(RefName.isValid("refs/heads/main"));
        assertFalse(RefName.isValid("refs/heads/a..b"));
    }
}
