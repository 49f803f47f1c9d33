#!/usr/bin/env bash
# Run by Maven (generate-sources): opens the AARs that target/aar holds, puts their classes into
# target/classes, patches their res for Debian's aapt v1, links them with src/main/res, and writes
# R for the app and each library package plus the resources .ap_ that Robolectric loads.
set -euo pipefail
T=target A=target/aar X=target/aar-x G=target/generated-sources/aapt
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$X" "$G" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for f in target/test-aar/*.aar; do unzip -q -o "$f" classes.jar -d target/test-aar/monitor; done
for f in "$A"/*.jar; do unzip -q -o "$f" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; done
for f in "$A"/*.aar; do
  d=$X/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\([3-9][0-9]\|[1-9][0-9][0-9]\)' -exec rm -rf {} +
      for v in "$d"/res/values*/*.xml; do
        [ -f "$v" ] || continue
        sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
               -e 's#<attr format="[^"]*" name="android:\([^"]*\)"\s*/>#<attr name="android:\1"/>#g' \
               -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g' \
               -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' "$v"
      done
      for l in "$d"/res/layout*/*.xml; do if [ -f "$l" ]; then sed -i 's#"@id/#"@+id/#g' "$l"; fi; done
      grep -ho '<macro name="[^"]*">[^<]*</macro>' "$d"/res/values*/*.xml 2>/dev/null | sort -u | while IFS= read -r m; do
        n=$(sed 's#<macro name="\([^"]*\)">.*#\1#' <<<"$m"); v=$(sed 's#.*">\([^<]*\)</macro>#\1#' <<<"$m")
        grep -rl "@macro/$n\b" "$d/res" | xargs -r sed -i "s#@macro/$n\([^A-Za-z0-9_]\)#$v\1#g" || true
      done || true
      sed -i '/<macro name=/d' "$d"/res/values*/*.xml 2>/dev/null || true
    fi
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" -J "$G" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\n" "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
