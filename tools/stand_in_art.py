#!/usr/bin/env python3
"""Writes the stand-in art that res/ holds for the first commit's missing images.

Each image is one solid shape: an XML shape in res/drawable where the code only shows it, a small
PNG where code decodes it as a bitmap (BitmapFactory, the image loader, a notification or a share).
A control's states get shapes that differ in form and colour. Running it again gives the same files;
it also takes the names it writes out of the <drawable> colour entries in res/values.

  stand_in_art.py
"""
import os, re, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res")

# light tints: title-bar icons, also under a button's word (black text stays readable)
BLUE, ORANGE, GREEN, PURPLE, CYAN = "#ff90caf9", "#ffffcc80", "#ffa5d6a7", "#ffce93d8", "#ff80deea"
YELLOW, BROWN, PINK, GREY, LIME, INDIGO, TEAL = ("#fffff59d", "#ffbcaaa4", "#fff48fb1", "#ffb0bec5",
                                                 "#ffe6ee9c", "#ff9fa8da", "#ff80cbc4")
# stronger colours: icons beside text on white rows
STRONG = ["#ff42a5f5", "#ffffa726", "#ff66bb6a", "#ffab47bc", "#ff26c6da", "#ffffca28", "#ff8d6e63",
          "#ffec407a", "#ff78909c", "#ffd4e157", "#ff5c6bc0", "#ff26a69a", "#ffef5350", "#ffff7043",
          "#ff9ccc65", "#ff7e57c2", "#ff29b6f6", "#ff1565c0", "#ff2e7d32", "#ffc62828"]

# name: (shape, colour, width dp, height dp)
SHAPES = {
    # title-bar buttons
    "icon_menu": ("rect", BLUE, 32, 32), "title_menu_btn": ("rect", BLUE, 32, 32),
    "icon_back": ("oval", ORANGE, 32, 32), "title_back_btn": ("oval", ORANGE, 32, 32),
    "icon_home": ("rect", GREEN, 32, 32), "icon_userinfo": ("oval", PINK, 32, 32),
    "icon_menustyle_grid": ("rect", PURPLE, 32, 32), "icon_menustyle_list": ("rect", CYAN, 32, 20),
    "icon_refresh": ("oval", GREEN, 32, 32), "title_refresh_btn": ("oval", GREEN, 32, 32),
    "icon_save": ("rect", YELLOW, 32, 32), "icon_add": ("oval", CYAN, 32, 32),
    "icon_search": ("oval", BROWN, 32, 32), "filter": ("rect", GREY, 32, 32),
    "icon_share": ("oval", PURPLE, 32, 32), "title_phone": ("oval", TEAL, 32, 32),
    "icon_offline_download": ("rect", INDIGO, 32, 32), "courseware_file_reload": ("oval", LIME, 32, 32),
    # guide pages' next and start buttons
    "lead_next": ("oval", BLUE, 48, 48), "lead_letsgo": ("rect", GREEN, 96, 40),
    # placeholders whose size the code asks the server for
    "default_img1": ("rect", BLUE, 96, 96), "default_img2": ("rect", GREEN, 96, 96),
    "default_img3": ("rect", ORANGE, 96, 96), "quiz_default_img": ("rect", GREY, 160, 120),
    "category_img_default": ("rect", "#ffffe082", 60, 60), "widget_dface": ("oval", BROWN, 40, 40),
    "icon_thought_course": ("oval", BLUE, 32, 32), "icon_thought_courseware": ("rect", GREEN, 32, 32),
    "icon_records": ("rect", INDIGO, 24, 24), "sharing_course_lock": ("rect", "#ff888888", 20, 20),
    "mpc_disable_stub_icon": ("oval", "#ffbdbdbd", 48, 48),
    # a group's description: the button in its row and the background of the popup with the text
    "grouptips": ("rect", "#ffffe082", 24, 24),
    # item types beside a check item's name
    "result_text": ("rect", STRONG[0], 24, 24), "result_date": ("oval", STRONG[1], 24, 24),
    "result_decimal": ("rect", STRONG[2], 24, 24), "result_integer": ("oval", STRONG[3], 24, 24),
    "result_radiobutton": ("oval", STRONG[4], 24, 24), "result_checkbox": ("rect", STRONG[7], 24, 24),
    "result_barcode": ("rect", STRONG[6], 24, 14), "result_signature": ("oval", STRONG[10], 24, 24),
    # two states of one control: on is a coloured circle, off a grey square
    "switch_yes": ("oval", "#ff2e7d32", 24, 24), "switch_no": ("rect", "#ffbdbdbd", 24, 24),
    "switch_check": ("oval", "#ff2e7d32", 24, 24), "switch_uncheck": ("rect", "#ffbdbdbd", 24, 24),
    "icon_on": ("oval", "#ff4caf50", 24, 24), "icon_off": ("rect", "#ff9e9e9e", 24, 24),
    "quiz_status_started": ("oval", "#ff2e7d32", 20, 20), "quiz_status_unstart": ("rect", "#ffcccccc", 20, 20),
    "icon_bind_account": ("oval", "#ff3a7bd5", 24, 24), "icon_not_bind_account": ("rect", "#ffcccccc", 24, 24),
    "status_approved": ("oval", "#ff33aa33", 24, 24), "status_under_approval": ("rect", "#ffff9900", 24, 24),
    "icon_open_more": ("oval", STRONG[0], 24, 24), "icon_close_more": ("rect", STRONG[1], 24, 24),
    "traing_open_coursedec": ("oval", STRONG[0], 20, 20), "traing_close_coursedec": ("rect", STRONG[1], 20, 20),
    "questionnaire_img1": ("oval", STRONG[2], 48, 48), "questionnaire_img2": ("rect", "#ffbdbdbd", 48, 48),
    "courseware_file_play": ("oval", "#ff3a7bd5", 40, 40), "courseware_file_play_finished": ("rect", "#ff339933", 40, 40),
    "file_pdf": ("rect", "#ffcc0000", 32, 32), "file_mp4": ("oval", "#ff0000cc", 32, 32),
}
MENU = ["ic_menu_my_training", "ic_menu_history", "ic_menu_news", "ic_menu_category", "ic_menu_register",
        "ic_menu_setting", "ic_menu_exitapp", "ic_menu_credit", "ic_menu_myinfo", "ic_menu_customerlist",
        "ic_menu_visitplan", "ic_menu_syncdata", "ic_menu_psi", "ic_menu_searchcheck", "ic_menu_feedback",
        "ic_menu_material", "ic_menu_targetsetting", "ic_menu_ws", "ic_menu_desk_clock", "icon_grid_menu_portal"]
