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
    # the bosses' definitions: 6 lists, one per kind (the Stage modes); each entry as boss_types()
    w = W()
    for defs in boss_types():
        w.s(len(defs))
        for record in defs:
            w.b.extend(record)
    put('r15', 'bossType.std', w.b)
    # enemy types: name key, 15 sprite sequences (1-based) by state, body frame, image and sprite ids
    w = W().s(2)
    for key, image in (('liuMangJinShen', 1), ('rouShuJinShen', 2)):
        w.i(jhash(key)).s(0, 0, 0, 0).s(15, 7, 1, 2, 3, 1, 1, 1, 1, 3, 3, 1, 1, 4, 5, 1)
        w.s(1, 0, image, image, 0, 0, 0)
    put('r15', 'enemyType.std', w.b)
    # enemies: id, type, combo 2, HP, experience, patrol 48, attacks, chase 4, walk 2, trigger and
    # reach areas, 15 frames between attacks, drop group (0 none)
    # and the entry run when one falls (0 none)
    enemies = [(1, 'liuMangJinShen', 3, 10, 0, 0), (2, 'rouShuJinShen', 5, 20, 1, 0)]
    enemies += [(3, 'liuMangJinShen', 3, 10, 0, 17)]      # people: 8_3's thugs count for quest 1
    enemies += [(4, 'liuMangJinShen', 3, 10, 0, 1)]       # story: the last stage's 流氓 (its fall wins it)
    w = W().s(len(enemies))
    for stage, key, hp, exp, drop, entry in enemies:
        w.s(stage).i(jhash(key)).s(2).z(False).s(hp, exp).z(False).s(48).z(False, False, True, False, False)
        w.s(4, 2, 0, 96, 32, 60, 20, 30, 15, 28, 0).i(0).s(entry).i(drop).s(0, 0)
    put('r15', 'enemyData.std', w.b)
    # the dollar: money 5 when picked up; group 1 drops it every time
    dollar = jhash('dollar')
    # items: name key, name, kind (sceneType), description, values (first: amount, second: price,
    # third: experience a skill needs)
    props = [('dollar', '金钱', 1, '捡起得到金钱。', [5])]
    props += [('jingyanQiu', '经验球', 10, '捡起得到经验。', [20]),             # people: pickups, shop, skills
              ('jinChuangYao', '金创药', 3, '恢复5点生命。', [5, 20]),
              ('jiu', '酒', 3, '恢复10点生命。', [10, 40]),
              ('xingFenJi', '兴奋剂', 5, '增加1点兴奋值。', [1, 30]),
              ('linDaDaoGao', '林达刀膏', 11, '解毒。', [1, 30]),
              ('1_4', '旋风腿', 13, '学会旋风腿。', [1, 100, 100]),
              ('geDang', '格挡', 13, '学会格挡。', [14, 50, 10])]
    props += [('help', '帮助', 2, '查看游戏帮助。', [0]),                   # the bag's start items
              ('map', '地图', 2, '查看地图。', [0])]
    w = W().s(len(props))
    for key, name, kind, text, values in props:
        w.i(jhash(key)).u(name).s(kind, 0, 1, 1).u(text).s(len(values)).i(*values)
    put('r15', 'propType.std', w.b)
    put('r15', 'package.std', W().s(1).i(1).s(1, 1).i(dollar).b)
    put('r15', 'packageGroup.std', W().s(1).i(1).s(1).i(1).s(100).b)
    # enemy groups (game.data.Frame): id, how many come, frames between them, the enemies in turn
    groups = [(1, 3, 20, [1, 2])]
    w = W().s(len(groups))
    for group, count, gap, enemies in groups:
        w.s(group, count, gap, len(enemies), *enemies)
    put('r15', 'enemyGroup.std', w.b)
    # wave zones' waves (ModelData): id, 3 groups once through, frames between groups, 1 one enemy
    # at a time, 3 facing left; the groups; 1; no spawn points of its own (the zone's point)
    waves = [(1, [1])]
    w = W().s(len(waves))
    for wave, wave_groups in waves:
        w.s(wave).y(3).s(30).y(1, 3).s(len(wave_groups), *wave_groups).s(1, 0)
    put('r15', 'enemyFactory.std', w.b)
    for name in ('dataDeploy', 'BuffData'):
        put('r15', name + '.std', W().s(0).b)
    # hits: key, damage, push, mode (player punches 1 and 2, enemy punch 3)
    hurts = [(1, 1, 6, 0), (2, 2, 10, 0), (3, 1, 8, 0)]
    hurts += [(60, 1, 8, 0), (61, 2, 12, 0)]    # the boss's punch and its rush's blow
    w = W().s(len(hurts))
    for hurt in hurts:
        w.y(*hurt)
    put('r15', 'HurtData.std', w.b)
    # key conditions (type 1): attack pressed, right held, left held; one list each
    conditions = [W().s(1).y(1, 1).s(1), W().s(2).y(1, 2).s(2), W().s(3).y(1, 2).s(3)]
    lists = [W().s(1).y(1).s(1), W().s(2).y(1).s(2), W().s(3).y(1).s(3)]
    # people: 701 thugs beaten (variable 71 >= 2), 702 reported back (72 set), 703 not yet (72 not set)
    conditions += [W().s(701).y(3).s(71).y(4, 2), W().s(702).y(2).s(72), W().s(703).y(2).s(-72)]
    lists += [W().s(701).y(1).s(701), W().s(702).y(1).s(702), W().s(703).y(1).s(703)]
    put('r15', 'LConditionData.std', W().s(len(conditions)).b + b''.join(c.b for c in conditions))
    put('r15', 'LConditionGroupData.std', W().s(len(lists)).b + b''.join(c.b for c in lists))
    # the texts of the dialogue box, the prompt and the captions: id, pages
    texts = [(701, ['你愿意帮我教训流氓吗？']),
             (702, ['徐迪雅：太好了！流氓就在右边，打倒两个再回来找我。']),
             (703, ['徐迪雅：那你再想想吧。']),
             (704, ['任务完成：获得50金钱。回去找徐迪雅吧。']),
             (705, ['徐迪雅：谢谢你！这100金钱是给你的奖励。']),
             (711, ['徐迪雅：流氓就在右边的街上。', '他们有两个人，你要小心。', '打倒他们以后再回来找我。']),
             (712, ['徐迪雅：谢谢你帮了我们！', '以后常来玩啊。']),
             (721, ['店主：欢迎光临！看看需要什么吧。']),
             (731, ['师傅：想学功夫吗？要有钱，也要有经验。']),
             (741, ['车夫：去西雅图大街吗？要付车钱的。']),
             (801, ['流氓：这条街是我们的，谁也别想过去！'])]      # objects: the cutscene's speech
    w = W().s(len(texts))
    for tid, pages in texts:
        w.s(tid).u('t%d' % tid).s(len(pages)).i(0).u('1').z(False)
        for page in pages:
            w.u(page)
    put('r15', 'DialogData.std', w.b)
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
    w.s(0).s(0)                              # task variables, tasks: none
    w.s(1).s(1, 2).s(1).z(True).s(2).z(False)   # chain 1: command 1, then 2
    w.s(2).i(1).s(14, 0)                     # command 1 (kind 14, the controller's): the checkpoint saves;
    w.i(2).s(9, 1).i(1)                      # command 2 (kind 9): a frame's wait, so that the chain is queued
    scene(w, [LIFT], {7: [checkpoint()], 8: [lift(1, 56, 2)]})   # scene: the checkpoint; at its end the lift to stage 2
    w.s(0)                                   # characters: none
    w.z(True).s(3, 10).y(4).s(1, 10, 4, 3)   # player: tile (3,10) facing right, combo 1, HP 10, meters 4 and 3
    w.s(2).s(1, 1, 16, 10).y(3).s(2, 2, 28, 10).y(3)   # units: 流氓 at tile 16, 武师 at 28, facing left
    w.s(0).z(*[False] * 6)                   # no boss
    w.s(0)                                   # items placed in the level: none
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


