#!/usr/bin/env python3
"""Writes the game's data files (not the sprite sheets) into src/main/resources.

Run from anywhere:  python3 src/main/gen/make_data.py
The output is deterministic; the files it writes are committed.  Every format
below is the one the canvas reads (GameCanvas.java):
  pack         u16 BE count, count x u32 BE cumulative end offsets, entries (readResource)
  string table u16 BE count, count x readUTF                                  (loadStrings)
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "resources")

# players per team, GameCanvas.teamSizes (30 league teams + 2 all-star teams)
TEAM_SIZES = [11, 15, 15, 14, 15, 13, 14, 14, 13, 14, 15, 15, 13, 14, 15, 15,
              15, 15, 13, 15, 13, 13, 12, 14, 14, 11, 15, 15, 14, 14, 14, 12]
PLAYERS = sum(TEAM_SIZES)  # 444 global player ids


def u16(v):
    return struct.pack(">H", v & 0xFFFF)


def s16(v):
    return struct.pack(">h", v)


def i32(v):
    return struct.pack(">i", v if v < 0x80000000 else v - 0x100000000)


def utf(s):
    b = s.encode("utf-8")  # plain ASCII here, so modified UTF-8 is the same
    return u16(len(b)) + b


def pack(entries):
    out, end = [], 0
    for e in entries:
        end += len(e)
        out.append(struct.pack(">I", end))
    return u16(len(entries)) + b"".join(out) + b"".join(entries)


def string_table(texts):
    return u16(len(texts)) + b"".join(utf(t) for t in texts)


def write(name, data):
    with open(os.path.join(OUT, name.lstrip("/")), "wb") as f:
        f.write(data)


# ---------------------------------------------------------------- string table /0str.bin
S = {}
# 0..54: data file of each index the code opens (the sprite sheets come from gen/make_sheets.py)
for i in (0, 1, 2, 3, 4, 5, 6, 7, 12, 13, 15, 17, 18, 19, 21, 24, 25, 28, 30, 31, 32,
          39, 40, 44, 45, 46, 47, 49, 51, 54):
    S[i] = "/res%d.bin" % i
S[60] = "EN"                     # language code: not FR/IT/DE/SP/PT/BR/TR/PL/RU/JP/CZ = English
S[61] = "On"                     # value shown by toggles whose code passes null (layouts 6/12/15/19/29)
S[62] = "Off"
S.update({64: "Easy", 65: "Normal", 66: "Hard"})          # difficulty
S.update({67: "Short", 68: "Long"})                         # period length
S[69] = "Keep playing"           # season event choice 0
S[70] = "Strategy"               # strategy screen title before tip-off
S[72] = "End season"             # season event choice 1
S[75] = "Your choice"            # title: event choice / line-up and strategy from pause
S.update({77: "Quick match", 78: "Exhibition", 79: "Season", 80: "Contests", 81: "Options",
          82: "Help", 83: "Credits", 85: "Add-on", 86: "Q]A", 89: "New", 90: "Add-on setup",
          92: "Exit"})           # main menu items (86: ']' becomes '&' on loading)
S.update({110: "Resume", 111: "Quit match", 112: "Strategy", 364: "Substitutions",
          372: "Box score"})     # pause menu items (+81, 82, 92)
S[117] = "Quit to the main menu?"
S[118] = "Exit the game?"
S[119] = "Play the tutorial first?"
S[121] = "Simulate all games up to this day?"
S[122] = "Take part in the three-point contest?"
S[123] = "Take part in the dunk contest?"
S[124] = "Erase the saved data?"
S[127] = "3-pt rating"           # contest player choice, mode 8
S[129] = "Dunk rating"           # contest player choice, mode 16
S[145] = "Choose the away team"
for d in range(6):
    S[149 + d] = "Division %d" % (d + 1)
S.update({155: "Conference 1", 156: "Conference 2"})
S.update({158: "Award: Conference 2", 159: "Award: Conference 1"})
S[182] = "You play: away"
S.update({186: "Home", 187: "Away"})
for p in range(5):
    S[200 + p] = "Line-up page %d" % (p + 1)
TUTORIAL = [
    "Press 5 to pass the ball.", "Pass done. Now walk past the half-way line.",
    "Good. Press 5 to pass again.", "Wait for your team mate to get free.",
    "Watch the defence.", "Press 5 to cut to the basket.",
    "Hold 0 to shoot, let go at the top.", "Nice shot!",
    "Press 0 to block the shot.", "Press * to switch player, then 5.",
    "Press 5 near the rim to catch.", "Tutorial complete! Press 5.",
    "Run up and hold 0 to fill the meter.", "Let go of 0 to dunk!", "Great dunk!"]
for k, t in enumerate(TUTORIAL):
    S[205 + k] = t               # 205 + tutorial step - 1 (+1); 205 also closes the help pages
S.update({237: "Dunk contest", 238: "Three-point contest"})
for k in range(8):
    S[262 + k] = "Level %d: beat the target!" % (k + 1)
S[270] = "Level failed. Try again?"
END = ["~0 win big! Top scorer: ~8", "Huge win for ~0! Top scorer: ~8",
       "~0 win! Top scorer: ~8", "~0 beat ~1. Top scorer: ~8", "Close win for ~0. Top: ~8",
       "Game over. Top scorer: ~8",
       "~1 win. Top scorer: ~8", "~0 lose to ~1. Top scorer: ~8", "Close loss for ~0. Top: ~8",
       "~0 lose big. Top scorer: ~8", "Heavy loss for ~0. Top scorer: ~8"]
for k, t in enumerate(END):
    S[271 + k] = t               # end-of-match comments (~ fields filled by formatMessage)
S[282] = "~2: shoot from every rack. Press 5 to start."
S[283] = "Target reached! Level complete."
S[284] = "Target missed."
S[285] = "~2 against ~3. Press 5 to start."
S[286] = "~2 wins the contest!"
S[287] = "~3 wins the contest."
S[288] = "Press 5"
S[296] = "Enable sound?"
S.update({298: "Calendar: play your games", 299: "Standings", 300: "Player awards",
          301: "League schedule", 302: "Division tables", 303: "Your roster",
          305: "Season awards", 306: "Playoff bracket"})   # season hub captions
STRAT = ["Offense 1: one of rows 1-3", "Offense 2: one of rows 1-3",
         "Offense 3: one of rows 1-3", "Press: on or off", "Rebound: on or off",
         "Defense 1: one of rows 6-9", "Defense 2: one of rows 6-9",
         "Defense 3: one of rows 6-9", "Defense 4: one of rows 6-9"]
for k, t in enumerate(STRAT):
    S[307 + k] = t               # strategy row captions
S[320] = "Pick a player of your team"
HELP = ["Arrows or 2/4/6/8 move your player.", "5 passes the ball or switches player.",
        "Hold 0 to shoot, let go at the top of the jump.", "Press 0 on defence to block.",
        "* calls a pass to the player under the marker.", "# picks a play for your team.",
        "The left soft key pauses the match.", "Pause: substitutions and strategy.",
        "Tired players play worse: rest them.", "Six fouls and a player is out.",
        "Win the season to unlock more.", "Contests unlock new levels.",
        "Good luck and have fun!"]
for k, t in enumerate(HELP):
    S[324 + k] = t               # help pages 324-336 (loading hints reuse 328-334)
DUNK = ["Dunk contest: five rounds, two players.", "Run up to the basket.",
        "Hold 0 to fill the power meter.", "Let go of 0 at the top.",
        "A full meter gives more points.", "The best total wins.",
        "A tie adds an extra round.", "Loading hint: practise your timing.",
        "Loading hint: jump close to the rim."]
for k, t in enumerate(DUNK):
    S[337 + k] = t               # mode 16 help 337-345, hints 343/344
S[346] = "Three-point contest: shoot all racks."
S[347] = "Hold 0 and let go at the top."
S[348] = "Higher levels give less time."
S[350] = "Your team made the |1playoffs|0!"
S[351] = "You won the series!"
S[352] = "~0 are the champions! Finals MVP: ~7"
S[353] = "~0 finished number ~9 and missed the playoffs."
S[354] = "Your team lost the series."
S[355] = "~6 won the title. Finals MVP: ~7"
S[357] = "Well played!"
S[358] = "Good game!"
S[360] = "Three-point contest skipped. Winner: ~A"
S[361] = "Dunk contest skipped. Winner: ~A"
S[362] = "The all-star teams are now in exhibition!"
S[363] = "Season over. ~0 finished number ~9."
S[371] = "Please wait..."
S[373] = "Award winner"
S[382] = "Version"
CREDITS = ["BASKETBALL^A phone game", "Game design^The team", "Programming^The team",
           "Graphics^The team", "Sound^The team", "Testing^The team",
           "Production^The team", "Support^The team", "Thanks^to all players",
           "Thanks for playing!"]
for k, t in enumerate(CREDITS):
    S[383 + k] = t               # credit blocks (383 gets the version line appended)
S[394] = "Press 5 to edit the rules"
S.update({395: "Dunk contest day", 396: "Three-point contest day", 453: "No games today"})
for k, t in enumerate(["Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"]):
    S[398 + k] = t               # weekday 0 = Sunday (monthStartWeekdays: 1 Jan 2009 is weekday 4)
for k, t in enumerate(["January", "February", "March", "April", "May", "June", "July",
                       "August", "September", "October", "November", "December"]):
    S[405 + k] = t
for k, t in enumerate(["MIN", "FG", "3PT", "FT", "OREB", "REB", "AST", "STL", "BLK",
                       "FOULS", "PTS"]):
    S[426 + k] = t               # box score columns (435 also ends the foul-out message)
for k, t in enumerate(["Q1", "Q1", "Q2", "Q3", "Q4"]):
    S[437 + k] = t               # HUD period label, 437 + min(period, 4)
for k, t in enumerate(["Round 1", "Semi-finals", "Conference finals", "Finals"]):
    S[449 + k] = t               # playoff rounds
for k in range(5):
    S[460 + k] = "Town %d" % (k + 1)  # player info field 0 (where the player comes from)

FIRST_LABEL = 470                # layout texts get ids from here on
_labels = {}


def lab(text):
    """String id of a layout label (allocated once per text)."""
    if text not in _labels:
        _labels[text] = FIRST_LABEL + len(_labels)
        S[_labels[text]] = text
    return _labels[text]


# ---------------------------------------------------------------- layout table /res45.bin
# Element: [len][type][frame][flags] (+5 bytes, first = cursor index, when flags & 4), then data.
# Every element ends with a size pair at data+12/+14 (readRecordWords).
HIDE = 0x10          # drawn only when the code asks for it (drawElement/drawTextAt/...)
BG, PANEL, HI, EDGE, BAR = 0x10204A, 0x203870, 0x4060C0, 0x8090C0, 0xF0C020
LEFT, CENTER, RIGHT, MID = 0, 1, 2, 4  # text anchors (MID = centred both ways)


def _el(typ, frame, flags, data, sel):
    head = bytes([typ & 0xFF, frame & 0xFF, (flags | (4 if sel is not None else 0)) & 0xFF])
    if sel is not None:
        head += bytes([sel, 0, 0, 0, 0])
    body = head + data
    return bytes([len(body)]) + body


def box(x, y, w, h, fill=PANEL, edge=-1, flags=0, sel=None):
    """type 1: filled box (drawEntry/drawBox); fill or edge -1 = none"""
    return _el(1, 0, flags, s16(x) + s16(y) + i32(fill) + i32(edge) + s16(w) + s16(h)
               + bytes([255, 0]), sel)


def text(x, y, sid=-1, anchor=LEFT, w=124, pal=0, flags=0, sel=None, lh=0, size=(0, 0)):
    """type 3: text in the main font; sid -1 = filled in by the code"""
    return _el(3, 0, flags, s16(x) + s16(y) + bytes([pal]) + s16(sid) + s16(w)
               + bytes([lh, anchor, 0]) + s16(size[0]) + s16(size[1]), sel)


def pos(x, y, w=0, h=0):
    """a position (or rectangle) only: text with no string, never drawn"""
    return text(x, y, -1, flags=HIDE, size=(w, h))


def line(x, y, dx, dy=0, color=BAR, flags=HIDE):
    """type 0: a line; used for the bars the code clips to a value"""
    return _el(0, 0, flags, s16(x) + s16(y) + i32(color) + s16(dx) + s16(dy)
               + s16(dx) + s16(1), None)


def spr(typ, frame, x, y, pal=0, flags=HIDE):
    """a sprite-sheet element (type picks the sheet, GameCanvas.sheetForType)"""
    return _el(typ, frame, flags, s16(x) + s16(y) + bytes([pal, 0]) + b"\0" * 6
               + s16(0) + s16(0), None)


LOGO = 11      # sheet 31, still frame = team (menu logos, or /logo_small.bin in a match)
UI = 13        # sheet 23, still frame
UI_ANIM = 14   # sheet 23, animation (left/right arrows: animations 0 and 1)
CAL = 15       # sheet 24, still frame (calendar marks)
ICON = 19      # sheet 33, still frame, 3 palettes (hub icons)
HUD_ANIM = 7   # sheet 18, animation (line-up status icons)
METER = 9      # sheet 20, animation (contest panels)


def screen(title=-1, ok=None, back="Back"):
    """elements 0-2 of most screens: background, title, a soft-key label (OK left, else Back right)"""
    e = {0: box(0, 0, 128, 160, BG), 1: text(64, 3, title, CENTER)}
    if ok:
        e[2] = text(2, 149, lab(ok))
    elif back:
        e[2] = text(126, 149, lab(back), RIGHT)
    return e


def yes_no(e, y=96):
    """selectable Yes/No rows (cursor 0/1) with their highlight bars"""
    e[3] = box(30, y - 2, 68, 13, HI, sel=0)
    e[4] = box(30, y + 14, 68, 13, HI, sel=1)
    e[5] = text(64, y, lab("Yes"), CENTER, sel=0)
    e[8] = text(64, y + 16, lab("No"), CENTER, sel=1)


L = {}   # layout id -> (rows, {element index: bytes})


def dialog(question_slot=6):
    e = {0: box(4, 40, 120, 84, PANEL, EDGE)}
    e[1] = pos(0, 0)
    e[2] = pos(0, 0)
    yes_no(e)
    e[question_slot] = text(64, 66, -1, MID, w=112, flags=HIDE)  # the question
    return e


# 0: player of the game (after a match); the 10th stat slot (24) is the team logo
e = screen(lab("Player of the game"), ok="OK", back=None)
e[5] = text(64, 16, -1, CENTER, flags=HIDE)                      # player name
for k, sid in enumerate((436, 427, 428, 429, 431, 432, 433, 434, 435)):
    e[6 + k] = text(62, 30 + 11 * k, sid)                        # stat labels
    e[15 + k] = text(124, 30 + 11 * k, -1, RIGHT, flags=HIDE)    # stat values
e[24] = spr(LOGO, 0, 112, 8)                                     # team logo
e[25] = pos(0, 0)
e[26] = pos(30, 120)                                             # avatar
L[0] = (0, e)

# 1: logo shown by the boot loader from step 73
L[1] = (0, {0: box(0, 0, 128, 160, BG), 1: text(64, 70, lab("BASKETBALL"), MID),
            2: text(64, 90, 371, MID)})

# 2: the centre-court object (type picks the sheet; team logo at the court centre)
L[2] = (0, {0: spr(LOGO, 0, 180, 115)})

# 3: credits (text scrolls in the clip 20,30,88,109)
e = screen(83)
e[3] = box(18, 28, 92, 113, -1, EDGE)
L[3] = (0, e)

# 4: contests, choose a player (6 rows)
e = screen(lab("Choose a player"))
e[5] = text(64, 13, -1, CENTER, flags=HIDE)                      # division
e[6] = text(64, 23, -1, CENTER, flags=HIDE)                      # team name
e[7] = box(0, 34, 128, 1, EDGE, flags=HIDE)                      # separator
e[12] = box(0, 104, 128, 1, EDGE, flags=HIDE)                    # separator
e[13] = spr(LOGO, 0, 100, 12)                                    # team logo
e[14] = text(2, 23, lab("<"), flags=HIDE)                        # team arrows
e[15] = text(126, 23, lab(">"), RIGHT, flags=HIDE)
for r in range(6):
    e[16 + r] = box(0, 37 + 11 * r, 84, 11, HI, sel=r)           # cursor bar
    e[24 + r] = text(2, 38 + 11 * r, -1, w=66, flags=HIDE)       # player name
    e[30 + r] = text(82, 38 + 11 * r, -1, RIGHT, flags=HIDE)     # position
e[36] = line(86, 37, 0, 65, EDGE)                                # list edge marks
e[37] = line(87, 37, 0, 65, EDGE)
e[39] = text(2, 108, -1, flags=HIDE)                             # rating label
e[40] = text(124, 108, -1, RIGHT, flags=HIDE)                    # rating value
e[41] = line(60, 124, 25, 0, EDGE)                               # bar frame
e[42] = line(60, 122, 25)                                        # rating bar (clipped)
e[44] = pos(106, 90)                                             # avatar
e[46] = text(64, 136, lab("Left/right: team"), CENTER, flags=HIDE)
L[4] = (5, e)

# 5: (unused)
L[5] = (0, {0: pos(0, 0)})

# 6: rules (9 on/off rows)
RULES = ["Fouls", "8-second rule", "Shot clock", "Back-court", "Rule 5", "Rule 6", "Rule 7",
         "Rule 8", "5-second rule"]
e = screen(lab("Rules"), back="Back")
for r in range(9):
    y = 16 + 14 * r
    e[3 + r] = box(0, y - 2, 128, 13, HI, sel=r)                 # cursor bar
    e[12 + r] = text(2, y, lab(RULES[r]))                        # rule name
    e[23 + r] = text(104, y, 61, CENTER, flags=HIDE)             # value (null = "On")
    e[32 + 2 * r] = spr(UI_ANIM, 0, 86, y + 4)                   # left arrow
    e[33 + 2 * r] = spr(UI_ANIM, 1, 122, y + 4)                  # right arrow
for k in (21, 22):
    e[k] = pos(0, 0)
L[6] = (8, e)

# 7: line-up and substitutions (6 rows)
PRATE = ["INS", "3PT", "PAS", "DNK", "DEF", "REB", "SPD"]
e = screen()
e[3] = text(64, 3, lab("Line-up"), CENTER, flags=HIDE)           # title (or strings[75])
e[4] = text(2, 13, -1, flags=HIDE)                               # team name
e[5] = spr(LOGO, 0, 112, 8)                                      # team logo
e[7] = spr(HUD_ANIM, 0, 110, 29)                                 # row status icon (+row step)
e[14] = text(14, 25, -1, w=70, size=(70, 10), flags=HIDE)        # name cell (clip)
for r in range(6):
    y = 25 + 10 * r
    e[15 + r] = text(14, y, -1, w=200, flags=HIDE)               # name
    e[21 + r] = text(124, y, -1, RIGHT, flags=HIDE)              # stamina %
    e[27 + r] = text(2, y, -1, flags=HIDE)                       # position
e[33] = text(64, 86, lab("-"), CENTER, flags=HIDE)               # list end marks
e[34] = text(64, 17, lab("-"), CENTER, flags=HIDE)
for c in range(7):
    y = 94 + 8 * c
    e[35 + c] = text(2, y, lab(PRATE[c]))                        # rating label
    e[43 + c] = text(94, y, -1, RIGHT, flags=HIDE)               # rating (selected player)
    e[50 + c] = text(124, y, -1, RIGHT, flags=HIDE)              # rating (player to swap)
    e[57 + c] = line(30, y + 6, 25, 0, EDGE)                     # bar frame
    e[64 + c] = line(30, y + 4, 25)                              # rating bar (clipped 25)
    e[71 + c] = line(30, y + 6, 18, 0, EDGE)                     # compare frame
    e[78 + c] = spr(UI, 4, 30, y + 4)                            # compare bar (clipped 18)
e[85] = spr(HUD_ANIM, 0, 120, 92)                                # stat page icon
e[89] = text(64, 86, -1, CENTER, flags=HIDE)                     # stat page caption
e[90] = text(2, 149, lab("OK"), flags=HIDE)
e[91] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
e[93] = pos(100, 80)                                             # avatar
e[95] = text(64, 149, lab("4/6: page"), CENTER, flags=HIDE)
e[96] = spr(UI, 5, 0, 0)                                         # frame of the compare bar
L[7] = (5, e)

# 8: yes/no dialog; 13: exit dialog (same shape)
L[8] = (1, dialog())
L[13] = (1, dialog())

# 9: choose a contest (cursor 0 = mode 8, 1 = mode 16)
e = screen(80, ok="OK")
e[3] = box(0, 60, 128, 13, HI, sel=0)
e[4] = box(0, 80, 128, 13, HI, sel=1)
e[5] = text(64, 62, 238, CENTER, sel=0)
e[6] = text(64, 82, 237, CENTER, sel=1)
e[7] = text(126, 149, lab("Back"), RIGHT)
L[9] = (1, e)

# 10: contest spots on the court (pixels): 0 mode-8 start, 5-9 racks, 10-14 dunk take-off spots
e = {0: pos(240, 107)}
for k, (x, y) in enumerate([(315, 66), (262, 78), (236, 107), (262, 136), (315, 148)]):
    e[5 + k] = pos(x, y)
for k in range(5):
    e[10 + k] = pos(60 + 10 * k, 107)
L[10] = (0, e)

# 11: dunk contest run-up starts (pixels)
L[11] = (0, dict((k, pos(200 + 15 * k, 90 + 8 * k)) for k in range(5)))

# 12: season settings (backdrop: 0-5 and 11-15 cached, 6-10 and 16+ drawn each frame)
e = screen(79)
e[2] = pos(0, 0)
e[3] = text(2, 149, lab("Left soft key: start"), flags=HIDE)    # hint (or strings[394])
e[4] = text(126, 149, lab("Back"), RIGHT)
e[5] = pos(0, 0)
SET_ROWS = ["Difficulty", "Replays", "Periods", "Playoffs", "Rules"]
for r in range(5):
    y = 24 + 20 * r
    e[6 + r] = box(0, y - 2, 128, 13, HI, sel=r)                 # cursor bar
    e[11 + r] = text(2, y, lab(SET_ROWS[r]))                     # row name
e[16] = text(100, 24, -1, CENTER, flags=HIDE)                    # difficulty
e[17] = text(100, 44, 61, CENTER, flags=HIDE)                    # replays
e[18] = text(100, 64, -1, CENTER, flags=HIDE)                    # period length
e[19] = text(100, 84, 61, CENTER, flags=HIDE)                    # playoffs
for r in range(4):
    e[20 + 2 * r] = spr(UI_ANIM, 0, 72, 28 + 20 * r)
    e[21 + 2 * r] = spr(UI_ANIM, 1, 126, 28 + 20 * r)
L[12] = (4, e)

# 14: exhibition team select (home column left, away column right)
TRATE = ["ATT", "DEF", "INS", "OUT", "REB", "BNC", "OVR"]
e = screen(lab("Choose the home team"))
e[1] = pos(0, 0)
e[2] = text(126, 149, lab("Back"), RIGHT)
e[3] = text(64, 3, lab("Choose the home team"), CENTER, flags=HIDE)  # (or strings[145])
e[4] = text(2, 149, lab("OK"), flags=HIDE)
for side, base in ((0, 6), (1, 12)):
    x0 = 64 * side
    e[base] = box(x0 + 1, 13, 62, 44, HI, flags=HIDE)            # active slot frame
    e[base + 1] = text(x0 + 32, 15, -1, CENTER, flags=HIDE)      # Home / Away
    e[base + 2] = pos(0, 0)
    e[base + 3] = spr(LOGO, 0, x0 + 32, 40)                      # team logo
    e[base + 4] = spr(UI_ANIM, 0, x0 + 6, 40)                    # arrows
    e[base + 5] = spr(UI_ANIM, 1, x0 + 58, 40)
for k in range(7):
    y = 62 + 11 * k
    e[18 + k] = text(2, y, lab(TRATE[k]))                        # home rating labels
    e[25 + k] = text(66, y, lab(TRATE[k]))                       # away rating labels
    e[33 + k] = line(20, y + 4, 32)                              # home bar (clipped)
    e[40 + k] = text(62, y, -1, RIGHT, flags=HIDE)               # home value
    e[54 + k] = line(84, y + 4, 32)                              # away bar (clipped)
    e[61 + k] = text(126, y, -1, RIGHT, flags=HIDE)              # away value
e[69] = text(64, 36, lab("vs"), MID, flags=HIDE)
e[70] = spr(UI_ANIM, 2, 64, 20)                                  # up/down marks
e[71] = spr(UI_ANIM, 3, 64, 52)
L[14] = (0, e)

# 15: match settings (0-19 cached; 6-10 cursor bars, 11-14/19 row names, drawn by the code too)
e = screen(lab("Match settings"))
e[2] = text(126, 149, lab("Back"), RIGHT)
e[3] = text(2, 149, lab("Left soft key: start"), flags=HIDE)    # hint (or strings[394])
e[4] = pos(0, 0)
e[5] = pos(0, 0)
MS_ROWS = ["Difficulty", "Replays", "Periods", "Control"]
for r in range(5):
    y = 24 + 20 * r
    e[6 + r] = box(0, y - 2, 128, 13, HI, sel=r)
for r in range(4):
    e[11 + r] = text(2, 24 + 20 * r, lab(MS_ROWS[r]), sel=r)
e[19] = text(2, 104, lab("Rules"), sel=4)
e[15] = text(100, 24, -1, CENTER, flags=HIDE)                    # difficulty
e[16] = text(100, 44, 61, CENTER, flags=HIDE)                    # replays
e[17] = text(100, 64, -1, CENTER, flags=HIDE)                    # period length
e[18] = text(100, 84, lab("You play: home"), CENTER, w=60, flags=HIDE)  # (or strings[182])
for r in range(5):
    e[20 + 2 * r] = spr(UI_ANIM, 0, 72, 28 + 20 * r)             # arrows of row r
    e[21 + 2 * r] = spr(UI_ANIM, 1, 126, 28 + 20 * r)
L[15] = (4, e)

# 16: "play the tutorial first?"
e = dialog(7)
e[2] = text(64, 44, -1, CENTER, flags=HIDE)                      # mode name
e[6] = pos(0, 0)
L[16] = (1, e)

# 17: help menu (help pages / tutorials)
e = screen(82, ok="OK")
e[3] = box(0, 60, 128, 13, HI, sel=0)
e[4] = box(0, 80, 128, 13, HI, sel=1)
e[5] = text(64, 62, lab("Help pages"), CENTER, sel=0)
e[6] = text(64, 82, lab("Tutorials"), CENTER, sel=1)
e[7] = text(126, 149, lab("Back"), RIGHT)
L[17] = (1, e)

# 18: help pages (the code draws the lines at y 32 and 82)
e = screen(82)
e[3] = text(2, 149, lab("4/6: page"))
e[4] = text(64, 136, -1, CENTER, flags=HIDE)                     # page n/m
L[18] = (0, e)

# 19: options from the pause menu; 29: options from the main menu (row 2: reset progress)
OPT_ROWS = ["Replays", "Sound"]
for lid, rows in ((19, 1), (29, 2)):
    e = screen(81)
    for r in range(3):
        e[3 + r] = box(0, 40 + 20 * r, 128, 13, HI, sel=r)
    e[6] = text(2, 42, lab("Replays"))
    e[7] = text(2, 62, lab("Sound"))
    e[8] = pos(0, 0)
    e[9] = text(100, 42, 61, CENTER, flags=HIDE)                 # replays value
    e[10] = text(100, 62, 61, CENTER, flags=HIDE)                # sound value
    e[11] = text(76, 42, lab("<"), flags=HIDE)
    e[12] = text(124, 42, lab(">"), RIGHT, flags=HIDE)
    e[13] = text(76, 62, lab("<"), flags=HIDE)
    e[14] = text(124, 62, lab(">"), RIGHT, flags=HIDE)
    e[15] = pos(0, 0)
    e[16] = text(2, 82, lab("Reset progress"), flags=HIDE)
    e[17] = text(124, 82, lab("Press 5"), RIGHT, flags=HIDE)
    L[lid] = (rows, e)

# 20: match HUD positions (top bar y 0-9, message row y 10-16)
e = {0: pos(0, 0), 1: pos(0, 0)}
e[2] = text(44, 1, -1, w=40, flags=HIDE)                         # other team short name
e[3] = text(2, 1, -1, w=40, flags=HIDE)                          # own team short name
e[4] = pos(40, 1)                                                # score (right edge)
e[5] = pos(74, 1)
e[6] = pos(0, 0)
e[7] = pos(113, 1)                                               # shot clock (right edge)
e[8] = pos(12, 10)                                               # message / icon
e[9] = pos(2, 10)
e[10] = pos(22, 10)
e[11] = pos(22, 10)
e[12] = text(80, 10, -1, w=30, flags=HIDE)                       # period label
e[13] = pos(100, 10)                                             # game clock
L[20] = (0, e)

# 21: tutorial and contest message banners
e = {0: box(0, 18, 128, 46, PANEL, EDGE, flags=HIDE)}
e[1] = text(64, 22, -1, CENTER, w=120, flags=HIDE)               # tutorial text
e[2] = box(4, 50, 120, 60, PANEL, EDGE, flags=HIDE)              # prompt box
e[3] = text(64, 80, 216, MID, w=112, flags=HIDE)                 # prompt text
e[4] = text(64, 112, 288, CENTER)                                # "Press 5"
e[5] = box(0, 132, 128, 14, PANEL, flags=HIDE)
e[6] = text(64, 134, lab("Right soft key: skip"), CENTER, flags=HIDE)
L[21] = (0, e)

# 22: help page inside the pause menu
e = screen(82)
e[3] = pos(0, 0)
e[4] = pos(0, 0)
e[5] = pos(0, 0)
e[6] = text(64, 20, -1, CENTER, w=120, flags=HIDE)               # first line
e[7] = box(8, 76, 112, 1, EDGE, flags=HIDE)                      # separator
e[8] = text(64, 82, -1, CENTER, w=120, flags=HIDE)               # second line
e[9] = text(64, 136, -1, CENTER, flags=HIDE)                     # page n/m
e[10] = text(40, 136, lab("<"), flags=HIDE)
e[11] = text(88, 136, lab(">"), RIGHT, flags=HIDE)
L[22] = (0, e)

# 23: pause menu (5 rows, 15-19; 20/21 more marks); element 0 also backs dialogs 8/13 in a match
e = {0: box(14, 14, 100, 130, BG, EDGE), 1: text(64, 18, lab("Paused"), CENTER), 2: pos(0, 0)}
for r in range(5):
    e[3 + r] = box(16, 35 + 18 * r, 96, 13, HI, sel=r)
    e[15 + r] = text(64, 37 + 18 * r, -1, CENTER, flags=HIDE)
e[20] = text(64, 28, lab("-"), CENTER, flags=HIDE)
e[21] = text(64, 126, lab("-"), CENTER, flags=HIDE)
L[23] = (4, e)

# 24: (unused)
L[24] = (0, {0: pos(0, 0)})

# 25: loading screen (0-5 cached); bar of five 10x11 cells at y 120
e = {0: box(0, 0, 128, 160, BG), 1: text(64, 20, lab("Loading"), CENTER), 2: pos(0, 0)}
e[3] = text(64, 70, -1, MID, w=116, flags=HIDE)                  # hint (match loading)
e[4] = text(64, 70, -1, MID, w=116, flags=HIDE)                  # hint (other loaders)
e[5] = box(37, 118, 54, 15, -1, EDGE, flags=HIDE)                # bar frame
e[6] = text(64, 140, 288, CENTER, flags=HIDE)                    # "Press 5" (blinks)
for c in range(5):
    e[7 + c] = spr(UI, 6, 39 + 10 * c, 120, flags=HIDE)          # empty cell
e[12] = spr(UI, 7, 0, 0)                                         # full cell frame
L[25] = (0, e)

# 26: ten court spots (pixels), as GameCanvas.tipOffSpots
SPOTS = [(148, 84), (116, 84), (83, 84), (99, 129), (132, 129), (212, 84), (244, 84),
         (277, 84), (261, 129), (228, 129)]
L[26] = (0, dict((k, pos(x, y)) for k, (x, y) in enumerate(SPOTS)))

# 27: main menu (5 rows, 20-24; 25/26 more marks)
e = screen(lab("Main menu"), ok="OK")
for r in range(5):
    e[3 + r] = box(8, 38 + 18 * r, 112, 13, HI, sel=r)
    e[20 + r] = text(64, 40 + 18 * r, -1, CENTER, flags=HIDE)
e[25] = text(64, 28, lab("-"), CENTER, flags=HIDE)
e[26] = text(64, 128, lab("-"), CENTER, flags=HIDE)
L[27] = (4, e)

# 28: season: continue or new
e = screen(79, ok="OK")
e[3] = box(0, 60, 128, 13, HI, sel=0)
e[4] = box(0, 80, 128, 13, HI, sel=1)
e[5] = text(64, 62, lab("Continue season"), CENTER, sel=0)
e[6] = text(64, 82, lab("New season"), CENTER, sel=1)
e[7] = text(126, 149, lab("Back"), RIGHT)
L[28] = (1, e)

# 30: replay banner
L[30] = (0, {0: box(0, 150, 40, 10, BG), 1: pos(0, 0), 2: pos(0, 0),
             3: text(2, 150, lab("Replay"), flags=HIDE)})

# 31: end of period / match message
L[31] = (0, {0: box(4, 40, 120, 70, PANEL, EDGE, flags=HIDE),
             1: text(64, 75, -1, MID, w=112, flags=HIDE),
             2: text(64, 112, 288, CENTER)})

# 32: box score (5 player rows; 2 of the 11 columns at a time)
e = {0: box(0, 0, 128, 160, BG), 1: text(64, 3, 372, CENTER), 2: pos(0, 0)}
e[3] = text(2, 149, lab("OK"), flags=HIDE)                       # confirm (between/after)
e[4] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)            # back (from pause)
e[5] = text(2, 13, -1, flags=HIDE)                               # team name
e[6] = spr(LOGO, 0, 114, 8)                                      # team logo
e[7] = pos(0, 0)
e[8] = text(64, 139, -1, CENTER, flags=HIDE)                     # date (season)
e[9] = pos(0, 0)
e[10] = text(2, 24, -1, flags=HIDE)                              # scoreboard names
e[11] = text(66, 24, -1, flags=HIDE)
e[12] = text(60, 24, -1, RIGHT, flags=HIDE)                      # scoreboard scores
e[13] = text(124, 24, -1, RIGHT, flags=HIDE)
e[14] = text(2, 38, lab("Player"))
e[15] = text(96, 38, -1, RIGHT, flags=HIDE)                      # column headers
e[16] = text(124, 38, -1, RIGHT, flags=HIDE)
e[17] = box(0, 48, 128, 1, EDGE)
e[18] = text(2, 51, -1, w=70, flags=HIDE)                        # player name (+row step)
e[19] = text(96, 51, -1, RIGHT, flags=HIDE)                      # values
e[20] = text(124, 51, -1, RIGHT, flags=HIDE)
e[21] = pos(2, 62)                                               # next row (row step 11)
e[22] = text(66, 38, lab("<"), flags=HIDE)                       # more columns / rows
e[23] = text(126, 38, lab(">"), RIGHT, flags=HIDE)
e[24] = text(64, 44, lab("-"), CENTER, flags=HIDE)
e[25] = text(64, 105, lab("-"), CENTER, flags=HIDE)
e[26] = box(0, 106, 128, 1, EDGE)
e[27] = text(2, 111, lab("Team"))
e[28] = text(96, 111, -1, RIGHT, flags=HIDE)                     # team totals
e[29] = text(124, 111, -1, RIGHT, flags=HIDE)
e[30] = text(96, 123, -1, RIGHT, flags=HIDE)                     # team percentages
e[31] = text(124, 123, -1, RIGHT, flags=HIDE)
L[32] = (0, e)

# 33: dunk contest dialog
L[33] = (0, {0: box(4, 50, 120, 60, PANEL, EDGE), 1: text(64, 70, lab("Get ready!"), MID),
             2: pos(0, 0), 3: pos(0, 0), 4: text(2, 149, lab("OK"), flags=HIDE)})

# 34: season hub (0-19 cached): six icons on a 3x2 grid, captions at 20
e = screen(79)
e[3] = spr(LOGO, 0, 110, 10)                                     # own team logo
e[4] = text(2, 149, lab("OK"), flags=HIDE)
e[5] = pos(0, 0)
e[6] = text(64, 16, -1, CENTER, flags=HIDE)                      # team name
for i in range(6):
    x, y = 24 + 40 * (i % 3), 52 + 40 * (i // 3)
    e[7 + i] = spr(ICON, 0, x, y)                                # icon i (frame = i)
    e[13 + i] = box(x - 18, y - 16, 36, 34, -1, BAR, flags=HIDE)  # cursor frame
e[19] = box(0, 116, 128, 1, EDGE)
e[20] = text(64, 126, -1, CENTER, flags=HIDE)                    # caption
e[21] = text(126, 149, lab("Back"), RIGHT)
L[34] = (0, e)

# 35: season events (message, or message + two choices)
e = {0: box(0, 0, 128, 160, BG), 1: pos(0, 0), 2: pos(0, 0)}
e[3] = text(64, 3, lab("Season news"), CENTER, flags=HIDE)       # title (or strings[75])
e[4] = text(64, 50, -1, MID, w=120, flags=HIDE)                  # message
e[5] = box(0, 100, 128, 13, HI, flags=HIDE)                      # choice bars
e[6] = box(0, 120, 128, 13, HI, flags=HIDE)
e[7] = box(8, 92, 112, 1, EDGE, flags=HIDE)
e[8] = text(64, 102, -1, CENTER, flags=HIDE)                     # choices
e[9] = text(64, 122, -1, CENTER, flags=HIDE)
e[10] = text(2, 149, lab("OK"))
L[35] = (1, e)

# 36: calendar strip (0-33 cached): five days, step 24 px, the middle one is the cursor
e = screen(lab("Calendar"))
e[3] = text(2, 149, lab("OK"), flags=HIDE)
e[4] = pos(0, 0)
e[5] = spr(LOGO, 0, 112, 8)                                      # own team logo
e[6] = pos(0, 0)
e[7] = text(64, 14, -1, CENTER, flags=HIDE)                      # year
e[8] = text(64, 26, -1, CENTER, flags=HIDE)                      # month
e[9] = text(16, 42, -1, CENTER, flags=HIDE)                      # weekday (+ day step)
for k in range(10, 16):
    e[k] = pos(0, 0)
for k in range(4):
    e[16 + k] = spr(CAL, k, 16, 64)                              # day cell (frames 0-3)
e[17] = spr(CAL, 1, 40, 64)                                      # (x of the 2nd day = step)
e[20] = pos(0, 0)
e[21] = spr(CAL, 8, 16, 90)                                      # result mark
e[22] = spr(CAL, 9, 16, 90)
e[23] = text(16, 54, -1, CENTER, flags=HIDE)                     # day number
e[24] = text(16, 76, -1, CENTER, w=24, flags=HIDE)               # opponent short name
e[25] = spr(CAL, 0, 16, 64)                                      # cursor (animation 0)
e[26] = spr(CAL, 10, 16, 64)                                     # special day marks
e[27] = spr(CAL, 11, 16, 64)
e[28] = text(2, 104, lab("*: today"), flags=HIDE)                # legend
e[29] = text(126, 104, lab("1/3: month"), RIGHT, flags=HIDE)
e[30] = text(2, 116, lab("4/6: day"), flags=HIDE)
e[31] = text(126, 116, lab("5: open"), RIGHT, flags=HIDE)
e[32] = box(0, 100, 128, 1, EDGE)
e[33] = pos(0, 0)
e[34] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
e[35] = text(2, 64, lab("<"), flags=HIDE)
e[36] = text(126, 64, lab(">"), RIGHT, flags=HIDE)
L[36] = (0, e)

# 37: season, choose a team (0-42 cached)
e = screen(lab("Choose your team"))
e[2] = pos(0, 0)
e[6] = text(64, 14, -1, CENTER, flags=HIDE)                      # division
e[7] = box(0, 56, 128, 1, EDGE, flags=HIDE)
e[8] = text(64, 26, -1, CENTER, flags=HIDE)                      # team name
for k in range(7):
    y = 62 + 11 * k
    e[10 + k] = text(2, y, lab(TRATE[k]))                        # rating labels
    e[24 + k] = line(40, y + 4, 32)                              # bars (clipped)
    e[31 + k] = text(124, y, -1, RIGHT, flags=HIDE)              # values
e[38] = text(2, 149, lab("OK"), flags=HIDE)
e[39] = spr(LOGO, 0, 64, 44)                                     # team logo
e[40] = text(2, 26, lab("<"), flags=HIDE)
e[41] = text(126, 26, lab(">"), RIGHT, flags=HIDE)
e[42] = text(126, 149, lab("Back"), RIGHT)
e[43] = pos(0, 0)                     # the backdrop (0-42) is shown when element 43 is reached
L[37] = (0, e)

# 38: conference standings (15 rows, step 8)
e = screen(299)
e[3] = text(2, 149, lab("5: awards"), flags=HIDE)
e[4] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
e[6] = text(64, 11, -1, CENTER, flags=HIDE)                      # conference
for k, (x, sid, a) in enumerate([(14, lab("Team"), LEFT), (76, lab("W"), RIGHT),
                                 (92, lab("L"), RIGHT), (114, lab("PCT"), RIGHT),
                                 (127, lab("GB"), RIGHT)]):
    e[7 + k] = text(x, 19, sid, a)                               # column headers
e[12] = pos(0, 0)
e[13] = pos(0, 0)
e[14] = text(10, 28, -1, RIGHT, flags=HIDE)                      # rank (+row step)
e[15] = pos(10, 36)                                              # next row (step 8)
e[16] = text(14, 28, -1, w=60, flags=HIDE)                       # short name
e[17] = text(76, 28, -1, RIGHT, flags=HIDE)                      # wins
e[18] = text(92, 28, -1, RIGHT, flags=HIDE)                      # losses
e[19] = text(114, 28, -1, RIGHT, flags=HIDE)                     # ratio
e[20] = text(127, 28, -1, RIGHT, flags=HIDE)                     # games behind
e[21] = spr(CAL, 12, 0, 31)                                      # playoff marks
e[22] = spr(CAL, 13, 0, 31)
e[23] = spr(CAL, 14, 0, 31)
L[38] = (0, e)

# 39: division tables (5 rows, step 16)
e = screen(302)
e[3] = text(126, 149, lab("Back"), RIGHT)
e[4] = pos(0, 0)
e[5] = text(64, 14, -1, CENTER, flags=HIDE)                      # division
for k, (x, sid, a) in enumerate([(14, lab("Team"), LEFT), (76, lab("W"), RIGHT),
                                 (92, lab("L"), RIGHT), (114, lab("PCT"), RIGHT),
                                 (127, lab("GB"), RIGHT)]):
    e[6 + k] = text(x, 28, sid, a)
e[11] = pos(0, 0)
e[12] = pos(0, 0)
e[13] = text(10, 42, -1, RIGHT, flags=HIDE)                      # rank (+row step)
e[14] = pos(10, 58)                                              # next row (step 16)
e[15] = text(14, 42, -1, w=60, flags=HIDE)
e[16] = text(76, 42, -1, RIGHT, flags=HIDE)
e[17] = text(92, 42, -1, RIGHT, flags=HIDE)
e[18] = text(114, 42, -1, RIGHT, flags=HIDE)
e[19] = text(127, 42, -1, RIGHT, flags=HIDE)
e[20] = spr(CAL, 12, 0, 45)                                      # marks (20 is also drawn)
e[21] = spr(CAL, 13, 0, 45)
e[22] = spr(CAL, 14, 0, 45)
L[39] = (0, e)

# 40: player card
e = {0: box(0, 0, 128, 160, BG), 1: pos(0, 0)}
e[2] = text(64, 3, lab("Player card"), CENTER, flags=HIDE)       # title (or strings[373])
e[3] = text(2, 149, lab("OK"), flags=HIDE)
e[4] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
e[5] = pos(0, 0)
e[6] = box(44, 104, 82, 12, -1, flags=HIDE)                      # clip of the "from" text
e[7] = text(64, 16, -1, CENTER, flags=HIDE)                      # name
e[8] = text(44, 32, lab("#"))
e[9] = text(54, 32, -1, flags=HIDE)                              # number
e[10] = text(124, 32, -1, RIGHT, flags=HIDE)                     # position
for k, t in enumerate(["Height", "Weight", "Born", "From"]):
    e[11 + 2 * k] = text(44, 44 + 20 * k, lab(t))                # labels
    e[12 + 2 * k] = text(124, 54 + 20 * k, -1, RIGHT, flags=HIDE)  # values
e[18] = text(44, 104, -1, w=300, flags=HIDE)                     # "from" (scrolls in 6)
e[19] = spr(LOGO, 0, 112, 8)                                     # team logo
e[20] = pos(0, 0)
e[21] = pos(20, 110)                                             # avatar
e[22] = text(64, 126, -1, CENTER, flags=HIDE)                    # award caption
e[23] = text(2, 126, lab("<"), flags=HIDE)
e[24] = text(126, 126, lab(">"), RIGHT, flags=HIDE)
L[40] = (0, e)

# 41: team roster (6 rows) with the selected player's ratings
e = {0: box(0, 0, 128, 160, BG), 1: pos(0, 0), 2: pos(0, 0)}
e[5] = text(64, 2, -1, CENTER, flags=HIDE)                       # division
e[9] = spr(LOGO, 0, 14, 24)                                      # previous team logo
e[10] = spr(LOGO, 0, 114, 24)                                    # next team logo
e[11] = text(26, 20, lab("<"), flags=HIDE)
e[54] = text(102, 20, lab(">"), RIGHT, flags=HIDE)
e[12] = spr(LOGO, 0, 64, 24)                                     # team logo
e[13] = text(64, 32, lab("-"), CENTER, flags=HIDE)               # more rows marks
e[14] = text(64, 98, lab("-"), CENTER, flags=HIDE)
e[15] = text(64, 12, -1, CENTER, flags=HIDE)                     # team name
for r in range(6):
    e[17 + r] = box(0, 37 + 10 * r, 128, 10, HI, flags=HIDE, sel=r)  # cursor bar
    e[55 + r] = text(2, 38 + 10 * r, -1, w=100, flags=HIDE)      # player name
    e[61 + r] = text(126, 38 + 10 * r, -1, RIGHT, flags=HIDE)    # position
for k in range(7):
    y = 100 + 7 * k
    e[32 + k] = text(126, y, -1, RIGHT, lh=7, flags=HIDE)        # rating value
    e[39 + k] = text(2, y, lab(PRATE[k]), lh=7, flags=HIDE)      # rating label
    e[46 + k] = line(40, y + 3, 25)                              # bar (clipped)
e[67] = text(2, 149, lab("OK"), flags=HIDE)
e[68] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
L[41] = (5, e)

# 42: today's game (play / simulate)
e = screen(lab("Today's game"), ok="OK")
e[3] = box(0, 104, 128, 13, HI, sel=0)
e[4] = box(0, 120, 128, 13, HI, sel=1)
e[5] = text(126, 149, lab("Back"), RIGHT)
e[6] = text(64, 14, -1, CENTER, flags=HIDE)                      # date
e[7] = text(64, 28, -1, CENTER, flags=HIDE)                      # away team
e[8] = spr(LOGO, 0, 32, 58)
e[9] = text(64, 84, -1, CENTER, flags=HIDE)                      # home team
e[10] = spr(LOGO, 0, 96, 58)
e[11] = text(64, 106, lab("Play"), CENTER, sel=0)
e[12] = text(64, 122, lab("Simulate"), CENTER, sel=1)
e[13] = text(64, 56, lab("at"), MID)
L[42] = (1, e)

# 43: a game's details
e = screen(lab("Game"))
e[3] = text(126, 149, lab("Back"), RIGHT)
e[4] = pos(0, 0)
e[5] = text(64, 14, -1, CENTER, flags=HIDE)                      # date
e[6] = text(64, 28, -1, CENTER, flags=HIDE)                      # away team and score
e[7] = spr(LOGO, 0, 32, 60)
e[8] = text(64, 92, -1, CENTER, flags=HIDE)                      # home team and score
e[9] = spr(LOGO, 0, 96, 60)
e[10] = text(64, 58, lab("at"), MID)
L[43] = (0, e)

# 44: three-point contest levels (8 rows, step 14); 46: dunk contest levels (5 rows, step 18)
for lid, n, first, step in ((44, 8, 14, 14), (46, 5, 11, 18)):
    e = screen(lab("Choose a level"), ok="OK")
    e[3 + n] = text(126, 149, lab("Back"), RIGHT)
    for r in range(n):
        y = 24 + step * r
        e[3 + r] = box(0, y - 2, 128, 13, HI, sel=r)
        e[first + r] = text(8, y, lab("Level %d" % (r + 1)), flags=HIDE, sel=r)
    y = 24
    e[first + n] = text(120, y, lab("New!"), RIGHT, flags=HIDE)  # new level mark (+row step)
    e[first + n + 1] = text(120, y, lab("Locked"), RIGHT, flags=HIDE)
    L[lid] = (n - 1, e)

# 45: a day's results (4 games, step 28)
e = screen(lab("Results"))
e[2] = pos(0, 0)
e[3] = text(2, 149, lab("OK"), flags=HIDE)
e[4] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
e[5] = text(64, 23, -1, CENTER, flags=HIDE)                      # date (drawn 9 px higher)
e[6] = pos(0, 0)
e[7] = text(64, 24, lab("-"), CENTER, flags=HIDE)                # more games marks
e[8] = text(64, 138, lab("-"), CENTER, flags=HIDE)
e[9] = text(26, 30, -1, w=70, flags=HIDE)                        # away short name
e[10] = text(26, 41, -1, w=70, flags=HIDE)                       # home short name
e[11] = text(124, 30, -1, RIGHT, flags=HIDE)                     # scores
e[12] = text(124, 41, -1, RIGHT, flags=HIDE)
e[13] = spr(LOGO, 0, 12, 36)                                     # logos
e[14] = spr(LOGO, 0, 12, 36)
e[15] = text(64, 30, -1, CENTER, flags=HIDE)                     # "no games" (same y as 9)
e[16] = pos(12, 64)                                              # next game (step 28)
L[45] = (0, e)

# 47: playoff rounds
e = screen(lab("Playoffs"), ok="OK")
e[7] = text(126, 149, lab("Back"), RIGHT)
for r in range(4):
    e[3 + r] = box(0, 38 + 20 * r, 128, 13, HI, sel=r)
    e[10 + r] = text(64, 40 + 20 * r, 449 + r, CENTER, flags=HIDE, sel=r)
L[47] = (3, e)

# 48: one playoff series (up to 7 games, step 10)
e = {0: box(0, 0, 128, 160, BG), 1: pos(0, 0), 2: pos(0, 0)}
e[3] = text(2, 149, lab("OK"), flags=HIDE)
e[4] = text(126, 149, lab("Back"), RIGHT, flags=HIDE)
e[5] = text(64, 3, -1, CENTER, flags=HIDE)                       # round
e[6] = pos(0, 0)
e[7] = text(64, 13, -1, CENTER, flags=HIDE)                      # conference
e[8] = spr(LOGO, 0, 24, 42)                                      # the two teams
e[9] = spr(LOGO, 0, 104, 42)
e[10] = text(24, 58, -1, CENTER, flags=HIDE)                     # series wins
e[11] = text(104, 58, -1, CENTER, flags=HIDE)
e[12] = text(64, 42, lab("vs"), MID)
e[13] = text(2, 42, lab("<"), flags=HIDE)                        # other series
e[14] = text(126, 42, lab(">"), RIGHT, flags=HIDE)
e[15] = text(2, 72, -1, w=50, flags=HIDE)                        # away short name (+step)
e[16] = text(70, 72, -1, w=40, flags=HIDE)                       # home short name
e[17] = pos(2, 82)                                               # next game (step 10)
e[18] = text(60, 72, -1, RIGHT, flags=HIDE)                      # scores
e[19] = text(126, 72, -1, RIGHT, flags=HIDE)
L[48] = (0, e)

# 49: three-point contest result panel
e = {0: spr(METER, 13, 64, 80)}                                  # panel animation
e[1] = text(8, 96, lab("Points"))
e[2] = text(120, 96, -1, RIGHT, flags=HIDE)
e[3] = text(8, 108, lab("Made"))
e[4] = text(120, 108, -1, RIGHT, flags=HIDE)
e[5] = text(8, 120, lab("Bonus"))
e[6] = text(120, 120, -1, RIGHT, flags=HIDE)
e[7] = text(64, 82, -1, CENTER, flags=HIDE)                      # player name
L[49] = (0, e)

# 50: dunk contest score panel (5 rounds)
e = {0: spr(METER, 3, 32, 40), 1: spr(METER, 3, 96, 40)}         # result animations
e[2] = text(32, 20, -1, CENTER, w=60, flags=HIDE)                # names and scores
e[3] = text(96, 20, -1, CENTER, w=60, flags=HIDE)
e[4] = text(32, 30, -1, CENTER, flags=HIDE)
e[5] = text(96, 30, -1, CENTER, flags=HIDE)
e[6] = spr(METER, 16, 64, 104)                                   # table background
e[7] = text(2, 104, -1, w=44, flags=HIDE)                        # table: names
e[8] = text(2, 116, -1, w=44, flags=HIDE)
for r in range(5):
    e[9 + r] = text(52 + 14 * r, 92, -1, CENTER, flags=HIDE)     # round numbers
    e[14 + r] = text(52 + 14 * r, 104, -1, CENTER, flags=HIDE)   # player 1 round score
    e[19 + r] = text(52 + 14 * r, 116, -1, CENTER, flags=HIDE)   # player 2 round score
e[24] = text(126, 104, -1, RIGHT, flags=HIDE)                    # totals
e[25] = text(126, 116, -1, RIGHT, flags=HIDE)
L[50] = (0, e)

# 51: choose a tutorial
e = screen(lab("Tutorials"), ok="OK")
e[3] = box(0, 60, 128, 13, HI, sel=0)
e[4] = box(0, 80, 128, 13, HI, sel=1)
e[5] = text(64, 62, lab("Match tutorial"), CENTER, sel=0)
e[6] = text(64, 82, lab("Contest tutorial"), CENTER, sel=1)
e[7] = text(126, 149, lab("Back"), RIGHT)
L[51] = (1, e)

# 52: three-point contest HUD (the clock digits are drawn at 10,14)
L[52] = (0, {0: box(0, 0, 128, 12, BG), 1: pos(0, 0),
             2: text(2, 1, -1, w=80, flags=HIDE),                # player name
             3: text(126, 1, -1, RIGHT, flags=HIDE)})            # score / target

# 53: strategy (0-36 cached; 9 rows, step 11)
STRAT_ROWS = ["Offense 1", "Offense 2", "Offense 3", "Press", "Rebound", "Defense 1",
              "Defense 2", "Defense 3", "Defense 4"]
e = screen()
e[3] = text(64, 3, -1, CENTER, flags=HIDE)                       # title (70 or 75)
e[4] = pos(0, 0)
e[5] = pos(0, 0)
e[6] = text(64, 13, -1, CENTER, flags=HIDE)                      # team name
for r in range(9):
    y = 25 + 11 * r
    e[9 + r] = box(0, y - 1, 128, 11, HI, flags=HIDE, sel=r)     # cursor bar
    e[18 + r] = text(14, y, lab(STRAT_ROWS[r]), sel=r)           # row name
    e[27 + r] = spr(UI, 2, 6, y + 4)                             # check box (+1 = ticked)
    e[38 + 2 * r] = text(84, y, lab("<"), flags=HIDE)
    e[39 + 2 * r] = text(124, y, lab(">"), RIGHT, flags=HIDE)
e[7] = pos(0, 0)
e[8] = pos(0, 0)
e[36] = box(0, 124, 128, 1, EDGE)
e[37] = text(64, 128, -1, CENTER, w=124, lh=10, flags=HIDE)      # row caption
L[53] = (8, e)

# 54: short message banner (player of the game screen)
L[54] = (0, {0: box(4, 130, 120, 16, PANEL, EDGE), 1: pos(0, 0),
             2: text(64, 133, -1, CENTER, flags=HIDE)})

# 55: contest banners: level intro (4) or the two players (1, 3, 2)
L[55] = (0, {0: box(4, 50, 120, 50, PANEL, EDGE),
             1: text(64, 56, -1, CENTER, flags=HIDE),
             2: text(64, 84, -1, CENTER, flags=HIDE),
             3: text(64, 70, lab("vs"), CENTER, flags=HIDE),
             4: text(64, 75, -1, MID, w=112, flags=HIDE)})

# 56: (unused)
L[56] = (0, {0: pos(0, 0)})


# drawScene caches elements 0..n of these layouts and shows the cache on reaching element n+1
BACKDROP = {12: 16, 15: 19, 25: 5, 34: 19, 36: 33, 37: 42, 53: 36}


def layout_table():
    data, offsets = b"", []
    for lid in range(57):
        rows, elems = L[lid]
        for k in range(max(elems)):
            elems.setdefault(k, pos(0, 0))     # indices no code reads
        assert len(elems) > BACKDROP.get(lid, -1) + 1, "layout %d too short for its backdrop" % lid
        if lid:
            offsets.append(len(data))
        data += bytes([rows, len(elems)]) + b"".join(elems[k] for k in range(len(elems)))
    assert len(data) < 0x8000 and len(offsets) == 56
    return u16(112 + len(data)) + b"".join(u16(o) for o in offsets) + data


# ---------------------------------------------------------------- teams, players, names
def team_record(t):
    """19 bytes: 0-11 copied into the match team block (unused there), 12-18 seven ratings"""
    ratings = [60 + (t * 7 + k * 11) % 31 for k in range(7)]
    if t >= 30:
        ratings = [90] * 7                                         # all-star teams
    return bytes(12) + bytes(ratings)


def player_record(p, slot):
    """12 bytes: 0 position (C,SF,PF,SG,PG), 1-3 avatar parts, 4-11 ratings 0-100"""
    position = (4, 3, 1, 2, 0)[slot % 5]
    return bytes([position, 0, 0, 0]) + bytes(50 + (p * 13 + k * 7) % 45 for k in range(8))


def player_info(p, slot):
    """10 bytes: 0 text 460+v, 1 month, 2 day, 3 year-1900, 4 number, 5 position label,
    6 feet, 7 inches, 8-9 weight in pounds (u16 BE)"""
    label = (4, 3, 2, 1, 0)[slot % 5]                              # PG,SG,SF,PF,C in infoPositionLabels
    feet, inches = 6, (slot * 5 + p) % 12
    return bytes([p % 5, 1 + p % 12, 1 + p % 28, 75 + p % 15, slot + 1 + (p % 3) * 20, label,
                  feet, inches]) + u16(180 + (p * 7) % 80)


def teams_and_players():
    teams, players, infos, names = [], [], [], []
    p = 0
    for t, size in enumerate(TEAM_SIZES):
        teams.append(team_record(t))
        for slot in range(size):
            players.append(player_record(p, slot))
            infos.append(player_info(p, slot))
            names.append("Player %d" % (p + 1))
            p += 1
    team_names = []
    for t in range(32):
        if t < 30:
            team_names += ["Team %d" % (t + 1), "T%02d" % (t + 1), "TEAM %d" % (t + 1)]
        else:
            team_names += ["All-Stars %d" % (t - 29), "AS%d" % (t - 29), "ALL-STARS %d" % (t - 29)]
    return b"".join(teams), b"".join(players), b"".join(infos), names, team_names


# ---------------------------------------------------------------- season schedule /res46.bin
def schedule():
    """u16 BE regular days, u16 BE playoff days; per regular day n + n (home, away) pairs;
    per playoff day n + n game codes (bit 7 half, 6-5 slot, 4-2 game of the series, 1-0 round)."""
    teams = list(range(30))
    days = []
    for r in range(29):                         # single round robin (circle method), 15 games a day
        day = []
        for i in range(15):
            a, b = teams[i], teams[29 - i]
            day += [a, b] if (r + i) % 2 == 0 else [b, a]
        days.append(day)
        teams = [teams[0]] + [teams[-1]] + teams[1:-1]
    days = days[:15] + [[0xFE, 0xFE], [0xFD, 0xFD], [31, 30]] + days[15:]
    playoff = []
    for rnd in range(4):                        # best of seven: game g of every series on day g
        for g in range(7):
            if rnd < 3:
                codes = [(h << 7) | (s << 5) | (g << 2) | rnd
                         for h in range(2) for s in range(1 << (2 - rnd))]
            else:
                codes = [(1 << 7) | (g << 2) | 3]  # finals: half bit 1 (decodePair)
            playoff.append(codes)
    assert sum(len(d) for d in playoff) == 105  # the 210-byte playoff backup in the canvas
    games = sum(len(d) // 2 for d in days) + 105
    assert games <= 1338                        # result slots in the save
    out = u16(len(days)) + u16(len(playoff))
    for d in days:
        out += bytes([len(d) // 2]) + bytes(d)
    for d in playoff:
        out += bytes([len(d)]) + bytes(d)
    return out


# ---------------------------------------------------------------- images
def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png_parts(width, height, rows, palette):
    """an 8-bit indexed PNG split into (head, PLTE chunk, body)"""
    head = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 3, 0, 0, 0))
    raw = b"".join(b"\0" + bytes(r) for r in rows)
    body = chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b"")
    return head, chunk(b"PLTE", b"".join(struct.pack(">I", c)[1:] for c in palette)), body


def court_blob():
    """three u16 LE sizes (head, body, palette), head, body, 2 bytes, 30 palettes (one per team):
    buildImage joins head + palette[team % 30] + body. Tiles: 0 floor, 1 line, 2 stands."""
    rows = [[0] * 8 + [1] * 8 + [2] * 8 for _ in range(8)]
    head, _, body = png_parts(24, 8, rows, [0, 0, 0])
    pals = [png_parts(24, 8, rows, [0xC08040 + 0x0204 * (t % 8), 0xF0F0F0, 0x303040])[1]
            for t in range(30)]
    blob = struct.pack("<HHH", len(head), len(body), len(pals[0])) + head + body + b"\0\0" + b"".join(pals)
    assert len(blob) <= 46686                   # the loader reads at most this many bytes
    return blob


def court_map():
    """u16 BE width, u16 BE height (tiles), then 2 bytes a cell (byte 0: bit 7 mirror, bit 6 flip,
    bit 5 sheet B, low 4 bits + byte 1 = tile): 45 x 20 tiles = the 360 px court; stands above
    row 7, floor with the side lines, end lines and the centre line."""
    w, h = 45, 20
    cells = b""
    for y in range(h):
        for x in range(w):
            if y < 7:
                tile = 2
            elif y in (7, 19) or x in (0, 22, 44):
                tile = 1
            else:
                tile = 0
            cells += bytes([0, tile])
    return u16(w) + u16(h) + cells


def splash():
    head, plte, body = png_parts(128, 160, [[0] * 128 for _ in range(160)], [0x10204A])
    return head + plte + body


# ---------------------------------------------------------------- sounds /s_g.bin
def silent_wav(samples=800, rate=8000):
    data = b"\x80" * samples                    # 8-bit unsigned PCM silence
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVE" + b"fmt " + struct.pack("<I", 16)
            + fmt + b"data" + struct.pack("<I", len(data)) + data)


def main():
    os.makedirs(OUT, exist_ok=True)
    teams, players, infos, names, team_names = teams_and_players()
    assert len(players) == PLAYERS * 12
    layouts = layout_table()                   # allocates the label strings first
    write("/res45.bin", layouts)
    texts = [S.get(i, "") for i in range(max(S) + 1)]
    write("/0str.bin", string_table(texts))
    write("/res1.bin", court_blob())
    write("/res2.bin", court_blob())
    write("/res3.bin", pack([court_map()]))
    write("/res4.bin", pack([teams]))
    write("/res5.bin", pack([players]))
    write("/res39.bin", string_table(names))
    write("/res40.bin", pack([infos]))
    write("/res44.bin", string_table(team_names))
    write("/res46.bin", pack([schedule()]))
    write("/splash.png", splash())
    write("/s_g.bin", pack([silent_wav() for _ in range(24)]))


if __name__ == "__main__":
    main()
