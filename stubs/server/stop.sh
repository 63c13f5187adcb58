#!/bin/bash
# Stops the server start.sh started (the pid in work/server.pid), if it still runs.
cd "$(dirname "$0")"
[ -f work/server.pid ] || exit 0
pid="$(cat work/server.pid)"
if kill -0 "$pid" 2>/dev/null && grep -q server.py "/proc/$pid/cmdline" 2>/dev/null; then
  kill "$pid" && echo "stop: stopped the stand-in server (pid $pid)"
fi
rm -f work/server.pid
