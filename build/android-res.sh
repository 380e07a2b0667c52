#!/usr/bin/env bash
# Unpacks the classes of the AARs that Maven fetched (target/aar), links their resources with ours
# through Debian's aapt into R classes and one resource apk, and tells Robolectric where it is.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
packages=()
for file in $t/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$t/aar/$name
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"

  # androidx.test:monitor and espresso-idling-resource come with Robolectric and belong to the tests alone.
  dest=$t/classes
  case "$name" in monitor*|espresso*) dest=$t/test-classes ;; esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J $t/generated-sources/r ${extra:+--extra-packages "$extra"} \
  -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.timoon.videolib
EOT
