#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes), then has aapt
# generate R for the app and every library with resources, and link them into target/app.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars-unpacked
rm -rf "$out" target/generated-sources/r && mkdir -p "$out" target/classes target/generated-sources/r
res=(-S src/main/res) pkgs=()
for aar in target/aars/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && res+=(-A "$dir/assets")
  [ -s "$dir/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$extra" -F target/app.ap_
