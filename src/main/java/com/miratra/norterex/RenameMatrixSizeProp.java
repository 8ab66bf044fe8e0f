/*
 * Declares the integer property core.jgit.rename.maxMatrixSize with default 100000000 through the
 * annotation on its base type. It sets no bounds and no alternate keys.
 */
package com.miratra.norterex;

import com.miratra.q.core.prop.PropDescBaseInt;
import com.miratra.q.core.prop.QPropDescI;

class RenameMatrixSizeProp extends @QPropDescI(
        key = "core.jgit.rename.maxMatrixSize",
        def = 100000000,
        desc = "Under certain circumstances an expensive rename detection matrix has to be built which is limited in size by this system property."
) PropDescBaseInt {
    final NorteRexLauncher owner;

    RenameMatrixSizeProp(NorteRexLauncher owner) {
        super();
        this.owner = owner;
    }
}
