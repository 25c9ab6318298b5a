#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes
into target/classes (test AARs into target/test-classes), adapts their res/ for Debian's aapt
(v1, API 29 framework), builds the resource table with aapt, generates the libraries' R
classes, checks the project's hand-written R classes against the table and writes
Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aar-files")
UNPACKED = os.path.join(TARGET, "aar")
GEN_RES = os.path.join(TARGET, "generated-res")
R_OUT = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "pl.norlatra.headbooster"
# The R classes written by hand (src/main/java); aapt's copies of these are checked and dropped.
HAND_WRITTEN_R = {
    APP_PACKAGE: "src/main/java/pl/norlatra/headbooster/R.java",
    "pl.norlatra.applib": "src/main/java/pl/norlatra/applib/R.java",
    "com.google.android.play.corecommon": "src/main/java/com/google/android/play/corecommon/R.java",
}


def extract_classes(aar, dest):
    """Copies the classes of an AAR's classes.jar and libs/*.jar into dest."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith((".class", ".kotlin_module")) and not entry.endswith("module-info.class"):
                            jar.extract(entry, dest)


def referenced_r_packages(aar):
    found = set()
    with zipfile.ZipFile(aar) as z:
        if "classes.jar" in z.namelist():
            with zipfile.ZipFile(z.open("classes.jar")) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class"):
                        for m in re.finditer(rb"([A-Za-z0-9_/$]+)/R\$", jar.read(entry)):
                            found.add(m.group(1).decode().replace("/", "."))
    return found


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+)", out))


def patch_res(res, known_android_attrs, macros):
    """Edits one unpacked AAR's res/ so that aapt v1 accepts it."""
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    missing_attrs = set()
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        orig = text
        for name, value in macros.items():
            text = text.replace("@macro/" + name, value)
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
            text = re.sub(r"<id name=(\"[^\"]+\")\s*/>", r'<item type="id" name=\1/>', text)
            text = re.sub(r"<id name=(\"[^\"]+\")\s*>\s*</id>", r'<item type="id" name=\1/>', text)
            text = re.sub(r"<attr [^>]*name=\"android:[^>]*>", lambda m: re.sub(r"\s+format=\"[^\"]*\"", "", m.group(0)), text)
            text = re.sub(r"<dimen name=(\"[^\"]+\")>([^<]*%)</dimen>", r'<item type="dimen" name=\1>\2</item>', text)
            for attr in set(re.findall(r"name=\"android:(\w+)\"", text)) - known_android_attrs:
                missing_attrs.add(attr)
                text = re.sub(r"\s*<item name=\"android:%s\">[^<]*</item>" % attr, "", text)
                text = text.replace('<attr name="android:%s"' % attr, '<attr name="android_%s"' % attr)
        if text != orig:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)
    return missing_attrs


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "values*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                for name, value in re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", f.read()):
                    macros[name] = value
    return macros


def write_generated_res(res_dirs, missing_attrs):
    """One values file that declares every id and the stand-in attrs for API-30+ android attrs."""
    ids = set()
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                ids.update(re.findall(r"\"@\+?id/([\w.]+)\"", f.read()))
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    lines += ['  <item type="id" name="%s"/>' % i for i in sorted(ids)]
    lines += ['  <attr name="android_%s" format="float"/>' % a for a in sorted(missing_attrs)]
    lines.append("</resources>")
    os.makedirs(os.path.join(GEN_RES, "values"), exist_ok=True)
    with open(os.path.join(GEN_RES, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def r_fields(java_text):
    """{(type, name): id} of an R.java, aapt's or hand-written."""
    fields = {}
    for block in re.finditer(r"static final class (\w+) \{(.*?)\n\s*\}", java_text, re.S):
        for name, value in re.findall(r"static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", block.group(2)):
            fields[(block.group(1), name)] = int(value, 0)
    return fields


def check_hand_written_r(table):
    errors = []
    for package, rel in HAND_WRITTEN_R.items():
        with open(os.path.join(BASE, rel), encoding="utf-8") as f:
            for key, value in r_fields(f.read()).items():
                built = table.get(key)
                if built is not None and built != value:
                    errors.append("%s.R.%s.%s: hand-written 0x%08x, built 0x%08x" % (package, key[0], key[1], value, built))
    if errors:
        sys.exit("R check failed:\n" + "\n".join(errors))


def main():
    stamp = os.path.join(UNPACKED, ".done")
    aars = sorted(glob.glob(os.path.join(AARS, "main", "*.aar")))
    res_dirs, packages = [], set()
    fresh = not os.path.exists(stamp)
    if fresh:
        shutil.rmtree(UNPACKED, ignore_errors=True)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(UNPACKED, name)
        if fresh:
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest, [n for n in z.namelist() if n.startswith("res/") or n == "AndroidManifest.xml"])
            extract_classes(aar, os.path.join(TARGET, "classes"))
            packages |= referenced_r_packages(aar)
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))

    if fresh:
        for aar in glob.glob(os.path.join(AARS, "test", "*.aar")):
            extract_classes(aar, os.path.join(TARGET, "test-classes"))
        known = framework_attrs()
        macros = collect_macros(res_dirs)
        missing = set()
        for res in res_dirs:
            missing |= patch_res(res, known, macros)
        # The stamp keeps what later builds need: the stand-in attrs, then the R packages.
        with open(stamp, "w") as f:
            f.write(" ".join(sorted(missing)) + "\n" + " ".join(sorted(packages)) + "\n")
    with open(stamp) as f:
        missing, packages = (set(line.split()) for line in f.read().split("\n")[:2])
    write_generated_res(res_dirs + [APP_RES], missing)

    aar_packages = set()
    for res in res_dirs:
        with open(os.path.join(os.path.dirname(res), "AndroidManifest.xml"), encoding="utf-8") as f:
            aar_packages.add(re.search(r"package=\"([\w.]+)\"", f.read()).group(1))
    extra = sorted((packages & aar_packages) - set(HAND_WRITTEN_R))

    shutil.rmtree(R_OUT, ignore_errors=True)
    os.makedirs(R_OUT)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-I", FRAMEWORK,
           "-S", APP_RES]
    for res in res_dirs + [GEN_RES]:
        cmd += ["-S", res]
    cmd += ["--extra-packages", ":".join(extra), "-J", R_OUT, "-F", APK]
    subprocess.run(cmd, check=True)

    app_r = os.path.join(R_OUT, *APP_PACKAGE.split("."), "R.java")
    with open(app_r, encoding="utf-8") as f:
        check_hand_written_r(r_fields(f.read()))
    for package in HAND_WRITTEN_R:
        path = os.path.join(R_OUT, *package.split("."), "R.java")
        if os.path.exists(path):
            os.remove(path)

    props = os.path.join(TARGET, "generated-test-resources", "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, APK, APP_PACKAGE))


if __name__ == "__main__":
    main()
