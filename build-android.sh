#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AAR dependencies into target/classes,
# links the app's and the libraries' resources with Debian's aapt (R classes and target/app.ap_),
# and builds the engine stand-in stubs/nbasupercard.c into target/native. $1 is the JDK home.
set -e
cd "$(dirname "$0")"
mkdir -p target/generated-sources/r target/classes target/native
res=""; pk=""
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qq -o "$a" -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pk#:}" -F target/app.ap_
gcc -shared -fPIC -Wall -I"$1/include" -I"$1/include/linux" stubs/nbasupercard.c -o target/native/libnbasupercard.so
