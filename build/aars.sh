#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks each AAR that Maven copied to target/aar-files,
# puts its classes.jar's classes into target/classes (on the compile and test class paths), and
# links the app's and the AARs' resources with Debian's aapt: target/app.apk for Robolectric, and
# the R classes under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
rm -rf target/aars target/generated-sources/r
mkdir -p target/aars target/generated-sources/r target/classes
res=()
packages=()
for aar in target/aar-files/*.aar; do
    dir=$top/target/aars/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd target/classes && jar xf "$dir/classes.jar")
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
