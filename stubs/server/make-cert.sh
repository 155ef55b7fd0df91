#!/bin/sh
# Makes target/server.jks (the server's key) and target/trust.jks (its certificate alone) for
# every host the hosts file maps, unless they exist.
set -e
out="$1"; hosts="$2"
[ -f "$out/trust.jks" ] && exit 0
mkdir -p "$out"
san=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$hosts")
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api.example" -ext "san=$san" -keystore "$out/server.jks" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$out/server.jks" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias server -file "$out/server.crt" -keystore "$out/trust.jks" -storepass changeit