def record(oid, sprite, points, start=0, frame=1, visible=True, active=True):
    """event.Actor's record: id, sprite (t<id> of /r9, 0 none), first sequence 1, points in tiles
    (x, y), the point it starts at, the frame (1-based) whose first rect is its body."""
    w = W().s(oid, sprite, 1).z(False).s(frame).z(True).s(0).z(False, False, visible, active)
    w.s(len(points))
    for x, y in points:
        w.s(2, x, y)
    return w.s(start).z(False)


def script(eid, ops, runs=-1):
    """A script entry: ops (object kind, object id, action); 51 runs action chain id, 52 the timer."""
    w = W().s(eid, runs, len(ops))
    for code, arg, flag in ops:
        w.s(code, arg).y(flag)
    return w.s(0, 0, 0).b                # no quests, no variables, no condition list


def scene(w, sprites, lists, entries=(), links=(), groups=()):
    """Scene.load's block: script entries, links (id, sides on, left, right, top, bottom, scrolls),
    no spawn points, no cases, the flag, trigger groups (wave zone ids, entries when all have
    ended their waves and when all are gone), the sprite table (/r9 t<id>, all pictures), then the
    48 object lists ({list number: [(kind, record)]})."""
    w.s(len(entries))
    for e in entries:
        w.b += e
    w.s(len(links))
    for link in links:
        w.s(link[0]).z(*link[1:])
    w.s(0, 0).z(False).s(len(groups))
    for ids, done, gone in groups:
        w.s(0, len(ids), *ids).s(done, gone)
    w.s(len(sprites), *sprites).s(0).z(*[True] * len(sprites))
    for number in range(1, 49):
        objects = lists.get(number, [])
        w.s(len(objects))
        for kind, rec in objects:
            w.s(kind)
            w.b += rec.b


