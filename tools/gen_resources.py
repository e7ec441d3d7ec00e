#!/usr/bin/env python3
"""Writes the data GameMidlet reads into src/main/resources (screen 176x208):
  packed /1 logos, /2 menu header, /3 boards, /4 menu icons, /5 sounds, /6 sprite pieces,
  /7 texts, /8 id lists; plain /1cb piece table, /1cd theme pack 1, /1d0 common pack 4.
All art is blank placeholders: solid-colour palette PNGs and filled rectangles.
Usage: python3 tools/gen_resources.py"""
import os, struct, zlib

W, H = 176, 208
MX = (W - 104) // 2                       # board left edge (menuX)
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
u16 = lambda v: struct.pack('>H', v)
s16 = lambda v: struct.pack('>h', v)
s32 = lambda v: struct.pack('>i', v)
s8 = lambda v: struct.pack('>b', v)

def png(w, h, *cols):
    """Palette PNG, IHDR then PLTE (palette data at byte 41); cols split the width in equal bands."""
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    row = bytes([0] + [x * len(cols) // w for x in range(w)])
    plte = b''.join(c.to_bytes(3, 'big') for c in cols)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)) +
            chunk(b'PLTE', plte) + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))

def pack(entries):
    """u16 flags (0x8000: numbers run from u16 base), u16 count, [u16 number] s32 offset each, s32 end."""
    nums = [n for n, _ in entries]
    run = nums == list(range(nums[0], nums[0] + len(nums)))
    b, off = u16(0x8000 if run else 0) + u16(len(nums)) + (u16(nums[0]) if run else b''), 0
    for n, d in entries:
        b += (b'' if run else u16(n)) + s32(off)
        off += len(d)
    return b + s32(off) + b''.join(d for _, d in entries)

files = {}

# /7 texts, entries 258..406 ('|' continues with the next entry numbers; unlisted entries are "")
TEXT = """258 More Games
260 Find more games in your phone's game shop.
263 Progress Reset
265 On|Off|Main Menu|Continue|New Game|Play|Options|Help|Exit|Paused|Resume
277 Sound|Vibration|Reset Progress|Quit Game|About
283 Arcade|Easy|Normal|Hard|Classic|Double|Cavity|Progressive|Select Stage|Select Level|Stage|Level
295 Bonus Round|B|Star Level|S
301 Finish the previous stage to unlock this one.
302 Collect 5 stars to unlock this stage.
303 Finish the previous level to unlock this one.
304 Collect more stars to unlock this level.
305 Do you really want to exit?
306 Quit to the main menu?
307 Start a new game? Your saved game will be lost.
308 Erase all progress?
309 All progress has been erased.
310 Play again?|Score|Total|Star collected!|Extra life!|Game Over|Level Complete
319 3|2|1|Get Ready
323 Arcade modes are now open!
324 A star level is now open!
325 Stage Complete
326 Collect 5 stars to open the next stage.
327 Congratulations!
328 You have finished every stage.
329 Bonus Round 1|Bonus Round 2|Bonus Round Over|Multiplier up!
337 Version
338 Placeholder data set.
339 Expand: the paddle gets wider.
340 Shrink: the paddle gets narrower.
341 Lasers: the paddle shoots on its own.
342 Catch: the ball sticks to the paddle. Press FIRE to launch it.
343 Twin: a second paddle appears above yours.
344 Multi-ball: two more balls join in.
345 Slow: balls move slower for 30 seconds.
346 Fireball: balls go through bricks.
347 Bomb: press FIRE to make the balls explode.
348 Magnet: press FIRE to pull the balls toward the paddle.
349 Safety net: a barrier guards the bottom.
350 Extra life.
351 Star: clear the level to keep it.
352 Ghost: the paddle is hard to see for 20 seconds.
353 Cannon: press FIRE to shoot through bricks.
354 Power-ups|How to Play
356 Move the paddle with LEFT and RIGHT or 4 and 6. Press FIRE or 5 to launch the ball. Break all the bricks to clear the level. Catch falling power-ups with the paddle.
357 Scoring
358 Every brick scores points. Hit bricks quickly to raise the multiplier up to x4. Clear a level without losing a ball for a bonus. Extra life every 25000 points.
359 Multiplier! Keep breaking bricks to raise it up to x4.
366 Press FIRE to launch
367 Expand|Shrink|Lasers|Catch|Twin|Multi-ball|Slow|Fireball|Bomb|Magnet|Safety Net|Extra Life|Star|Ghost|Cannon|500 Points|Bonus
384 ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789|Paused
387 Loading...|Please Wait|OK|Yes|No|Sound|Turn sound on?|Buy Full Game|Demo Info|Demo|Plays left: %0s. Play now?
398 Thanks for playing the demo. Buy the full game to keep playing.
399 Get the full game to unlock this.
400 This demo lasts %0s seconds.
401  You can play %0s games.
402 Demo over.|Later|Visit the shop to buy the game.|Buy|Demo Over"""
texts = {}
for line in TEXT.split('\n'):
    n, t = line.split(' ', 1)
    for k, s in enumerate(t.split('|')):
        texts[int(n) + k] = s.encode()
