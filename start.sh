#!/usr/bin/env bash
# Builds the MIDlet, starts the platform's server stand-in (stubs/server) on port 8765, then opens
# the game in MicroEmulator's 240x320 device; the server stops when the emulator is closed.
set -eu
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
java stubs/server/PlatformServer.java 8765 &
server=$!
trap 'kill $server' EXIT
java -cp "$(cat target/classpath.txt):target/classes" org.microemu.app.Main \
  --device org/microemu/device/large/device.xml cMidlet --propertiesjad game.jad
