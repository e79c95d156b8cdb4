#!/usr/bin/env python3
"""A plain stand-in for the game service's web API, for tests and local runs; state in memory,
loaded from the JSON data file given on the command line.

Run:  python3 stubs/api_server.py stubs/data.json [--port N]    (N = 0, the default: any free port)
It binds 127.0.0.1 only, prints one line "listening on http://127.0.0.1:PORT/api/1/" to stdout and
serves until killed. Endpoints live under /api/1/. Python 3 standard library only.
"""
import base64, json, random, re, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

PREFIX = "/api/1/"
STATUSES = ("active", "join me", "ask me", "busy", "offline")
INSTANCE_TYPES = ("public", "hidden", "friends", "private", "group")
REGIONS = ("us", "use", "eu", "jp")
SHORT_USER = ("id", "displayName", "userIcon", "status", "statusDescription")
FAVORITE = ("id", "favoriteId", "tags", "type")
WORLD_KEYS = ("id name authorId authorName description capacity recommendedCapacity releaseStatus "
              "imageUrl thumbnailImageUrl organization version favorites featured heat popularity "
              "occupants visits tags createdAt updatedAt publicationDate labsPublicationDate "
              "udonProducts previewYoutubeId instances").split()
WORLD_DEFAULTS = {"releaseStatus": "public", "organization": "default", "version": 1,
                  "udonProducts": [], "previewYoutubeId": None, "tags": [], "description": ""}
WORLD_SORTS = {  # sort -> key(world, search); order=descending puts the largest key first
    "popularity": lambda w, s: w["popularity"], "heat": lambda w, s: w["heat"],
    "trust": lambda w, s: w["visits"], "favorites": lambda w, s: w["favorites"],
    "_created_at": lambda w, s: w["createdAt"], "_updated_at": lambda w, s: w["updatedAt"],
    "name": lambda w, s: w["name"].lower(),
    "relevance": lambda w, s: w["name"].lower().startswith(s)}  # prefix matches are "larger"


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def success(message):
    return {"success": {"message": message, "status_code": 200}}


def pick(record, keys):
    return {k: record.get(k, "") for k in keys}


