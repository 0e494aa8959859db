#!/usr/bin/env python3
"""Writes the sprite-sheet files the game loads, as blank placeholders (no art).

Sheet layout (read by Sprite(byte[]), described at the top of Sprite.java), big-endian:
  u16 M; M x (u8 w, u8 h); pixels (one palette index per pixel); palette block
  (u8 P, u16 C, P x C x u32 ARGB); u16 F; F x u8 parts; parts x (u8 module, s8 x, s8 y);
  u16 A; A x u8 frames; frames x (u8 frame, u8 duration, s8 x, s8 y).
Every pixel is index 0 and every colour is 0x00000000 (clear), except in the fonts: a glyph is a plain box
(index 1, one opaque colour per palette) so that text shows where it is drawn. Each file is a pack:
u16 count, count x u32 cumulative end offsets, then the entries.
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'resources')

GLYPHS = 180          # glyph indices 0..179 (layoutText: chars '!'..'z', latinGlyphs, Cyrillic, extraGlyphs)
HEAD_STYLES = 16      # player record head/style values 0..15 (sheet 1 rows, /show_head.bin)
SKINS = 4             # avatar skin palettes (/show_skin.bin)
TEAMS = 32


INK = [0xFFFFFFFF, 0xFFFFD040, 0xFF80FF80, 0xFFFF8080, 0xFFA0A0FF, 0xFFC0C0C0]


def palettes(count, colours=1, ink=False):
    if ink:
        return struct.pack('>BH', count, 2) + b''.join(struct.pack('>II', 0, INK[i % len(INK)]) for i in range(count))
    return struct.pack('>BH', count, colours) + b'\0\0\0\0' * (count * colours)


def sheet(sizes, pals=1, frames=64, anims=64, per_anim=4, duration=2, ink=False):
    out = struct.pack('>H', len(sizes))
    out += b''.join(struct.pack('BB', w, h) for w, h in sizes)
    if ink:
        out += b''.join((b'\1' * (w - 1) + b'\0') * h for w, h in sizes)
    else:
        out += bytes(sum(w * h for w, h in sizes))
    out += palettes(pals, ink=ink)
    out += struct.pack('>H', frames) + bytes([1]) * frames
    out += b''.join(struct.pack('Bbb', f % len(sizes), 0, 0) for f in range(frames))
    out += struct.pack('>H', anims) + bytes([per_anim]) * anims
    out += b''.join(struct.pack('BBbb', (a + k) % frames, duration, 0, 0)
                    for a in range(anims) for k in range(per_anim))
    return out


def blank(n):
    return [(1, 1)] * n


def font(width):
    return [(width, 6)] * GLYPHS


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def image_blob(count):
    """buildImage(data, i): u16 LE sizes k, m, p; head(k), body(m), 2 bytes, count palettes of p bytes.
    head + palette i + body is a clear 1x1 indexed PNG."""
    head = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 1, 1, 8, 3, 0, 0, 0))
    body = chunk(b'tRNS', b'\0') + chunk(b'IDAT', zlib.compress(b'\0\0')) + chunk(b'IEND', b'')
    pals = [chunk(b'PLTE', bytes([i, i, i])) for i in range(count)]
    return (struct.pack('<HHH', len(head), len(body), len(pals[0])) + head + body
            + struct.pack('<H', count) + b''.join(pals))


def pack(*entries):
    out = struct.pack('>H', len(entries))
    end = 0
    for e in entries:
        end += len(e)
        out += struct.pack('>I', end)
    return out + b''.join(entries)


FILES = {
    # strings[i] -> /res<i>.bin; comment: sheet slot and what the canvas does with it
    'res0.bin': pack(sheet(blank(64))),                        # 22 loading animation (anims 1-3)
    'res6.bin': pack(sheet(blank(169), anims=256)),            # 0 players: 169 modules, slots 0-3 built from palette 0
    'res7.bin': pack(sheet(blank(8 + 10 * HEAD_STYLES), pals=2, frames=1, anims=1),  # 1 player parts
                     palettes(2 * TEAMS),                      # entry 1: applyPalette(.., 1, team*2+kit, .., module 0)
                     palettes(2 * TEAMS),                      # entry 2: applyPalette(.., 2, team*2+kit, .., module 1)
                     image_blob(2)),                           # entry 3: buildImage(data, 0/1) -> sheet 0 module 2
    'res12.bin': pack(sheet(blank(64))),                       # 7 match sprites (ball)
    'res13.bin': pack(sheet(blank(64))),                       # 8 match sprites (hoops)
    'res15.bin': pack(sheet(font(7), ink=True), palettes(1, ink=True)),            # 10 digits / glyph set 3; entry 1: loadPalette(.., 1)
    'res17.bin': pack(sheet(font(5), ink=True), palettes(2, ink=True)),            # 12 font; entry 1: loadPalette(.., 2)
    'res18.bin': pack(sheet(blank(64))),                       # 13 event animations (takes sheet 19's tables)
    'res19.bin': pack(sheet(blank(64)), palettes(1)),          # 14 banners; entry 1: loadPalette(.., 1)
    'res21.bin': pack(sheet(blank(64))),                       # 31 team logos (menus)
    'res24.bin': pack(sheet(blank(64))),                       # 17 match effects
    'res25.bin': pack(sheet(blank(64))),                       # 18 HUD icons
    'res28.bin': pack(sheet(blank(64))),                       # 20 contest meter
    'res30.bin': pack(sheet(blank(64))),                       # 21 court markers
    'res31.bin': pack(sheet(font(5), ink=True), palettes(6, ink=True)),            # 11 main font; entry 1: loadPalette(.., 6)
    'res32.bin': pack(sheet(font(5), ink=True)),                         # 19 UI sprites / glyph set 2
    'res47.bin': pack(sheet(blank(64))),                       # 23 UI sprites
    'res49.bin': pack(sheet(blank(64))),                       # 24 calendar marks
    'res51.bin': pack(sheet(blank(64), pals=3)),               # 33 UI sprites, palettes 0-2
    'res54.bin': pack(sheet(blank(64))),                       # 37 UI sprites
    'score_font.bin': pack(sheet(font(5), ink=True)),                    # 35 score font / glyph set 5
    'time_font.bin': pack(sheet(font(5), ink=True), palettes(2, ink=True)),        # 34 time font; entry 1: loadPalette(.., 2)
    'vs.bin': pack(sheet(blank(64))),                          # 36 versus screen
    'logo_small.bin': pack(sheet(blank(TEAMS))),               # 31 in a match: a module per team
    'show.bin': pack(sheet(blank(63), anims=256)),             # 2 avatar; modules 0-2, 18-62 come from the parts
    'show_head.bin': pack(sheet(blank(2 + HEAD_STYLES))),      # 3 heads: modules 0-2, then 2 + head style
    'show_skin.bin': pack(sheet(blank(30), pals=SKINS)),       # 4 skin: 30 modules, palette = skin
    'show_body.bin': pack(sheet(blank(4), pals=2 * TEAMS)),    # 5 body: 4 modules, palette = team*2+1
    'show_pants.bin': pack(sheet(blank(11), pals=2 * TEAMS)),  # 6 pants: 11 modules, palette = team*2+1
}

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for name, data in FILES.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)
