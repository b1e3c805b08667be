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


def jhash(text):
    """Java's String.hashCode, the key the game gives an enemy or an item by its name."""
    h = 0
    for c in text:
        h = (31 * h + ord(c)) & 0xFFFFFFFF
    return h - (1 << 32) if h >= 1 << 31 else h


def tables():
    """/r15: the game's tables, read at start-up by GameData and ItemData (a short count first)."""
    # gravity 2 a frame up to 12, pushed bodies slow down by 4 a frame
    put('r15', 'system.std', W().s(0).y(2, 0, 12, 4).b)
    put('r15', 'playerType.std', W().s(0).b)
    put('r15', 'bossType.std', W().s(0, 0, 0, 0, 0, 0).b)
    # enemy types: name key, 15 sprite sequences (1-based) by state, body frame, image and sprite ids
    w = W().s(2)
    for key, image in (('liuMangJinShen', 1), ('rouShuJinShen', 2)):
        w.i(jhash(key)).s(0, 0, 0, 0).s(15, 7, 1, 2, 3, 1, 1, 1, 1, 3, 3, 1, 1, 4, 5, 1)
        w.s(1, 0, image, image, 0, 0, 0)
    put('r15', 'enemyType.std', w.b)
    # enemies: id, type, combo 2, HP, experience, patrol 48, attacks, chase 4, walk 2, trigger and
    # reach areas, 15 frames between attacks, drop group (0 none)
    w = W().s(2)
    for stage, key, hp, exp, drop in ((1, 'liuMangJinShen', 3, 10, 0), (2, 'rouShuJinShen', 5, 20, 1)):
        w.s(stage).i(jhash(key)).s(2).z(False).s(hp, exp).z(False).s(48).z(False, False, True, False, False)
        w.s(4, 2, 0, 96, 32, 60, 20, 30, 15, 28, 0).i(0).s(0).i(drop).s(0, 0)
    put('r15', 'enemyData.std', w.b)
    # the dollar: money 5 when picked up; group 1 drops it every time
    dollar = jhash('dollar')
    put('r15', 'propType.std', W().s(1).i(dollar).u('金钱').s(1, 0, 1, 1).u('捡起得到金钱。').s(1).i(5).b)
    put('r15', 'package.std', W().s(1).i(1).s(1, 1).i(dollar).b)
    put('r15', 'packageGroup.std', W().s(1).i(1).s(1).i(1).s(100).b)
    for name in ('enemyGroup', 'enemyFactory', 'dataDeploy', 'BuffData'):
        put('r15', name + '.std', W().s(0).b)
    # hits: key, damage, push, mode (player punches 1 and 2, enemy punch 3)
    put('r15', 'HurtData.std', W().s(3).y(1, 1, 6, 0).y(2, 2, 10, 0).y(3, 1, 8, 0).b)
    # key conditions (type 1): attack pressed, right held, left held; one list each
    put('r15', 'LConditionData.std', W().s(3).s(1).y(1, 1).s(1).s(2).y(1, 2).s(2).s(3).y(1, 2).s(3).b)
    put('r15', 'LConditionGroupData.std', W().s(3).s(1).y(1).s(1).s(2).y(1).s(2).s(3).y(1).s(3).b)
    # actions: key, sequence, hit frame (-1 none), shake, task amount, step, hit key, buff key.
    # 1-112 are the player's states, 40-43 its moves, 50 the enemies' punch.
    w = W().s(13)
    for key, seq, hit, step, hurt in ((1, 0, -1, 0, 0), (24, 4, -1, 0, 0), (25, 5, -1, 0, 0), (27, 6, -1, 0, 0),
                                      (97, 7, -1, 0, 0), (98, 7, -1, 0, 0), (99, 7, -1, 0, 0), (112, 4, -1, 0, 0),
                                      (40, 1, -1, 6, 0), (41, 2, 4, 0, 1), (42, 3, 4, 0, 2), (43, 0, -1, 0, 0),
                                      (50, 5, 4, 0, 3)):
        w.y(key, seq).s(hit).z(hit >= 0 and key != 50).y(0, step, hurt, 0)
    put('r15', 'ActionData.std', w.b)
    # combos: the player's (1): node 33 is where it stands, walking 1, punches 2 and 3;
    # the enemies' (2): one punch
    w = W().s(2).y(1, 33)
    for node in range(1, 34):
        action, moves = {1: (40, [(1, 2)]), 2: (41, [(1, 3)]), 3: (42, []),
                         33: (43, [(1, 2), (2, 1), (3, 1)])}.get(node, (43, []))
        w.y(action, len(moves))
        for cond, target in moves:
            w.y(cond, target)
    w.y(2, 1).y(50, 0)
    put('r15', 'LianJiData.std', w.b)


