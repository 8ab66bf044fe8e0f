package norterex;

import com.miratra.io.CharsetInfoProvider;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the document a side of a diff is read into and written back from: it picks the encoding.
 */
@FunctionalInterface
public interface StreamFactory {

    @NotNull
    CharsetInfoProvider createDocument(@NotNull Labelled location, boolean autoDetect);
}
