#!/usr/bin/env python3
"""Writes the game's packs under src/main/resources (run from anywhere; the files are committed).

A pack such as /r0 is the folder r0/ of the jar, its entries plain files. Pictures are flat-colour
placeholders of the sizes the code cuts them into; .sprite files follow app.ui.AnimationFrame's
layout; .std tables and level blocks follow the readers that read them (big-endian, like
java.io.DataInputStream).
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


class W:
    """Bytes as DataOutputStream writes them."""

    def __init__(self):
        self.b = bytearray()

    def _p(self, f, v):
        for x in v:
            self.b.extend(struct.pack('>' + f, x))
        return self

    def y(self, *v):
        return self._p('b', v)

    def ub(self, *v):
        return self._p('B', v)

    def s(self, *v):
        return self._p('h', v)

    def us(self, *v):
        return self._p('H', v)

    def i(self, *v):
        return self._p('i', v)

    def z(self, *v):
        return self._p('?', v)

    def u(self, text):
        e = text.encode('utf-8')
        self.us(len(e))
        self.b.extend(e)
        return self


def put(pack, name, data):
    folder = os.path.join(ROOT, pack)
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name), 'wb') as f:
        f.write(bytes(data))


def png(w, h, rgb=0x808080):
    """A flat-colour RGB picture."""
    row = b'\0' + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * w
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def midi(notes=(60, 64, 67, 72)):
    """A short one-track MIDI tune."""
    t = bytearray()
    for n in notes:
        t += bytes([0, 0x90, n, 80, 96, 0x80, n, 0])
    t += bytes([0, 0xFF, 0x2F, 0])
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(t)) + t


def sprite(modules, frames, sequences):
    """modules: [(x,y,w,h)]; frames: [(cells [(module,x,y,transform)], rects [(x,y,w,h)],
    points [(x,y)])]; sequences: [[frame, ...]]."""
    w = W().us(len(modules))
    for m in modules:
        w.s(*m)
    w.us(len(frames))
    for cells, rects, points in frames:
        w.ub(len(cells))
        for m, x, y, t in cells:
            w.us(m).s(x, y).ub(t)
        w.ub(len(rects))
        for r in rects:
            w.s(*r)
        w.ub(len(points))
        for p in points:
            w.s(*p)
    w.us(len(sequences))
    for seq in sequences:
        w.us(len(seq)).us(*seq)
    return w.b


def strip(w, h, count, rects=(), points=((0, 0),)):
    """A sprite of `count` frames cut side by side from a w x h strip, one sequence per frame."""
    fw = w // count
    return sprite([(k * fw, 0, fw, h) for k in range(count)],
                  [([(k, 0, 0, 0)], list(rects), list(points)) for k in range(count)],
                  [[k] for k in range(count)])


def tables():
    """/r15: the game's tables, read at start-up by GameData and ItemData (a short count first)."""
    put('r15', 'system.std', W().s(0).y(0, 0, 0, 0).b)
    put('r15', 'playerType.std', W().s(0).b)
    put('r15', 'bossType.std', W().s(0, 0, 0, 0, 0, 0).b)
    for name in ('enemyType', 'enemyData', 'enemyGroup', 'enemyFactory', 'propType', 'package',
                 'packageGroup', 'dataDeploy', 'BuffData', 'HurtData', 'LConditionData',
                 'LConditionGroupData', 'ActionData', 'LianJiData'):
        put('r15', name + '.std', W().s(0).b)


def centred(w, h, count, sequences=None):
    """Like strip(), each frame's picture centred on x and y of the point it is drawn at."""
    fw = w // count
    return sprite([(k * fw, 0, fw, h) for k in range(count)],
                  [([(k, -(fw // 2), -(h // 2), 0)], [], []) for k in range(count)],
                  sequences or [[k] for k in range(count)])


def shell():
    """/r0, /r1, /r4, /r12 and /r10: what the shell loads from the start to the main menu."""
    # the start: logo, the sound question (yes/no labels over a line), the logo animation, its tune
    put('r0', 'gameLogo.png', png(120, 60, 0xE0A030))
    put('r0', 'yes.png', png(24, 16, 0x40C040))
    put('r0', 'no.png', png(24, 16, 0xC04040))
    put('r0', 'yesorno.png', png(150, 24, 0x5EEEE5))
    put('r0', 'line.png', png(8, 2, 0x808080))
    for k in range(6):
        put('r0', 'logo%d.png' % k, png(40, 40, 0x3060C0 + k * 0x101000))
    put('r0', 'logo51.png', png(40, 40, 0x90A0F0))
    put('r0', 'logo52.png', png(40, 40, 0x6070D0))
    put('r0', 'bg.png', png(176, 208, 0x102040))
    put('r0', 'sound.mid', midi())
    put('r0', 'last.png', png(176, 184, 0x203050))  # behind the more-games and exit pages
    put('r4', 'menu.mid', midi((67, 64, 60, 64)))
    # soft-key icons: 4 tiles one above the other (ok, back, up, back)
    put('r1', 'ui2.png', png(32, 64, 0xF0E060))
    # menus: item labels (frames = item ids 0-9), panel edge and corner, digits 0-9 and '/',
    # the cursor, the side animation, the title picture
    put('r1', 'ui13.png', png(840, 20, 0xF0F0F0))
    put('r1', 'ui13.sprite', centred(840, 20, 10))
    put('r1', 'ui25.png', png(8, 8, 0xC0A060))
    put('r1', 'ui26.png', png(12, 12, 0xE0C080))
    put('r1', 'ui27.png', png(66, 8, 0xFFFFFF))
    put('r1', 'ui14.png', png(12, 12, 0xFF8000))
    put('r1', 'ui14.sprite', centred(12, 12, 1))
    put('r1', 'ui11.png', png(30, 30, 0x2F6FAF))
    put('r1', 'ui11.sprite', strip(30, 30, 1))
    put('r1', 'ui12.png', png(140, 50, 0xB03020))
    # the panels: the two option labels (volume, vibration), left/right arrows (still, flashing)
    put('r1', 'ui21.png', png(40, 28, 0x80E080))
    put('r1', 'ui24.png', png(16, 8, 0xFFFF00))
    put('r1', 'ui24.sprite', centred(16, 8, 2, [[0], [1, 0, 1, 0]]))
    put('r12', 'uif9.png', png(8, 6, 0xFFFF00))
    put('r12', 'uif9.sprite', centred(8, 6, 1))
    # effects, loaded once while loading (EffectPool.loadImages)
    for k in (1, 7, 8, 10, 16, 21, 23, 40):
        put('r10', 'e%d.png' % k, png(16, 16, 0xFFFFFF))
        put('r10', 'e%d.sprite' % k, strip(16, 16, 1))


if __name__ == '__main__':
    tables()
    shell()
