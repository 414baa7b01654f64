#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, puts their classes into target/classes, compiles the app's and the AARs'
# resources with Debian's aapt into target/phoneclient.ap_ and the R classes into
# target/generated-sources/r, and writes Robolectric's test_config.properties.
# $1: the framework-res.apk that aapt links against.
set -e
cd "$(dirname "$0")"
root=$PWD
t=$root/target
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=com.cw.push.xiaomi
for a in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$t/classes"; fi
    # Debian's aapt is older than these resources: three rewrites that change nothing they mean.
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs=$pkgs:$p
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I "$1" --extra-packages "$pkgs" -F "$t/phoneclient.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/phoneclient.ap_" \
  "$root/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
