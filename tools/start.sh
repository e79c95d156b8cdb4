#!/usr/bin/env bash
# Starts the stand-in API server (stubs/) with stubs/data.json on 127.0.0.1, then runs
# MainActivity under Robolectric against it: saves target/start.png and prints the screen's texts.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp)
python3 stubs/api_server.py stubs/data.json > "$out" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening "$out" && break; sleep 0.1; done
export VRCM_API_URL=$(sed -n 's/^listening on //p' "$out")
echo "stand-in: $VRCM_API_URL"
mvn -B -ntp -q test -Dtest=StartShot -Dsurefire.failIfNoSpecifiedTests=false | grep -E '^(screen text|screenshot):'
