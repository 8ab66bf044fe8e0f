/*
 * Declares the integer property core.jgit.similarityFileSizeLimit, measured in bytes, with default
 * 1000000 and one hyphenated alternate key. The annotation on the base type carries all of this
 * data, and the class only stores its launcher.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class SimilarityFileSizeLimitProp extends @QPropDescI(
        key = "core.jgit.similarityFileSizeLimit",
        def = 1000000,
        desc = "The detection of renamed files is by default disabled for very large files. Use this option to adjust when a file is considered 'large'. The value should be given in bytes.",
        alternates = "core.jgit.similarity-file-size-limit") PropDescBaseInt {
    final NorteRexLauncher owner;

    SimilarityFileSizeLimitProp(NorteRexLauncher owner) {
        super();
        this.owner = owner;
    }
}
