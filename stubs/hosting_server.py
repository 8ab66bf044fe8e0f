#!/usr/bin/env python3
"""Stand-in for the outside servers of the hosting integration: the REST APIs of GitHub
(/github/...), GitLab (/gitlab/api/v4/...), Bitbucket Cloud (/bitbucket/2.0/...) and Bitbucket
Server (/bitbucket-server/rest/api/1.0/...), a JIRA server (/jira/rest/api/2/search) and an avatar
server (/avatar/<hash>: a blank 1x1 PNG). Repositories, pull requests and comments are kept in
memory, so what is posted is what is listed. Every hosting call needs the token given (default
"stand-in-token") as "Authorization: token|Bearer T" or "PRIVATE-TOKEN: T"; another token gets a
401 with the provider's message. Comments are edited (PATCH/PUT) and deleted at their id below
the comments they were listed in (GitLab: /repository/commits/<sha>/comments/<id>); each names its
author "stand-in" as its provider does. A pull request approved (Bitbucket's approve, GitLab's
merge_requests/<iid>/approve, GitHub's review with event APPROVE) keeps the approval, read back from
GitLab's merge_requests/<iid>/approvals and GitHub's pulls/<n>/reviews. Each provider starts with
the repository "norterex/demo" and the further ones named; the JIRA server knows the issues NR-1
and its sub-task NR-2.
Usage: hosting_server.py [port] [token] [owner/name ...]"""
import base64
import json
import re
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

TOKEN = sys.argv[2] if len(sys.argv) > 2 else "stand-in-token"
PNG = base64.b64decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==")
ISSUES = [{"key": "NR-1", "parent": None, "summary": "Show pull requests in the log"},
          {"key": "NR-2", "parent": "NR-1", "summary": "List the comments of a pull request"}]
REFUSALS = {"github": {"message": "Bad credentials"}, "gitlab": {"message": "401 Unauthorized"},
            "bitbucket": {"type": "error", "error": {"message": "Access token expired or invalid"}},
            "bitbucket-server": {"errors": [{"message": "Authentication failed. Please check your credentials."}]}}
# The author of what the stand-in is sent, as each provider names it.
AUTHORS = {"github": {"user": {"login": "stand-in"}}, "gitlab": {"author": {"username": "stand-in"}},
           "bitbucket": {"user": {"nickname": "stand-in"}}, "bitbucket-server": {"author": {"name": "stand-in"}}}
# provider -> repository ("owner/name") -> {"pulls": [...], "comments": [...]}
STATE = {p: {n: {"pulls": [], "comments": []} for n in ["norterex/demo"] + sys.argv[3:]} for p in REFUSALS}
NEXT_ID = [1]


def next_id():
    NEXT_ID[0] += 1
    return NEXT_ID[0]


def now():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())


# Each route: (provider, method, pattern, handler(repo state, match, body) -> (status, json)).
# A pattern's group "repo" names the repository; comment and pull numbers are ints.
def pulls_list(provider):
    return lambda repo, m, body: (200, wrap(provider, repo["pulls"]))


def wrap(provider, items):
    if provider == "bitbucket":
        return {"values": items, "pagelen": len(items), "size": len(items)}
    if provider == "bitbucket-server":
        return {"values": items, "size": len(items), "isLastPage": True, "start": 0}
    return items


def pull_create(provider):
    def create(repo, m, body):
        number = len(repo["pulls"]) + 1
        # The stand-in has no pushed branches: a pull request created without its head (GitHub's
        # head_sha, GitLab's sha) gets a zero head.
        if provider == "github":
            pull = {"number": number, "title": body.get("title", ""), "state": "open",
                    "head": {"ref": body["head"], "sha": body.get("head_sha", "0" * 40)}, "base": {"ref": body["base"]}}
        elif provider == "gitlab":
            pull = {"iid": number, "title": body.get("title", ""), "state": "opened", "sha": body.get("sha", "0" * 40),
                    "source_branch": body["source_branch"], "target_branch": body["target_branch"]}
        elif provider == "bitbucket":
            pull = {"id": number, "title": body.get("title", ""), "state": "OPEN",
                    "source": body["source"], "destination": body["destination"]}
        else:
            pull = {"id": number, "version": 0, "title": body.get("title", ""), "state": "OPEN",
                    "fromRef": body["fromRef"], "toRef": body["toRef"]}
        repo["pulls"].append(pull)
        return 201, pull
    return create


