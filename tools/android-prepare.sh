#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# right after maven-dependency-plugin copied the AARs to <build>/aars/{main,test}/*.aar.
#  1. explode each AAR into <build>/aars/{main,test}/<name>/
#  2. unzip its classes.jar (+ libs/*.jar) into target/classes (main AARs) or target/test-classes
#     (test-only AARs): both dirs are on the class path of kotlinc, javac and surefire
#  3. aapt: R.java for the app package AND every AAR package (same ids, non-namespaced like AGP),
#     and the resource apk (resources.arsc + binary manifest/layouts + assets) for Robolectric
# usage: tools/android-prepare.sh <basedir> <build-dir> <app-package> [framework-res.apk] [lib.pkg:lib.pkg]
#   (the last: the project's own library packages that get an R of the app's resources too)
set -euo pipefail
base=$1
build=$2
pkg=$3
fw=${4:-/usr/share/android-framework-res/framework-res.apk}
libs=${5:-}

if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    bash "$base/tools/setup-debian.sh"   # a clean checkout on a fresh Debian box: one `mvn test` works
  fi
  command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }
fi

unzip_to() { # <zip> <dest>
  local zip=$1 dest=$2
  mkdir -p "$dest"
  if command -v unzip >/dev/null; then
    unzip -q -o "$zip" -d "$dest"
  else
    (cd "$dest" && jar xf "$zip")   # JDK fallback (slower: one JVM per archive)
  fi
}

shopt -s nullglob
explode() { # <scope dir> <classes dest>
  local dir=$1 dest=$2 aar name
  for aar in "$dir"/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "${dir:?}/$name"
    unzip_to "$aar" "$dir/$name"
    for jar in "$dir/$name/classes.jar" "$dir/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$dest"
    done
  done
}
explode "$build/aars/main" "$build/classes"
explode "$build/aars/test" "$build/test-classes"

# Debian's aapt is aapt1 (Android 10) and AAR resources are written for aapt2 + a newer framework:
#  a. <id name="x"/> is aapt2-only -> <item name="x" type="id"/>
#  b. android:attrs newer than framework-res.apk (API 29), e.g. android:lStar (API 31) used by
#     androidx.core, are unknown -> drop those <attr .../> / <item ...> lines (the matching
#     R.styleable.*_android_<attr> field is then missing: library code using it would fail)
fw_attrs=$build/aars/framework-attrs.txt
[ -s "$fw_attrs" ] || aapt dump resources "$fw" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$fw_attrs"
values=("$build"/aars/main/*/res/values*/*.xml)
if [ ${#values[@]} -gt 0 ]; then
  sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g' "${values[@]}"
  # c. aapt1 refuses a format on a framework attr (<attr format="dimension" name="android:x"/>)
  sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' "${values[@]}"
  grep -ohE 'name="android:[A-Za-z0-9_]+"' "${values[@]}" | sed -E 's/name="android:(.*)"/\1/' | sort -u \
    | comm -23 - "$fw_attrs" | while read -r a; do
      echo "android-prepare: dropping android:$a (not in $(basename "$fw")) from AAR resources" >&2
      sed -i -E "/<(attr|item) name=\"android:$a\"/d" "${values[@]}"
    done
fi

gen=$build/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"

res_args=(-S "$base/src/main/res")
extra=()
for d in "$build"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$p" ] && [ "$p" != "$pkg" ]; then
    extra+=("$p")
  fi
done

[ -n "$libs" ] && IFS=: read -r -a lib_pkgs <<< "$libs" && extra+=("${lib_pkgs[@]}")

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
extra_args=()
[ ${#extra[@]} -gt 0 ] && extra_args=(--extra-packages "$(IFS=:; echo "${extra[*]}")")

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$fw" \
  -J "$gen" \
  "${extra_args[@]}" \
  -F "$build/resources.ap_"
