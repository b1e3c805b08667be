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


if __name__ == '__main__':
    tables()
