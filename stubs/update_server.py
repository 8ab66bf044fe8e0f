#!/usr/bin/env python3
"""Stand-in for the vendor's update server: answers every update check with "no newer version"
(an empty JSON list of versions). Point the update check's address at
http://localhost:8767/ on this machine. Usage: update_server.py [port]"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class NoUpdate(BaseHTTPRequestHandler):
    def answer(self):
        if self.command == "POST":
            self.rfile.read(int(self.headers.get("Content-Length") or 0))
        body = b'{"versions": []}'
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = answer
    do_POST = answer


if __name__ == "__main__":
    HTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8767), NoUpdate).serve_forever()
