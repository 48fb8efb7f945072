#!/usr/bin/env bash
# Starts the HVMS stand-in server (stubs/server) and then the app under Robolectric (stubs/host).
# Usage: bash stubs/start.sh [FOLDER] [ACTIONS]   FOLDER defaults to target/www; ACTIONS: ok,feedback,crash
set -euo pipefail
cd "$(dirname "$0")/.."
folder=$(realpath "${1:-target/www}")
mkdir -p target/hvms "$folder"
keys=target/hvms/server.p12 trust=target/hvms/trust.p12 pass=changeit
if [ ! -f "$keys" ]; then
    keytool -genkeypair -alias hvms -keyalg RSA -validity 365 -dname CN=localhost -ext san=ip:127.0.0.1,dns:localhost \
        -storetype PKCS12 -keystore "$keys" -storepass $pass -keypass $pass
    keytool -exportcert -alias hvms -keystore "$keys" -storepass $pass -file target/hvms/server.cer
    keytool -importcert -noprompt -alias hvms -file target/hvms/server.cer -storetype PKCS12 -keystore "$trust" -storepass $pass
fi
port=$(sed -n 's/^hvms.url.port=//p' src/main/assets/config.properties)
java stubs/server/HvmsServer.java "$folder" "$port" "$keys" $pass > target/hvms/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do grep -q serving target/hvms/server.log && break; sleep 0.2; done
grep -q serving target/hvms/server.log || { cat target/hvms/server.log; exit 1; }
mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dtest.jvm.args="-Djavax.net.ssl.trustStore=$PWD/$trust -Djavax.net.ssl.trustStorePassword=$pass -Dhvms.actions=${2:-}" 2>&1 \
    | sed 's/\x1b\[[0-9;]*m//g' | grep -E '\[host\]|Tests run:|BUILD|ERROR'
echo "--- stand-in server output:"
cat target/hvms/server.log
