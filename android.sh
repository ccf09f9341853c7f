#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path (target/classes, or target/test-classes
# for test-only ones) and compiles the app's resources with aapt2 into R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target; libres=(); pkgs=()
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar-test/*.aar; do
  name=$(basename "$aar" .aar); d=$t/aar/$name
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  if [ ! -f $t/aar/$name.aar ]; then  # test scope only
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/test-classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    continue
  fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && libres+=("$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# aapt2, as public.xml pins attr and anim ids that aapt (v1) cannot place.
rm -rf $t/flat; mkdir -p $t/flat; flat=()
for i in "${!libres[@]}"; do
  aapt2 compile --dir "${libres[$i]}" -o $t/flat/lib$i.zip; flat+=(-R $t/flat/lib$i.zip)
done
aapt2 compile --dir src/main/res -o $t/flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${flat[@]}" -R $t/flat/app.zip \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --java $t/generated-sources/r -o $t/resources.ap_
