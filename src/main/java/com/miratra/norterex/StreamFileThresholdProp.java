/*
 * Declares the integer property core.jgit.streamFileThreshold, measured in megabytes, with default
 * 200. The annotation's min and max bound it to 50 through 20000, and its alternates field lists
 * two further spellings of the key, separated by a comma.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class StreamFileThresholdProp extends @QPropDescI(
        key = "core.jgit.streamFileThreshold",
        min = 50,
        max = 20000,
        def = 200,
        desc = "This option roughly specifies the maximum Git object size (in MB) to be loaded directly into memory. This helps to avoid out-of-memory-errors, but on the other hand certain operations may become extremely slow. This value may be used to tune performance, but it should be chosen with care!",
        alternates = "core.jgit.streamFileTreshold,core.jgit.stream-file-treshold") PropDescBaseInt {
    final NorteRexLauncher owner;

    StreamFileThresholdProp(NorteRexLauncher owner) {
        super();
        this.owner = owner;
    }
}
