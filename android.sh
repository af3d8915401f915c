#!/usr/bin/env bash
# Android build step, run by Maven in generate-sources: unpacks the AARs that copy-dependencies
# left in target/aar, puts their classes on the class path, makes R and the resource APK with
# Debian's aapt, and tells Robolectric where the resources and the manifest are. Last, it makes
# the self-signed key of the stand-in promo host and store page (stubs/promohost).
set -e
top=$(pwd)
res=() extra=
mkdir -p target/classes
cd target/aar
for a in *.aar; do
  d=${a%.aar}
  mkdir -p "$d" && (cd "$d" && jar xf "../$a")
  if [ -f "$d/classes.jar" ]; then (cd ../classes && jar xf "../aar/$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res+=(-S "target/aar/$d/res"); fi
  if [ -s "$d/R.txt" ]; then extra+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"):; fi
done
cd "$top"
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --custom-package us.FendaDex.Gallery1 --extra-packages "${extra%:}" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=us.FendaDex.Gallery1
EOF
[ -f target/promohost.p12 ] || keytool -genkeypair -keystore target/promohost.p12 -storetype PKCS12 \
  -storepass promohost -alias promohost -keyalg RSA -validity 3650 -dname CN=promo-host.example \
  -ext SAN=dns:promo-host.example,dns:play.google.com