files['7'] = pack([(n, u16(len(texts.get(n, b''))) + texts.get(n, b'')) for n in range(258, 407)])

# menu images (/1 logos, /2 header and splash, /4 icons on the 0x0d1066 menu background)
files['1'] = pack([(410, png(96, 48, 0x2040a0)), (411, png(96, 48, 0x20a040))])
files['2'] = pack([(413, png(120, 28, 0x4060d0))])
files['4'] = pack([(448, png(7, 9, 0xc0c0c0)),                          # lock
                   (449, png(9, 9, 0xffd000)),                          # done mark
                   (450, png(36, 10, 0xff5050, 0x50ff50, 0xffd040)),    # soft keys: back, select, pause
                   (451, png(9, 5, 0xffffff)), (452, png(9, 5, 0xffffff))])  # down, up arrow

# /5 sounds (type 0x0f, Sound(data, 1)): MMAPI tone sequences VERSION 1, TEMPO 30 (120 bpm), note/duration pairs
files['5'] = pack([(454, bytes([0xfe, 1, 0xfd, 30, 60, 8, 64, 8, 67, 8, 72, 16])),   # title: C4 E4 G4 C5
                   (455, bytes([0xfe, 1, 0xfd, 30, 67, 8, 72, 16]))])               # level end: G4 C5

# /6 sprite images: slot i = entry BASE + i (list 563 names BASE)
BASE = 0x220601d1
COL = [0xff3030, 0xff9020, 0xffee30, 0x30d040, 0x3070ff, 0xd040e0]      # brick colours 0-5
SLOTS = ([(20, 4, 0xe0e0e0), (24, 4, 0xe0e0e0), (28, 4, 0xe0e0e0), (4, 4, 0xffffff)] +   # 0-2 paddles, 3 ball
         [(7, 3, c) for c in COL + [0xb0b0b0, 0x30e0e0, 0x907050, 0x404040]])  # 4-9, 6 two-hit, 13, other, hidden
files['6'] = pack([((BASE & 0x7fff) + i, png(*s)) for i, s in enumerate(SLOTS)])

# /8 id lists
lst = lambda *ids: u16(len(ids)) + b''.join(s32(i) for i in ids)
files['8'] = pack([(407, lst(570687936, 570687937, 570687939, 570687940)), (408, lst(587465154)),
                   (409, lst(570491290, 570491291)), (412, lst(570556829)),
                   (447, lst(1644102016, 1644102019, 1644102021, 1644102022, 1644102023, 1644102024, 1644102025)),
                   (563, lst(BASE))])

# /1cb: 22 palette blobs (none), 260 image slots (base 0, offset, palette -1, flags 0, mirror 0), 45 rects 260..304
RECTS = [(0, 0, 0), (0x00a0ff, 104, 2), (0x005080, 104, 2), (0x8080a0, 2, H - 16), (0x8080a0, 108, 2),
         (0x101840, W, 16), (0x101840, MX - 2, H - 16), (0xffffff, 7, 3), (0xff8000, 12, 12),
         (0xc04040, 2, 6), (0xff8000, 4, 6), (0xff4040, 2, 4), (0xff8000, 4, 4), (0x40ff40, 20, 1),
         (0xff40ff, 20, 1), (0x606060, 2, 2), (0xffffff, 2, 2), (0xff3030, 24, 4)] + \
        [(c, 4, 4) for c in [0x909090, 0xff6000] + COL + [0xa00000, 0xff80c0, 0x80ff80]] + \
        [(c, 6, 4) for c in (0x40ff40, 0xff4040, 0xffff40, 0xff40ff)]
