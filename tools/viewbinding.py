#!/usr/bin/env python3
"""Writes a view-binding class (as Android's build would) for each layout: a public field per view
with an id, getRoot(), inflate(...) and bind(view). Usage: viewbinding.py RES_DIR OUT_DIR APP_PKG"""
import os
import sys
import xml.etree.ElementTree as ET

res, out, pkg = sys.argv[1:4]
ANDROID = "{http://schemas.android.com/apk/res/android}"
VIEWS = {"View", "ViewStub", "SurfaceView", "TextureView"}


def camel(name):
    parts = name.split("_")
    return parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])


def view_type(tag):
    if "." in tag:
        return tag
    return ("android.view." if tag in VIEWS else "android.widget.") + tag


pkg_dir = os.path.join(out, *pkg.split("."), "databinding")
os.makedirs(pkg_dir, exist_ok=True)
for name in sorted(os.listdir(os.path.join(res, "layout"))):
    root = ET.parse(os.path.join(res, "layout", name)).getroot()
    layout = name[:-4]
    cls = camel(layout)
    cls = cls[:1].upper() + cls[1:] + "Binding"
    root_type = view_type(root.tag)
    fields = []
    for e in root.iter():
        vid = e.get(ANDROID + "id", "")
        if vid.startswith("@+id/") and e.tag not in ("include", "merge", "fragment"):
            fields.append((camel(vid[5:]), view_type(e.tag), vid[5:]))
    lines = [f"package {pkg}.databinding;", "",
             "import android.view.LayoutInflater;", "import android.view.View;", "import android.view.ViewGroup;",
             f"import {pkg}.R;", "", f"public final class {cls} {{", f"  private final {root_type} rootView;"]
    lines += [f"  public final {t} {f};" for f, t, _ in fields]
    lines += ["", f"  private {cls}({root_type} rootView) {{", "    this.rootView = rootView;"]
    lines += [f"    this.{f} = rootView.findViewById(R.id.{i});" for f, _, i in fields]
    lines += ["  }", "", f"  public {root_type} getRoot() {{ return rootView; }}", "",
              f"  public static {cls} inflate(LayoutInflater inflater) {{ return inflate(inflater, null, false); }}", "",
              f"  public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {{",
              f"    View view = inflater.inflate(R.layout.{layout}, parent, false);",
              "    if (attach) parent.addView(view);", "    return bind(view);", "  }", "",
              f"  public static {cls} bind(View view) {{ return new {cls}(({root_type}) view); }}", "}", ""]
    with open(os.path.join(pkg_dir, cls + ".java"), "w") as f:
        f.write("\n".join(lines))
