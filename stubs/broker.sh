#!/bin/bash
# Starts the real RabbitMQ broker (Debian's rabbitmq-server) on MQConfig's port 5673 for the
# stand-in and the app, unless it is listening already. guest/guest logs in from localhost.
(echo > /dev/tcp/127.0.0.1/5673) 2>/dev/null && exit 0
export RABBITMQ_NODE_PORT=5673 RABBITMQ_NODENAME=rabbit@localhost
rabbitmq-server -detached
for i in $(seq 1 60); do
  (echo > /dev/tcp/127.0.0.1/5673) 2>/dev/null && exit 0
  sleep 1
done
echo "RabbitMQ did not start on port 5673" >&2
exit 1
