#!/usr/bin/env python3
"""Stand-in for the vendor's bug and crash report server (Defaults keys bug.report.url,
crash.report.url, bug.trace.url, crash.trace.url, e.g.
-Dnorterex.crash.report.url=http://localhost:8768/api/crashreport/norterex). Each report posted
is saved as a numbered file in the directory given (default ./reports) and answered with 200.
Usage: report_server.py [port] [dir]"""
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

OUT = sys.argv[2] if len(sys.argv) > 2 else "reports"


class Store(BaseHTTPRequestHandler):
    def do_POST(self):
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        os.makedirs(OUT, exist_ok=True)
        name = os.path.join(OUT, "%04d-%s.bin" % (len(os.listdir(OUT)) + 1, self.path.strip("/").replace("/", "_")))
        with open(name, "wb") as f:
            f.write(data)
        self.send_response(200)
        self.send_header("Content-Length", "0")
        self.end_headers()


if __name__ == "__main__":
    HTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8768), Store).serve_forever()
