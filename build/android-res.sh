#!/usr/bin/env bash
# Build step for the Maven build (no Android Gradle plugin here).
#   unpack <target> <basedir>: puts each AAR's classes on the class paths (target/aar-classes for
#     kapt, copied into target/classes,
#     target/test-classes for test-only AARs), copies its resources, rewritten for Debian's aapt v1,
#     and its data binding files; copies src/main/res for the data binding layout processor.
#   aapt <target> <basedir> <framework-res.apk>: compiles the app's and the AARs' resources into
#     the app's and the libraries' R classes and the resource apk that Robolectric reads.
set -euo pipefail
mode=$1 T=$2 BASE=$3
case $mode in
unpack)
    rm -rf "$T/aar-res" "$T/aar-unpacked" "$T/databinding/deps" "$T/databinding/res"
    mkdir -p "$T/classes" "$T/aar-classes" "$T/test-classes" "$T/aar-res" "$T/databinding/deps"
    : > "$T/aar-packages.txt"
    for scope in main test; do
        dest=$T/aar-classes; [ $scope = test ] && dest=$T/test-classes
        for aar in "$T"/aars/$scope/*.aar; do
            [ -e "$aar" ] || continue
            name=$(basename "$aar" .aar) d=$T/aar-unpacked/$name
            mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
            for jar in "$d"/classes.jar "$d"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest"
            done
            if [ -d "$d/data-binding" ]; then cp -r "$d"/data-binding/. "$T/databinding/deps/"; fi
            if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
                cp -r "$d/res" "$T/aar-res/$name"
            fi
            if [ -s "$d/R.txt" ]; then
                sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$T/aar-packages.txt"
            fi
        done
    done
    # kapt reads the AAR classes from their own folder; the compilers and tests from target/classes
    cp -r "$T/aar-classes/." "$T/classes/"
    # aapt v1 rewrites (see BUILD-NOTES): ids declared as <id>, ids used before their @+id,
    # navigation graphs, and framework attributes newer than API 29.
    for res in "$T"/aar-res/*; do
        if [ -d "$res/navigation" ]; then mkdir -p "$res/xml"; mv "$res"/navigation/* "$res/xml/"; rmdir "$res/navigation"; fi
        find "$res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar"/>#g' \
            -e '/<item name="android:lStar">/d' {} +
        find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i -E \
            -e 's#"@id/#"@+id/#g' -e 's#@navigation/#@xml/#g' -e '/android:lStar=/d' {} +
    done
    if grep -rqs 'name="android_lStar"' "$T"/aar-res/*/values*/; then
        mkdir -p "$T/aar-res/zz-compat/values"
        echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$T/aar-res/zz-compat/values/attrs.xml"
    fi
    mkdir -p "$T/databinding/res"; cp -r "$BASE/src/main/res/." "$T/databinding/res/"
    ;;
aapt)
    FW=$4
    rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
    args=()
    for res in "$T"/aar-res/*; do args+=(-S "$res"); done
    pkgs=$(sort -u "$T/aar-packages.txt" | grep -v '^co\.torvoro\.translator$' | paste -sd: -)
    aapt package -f -m --auto-add-overlay -I "$FW" -M "$BASE/src/main/AndroidManifest.xml" \
        --min-sdk-version 24 --target-sdk-version 34 -F "$T/translator.apk" \
        -A "$BASE/src/main/assets" -S "$T/databinding/res" "${args[@]}" \
        -J "$T/generated-sources/r" --extra-packages "$pkgs"
    ;;
esac