LIFT = 115


def lift(oid, column, stage):
    """The lift (Elevator) standing at a column: stepping in closes it and leads to a stage."""
    return 16, record(oid, LIFT, [(column, 10)]).s(stage, 0).y(0)


def objects():
    """Stage 8_2, the level objects: a lever opens a sliding door, a lit spot, a floor plate, a
    cutscene zone, a crate, a breakable wall, a crumbling ledge, a crusher, a target, a guard who
    opens the second door, a waypoint that locks the arena, a wave zone, clouds, the lift to 8_3.
    Their pictures are /r9 t101-t116; the wave zone's meter and marks are /r12 ui46, ui47, ui53."""
    cell = lambda k, w, h: (k * w, 0, w, h)
    art = {
        # lever (Branch), its top-left on its tile: off, half way, on
        101: (png_cells(16, 16, [0x808080, 0xc0c040, 0xf0f000]),
              sprite([cell(k, 16, 16) for k in range(3)], [([(k, 0, 0, 0)], [(0, 0, 16, 16)], []) for k in range(3)],
                     [[0], [1, 1, 1], [2], [1, 1, 1]])),
        # sliding door (Intro): hangs down from the point it is at
        102: (png(16, 64, 0x604020), sprite([(0, 0, 16, 64)], [([(0, 0, 0, 0)], [(0, 0, 16, 64)], [])], [[0]])),
        # crusher (Turret): body, the edge that hurts, the edge that crushes (both clear of its sides)
        103: (png(32, 32, 0x505050), sprite([(0, 0, 32, 32)], [([(0, 0, 0, 0)], [(0, 0, 32, 32), (2, 28, 28, 4),
                                                                                   (2, 28, 28, 4)], [])], [[0]])),
        # crate (Walker): whole, broken
        104: (png_cells(24, 24, [0xa07030, 0x704010]),
              sprite([cell(0, 24, 24), (24, 12, 24, 12)], [([(0, -12, -24, 0)], [(-12, -24, 24, 24)], []),
                                                           ([(1, -12, -12, 0)], [(-12, -12, 24, 12)], [])],
                     [[0], [1, 1, 1, 1]])),
        # breakable wall (TimedSpawner): whole, hit, broken
        105: (png_cells(16, 48, [0x909090, 0xb0b0b0, 0x606060]),
              sprite([cell(0, 16, 48), cell(1, 16, 48), (32, 32, 16, 16)],
                     [([(0, 0, -48, 0)], [(0, -48, 16, 48)], []), ([(1, 0, -48, 0)], [(0, -48, 16, 48)], []),
                      ([(2, 0, -16, 0)], [(0, -16, 16, 16)], [])],
                     [[0], [1, 1], [2, 2, 2]])),
        # target (Guardian): appears, stands, hit, goes, knocked back
        106: (png_cells(24, 32, [0x8040a0, 0xa060c0]),
              sprite([cell(k, 24, 32) for k in range(2)], [([(k, 0, -32, 0)], [(0, -32, 24, 32)], []) for k in range(2)],
                     [[1, 0], [0], [1, 0], [1, 1], [1]])),
        # guard (GuardTrigger, not drawn): where the up key reaches it
        107: (png(32, 40, 0x000000), sprite([(0, 0, 32, 40)], [([(0, 0, -40, 0)], [(0, -40, 32, 40)], [])],
                                            [[0], [0], [0], [0]])),
        # the arrow over the guard (ZoneTrigger)
        108: (png(12, 12, 0xffff00), sprite([(0, 0, 12, 12)], [([(0, -6, -12, 0)], [(-6, -12, 12, 12)], [])],
                                            [[0], [0], [0]])),
        # lit spot (ToggleSwitch): lighting, lit, going out
        109: (png_cells(32, 8, [0xffffa0, 0xffff60]),
              sprite([cell(k, 32, 8) for k in range(2)], [([(k, 0, -8, 0)], [(0, -8, 32, 8)], []) for k in range(2)],
                     [[0, 1], [1], [1, 0]])),
        # floor plate (SwitchTrigger): up, down; sunk a pixel into the floor, where a player's feet are
        110: (png_cells(24, 4, [0xc06060, 0x803030]),
              sprite([cell(0, 24, 4), (24, 2, 24, 2)], [([(0, 0, -3, 0)], [(0, -3, 24, 4)], []),
                                                        ([(1, 0, -1, 0)], [(0, -1, 24, 2)], [])],
                     [[0], [1], [1]])),
        # lamp post (Lever)
        111: (png(8, 48, 0x404040), sprite([(0, 0, 8, 48)], [([(0, 0, -48, 0)], [(0, -48, 8, 48)], [])], [[0]])),
        # banner that waves (Gate)
        112: (png_cells(16, 16, [0xe04040, 0xe08040]),
              sprite([cell(k, 16, 16) for k in range(2)], [([(k, 0, -64, 0)], [(0, -64, 16, 16)], []) for k in range(2)],
                     [[0, 0, 1, 1]])),
        # cloud (TileLayer), drawn over and over along the sky, a gap of sky after it
        113: (png_cells(16, 16, [0xf0f0f0, 0x9ad0f0]), sprite([(0, 0, 32, 16)], [([(0, 0, 0, 0)], [(0, 0, 32, 16)], [])],
                                                             [[0]])),
        # ledge that crumbles once stood on (StartTrigger): still, shaking, crumbling
        114: (png_cells(32, 16, [0x806040, 0x604020, 0x402010]),
              sprite([cell(k, 32, 16) for k in range(3)], [([(k, 0, -16, 0)], [(0, -16, 32, 16)], []) for k in range(3)],
                     [[0], [1, 0], [2, 2, 2]])),
        # lift (Elevator): open, closing, closed
        LIFT: (png_cells(32, 48, [0x303030, 0x707070, 0xa0a0a0]),
               sprite([cell(k, 32, 48) for k in range(3)], [([(k, 0, -48, 0)], [(0, -48, 32, 48)], []) for k in range(3)],
                      [[0], [0, 1, 1, 2], [2, 2, 2, 2]])),
        # the wave zone's gate (ChoiceMenu): shut, open, shutting, gone; its point is where enemies come
        116: (png_cells(32, 48, [0x402060, 0x8040c0]),
              sprite([cell(k, 32, 48) for k in range(2)], [([(k, 0, -48, 0)], [(0, -48, 32, 48)], [(16, 0)])
                                                           for k in range(2)],
                     [[0], [1], [1, 0], [0, 0]])),
    }
    for number, (picture, layout) in art.items():
        put('r9', 't%d.png' % number, picture)
        put('r9', 't%d.sprite' % number, layout)
    # the wave zone's meter (appearing, counting, going), its mark and its digits
    put('r12', 'ui53.png', png_cells(16, 8, [0x56b379, 0xabffcb, 0x3b8055]))
    put('r12', 'ui53.sprite', centred(48, 8, 3, [[0, 1], [1], [1, 2]]))
    put('r12', 'ui46.png', png(22, 8, 0x404040))
    put('r12', 'ui46.sprite', centred(22, 8, 1))
    put('r12', 'ui47.png', png_cells(6, 8, [0xffffff] * 10))

    columns, rows = 76, 13
    cells = [[0] * columns for _ in range(rows)]
    for column in range(columns):
        cells[11][column] = cells[12][column] = 5
    w = W().s(columns, rows, 16, 16)
    for row in cells:
        w.y(*row)
    w.s(64, 32, 32)                          # camera as in 8_1
    w.s(0).s(0)                              # task variables, tasks: none
    # the cutscene (action chain 1; command id, kind, values; 108 and 110 run on at once): the
    # view goes to the wall (33), a spark there (30), a word (5), an enemy comes (31, its id 9)
    # and walks (27, unit), the target slides (27, object), the player walks on (26, 27, 26), the
    # picture darkens and clears again (24, 9, 23), the view comes back (34), the sparks end (36)
    commands = [(102, 33, [27, 8, 4, 4, 0]), (103, 30, [43, 4, 27, 9, 2, 0, 10]),
                (104, 5, [801]), (105, 31, [9, 1, 408, 176, 3, 43, 10]), (106, 27, [2, 0, 9, 26, 2, 0, 1, 0]),
                (107, 27, [6, 54, 1, 36, 1, 0, 1, 0]), (108, 26, [1, 0, 0, 40, 4, 0]),
                (109, 27, [1, 0, 0, 22, 2, 0, 1, 1]), (110, 26, [1, 0, 0, 1, 4, 0]), (111, 24, []),
                (112, 9, [8]), (113, 23, []), (114, 34, [1, 0, 0, 4, 4]), (115, 36, [43])]
    w.s(1).s(1, len(commands))
    for cid, kind, args in commands:
        w.s(cid).z(cid in (108, 110))
    w.s(len(commands))
    for cid, kind, args in commands:
        w.i(cid).s(kind, len(args)).i(*args)
    # script entries: 1 the lever toggles door 1; 2 the zone plays the cutscene once; 6 the
    # arena opens again
    entries = [script(1, [(8, 1, 3)]), script(2, [(51, 1, 0)], 1), script(6, [(22, 1, 2)])]
    # a waypoint: on, one result (object kind, action, object id; no condition list), no link
    waypoint = lambda oid, on, points, result: (14, record(oid, 0, points).z(on).s(1).y(result[0], result[1])
                                                 .s(result[2], 0).s(0))
    lists = {
        # the ledge: crumbles 40 frames after it is stood on, no second picture, on
        1: [(1, record(1, 114, [(30, 5)]).z(True).s(40).z(False, True))],
        # doors, open above and shut below: pause, speed up, speed down (added a frame), lip;
        # the crusher: the same, then the harm of its edge and that it moves by itself
        3: [(8, record(1, 102, [(11, 2), (11, 6)], start=1).s(20, 2, 1, 4)),
            (8, record(2, 102, [(43, 2), (43, 6)], start=1).s(20, 2, 1, 4)),
            (6, record(1, 103, [(34, 2), (34, 8)]).s(30, 2, 1, 4).s(1).z(True))],
        # the crate: drops item group 1
        4: [(9, record(1, 104, [(24, 10)]).z(False).i(1))],
        # the cutscene zone: entry 2, link 1
        5: [(12, record(1, 0, [(18, 7), (19, 10)]).s(2, 1))],
        # the lever: on/off, starts off, no text, entry 1
        6: [(13, record(1, 101, [(8, 10)]).z(True).s(1, 0, 1))],
        # the waypoint locking the arena (door region 1 set); the guard's, off (door 2 opens)
        7: [waypoint(1, True, [(48, 7), (49, 10)], (22, 1, 1)), waypoint(2, False, [(40, 10), (40, 10)], (8, 1, 2))],
        8: [lift(1, 72, 3)],
        # lamp post; banner that waves
        10: [(17, record(1, 111, [(5, 10)])), (40, record(1, 112, [(6, 10)]).z(True))],
        # floor plate, pressed once
        13: [(20, record(1, 110, [(16, 10)]).z(False))],
        # the arena, the region the view and the player keep to while it is set
        16: [(22, record(1, 0, [(48, 0), (63, 12)]))],
        # lit spot
        23: [(29, record(1, 109, [(13, 10)]))],
        # breakable wall: 3 hits
        32: [(34, record(1, 105, [(27, 10)]).s(3))],
        # guard: no delay, no start, no text when it fails, waypoint 2
        36: [(41, record(1, 107, [(40, 10)]).i(0).s(0, 0, 2))],
        # the arrow over the guard, shown in its zone: at tile (40, 7), no link
        37: [(43, record(1, 108, [(39, 7), (41, 10)]).s(40, 7, 0))],
        # clouds: 40 x 1 pictures, drifting a pixel a frame, along the map, a tile high
        40: [(45, record(1, 113, [(0, 4)]).s(40, 1, 1, 0, 0, 0).z(False, False, False).s(columns, 1))],
        # the wave zone: waves 1, its gate at tile (58, 10), no link, on, no meter, no entry after
        46: [(50, record(1, 116, [(50, 7), (53, 10)]).s(1, 58, 10, 0).z(True).s(0, 0))],
        # the target: 3 hits, hit 3 when it hits, the cell of its first frame, not hitting, knocked back
        48: [(54, record(1, 106, [(38, 10)]).s(3, 3, 1).z(False, True))],
    }
    scene(w, [n for n in sorted(art)], lists, entries, [(1, False, True, True, True, True, False)],
          [([1], 6, 0)])
    w.s(0)                                   # characters: none
    w.z(True).s(2, 10).y(4).s(1, 10, 4, 3)   # player as in 8_1
    w.s(0)                                   # units: the wave zone's and the cutscene's come later
    w.s(0).z(*[False] * 6)                   # no boss
    w.s(0)                                   # items placed in the level: none
    put('r5', 'stage8_2.dat', w.b)


