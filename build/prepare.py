#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml).

1. Unpacks each AAR that maven-dependency-plugin copied: classes.jar and libs/*.jar into
   target/classes (test AARs into target/test-classes), res/ into target/aar-res/NAME for aapt.
2. Rewrites the two things Debian's aapt rejects in AAR resources: <id name=".."/> and an <attr>
   defined with a format by more than one library (the first definition stays).
3. Merges the AARs' permissions and components into the app manifest: target/AndroidManifest.xml.
4. Runs aapt: R for the app package and the packages the code imports R from, and
   target/resources.ap_ for Robolectric.
5. Compiles the stand-in for the native library cipher (stubs/cipher.c) into target/native.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

APP_PACKAGE = "com.caldazo.vision"
# Packages whose R the code imports besides the app's own.
CODE_R_PACKAGES = ["com.caldazo.res", "com.caldazo.resource", "com.caldazo.resources", "com.caldazo.ui.res", "com.caldazo.base", "com.caldazo.walkr",
                   "res", "resources", "t1"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"
for prefix, uri in (("android", ANDROID_NS), ("tools", "http://schemas.android.com/tools"),
                    ("xliff", "urn:oasis:names:tc:xliff:document:1.2"),
                    ("app", "http://schemas.android.com/apk/res-auto")):
    ET.register_namespace(prefix, uri)

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        jar.extractall(dest)


def unpack_aar(aar, classes):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(z.read(name), classes)


def defines(attr):
    return attr.get("format") is not None or len(attr) > 0


def rewrite_values(path, defined):
    tree = ET.parse(path)
    res = tree.getroot()
    changed = False
    for child in list(res):
        if child.tag == "id":
            child.tag = "item"
            child.set("type", "id")
            changed = True
        elif child.tag == "attr" and defines(child):
            if child.get("name") in defined:
                res.remove(child)
                changed = True
            else:
                defined.add(child.get("name"))
        elif child.tag == "declare-styleable":
            for attr in child.findall("attr"):
                name = attr.get("name")
                if name.startswith("android:") or not defines(attr):
                    continue
                if name in defined:
                    for sub in list(attr):
                        attr.remove(sub)
                    attr.attrib.pop("format", None)
                    changed = True
                else:
                    defined.add(name)
    if changed:
        tree.write(path, encoding="utf-8", xml_declaration=True)


def scan_attrs(res_dir, defined):
    for path in glob.glob(os.path.join(res_dir, "values*", "*.xml")):
        for attr in ET.parse(path).getroot().iter("attr"):
            if defines(attr) and not attr.get("name").startswith("android:"):
                defined.add(attr.get("name"))


def main():
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    app_res = os.path.join(root, "src", "main", "res")
    defined = set()
    if os.path.isdir(app_res):
        scan_attrs(app_res, defined)

    res_dirs, packages, permissions, components = [], [], [], []
    aar_res_root = os.path.join(target, "aar-res")
    shutil.rmtree(aar_res_root, ignore_errors=True)
    for aar in sorted(glob.glob(os.path.join(target, "aars", "main", "*.aar"))):
        unpack_aar(aar, classes)
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            manifest = ET.fromstring(z.read("AndroidManifest.xml").decode("utf-8")
                                     .replace("${applicationId}", APP_PACKAGE))
            res_names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            if res_names:
                dest = os.path.join(aar_res_root, name)
                for n in res_names:
                    z.extract(n, dest)
                res_dir = os.path.join(dest, "res")
                for path in sorted(glob.glob(os.path.join(res_dir, "values*", "*.xml"))):
                    rewrite_values(path, defined)
                res_dirs.append(res_dir)
        packages.append(manifest.get("package"))
        permissions += [e for e in manifest if e.tag in ("uses-permission", "permission")]
        app = manifest.find("application")
        if app is not None:
            components += list(app)
    main_aars = set(os.listdir(os.path.join(target, "aars", "main")))
    for aar in sorted(glob.glob(os.path.join(target, "aars", "test", "*.aar"))):
        if os.path.basename(aar) not in main_aars:
            unpack_aar(aar, test_classes)

    # The merged manifest: the app's own, with the AARs' permissions and components added.
    with open(os.path.join(root, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
        text = f.read()
    perm_names = set(re.findall(r'uses-permission[^>]*android:name="([^"]+)"', text))
    extra_perms = []
    for p in permissions:
        n = p.get("{%s}name" % ANDROID_NS)
        if p.tag == "uses-permission" and n not in perm_names:
            perm_names.add(n)
            extra_perms.append('<uses-permission android:name="%s"/>' % n)
    extra_components = []
    for c in components:
        c.tail = None
        extra_components.append(ET.tostring(c, encoding="unicode")
                                .replace(' xmlns:android="%s"' % ANDROID_NS, ""))
    text = text.replace("<application", "\n".join(extra_perms) + "\n    <application", 1)
    text = text.replace("</application>", "\n".join(extra_components) + "\n    </application>", 1)
    merged = os.path.join(target, "AndroidManifest.xml")
    with open(merged, "w", encoding="utf-8") as f:
        f.write(text)

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    extra = [p for p in CODE_R_PACKAGES + packages if p and p != APP_PACKAGE]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", merged, "-I", FRAMEWORK]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    if os.path.isdir(os.path.join(root, "src", "main", "assets")):
        cmd += ["-A", os.path.join(root, "src", "main", "assets")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-J", r_dir, "--extra-packages", ":".join(dict.fromkeys(extra)),
            "-F", os.path.join(target, "resources.ap_")]
    subprocess.run(cmd, check=True)

    native = os.path.join(target, "native")
    os.makedirs(native, exist_ok=True)
    subprocess.run(["gcc", "-shared", "-fPIC", "-o", os.path.join(native, "libcipher.so"),
                    os.path.join(root, "stubs", "cipher.c")], check=True)


if __name__ == "__main__":
    main()
