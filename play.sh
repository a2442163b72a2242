#!/usr/bin/env bash
# Starts the game in MicroEmulator's phone window, with the stand-in server (stubs/) on loopback as
# the emulator's HTTP proxy. The stand-in stops when the window closes. PORT sets its port.
set -e
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/test-classes stubs.StubServer "$port" &
stub=$!
trap 'kill $stub' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do kill -0 $stub; sleep 0.2; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "target/classes:$(cat target/classpath.txt)" \
    org.microemu.app.Main main.Main
