/*
 * Holds selected file entries and a map of focus files, all belonging to one repository. The
 * constructor checks this before copying both collections.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileSelection
{
    @NotNull
    final List entries;
    @Nullable
    final GitEnvironment repository;
    @NotNull
    final Map entryMap;

    public static FileSelection empty(@Nullable GitEnvironment repository)
    {
        // Has no entries, so the repository checks pass for any repository, null included.
        return new FileSelection(repository, Collections.emptyList(), Collections.emptyMap());
    }

    public FileSelection(@Nullable GitEnvironment repository, @NotNull List entries, @NotNull Map entryMap)
    {
        for (FileEntry entry : (List<FileEntry>) entries)
        {
            // An entry passes when it holds the same repository object or ClientRequest.matches
            // accepts the pair.
            Assertions.check(entry.getRepository() == repository
                    || ClientRequest.matches(repository, entry.getRepository()));
        }

        for (final Object o : entryMap.values())
        {
            // Every map value must be a FocusFile, and any other type fails this cast.
            final FocusFile ref = (FocusFile) o;
            Assertions.check(ref.getRepository() == repository
                    || ClientRequest.matches(repository, ref.getRepository()));
        }

        this.repository = repository;
        this.entries = new ArrayList(entries);
        this.entryMap = new HashMap(entryMap);
    }
}
