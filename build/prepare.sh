#!/bin/bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), from the project's root.
# 1. Links every first-commit source under src/main/java that is not on build/out-list.txt
#    into target/src-in, the folder that javac and kotlinc both read.
# 2. Unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes go
#    into target/classes, their res/ into aapt.
# 3. Runs aapt: R classes for the app, com.belrazo.mepsdk and each AAR, and target/resources.ap_
#    for Robolectric.
set -euo pipefail
T=target
rm -rf "$T/src-in" "$T/generated-sources/r"
mkdir -p "$T/src-in" "$T/generated-sources/r" "$T/classes" "$T/aar-x"

sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/out-list.txt | { grep -v '^$' || true; } | sort -u > "$T/out-list.sorted"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$T/all-sources"
comm -23 "$T/all-sources" "$T/out-list.sorted" | while read -r f; do
  mkdir -p "$T/src-in/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/src-in/$f"
done

RES_ARGS=()
PKGS=com.belrazo.mepsdk
rm -rf "$T/assets"; mkdir -p "$T/assets"   # the AARs' assets (fonts ...), packed into the resource apk
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$T/assets/"; fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
  [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A "$T/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$PKGS" \
  -F "$T/resources.ap_"
