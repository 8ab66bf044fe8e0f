/*
 * Callback that receives one file system path per call.
 */
package norterex;

import java.nio.file.Path;

public interface PathConsumer {
	void accept(Path path);
}