R = {k: 260 + i for i, k in enumerate('null floor weak wallv wallt backtop backside flash boom '
                                       'lpod cpod laser cannon catch magnet trail spark lost'.split())}
files['1cb'] = (s16(0) * 22 + b''.join(bytes([0, i if i < len(SLOTS) else 0, 0xff, 0, 0]) for i in range(260)) +
                b''.join(s32(c) + s16(w) + s16(h) for c, w, h in RECTS + [(0, 0, 0)] * (45 - len(RECTS))))

# animation packs: frames (parts: piece, dx, dy), anims (steps: frame, duration in 10 ms), hit masks (9 words)
FR = {'null': [(R['null'], 0, 0)],
      # anims 0 and 1 are in screen coordinates; 1 alone is redrawn where the soft keys were
      'back': [(R['backtop'], 0, 0)],
      'walls': [(R['wallv'], MX - 2, 16), (R['wallv'], MX + 104, 16), (R['wallt'], MX - 2, 16),
                (R['backside'], 0, 16), (R['backside'], MX + 106, 16)],
      'pad20': [(0, -10, 0)], 'pad24': [(1, -12, 0)], 'pad28': [(2, -14, 0)], 'lost': [(R['lost'], -12, 0)],
      'floor': [(R['floor'], 0, -2)], 'weak': [(R['weak'], 0, -2)], 'flash': [(R['flash'], 0, 0)],
      'boom': [(R['boom'], -6, -6)], 'trail': [(R['trail'], -1, -1)], 'spark': [(R['spark'], 3, 1)],
      'lpod': [(R['lpod'], -1, -10)], 'cpod': [(R['cpod'], -2, -10)], 'catch': [(R['catch'], -10, -2)],
      'magnet': [(R['magnet'], -10, -2)], 'laser': [(R['laser'], -1, -2)], 'cannon': [(R['cannon'], -2, -2)],
      'hidden': [(13, 0, 0)]}
# the rects after 'lost': ball kinds 1-11, then 4 power-up colours (good, bad, weapon, bonus)
FR.update({'ball%d' % k: [(3, -2, -2) if k == 0 else (R['lost'] + k, -2, -2)] for k in range(12)})
FR.update({'brick%d' % t: [(4 + t if t < 7 else 11 if t == 13 else 12, 0, 0)] for t in range(31)})
FR.update({'item%d' % k: [(R['lost'] + 12 + int('0120000220033123'[k]), -3, -2)] for k in range(16)})
names = list(FR)
A = [[('null', 10)] for _ in range(329)]           # 0..327 used, 328 = alt of 327
def put(ids, *steps):
    for a in ids:
        A[a] = list(steps)
blink = lambda f, d, n: [(f, d), ('null', d)] * n
put([0], ('back', 10)); put([1], ('walls', 10))
put(range(3, 64, 2), ('flash', 10))                        # brick hit effect 3 + 2 * type
put([66, 68, 80, 82], ('pad20', 10)); put([70, 72, 84, 86], ('pad24', 10)); put([74, 76, 88, 90], ('pad28', 10))
put([78, 92], *blink('lost', 25, 3))                      # 108 (paddle appears) stays empty: alt of 271-286
put([112, 114, 294], ('pad24', 50))                        # level end
put([99], ('floor', 10)); put([95], ('weak', 10))
put([101], *blink('floor', 10, 2), ('weak', 10)); put([97], *blink('weak', 10, 2))
put([103, 105], ('boom', 15)); put(list(range(151, 163)) + [241, 248], ('trail', 15))
for k in range(12):
    put([163 + 6 * k, 165 + 6 * k, 167 + 6 * k], ('ball%d' % k, 10))
put([235, 237, 239], ('laser', 10)); put([242, 244, 246], ('cannon', 10))
for t in range(31):
    put([120 + t], ('brick%d' % t, 10))
