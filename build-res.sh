#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that copy-dependencies put in TARGET/aar,
# puts the classes of each one's classes.jar in TARGET/classes, which the compile and test class
# paths hold (as an APK build joins library classes with the app's), and runs Debian's aapt on
# the app's manifest and res with each AAR's res as an overlay. aapt writes R for the app and for
# every library, and the resource APK that Robolectric loads through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
aar=$target/aar
rm -rf "$aar/unpacked" "$target/generated-sources/r"
mkdir -p "$aar/unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for file in "$aar"/*.aar; do
    name=$(basename "$file" .aar)
    dir=$aar/unpacked/$name
    unzip -q -o "$file" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.rennorix.testkey
EOF
