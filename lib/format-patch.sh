#!/bin/sh
# Tools > Format Patch: format-patch.sh LIMIT HEAD COMMIT writes the patches of the commits
# LIMIT..COMMIT with git format-patch into the repository (the working directory it is started
# in) and prints their names. HEAD, the current branch, is not needed for that. On a first
# commit LIMIT (COMMIT^) does not exist: the commits from the root up to COMMIT are written.
git rev-parse -q --verify "$1" >/dev/null || exec git format-patch --root "$3"
exec git format-patch "$1..$3"
