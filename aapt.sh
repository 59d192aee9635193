#!/bin/bash
# Unpacks the support library AARs and links the app's resources with theirs (Debian's aapt).
# Usage: aapt.sh BUILD_DIR
set -e
cd "$(dirname "$0")"
T=${1:-target}
rm -rf $T/aar; mkdir -p $T/aar $T/generated-sources/r $T/classes
pk="com.pelsaria.semc"; sres=()
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); d=$T/aar/$n; mkdir -p $d; unzip -qo $f -d $d
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    sres+=(-S $d/res)
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${sres[@]}" --extra-packages "$pk" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
# mfm/main/Manifest.java is the app's own: drop the copy that aapt writes from the manifest.
rm -f $T/generated-sources/r/com/pelsaria/mfm/main/Manifest.java
for f in $T/aar/*/classes.jar; do unzip -qo $f -x 'META-INF/*' -d $T/classes; done
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelsaria.mfm.main\n' "$PWD/src/main/AndroidManifest.xml" "$(cd $T && pwd)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