def story():
    """The story screens' pictures (/r2), the ending's logo (/r0) and the last stage (zone 1,
    stage 1: the opening story leads into it, /r5): a street with one 流氓 whose fall runs script
    entry 1, chain 1, the command "show screen" of the last story, after which the ending plays."""
    for story_id, pages, colour in ((1, 2, 0x6080B0), (2, 2, 0xB08060)):
        for page in range(1, pages + 1):
            put('r2', 'story%d_%d.png' % (story_id, page), png(176, 80, colour + page * 0x101010))
    put('r0', 'logoEnd.png', png(120, 60, 0xE0A030))
    put('r5', 'tiles1.png', png_cells(16, 16, [0x9ad0f0, 0x705030, 0x906040, 0x808080,
                                              0x202020, 0xa0a0a0, 0x606060, 0x504040]))
    columns, rows = 30, 13
    w = W().s(columns, rows, 16, 16)
    for row in range(rows):
        w.y(*[5 if row >= 11 else 0] * columns)
    w.s(64, 32, 32)                          # camera as in the first level
    w.s(0).s(0)                              # task variables, tasks: none
    w.s(1).s(1, 1).s(1).z(False)             # chain 1: command 1
    w.s(1).i(1).s(44, 1).i(2)                # command 1 (kind 44, show screen): story 2, the last
    w.s(1).s(1, 1, 1).s(0x33, 1).y(0).s(0, 0, 0)   # script entry 1, once: run chain 1
    w.s(0, 0, 0).z(False).s(0).s(0, 0)       # scene: links, spawn points, cases, flag, groups, sprites
    w.s(*[0] * 48)                           # the 48 object lists, empty
    w.s(0)                                   # characters: none
    w.z(True).s(3, 10).y(4).s(1, 10, 4, 3)   # player: tile (3,10) facing right
    w.s(1).s(1, 4, 12, 10).y(3)              # unit 1: enemy data 4 at tile 12, facing left
    w.s(0).z(*[False] * 6)                   # no boss
    w.s(0)                                   # placed items: none
    put('r5', 'stage1_1.dat', w.b)


