#!/bin/sh
# Rebuilds src/main/res/raw/web2app_template.apk, the web-wrapper template of the Web2App builder:
# the WebActivity class (smali, assembled with org.smali:smali 2.5.2 from Maven Central) and the
# launcher icon resource (Debian's aapt). Usage: build.sh <classpath of org.smali:smali>
set -e
cd "$(dirname "$0")"
t=$(mktemp -d)
java -cp "$1" org.jf.smali.Main assemble -o "$t/classes.dex" WebActivity.smali
aapt package -f -M AndroidManifest.xml -S res -I /usr/share/android-framework-res/framework-res.apk -F "$t/t.apk"
(cd "$t" && zip -q t.apk classes.dex)
mkdir -p ../res/raw
cp "$t/t.apk" ../res/raw/web2app_template.apk
rm -r "$t"
