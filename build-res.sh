#!/bin/bash
# usage: build-res.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK
# Unzips the AARs that maven-dependency-plugin copied, puts each classes.jar into target/classes
# and runs aapt on the app's and the AARs' resources: target/resources.ap_ and the R classes of
# the app, of me.rxt.common and of every AAR package.
set -euo pipefail
base=$1; target=$2; fw=$3
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/classes"
for kind in aar aar-test; do
  rm -rf "$target/$kind"; mkdir -p "$target/$kind"
  for f in "$target/$kind-files"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar); mkdir -p "$target/$kind/$n"; (cd "$target/$kind/$n" && unzip -oq "$f")
  done
done
res_args=(-S "$base/src/main/res")
pkgs=(me.rxt.common)
for d in "$target"/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd "$target/classes" && unzip -oq "$d/classes.jar" -x 'META-INF/*')
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$fw" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$target/resources.ap_"
