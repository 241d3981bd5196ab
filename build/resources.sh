#!/usr/bin/env bash
# Puts the AARs (target/aar, copied there by maven-dependency-plugin) to use: their classes go onto
# the class path, their resources and the app's are compiled and linked by aapt2 into R classes and
# a resources apk, and Robolectric is told where that apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
res_apk="$target/resources.ap_"
flat="$target/aapt2"
rm -rf "$flat" "$target/generated-sources/r"
mkdir -p "$flat" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

packages=()
links=()
for file in "$target"/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar="$target/aar/$name/"
    rm -rf "$aar" && unzip -q "$file" -d "$aar"
    classes="$target/classes"
    # androidx.test:monitor and espresso-idling-resource come with Robolectric, for the tests alone.
    case "$name" in monitor-*|espresso-*) classes="$target/test-classes" ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
        aapt2 compile --dir "$aar"res -o "$flat/$name.zip"
        links+=(-R "$flat/$name.zip")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

aapt2 compile --dir src/main/res -o "$flat/app.zip"

# The app's own attributes keep their given numbers, so each app.util.AttrIds array stays
# in ascending order, as obtainStyledAttributes needs.
cat > "$flat/stable-ids.txt" <<'IDS'
com.sytefen.android:attr/panelTitle = 0x7f040084
com.sytefen.android:attr/panelValue = 0x7f040085
com.sytefen.android:attr/panelSubTitle = 0x7f0402e4
com.sytefen.android:attr/panelSubValue = 0x7f0402e5
com.sytefen.android:attr/spinnerEntries = 0x7f040104
com.sytefen.android:attr/spinnerRequired = 0x7f0402a3
com.sytefen.android:attr/tileSubtext = 0x7f0402e7
com.sytefen.android:attr/tileText = 0x7f040312
com.sytefen.android:attr/tileTitle = 0x7f04034a
com.sytefen.android:attr/tileValue = 0x7f04036b
IDS

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --extra-packages "$extra" --stable-ids "$flat/stable-ids.txt" \
    --java "$target/generated-sources/r" -o "$res_apk" \
    "${links[@]}" -R "$flat/app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$res_apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.sytefen.android
PROPS
