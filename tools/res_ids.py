#!/usr/bin/env python3
"""Keeps the ids aapt gives equal to the first commit's R classes.

  res_ids.py pin RES     writes RES/values/public.xml and RES/values/ids.xml: every
                         resource that RES defines and the R classes name, pinned to its id
  res_ids.py check R.java fails when aapt gave a name another id than the R classes hold
"""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "java")
# the code reads these five; the other R classes of the same app agree with them where they name the same thing
R_CLASSES = ["com/drasania/mplportal", "com/drasania/mplcore", "com/drasania/mpccore",
             "com/drasania/mpcontentcore", "com/drasania/psicore", "com/drasania/common",
             "com/drasania/theme", "com/drasania/appkefucore", "com/drasania/mpdownloadcore",
             "com/umeng/community/example"]
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "array": "array",
              "string-array": "array", "integer-array": "array", "style": "style", "attr": "attr",
              "bool": "bool", "integer": "integer", "drawable": "drawable"}


def r_ids(path):
    ids, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def first_commit_ids():
    ids = {}
    for pkg in R_CLASSES:
        for key, value in r_ids(os.path.join(ROOT, pkg, "R.java")).items():
            ids.setdefault(key, value)
    return ids


def defined(res):
    names, new_ids = set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
            new_ids.update(re.findall(r"@\+id/(\w+)", text))
            if kind != "values":
                names.add((kind, name.split(".")[0]))
                continue
            if name in ("public.xml", "ids.xml"):
                continue
            for tag, rname in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
                if tag in VALUE_TAGS:
                    names.add((VALUE_TAGS[tag], rname))
            for kind2, rname in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"(\w+)\"", text):
                names.add((kind2, rname))
    return names, new_ids


def pin(res):
    ids = first_commit_ids()
    names, new_ids = defined(res)
    names.update(("id", n) for n in new_ids)
    public, declared = [], []
    for kind, name in sorted(names):
        key = (kind, name.replace(".", "_"))
        if key in ids:
            public.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
            if kind == "id":
                declared.append('  <item type="id" name="%s"/>' % name)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    for name, lines in (("public.xml", public), ("ids.xml", declared)):
        with open(os.path.join(res, "values", name), "w", encoding="utf-8") as f:
            f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n%s\n</resources>\n" % "\n".join(lines))
    print("res_ids: pinned %d resources" % len(public))


def check(r_java):
    ids, bad = first_commit_ids(), []
    for key, value in r_ids(r_java).items():
        if key in ids and ids[key] != value:
            bad.append("%s.%s: aapt 0x%08x, R classes 0x%08x" % (key[0], key[1], value, ids[key]))
    for line in bad:
        print("res_ids: id differs: " + line)
    return 1 if bad else 0


if __name__ == "__main__":
    if sys.argv[1] == "pin":
        pin(sys.argv[2])
    else:
        sys.exit(check(sys.argv[2]))
