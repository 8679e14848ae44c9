#!/usr/bin/env bash
# Resource step of the build: unpacks each AAR dependency, puts its classes on the classpath
# (target/classes) and runs Debian's aapt once for the R classes of the app and of every library,
# and for the resource package (.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*'
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.dalladex.clonefoto
PROPS