def png(size, rgb):
    """A size x size PNG in one colour."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    head = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)  # 8-bit RGB
    rows = zlib.compress((b"\x00" + bytes(rgb) * size) * size)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", rows) + chunk(b"IEND", b"")


def parse_location(location):
    """'wrld_x:12345~friends(usr_y)~region(eu)' -> instance record."""
    world_id, _, instance_id = location.partition(":")
    name, *parts = instance_id.split("~")
    inst = {"worldId": world_id, "name": name, "type": "public", "ownerId": None, "region": "us"}
    for key, arg in (re.fullmatch(r"(\w+)(?:\((.*)\))?", p).groups() for p in parts):
        if key in INSTANCE_TYPES:
            inst["type"], inst["ownerId"] = key, arg
        elif key == "region":
            inst["region"] = arg
    return inst


ROUTES = []  # (method, path segments, auth: "none" | "session" (pending is fine) | "complete", fn)


def route(method, path, auth="complete"):
    return lambda fn: ROUTES.append((method, path.split("/"), auth, fn)) or fn


class Request:
    def __init__(self, method, segments, query, headers, body):
        self.method, self.segments, self.headers, self.body = method, segments, headers, body
        self.query = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        pairs = (c.strip().partition("=") for c in (headers.get("Cookie") or "").split(";"))
        self.cookies = {k: v for k, eq, v in pairs if eq}
        self.set_cookies, self.session, self.me = [], None, None

    def arg(self, name, default=""):
        return self.query.get(name) or default

    def number(self, name, default):
        value = self.arg(name, str(default))
        if not value.isdigit():
            raise ApiError(400, f"{name} must be a non-negative integer")
        return int(value)

    def flag(self, name):  # None when absent
        value = self.arg(name).lower()
        if value not in ("", "true", "false"):
            raise ApiError(400, f"{name} must be true or false")
        return value == "true" if value else None

    def page(self, items, default_n):
        offset = self.number("offset", 0)
        return items[offset:offset + self.number("n", default_n)]

    def json(self):
        try:
            body = json.loads(self.body or "{}")
        except ValueError:
            body = None
        if not isinstance(body, dict):
            raise ApiError(400, "Body must be a JSON object")
        return body


class Api:
    def __init__(self, data, base_url):
        data = json.loads(json.dumps(data).replace("http://STUB/", base_url))
        self.lock = threading.Lock()
        self.users = {u["id"]: dict({"friends": [], "tags": []}, **u) for u in data["users"]}
        self.worlds = {w["id"]: w for w in data["worlds"]}
        self.instances = {i["location"]: dict(parse_location(i["location"]),
                                              queueEnabled=i.get("queueEnabled", False))
                          for i in data["instances"]}
        self.files = {f["id"]: f for f in data["files"]}
        self.groups = {g["id"]: g for g in data["groups"]}
        self.notifications, self.limits = data["notifications"], data["favoriteLimits"]
        self.favorite_groups, self.favorites = data["favoriteGroups"], data["favorites"]
        self.sessions = {}    # auth token -> {"userId", "complete"}
        self.tfa_tokens = {}  # twoFactorAuth token -> user id

    def dispatch(self, req):
        """-> (status, content type, body bytes)"""
        try:
            with self.lock:
                result = self.call(req)
            if isinstance(result, bytes):
                return 200, "image/png", result
            return 200, "application/json", json.dumps(result).encode()
        except ApiError as e:
            status, message = e.status, e.message
        except Exception as e:  # a bug: answer 500 rather than drop the connection
            status, message = 500, f"{type(e).__name__}: {e}"
        body = {"error": {"message": message, "status_code": status}}
        return status, "application/json", json.dumps(body).encode()

    def call(self, req):
        for method, path, auth, fn in ROUTES:
            if method == req.method and len(path) == len(req.segments) and all(
                    p == s or p[0] == "{" for p, s in zip(path, req.segments)):
                session = self.sessions.get(req.cookies.get("auth"))
                if auth != "none":
                    if not session or (auth == "complete" and not session["complete"]):
                        raise ApiError(401, "Missing Credentials")
                    req.session, req.me = session, session["userId"]
                return fn(self, req, *(s for p, s in zip(path, req.segments) if p[0] == "{"))
        raise ApiError(404, "Not Found")

    # -- look-ups and JSON shapes
    def find(self, table, key, what):
        if key not in table:
            raise ApiError(404, f"{what} {key} not found")
        return table[key]

    def location_of(self, user, viewer):
        if user["id"] != viewer and viewer not in user["friends"]:
            return "private"
        return user.get("location", "offline") if user.get("state") == "online" else "offline"

    def user_json(self, user, viewer):
        return dict(pick(user, SHORT_USER + ("bio", "profilePicOverride")),
                    bioLinks=user.get("bioLinks", []), location=self.location_of(user, viewer),
                    isFriend=viewer in user["friends"])

    def me_json(self, user_id):
        user = self.users[user_id]
        return dict(self.user_json(user, user_id), friends=user["friends"], tags=user["tags"])

    def user_count(self, location):
        return sum(u.get("state") == "online" and u.get("location") == location
                   for u in self.users.values())

    def world_json(self, world):
        instances = [[loc, self.user_count(loc)] for loc, inst in self.instances.items()
                     if inst["worldId"] == world["id"]]
        extra = {"authorName": self.users.get(world["authorId"], {}).get("displayName", ""),
                 "instances": instances, "occupants": sum(n for _, n in instances)}
        return {k: extra[k] if k in extra else world.get(k, WORLD_DEFAULTS.get(k))
                for k in WORLD_KEYS}

    def instance_json(self, location):
        inst = self.instances[location]
        return {"id": location, "location": location,
                **pick(inst, ("worldId", "name", "type", "region", "ownerId")),
                "userCount": self.user_count(location),
                "capacity": self.worlds[inst["worldId"]]["capacity"],
                "queueEnabled": inst["queueEnabled"]}

    def notification_json(self, n):
        return dict(n, senderUsername=self.users[n["senderUserId"]]["displayName"])

    def notify(self, kind, sender, receiver, details):
        n = {"id": f"not_{uuid.uuid4()}", "type": kind, "senderUserId": sender,
             "receiverUserId": receiver, "details": details}
        self.notifications.append(n)
        return self.notification_json(n)

    def friend_request(self, sender, receiver):
        return next((n for n in self.notifications if n["type"] == "friendRequest"
                     and (n["senderUserId"], n["receiverUserId"]) == (sender, receiver)), None)

    def my_favorites(self, me, kind=""):
        return [f for f in self.favorites if f["ownerId"] == me and kind in ("", f["type"])]

    def own_user(self, req, user_id):
        if user_id != req.me:
            raise ApiError(403, "You can only change your own user")
        return self.users[req.me]

    # -- auth
    @route("GET", "auth/user", auth="none")
    def get_auth_user(self, req):
        header = req.headers.get("Authorization") or ""
        if header[:6].lower() != "basic ":
            session = self.sessions.get(req.cookies.get("auth"))
            if not session or not session["complete"]:
                raise ApiError(401, "Missing Credentials")
            return self.me_json(session["userId"])
        try:
            pair = base64.b64decode(header[6:].strip(), validate=True).decode()
            name, _, password = pair.partition(":")
        except ValueError:
            name = password = ""
        user = next((u for u in self.users.values() if name and u["password"] == unquote(password)
                     and u["username"].lower() == unquote(name).lower()), None)
        if not user:
            raise ApiError(401, "Invalid Username/Email or Password")
        factors = user.get("twoFactor", [])
        done = not factors or self.tfa_tokens.get(req.cookies.get("twoFactorAuth")) == user["id"]
        token = f"authcookie_{uuid.uuid4()}"
        self.sessions[token] = {"userId": user["id"], "complete": done}
        req.set_cookies.append(("auth", token))
        return self.me_json(user["id"]) if done else {"requiresTwoFactorAuth": factors}

    @route("POST", "auth/twofactorauth/{type}/verify", auth="session")
    def verify(self, req, kind):
        kind, user = kind.lower(), self.users[req.me]
        if kind not in ("emailotp", "totp", "otp"):
            raise ApiError(404, "Not Found")
        if kind not in (f.lower() for f in user.get("twoFactor", [])):
            raise ApiError(400, f"Second factor {kind} is not set up for this user")
        codes = {k.lower(): str(v) for k, v in user.get("codes", {}).items()}
        if str(req.json().get("code")) != codes.get(kind):
            raise ApiError(400, "Invalid code")
        req.session["complete"] = True
        token = f"tfa_{uuid.uuid4()}"
        self.tfa_tokens[token] = req.me
        req.set_cookies.append(("twoFactorAuth", token))
        return {"verified": True}

    @route("GET", "auth")
    def get_auth(self, req):
        return {"ok": True, "token": req.cookies["auth"]}

    # -- users
    @route("GET", "users/{id}")
    def get_user(self, req, user_id):
        return self.user_json(self.find(self.users, user_id, "User"), req.me)

    @route("GET", "users")
    def search_users(self, req):
        search, sort = req.arg("search").lower(), req.arg("sort", "relevance")
        if sort not in ("relevance", "name"):
            raise ApiError(400, "sort must be relevance or name")
        found = sorted((u for u in self.users.values()
                        if u["id"] != req.me and search in u["displayName"].lower()),
                       key=lambda u: (u["displayName"].lower(), u["id"]))
        if sort == "relevance":  # a stable sort: name order stays within both parts
            found.sort(key=lambda u: not u["displayName"].lower().startswith(search))
        return [pick(u, SHORT_USER) for u in req.page(found, 20)]

    @route("PUT", "users/{id}")
    def update_user(self, req, user_id):
        user, body = self.own_user(req, user_id), req.json()
        if "status" in body and body["status"] not in STATUSES:
            raise ApiError(400, f"status must be one of: {', '.join(STATUSES)}")
        user.update((k, str(body[k])) for k in ("status", "statusDescription") if k in body)
        return self.me_json(req.me)

    @route("POST", "users/{id}/addTags")
    @route("POST", "users/{id}/removeTags")
    def change_tags(self, req, user_id):
        user, tags = self.own_user(req, user_id), req.json().get("tags")
        if not isinstance(tags, list) or not all(isinstance(t, str) for t in tags):
            raise ApiError(400, "tags must be a list of strings")
        if req.segments[-1] == "addTags":
            user["tags"] = list(dict.fromkeys(user["tags"] + tags))  # no duplicates, order kept
        else:
            user["tags"] = [t for t in user["tags"] if t not in tags]
        return self.me_json(req.me)

    # -- friends
    @route("GET", "auth/user/friends")
    def list_friends(self, req):
        offline = req.flag("offline") or False
        friends = [f for f in map(self.users.get, self.users[req.me]["friends"])
                   if (f.get("state") == "offline") == offline]
        return [dict(pick(f, SHORT_USER), location=self.location_of(f, req.me))
                for f in req.page(friends, 100)]

    @route("GET", "user/{id}/friendStatus")
    def friend_status(self, req, user_id):
        return {"isFriend": req.me in self.find(self.users, user_id, "User")["friends"],
                "outgoingRequest": self.friend_request(req.me, user_id) is not None,
                "incomingRequest": self.friend_request(user_id, req.me) is not None}

    @route("POST", "user/{id}/friendRequest")
    def send_friend_request(self, req, user_id):
        if user_id == req.me or req.me in self.find(self.users, user_id, "User")["friends"]:
            raise ApiError(400, "Already friends")
        pending = self.friend_request(req.me, user_id)
        if pending:
            return self.notification_json(pending)
        return self.notify("friendRequest", req.me, user_id, {})

    @route("DELETE", "user/{id}/friendRequest")
    def cancel_friend_request(self, req, user_id):
        pending = self.friend_request(req.me, user_id)
        if not pending:
            raise ApiError(404, "No pending friend request")
        self.notifications.remove(pending)
        return success("Friend request cancelled")

    @route("DELETE", "auth/user/friends/{id}")
    def unfriend(self, req, user_id):
        if user_id not in self.users[req.me]["friends"]:
            raise ApiError(400, "These users are not friends")
        self.users[req.me]["friends"].remove(user_id)
        self.users[user_id]["friends"].remove(req.me)
        return success("Friendship removed")

    # -- notifications, invites
    @route("GET", "auth/user/notifications")
    def list_notifications(self, req):
        return [self.notification_json(n) for n in self.notifications
                if n["receiverUserId"] == req.me]

    @route("PUT", "auth/user/notifications/{id}/accept")
    def accept(self, req, notification_id):
        n = next((n for n in self.notifications if n["id"] == notification_id
                  and n["receiverUserId"] == req.me and n["type"] == "friendRequest"), None)
        if not n:
            raise ApiError(404, "Notification not found")
        for a, b in ((req.me, n["senderUserId"]), (n["senderUserId"], req.me)):
            if b not in self.users[a]["friends"]:
                self.users[a]["friends"].append(b)
        self.notifications.remove(n)
        return success("Friend request accepted")

    @route("POST", "invite/myself/to/{location}")
    def invite_myself(self, req, location):
        self.find(self.instances, location, "Instance")
        return self.notify("invite", req.me, req.me, {"worldId": location})

    # -- worlds
    @route("GET", "worlds/favorites")
    def favorite_worlds(self, req):
        return [dict(self.world_json(self.worlds[f["favoriteId"]]), favoriteId=f["id"],
                     favoriteGroup=f["tags"][0])
                for f in req.page(self.my_favorites(req.me, "world"), 100)]

    @route("GET", "worlds/{id}")
    def get_world(self, req, world_id):
        return self.world_json(self.find(self.worlds, world_id, "World"))

    @route("GET", "worlds")
    def search_worlds(self, req):
        search, featured = req.arg("search").lower(), req.flag("featured")
        sort, order = req.arg("sort", "popularity"), req.arg("order", "descending")
        if sort not in WORLD_SORTS and sort not in ("shuffle", "random"):
            raise ApiError(400, f"Unknown sort {sort}")
        if order not in ("ascending", "descending"):
            raise ApiError(400, "order must be ascending or descending")
        found = sorted((w for w in self.worlds.values() if search in w["name"].lower()
                        and featured in (None, w.get("featured", False))),
                       key=lambda w: (w["name"].lower(), w["id"]))
        if sort in WORLD_SORTS:  # stable, so name order stays among equal keys
            found.sort(key=lambda w: WORLD_SORTS[sort](w, search), reverse=order == "descending")
        else:
            random.Random(1234).shuffle(found)
        return [self.world_json(w) for w in req.page(found, 20)]

    # -- instances
    @route("GET", "instances/{location}")
    def get_instance(self, req, location):
        self.find(self.instances, location, "Instance")
        return self.instance_json(location)

    @route("POST", "instances")
    def create_instance(self, req):
        body = req.json()
        world_id, kind, region = body.get("worldId"), body.get("type"), body.get("region")
        self.find(self.worlds, world_id, "World")
        if kind not in INSTANCE_TYPES or region not in REGIONS:
            raise ApiError(400, f"type must be in {INSTANCE_TYPES}, region in {REGIONS}")
        if kind == "group" and not (body.get("ownerId") and body.get("groupAccessType")
                                    in ("members", "plus", "public")):
            raise ApiError(400, "group needs ownerId and groupAccessType members/plus/public")
        taken = {i["name"] for i in self.instances.values() if i["worldId"] == world_id}
        name = next(n for n in map(str, random.sample(range(10000, 100000), 50)) if n not in taken)
        if kind != "public":
            name += f"~{kind}({body.get('ownerId') or req.me})"
            name += "~canRequestInvite" if body.get("canRequestInvite") is True else ""
        location = f"{world_id}:{name}~region({region})"
        self.instances[location] = dict(parse_location(location),
                                        queueEnabled=body.get("queueEnabled") is True)
        return self.instance_json(location)

    # -- favorites
    @route("GET", "favorite/groups")
    def list_favorite_groups(self, req):
        groups = [g for g in self.favorite_groups
                  if g["ownerId"] == req.me and req.arg("type") in ("", g["type"])]
        return [dict(g, ownerDisplayName=self.users[g["ownerId"]]["displayName"])
                for g in req.page(groups, 50)]

    @route("GET", "auth/user/favoritelimits")
    def favorite_limits(self, req):
        return pick(self.limits, ("avatar", "friend", "world"))

    @route("GET", "favorites")
    def list_favorites(self, req):
        return [pick(f, FAVORITE) for f in req.page(self.my_favorites(req.me, req.arg("type")), 100)]

    @route("POST", "favorites")
    def add_favorite(self, req):
        body = req.json()
        kind, target, tags = body.get("type"), body.get("favoriteId"), body.get("tags")
        if kind not in ("world", "friend", "avatar") or not isinstance(tags, list) or not tags:
            raise ApiError(400, "type must be world, friend or avatar; tags: [group name]")
        mine = self.my_favorites(req.me, kind)
        if any(f["favoriteId"] == target for f in mine):
            raise ApiError(400, "already favorited")
        if not any(g["ownerId"] == req.me and (g["type"], g["name"]) == (kind, tags[0])
                   for g in self.favorite_groups):
            raise ApiError(400, f"No {kind} favorite group named {tags[0]}")
        if sum(tags[0] in f["tags"] for f in mine) >= self.limits[kind]:
            raise ApiError(400, f"Favorite group {tags[0]} is full")
        self.find({"world": self.worlds, "friend": self.users}.get(kind, {}), target, kind)
        favorite = {"id": f"fvrt_{uuid.uuid4()}", "favoriteId": target, "tags": tags[:1],
                    "type": kind, "ownerId": req.me}
        self.favorites.append(favorite)
        return pick(favorite, FAVORITE)

    @route("DELETE", "favorites/{id}")
    def remove_favorite(self, req, favorite_id):
        mine = {f["id"]: f for f in self.my_favorites(req.me)}
        self.favorites.remove(self.find(mine, favorite_id, "Favorite"))
        return success("Favorite removed")

    # -- files, images, groups
    @route("GET", "files")
    def list_files(self, req):
        tag = req.arg("tag")
        files = [f for f in self.files.values()
                 if f.get("ownerId") == req.me and (not tag or tag in f["tags"])]
        return [dict(pick(f, ("id", "name", "extension", "displayName", "tags")),
                     versions=[{"version": v} for v in range(f.get("versions", 2))])
                for f in req.page(files, 100)]

    @route("GET", "image/{fileId}/{size}", auth="none")
    def image(self, req, file_id, size):
        color = self.find(self.files, file_id, "File").get("color", "")
        if not size.isdigit() or int(size) == 0:
            raise ApiError(400, "size must be a positive integer")
        if re.fullmatch(r"#[0-9a-fA-F]{6}", color):
            rgb = bytes.fromhex(color[1:])
        else:  # no colour in the data: derive one from the id
            rgb = zlib.crc32(file_id.encode()).to_bytes(4, "big")[1:]
        return png(min(int(size), 512), rgb)

    @route("GET", "groups/{id}")
    def get_group(self, req, group_id):
        group = self.find(self.groups, group_id, "Group")
        return pick(group, ("id", "name", "shortCode", "description", "memberCount"))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"  # keep-alive; every answer has a Content-Length
    api = None

    def serve(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode(errors="replace")
        url = urlsplit(self.path)
        path = url.path[len(PREFIX):].strip("/") if url.path.startswith(PREFIX) else "\0"
        req = Request(self.command, [unquote(s) for s in path.split("/")], url.query, self.headers,
                      body)
        status, ctype, payload = self.api.dispatch(req)
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        for name, value in req.set_cookies:
            self.send_header("Set-Cookie", f"{name}={value}; Path=/")
        self.end_headers()
        self.wfile.write(payload)

    do_GET = do_POST = do_PUT = do_DELETE = serve

    def log_message(self, fmt, *args):  # quiet: nobody reads the log
        pass


def main(argv):
    if len(argv) not in (2, 4) or (len(argv) == 4 and argv[2] != "--port"):
        sys.exit("usage: api_server.py DATA.json [--port N]")
    with open(argv[1], encoding="utf-8") as fh:
        data = json.load(fh)
    server = ThreadingHTTPServer(("127.0.0.1", int(argv[3]) if len(argv) == 4 else 0), Handler)
    base_url = f"http://127.0.0.1:{server.server_address[1]}{PREFIX}"
    Handler.api = Api(data, base_url)
    print(f"listening on {base_url}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main(sys.argv)
