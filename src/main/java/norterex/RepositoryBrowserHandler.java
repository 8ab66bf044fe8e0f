package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Repository Browser of a repository window: opens the web page of the selected repository's
 * origin (or first) remote in the browser.
 */
final class RepositoryBrowserHandler implements SelectionActionHandler {
    private final AppFrame frame;

    RepositoryBrowserHandler(@NotNull AppFrame frame, @NotNull ActionContext context, @NotNull HostingProviders hosting) {
        this.frame = frame;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return selection.getSingleItem() != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final Path repository = selection.requireSingleItem().getPath();
        String page = null;
        try {
            page = getWebPage(repository);
        } catch (IOException e) {
            // reported below as a repository without a web page
        }
        if (page == null) {
            MessageDialogs.showMessage("repositoryBrowser", "Repository Browser", repository + " has no remote with a web page.", null, false, frame.getUiContext());
            return;
        }
        DesktopIntegration.openUrl(page);
    }

    /**
     * The web page of the origin remote (else the first remote); null when the repository has no
     * remote on a web server.
     */
    @Nullable
    static String getWebPage(@NotNull Path repository) throws IOException {
        try (Repository git = new FileRepositoryBuilder().findGitDir(repository.toFile()).build()) {
            String url = git.getConfig().getString("remote", "origin", "url");
            for (String remote : git.getRemoteNames()) {
                url = url != null ? url : git.getConfig().getString("remote", remote, "url");
            }
            return url != null ? toWebPage(url) : null;
        }
    }

    /**
     * The https page of a remote URL (https://host/path, ssh://user@host/path or user@host:path,
     * without ".git"); null for local and other remotes.
     */
    @Nullable
    static String toWebPage(@NotNull String url) {
        String page;
        if (url.startsWith("https://") || url.startsWith("http://")) {
            page = url.replaceFirst("//[^/@]*@", "//");
        } else if (url.startsWith("ssh://")) {
            page = "https://" + url.substring("ssh://".length()).replaceFirst("^[^@/]*@", "").replaceFirst(":\\d+/", "/");
        } else if (url.matches("[^/@:]+@[^/:]+:.+")) {
            page = "https://" + url.substring(url.indexOf('@') + 1).replaceFirst(":", "/");
        } else {
            return null;
        }
        return page.endsWith(".git") ? page.substring(0, page.length() - 4) : page;
    }
}
