#!/bin/bash
# Unpacks the libraries' AARs (classes.jar onto the class path) and compiles the resources with
# Debian's aapt: R.java for the app and each library package, and the .ap_ that Robolectric loads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
for f in $T/aars/*.aar; do
  aar=${f%.aar}
  [ -d "$aar" ] || unzip -qo "$f" -d "$aar"
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  # Debian's aapt reads ids only in the <item type="id"> form, and refuses a format given again
  # to a framework attr (constraintlayout's android:alpha, translationX/Y/Z)
  [ -d "$aar/res/values" ] && sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$aar"/res/values/*.xml
  # and ids used before the line that declares them
  [ -d "$aar/res" ] && find "$aar/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && RES+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # these two keep the R classes given in src/main/java
  case "$pkg" in androidx.cardview|androidx.lifecycle.viewmodel.savedstate|"") ;; *) PKGS+=("$pkg") ;; esac
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.taldatec.wassalny_benha_rider
PROPS
