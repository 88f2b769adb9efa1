#!/usr/bin/env bash
# Starts the local servers the app talks to, on 127.0.0.1: InspIRCd with Anope (NickServ) and the
# account API and picture host stand-in (AccountServer.java, on 443) and the radio's (RadioServer.java,
# on 8090), after a self-signed certificate
# for the app's host names and a Java trust store holding it.
# Usage: start.sh <work dir>  (prints nothing on success; safe to run again)
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=$(mkdir -p "${1:-$HERE/../../target/servers}" && cd "${1:-$HERE/../../target/servers}" && pwd)
if ! command -v inspircd >/dev/null && [ ! -x /usr/sbin/inspircd ] || [ ! -x /usr/sbin/anope ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq && DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq inspircd anope >/dev/null
  # The packages start system instances; the app's servers are the ones below.
  $SUDO pkill -x inspircd || true
  $SUDO pkill -x anope || true
fi
if [ ! -f "$DIR/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=irc.chatclient.example" \
    -addext "subjectAltName=DNS:irc.chatclient.example,DNS:accounts.example,DNS:au.media.example,DNS:radio.chatclient.example" \
    -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias local -file "$DIR/cert.pem" -keystore "$DIR/truststore.jks" \
    -storepass changeit >/dev/null 2>&1
  openssl pkcs12 -export -in "$DIR/cert.pem" -inkey "$DIR/key.pem" -out "$DIR/server.p12" -passout pass:changeit
fi
cd "$DIR"
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! up 6697; then
  sed "s|@DIR@|$DIR|g" "$HERE/inspircd.conf" > "$DIR/inspircd.conf"
  /usr/sbin/inspircd --config "$DIR/inspircd.conf" --runasroot >"$DIR/inspircd.out" 2>&1
  for _ in $(seq 50); do up 6697 && break; sleep 0.2; done
fi
if ! [ -f "$DIR/anope.pid" ] || ! kill -0 "$(cat "$DIR/anope.pid")" 2>/dev/null; then
  mkdir -p "$DIR/anope/data/backups" "$DIR/anope/logs"
  sed "s|@DIR@|$DIR|g" "$HERE/services.conf" > "$DIR/anope/services.conf"
  : > "$DIR/anope.motd"
  /usr/sbin/anope --confdir="$DIR/anope" --dbdir="$DIR/anope/data" --logdir="$DIR/anope/logs" \
    --modulesdir=/usr/lib/anope >"$DIR/anope.out" 2>&1
  # NickServ is on the network once services have linked.
  for _ in $(seq 100); do grep -q "services.chatclient.example" "$DIR/inspircd.log" 2>/dev/null && break; sleep 0.2; done
fi
if ! up 443; then
  mkdir -p "$DIR/accounts"
  nohup java "$HERE/AccountServer.java" "$DIR/accounts" "$DIR/server.p12" changeit 127.0.0.1 \
    http://127.0.0.1:8080/xmlrpc \
    >"$DIR/accounts.out" 2>&1 &
  for _ in $(seq 100); do up 443 && break; sleep 0.2; done
fi
if ! up 8090; then
  rm -rf "$DIR/radio" && cp -r "$HERE/radio" "$DIR/radio"
  nohup java "$HERE/RadioServer.java" "$DIR/radio" 127.0.0.1 8090 >"$DIR/radio.out" 2>&1 &
  for _ in $(seq 100); do up 8090 && break; sleep 0.2; done
fi
