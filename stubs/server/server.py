#!/usr/bin/env python3
"""Stand-in for the servers the Mover app talks to, which can't be had here:

  - the account API   https://api-account{,.vendor,.accounts}.example/v2/...  (users, tickets,
                      SMS codes, captchas, protection secrets and tokens, profile, avatar)
  - the sync API      https://api-sync-cloud{,.vendor}.example/...  (agreement, versions,
                      calendar / contacts / notes uploads)
  - update info       https://update.vendor.example/smiling_cloud_sync/update_info  (from update_info.json)
  - stats             https://stats.example/report.html?agreement&android&...

Python 3 standard library only. Listens on 127.0.0.1:443 (HTTPS, cert from gen-cert.sh) and
127.0.0.1:80 (HTTP); every route answers on both and is picked by path, limited to its own group
when the Host header names one of the hosts above. State is kept in memory and in
work/state.json; the log (request lines, "SMS" codes) goes to stdout and work/server.log.

The app's CommonHttpUtils turns any 4xx, and any error body whose "code" is an account error, into
a forced logout. So ordinary errors are HTTP 200 with a nonzero "errno" (the codes
ErrorMessageResolver knows), and only ticket problems get HTTP 401 with {"code": 1602 | 1601 | 1106}.

TEST HOOKS (the stand-in's own, not part of any real API; any host, either port):
  GET  /_stub/sms?to=PHONE_OR_EMAIL      last code "sent" there: {"to","code","purpose","time"}
  GET  /_stub/captcha?for=PHONE_OR_EMAIL the text of that account's current captcha
  GET  /_stub/user?uid=|cellphone=|email= the stored user (no password), agreement and records
  GET  /_stub/reports                    the stats reports received
  POST /_stub/reset                      forget everything
"""
import argparse, gzip, hashlib, json, os, random, re, secrets, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
WORK = os.path.join(HERE, "work")
HOSTS = {"account": {"api-account.example", "api-account.vendor.example", "api-account.accounts.example"},
         "sync": {"api-sync-cloud.example", "api-sync-cloud.vendor.example"},
         "update": {"update.vendor.example"}, "stats": {"stats.example"}}
ASSET_BASE = "https://api-account.example/v2"  # where captcha and avatar images are served
CODE_TTL, SECRET_TTL, TOKEN_TTL = 600, 600, 600
TICKET_TTL = {True: 30 * 86400, False: 86400}  # durable or not
CAPTCHA_AFTER = 2  # wrong passwords in a row after which logins need a captcha
MAX_CODE_TRIES = 5

# errno values, as ErrorMessageResolver reads them
BAD_REQUEST, NO_ACCOUNT, WRONG_PASSWORD = 1001, 1106, 1107
BAD_PHONE, UNREGISTERED_PHONE, DUPLICATE_PHONE = 1204, 1205, 1206
BAD_EMAIL, UNREGISTERED_EMAIL, DUPLICATE_EMAIL, BAD_PASSWORD = 1207, 1208, 1209, 1210
WRONG_CODE, EXPIRED_CODE, WRONG_CAPTCHA, TOO_MANY_TRIES, BAD_SECRET = 1301, 1302, 1303, 1304, 1402
CAPTCHA_FOR_PASSWORD, CAPTCHA_NEEDED = 1501, 1502
NOT_THIS_ACCOUNT, LOGIN_EXPIRED, SERVER_ERROR = 1601, 1602, 901

LOCK = threading.RLock()
STATE = {}
STATE_FILE = None

def empty_state():
    return {"next_uid": 10001, "next_id": 1, "users": {}, "tickets": {}, "codes": {}, "captchas": {},
            "secrets": {}, "tokens": {}, "outbox": {}, "store": {}, "idmap": {}, "versions": {},
            "reports": []}

def save_state():
    if STATE_FILE:
        tmp = STATE_FILE + ".tmp"
        with open(tmp, "w") as f:
            json.dump(STATE, f)
        os.replace(tmp, STATE_FILE)

def log(msg):
    line = time.strftime("%Y-%m-%d %H:%M:%S ") + msg
    with LOCK:
        print(line, flush=True)
        with open(os.path.join(WORK, "server.log"), "a") as f:
            f.write(line + "\n")