def find_pull(repo, number):
    for pull in repo["pulls"]:
        if pull.get("number", pull.get("iid", pull.get("id"))) == number:
            return pull
    return None


def comments_of(key, value):
    def list_comments(repo, m, body):
        number = m.group(key)
        number = int(number) if number.isdigit() else number
        return 200, [c for c in repo["comments"] if c.get(value) == number]
    return list_comments


def comment_add(provider, key, value):
    def add(repo, m, body):
        target = m.group(key)
        if value == "pull" and find_pull(repo, int(target)) is None:
            return 404, {"message": "Not Found"}
        comment = dict(body)
        comment.update({"id": next_id(), value: int(target) if value == "pull" else target,
                        "created_at": now(), "version": 0})
        comment.update(AUTHORS[provider])
        comment.update({"created_on": now()} if provider == "bitbucket" else {"createdDate": int(time.time() * 1000)}
                       if provider == "bitbucket-server" else {})
        repo["comments"].append(comment)
        return 201, comment
    return add


def comment_edit(repo, m, body):
    for comment in repo["comments"]:
        if comment["id"] == int(m.group("id")):
            comment.update(body)
            comment["version"] += 1
            return 200, comment
    return 404, {"message": "Not Found"}


def comment_delete(repo, m, body):
    before = len(repo["comments"])
    repo["comments"][:] = [c for c in repo["comments"] if c["id"] != int(m.group("id"))]
    return (204, None) if len(repo["comments"]) < before else (404, {"message": "Not Found"})


def pull_approve(repo, m, body):
    pull = find_pull(repo, int(m.group("n")))
    if pull is None:
        return 404, {"message": "Not Found"}
    pull.setdefault("approvals", []).append("stand-in")
    return 200, {"approved": True, "user": {"name": "stand-in"}}


def review_add(repo, m, body):
    pull = find_pull(repo, int(m.group("n")))
    if pull is None:
        return 404, {"message": "Not Found"}
    states = {"APPROVE": "APPROVED", "REQUEST_CHANGES": "CHANGES_REQUESTED", "COMMENT": "COMMENTED"}
    review = {"id": next_id(), "body": body.get("body", ""), "state": states.get(body.get("event"), "PENDING"), "submitted_at": now()}
    review.update(AUTHORS["github"])
    pull.setdefault("reviews", []).append(review)
    return 200, review


def reviews_of(repo, m, body):
    pull = find_pull(repo, int(m.group("n")))
    return (404, {"message": "Not Found"}) if pull is None else (200, pull.get("reviews", []))


def approvals_of(repo, m, body):
    pull = find_pull(repo, int(m.group("n")))
    if pull is None:
        return 404, {"message": "404 Not found"}
    names = pull.get("approvals", [])
    return 200, {"iid": pull["iid"], "approved": bool(names), "approved_by": [{"user": {"username": n}} for n in names]}


def merge_request_approve(repo, m, body):
    status, value = pull_approve(repo, m, body)
    return (status, value) if status != 200 else approvals_of(repo, m, body)


def all_comments(repo, m, body):
    return 200, repo["comments"]