for i, name in enumerate(MENU):
    SHAPES[name] = ("rect" if i % 2 == 0 else "oval", STRONG[i], 40, 40)
SHAPES["icon_grid_menu"] = SHAPES["icon_grid_menu_portal"]  # the grid's placeholder for dwmmp

# name: {state attribute or None for the rest: (shape, colour, width, height)}
SELECTORS = {
    "menu_dot": [("android:state_enabled=\"false\"", ("oval", "#ff3a7bd5", 8, 8)), (None, ("oval", "#ffcccccc", 8, 8))],
    "expander_group": [("android:state_expanded=\"true\"", ("oval", STRONG[0], 16, 16)), (None, ("rect", "#ffbdbdbd", 16, 16))],
}

TENANTS = ["medu", "portal", "dwmmp", "dwmmp_uat", "hp", "citech", "presentation", "presentation_uat",
           "presentation_cn", "presentation_cn_uat"]
# name: (shape, colour, width px, height px), decoded as bitmaps
PNGS = {"icon_" + t: ("oval", STRONG[i], 48, 48) for i, t in enumerate(TENANTS)}
PNGS.update({"splash_" + t: ("oval", c, 180, 320) for t, c in zip(
    ["medu", "portal", "dwmmp", "hp", "citech", "presentation", "presentation_cn", "presentation_cn_uat"],
    [BLUE, ORANGE, GREEN, PURPLE, CYAN, PINK, LIME, TEAL])})
PNGS.update({
    "zaltetro_kefu": ("oval", STRONG[0], 48, 48), "zaltetro_user": ("oval", STRONG[1], 48, 48),
    "game_default_img1": ("rect", "#ffbbdefb", 160, 120), "game_default_img2": ("rect", "#ffffe0b2", 80, 60),
    "survey_option_default_img": ("oval", "#ffc8e6c9", 48, 48), "result_photo": ("oval", STRONG[11], 48, 48),
    # pictures beside a news channel's grey tab and a courseware's grey download box
    "default_news_img": ("rect", "#ffc5cae9", 80, 60), "default_sharing_courseware_img": ("rect", "#ffb2dfdb", 80, 60),
})


def shape_xml(shape, colour, w, h, indent=""):
    corners = "\n%s    <corners android:radius=\"%ddp\" />" % (indent, min(w, h) // 6) if shape == "rect" else ""
    return ("%s<shape xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
            "%s    android:shape=\"%s\">\n%s    <size android:width=\"%ddp\" android:height=\"%ddp\" />\n"
            "%s    <solid android:color=\"%s\" />%s\n%s</shape>\n") % (
        indent, indent, "oval" if shape == "oval" else "rectangle", indent, w, h, indent, colour, corners, indent)


def selector_xml(states):
    items = []
    for state, spec in states:
        body = shape_xml(*spec, indent="        ").replace(
            " xmlns:android=\"http://schemas.android.com/apk/res/android\"\n           ", "")
        items.append("    <item%s>\n%s    </item>\n" % (" " + state if state else "", body))
    return ("<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n%s</selector>\n"
            % "".join(items))


def png(shape, colour, w, h):
    a, r, g, b = (int(colour[i:i + 2], 16) for i in (1, 3, 5, 7))
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            dx, dy = (x + 0.5 - w / 2) / (w / 2), (y + 0.5 - h / 2) / (w / 2)
            inside = shape == "rect" or dx * dx + dy * dy <= 0.9
            row += bytes([r, g, b, a]) if inside else bytes(4)
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


def write(path, data):
    with open(path, "wb") as f:
        f.write(data if isinstance(data, bytes) else ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + data).encode())


def main():
    drawable = os.path.join(RES, "drawable")
    names = set(SHAPES) | set(SELECTORS) | set(PNGS)
    for name in names:
        for ext in (".xml", ".png"):
            if os.path.exists(os.path.join(drawable, name + ext)):
                os.remove(os.path.join(drawable, name + ext))
    for name, spec in SHAPES.items():
        write(os.path.join(drawable, name + ".xml"), shape_xml(*spec))
    for name, states in SELECTORS.items():
        write(os.path.join(drawable, name + ".xml"), selector_xml(states))
    for name, spec in PNGS.items():
        write(os.path.join(drawable, name + ".png"), png(*spec))
    values = os.path.join(RES, "values")
    for file in sorted(os.listdir(values)):
        path = os.path.join(values, file)
        text = open(path, encoding="utf-8").read()
        kept = "".join(line for line in text.splitlines(True)
                       if not names & set(re.findall(r'<drawable name="(\w+)"', line)))
        if not re.search(r"<(?!/?resources|\?xml)", kept):
            os.remove(path)
        elif kept != text:
            open(path, "w", encoding="utf-8").write(kept)


if __name__ == "__main__":
    main()
