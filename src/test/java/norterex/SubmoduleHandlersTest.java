/*
 * Runs the submodule jobs in one sequence on a temporary repository, each step relying on the
 * state the one before leaves. The library repository is only the clone source, and its a.txt
 * holds "base", which the Check Out and Reset assertions read back. Add creates lib and the commit
 * records it in HEAD. Unregister then removes the working files, Init writes the URL back to
 * config, Check Out restores the files, Reset undoes a local edit, and the remover clears the
 * listing, the .git/modules directory and the .gitmodules entry.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Submodules menu's handlers add a local repository as a submodule, unregister, initialize,
 * check out, sync, reset, update and remove it.
 */
class SubmoduleHandlersTest {
    @TempDir
    Path tmp;

    @Test
    void addUnregisterInitCheckOutResetAndRemove() throws Exception {
        // git refuses local clones of submodules unless the file transport is allowed.
        final Map<String, String> allowFile = Map.of("GIT_CONFIG_COUNT", "1", "GIT_CONFIG_KEY_0", "protocol.file.allow", "GIT_CONFIG_VALUE_0", "always");
        final JobTestRepo library = new JobTestRepo(tmp.resolve("library"));
        // The file-transport setting goes only to the repository whose jobs clone the library.
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"), allowFile);
        final ActionContext context = new HandlerTestContext(repo);

        repo.run(SubmoduleAddHandler.createJob(repo.root, library.dir.toString(), "lib"), "Add");
        assertEquals(List.of("lib"), RepositoryJobHandler.listSubmodules(repo.root));
        // The added submodule is committed, so the commands below act on a recorded gitlink.
        repo.git("commit", "-q", "-m", "lib");

        repo.run(SubmoduleCommandHandler.createJob(repo.root, "Unregister", "lib", SubmoduleUnregisterHandler.ARGUMENTS), "Unregister");
        assertFalse(Files.exists(repo.dir.resolve("lib/a.txt")));
        repo.run(SubmoduleCommandHandler.createJob(repo.root, "Init", "lib", SubmoduleInitHandler.ARGUMENTS), "Init");
        assertEquals(library.dir.toString(), repo.git("config", "submodule.lib.url"));
        repo.run(SubmoduleCommandHandler.createJob(repo.root, "Check Out", "lib", SubmoduleCheckoutHandler.ARGUMENTS), "Check Out");
        assertEquals("base", Files.readString(repo.dir.resolve("lib/a.txt")).trim());

        repo.run(SubmoduleCommandHandler.createJob(repo.root, "Sync", "lib", SubmoduleSyncHandler.ARGUMENTS), "Sync");
        // Sync has no check of its own; this edit gives Reset a change to undo.
        Files.writeString(repo.dir.resolve("lib/a.txt"), "changed\n");
        repo.run(SubmoduleCommandHandler.createJob(repo.root, "Reset", "lib", SubmoduleResetHandler.ARGUMENTS), "Reset");
        assertEquals("base", Files.readString(repo.dir.resolve("lib/a.txt")).trim());
        // Update takes only the root, not a submodule name like the command jobs above.
        repo.run(SubmoduleUpdater.createJob(repo.root), "Update");

        // Called directly rather than through repo.run, so it finishes before the assertions
        // below.
        new SubmoduleRemover(null, null, context).remove(repo.root, "lib");
        assertTrue(RepositoryJobHandler.listSubmodules(repo.root).isEmpty());
        assertFalse(Files.exists(repo.dir.resolve(".git/modules/lib")));
        assertFalse(Files.readString(repo.dir.resolve(".gitmodules")).contains("lib"));
    }
}
