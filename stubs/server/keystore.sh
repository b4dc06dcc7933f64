#!/usr/bin/env bash
# Part of the stand-in for the app's backend server: makes its TLS certificate, once.
#   target/stub-keystore.p12    the server's key and self-signed certificate (CN=localhost,
#                               SAN dns:localhost, ip:127.0.0.1), read by stubs.server.BackendServer
#   target/stub-truststore.p12  that certificate as a trusted entry, for the JVM of the tests and of
#                               the start: -Djavax.net.ssl.trustStore=target/stub-truststore.p12
#                               -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
# Password of both: changeit. Files that exist are left as they are.
# Usage (from any folder): bash stubs/server/keystore.sh
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target
KEYSTORE=target/stub-keystore.p12
TRUSTSTORE=target/stub-truststore.p12
PASS=changeit
ALIAS=stub-backend

if [ ! -f "$KEYSTORE" ]; then
  keytool -genkeypair -alias "$ALIAS" -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASS" -keypass "$PASS" -noprompt
  rm -f "$TRUSTSTORE"
fi

if [ ! -f "$TRUSTSTORE" ]; then
  CERT=$(mktemp)
  trap 'rm -f "$CERT"' EXIT
  keytool -exportcert -rfc -alias "$ALIAS" -keystore "$KEYSTORE" -storetype PKCS12 -storepass "$PASS" -file "$CERT"
  keytool -importcert -alias "$ALIAS" -file "$CERT" \
    -storetype PKCS12 -keystore "$TRUSTSTORE" -storepass "$PASS" -noprompt
fi
