#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt) and makes R and the resource table.
# The table is what Robolectric loads; it also carries the tests' own assets (a font) from src/test/assets.
set -e
cd "$(dirname "$0")/.."
t=target; mkdir -p $t/classes $t/generated-sources/r src/main/assets
S=(-S src/main/res); P=(com.renrafen.amberstore com.renrafen.blurayfilterlib com.renrafen.callerlib com.renrafen.lib.statistical com.renrafen.pushlib mobi.rennovik.ezweather.lwp.commonlib)
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for a in $t/aar-test/*.aar; do unzip -q -o -p "$a" classes.jar > $t/tc.jar; unzip -q -o $t/tc.jar -d $t/test-classes -x "META-INF/*"; done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${S[@]}" \
  -A src/main/assets -A src/test/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F $t/app.ap_
