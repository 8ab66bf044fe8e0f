/*
 * Extends the shared accelerator contract with five more getters, each returning a non-null key
 * binding set for one Git view or editor.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AcceleratorSet;
import norterex.CommonAccelerators;

public interface AcceleratorSource extends CommonAccelerators {
    @NotNull
    AcceleratorSet getGitAnnotate();

    @NotNull
    AcceleratorSet getLogGit();

    @NotNull
    AcceleratorSet getIndexEditor();

    @NotNull
    AcceleratorSet getDeepGit();

    @NotNull
    AcceleratorSet getFileEditor();
}
