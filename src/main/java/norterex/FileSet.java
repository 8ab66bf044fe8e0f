package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The files an action runs on, as items of their repository (the way the file jobs take them).
 */
public final class FileSet {
  private final List<RepoPathItem> files;

  public FileSet(@NotNull List<RepoPathItem> files) {
    this.files = Collections.unmodifiableList(new ArrayList<>(files));
  }

  @NotNull
  public List<RepoPathItem> getFiles() {
    return files;
  }

  public boolean isEmpty() {
    return files.isEmpty();
  }

  @Override
  public String toString() {
    return files.toString();
  }
}
