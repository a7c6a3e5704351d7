#!/usr/bin/env bash
# Makes the TLS files of the stand-in Discord webhook receiver, once, in the folder given:
# keystore.p12 (its key and a certificate for Discord's hosts, signed by itself) for the receiver,
# and truststore.p12 (that certificate alone) for the JVM that runs the plug-in.
set -euo pipefail
dir=$1
[ -f "$dir/truststore.p12" ] && exit 0
keytool=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
mkdir -p "$dir"
rm -f "$dir/keystore.p12" "$dir/receiver.crt"
"$keytool" -genkeypair -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass standin -alias receiver \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=discord.com" \
  -ext "san=dns:discord.com,dns:discordapp.com,dns:canary.discord.com,dns:ptb.discord.com" >/dev/null 2>&1
"$keytool" -exportcert -keystore "$dir/keystore.p12" -storepass standin -alias receiver -file "$dir/receiver.crt" >/dev/null 2>&1
"$keytool" -importcert -noprompt -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass standin \
  -alias receiver -file "$dir/receiver.crt" >/dev/null 2>&1
