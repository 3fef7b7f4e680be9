#!/usr/bin/env bash
# Unpacks the androidx AARs (copied to target/aars by the pom) into target/classes and links their
# resources and the app's with aapt2 into target/resources.ap_, writing the R classes that the
# first commit does not hold into target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar compiled-res generated-sources/r
mkdir -p aar compiled-res classes generated-sources/r
overlays=()
packages=()
for file in aars/*.aar; do
  name=$(basename "$file" .aar)
  unzip -qo "$file" -d "aar/$name"
  if [ -f "aar/$name/classes.jar" ]; then
    unzip -qo "aar/$name/classes.jar" -d classes
  fi
  if [ -n "$(ls -A "aar/$name/res" 2>/dev/null)" ]; then
    # API 29's framework, the one Debian serves, has no android:lStar.
    sed -i '/<attr name="android:lStar"\/>/d' "aar/$name/res/values/values.xml" 2>/dev/null || true
    aapt2 compile --dir "aar/$name/res" -o "compiled-res/$name.zip"
    overlays+=(-R "compiled-res/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml")")
  fi
done
aapt2 compile --dir ../src/main/res -o compiled-res/app.zip
# This aapt2 (API 29) does not know <queries> (API 30): it links a copy of the manifest without it.
sed '/<queries>/,/<\/queries>/d' ../src/main/AndroidManifest.xml > AndroidManifest.xml
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest AndroidManifest.xml --auto-add-overlay "${overlays[@]}" compiled-res/app.zip \
  --stable-ids ../src/main/stable-ids.txt --custom-package ru.obretec.ebs.sdk.adapter \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -o resources.ap_ --java generated-sources/r
