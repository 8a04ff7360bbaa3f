#!/usr/bin/env bash
# The test network (run as root): two network namespaces joined by a veth pair made inside them,
# "phone" (the app) and "speaker" (the speaker stand-in, Speaker.java), so nothing the app sends
# leaves them. The root namespace is not touched.
#   testnet.sh up          creates them and starts the speaker; its PCM and output go to target/testnet
#   testnet.sh down        stops the speaker it started (by pid) and removes the namespaces
#   testnet.sh run CMD...  up, CMD, down; exits with CMD's status
#   testnet.sh speaker     starts the speaker again (after a test has ended it)
set -u
here=$(cd "$(dirname "$0")" && pwd)
state="$here/../target/testnet"
PHONE_IP=10.77.0.1
SPEAKER_IP=10.77.0.2

down() {
  if [ -f "$state/speaker.pid" ]; then
    kill "$(cat "$state/speaker.pid")" 2>/dev/null
    rm -f "$state/speaker.pid"
  fi
  ip netns del phone 2>/dev/null
  ip netns del speaker 2>/dev/null
  return 0
}

up() {
  down
  mkdir -p "$state"
  : > "$state/speaker.pcm"
  ip netns add phone
  ip netns add speaker
  ip -n phone link add veth0 type veth peer name veth1 netns speaker
  ip -n phone link set lo up
  ip -n speaker link set lo up
  ip -n phone addr add $PHONE_IP/24 dev veth0
  ip -n speaker addr add $SPEAKER_IP/24 dev veth1
  ip -n phone link set veth0 up
  ip -n speaker link set veth1 up
  ip -n phone route add default via $SPEAKER_IP
  : > "$state/speaker.log"
  speaker
}

speaker() {
  java=$(readlink -f "$(command -v java)")
  ups=$(grep -c "speaker up" "$state/speaker.log")
  ip netns exec speaker "$java" "$here/com/valdelio/stubs/Speaker.java" "$state/speaker.pcm" \
    >> "$state/speaker.log" 2>&1 &
  echo $! > "$state/speaker.pid"
  for _ in $(seq 150); do
    [ "$(grep -c "speaker up" "$state/speaker.log")" -gt "$ups" ] && return 0
    sleep 0.2
  done
  echo "testnet: the speaker did not start" >&2
  cat "$state/speaker.log" >&2
  return 1
}

case "${1:-}" in
  up) up ;;
  down) down ;;
  speaker) speaker ;;
  run) shift; up || { down; exit 1; }; "$@"; rc=$?; down; exit $rc ;;
  *) echo "usage: $0 up|down|run CMD..." >&2; exit 2 ;;
esac
