#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has copied
# every AAR of the build, transitive and test-scoped ones too, to target/aar/. It
#  1. unpacks each AAR to target/aar/<groupId.artifactId>/ and expands its classes.jar (and libs/*.jar)
#     into target/classes, where javac and Surefire find them (Maven puts no AAR on a class path);
#  2. compiles src/main/res plus every AAR's res/ with aapt v1 into target/resources.ap_, and writes
#     R.java for the app package and for each library package to target/generated-sources/r;
#  3. tells Robolectric where the manifest and the resource apk are (test_config.properties).
# Needs unzip, sed, aapt and framework-res.apk: apt-get install unzip aapt android-framework-res
set -eu
target=$1; shift
aapt=${AAPT:-aapt}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=src/main/AndroidManifest.xml
packages=

for aar in "$target"/aar/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then set -- "$@" -S "$dir/res"; fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done

mkdir -p "$target/generated-sources/r"
# The first -S wins, so the app's res/ overrides the libraries'.
"$aapt" package -f -m --auto-add-overlay \
    -M "$manifest" -I "$framework" \
    -S src/main/res "$@" \
    --extra-packages "${packages#:}" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/$manifest
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
PROPS