def boss_types():
    """bossType.std's records by kind 1-6 (GameData.readDefLists, AnimationData.readByType): key,
    image id, body frame (1-based), sequences by state, HP share (%) of the second phase, 5 shorts,
    then the kind's own fields."""
    # kind 2, boss 1: sequences for states 1, 2, 24, 25, 27, 28, 58, 59, 72, -, 36, 71, 80, 15, 18,
    # 21, 112, -, -; second phase below 50% HP; charge 20, stun 30, tired 40 frames.
    # Its punch hits on frame 4 (1-based 5) with hurt 60; its special runs at the player (5 a frame,
    # stopping 0 past it) and strikes on frame 4 with hurt 61.
    w = W().s(1, 1, 1).s(19, *range(19)).s(50, 0, 0, 20, 30, 40)
    w.s(5, 0, 0, 60, 0, 0).s(5, 5, 61, 0)
    return [[], [w.b], [], [], [], []]


def boss():
    """Zone 8 stage 4: the boss's arena (/r5) and the boss (/r8 boss1)."""
    columns, rows = 24, 13
    w = W().s(columns, rows, 16, 16)
    for row in range(rows):
        w.y(*[5 if row >= 11 else 0] * columns)
    w.s(64, 32, 32)                          # camera
    w.s(0).s(0)                              # task variables, tasks: none
    w.s(1).s(1, 1).s(1).z(False)             # chain 1: command 1
    w.s(1).i(1).s(44, 1).i(1)                # command 1 (kind 44, show screen): story 1, the opening
    w.s(1).s(1, 1, 1).s(0x33, 1).y(0).s(0, 0, 0)   # script entry 1, once: run chain 1
    w.s(0, 0, 0).z(False).s(0).s(0, 0)       # scene: links, spawn points, cases, flag, groups, sprites
    w.s(*[0] * 48)                           # the 48 object lists, empty
    w.s(0)                                   # characters: none
    w.z(True).s(3, 10).y(4).s(1, 10, 4, 3)   # player: tile (3,10) facing right
    w.s(0)                                   # units: none
    w.s(1).s(1)                              # boss images: boss1
    # slot 2 (Stage mode 2): key 1, definition 1, tile (14,10) facing left, HP 6, walks 2 a frame,
    # arena 8..40 (8 pixels each), entry 1 when it falls (the opening story), its phase-2 special
    # after 2 blocks, armour 1, punches from 24 pixels away
    w.z(False, True).s(1, 1, 14, 10, 3, 6, 2, 8, 40).i(0).s(1).s(2, 1, 24).z(False, False, False, False)
    w.s(0)                                   # placed items: none
    put('r5', 'stage8_4.dat', w.b)
    # sequences by the definition's order: stand, walk, hurt, falling, down, stunned, tired,
    # charge, punch, -, -, roar, attack, rush, climb, end, block, -, -
    put('r8', 'boss1.png', png(40, 40, 0x8030a0))
    put('r8', 'boss1.sprite', fighter(1, [[0, 0, 0, 0], [1, 1, 2, 2], [5, 5, 5], [5, 6, 6, 6], [6], [5, 5],
                                          [5, 5, 0, 0], [3, 3], [3, 3, 4, 0, 0], [0], [0], [3, 0, 3, 0, 3, 0],
                                          [3, 4, 0], [1, 1, 2, 2], [0, 0], [0, 0], [5, 5, 0], [0], [0]]))


