#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path (target/classes, or target/test-classes
# for test-only ones) and compiles the app's resources with aapt into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target; res=(-S src/main/res); pkgs=()
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar-test/*.aar; do
  name=$(basename "$aar" .aar); d=$t/aar/$name
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  if [ ! -f $t/aar/$name.aar ]; then  # test scope only
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/test-classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    continue
  fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
