package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The svn-remotes of a git-svn repository ({@code svn-remote.NAME.url} in the Git config) and
 * whether the repository is in compatibility mode (kept in the metadata).
 */
public final class RemoteList {
  private final List<RemoteSpec> entries = new ArrayList<>();
  private boolean compatibility;

  /** Reads the remotes from config and the mode from metadata. */
  public void load(@NotNull GitSvnRepository repository, @NotNull SvnConfig config, @NotNull Metadata metadata) {
    entries.clear();
    for (String name : config.getConfig().getSubsections("svn-remote")) {
      final String url = config.getString("svn-remote", name, "url");
      if (url != null) {
        entries.add(new RemoteSpec(name, SvnUrl.parse(url)));
      }
    }
    compatibility = metadata.isCompatibility();
  }

  /** Writes the remotes and the mode, then reads them back. */
  public void reload(@NotNull GitSvnRepository repository, @NotNull SvnConfig config, @NotNull Metadata metadata) {
    for (RemoteSpec remote : entries) {
      config.setString("svn-remote", remote.getName(), "url", remote.getUrl().toString());
    }
    config.save();
    if (metadata.isCompatibility() != compatibility) {
      metadata.setCompatibility(compatibility);
    }
    load(repository, config, metadata);
  }

  @NotNull
  public Collection<RemoteSpec> getEntries() {
    return Collections.unmodifiableList(entries);
  }

  /** The remotes by name. */
  @NotNull
  public Map<String, RemoteSpec> getNames() {
    final Map<String, RemoteSpec> names = new LinkedHashMap<>();
    for (RemoteSpec remote : entries) {
      names.put(remote.getName(), remote);
    }
    return names;
  }

  @Nullable
  public RemoteSpec findRemote(@NotNull String name) {
    return getNames().get(name);
  }

  public void add(@NotNull RemoteSpec remote) {
    entries.add(remote);
  }

  public boolean isCompatibility() {
    return compatibility;
  }

  public void setCompatibility(boolean compatibility) {
    this.compatibility = compatibility;
  }
}