class Reply(Exception):
    """An answer other than success: errno in an HTTP 200 body, or status 401 for ticket errors."""
    def __init__(self, errno, data=None, status=200, message=None):
        self.errno, self.data, self.status, self.message = errno, data, status, message

def fail(errno, message=None, **data):
    raise Reply(errno, data or None, message=message)

def ok(data=None, **top):
    return dict({"errno": 0}, **({"data": data} if data is not None else {}), **top)

# ---- small images: PNG writer, a 3x5 digit font for captchas, one colour per avatar
def png(w, h, pixel):
    raw = b"".join(b"\0" + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

FONT = ["111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"]

def captcha_png(text, scale=5, pad=6):
    rnd = random.Random(text)
    noise = {(rnd.randrange(200), rnd.randrange(60)) for _ in range(120)}
    def pixel(x, y):
        cx, cy = (x - pad) // scale, (y - pad) // scale
        i, col = divmod(cx, 4)
        if x >= pad and y >= pad and i < len(text) and col < 3 and cy < 5 and FONT[int(text[i])][cy * 3 + col] == "1":
            return (40, 40, 120)
        return (150, 150, 150) if (x, y) in noise else (235, 235, 225)
    return png(pad * 2 + (len(text) * 4 - 1) * scale, pad * 2 + 5 * scale, pixel)

def avatar_png(uid):
    r, g, b = hashlib.md5(uid.encode()).digest()[:3]
    return png(48, 48, lambda x, y: (r, g, b) if (x - 24) ** 2 + (y - 24) ** 2 < 400 else (255, 255, 255))

# ---- users, tickets, codes
def norm_phone(p):
    p = re.sub(r"[\s-]", "", str(p or ""))
    return p[3:] if p.startswith("+86") else p  # the app strips "+86" itself; others keep "+cc"

def valid_phone(p):
    return bool(re.fullmatch(r"1[1-9]\d{9}", p) or re.fullmatch(r"\+[1-9]\d{5,14}", p))

def norm_email(e):
    return str(e or "").strip().lower()

def valid_email(e):
    return bool(re.fullmatch(r"[\w.%+-]+@[A-Za-z0-9][A-Za-z0-9-]*(\.[A-Za-z0-9][A-Za-z0-9-]*)+", e))

def norm_recipient(to):
    return norm_email(to) if "@" in str(to) else norm_phone(to)

def find_user(cellphone=None, email=None):
    for u in STATE["users"].values():
        if (cellphone and u["cellphone"] == cellphone) or (email and u["email"] == email):
            return u
    return None

def hash_pw(password, salt=None):
    salt = salt or secrets.token_hex(8)
    return salt + "$" + hashlib.pbkdf2_hmac("sha256", password.encode(), salt.encode(), 10000).hex()

def check_pw(u, password):
    return secrets.compare_digest(u["pw"], hash_pw(str(password), u["pw"].split("$")[0]))

def profile(u):
    return {"uid": u["uid"], "cellphone": u["cellphone"], "email": u["email"], "nickname": u["nickname"],
            "active": u["active"], "avatar_url": "%s/avatar/%s.png" % (ASSET_BASE, u["uid"]),
            "avatar": hashlib.md5(avatar_png(u["uid"])).hexdigest()}

def new_ticket(uid, durable):
    now = time.time()
    for name in ("tickets", "codes", "secrets", "tokens"):  # drop what has expired
        STATE[name] = {k: v for k, v in STATE[name].items() if v["expires"] > now}
    t = secrets.token_urlsafe(24)
    STATE["tickets"][t] = {"uid": uid, "issued": now, "expires": now + TICKET_TTL[bool(durable)], "durable": bool(durable)}
    return t

def send_sms(to_as_sent, purpose, **extra):
    """The stand-in's SMS: a fresh 6-digit code, kept for checking and written to the log."""
    code = "%06d" % secrets.randbelow(10 ** 6)
    phone = norm_phone(to_as_sent)
    STATE["codes"][purpose + ":" + phone] = dict(extra, code=code, expires=time.time() + CODE_TTL, tries=0)
    STATE["outbox"][phone] = {"to": to_as_sent, "code": code, "purpose": purpose, "time": int(time.time())}
    log("SMS to %s: code %s (%s)" % (to_as_sent, code, purpose))

def check_code(purpose, phone, code):
    """Checks an SMS code: missing or expired 1302, wrong 1301, too many wrong tries 1304."""
    key = purpose + ":" + phone
    rec = STATE["codes"].get(key)
    if not rec or rec["expires"] < time.time():
        fail(EXPIRED_CODE)
    if str(code or "").strip() != rec["code"]:
        rec["tries"] += 1
        if rec["tries"] >= MAX_CODE_TRIES:
            del STATE["codes"][key]
            fail(TOO_MANY_TRIES)
        fail(WRONG_CODE)
    return rec

def new_captcha(u):
    STATE["captchas"].pop(u.get("captcha"), None)
    cid = secrets.token_hex(8)
    STATE["captchas"][cid] = {"uid": u["uid"], "text": "%04d" % secrets.randbelow(10 ** 4)}
    u["captcha"] = cid
    return {"captcha": "%s/captcha/%s.png" % (ASSET_BASE, cid)}

def auth(h, uid=None):
    """The user of the request's Ticket, else an account error with HTTP 401."""
    t = STATE["tickets"].get(h.headers.get("Ticket") or "")
    if not t or t["expires"] < time.time():
        raise Reply(LOGIN_EXPIRED, status=401)
    u = STATE["users"].get(t["uid"])
    if not u:
        raise Reply(NO_ACCOUNT, status=401)
    if uid is not None and uid != u["uid"]:
        raise Reply(NOT_THIS_ACCOUNT, status=401)
    life = TICKET_TTL[t["durable"]]
    if t["expires"] - time.time() < life / 2:  # past half its life: hand out a fresh one
        h.set_ticket = "%s;Max-Age=%d" % (new_ticket(u["uid"], t["durable"]), life)
    return u

def field(obj, name, kind=str, required=True):
    v = obj.get(name) if isinstance(obj, dict) else None
    if v is None and not required:
        return None
    if not isinstance(v, kind):
        fail(BAD_REQUEST, message="%s missing or not %s" % (name, kind.__name__))
    return v

# ---- routes
ROUTES = []

def route(group, method, pattern):
    def add(fn):
        ROUTES.append((group, method, re.compile(pattern + r"\Z"), fn))
        return fn
    return add

@route("account", "POST", r"/v2/tickets/")
def login(h):
    b = h.json
    password = field(b, "password")
    if b.get("cellphone"):
        phone = norm_phone(b["cellphone"])
        if not valid_phone(phone):
            fail(BAD_PHONE)
        u = find_user(cellphone=phone) or fail(UNREGISTERED_PHONE)
    elif b.get("email"):
        email = norm_email(b["email"])
        if not valid_email(email):
            fail(BAD_EMAIL)
        u = find_user(email=email) or fail(UNREGISTERED_EMAIL)
    else:
        fail(BAD_REQUEST, message="cellphone or email needed")
    if u["failures"] >= CAPTCHA_AFTER:  # this account now needs the captcha it was last shown
        cap = STATE["captchas"].get(u.get("captcha"))
        if not b.get("captcha"):
            fail(CAPTCHA_NEEDED, **new_captcha(u))
        if not cap or str(b["captcha"]).strip() != cap["text"]:
            fail(WRONG_CAPTCHA, **new_captcha(u))
        STATE["captchas"].pop(u.pop("captcha"), None)
    if not check_pw(u, password):
        u["failures"] += 1
        if u["failures"] >= CAPTCHA_AFTER:
            fail(CAPTCHA_FOR_PASSWORD, **new_captcha(u))
        fail(WRONG_PASSWORD)
    u["failures"] = 0
    return ok({"user": profile(u), "ticket": new_ticket(u["uid"], b.get("durable"))})

@route("account", "DELETE", r"/v2/tickets/")
def logout(h):
    auth(h)
    del STATE["tickets"][h.headers["Ticket"]]
    return ok()

@route("account", "GET", r"/v2/w/")
def whoami(h):
    return ok(profile(auth(h)))

@route("account", "GET", r"/v2/w/protection/")
def protection(h):
    u = auth(h)
    secret = secrets.token_hex(16)
    STATE["secrets"][secret] = {"uid": u["uid"], "expires": time.time() + SECRET_TTL}
    return ok({"secret": secret})

@route("account", "POST", r"/v2/cellphone/")
def cellphone(h):
    b = h.json
    phone = norm_phone(field(b, "cellphone"))
    email = norm_email(field(b, "email", required=False))
    if not valid_phone(phone):
        fail(BAD_PHONE)
    if email and not valid_email(email):
        fail(BAD_EMAIL)
    if find_user(cellphone=phone):
        fail(DUPLICATE_PHONE)
    if email and find_user(email=email):
        fail(DUPLICATE_EMAIL)
    action = b.get("action")
    if action == "make":
        send_sms(b["cellphone"], "register", email=email)
        return ok({"expires_in": CODE_TTL})
    if action == "renew":
        rec = check_code("register", phone, field(b, "cellphone_code"))
        rec["verified"] = True
        return ok()
    fail(BAD_REQUEST, message="action must be make or renew")

@route("account", "POST", r"/v2/users/")
def create_user(h):
    user, ext = h.json.get("user"), h.json.get("ext")
    phone = norm_phone(field(user, "cellphone"))
    email = norm_email(field(user, "email", required=False))
    password = field(user, "password")
    if not valid_phone(phone):
        fail(BAD_PHONE)
    if email and not valid_email(email):
        fail(BAD_EMAIL)
    if not 6 <= len(password) <= 16:
        fail(BAD_PASSWORD, message="password must be 6 to 16 characters")
    if find_user(cellphone=phone):
        fail(DUPLICATE_PHONE)
    if email and find_user(email=email):
        fail(DUPLICATE_EMAIL)
    check_code("register", phone, field(ext, "cellphone_code"))
    del STATE["codes"]["register:" + phone]
    uid = str(STATE["next_uid"])
    STATE["next_uid"] += 1
    u = STATE["users"][uid] = {"uid": uid, "cellphone": phone, "email": email, "nickname": "", "active": 1,
                               "pw": hash_pw(password), "failures": 0, "agree": 0, "created": int(time.time())}
    log("user %s created for %s %s" % (uid, phone, email))
    ticket = new_ticket(uid, ext.get("durable")) if ext.get("login") else None
    return ok({"user": profile(u), "ticket": ticket})

@route("account", "POST", r"/v2/users/(\d+)/token/")
def token_send_code(h, uid):
    u = auth(h, uid)
    b = h.json
    if b.get("for") != "UPDATE_EMAIL" or b.get("to") != "cellphone":
        fail(BAD_REQUEST, message="for UPDATE_EMAIL to cellphone only")
    s = STATE["secrets"].pop(field(b, "secret"), None)
    if not s or s["uid"] != uid or s["expires"] < time.time():
        fail(BAD_SECRET)
    if not u["cellphone"]:
        fail(UNREGISTERED_PHONE)
    send_sms(u["cellphone"], "UPDATE_EMAIL", uid=uid)
    return ok({"expires_in": CODE_TTL})

@route("account", "PUT", r"/v2/users/(\d+)/token/")
def token_check_code(h, uid):
    u = auth(h, uid)
    b = h.json
    if b.get("for") != "UPDATE_EMAIL" or b.get("from") != "cellphone":
        fail(BAD_REQUEST, message="for UPDATE_EMAIL from cellphone only")
    check_code("UPDATE_EMAIL", u["cellphone"], field(b, "cellphone_code"))
    del STATE["codes"]["UPDATE_EMAIL:" + u["cellphone"]]
    token = secrets.token_hex(16)
    STATE["tokens"][token] = {"uid": uid, "for": "UPDATE_EMAIL", "expires": time.time() + TOKEN_TTL}
    return ok(token)  # EmailCheckCallback reads "data" as the token string itself

@route("account", "PUT", r"/v2/users/(\d+)/email/")
def change_email(h, uid):
    u = auth(h, uid)
    email = norm_email(field(h.json.get("user"), "email"))
    t = STATE["tokens"].get(field(h.json.get("ext"), "token"))
    if not t or t["uid"] != uid or t["for"] != "UPDATE_EMAIL" or t["expires"] < time.time():
        fail(BAD_SECRET)
    if not valid_email(email):
        fail(BAD_EMAIL)
    other = find_user(email=email)
    if other and other is not u:
        fail(DUPLICATE_EMAIL)
    del STATE["tokens"][h.json["ext"]["token"]]
    u["email"], u["active"] = email, u["active"] & ~2  # a new address is not verified yet
    log("user %s email set to %s" % (uid, email))
    return ok(profile(u))

@route("account", "GET", r"/v2/captcha/([0-9a-f]+)\.png")
def captcha_image(h, cid):
    cap = STATE["captchas"].get(cid) or fail(BAD_REQUEST)
    return "image/png", captcha_png(cap["text"])

@route("account", "GET", r"/v2/avatar/(\d+)\.png")
def avatar_image(h, uid):
    if uid not in STATE["users"]:
        fail(NO_ACCOUNT)
    return "image/png", avatar_png(uid)

# ---- sync API
KINDS = ("calendar", "event", "contact", "group", "notes")

@route("sync", "GET", r"/(\d+)\.json")
def agreement(h, uid):
    u = auth(h, uid)
    return ok(uid=uid, agree=u["agree"])

@route("sync", "PUT", r"/(\d+)\.json")
def agree(h, uid):
    u = auth(h, uid)  # the app sends no body: agreeing now. {"agree": 0} withdraws.
    u["agree"] = 0 if (h.json or {}).get("agree") == 0 else int(time.time())
    log("user %s agreement %s" % (uid, u["agree"]))
    return ok(uid=uid, agree=u["agree"])

@route("sync", "GET", r"/(\d+)/version\.json")
def versions(h, uid):
    auth(h, uid)
    store, ver = STATE["store"].get(uid, {}), STATE["versions"].get(uid, {})
    return ok({k: {"count": sum(1 for r in store.get(k, {}).values() if not r.get("deleted")),
                   "version": ver.get(k, 0)} for k in KINDS}, uid=uid)

def upload(h, uid, kinds):
    """Stores the records of each kind; answers data.<kind>.syncid = {local _id: server id}.
    A record keeps its server id: found by its sync_id, else by (Device-Id, kind, _id)."""
    auth(h, uid)
    b = h.json
    if set(b) - set(kinds) - {"_options"} or not isinstance(b.get("_options", {}), dict):
        fail(BAD_REQUEST, message="expected keys: %s, _options" % ", ".join(kinds))
    device = h.headers.get("Device-Id", "")
    store, idmap = STATE["store"].setdefault(uid, {}), STATE["idmap"].setdefault(uid, {})
    out = {}
    for kind in kinds:
        items = b.get(kind, [])
        if not isinstance(items, list) or not all(isinstance(i, dict) for i in items):
            fail(BAD_REQUEST, message=kind + " must be a list of objects")
        records, ids = store.setdefault(kind, {}), {}
        for item in items:
            local = item.get("_id")
            key = "%s|%s|%s" % (device, kind, local)
            sid = item.get("sync_id")
            if not isinstance(sid, str) or sid not in records:
                sid = idmap.get(key)
            if sid not in records:
                sid = str(STATE["next_id"])
                STATE["next_id"] += 1
            if local is not None:
                idmap[key] = ids[str(local)] = sid
            rec = dict(item, sync_id=sid, device=device, updated=int(time.time()))
            if kind == "event" and not rec.get("calendar_sync_id") and rec.get("_calendar_id") is not None:
                rec["calendar_sync_id"] = idmap.get("%s|calendar|%s" % (device, rec["_calendar_id"]), "")
            records[sid] = rec
        if items:
            ver = STATE["versions"].setdefault(uid, {})
            ver[kind] = ver.get(kind, 0) + 1
        out[kind] = {"syncid": ids}
    log("user %s stored %s" % (uid, ", ".join("%d %s" % (len(b.get(k, [])), k) for k in kinds)))
    return ok(out)

@route("sync", "POST", r"/v2/(\d+)/m/calendar/sync/")
def calendar_sync(h, uid):
    return upload(h, uid, ("calendar", "event"))

@route("sync", "POST", r"/v2/(\d+)/m/contacts/sync/")
def contacts_sync(h, uid):
    return upload(h, uid, ("contact", "group"))

@route("sync", "PUT", r"/(\d+)/notes\.json")
def notes_put(h, uid):
    return upload(h, uid, ("notes",))

@route("sync", "PUT", r"/v2/(\d+)/m/contacts/avatar/([^/]+)/")
def contact_avatar(h, uid, sid):
    """A contact's picture (CommonHttpUtils.uploadImage: image body, Content-MD5 = md5 hex)."""
    auth(h, uid)
    contact = STATE["store"].get(uid, {}).get("contact", {}).get(sid) or fail(BAD_REQUEST, message="no such contact")
    md5 = hashlib.md5(h.raw).hexdigest()
    if not h.raw or h.headers.get("Content-MD5", md5).lower() != md5:
        fail(BAD_REQUEST, message="empty image or Content-MD5 mismatch")
    contact["avatar_md5"], contact["avatar_size"] = md5, len(h.raw)
    return ok({"md5": md5})

# ---- update info and stats
@route("update", "GET", r"/smiling_cloud_sync/update_info")
def update_info(h):
    with open(os.path.join(HERE, "update_info.json")) as f:
        info = json.load(f)
    shape = {"version_code": int, "version_name": str, "url": str, "description": str}
    if any(not isinstance(info.get(k), t) for k, t in shape.items()):
        raise Reply(SERVER_ERROR, status=500, message="update_info.json: bad shape")
    return {k: info[k] for k in shape}

@route("stats", "GET", r"/report\.html")
def stats_report(h):
    parts = [unquote(p) for p in h.query_string.split("&")]
    if len(parts) != 5 or parts[:2] != ["agreement", "android"] or parts[4] not in ("0", "1"):
        raise Reply(BAD_REQUEST, status=400, message="expected ?agreement&android&PACKAGE&VERSION&0|1")
    rep = {"time": int(time.time()), "package": parts[2], "version": parts[3], "plan": int(parts[4]),
           "device": h.headers.get("Device-Id", ""), "agent": h.headers.get("User-Agent", "")}
    STATE["reports"].append(rep)
    log("stats report %s" % json.dumps(rep))
    return {"errno": 0, "recorded": len(STATE["reports"])}

# ---- the stand-in's test hooks
@route("hook", "GET", r"/_stub/sms")
def hook_sms(h):
    m = STATE["outbox"].get(norm_recipient(h.q("to")))
    return m or ({"error": "nothing sent there"}, 404)

@route("hook", "GET", r"/_stub/captcha")
def hook_captcha(h):
    who = norm_recipient(h.q("for"))
    u = find_user(cellphone=who, email=who)
    cap = u and STATE["captchas"].get(u.get("captcha"))
    return {"for": who, "captcha": cap["text"], "uid": u["uid"]} if cap else ({"error": "no captcha"}, 404)

@route("hook", "GET", r"/_stub/user")
def hook_user(h):
    u = STATE["users"].get(h.q("uid")) or find_user(cellphone=norm_phone(h.q("cellphone")), email=norm_email(h.q("email")))
    if not u:
        return {"error": "no such user"}, 404
    return {"user": dict({k: v for k, v in u.items() if k != "pw"}, **profile(u)),
            "tickets": sum(1 for t in STATE["tickets"].values() if t["uid"] == u["uid"]),
            "records": {k: list(v.values()) for k, v in STATE["store"].get(u["uid"], {}).items()}}

@route("hook", "GET", r"/_stub/reports")
def hook_reports(h):
    return {"reports": STATE["reports"]}

@route("hook", "POST", r"/_stub/reset")
def hook_reset(h):
    STATE.clear()
    STATE.update(empty_state())
    log("state reset")
    return {"reset": True}

class Handler(BaseHTTPRequestHandler):
    timeout = 60

    def q(self, name):
        return (self.query.get(name) or [""])[0]

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                body += self.rfile.read(size)
                self.rfile.readline()
                if not size:
                    return body
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def parse_body(self):
        raw = self.read_body()
        try:
            if raw and self.headers.get("Content-Encoding", "").lower() == "gzip":
                raw = gzip.decompress(raw)
            if raw and not self.headers.get("Content-Type", "").lower().startswith("image/"):
                self.json = json.loads(raw.decode("utf-8"))
        except (ValueError, OSError, EOFError) as e:  # bad gzip, UTF-8 or JSON
            fail(BAD_REQUEST, message="unreadable body: %s" % e)
        if not isinstance(self.json, dict):
            fail(BAD_REQUEST, message="body must be a JSON object")
        self.raw = raw

    def dispatch(self):
        url = urlsplit(self.path)
        self.query_string, self.query = url.query, parse_qs(url.query)
        self.set_ticket, self.json, self.raw = None, {}, b""
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        groups = [g for g, names in HOSTS.items() if host in names] or list(HOSTS)
        found, status, ctype = None, 200, "application/json"
        for group, method, rx, fn in ROUTES:
            m = rx.match(url.path)
            if m and (group in groups or group == "hook"):
                found = found or "wrong method"
                if method == self.command:
                    found = (fn, m.groups())
                    break
        try:
            if not isinstance(found, tuple):
                status = 405 if found else 404
                body = {"errno": status, "message": "method not allowed" if found else "no such endpoint"}
            else:
                self.parse_body()
                with LOCK:
                    try:
                        body = found[0](self, *found[1])
                    finally:
                        save_state()
                if isinstance(body, tuple) and isinstance(body[1], int):
                    body, status = body
                elif isinstance(body, tuple):
                    ctype, body = body
        except Reply as r:
            status, body = r.status, {"errno": r.errno}
            body.update({k: v for k, v in (("data", r.data), ("message", r.message)) if v})
            if r.status == 401:
                body["code"] = r.errno  # read by CommonHttpUtils on a non-2xx answer
        except Exception as e:
            log("ERROR %s %s: %r" % (self.command, self.path, e))
            status, body = 500, {"errno": SERVER_ERROR, "message": repr(e)}
        failed = ctype == "application/json" and (status != 200 or body.get("errno", 0))
        if ctype == "application/json":
            body, ctype = json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if self.set_ticket:
            self.send_header("Set-Ticket", self.set_ticket)
        self.end_headers()
        self.wfile.write(body)
        if failed:
            log("  -> %s" % body.decode("utf-8"))

    do_GET = do_POST = do_PUT = do_DELETE = dispatch

    def log_request(self, code="-", size="-"):
        log('%s %s "%s" %s' % ("https" if isinstance(self.connection, ssl.SSLSocket) else "http",
                               getattr(self, "headers", {}).get("Host", "-"), self.requestline, code))

    def log_message(self, fmt, *args):
        log("%s: %s" % (self.client_address[0], fmt % args))

class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        log("connection error from %s: %r" % (client_address[0], sys.exc_info()[1]))

def main():
    global STATE_FILE
    ap = argparse.ArgumentParser(description="Stand-in for the Mover app's servers.")
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--cert", default=os.path.join(WORK, "cert.pem"))
    ap.add_argument("--key", default=os.path.join(WORK, "key.pem"))
    ap.add_argument("--state", default=os.path.join(WORK, "state.json"), help="JSON file; '' keeps state in memory only")
    args = ap.parse_args()
    os.makedirs(WORK, exist_ok=True)
    STATE_FILE = args.state or None
    STATE.update(empty_state())
    if STATE_FILE and os.path.exists(STATE_FILE):
        with open(STATE_FILE) as f:
            STATE.update(json.load(f))
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    https = Server(("127.0.0.1", args.https_port), Handler)
    # the handshake happens on the first read, in the connection's own thread
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    http = Server(("127.0.0.1", args.http_port), Handler)
    threading.Thread(target=http.serve_forever, daemon=True).start()
    log("stand-in server on https://127.0.0.1:%d and http://127.0.0.1:%d, state %s"
        % (args.https_port, args.http_port, STATE_FILE or "in memory"))
    https.serve_forever()

if __name__ == "__main__":
    main()
