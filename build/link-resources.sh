#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs copied into target/aar, puts their classes into
# target/classes, links the app's resources with theirs through Debian's aapt, and writes the
# library R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
res=(-S src/main/res)
packages=()
for aar in "$t"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
    done
    [ -d "$dir/res" ] || continue
    # aapt v1 reads neither <id name="x"/> nor android:lStar, an attribute newer than its framework.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e 's/android:lStar/lStar/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done

rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$t/generated-sources/r" -F "$t/vplay.ap_"
# These two R classes are committed with their ids, and public.xml pins the same ids.
rm "$t/generated-sources/r/com/torrolia/vplay/R.java" "$t/generated-sources/r/androidx/recyclerview/R.java"

cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/vplay.ap_
android_custom_package=com.torrolia.vplay
EOF
