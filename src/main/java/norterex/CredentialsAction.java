package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.StartupSession;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.transport.URIish;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote > Credentials: asks for the user name and password of the server of the repository's
 * remote (the upstream's, else the first) and hands them to git's credential helper, which the
 * fetch, pull and push of the repository then use.
 */
final class CredentialsAction extends SelectionAction {
    private final AuthenticationDialogFactory dialogs;

    CredentialsAction(@NotNull AuthenticationDialogFactory dialogs, @NotNull ItemSelectionModel model, @NotNull ActionContext ctx,
                      @NotNull StartupSession.Credentials storedCredentials, @NotNull ServiceLocator services, @NotNull TreeModel treeModel,
                      @NotNull RefStore refStore) {
        super(model, ctx);
        this.dialogs = dialogs;
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return getServerUrl(model.requireSingleItem()) != null;
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return model.getSingleItem() != null;
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final RepoRoot repository = model.requireSingleItem();
        final URIish url = getServerUrl(repository);
        if (url == null) {
            return;
        }
        final String[] entered = dialogs.askCredentials(url.toString(), url.getUser(), ctx.getUiContext());
        if (entered == null) {
            return;
        }
        store(ctx, repository, url, entered[0], entered[1]);
    }

    /**
     * Hands the user name and password for the server of the URL to git's credential helper.
     */
    @NotNull
    static CompletableFuture<OperationResult> store(@NotNull ActionContext ctx, @NotNull GitEnvironment repository, @NotNull URIish url,
                                                    @NotNull String user, @NotNull String password) {
        return GitJob.submit(ctx.getJobRunner(), ctx.getUiContext(), repository, "Credentials", (git, env) -> {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            final int exitCode = env.getExecutor().execute("credential", repository.getPath(), out, err,
                    new ByteArrayInputStream(describe(url, user, password).getBytes(StandardCharsets.UTF_8)), false, null, null,
                    CommandObserver.DEFAULT, "approve");
            if (exitCode != 0) {
                throw new GitException("The credentials could not be stored.", err.toString(StandardCharsets.UTF_8));
            }
            return env.getRepository().getRepository().getConfig().getStringList("credential", null, "helper").length == 0
                    ? "Git has no credential helper configured (credential.helper), so it keeps no credentials." : null;
        });
    }

    /**
     * The credential description git reads on standard input.
     */
    @NotNull
    static String describe(@NotNull URIish url, @NotNull String user, @NotNull String password) {
        return "protocol=" + url.getScheme() + "\nhost=" + url.getHost() + (url.getPort() > 0 ? ":" + url.getPort() : "")
                + "\nusername=" + user + "\npassword=" + password + "\n\n";
    }

    /**
     * The remote the current branch tracks, else the first one; null for none.
     */
    @Nullable
    private static String getRemote(@NotNull GitEnvironment root) {
        final String[] upstream = RepositoryJobHandler.getUpstream(root);
        final List<String> remotes = RepositoryJobHandler.listRemotes(root);
        return upstream != null ? upstream[0] : remotes.isEmpty() ? null : remotes.get(0);
    }

    /**
     * The remote the branch tracks in the config, else the first one; null for none.
     */
    @Nullable
    private static String getRemote(@NotNull Config config, @Nullable String branch) {
        final String remote = branch != null ? config.getString("branch", branch, "remote") : null;
        final String merge = branch != null ? config.getString("branch", branch, "merge") : null;
        if (remote != null && merge != null && merge.startsWith("refs/heads/")) {
            return remote;
        }
        final List<String> remotes = new java.util.ArrayList<>(config.getSubsections("remote"));
        remotes.sort(null);
        return remotes.isEmpty() ? null : remotes.get(0);
    }

    /**
     * The URL of the server the remote is on; null for a local remote or none.
     */
    @Nullable
    static URIish getServerUrl(@NotNull GitEnvironment root) {
        // a window's repository answers from the config its last scan read, since this is asked on every change of the selection
        final Config scanned = root instanceof RepoRoot repository ? repository.getConfig() : null;
        final String remote = scanned != null ? getRemote(scanned, RepositoryJobHandler.scannedBranch((RepoRoot) root)) : getRemote(root);
        if (remote == null) {
            return null;
        }
        final String value = scanned != null ? scanned.getString("remote", remote, "url") : RepositoryJobHandler.getConfigString(root, "remote", remote, "url");
        try {
            final URIish url = value != null ? new URIish(value) : null;
            return url != null && url.getHost() != null && url.getScheme() != null && url.getScheme().startsWith("http") ? url : null;
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
