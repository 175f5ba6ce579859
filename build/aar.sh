#!/bin/bash
# Unpacks the classes of each AAR dependency onto the class path and compiles the app's
# resources together with the AARs' resources into R sources and a resource package.
set -e
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
unpack() { # $1: AAR list, $2: class folder
    for aar in $(tr ':' ' ' < "$1"); do
        name=$(basename "$aar" .aar)
        [ -d $T/aar/$name ] && continue
        unzip -q -o "$aar" -d $T/aar/$name
        [ -f $T/aar/$name/classes.jar ] && unzip -q -o $T/aar/$name/classes.jar -d "$2"
        for jar in $T/aar/$name/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
        if [ -d $T/aar/$name/res ] && [ -n "$(ls $T/aar/$name/res)" ]; then
            RES="$RES -S $T/aar/$name/res"
            PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)"
        fi
    done
}
RES=""; PKGS=""
unpack $T/aars-main.txt $T/classes
unpack $T/aars-test.txt $T/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" \
    -J $T/generated-sources/r -F $T/resources.ap_
