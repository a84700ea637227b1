#!/usr/bin/env bash
# Runs from Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the
# AARs into target/aar-files/{main,test}/ (main = compile+runtime scope, test = test-only).
#  1. classes.jar (+ libs/*.jar) of every main AAR -> target/classes, of every test-only AAR -> target/test-classes
#  2. aapt (Debian, v1): app res + all AAR res -> R.java for app + every library package, and target/resources.ap_
#  3. com/android/tools/test_config.properties for Robolectric (binary resources mode)
#  4. the sources that are built: src/main/java and stubs/java copied to target/build-src, less the files
#     that build/left-out.txt names (PROBE=all keeps every file, to show what still fails)
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3; FRAMEWORK_RES=${4:-/usr/share/android-framework-res/framework-res.apk}; PROBE=${5:-}
AAR=$TARGET/aar; GEN=$TARGET/generated-sources/r; TRES=$TARGET/generated-test-resources
command -v unzip >/dev/null || { echo 'unzip missing: apt-get install unzip' >&2; exit 1; }
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES (apt-get install android-framework-res)" >&2; exit 1; }

unpack_classes() { # $1 = aar dir root, $2 = destination classes dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
  done
  return 0
}
# the AARs are unpacked again only when their list, this script or Jetify changed since the last run
newer() { [ ! -e "$1" ] || [ -n "$(find "${@:2}" -newer "$1" -type f 2>/dev/null | head -1)" ]; }
AARS=$(ls "$TARGET"/aar-files/* | md5sum)$(cat "$0" "$BASEDIR/build/Jetify.java" | md5sum)
if [ "$(cat "$AAR/.done" 2>/dev/null)" != "$AARS" ]; then
  # unzip each copied AAR into target/aar/<scope>/<artifactId-version>/
  for scope in main test; do
    rm -rf "$AAR/$scope"; mkdir -p "$AAR/$scope"
    for f in "$TARGET/aar-files/$scope"/*.aar; do
      [ -f "$f" ] || continue
      n=$(basename "$f" .aar)
      # copy-dependencies for the test scope also lists the main AARs: keep only test-only ones
      [ "$scope" = test ] && [ -f "$TARGET/aar-files/main/$n.aar" ] && continue
      mkdir -p "$AAR/$scope/$n"; unzip -q -o "$f" -d "$AAR/$scope/$n"
    done
  done
  # aapt 1 does not know the <id name=".."/> shorthand that newer AARs use in values.xml, and rejects a
  # format="..." on a framework attr referenced inside <declare-styleable> (constraintlayout 2.1)
  find "$AAR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r \
    sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
           -e 's#<id name="\([^"]*\)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
           -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
           -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'
  # ... and needs an id declared before a layout refers to it (material 1.4 refers ahead with @id/)
  find "$AAR" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
  unpack_classes "$AAR/main" "$TARGET/classes"
  # the SmartRefreshLayout and BGABanner AARs are built on the old support library: point them at androidx
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" "$BASEDIR/build/Jetify.java" "$TARGET/classes/com/scwang" "$TARGET/classes/cn/bingoogolapple"
  unpack_classes "$AAR/test" "$TARGET/test-classes"
  echo "$AARS" > "$AAR/.done"
fi

# resource dirs: app first (wins), then libraries; library packages for --extra-packages
RES_ARGS=(-S "$BASEDIR/src/main/res"); PKGS=()
for d in "$AAR"/main/*/ "$AAR"/test/*/; do
  [ -d "$d" ] || continue
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -f "${d}AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
# the code also reads the app's resources through the R classes of its former library modules
PKGS+=(com.melsanor.kandian_lib com.melsanor.yun.kandian com.melsanor.melsanor_live_sdk com.tencent.liteav.demo.play)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# aapt and the R classes run again only when a resource, the manifest or the AARs changed
mkdir -p "$TRES/com/android/tools"
if newer "$TARGET/resources.ap_" "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" "$BASEDIR/src/main/AndroidManifest.xml" "$AAR/.done"; then
  ASSETS=; [ -d "$BASEDIR/src/main/assets" ] && ASSETS=$BASEDIR/src/main/assets
  rm -rf "$GEN"; mkdir -p "$GEN"
  set -x
  aapt package -f -m --auto-add-overlay --no-crunch \
    -M "$BASEDIR/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" \
    ${ASSETS:+-A "$ASSETS"} \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    -J "$GEN" -F "$TARGET/resources.ap_"
  set +x
  # compile the R classes straight into target/classes (what AGP's R.jar is), so that kotlinc and javac
  # see them as binaries; every library package gets its own full R (its classes.jar has none)
  JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac
  find "$GEN" -name R.java > "$TARGET/r-sources.txt"
  "$JAVAC" -nowarn -encoding UTF-8 --release 8 -d "$TARGET/classes" @"$TARGET/r-sources.txt"
  # the R ids are constants inlined into the compiled code: new ids mean all of it compiles again
  rm -rf "$TARGET/kotlin-ic" "$TARGET/kotlin-classes" "$TARGET/maven-status"
  CP_KEEP=
fi
cat > "$TRES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(find "$GEN" -name R.java | wc -l) R.java files, apk $(stat -c %s "$TARGET/resources.ap_") bytes"

# sources of this build: every file but those build/left-out.txt names (a path or a folder, from the
# project root; '#' starts a comment)
SRC=$TARGET/build-src; rm -rf "$SRC"; mkdir -p "$SRC"
cp -r${CP_KEEP-p} "$BASEDIR/src/main/java/." "$SRC/"
[ -d "$BASEDIR/stubs/java" ] && cp -r${CP_KEEP-p} "$BASEDIR/stubs/java/." "$SRC/"
if [ "$PROBE" != all ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASEDIR/build/left-out.txt" | while read -r p; do
    [ -n "$p" ] || continue
    p=${p#src/main/java/}; p=${p#stubs/java/}
    rm -rf "${SRC:?}/$p"
  done
  mkdir -p "$SRC"
fi
echo "android-prep: $(find "$SRC" -name '*.kt' -o -name '*.java' | wc -l) source files in the build"
