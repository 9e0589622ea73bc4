#!/usr/bin/env bash
# Brings up the app's backend on this machine (a stand-in for its original hosted one): installs
# what the build and the backend need when it is missing (aapt, android-framework-res,
# PostgreSQL, npm packages), starts PostgreSQL and the Parse Server on a fresh database, and
# seeds it. "start.sh stop" stops what it started.
set -euo pipefail
cd "$(dirname "$0")"

stop_server() {
  if [ -f server.pid ]; then
    kill "$(cat server.pid)" 2>/dev/null || true
    rm -f server.pid
  fi
}

if [ "${1:-}" = stop ]; then
  stop_server
  if [ -f postgres.started ]; then
    pg_ctlcluster 15 main stop
    rm -f postgres.started
  fi
  exit 0
fi

missing=
command -v aapt >/dev/null || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
[ -x /usr/lib/postgresql/15/bin/postgres ] || missing="$missing postgresql-15"
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi
[ -d node_modules ] || npm ci --no-audit --no-fund

pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
if ! pg_lsclusters -h | grep -q '^15 *main .*online'; then
  pg_ctlcluster 15 main start
  touch postgres.started
fi

stop_server
runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 <<'SQL'
SELECT 'CREATE ROLE agent LOGIN PASSWORD ''agent''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'agent')\gexec
DROP DATABASE IF EXISTS agent;
CREATE DATABASE agent OWNER agent;
SQL

rm -rf files
nohup node index.js > server.log 2>&1 &
echo $! > server.pid
for _ in $(seq 60); do
  curl -sf http://localhost:1337/parse/health > /dev/null && break
  sleep 1
done
node seed.js
