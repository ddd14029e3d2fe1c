#!/bin/bash
# Starts the stand-ins on this machine: the RabbitMQ broker (port 5673) and the stand-in server
# for the smart-home server, the IoT cloud and the weather service (port 8083, and 80 for the
# weather host). Runs in the foreground until stopped.
set -e
cd "$(dirname "$0")/.."
stubs/broker.sh
mvn -B -q test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
exec java -cp "target/test-classes:$(cat target/test.classpath)" com.newland.wisdomhome.stub.StandIn "${1:-8083}"
