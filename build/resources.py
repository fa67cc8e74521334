#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): packs the app's resources with Debian's aapt.

- unzips every AAR on the classpath: its classes.jar into target/classes (or target/test-classes
  for test-scope AARs), its res/ into target/aar/N/res, mended where aapt 1 rejects a form;
- pins every resource the app defines to the id the given R.java holds (values/public.xml);
- runs aapt into target/resources.apk, and writes each library's R class from its R.txt;
- writes com/android/tools/test_config.properties so Robolectric finds the APK.
The app's own R.java is the given one; aapt's copy of it is dropped.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
T = os.path.join(ROOT, "target")
APP_PKG = "com.tormeno.starkalyanonline"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
R_JAVA = os.path.join(ROOT, "src/main/java", *APP_PKG.split("."), "R.java")
FILE_TYPES = {"drawable", "layout", "menu", "mipmap", "xml", "font", "raw", "anim", "color"}


def aars(listing):
    path = os.path.join(T, listing)
    return [p for p in open(path).read().strip().split(os.pathsep) if p.endswith(".aar")]


def unpack(aar, n, classes_dir):
    d = os.path.join(T, "aar", str(n))
    with zipfile.ZipFile(aar) as z:
        z.extractall(d)
    jar = os.path.join(d, "classes.jar")
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            for name in z.namelist():
                if not name.startswith("META-INF/"):
                    z.extract(name, classes_dir)
    return d


def mend_res(res):
    """Rewrites the forms of AAR resources that aapt 1 rejects."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        new = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", new)
        new = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", r"<attr \1", new)
        if "/layout" in path.replace(os.sep, "/"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def given_ids():
    """(type, name, id) for every field of the given R.java."""
    out, kind = [], None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r"static int (\w+) = (0x[0-9a-fA-F]+);", line)
        if m and kind:
            out.append((kind, m.group(1), m.group(2)))
    return out


def defined(res, kind, name):
    if kind in FILE_TYPES and glob.glob(os.path.join(res, kind + "*", name + ".*")):
        return True
    pattern = re.compile(r'<%s\s+name="%s"' % (kind, re.escape(name)))
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        if pattern.search(open(path, encoding="utf-8").read()):
            return True
    return False


def write_public(res):
    ids, public = [], []
    for kind, name, value in given_ids():
        real = name.replace("_", ".") if kind == "style" else name
        if kind == "id":
            ids.append('  <item type="id" name="%s"/>' % real)
        elif not defined(res, kind, real):
            continue
        public.append('  <public type="%s" name="%s" id="%s"/>' % (kind, real, value))
    values = os.path.join(res, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "zz_given_ids.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(ids))
    with open(os.path.join(values, "public.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))


def read_symbols(path):
    """R.txt lines keyed by (type, name)."""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_library_r(pkg, wanted, values):
    classes = {}
    for (kind, name), (jtype, _) in wanted.items():
        jtype, value = values.get((kind, name), (jtype, "{ }" if jtype == "int[]" else "0"))
        if jtype == "int[]":
            value = value.replace("{", "{ ").replace("}", " }")
            value = "new int[] " + value
        classes.setdefault(kind, []).append("    public static %s %s = %s;" % (jtype, name, value))
    out = ["package %s;" % pkg, "", "public final class R {"]
    for kind, fields in sorted(classes.items()):
        out.append("  public static final class %s {" % kind)
        out.extend(fields)
        out.append("  }")
    out.append("}")
    d = os.path.join(T, "generated-sources", "aapt", *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(out) + "\n")


def main():
    for d in ("aar", "app-res", "generated-sources/aapt", "aapt-out"):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    main_aars = aars("aars-main.txt")
    test_aars = [a for a in aars("aars-test.txt") if a not in main_aars]
    res_dirs, packages, n = [], {}, 0
    for aar, classes in [(a, "classes") for a in main_aars] + [(a, "test-classes") for a in test_aars]:
        d = unpack(aar, n, os.path.join(T, classes))
        n += 1
        res = os.path.join(d, "res")
        if os.path.isdir(res) and os.listdir(res):
            mend_res(res)
            res_dirs.append(res)
        rtxt = os.path.join(d, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, "AndroidManifest.xml")).read()).group(1)
            packages.setdefault(pkg, {}).update(read_symbols(rtxt))

    app_res = os.path.join(T, "app-res")
    shutil.copytree(os.path.join(ROOT, "src/main/res"), app_res)
    write_public(app_res)

    out = os.path.join(T, "aapt-out")
    os.makedirs(out)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", app_res]
    for res in res_dirs:
        cmd += ["-S", res]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["--extra-packages", ":".join(sorted(packages)), "--output-text-symbols", out,
            "-J", out, "-F", os.path.join(T, "resources.apk")]
    subprocess.run(cmd, check=True)

    values = read_symbols(os.path.join(out, "R.txt"))
    for pkg, wanted in packages.items():
        if pkg != APP_PKG:
            write_library_r(pkg, wanted, values)

    props = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.apk"))
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        if os.path.isdir(assets):
            f.write("android_merged_assets=%s\n" % assets)
        f.write("android_custom_package=%s\n" % APP_PKG)


if __name__ == "__main__":
    sys.exit(main())
