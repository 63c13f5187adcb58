#!/usr/bin/env bash
# Starts Mover under Robolectric (see README): builds, starts the stand-in server, then runs the
# app reading commands from standard input. Extra arguments are passed to the JVM.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null
# The stand-in server is stopped at the end only when this run started it.
if bash stubs/server/start.sh | tee /dev/stderr | grep "server up" >/dev/null; then
    trap 'bash stubs/server/stop.sh >/dev/null' EXIT
fi
java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -Djdk.net.hosts.file=stubs/server/hosts \
    -Djavax.net.ssl.trustStore=stubs/server/work/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
    "$@" -cp "target/test-classes:target/classes:target/androidx-monitor/classes.jar:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore start.MoverStart
