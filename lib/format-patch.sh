#!/bin/sh
# Tools > Format Patch: format-patch.sh LIMIT HEAD COMMIT writes the patches of the commits
# LIMIT..COMMIT with git format-patch into the repository (the working directory it is started
# in) and prints their names. HEAD, the current branch, is not needed for that.
exec git format-patch "$1..$3"
