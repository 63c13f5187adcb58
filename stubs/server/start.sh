#!/bin/bash
# Starts the stand-in server (server.py) in the background unless something already listens on
# 127.0.0.1:443; its pid goes to work/server.pid (stop.sh stops it). Waits until it answers.
set -euo pipefail
cd "$(dirname "$0")"
bash gen-cert.sh
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if listening 443; then
  echo "start: something already listens on 443; not starting another server"
  exit 0
fi
nohup python3 server.py >/dev/null 2>>work/server.err &
echo $! > work/server.pid
for _ in $(seq 50); do
  if listening 443 && listening 80; then
    echo "start: stand-in server up (pid $(cat work/server.pid)), log in $PWD/work/server.log"
    exit 0
  fi
  kill -0 "$(cat work/server.pid)" 2>/dev/null || break
  sleep 0.2
done
echo "start: the server did not come up; see $PWD/work/server.err" >&2
exit 1
