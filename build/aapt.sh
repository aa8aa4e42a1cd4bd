#!/bin/bash
# Unpacks each AAR dependency (classes onto the class path, res for aapt; test AARs into test-classes)
# and has Debian's aapt make R.java (for the app, com.ralnozo.sdk and each AAR package) and the resource package.
set -e
T=target; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res); pk=(com.ralnozo.sdk)
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aars/$n; mkdir -p $d; unzip -o -q $a -d $d
  [ -f $d/classes.jar ] && unzip -o -q $d/classes.jar -d $T/classes
  for j in $d/libs/*.jar; do [ -f "$j" ] && unzip -o -q "$j" -d $T/classes; done
  # androidx.core (for flexbox and easypermissions) is the renamed support-compat: its attrs clash with
  # support-compat's, so only its ids go to aapt; its R takes the same-named support-compat resources.
  if [ "$n" = androidx.core.core ]; then
    mkdir -p $d/res-ids/values
    { echo '<resources>'; grep 'type="id"' $d/res/values/values.xml; echo '</resources>'; } > $d/res-ids/values/values.xml
    res+=(-S $d/res-ids); pk+=(androidx.core); continue
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    res+=(-S $d/res); pk+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
  fi
done
for a in $T/test-aars/*.aar; do
  [ -f "$a" ] || continue
  d=$T/test-aars/$(basename $a .aar); mkdir -p $d; unzip -o -q $a -d $d
  [ -f $d/classes.jar ] && unzip -o -q $d/classes.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pk[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralnozo.sjtvim
P
