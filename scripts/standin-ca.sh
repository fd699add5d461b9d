#!/usr/bin/env bash
# Makes the run's CA for the stand-in server (stubs/server): target/standin-ca.p12 holds its key,
# target/standin-trust.p12 only its certificate as a trusted entry (the tests' javax.net.ssl.trustStore).
set -euo pipefail
ca=target/standin-ca.p12 trust=target/standin-trust.p12
[ -f "$ca" ] && [ -f "$trust" ] && exit 0
rm -f "$ca" "$trust" target/standin-ca.crt
keytool -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in server CA" \
  -ext bc:c -ext ku:c=keyCertSign,cRLSign -keystore "$ca" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias ca -keystore "$ca" -storetype PKCS12 -storepass standin -file target/standin-ca.crt
keytool -importcert -noprompt -alias ca -file target/standin-ca.crt -keystore "$trust" -storetype PKCS12 -storepass standin
