#!/bin/bash
# Unpacks the AAR libraries that Maven copied to target/aar: their classes go to target/classes,
# and their resources are compiled with the app's own. Writes R.java for the app and for each
# library package, and target/resources.ap_, the resource package that Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-res/raw
rm -f target/generated-res/raw/confpal
sqlite3 target/generated-res/raw/confpal < src/main/sql/confpal.sql
out=target/generated-sources/r
mkdir -p $out target/classes
args=(-S src/main/res -S target/generated-res)
pkgs=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$aar")" classes.jar res AndroidManifest.xml)
  (cd target/classes && jar xf "../../$d/classes.jar")
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J $out -M src/main/AndroidManifest.xml "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
cfg=target/test-classes/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<END
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.solnovik.confpal.c
END