def people():
    """Stage 8_3, the characters: 徐迪雅, who talks, asks whether the player will help and gives
    quest 1 (beat the two thugs, +50), then quest 2 (come back to her, +100); the dialogue box and
    its prompt (/r12), the quest mark (/r12), the characters' sprites (/r11)."""
    def record(w, oid, points, sprite_id=0, frame=1):
        """The base record of a scene object (event.Actor.load), points in tiles."""
        w.s(oid, sprite_id, 1).z(False).s(frame).z(True).s(0).z(False, False, True, True)
        w.s(len(points))
        for x, y in points:
            w.s(2, x, y)
        w.s(0).z(False)

    columns, rows = 40, 13
    w = W().s(columns, rows, 16, 16)
    for row in range(rows):
        w.y(*([5] * columns if row >= 11 else [0] * columns))
    w.s(64, 32, 32)
    # task variables: 71 thugs beaten (counter to 2), 72 reported back (flag, only while quest 2
    # runs); the skills 旋风腿 (1) and 格挡 (14), flags set when learnt
    w.s(4).s(71).y(2, 0).s(2).s(72).y(1, 2).s(0).s(1).y(1, 0).s(0).s(14).y(1, 0).s(0)
    # quests: id, next, condition list, sets the current quest, entry when done, actions (1: money);
    # quest 3 (the way on) stays open, so that no one is marked for it here
    w.s(3).s(1, 2, 701).z(True).y(13).y(1).y(1).s(50)
    w.s(2, 3, 702).z(True).y(15).y(1).y(1).s(100)
    w.s(3, 0, 703).z(True).y(-1).y(0)
    w.s(0, 0)                                # scripts and commands: none
    # script entries: id, runs left (-1 any), ops (object kind, id, action), quests started,
    # variables advanced, condition list. Kind 23 is a Toggle: the prompt or a caption.
    entries = [(11, -1, [(23, 1, 1)], [], []),     # 徐迪雅 asks
               (12, 1, [(23, 2, 1)], [1], []),     # yes: quest 1
               (16, -1, [(23, 3, 1)], [], []),     # no
               (17, -1, [], [], [(71, 1)]),        # a thug of this stage falls
               (13, 1, [(23, 4, 1)], [], []),      # quest 1 done
               (14, 1, [], [], [(72, 1)]),         # back to 徐迪雅 in quest 2
               (15, 1, [(23, 5, 1)], [], [])]      # quest 2 done
    w.s(len(entries))
    for eid, runs, ops, quests, variables in entries:
        w.s(eid, runs, len(ops))
        for kind, oid, action in ops:
            w.s(kind, oid).y(action)
        w.s(len(quests), *quests).s(len(variables))
        for var, value in variables:
            w.s(var, value)
        w.s(0)
    w.s(0, 0, 0).z(False).s(0)              # links, spawn points, cases, flag, groups
    w.s(1, LIFT).s(0).z(True)                # sprites: the lift's
    # the 48 object lists; list 8 holds the lift to the boss (stage 4), list 17 the Toggles: text,
    # yes (shown, soft key, entry), no
    toggles = [(1, 701, True, 1, 12, True, 4, 16), (2, 702, False, 0, 0, False, 0, 0),
               (3, 703, False, 0, 0, False, 0, 0), (4, 704, False, 0, 0, False, 0, 0),
               (5, 705, False, 0, 0, False, 0, 0)]
    for k in range(1, 49):
        if k == 8:
            kind, rec = lift(1, 38, 4)
            w.s(1, kind)
            w.b += rec.b
            continue
        if k != 17:
            w.s(0)
            continue
        w.s(len(toggles))
        for tid, text, yes, yes_key, yes_entry, no, no_key, no_entry in toggles:
            w.s(23)
            record(w, tid, [(0, 0)])
            w.s(text).z(yes).y(yes_key).s(yes_entry).z(no).y(no_key).s(no_entry)
    # characters: 徐迪雅 at tile 8, plain talk (action 0); marked for quest 0 (none yet: entry 11,
    # the question) and quest 2 (entry 14); always shown; opening text 711 until she is thanked, then 712
    w.s(4).s(24)
    record(w, 1, [(8, 10)])
    w.y(0, 1, 1, 1).u('/r11').u('npc1')
    w.y(2).y(0, 11).y(2, 14)
    w.y(1).s(0, 1)
    w.y(2).s(703, 711).s(702, 712)
    w.y(0).y(0).y(0)
    # the shopkeeper (action 1: the item shop, stock 1), the teacher (2: the skills of list 101) and
    # the coachman (3: the travel list 5, 西雅图大街 for 100); each says its text first
    for cid, tile, action, target, text in ((2, 12, 1, 1, 721), (3, 16, 2, 101, 731), (4, 20, 3, 5, 741)):
        w.s(24)
        record(w, cid, [(tile, 10)])
        w.y(action, 1, 1, 1).u('/r11').u('npc%d' % cid)
        w.y(0)
        w.y(1).s(0, 1).y(1).s(0, text).y(0).y(1).s(0, target).y(0)
    w.z(True).s(4, 10).y(4).s(1, 10, 4, 3)   # player: tile (4,10) facing right
    w.s(2).s(1, 3, 30, 10).y(3).s(2, 3, 36, 10).y(3)   # two thugs (config 3), facing left
    w.s(0).z(*[False] * 6)                   # no boss
    # items placed in the level: id, item, tile, facing, caption, entry: money, an experience orb,
    # 金创药, behind the player
    w.s(3)
    for iid, key, tile in ((1, 'dollar', 0), (2, 'jingyanQiu', 1), (3, 'jinChuangYao', 2)):
        w.s(iid).i(jhash(key)).s(tile, 10, 4, 0, 0)
    put('r5', 'stage8_3.dat', w.b)

    # the characters: 徐迪雅, the shopkeeper, the teacher, the coachman; feet at (0,0), a body wider than drawn
    for cid, colour in ((1, 0xd070c0), (2, 0x40a0a0), (3, 0xa0a040), (4, 0x806040)):
        put('r11', 'npc%d.png' % cid, png(20, 40, colour))
        put('r11', 'npc%d.sprite' % cid, sprite([(0, 0, 20, 40)], [([(0, -10, -40, 0)], [(-16, -40, 32, 41)], [(0, -40)])],
                                                [[0]]))
    # the quest mark: drawn over the character's head
    put('r12', 'ui52.png', png(10, 12, 0xffe000))
    put('r12', 'ui52.sprite', sprite([(0, 0, 10, 12)], [([(0, -5, -12, 0)], [], [])], [[0]]))
    # the dialogue box: its next-page hint, its edge and corner
    put('r12', 'ui54.png', png(8, 6, 0xffffff))
    put('r12', 'ui54.sprite', sprite([(0, 0, 8, 6)], [([(0, -8, -6, 0)], [], [])], [[0]]))
    put('r12', 'uid11.png', png(8, 4, 0xc0a060))
    put('r12', 'uid13.png', png(8, 8, 0xe0c080))
    # the items' icons (sequence 0 as it lies, 1 chosen); their first rect is the body of a pickup
    for key, colour in (('jingyanQiu', 0x40e0ff), ('jinChuangYao', 0xff4040), ('jiu', 0xc08040),
                        ('xingFenJi', 0xff80ff), ('linDaDaoGao', 0x80ff80), ('1_4', 0xffffff),
                        ('geDang', 0xc0c0c0), ('help', 0x80c0ff), ('map', 0x60a060)):
        put('r12', 'prop%d.png' % jhash(key), png(10, 10, colour))
        put('r12', 'prop%d.sprite' % jhash(key), sprite([(0, 0, 10, 10)], [([(0, -5, -10, 0)], [(-5, -10, 10, 11)], [])],
                                                        [[0], [0]]))
    # the shops: cell, its highlight (edges), a list row and its highlight (edges) in uif1; the
    # experience and count digits, the experience and money icons, the quantity arrows
    edges = lambda m, w, h: [(m, 0, 0, 0), (m, 0, h - 2, 0), (m + 1, 0, 0, 0), (m + 1, w - 2, 0, 0)]
    put('r12', 'uif1.png', png_cells(98, 26, [0x604020, 0xffff00, 0x604020, 0xffff00]))
    put('r12', 'uif1.sprite', sprite([(0, 0, 24, 24), (98, 0, 26, 2), (98, 0, 2, 26), (196, 0, 96, 24),
                                      (294, 0, 98, 2), (294, 0, 2, 26)],
                                     [([(0, 0, 0, 0)], [], []), (edges(1, 26, 26), [], []),
                                      ([(3, 0, 0, 0)], [], []), (edges(4, 98, 26), [], [])],
                                     [[0], [1], [2], [3]]))
    put('r12', 'uif2.png', png(60, 8, 0x80ffff))
    put('r12', 'uif10.png', png(40, 6, 0xffffff))
    put('r12', 'uif4.png', png(10, 10, 0x40e0ff))
    put('r12', 'uif5.png', png(10, 10, 0xffd700))
    put('r12', 'uif7.png', png(6, 8, 0xffffff))
    put('r12', 'uif8.png', png(6, 8, 0xffffff))


def checkpoint():
    """8_1's checkpoint: a waypoint (kind 14, id 1) over tiles 40-41, rows 8-10, whose one result,
    without conditions, runs action chain 1 (51), the controller's checkpoint: the game is saved."""
    return 14, record(1, 0, [(40, 8), (41, 10)], visible=False).z(True).s(1).y(51, 0).s(1, 0).s(0)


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
    story()
    boss()
    people()
    menu()
    objects()