put([289], ('brick24', 10)); put([288], ('hidden', 10))
for k in range(16):
    put([253 + k], ('item%d' % k, 10))
put([269, 271, 273], ('lpod', 10)); put([275, 277, 279], ('cpod', 10))
put([281], ('magnet', 10)); put([282], ('catch', 10)); put([291], *blink('magnet', 10, 1)); put([327], ('spark', 15))

def animpack(frames, anims, masks):
    b = s16(len(frames)) + b''.join(s8(len(p)) + b''.join(s16(i) + s16(x) + s16(y) for i, x, y in p) for p in frames)
    b += s16(len(anims)) + b''.join(s8(len(s)) + b''.join(s16(names.index(f)) + s16(d) for f, d in s) for s in anims)
    return b + s8(len(masks)) + b''.join(s32(w) for m in masks for w in m)
files['1d0'] = animpack([FR[n] for n in names], A, [[(1 << len(SLOTS)) - 1] + [0] * 8] * 6)
files['1cd'] = animpack([], [], [[0] * 9])

# /3 boards: 26x20 cells, bricks 2 cells wide -> grid of 13 columns x 20 rows of brick types
def board(cells):
    """cells: {(row, col): type or (type, u16 data)}. RLE: 0-30 type, 31-56 skip 1-26 cells, 65+ n more bricks."""
    b, slots = bytearray([0, 0]), [cells.get((i // 13, i % 13)) for i in range(260)]
    i = 0
    while i < 260:
        j = i
        while j < 260 and slots[j] == slots[i] and not isinstance(slots[i], tuple) and j - i < 192:
            j += 1
        j = max(j, i + 1)
        v = slots[i]
        if v is None:
            for k in range(0, 2 * (j - i), 26):
                b.append(30 + min(26, 2 * (j - i) - k))
        elif isinstance(v, tuple):
            b += bytes([v[0]]) + u16(v[1])
        else:
            b.append(v)
            if j - i > 1:
                b.append(64 + j - i - 1)
        i = j
    return bytes(b)

def wall(i):
    k, last = i + i // 6, 7 + i // 6                       # colour shift, last row
    f = [lambda r, c: (r + k) % 6,
         lambda r, c: (c + k) % 6 if (r + c) % 2 == 0 else None,
         lambda r, c: (r + k) % 6 if abs(c - 6) <= r - 2 else None,
         lambda r, c: (c // 4 + k) % 6 if c % 4 != 3 else None,
         lambda r, c: (abs(c - 6) + abs(r - 6) + k) % 6 if abs(c - 6) + abs(r - 6) <= 4 + i // 12 else None,
         lambda r, c: 6 if r in (2, last) or c in (0, 12) else (r + c + k) % 6 if (r + c) % 3 == 0 else None][i % 6]
    cells = {(r, c): f(r, c) for r in range(2, last + 1) for c in range(13)}
    if i >= 6 and i % 6 == 0:
        cells.update({(2, c): 6 for c in range(13)})      # a two-hit top row
    return {rc: v for rc, v in cells.items() if v is not None}

levels = [{(r, c): r - 2 for r in range(2, 8) for c in range(13)}] + [wall(i) for i in range(1, 29)]
levels[1].update({(5, 3): (13, 0x0001), (5, 9): (13, 0x0020)})    # level 2: Expand, Multi-ball drops
levels[3].update({(4, 1): (13, 0x0004), (4, 11): (13, 0x1000)})   # level 4: Lasers, Star drops
cavity = {(r, c): r % 6 for r in range(2, 10) for c in range(13) if not (4 <= r <= 6 and c in (2, 3, 4, 8, 9, 10))}
cavity.update({(5, 3): 19, (5, 9): 19})
arcade = [{(r, c): (r + c // 2) % 6 for r in range(1, 9) for c in range(13)}, cavity,
          {(r, c): r % 6 for r in range(2, 6) for c in range(13)}]
files['3'] = pack([(415 + n, board(cells)) for n, cells in enumerate(arcade + levels)])

os.makedirs(OUT, exist_ok=True)
for name, data in sorted(files.items()):
    with open(os.path.join(OUT, name), 'wb') as fh:
        fh.write(data)
    print('%-4s %5d' % (name, len(data)))
