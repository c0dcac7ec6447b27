#!/bin/sh
# Puts the AARs' classes on the class path and writes R (app and library packages) and the
# resource APK that Robolectric reads. Run by Maven (generate-sources) from the project root.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES_ARGS=""
PACKAGES=""
for a in $T/aar/*.aar; do
    d=${a%.aar}/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' -d $T/classes || true; }
    done
    [ -d "$d"res ] && RES_ARGS="$RES_ARGS -S ${d}res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
    [ -n "$p" ] && PACKAGES="$PACKAGES:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
    -I "$FRAMEWORK_RES" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "${PACKAGES#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.pelnotia.gamebox
PROPS
