#!/usr/bin/env bash
# Runs the given command with the backend stand-in (stubs/server/Backend.java) up on 127.0.0.1:443,
# then stops it; exits with the command's status. Its log is stubs/.run/backend.log.
set -u
cd "$(dirname "$0")/.."
gson="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$gson" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.10.1 >/dev/null
mkdir -p stubs/.run
java -cp "$gson" stubs/server/Backend.java stubs > stubs/.run/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null; wait $backend 2>/dev/null' EXIT
for _ in $(seq 1 120); do
  grep -q "backend up" stubs/.run/backend.log && break
  kill -0 $backend 2>/dev/null || { cat stubs/.run/backend.log; exit 1; }
  sleep 0.5
done
"$@"
