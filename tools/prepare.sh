#!/bin/bash
# Build step run by Maven (exec-maven-plugin, generate-sources) from the project root:
#  1. target/src: every source of src/main/java and stubs/sdk except the excluded ones ($1),
#     as symbolic links; both compilers read this tree. The AARs that the initialize phase
#     copied to target/aar are unpacked there, and their classes go into target/classes, so they
#     are on the compile and test class paths (Maven puts no AAR on a class path).
#  2. target/res/stable-ids.txt: the ids of the committed R.java, so aapt2 keeps them.
#  3. target/res/resources.apk and target/res/gen (the R classes of the libraries and of
#     com.dalnonia.base), linked by aapt2 from src/main/res and the resources of the unpacked AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
EXCLUDES=" $(echo ${1:-}) "
T=target
FW=/usr/share/android-framework-res/framework-res.apk
APP_R=src/main/java/com/evvarel/photo/repair/R.java

rm -rf "$T/src"
for root in src/main/java stubs/sdk; do
  [ -d "$root" ] || continue
  (cd "$root" && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
    case "$EXCLUDES" in *" $f "*) continue ;; esac
    mkdir -p "$T/src/$(dirname "$f")"
    ln -sf "$PWD/$root/$f" "$T/src/$f"
  done
done

mkdir -p "$T/classes"
for aar in $T/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'
done

OUT=$T/res
# SKIP_RES=1 keeps the resources of the last run (while res/ is being edited).
[ -n "${SKIP_RES:-}" ] && [ -d "$OUT/gen" ] && exit 0
rm -rf "$OUT"
mkdir -p "$OUT/flat" "$OUT/gen"
awk '
  /public static final class [a-z]+ \{/ { type = $5 }
  /public static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
    name = $5; id = $7; sub(/;/, "", id)
    printf "com.evvarel.photo.repair:%s/%s = 0x%08x\n", type, name, id
  }' "$APP_R" > "$OUT/stable-ids.txt"

overlays=()
packages=com.dalnonia.base
for dir in $T/aar/*/; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$OUT/flat/$name.zip"
    overlays+=(-R "$OUT/flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$OUT/flat/app.zip"
aapt2 link -o "$OUT/resources.apk" -I "$FW" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R "$OUT/flat/app.zip" \
  --java "$OUT/gen" --extra-packages "$packages" --stable-ids "$OUT/stable-ids.txt" \
  --no-version-vectors --no-version-transitions
# The committed R.java stays the app's R.
rm -f "$OUT/gen/com/evvarel/photo/repair/R.java"
