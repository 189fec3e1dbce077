#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class paths (main AARs in target/classes, test AARs in
# target/test-classes) and runs Debian's aapt once over the app's and the libraries' resources. It
# writes R.java for the app and every library package, and the resource apk that Robolectric reads.
# Usage: android-res.sh TARGET_DIR FRAMEWORK_RES_APK RESOURCE_APK
set -euo pipefail
target=$1 framework=$2 apk=$3
res_args=(-S src/main/res)
packages=()

unpack() { # $1: folder of AARs, $2: where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        fi
        if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    "${res_args[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$apk"