def png_cells(w, h, colours):
    """A picture of flat-colour cells side by side, one w x h cell per colour."""
    row = b''.join(bytes([(c >> 16) & 255, (c >> 8) & 255, c & 255]) * w for c in colours)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w * len(colours), h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\0' + row) * h)) + chunk(b'IEND', b''))


def fighter(facing, sequences):
    """A fighter's sprite on a 40x40 picture: its feet at (0,0), facing right (1) or left (-1).
    Modules: body 20x40, fist 12x6, lying body 40x12. Frames: 0 stand, 1-2 walk, 3 wind-up,
    4 punch (its first rect the hit box), 5 hurt, 6 down; the other frames' first rect is the body."""
    body = (-10, -40, 20, 41)
    fist = (10, -30) if facing > 0 else (-22, -30)
    hit = (8, -34, 24, 14) if facing > 0 else (-32, -34, 24, 14)
    frames = [([(0, -10, -40, 0)], [body], [(0, -40)]),
              ([(0, -10, -41, 0)], [body], [(0, -41)]),
              ([(0, -10, -40, 0)], [body], [(0, -40)]),
              ([(0, -10 - facing, -40, 0)], [body], [(0, -40)]),
              ([(0, -10, -40, 0), (1, fist[0], fist[1], 0)], [hit], [(0, -40)]),
              ([(0, -10 - 2 * facing, -39, 0)], [body], [(0, -39)]),
              ([(2, -20, -12, 0)], [body], [(0, -12)])]
    return sprite([(0, 0, 20, 40), (0, 0, 12, 6), (0, 0, 40, 12)], frames, sequences)


