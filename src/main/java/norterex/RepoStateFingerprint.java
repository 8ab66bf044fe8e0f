/*
 * Fingerprints a repository's git directory by hashing the path and contents of every listed file
 * into one digest. Two fingerprints are equal, and hash alike, exactly when their digest bytes
 * match.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import com.miratra.common.io.FileWalker;
import com.miratra.io.IoUtil;
import org.eclipse.jgit.lib.Constants;

public class RepoStateFingerprint {
  private final byte[] digest;

  public static RepoStateFingerprint fingerprintOf(RepoConfig repo) {
    Path directory = repo.getGitDir();
    List<Path> files = FileWalker.listFiles(directory);
    Path fetchHeadFile = directory.resolve("FETCH_HEAD");
    MessageDigest messageDigest = Constants.newMessageDigest();
    // Files are hashed in list order, so the same files in a different order produce a different
    // digest.
    for (Path file : files) {
      // FETCH_HEAD's path is still hashed, so creating or deleting it changes the fingerprint,
      // while edits to its contents do not.
      messageDigest.update(IoUtil.toPathString(file).getBytes());
      if (file.equals(fetchHeadFile))
        continue;
      try {
        messageDigest.update(Files.readAllBytes(file));
      } catch (IOException e) {
        // One unreadable file aborts the whole fingerprint.
        throw new UncheckedIOException(e);
      }
    }
    return new RepoStateFingerprint(messageDigest.digest());
  }

  private RepoStateFingerprint(byte[] digest) {
    this.digest = digest;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass())
      return false;
    RepoStateFingerprint fingerprint = (RepoStateFingerprint) obj;
    return Arrays.equals(digest, fingerprint.digest);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(digest);
  }
}
