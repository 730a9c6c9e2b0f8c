#!/bin/sh
# Android step of the Maven build, called by exec-maven-plugin in generate-sources.
#   usage: android-build.sh <project base dir> <build dir> <JDK home>
# In : <build>/aar/main/*.aar   compile-scope AARs (maven-dependency-plugin copy-dependencies)
#      <build>/aar/test/*.aar   all test-scope AARs; those not also in main/ are test-only
# Out: <build>/classes/                 classes.jar (and libs/*.jar) of every main AAR, unpacked
#      <build>/aar-test-classes/        classes.jar of every test-only AAR (surefire additionalClasspathElements)
#      <build>/generated-sources/r/     R.java for the app, for every AAR's package and for $EXTRA_PACKAGES
#      <build>/android/resources.ap_    binary resources + binary manifest + assets (aapt v1)
#      <build>/test-classes/com/android/tools/test_config.properties   (read by Robolectric)
set -eu

BASE=$1
TARGET=$2
JDK=$3
EXTRA_PACKAGES=${EXTRA_PACKAGES:-org.renbenex.medtracker}   # more R packages, ':'-separated
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

JAR=$JDK/bin/jar
[ -x "$JAR" ] || JAR=jar
command -v "$AAPT" >/dev/null 2>&1 || { echo "android-build.sh: no aapt; apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-build.sh: no $FRAMEWORK_RES; apt-get install android-framework-res" >&2; exit 1; }

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
GEN=$TARGET/generated-sources/r
OUT=$TARGET/android
EXPLODED=$TARGET/aar/exploded
TEST_AAR_CLASSES=$TARGET/aar-test-classes
CONFIG_DIR=$TARGET/test-classes/com/android/tools
mkdir -p "$GEN" "$OUT" "$EXPLODED" "$TARGET/classes" "$TEST_AAR_CLASSES" "$CONFIG_DIR"

# unzip archive $1 into directory $2 with the JDK's jar tool
extract() { mkdir -p "$2" && (cd "$2" && "$JAR" xf "$1"); }

# aapt arguments, collected in "$@" so that paths may hold spaces; first -S wins, so the app's res/ goes first
set -- -S "$BASE/src/main/res"
PACKAGES=$EXTRA_PACKAGES
for aar in "$TARGET"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  dir=$EXPLODED/$(basename "$aar" .aar)
  rm -rf "$dir"; extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$TARGET/classes"
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && extract "$lib" "$TARGET/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then set -- "$@" -S "$dir/res"; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && PACKAGES=$PACKAGES:$pkg        # the library's classes use <its package>.R
done
rm -rf "$TARGET/classes/META-INF"

for aar in "$TARGET"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ -f "$TARGET/aar/main/$name.aar" ] && continue   # already unpacked into classes/
  dir=$EXPLODED/test-$name
  rm -rf "$dir"; extract "$aar" "$dir"
  [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$TEST_AAR_CLASSES"
done
rm -rf "$TEST_AAR_CLASSES/META-INF"

[ -d "$BASE/src/main/assets" ] && set -- "$@" -A "$BASE/src/main/assets"

# aapt v1: compile the app's and the libraries' resources together, write R.java for every
# package, and put binary resources, the binary manifest and the assets into resources.ap_
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "$@" \
  -J "$GEN" --extra-packages "$PACKAGES" \
  -F "$OUT/resources.ap_"

# Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk and android_custom_package
cat > "$CONFIG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=$APP_PACKAGE
PROPS
echo "android-build.sh: R classes for $APP_PACKAGE:$PACKAGES; resources in $OUT/resources.ap_"
