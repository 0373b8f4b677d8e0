#!/usr/bin/env bash
# Builds the app and runs its tests under Robolectric (arguments go on to Maven). The game and
# drawing servers' stand-in (stubs/server) runs on 127.0.0.1:443 meanwhile, under a key made here
# for both server names; the test JVM trusts it and finds it through stubs/hosts (see pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
keys=target/stand-in
if [ ! -f "$keys/trust.p12" ]; then
  mkdir -p "$keys"
  rm -f "$keys/keys.p12"
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=game-server.example -ext SAN=dns:game-server.example,dns:drawing-app.example \
    -keystore "$keys/keys.p12" -storetype PKCS12 -storepass stand-in
  keytool -exportcert -alias stand-in -keystore "$keys/keys.p12" -storepass stand-in -file "$keys/stand-in.cer"
  keytool -importcert -noprompt -alias stand-in -file "$keys/stand-in.cer" \
    -keystore "$keys/trust.p12" -storetype PKCS12 -storepass stand-in
fi

java stubs/server/StandInServer.java "$keys/keys.p12" stand-in 443 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 120); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $server 2>/dev/null || { echo "the server stand-in did not start"; exit 1; }
  sleep 0.5
done

mvn -B test "$@"
