#!/usr/bin/env bash
# Unpacks each Android library (aar) that Maven copied to target/aars: its classes go to
# target/classes, and aapt makes R for the app, com.prilevio.sdk and every library package.
set -euo pipefail
out=target/aar
rm -rf "$out"; mkdir -p "$out" target/classes target/generated-sources/r
res=() pkgs=com.prilevio.sdk
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$pkgs"
