#!/usr/bin/env bash
# Unpacks the AAR dependencies and runs Debian's aapt to make R for the app and for each library package.
# Usage: aapt-r.sh <build directory>
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=$1
cd "$top"
mkdir -p "$out/classes" "$out/aar" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
packages=()
resdirs=()
for aar in "$out"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$out/aar/$(basename "$aar" .aar)"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# stand-ins in stubs/ that bring resources of their own
for manifest in stubs/*/AndroidManifest.xml; do
  [ -e "$manifest" ] || continue
  d=$(dirname "$manifest")
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
  packages+=("$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)")
done
app_res=()
[ -d res ] && app_res=(-S res)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M AndroidManifest.xml "${app_res[@]}" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
