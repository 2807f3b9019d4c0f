"""Stand-in for the weather web service, which can't be reached from here.

Answers GET /weather?zip=<location>&units=<units>&appid=<key> from a JSON data file that maps each
location to its temperature in kelvin and its humidity; an unknown location gets 404.
Usage: python3 stubs/weather_server.py <port> <data file>
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

LOCATIONS = json.load(open(sys.argv[2]))


def temperature(kelvin, units):
    if units == 'metric':
        return kelvin - 273.15
    if units == 'imperial':
        return (kelvin - 273.15) * 9 / 5 + 32
    return kelvin


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {name: values[0] for name, values in parse_qs(url.query).items()}
        place = LOCATIONS.get(query.get('zip'))
        if url.path != '/weather' or place is None:
            self.answer(404, {'cod': '404', 'message': 'city not found'})
            return
        self.answer(200, {'dt': int(time.time()),
                          'main': {'temp': temperature(place['kelvin'], query.get('units')),
                                   'humidity': place['humidity']}})

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
