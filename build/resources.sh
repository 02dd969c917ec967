#!/bin/bash
# Unpacks the AAR dependencies, patches their resources for Debian's aapt (v1), runs aapt to make
# R.java (final ids) and the resource package Robolectric reads, and puts the AARs' classes on the
# class path. Run by Maven in generate-sources: resources.sh <target dir> <framework-res.apk>
set -e
TARGET="$1"
FRAMEWORK="$2"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$TARGET/aars"
OUT="$TARGET/aar"
rm -rf "$OUT"
mkdir -p "$OUT" "$TARGET/classes" "$TARGET/generated-sources/r"

for aar in "$AARS"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$OUT/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$TARGET/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$TARGET/classes"
    done
    # support-compat's resources clash with androidx.core's; only its classes are used.
    case "$name" in support-compat-*) rm -rf "$dir/res" ;; esac
    [ -d "$dir/res" ] || continue
    rm -rf "$dir"/res/*-v3[1-9]
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]+")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<item (format="fraction" )?name="([^"]+)" type="dimen"( format="fraction")?>([0-9.]+%)</item>#<item type="dimen" name="\2" format="fraction">\4</item>#g' \
        -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
done

RES_ARGS=()
PACKAGES=()
for name in material appcompat; do
    for dir in "$OUT"/$name-[0-9]*; do
        [ -d "$dir/res" ] && RES_ARGS+=(-S "$dir/res")
    done
done
for dir in "$OUT"/*; do
    case "$(basename "$dir")" in material-[0-9]*|appcompat-[0-9]*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
done
for dir in "$OUT"/*; do
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA="$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)"

aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    -A "$BASE/src/main/assets" \
    -I "$FRAMEWORK" \
    -J "$TARGET/generated-sources/r" \
    --extra-packages "$EXTRA" \
    -F "$TARGET/resources.ap_"
