#!/usr/bin/env python3
"""Stand-in for the vendor's activation server (Defaults key activation.server, e.g.
-Dnorterex.activation.server=http://localhost:8766; paths /api/requestActivation/norterex and
/norterex/activate). It refuses every activation. Usage: activation_server.py [port]"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Refuse(BaseHTTPRequestHandler):
    def refuse(self):
        body = b"Activation is refused by this stand-in server."
        self.send_response(403)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_GET = refuse
    do_POST = refuse


if __name__ == "__main__":
    HTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8766), Refuse).serve_forever()
