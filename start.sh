#!/bin/bash
# README's start command: builds, then runs the app under Robolectric, its host here (AppStart in the test
# sources): the app-server stand-in on port $PORT (default 8080), the launcher, then one bridge call per line
# of standard input. java runs outside Maven so that it has the standard input to itself.
set -e
cd "$(dirname "$0")"
# the shells ping the intranet file server through /system/bin/ping, as on the phone
[ -e /system/bin/ping ] || { mkdir -p /system/bin && ln -sf "$(command -v ping)" /system/bin/ping; }
mvn -q process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dphoneclient.server=http://127.0.0.1:${PORT:-8080} \
  -cp target/test-classes:target/classes:$(cat target/classpath.txt) org.junit.runner.JUnitCore com.cw.phoneclient.AppStart
