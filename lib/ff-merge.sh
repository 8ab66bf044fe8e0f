#!/bin/sh
# Tools > Fast-Forward Merge: ff-merge.sh HEAD fast-forwards the branch HEAD, checked out in the
# repository (the working directory it is started in), to its upstream; when it cannot, git says
# why (no upstream, or the branches have diverged) and the exit code is not 0.
exec git merge --ff-only "$1@{upstream}"
