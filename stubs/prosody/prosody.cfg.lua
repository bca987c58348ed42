-- Prosody (Debian package prosody), the XMPP server of the library's push (com.melsanor.lib.pn):
-- STARTTLS, legacy non-SASL auth (jabber:iq:auth) and in-band registration, on this machine's loopback.
-- stubs/prosody/start runs it as the current user; its data, pid and certificate go in PROSODY_DIR.

run_as_root = true -- whoever starts it
data_path = ENV_PROSODY_DIR
pidfile = ENV_PROSODY_DIR .. "/prosody.pid"
certificates = ENV_PROSODY_DIR -- localhost.crt and localhost.key
log = { { levels = { min = "info" }, to = "console", timestamps = true } }

interfaces = { "127.0.0.1", "::1" }
c2s_ports = { 5222 } -- XmppManager connects to port 5222

modules_enabled = { "tls", "legacyauth", "register", "roster", "disco" }
modules_disabled = { "s2s" }

c2s_require_encryption = true
authentication = "internal_plain"
allow_registration = true
additional_registration_fields = { "name", "phone" } -- XmppManager registers these too

VirtualHost "localhost"
