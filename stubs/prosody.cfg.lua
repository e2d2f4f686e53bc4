-- The chat server's settings for this machine: Debian's prosody, started by the stub server
-- (stubs/server/stubserver/StubServer.java) on stub.ip:5222 for im.socialhub.example. The stub
-- API server writes each user's chat account (internal_plain store under PROSODY_DATA), with the
-- own access token as the password that XmppService logs in with.
run_as_root = true
data_path = os.getenv("PROSODY_DATA")
pidfile = os.getenv("PROSODY_DATA") .. "/prosody.pid"
log = { info = "*console" }
modules_enabled = { "roster"; "legacyauth"; "saslauth"; "disco"; "ping"; "presence"; "message"; "iq" }
modules_disabled = { "s2s"; "tls"; "offline" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_interfaces = { os.getenv("STUB_IP") }
c2s_ports = { 5222 }
s2s_ports = {}
VirtualHost "im.socialhub.example"
