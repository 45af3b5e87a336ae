#!/usr/bin/env bash
# Runs both examples (the Android app and the Unity host, under Robolectric) against the stand-in
# server: starts it on a free local port, builds the SDK and runs the examples through the root
# pom's profile "examples" (no test runs), prints what they printed, then what the server was sent.
set -euo pipefail
cd "$(dirname "$0")/.."

records=target/examples-server
rm -rf "$records" && mkdir -p "$records"
java stubs/server/StandInServer.java 0 stubs/server "$records" >"$records/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  grep -q '^Stand-in server on' "$records/server.log" && break
  kill -0 $server 2>/dev/null || { cat "$records/server.log"; exit 1; }
  sleep 0.2
done
host=$(sed -n 's/^Stand-in server on \(http:[^,]*\),.*/\1/p' "$records/server.log")
[ -n "$host" ] || { echo "the stand-in server did not start"; cat "$records/server.log"; exit 1; }
echo "== stand-in server at $host"

mvn -B -ntp -q -Dstyle.color=never -Pexamples -Dstandin.host="$host" process-classes

echo "== what the stand-in server was asked and sent"
cat "$records/server.log"
for file in "$records"/*.jsonl; do
  if [ -e "$file" ]; then echo "recorded: $(wc -l <"$file") bodies in $file"; fi
done
