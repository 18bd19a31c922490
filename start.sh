#!/usr/bin/env bash
# Starts the editor as a user does: builds if needed, starts the stub server (code base, clean and
# print servers) and opens the applet's JNLP in IcedTea-Web's javaws. Needs a display.
set -eu
cd "$(dirname "$0")"
PORT="${PORT:-8080}"
mvn -B -q package -DskipTests
[ -f target/stub.classpath ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/stub.classpath
java -cp "target/test-classes:$(cat target/stub.classpath)" stubs.StubServer "$PORT" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.2; done
javaws -Xnofork "http://127.0.0.1:$PORT/structure-editor.jnlp"
