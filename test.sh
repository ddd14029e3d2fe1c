#!/bin/bash
# Installs what the build needs (Debian's aapt, android-framework-res, rabbitmq-server), starts the
# RabbitMQ broker, then builds the app and runs its tests.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v rabbitmq-server >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res rabbitmq-server
fi
stubs/broker.sh
mvn -B test
