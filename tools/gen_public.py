#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the first commit's R.java.

R.java is the app's R class; aapt must give each resource the id R.java holds. Every id of R.id is
declared and pinned; every other resource is pinned when res/ holds it. Run after adding a resource.
"""
import os, re, glob

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/rensaria/android/R.java')).read()

pins, rtype = [], None
for line in rjava.splitlines():
    m = re.search(r'public static final class (\w+)', line)
    if m:
        rtype = m.group(1)
    m = re.search(r'public static final int (\w+) = (0x[0-9a-f]+);', line)
    if m:
        pins.append((rtype, m.group(1), m.group(2)))

present = set()
for path in glob.glob(os.path.join(res, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    if folder != 'values':
        present.add((folder, name))
    elif os.path.basename(path) not in ('public.xml', 'ids.xml'):
        for t, n in re.findall(r'<(\w+(?:-array)?)\s+name="(\w+)"', open(path).read()):
            present.add(({'string-array': 'array', 'integer-array': 'array'}.get(t, t), n))

ids = [n for t, n, _ in pins if t == 'id']
with open(os.path.join(res, 'values/ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
    f.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for t, n, v in pins:
        if t == 'id' or (t, n) in present:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
    f.write('</resources>\n')
