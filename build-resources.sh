#!/bin/bash
# Run by pom.xml in target/: unzips every aar that copy-dependencies left in aars/, puts its classes
# in classes/, makes R.java (app and aar packages) and the resources apk with Debian's aapt, and
# writes the file through which Robolectric finds that apk.
set -e
base=$1
framework=$2
rm -rf aar
mkdir -p aar classes generated-sources/r test-classes/com/android/tools
res=()
packages=()
for file in aars/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -qo "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" -I "$framework" -J generated-sources/r --extra-packages "$extra" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.galrovex.imagepuzzle
PROPS
