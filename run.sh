#!/bin/bash
# Starts the TV guide: builds it if needed, starts the guide server stand-in (stubs/guide) on
# 127.0.0.1, then MicroEmulator with the MIDlet; the server stops when the emulator exits.
# GUIDE_PORT sets the server's port (8089).
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
port=${GUIDE_PORT:-8089}
java -cp target/classes guide.GuideServer "$port" stubs/guide/guide.txt &
server=$!
trap 'kill $server' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -Dmicroedition.pim.version=1.0 \
  -cp "$(cat target/classpath.txt):target/classes" org.microemu.app.Main djaz.tv.TVControl
