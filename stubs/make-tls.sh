#!/bin/bash
# Stand-in TLS for the API stand-in (stubs/api): a self-signed certificate for the app's API hosts
# and graph.facebook.com, and a trust store holding it, for the JVM that runs the app. Idempotent.
# The hosts file that points these names at this machine is stubs/hosts.
# usage: make-tls.sh <outdir>
set -euo pipefail
out=$1; mkdir -p "$out"
if [ ! -f "$out/server.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=dev.app.example" -ext "SAN=dns:dev.app.example,dns:app.example,dns:graph.facebook.com" \
    -storetype PKCS12 -keystore "$out/server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias server -keystore "$out/server.p12" -storepass changeit -rfc -file "$out/server.crt"
  keytool -importcert -noprompt -alias server -file "$out/server.crt" \
    -storetype PKCS12 -keystore "$out/truststore.p12" -storepass changeit
fi