R = r"(?P<repo>[^/]+/[^/]+)"
ROUTES = [
    ("github", "GET", r"/github/repos/" + R + r"/pulls", pulls_list("github")),
    ("github", "POST", r"/github/repos/" + R + r"/pulls", pull_create("github")),
    ("github", "GET", r"/github/repos/" + R + r"/pulls/(?P<n>\d+)/reviews", reviews_of),
    ("github", "POST", r"/github/repos/" + R + r"/pulls/(?P<n>\d+)/reviews", review_add),
    ("github", "GET", r"/github/repos/" + R + r"/comments", all_comments),
    ("github", "GET", r"/github/repos/" + R + r"/issues/(?P<n>\d+)/comments", comments_of("n", "pull")),
    ("github", "POST", r"/github/repos/" + R + r"/issues/(?P<n>\d+)/comments", comment_add("github", "n", "pull")),
    ("github", "GET", r"/github/repos/" + R + r"/commits/(?P<sha>\w+)/comments", comments_of("sha", "commit_id")),
    ("github", "POST", r"/github/repos/" + R + r"/commits/(?P<sha>\w+)/comments", comment_add("github", "sha", "commit_id")),
    ("github", "PATCH", r"/github/repos/" + R + r"/(issues/)?comments/(?P<id>\d+)", comment_edit),
    ("github", "DELETE", r"/github/repos/" + R + r"/(issues/)?comments/(?P<id>\d+)", comment_delete),
    ("gitlab", "GET", r"/gitlab/api/v4/projects/" + R + r"/merge_requests", pulls_list("gitlab")),
    ("gitlab", "POST", r"/gitlab/api/v4/projects/" + R + r"/merge_requests", pull_create("gitlab")),
    ("gitlab", "GET", r"/gitlab/api/v4/projects/" + R + r"/merge_requests/(?P<n>\d+)/approvals", approvals_of),
    ("gitlab", "POST", r"/gitlab/api/v4/projects/" + R + r"/merge_requests/(?P<n>\d+)/approve", merge_request_approve),
    ("gitlab", "GET", r"/gitlab/api/v4/projects/" + R + r"/merge_requests/(?P<n>\d+)/notes", comments_of("n", "pull")),
    ("gitlab", "POST", r"/gitlab/api/v4/projects/" + R + r"/merge_requests/(?P<n>\d+)/notes", comment_add("gitlab", "n", "pull")),
    ("gitlab", "GET", r"/gitlab/api/v4/projects/" + R + r"/repository/commits/(?P<sha>\w+)/comments", comments_of("sha", "commit_id")),
    ("gitlab", "POST", r"/gitlab/api/v4/projects/" + R + r"/repository/commits/(?P<sha>\w+)/comments", comment_add("gitlab", "sha", "commit_id")),
    ("gitlab", "PUT", r"/gitlab/api/v4/projects/" + R + r"/merge_requests/\d+/notes/(?P<id>\d+)", comment_edit),
    ("gitlab", "PUT", r"/gitlab/api/v4/projects/" + R + r"/repository/commits/\w+/comments/(?P<id>\d+)", comment_edit),
    ("gitlab", "DELETE", r"/gitlab/api/v4/projects/" + R + r"/repository/commits/\w+/comments/(?P<id>\d+)", comment_delete),
    ("gitlab", "DELETE", r"/gitlab/api/v4/projects/" + R + r"/merge_requests/\d+/notes/(?P<id>\d+)", comment_delete),
    ("bitbucket", "GET", r"/bitbucket/2\.0/repositories/" + R + r"/pullrequests", pulls_list("bitbucket")),
    ("bitbucket", "POST", r"/bitbucket/2\.0/repositories/" + R + r"/pullrequests", pull_create("bitbucket")),
    ("bitbucket", "GET", r"/bitbucket/2\.0/repositories/" + R + r"/pullrequests/(?P<n>\d+)/comments", comments_of("n", "pull")),
    ("bitbucket", "POST", r"/bitbucket/2\.0/repositories/" + R + r"/pullrequests/(?P<n>\d+)/comments", comment_add("bitbucket", "n", "pull")),
    ("bitbucket", "POST", r"/bitbucket/2\.0/repositories/" + R + r"/pullrequests/(?P<n>\d+)/approve", pull_approve),
    ("bitbucket", "GET", r"/bitbucket/2\.0/repositories/" + R + r"/commit/(?P<sha>\w+)/comments", comments_of("sha", "commit_id")),
    ("bitbucket", "POST", r"/bitbucket/2\.0/repositories/" + R + r"/commit/(?P<sha>\w+)/comments", comment_add("bitbucket", "sha", "commit_id")),
    ("bitbucket", "PUT", r"/bitbucket/2\.0/repositories/" + R + r"/.*/comments/(?P<id>\d+)", comment_edit),
    ("bitbucket", "DELETE", r"/bitbucket/2\.0/repositories/" + R + r"/.*/comments/(?P<id>\d+)", comment_delete),
    ("bitbucket-server", "GET", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/pull-requests", pulls_list("bitbucket-server")),
    ("bitbucket-server", "POST", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/pull-requests", pull_create("bitbucket-server")),
    ("bitbucket-server", "GET", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/pull-requests/(?P<n>\d+)/activities", comments_of("n", "pull")),
    ("bitbucket-server", "POST", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/pull-requests/(?P<n>\d+)/comments", comment_add("bitbucket-server", "n", "pull")),
    ("bitbucket-server", "POST", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/pull-requests/(?P<n>\d+)/approve", pull_approve),
    ("bitbucket-server", "GET", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/commits/(?P<sha>\w+)/comments", comments_of("sha", "commit_id")),
    ("bitbucket-server", "POST", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/commits/(?P<sha>\w+)/comments", comment_add("bitbucket-server", "sha", "commit_id")),
    ("bitbucket-server", "PUT", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/.*/comments/(?P<id>\d+)", comment_edit),
    ("bitbucket-server", "DELETE", r"/bitbucket-server/rest/api/1\.0/projects/(?P<repo>[^/]+/repos/[^/]+)/.*/comments/(?P<id>\d+)", comment_delete),
]
# The repositories of the account: GitHub /github/user/repos, GitLab /gitlab/api/v4/projects,
# Bitbucket /bitbucket/2.0/repositories, Bitbucket Server /bitbucket-server/rest/api/1.0/repos.
ACCOUNT_REPOS = {"/github/user/repos": "github", "/gitlab/api/v4/projects": "gitlab",
                 "/bitbucket/2.0/repositories": "bitbucket", "/bitbucket-server/rest/api/1.0/repos": "bitbucket-server"}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, value, content_type="application/json"):
        data = value if isinstance(value, bytes) else (b"" if value is None else json.dumps(value).encode())
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def token(self):
        auth = self.headers.get("Authorization", "")
        return auth.split(" ", 1)[1] if " " in auth else self.headers.get("PRIVATE-TOKEN")

    def handle_any(self, method):
        url = urlparse(self.path)
        path = url.path.rstrip("/")
        if path.startswith("/gitlab/"):
            # GitLab names a project in a path by its URL-encoded "owner/name" ("owner%2Fname").
            path = path.replace("%2F", "/").replace("%2f", "/")
        if path.startswith("/avatar/"):
            return self.answer(200, PNG, "image/png")
        if path == "/jira/rest/api/2/search":
            keys = re.findall(r"[A-Z][A-Z0-9]*-\d+", parse_qs(url.query).get("jql", [""])[0])
            found = [{"key": i["key"], "fields": {"summary": i["summary"]}} for i in ISSUES
                     if i["key"] in keys or i["parent"] in keys]
            return self.answer(200, {"issues": found, "total": len(found)})
        provider = path.split("/")[1] if "/" in path else ""
        if provider not in REFUSALS:
            return self.answer(404, {"message": "Not Found"})
        if self.token() != TOKEN:
            return self.answer(401, REFUSALS[provider])
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        if method == "GET" and path in ACCOUNT_REPOS:
            names = sorted(STATE[provider])
            return self.answer(200, wrap(provider, [{"full_name": n, "path_with_namespace": n, "slug": n} for n in names]))
        for route_provider, route_method, pattern, handler in ROUTES:
            match = re.fullmatch(pattern, path)
            if route_provider == provider and route_method == method and match:
                repo = STATE[provider].get(match.group("repo").replace("/repos/", "/"))
                if repo is None:
                    return self.answer(404, {"message": "Not Found"})
                status, value = handler(repo, match, body)
                return self.answer(status, value)
        return self.answer(404, {"message": "Not Found"})

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def do_PUT(self):
        self.handle_any("PUT")

    def do_PATCH(self):
        self.handle_any("PATCH")

    def do_DELETE(self):
        self.handle_any("DELETE")

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8769), Handler).serve_forever()
