#!/usr/bin/env python3
"""Stand-in for the home server's "database to API" service, which can't be had here.

Serves the tables of the database "fuel-garage" as /fuel/db-to-api/fuel-garage/<table>.json from a
SQLite database in memory, filled from the SQL files it is started with (the schema, then data):
GET answers a JSON array of row objects, filtered by where=<column>=<value> and sorted by
order_by=<column>[.asc|.desc]; POST of a JSON object adds a row and answers the stored row. Every
request needs HTTP Basic auth with the given user and password. Binds 127.0.0.1 only.

    python3 stubs/db_to_api.py --port 8080 --user USER --password PASSWORD stubs/schema.sql stubs/sample.sql
"""
import argparse
import base64
import json
import sqlite3
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

PREFIX = "/fuel/db-to-api/fuel-garage/"


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        if status == 401:
            self.send_header("WWW-Authenticate", 'Basic realm="db-to-api"')
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def table(self):
        """The table that the path names and its columns, or an answer already sent (None)."""
        if self.headers.get("Authorization") != self.server.auth:
            return self.answer(401, {"error": "unauthorized"})
        path = urlsplit(self.path).path
        name = path[len(PREFIX):-len(".json")]
        if not (path.startswith(PREFIX) and path.endswith(".json")) or name not in self.server.columns:
            return self.answer(404, {"error": "no such table"})
        return name, self.server.columns[name]

    def do_GET(self):
        found = self.table()
        if not found:
            return
        name, columns = found
        query = parse_qs(urlsplit(self.path).query)
        where, params, order = [], [], []
        for clause in query.get("where", []):
            column, _, value = clause.partition("=")
            if column not in columns:
                return self.answer(400, {"error": "no such column: " + column})
            where.append('"%s" = ?' % column)
            params.append(value)
        for clause in query.get("order_by", []):
            column, _, direction = clause.partition(".")
            if column not in columns or direction not in ("", "asc", "desc"):
                return self.answer(400, {"error": "bad order_by: " + clause})
            order.append('"%s" %s' % (column, direction.upper() or "ASC"))
        sql = 'SELECT * FROM "%s"' % name
        if where:
            sql += " WHERE " + " AND ".join(where)
        if order:
            sql += " ORDER BY " + ", ".join(order)
        self.answer(200, [dict(row) for row in self.server.db.execute(sql, params)])

    def do_POST(self):
        found = self.table()
        if not found:
            return
        name, columns = found
        try:
            row = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer(400, {"error": "not JSON"})
        if not isinstance(row, dict) or not row or not set(row) <= set(columns):
            return self.answer(400, {"error": "not a row of " + name})
        keys = list(row)
        sql = 'INSERT INTO "%s" (%s) VALUES (%s)' % (
            name, ", ".join('"%s"' % key for key in keys), ", ".join("?" for _ in keys))
        try:
            with self.server.db:
                rowid = self.server.db.execute(sql, [row[key] for key in keys]).lastrowid
        except sqlite3.Error as e:
            return self.answer(400, {"error": str(e)})
        stored = self.server.db.execute('SELECT * FROM "%s" WHERE rowid = ?' % name, (rowid,)).fetchone()
        self.answer(201, dict(stored))


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the fuel-garage database to API service")
    parser.add_argument("--port", type=int, default=8080, help="0 takes a free one")
    parser.add_argument("--user", required=True)
    parser.add_argument("--password", required=True)
    parser.add_argument("sql", nargs="+", help="the schema, then data")
    args = parser.parse_args()

    db = sqlite3.connect(":memory:")
    db.row_factory = sqlite3.Row
    for path in args.sql:
        with open(path, encoding="utf-8") as f:
            db.executescript(f.read())
    server = HTTPServer(("127.0.0.1", args.port), Handler)
    server.db = db
    server.columns = {
        table: [column[1] for column in db.execute('PRAGMA table_info("%s")' % table)]
        for (table,) in db.execute("SELECT name FROM sqlite_master WHERE type = 'table'")}
    server.auth = "Basic " + base64.b64encode(("%s:%s" % (args.user, args.password)).encode()).decode()
    print("Serving http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
