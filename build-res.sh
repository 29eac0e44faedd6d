#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR (transitive ones too) to target/aars/{main,test}/*.aar.
#  0. fetches react-native-splash-screen from npm (package.json) when node_modules lacks it;
#  1. extracts each AAR's classes.jar (+ libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs): these folders are on Maven's compile/test class paths;
#  2. runs aapt (Debian package) over src/main/res, the splash screen's res and every AAR's res/
#     to generate R.java for the app's R package and for each library's package, and a resource
#     apk for Robolectric;
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resources.
set -euo pipefail
BASEDIR=$1; TARGET=$2; R_PACKAGE=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
AARS=$TARGET/aars
RDIR=$TARGET/generated-sources/r
CFG=$TARGET/generated-test-resources/robolectric
APK=$TARGET/resources.ap_
SPLASH=$BASEDIR/node_modules/react-native-splash-screen/android/src/main

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
[ -d "$SPLASH" ] || (cd "$BASEDIR" && npm install --no-audit --no-fund)

# The splash screen's values/refs.xml aliases layout/launch_screen, which the app's own
# layout/launch_screen.xml provides: aapt 1 links its res without that alias.
SPLASH_RES=$TARGET/splash-res
rm -rf "$SPLASH_RES"; cp -r "$SPLASH/res" "$SPLASH_RES"; rm -f "$SPLASH_RES/values/refs.xml"
res_args=(-S "$BASEDIR/src/main/res" -S "$SPLASH_RES")
packages=(org.devio.rn.splashscreen)
for scope in main test; do
  dest=$TARGET/classes; [ $scope = test ] && dest=$TARGET/test-classes
  mkdir -p "$dest"
  [ -d "$AARS/$scope" ] || continue
  for f in "$AARS/$scope"/*.aar; do
    [ -f "$f" ] || continue
    aar=$AARS/$scope/unpacked/$(basename "$f" .aar)
    rm -rf "$aar"; mkdir -p "$aar"; unzip -q -o "$f" -d "$aar"
    m=$aar/AndroidManifest.xml
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      # aapt (v1) does not know aapt2's <id name="x"/> shorthand
      find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*></id>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$aar/res")
    fi
    # an R class for every AAR whose code may use one (own res, or resources of its dependencies)
    if [ -s "$aar/R.txt" ] || [ -n "$(ls -A "$aar/res" 2>/dev/null)" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$R_PACKAGE" | sort -u | paste -sd: -)
rm -rf "$RDIR"; mkdir -p "$RDIR" "$CFG/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" -I "$FRAMEWORK_RES" \
  -J "$RDIR" --custom-package "$R_PACKAGE" ${extra:+--extra-packages "$extra"} \
  -F "$APK"

cat > "$CFG/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$R_PACKAGE
PROPS
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs, R for $R_PACKAGE${extra:+:$extra}"
