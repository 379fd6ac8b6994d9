#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that Maven copied, puts their classes beside the app's,
# and has Debian's aapt compile the app's and the AARs' resources into R classes and resources.ap_.
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
package=$1
base=$(cd .. && pwd)
unpack() { # copy folder, unpack folder, classes folder
  rm -rf "$2"
  for aar in $(find "$1" -name '*.aar' 2>/dev/null); do
    dir=$2/$(dirname "${aar#$1/}" | tr / .)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$3"; done
  done
  return 0
}
unpack aar-files aar classes
unpack aar-test-files aar-test test-classes
res=() packages=()
for dir in aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  # an empty R.txt means the AAR's code names no R class
  if [ -s "$dir/R.txt" ] || [ ! -e "$dir/R.txt" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -J generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" "$package" > test-classes/com/android/tools/test_config.properties