def level():
    """The first level (zone 8, stage 1) and what it shows: its data and map tiles (/r5), the
    player (/r6), two enemies (/r7), the HUD (/r12), the dollar they drop, the die music (/r4)."""
    # map tiles by cell code: 0 air, 1 wall, 2 step, 3 spikes, 4 pit, 5 floor, 6, 7 block
    put('r5', 'tiles8.png', png_cells(16, 16, [0x9ad0f0, 0x705030, 0x906040, 0x808080,
                                              0x202020, 0xb08850, 0x606060, 0x504040]))
    columns, rows = 60, 13
    cells = [[0] * columns for _ in range(rows)]
    for column in range(columns):
        cells[11][column] = cells[12][column] = 5
    for start in (8, 22, 36, 50):
        for column in range(start, start + 4):
            cells[6][column] = 5
    w = W().s(columns, rows, 16, 16)
    for row in cells:
        w.y(*row)
    w.s(64, 32, 32)                          # camera: the player 64 from the edge behind it, feet 32 above the bottom
    w.s(0).s(0).s(0, 0)                      # task variables, tasks, scripts and commands: none
    w.s(0, 0, 0, 0).z(False).s(0).s(0, 0)    # scene: entries, links, spawn points, cases, flag, groups, sprites
    w.s(*[0] * 6)                            # the 48 object lists: empty up to the doors,
    w.b += checkpoint()                      # the doors (waypoints among them): the checkpoint,
    w.s(*[0] * 41)                           # the rest empty
    w.s(0)                                   # characters: none
    w.z(True).s(3, 10).y(4).s(1, 10, 4, 3)   # player: tile (3,10) facing right, combo 1, HP 10, meters 4 and 3
    w.s(2).s(1, 1, 16, 10).y(3).s(2, 2, 28, 10).y(3)   # units: 流氓 at tile 16, 武师 at 28, facing left
    w.s(0).z(*[False] * 6)                   # no boss
    put('r5', 'stage8_1.dat', w.b)

    # sequences: stand, walk, then the player's punch 1, punch 2, hurt, falling, down, guard;
    # the enemies' hurt, falling, down, punch, coming
    stand_walk = [[0, 0, 0, 0], [1, 1, 2, 2]]
    put('r6', 'player1.png', png(40, 40, 0x3060d0))
    put('r6', 'player1.sprite', fighter(1, stand_walk + [[3, 4, 0], [3, 3, 4, 0], [5, 5, 5], [5, 6, 6, 6],
                                                        [6], [5, 5]]))
    enemy = fighter(-1, stand_walk + [[5, 5, 5], [5, 6, 6, 6], [6], [3, 3, 4, 0, 0], [0]])
    for image, colour in ((1, 0xd03030), (2, 0x30a040)):
        put('r7', 'emy%d.png' % image, png(40, 40, colour))
        put('r7', 'emy%d.sprite' % image, enemy)

    # HUD: pulse, excitement cells (4 sequences), level digits and frame, HP icon, badges, icon
    # and digits of the floating numbers, corner, map button; the enemies' marker and HP bar
    put('r12', 'ui41.png', png(16, 16, 0xf0d040))
    put('r12', 'ui41.sprite', strip(16, 16, 1))
    put('r12', 'ui42.png', png(40, 10, 0xf08020))
    put('r12', 'ui42.sprite', strip(40, 10, 4))
    put('r12', 'ui43.png', png(60, 8, 0xffffff))
    put('r12', 'ui44.png', png(20, 10, 0x806040))
    put('r12', 'ui45.png', png(28, 28, 0xe03030))
    for name in ('ui48', 'ui49', 'ui50', 'ui58', 'ui59'):
        put('r12', name + '.png', png(12, 12, 0xf0c040))
    put('r12', 'ui51.png', png(66, 8, 0xffffff))
    put('r12', 'ui55.png', png(66, 8, 0xffe060))
    put('r12', 'ui57.png', png(8, 8, 0x806040))
    put('r12', 'map.png', png(47, 20, 0x60a060))
    put('r12', 'ui56.png', png(20, 6, 0xffff00))
    put('r12', 'ui56.sprite', sprite([(0, 0, 20, 6)], [([(0, -10, -6, 0)], [], [(-9, 0)])], [[0], [0]]))
    dollar = jhash('dollar')
    put('r12', 'prop%d.png' % dollar, png(10, 10, 0xffd700))
    put('r12', 'prop%d.sprite' % dollar, sprite([(0, 0, 10, 10)], [([(0, -5, -10, 0)], [(-5, -10, 10, 11)], [])],
                                                 [[0], [0]]))
    put('r4', 'die.mid', midi((67, 64, 60, 55)))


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


def checkpoint():
    """The object list of 8_1's checkpoint: a waypoint (kind 14, id 1) over tiles 40-41, rows 8-10,
    whose one result, without conditions, is command 39 (GameplayController.onCheckpoint saves)."""
    w = W().s(1).s(14)
    w.s(1, 0, 0).z(False).s(0).z(True).s(0).z(False, False, False, True)   # id, no picture, solid, active
    w.s(2).s(2, 40, 8).s(2, 41, 10).s(0).z(False)                          # its corners (tiles)
    w.z(True).s(1).y(39, 0).s(0, 0).s(0)                                   # enabled; code 39; no link
    return w.b


def menu():
    """The touch screen's HUD buttons (/r12): map, the "3" key and the two excitement badges, each
    in three sequences (0 still, 2 pressed: one pixel down)."""
    for name, (w, h), centred_x in (('ui48', (12, 12), False), ('ui49', (12, 12), False),
                                     ('map', (47, 20), False), ('3', (24, 16), True)):
        x, y = (-(w // 2), -h) if centred_x else (0, 0)
        put('r12', name + '.sprite', sprite([(0, 0, w, h)], [([(0, x, y, 0)], [(x, y, w, h)], []),
                                                             ([(0, x, y + 1, 0)], [(x, y + 1, w, h)], [])],
                                            [[0], [0], [1, 1, 0]]))
    put('r12', '3.png', png(24, 16, 0xf0c040))


if __name__ == '__main__':
    tables()
    shell()
    level()
    menu()
