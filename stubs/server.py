"""A small working stand-in for the company's sync server, for local runs and tests.

It answers the app's requests on /<versiune_api>/JSON.obj.php?client=..&sector=..&tabela=..&actiune=..
Machines and the operations catalogue come from a JSON data file; uploaded visits are kept in a
JSON store file, so they survive a restart.

Start it (Python 3.11, standard library only):
    python3 stubs/server.py [--port 8765] [--data stubs/server_data.json] [--store <path>]
The store defaults to sync_server_store.json in the system temp dir. When ready it prints
"listening on http://127.0.0.1:<port>".
"""
import argparse
import json
import os
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
DATA = {}
STORE_PATH = ""


def norm_cod(value):
    """Machine codes compare as the text of their integer ("007" == 7 == "7")."""
    try:
        return str(int(str(value).strip()))
    except ValueError:
        return str(value).strip()


def text(value):
    return "" if value is None else str(value)


def load_store():
    if not os.path.exists(STORE_PATH):
        return {"next_id": 1, "visits": []}
    with open(STORE_PATH, encoding="utf-8") as f:
        return json.load(f)


def save_store(store):
    tmp = STORE_PATH + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(store, f, ensure_ascii=False, indent=1)
    os.replace(tmp, STORE_PATH)


def client_data(client):
    return DATA.get("clients", {}).get(client, {})


def machines(client, sector):
    return client_data(client).get("sectoare", {}).get(sector, [])


def visits_of(store, client, sector):
    return [v for v in store["visits"] if v["client"] == client and v["sector"] == sector]


def visit_key(p):
    return norm_cod(p.get("cod_aparat")), text(p.get("data_interventie")), text(p.get("ora_checkin"))


def save_visit(client, sector, payload):
    with LOCK:
        store = load_store()
        for v in visits_of(store, client, sector):
            if visit_key(v["payload"]) == visit_key(payload):
                v["payload"] = payload  # same visit uploaded again: replace, keep the id
                break
        else:
            v = {"id": store["next_id"], "client": client, "sector": sector, "payload": payload}
            store["next_id"] += 1
            store["visits"].append(v)
        save_store(store)
        return v["id"]


def list_row(v, by_cod):
    p = v["payload"]
    m = by_cod.get(norm_cod(p.get("cod_aparat")), {})
    return {"id": v["id"], "data_interventie": text(p.get("data_interventie")),
            "ora_checkin": text(p.get("ora_checkin")), "ora_checkout": text(p.get("ora_checkout")),
            "locatia": text(m.get("locatie")), "localitate": text(m.get("localitate")),
            "tip_aparat": text(m.get("tip_aparat")), "cod_aparat": norm_cod(p.get("cod_aparat")),
            "serie": text(m.get("serie")), "observatii": text(p.get("observatii"))}


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length > 0 else b""
        if not url.path.endswith("/JSON.obj.php"):
            return self.send_json(400, {"error": "unknown path " + url.path})
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        client, sector = q.get("client", ""), q.get("sector", "")
        tabela, actiune = q.get("tabela", ""), q.get("actiune", "")

        if tabela == "mentenante_operatiuni" and actiune == "get":
            ops = client_data(client).get("operatiuni", [])
            return self.send_json(200, [{"cod": o["cod"], "nume": o["nume"], "fiscal": int(o["fiscal"])} for o in ops])
        if tabela == "aparate" and actiune == "get":
            keys = ("cod", "serie", "tip_aparat", "id_locatie", "locatie", "localitate")
            return self.send_json(200, [{k: m[k] for k in keys} for m in machines(client, sector)])
        if tabela != "mentenante":
            return self.send_json(400, {"error": "unknown tabela/actiune: %s/%s" % (tabela, actiune)})

        if actiune == "set":
            try:
                payload = json.loads(raw.decode("utf-8"))["payload"]
            except (ValueError, TypeError, KeyError):
                return self.send_json(400, {"error": "body must be JSON with a payload object"})
            if not isinstance(payload, dict) or not all(k in payload for k in ("cod_aparat", "data_interventie", "ora_checkin")):
                return self.send_json(400, {"error": "payload needs cod_aparat, data_interventie, ora_checkin"})
            return self.send_json(200, {"id": save_visit(client, sector, payload), "status": "ok"})

        with LOCK:
            visits = visits_of(load_store(), client, sector)
        if actiune.startswith("sync,"):
            parts = actiune.split(",", 3)
            if len(parts) != 4:
                return self.send_json(400, {"error": "actiune must be sync,<cod_aparat>,<data>,<ora>"})
            key = (norm_cod(parts[1]), parts[2], parts[3])
            return self.send_json(200, [{"id": v["id"]} for v in visits if visit_key(v["payload"]) == key])
        if actiune == "get":
            return self.send_json(200, [{"id": v["id"], "cod_aparat": norm_cod(v["payload"].get("cod_aparat")),
                                         "data_interventie": text(v["payload"].get("data_interventie")),
                                         "ora_checkin": text(v["payload"].get("ora_checkin"))} for v in visits])
        if actiune == "list":
            by_cod = {norm_cod(m["cod"]): m for m in machines(client, sector)}
            return self.send_json(200, [list_row(v, by_cod) for v in visits])
        return self.send_json(400, {"error": "unknown tabela/actiune: %s/%s" % (tabela, actiune)})


def main():
    global DATA, STORE_PATH
    ap = argparse.ArgumentParser(description="Stand-in sync server for local runs and tests.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(HERE, "server_data.json"))
    ap.add_argument("--store", default=os.path.join(tempfile.gettempdir(), "sync_server_store.json"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA = json.load(f)
    STORE_PATH = os.path.abspath(args.store)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    sys.exit(main())
