#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes, their res/ (patched in a copy for Debian's aapt 10) to aapt beside the app's own.
# aapt writes the R classes (final ids) of the app and of every library package, and the resource
# apk that Robolectric reads in binary mode.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$T/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 10: ids in values files as <item type="id">, no format on android: attrs inside
        # declare-styleable, forward "@id/ references as "@+id/ outside values.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
