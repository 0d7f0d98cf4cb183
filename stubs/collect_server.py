#!/usr/bin/env python3
"""Stand-in for the collection server, which can't be had here.

Takes the NetStatus that ResponseApi.collectMetrics posts, adds its counts to running totals
per app/domain/uri/status, prints them, and answers the JSON that ResponseBody reads.
Usage: python3 stubs/collect_server.py PORT (listens on 127.0.0.1)
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

totals = {}


def take(status):
    """Checks the whole NetStatus before adding any of its counts; raises on a bad one."""
    taken = []
    for metric in status['metrics']:
        tags, count = metric['tags'], metric['fields']['count']
        if not tags['domain'] or not tags['uri'] or type(tags['status']) is not int or count <= 0:
            raise ValueError(json.dumps(metric))
        taken.append(('%s %s%s %d' % (status['tags']['app'], tags['domain'], tags['uri'], tags['status']), count))
    if not taken:
        raise ValueError('no metrics')
    for key, count in taken:
        totals[key] = totals.get(key, 0) + count
        print('took %s: %d, total %d' % (key, count, totals[key]), flush=True)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            take(json.loads(self.rfile.read(int(self.headers['Content-Length']))))
            answer = {'errorCode': 0, 'errorMsg': 'ok'}
        except Exception as e:
            answer = {'errorCode': 1, 'errorMsg': 'not a NetStatus: %s %s' % (type(e).__name__, e)}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(answer).encode())


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
