#!/bin/sh
# Run by the pom at generate-sources, from the project's root, with framework-res.apk as $1.
# Maven puts no AAR on a classpath, so each AAR's classes.jar is unzipped into target/classes
# (main) or target/test-classes (test only); Debian's aapt then makes R for the app and every AAR
# with resources, and the resource APK that Robolectric loads through test_config.properties.
set -e
aars=target/aar
rm -rf "$aars"
mkdir -p "$aars" target/classes target/test-classes/com/android/tools target/generated-sources/r

# unzips AAR $1 and its classes into $2; fails for an AAR already done
unpack() {
    dir="$aars/$(basename "$1" .aar)"
    [ ! -d "$dir" ] || return 1
    unzip -q -o "$1" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d "$2"
}

res=""
packages=""
for aar in $(tr ':' ' ' < target/main-aars.txt); do
    unpack "$aar" target/classes
    [ -d "$dir/res" ] || continue
    res="$res -S $dir/res"
    packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
for aar in $(tr ':' ' ' < target/test-aars.txt); do
    unpack "$aar" target/test-classes || true
done

aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I "$1" -J target/generated-sources/r -F target/resources.ap_

cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=info.calvivio.dev.fuelandgarage
PROPERTIES
