#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape (a filled rounded square) on a transparent ground.
Usage: placeholder-png.py OUT.png RRGGBB [SIZE]"""
import struct, sys, zlib

def png(path, rgb, size=48):
	r, g, b = int(rgb[0:2], 16), int(rgb[2:4], 16), int(rgb[4:6], 16)
	radius = size // 6
	rows = []
	for y in range(size):
		row = bytearray([0])
		for x in range(size):
			dx = max(radius - x, x - (size - 1 - radius), 0)
			dy = max(radius - y, y - (size - 1 - radius), 0)
			inside = dx * dx + dy * dy <= radius * radius
			row += bytes([r, g, b, 255 if inside else 0])
		rows.append(bytes(row))
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	with open(path, "wb") as f:
		f.write(b"\x89PNG\r\n\x1a\n")
		f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)))
		f.write(chunk(b"IDAT", zlib.compress(b"".join(rows), 9)))
		f.write(chunk(b"IEND", b""))

if __name__ == "__main__":
	png(sys.argv[1], sys.argv[2], int(sys.argv[3]) if len(sys.argv) > 3 else 48)
