#!/usr/bin/env python3
"""Stand-in for the app's servers (campus-news.example, forum-server.example, app-server.example),
which can't be had here: python3 stubs/backend.py DATA_FILE PORT serves their pages on
127.0.0.1:PORT from the data file. The app reaches it through the JVM's proxy settings, so requests
come in absolute form and are routed by page name, whatever the host. Likes and comments last as
long as the process."""
import json
import sys
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from threading import Lock
from urllib.parse import parse_qs, urlsplit

data = json.load(open(sys.argv[1], encoding="utf-8"))
lock = Lock()


def posts(query):
    user = query.get("user", "")
    return [{"id": p["id"], "title": p["title"], "image": p["image"], "contenu": p["contenu"],
             "author": p["author"], "category": p["category"], "likes": str(len(p["liked_by"])),
             "like_state": "true" if user in p["liked_by"] else "false"} for p in data["posts"]]


def like(form):
    for post in data["posts"]:
        if post["id"] == form.get("post_id"):
            if form.get("user_id") not in post["liked_by"]:
                post["liked_by"].append(form.get("user_id"))
            return 200, str(len(post["liked_by"]))
    return 404, "post inconnu"


def pdfs(query):
    return [{"text1": p["text1"], "text2": p["text2"], "text3": p["text3"]} for p in data["pdfs"]
            if p["year"] == query.get("year") and p["specialite"] == query.get("specialite")]


def notifications(query):
    found = [n for n in data["notifications"] if n["year"] == query.get("year")
             and n["specialite"] == query.get("specialite") and n["groupe"] in (query.get("groupe"), "tout")]
    found.sort(key=lambda n: (int(n["month"]), int(n["day"]), n["time"]), reverse=True)
    return found


def comments(query):
    return [c for c in reversed(data["comments"]) if c["post_id"] == query.get("post_id")]


def add_comment(form):
    if not form.get("comment", "").strip():
        return 400, "commentaire vide"
    if not any(t["id"] == form.get("post_id") for t in data["threads"]):
        return 404, "thread inconnu"
    time = datetime.now().strftime("%d/%m %H:%M")
    data["comments"].append({"id": str(len(data["comments"]) + 1), "post_id": form["post_id"],
                             "comment": form["comment"], "author": form.get("user_id", ""), "time": time})
    return 200, time


GETS = {"app_posts.php": posts, "pdf.php": pdfs, "notifications.php": notifications,
        "app_threads.php": lambda query: data["threads"], "app_comments.php": comments}
POSTS = {"like.php": like, "add_comment.php": add_comment}


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, text):
        body = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def route(self, pages, fields):
        page = urlsplit(self.path).path.rsplit("/", 1)[-1]
        if page not in pages:
            return self.answer(404, "page inconnue")
        with lock:
            result = pages[page]({k: v[0] for k, v in parse_qs(fields).items()})
        if isinstance(result, tuple):
            self.answer(*result)
        else:
            self.answer(200, json.dumps(result, ensure_ascii=False))

    def do_GET(self):
        self.route(GETS, urlsplit(self.path).query)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        self.route(POSTS, self.rfile.read(length).decode("utf-8"))


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2])), Handler).serve_forever()
