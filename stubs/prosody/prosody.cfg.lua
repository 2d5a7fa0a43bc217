-- Stand-in for the app's IM server: Debian's prosody on loopback, for the chat (ChatService,
-- ASmackHelper) and the subscriptions (PubSubService on "pubsub.<domain>").
-- Started by stubs/prosody/start.sh, which copies this file to /tmp and runs prosody as the
-- "prosody" user when started by root. Accounts are the files of prosody's internal storage,
-- /tmp/savecall-prosody/localhost/accounts/<username>.dat, holding
--   return {
--   	["password"] = "<password>";
--   };
-- which the server stand-in writes when it hands out an IM account; a login reads them at once.

data_path = "/tmp/savecall-prosody"
pidfile = "/tmp/savecall-prosody.pid"
log = {
	info = "/tmp/savecall-prosody.log";
	error = "/tmp/savecall-prosody.err";
}
-- No TLS here; this only keeps prosody from looking for certificates next to the config in /tmp.
certificates = "/etc/prosody/certs"
-- The files prosody makes stay writable for the server stand-in's user as well.
umask = "000"

-- Loopback only, no server-to-server, no TLS required.
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_direct_tls_ports = { }
c2s_require_encryption = false
s2s_require_encryption = false
modules_disabled = { "s2s", "s2s_auth_certs" }

-- Passwords kept as given (the account files above), PLAIN allowed without TLS: c2s listens on
-- 127.0.0.1 only.
authentication = "internal_plain"
allow_unencrypted_plain_auth = true
allow_registration = false

modules_enabled = {
	"disco";
	"roster";
	"saslauth";
	"ping";
}

-- The system account that sends notices ("admin" in ChatUtils) administers the pubsub nodes:
-- it creates them and makes other users their owners (PubSubService.createnode, setAFF).
admins = { "admin@localhost" }

VirtualHost "localhost"

-- PubSubService sends a node configuration with max_items 65535.
Component "pubsub.localhost" "pubsub"
	pubsub_max_items = 65535
