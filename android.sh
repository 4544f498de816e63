#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that it copied to target/aar into
# target/classes, links the app's resources with theirs and the splash library's by aapt into
# target/res.apk and the R classes in target/gen, and points Robolectric at the apk and manifest.
set -euo pipefail
t=target
splash=node_modules/react-native-splash-screen/android/src/main
rm -rf $t/aars $t/gen
mkdir -p $t/aars/splash $t/gen $t/classes $t/test-classes/com/android/tools
# The splash library's refs.xml makes layout launch_screen a reference to itself, hiding the app's.
cp -r $splash/res $t/aars/splash/
rm $t/aars/splash/res/values/refs.xml
res=(-S src/main/res -S $t/aars/splash/res)
packages=org.devio.rn.splashscreen
for aar in $t/aar/*.aar; do
  d=$t/aars/$(basename "$aar" .aar)
  unzip -qqo "$aar" -x 'jni/*' 'prefab/*' -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d $t/classes
  done
  if [ -d "$d/res" ]; then
    # This aapt rejects <id name=…/>; <item type="id" name=…/> says the same.
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
done
rm -f $t/res.apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$packages" -J $t/gen -F $t/res.apk
# aapt can exit 0 without writing the apk.
[ -s $t/res.apk ]
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/res.apk" \
  "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
