#!/usr/bin/env bash
# Starts the stand-in console server (stubs/standin/ConsoleServer.java) in the working folder, with
# discord.com pointed at this machine and the stand-in webhook receiver's certificate trusted, as
# the tests have them. Builds the project first. Lines of the console language come from stdin.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
mvn -q -B -f "$top/pom.xml" compile </dev/null >&2
exec "$JAVA_HOME/bin/java" -Djdk.net.hosts.file="$top/stubs/hosts" \
  -Djavax.net.ssl.trustStore="$top/target/tls/truststore.p12" -Djavax.net.ssl.trustStorePassword=standin \
  -Dstandin.keystore="$top/target/tls/keystore.p12" \
  -cp "$top/target/classes:$(cat "$top/target/classpath.txt")" standin.ConsoleServer
