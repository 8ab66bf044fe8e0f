#!/bin/sh
# Stand-in for the desktop's opener (xdg-open) and terminal on a machine that has neither: it
# records what it was asked to open, one line per call, in the file named by NORTEREX_OPENED_LOG
# (default /tmp/norterex-opened.log): the path given, or the directory it was started in.
# Point the settings at it: norterex.desktop.opener=/path/to/stubs/desktop_open.sh
# (and norterex.desktop.terminal likewise).
log="${NORTEREX_OPENED_LOG:-/tmp/norterex-opened.log}"
if [ $# -gt 0 ]; then
  printf '%s\n' "$*" >> "$log"
else
  printf '%s\n' "$PWD" >> "$log"
fi
