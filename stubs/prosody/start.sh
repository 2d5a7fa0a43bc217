#!/bin/bash
# Stand-in IM server for the app: starts Debian's prosody on 127.0.0.1:5222 with
# stubs/prosody/prosody.cfg.lua (in the background), unless it runs already, and waits until the
# port answers. Safe to run again. Needs the Debian package "prosody".
# prosody refuses to run as root, so root starts it as the "prosody" user.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=/tmp/savecall-prosody
CFG=/tmp/savecall-prosody-$(id -u).cfg.lua
PORT=5222

port_up() {
	(exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null
}

if ! command -v prosody >/dev/null 2>&1; then
	echo "prosody is not installed (apt-get install prosody)" >&2
	exit 1
fi

# The data folders are writable by everyone, so both prosody and the server stand-in (which
# writes the account files) may create files in them, whichever of them comes first.
mkdir -p "$DATA/localhost/accounts"
chmod 0777 "$DATA" "$DATA/localhost" "$DATA/localhost/accounts" 2>/dev/null || true

if port_up; then
	PID=$(cat /tmp/savecall-prosody.pid 2>/dev/null || true)
	if [ -n "$PID" ] && [ -d "/proc/$PID" ]; then
		echo "prosody already answers on 127.0.0.1:$PORT"
		exit 0
	fi
	# e.g. the system's own prosody, started by the package install: logins would not find the
	# stand-in's accounts there.
	echo "something else listens on 127.0.0.1:$PORT (the system prosody? stop it: service prosody stop)" >&2
	exit 1
fi

# A copy outside the checkout, readable by the prosody user wherever the checkout lies.
cp "$HERE/prosody.cfg.lua" "$CFG"
chmod 0644 "$CFG"

if [ "$(id -u)" = "0" ]; then
	RUN="runuser -u prosody --"
	chown prosody "$DATA" "$DATA/localhost" "$DATA/localhost/accounts"
else
	RUN=""
fi
# -F: stay in the foreground of its own session, so no pid or console ties it to the caller.
setsid $RUN prosody --config "$CFG" -F > /tmp/savecall-prosody.out 2>&1 < /dev/null &

i=0
while ! port_up; do
	i=$((i + 1))
	if [ $i -ge 100 ]; then
		echo "prosody did not answer on 127.0.0.1:$PORT; see /tmp/savecall-prosody.out, /tmp/savecall-prosody.log, /tmp/savecall-prosody.err" >&2
		exit 1
	fi
	sleep 0.1
done
echo "prosody answers on 127.0.0.1:$PORT (data $DATA, log /tmp/savecall-prosody.log)"
