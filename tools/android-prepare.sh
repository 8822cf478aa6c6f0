#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml). Maven copies the AAR dependencies to
# target/aar/main and target/aar/test but puts no AAR on a class path, so this unpacks each AAR's
# classes.jar (and libs/*.jar) into target/classes or target/test-classes, then runs Debian's aapt
# over src/main/res and the AARs' res folders: R.java for the app and every AAR package, and
# target/resources.ap_, the binary resources that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 aar file, $2 output folder
    local dir=$T/aar-unpacked/$(basename "$1" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
    fi
    mkdir -p "$2"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" || true
    for jar in "$dir"/libs/*.jar; do
        case "$jar" in
            *\*.jar|*/r-classes.jar) ;; # none, or stale R classes (bugly upgrade)
            *) unzip -qo "$jar" -d "$2" || true ;;
        esac
    done
}

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/main/*.aar; do
    unpack "$aar" "$T/classes"
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
