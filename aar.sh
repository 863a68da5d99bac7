#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes, Robolectric's
# androidx.test ones into target/test-classes), makes R and target/resources.apk with aapt, and
# writes Robolectric's test_config.properties. The androidx AARs that the ads library brings add no
# resources: theirs repeat the support library's, which aapt refuses.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/gen
RES="" PKGS=""
for aar in $T/aar/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    case "$aar" in *androidx.test*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
    case "$aar" in *androidx.*) ;; *) [ -d "$d/res" ] && RES="$RES -S $d/res" ;; esac
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$aar" in *androidx.test*) ;; *) PKGS="$PKGS:$p" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -A src/main/assets -I $FW -F $T/resources.apk -J $T/gen --extra-packages "${PKGS#:}"
javac -nowarn --release 8 -d $T/classes $(find $T/gen -name '*.java')
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.valnonix.ocr
P
