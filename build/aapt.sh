#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs Debian's aapt: R classes, the resource APK and
# Robolectric's test_config.properties. Called by Maven in generate-sources.
set -euo pipefail
framework="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
rm -rf "$target/aar/res" && mkdir -p "$target/aar/res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
# R packages the code imports beside the manifest's own
packages=com.valdaza.apps.rom.installer:com.jrummyapps.ui:lib.ui.res:lib.res:com.torverel.ivorysdk.core
for aar in "$target"/aar/test/*.aar; do
  name="$(basename "$aar" .aar)"
  out="$target/aar/res/$name"
  mkdir -p "$out"
  unzip -qo "$aar" AndroidManifest.xml 'res/*' classes.jar -d "$out" 2>/dev/null || true
  if [ -f "$target/aar/main/$name.aar" ]; then dest="$target/classes"; else dest="$target/test-classes"; fi
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest"
  [ -f "$target/aar/main/$name.aar" ] || continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)"
  packages="$packages:$pkg"
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jrummyapps.rominstaller
PROPS
