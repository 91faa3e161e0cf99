#!/usr/bin/env python3
"""Android steps that a plain Maven build lacks, run by the pom in generate-sources.

Puts the classes of the AARs (copied to target/aars/{main,test}) on the class paths, merges
the AAR manifests into the app's, runs Debian's aapt over src/main/res and every AAR's res/
for the R classes and the resource table, and writes the test_config.properties that
Robolectric reads when there is no Gradle.
"""
import glob
import os
import re
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

APP = "com.dortevo.smartyoutubetv2.mobile"
EXTRA_PACKAGES = ["com.dortevo.smartyoutubetv2.common"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
A = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", TOOLS[1:-1])

base = os.path.abspath(sys.argv[1])
target = os.path.abspath(sys.argv[2])
main_aars = sorted(glob.glob(f"{target}/aars/main/*.aar"))
names = {os.path.basename(a) for a in main_aars}
test_aars = [a for a in sorted(glob.glob(f"{target}/aars/test/*.aar")) if os.path.basename(a) not in names]


def extract_classes(aar, out):
    """Unzips classes.jar and libs/*.jar of an AAR into a class folder."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(target, "aar-jars", os.path.basename(aar) + "-" + os.path.basename(name))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    j.extractall(out, [n for n in j.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])


def fix_values(text):
    """Rewrites what aapt 1 can't read: the <id name=".."/> shorthand and android:lStar (API 31)."""
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
    return re.sub(r"\s*<item name=\"android:lStar\">[^<]*</item>", "", text)


def extract_res(aar):
    """Unzips res/ of an AAR with the values fixed; returns (res folder or None, manifest root)."""
    out = os.path.join(target, "aar-res", os.path.basename(aar)[:-4])
    manifest = None
    has_res = False
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "AndroidManifest.xml":
                manifest = ET.fromstring(z.read(name))
            elif name.startswith("res/") and not name.endswith("/"):
                has_res = True
                path = os.path.join(out, name)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = z.read(name)
                if "/values" in name and name.endswith(".xml"):
                    data = fix_values(data.decode("utf-8")).encode("utf-8")
                with open(path, "wb") as f:
                    f.write(data)
    return (os.path.join(out, "res") if has_res else None), manifest


def merge_manifest(libs):
    """The app manifest with the libraries' permissions and application children added."""
    with open(os.path.join(base, "src/main/AndroidManifest.xml")) as f:
        root = ET.fromstring(f.read().replace("${applicationId}", APP))
    app = root.find("application")
    perms = {p.get(A + "name") for p in root.findall("uses-permission")}
    known = {c.get(A + "name"): c for c in app}
    for lib in libs:
        if lib is None:
            continue
        for p in lib.findall("uses-permission"):
            if p.get(A + "name") not in perms:
                perms.add(p.get(A + "name"))
                root.insert(0, p)
        lib_app = lib.find("application")
        for child in ([] if lib_app is None else list(lib_app)):
            if child.get(TOOLS + "node") == "remove":
                continue
            name = child.get(A + "name")
            if name in known:
                # Providers such as androidx.startup's are declared by several libraries: one
                # entry keeps every library's meta-data.
                for meta in child.findall("meta-data"):
                    known[name].append(meta)
                continue
            known[name] = child
            app.append(child)
    text = ET.tostring(root, encoding="unicode").replace("${applicationId}", APP)
    path = os.path.join(target, "AndroidManifest.xml")
    with open(path, "w") as f:
        f.write(text)
    return path


def main():
    stamp = os.path.join(target, "android.stamp")
    inputs = main_aars + test_aars + [os.path.join(base, "src/main/AndroidManifest.xml"), __file__]
    inputs += glob.glob(os.path.join(base, "src/main/res/**"), recursive=True)
    if os.path.exists(stamp) and all(os.path.getmtime(i) <= os.path.getmtime(stamp) for i in inputs):
        return
    for aar in main_aars:
        extract_classes(aar, os.path.join(target, "classes"))
    for aar in test_aars:
        extract_classes(aar, os.path.join(target, "test-classes"))
    res_dirs, manifests, packages = [], [], []
    for aar in main_aars + test_aars:
        res, manifest = extract_res(aar)
        manifests.append(manifest)
        if res:
            res_dirs.append(res)
            packages.append(manifest.get("package"))
    merged = merge_manifest(manifests)
    gen = os.path.join(target, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", merged, "-I", FRAMEWORK,
           "-J", gen, "-F", apk, "--extra-packages", ":".join(EXTRA_PACKAGES + sorted(set(packages)))]
    for res in [os.path.join(base, "src/main/res")] + res_dirs:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_merged_manifest={merged}\nandroid_resource_apk={apk}\nandroid_custom_package={APP}\n")
    open(stamp, "w").close()


main()
