/*
 * Loads key binding settings from accelerators.yml in the given directory and exposes them as
 * named groups, one per view or editor, plus one completion key stroke. Each group is built by
 * AcceleratorGroup.create from two names and the root node that the YamlConfigFile superclass
 * reads from the file. The getters only return these instances, which are all created once during
 * construction.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.AcceleratorConfig;
import norterex.Accelerator;
import norterex.AcceleratorSet;
import norterex.AcceleratorGroup;
import norterex.DefaultKeyStrokes;
import norterex.YamlConfigFile;
import norterex.DataAccess;

public final class Accelerators extends YamlConfigFile implements AcceleratorSource, AcceleratorConfig {
    private final AcceleratorGroup compareGroup;
    private final AcceleratorGroup conflictSolverGroup;
    private final AcceleratorGroup workingTreeGroup;
    /**
     * Field initializers run after the superclass constructor returns and before the constructor
     * body, so root is already set here, and these two groups exist before the ones assigned in
     * the body.
     */
    private final AcceleratorGroup gitAnnotateGroup = AcceleratorGroup.create("gitAnnotate", "annotateGit", root);
    private final AcceleratorGroup fileEditorGroup;
    private final AcceleratorGroup indexEditorGroup;
    private final AcceleratorGroup logGitGroup;
    private final AcceleratorGroup deepGitGroup;
    private final AcceleratorGroup hgAnnotateGroup = AcceleratorGroup.create("hgAnnotate", "annotateHg", root);
    private final AcceleratorGroup hgLogGroup;
    private final Accelerator completionKeyStroke;

    @NotNull
    public static Accelerators load(@NotNull Path snapshotsDirectory, @NotNull DataAccess dataAccess, @NotNull Set snapshotDiffPrinters) {
        return new Accelerators(snapshotsDirectory.resolve("accelerators.yml"), dataAccess, snapshotDiffPrinters);
    }

    private Accelerators(@NotNull Path configFile, DataAccess dataAccess, @NotNull Set snapshotDiffPrinters) {
        super(configFile, dataAccess, snapshotDiffPrinters);
        this.compareGroup = AcceleratorGroup.create("compareAccelerators", "compare", super.root);
        this.conflictSolverGroup = AcceleratorGroup.create("conflictSolverAccelerators", "conflictSolver", super.root);
        this.deepGitGroup = AcceleratorGroup.create("deepGitAccelerators", "deepGit", super.root);
        this.fileEditorGroup = AcceleratorGroup.create("fileEditor", "fileEditor", super.root);
        this.indexEditorGroup = AcceleratorGroup.create("indexEditorAccelerators", "indexEditor", super.root);
        this.logGitGroup = AcceleratorGroup.create("logAccelerators", "logGit", super.root);
        this.hgLogGroup = AcceleratorGroup.create("hgLog", "logHg", super.root);
        this.workingTreeGroup = AcceleratorGroup.create("project", "workingTree", super.root);
        // A null from Accelerator.load means no stored key stroke; the built-in default is then
        // used and also written into the root under the same key, so the tree holds an explicit
        // value after the first load.
        Accelerator completionKeyStroke = Accelerator.load("completionKeyStroke", super.root);
        if (completionKeyStroke == null) {
            completionKeyStroke = DefaultKeyStrokes.COMPLETION;
            Accelerator.store("completionKeyStroke", completionKeyStroke, super.root);
        }

        this.completionKeyStroke = completionKeyStroke;
    }

    @Override
    @NotNull
    public AcceleratorSet getCompare() {
        return this.compareGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getConflictSolver() {
        return this.conflictSolverGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getLogGit() {
        return this.logGitGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getGitAnnotate() {
        return this.gitAnnotateGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getDeepGit() {
        return this.deepGitGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getFileEditor() {
        return this.fileEditorGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getIndexEditor() {
        return this.indexEditorGroup;
    }

    @NotNull
    public AcceleratorSet getHgAnnotate() {
        return this.hgAnnotateGroup;
    }

    @Override
    @NotNull
    public AcceleratorSet getHgLog() {
        return this.hgLogGroup;
    }

    @NotNull
    public AcceleratorSet getWorkingTree() {
        return this.workingTreeGroup;
    }

    @NotNull
    public Accelerator getCompletionKeyStroke() {
        return this.completionKeyStroke;
    }
}
