#!/bin/bash
# Run by Maven in an app module (argument: the app's name, the last part of its package).
# Unpacks the AARs that Maven copied to target/aars and puts their classes on the class path,
# makes R for the app and each library package with aapt, tells Robolectric where the manifest
# and resources are, and copies the shared tests from common/test into the app's package.
set -euo pipefail
app=$1
pkgs=()
res=()
for aar in target/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S ../common/res \
    "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.beltero.$app
PROPS
tests=target/generated-test-sources/app/com/beltero/$app
mkdir -p "$tests"
for src in ../common/test/*.java; do
    sed "s/\bcom\.beltero\.app\b/com.beltero.$app/g" "$src" > "$tests/$(basename "$src")"
done
