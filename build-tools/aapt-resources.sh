#!/usr/bin/env bash
# Android libraries (AARs) and resources for a plain Maven build: no Gradle, no Android SDK.
#
#  1. installs Debian's aapt + android-framework-res (API 29) if missing;
#  2. unpacks every AAR the build depends on (direct, transitive, test-scoped) into
#     target/aar/<group path>/<artifactId>/<version>/, jetifying non-AndroidX ones first
#     (support library -> AndroidX) and rewriting the few aapt2-only resource forms that
#     aapt v1 rejects; extracts each classes.jar and libs/*.jar into target/classes, so that
#     javac and surefire see them;
#  3. runs aapt v1 once over the app's res/ + every AAR's res/ (and assets/):
#     target/resources.ap_ and R.java for the app package and every library package;
#  4. writes com/android/tools/test_config.properties for Robolectric's binary resources.
#
# Called by the pom (exec-maven-plugin, phase generate-sources):
#   aapt-resources.sh <basedir> <build dir> <classes dir> <test classes dir> <local repo> <java home>
# Inputs written just before by maven-dependency-plugin:
#   <build dir>/aar-order.txt  (build-classpath, includeTypes=aar, localRepoProperty=@REPO@):
#                              the AARs in Maven's resolution order, ':'-separated
#   <build dir>/jetifier-lib/  (copy): Google's Jetifier processor and its dependencies
set -euo pipefail

BASEDIR=$1; BUILD=$2; CLASSES=$3; TEST_CLASSES=$4; M2REPO=$5; JAVA_HOME_=$6
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
AAR_DIR=$BUILD/aar
JETIFIED_DIR=$BUILD/jetified
GEN=$BUILD/generated-sources/aapt
APK=$BUILD/resources.ap_
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JAVA=$JAVA_HOME_/bin/java
log() { echo "[aapt-resources] $*" >&2; }

# ---------------------------------------------------------------------------------------------
# 1. aapt + framework-res.apk from Debian (packages exist for amd64 and arm64), if missing
if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK" ]; then
  log "installing Debian packages aapt android-framework-res"
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >&2
fi
# API level of framework-res.apk (Debian bookworm: 29)
FRAMEWORK_API=$(aapt dump badging "$FRAMEWORK" | sed -n "s/^sdkVersion:'\([0-9]*\)'.*/\1/p")
[ -n "$FRAMEWORK_API" ] || FRAMEWORK_API=29

# ---------------------------------------------------------------------------------------------
# 2. AARs
manifest_package() { # the package="..." attribute of the <manifest> element
  tr '\n\r\t' '   ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'
}

# aapt v1 rejects a few things that AARs built with aapt2 contain. Rewrite them, in the
# unpacked copy only, into what they mean in aapt v1 terms:
#  - <id name="x"/> (aapt2 shorthand; lifecycle 2.3, savedstate 1.1)  -> <item type="id" name="x"/>
#  - <attr format="dimension" name="android:x"/> in a declare-styleable (constraintlayout 2.1):
#    aapt v1 takes the format as a redefinition of the framework attribute -> <attr name="android:x"/>
#  - <dimen name="x">30%</dimen> (a fraction; material 1.6) -> <item name="x" type="dimen" format="fraction">
#  - "@id/x" in layouts etc. naming an id whose "@+id/x" comes later in the file (aapt2 allows
#    the forward reference, aapt v1 not; material 1.4) -> "@+id/x" (same meaning)
#  - res/*-vNN folders for an API above framework-res.apk's (material 1.6 values-v31 names
#    @android:color/system_neutral1_1000): aapt cannot link them, so they are dropped; the base
#    folders stay, and Robolectric resolves those resources as an API-29 device would.
normalize_res() {
  [ -d "$1/res" ] || return 0
  local d api
  for d in "$1"/res/*-v[0-9]*; do
    [ -d "$d" ] || continue
    api=${d##*-v}
    if [[ $api =~ ^[0-9]+$ ]] && [ "$api" -gt "$FRAMEWORK_API" ]; then
      log "dropping ${d#"$AAR_DIR"/} (API $api > $FRAMEWORK_API)"; rm -rf "$d"
    fi
  done
  find "$1/res" -path '*/values*' -name '*.xml' -print0 \
    | { xargs -0 -r grep -lZE '<id[[:space:]]|name="android:[^"]*"[^>]*format=|format="[^"]*"[[:space:]]+name="android:|<dimen[^>]*>[-0-9.]+%' || true; } \
    | xargs -0 -r sed -i -E \
    -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' \
    -e 's#<id([[:space:]]+name="[^"]*")[[:space:]]*>[[:space:]]*</id>#<item type="id"\1/>#g' \
    -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' \
    -e 's#<attr[[:space:]]+(name="android:[^"]*")[[:space:]]+format="[^"]*"#<attr \1#g' \
    -e 's#<dimen[[:space:]]+(name="[^"]*")[[:space:]]*>([-0-9.]+%p?)</dimen>#<item \1 type="dimen" format="fraction">\2</item>#g'
  find "$1/res" -name '*.xml' ! -path '*/values*' -print0 | { xargs -0 -r grep -lZ '"@id/' || true; } \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

mkdir -p "$AAR_DIR" "$CLASSES"
RELS=()
IFS=':' read -r -a ENTRIES < "$BUILD/aar-order.txt" || true
for e in "${ENTRIES[@]}"; do
  [ -n "$e" ] && RELS+=("${e#@REPO@/}")   # e.g. androidx/core/core/1.6.0/core-1.6.0.aar
done

# 2a. which AARs are new or changed since the last unpack; jetify those that are not AndroidX
TOOL_CLASSES=$BUILD/aartool
if [ ! -f "$TOOL_CLASSES/AarTool.class" ] || [ "$BASEDIR/build-tools/AarTool.java" -nt "$TOOL_CLASSES/AarTool.class" ]; then
  "$JAVA_HOME_/bin/javac" -nowarn -d "$TOOL_CLASSES" -cp "$BUILD/jetifier-lib/*" "$BASEDIR/build-tools/AarTool.java"
fi
AARTOOL=("$JAVA" -cp "$TOOL_CLASSES:$BUILD/jetifier-lib/*" AarTool)
STALE=(); JETIFY_ARGS=()
for rel in "${RELS[@]}"; do
  dir=$AAR_DIR/${rel%/*}
  if [ ! -f "$dir/.unpacked" ] || [ "$M2REPO/$rel" -nt "$dir/.unpacked" ]; then
    STALE+=("$rel")
    case $rel in
      androidx/*|com/google/android/material/*) ;;   # AndroidX already
      *) JETIFY_ARGS+=("$M2REPO/$rel" "$JETIFIED_DIR/$rel") ;;
    esac
  fi
done
if [ ${#JETIFY_ARGS[@]} -gt 0 ]; then
  log "jetifying $(( ${#JETIFY_ARGS[@]} / 2 )) non-AndroidX AAR(s)"
  "${AARTOOL[@]}" jetify "${JETIFY_ARGS[@]}"
fi

# 2b. unpack the new or changed AARs (then normalize their res/)
UNZIP_ARGS=()
for rel in "${STALE[@]}"; do
  dir=$AAR_DIR/${rel%/*}; src=$M2REPO/$rel
  [ -f "$JETIFIED_DIR/$rel" ] && src=$JETIFIED_DIR/$rel
  rm -rf "$dir"; mkdir -p "$dir"
  UNZIP_ARGS+=("$src" "$dir")
done
[ ${#UNZIP_ARGS[@]} -gt 0 ] && "${AARTOOL[@]}" unzip "${UNZIP_ARGS[@]}"
for rel in "${STALE[@]}"; do
  dir=$AAR_DIR/${rel%/*}
  normalize_res "$dir"
  touch "$dir/.unpacked"
done

# 2c. every AAR's classes.jar and libs/*.jar into target/classes (again when an AAR changed
#     or target/classes was emptied)
AARS=(); UNZIP_ARGS=()
for rel in "${RELS[@]}"; do
  dir=$AAR_DIR/${rel%/*}; AARS+=("$dir")
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && UNZIP_ARGS+=("$j" "$CLASSES")
  done
done
STAMP=$CLASSES/.aar-classes
if [ -f "$STAMP" ] && ! cmp -s "$BUILD/aar-order.txt" "$STAMP"; then
  log "library set changed: emptying $CLASSES (no stale library classes; javac recompiles)"
  find "$CLASSES" -mindepth 1 -delete
fi
if [ ${#STALE[@]} -gt 0 ] || [ ! -f "$STAMP" ]; then
  [ ${#UNZIP_ARGS[@]} -gt 0 ] && "${AARTOOL[@]}" unzip "${UNZIP_ARGS[@]}"
  cp "$BUILD/aar-order.txt" "$STAMP"
fi

# ---------------------------------------------------------------------------------------------
# 3. aapt. Of two -S folders defining the same resource the first wins: the app's res/ first,
#    then the libraries in Maven's resolution order. Likewise for -A (assets).
RES_ARGS=(); ASSET_ARGS=(); EXTRA_PKGS=()
[ -d "$APP_RES" ] && RES_ARGS+=(-S "$APP_RES")
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
APP_PKG=$(manifest_package "$MANIFEST")
# androidx.cardview's R is a source file of the app (src/main/java/androidx/cardview/R.java):
# aapt writes no second one, and res/values/public.xml pins the ids that file names
declare -A SEEN=(["$APP_PKG"]=1 ["androidx.cardview"]=1)
for dir in "${AARS[@]}"; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES_ARGS+=(-S "$dir/res")
  [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ] && ASSET_ARGS+=(-A "$dir/assets")
  # an R class for each library that uses resources (no R.txt: unknown, so include it)
  if [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; then
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ -z "${SEEN[$pkg]:-}" ]; then SEEN[$pkg]=1; EXTRA_PKGS+=("$pkg"); fi
  fi
done
EXTRA=$(IFS=:; echo "${EXTRA_PKGS[*]}")

CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
     -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
     ${EXTRA:+--extra-packages "$EXTRA"} -J "$GEN" -F "$APK")
CMD_LINE=$(printf '%q ' "${CMD[@]}")
# skip when nothing changed (keeps R.java untouched, so javac has nothing to redo)
if [ ${#STALE[@]} -eq 0 ] && [ -f "$APK" ] && [ -d "$GEN" ] \
   && [ "$CMD_LINE" = "$(cat "$BUILD/aapt-command.txt" 2>/dev/null)" ] \
   && [ -z "$(find "$MANIFEST" "$APP_RES" "$APP_ASSETS" "$0" -newer "$APK" 2>/dev/null | head -1)" ]; then
  log "resources up to date"
else
  rm -rf "$GEN"; mkdir -p "$GEN"
  "${CMD[@]}"
  echo "$CMD_LINE" > "$BUILD/aapt-command.txt"
fi

# ---------------------------------------------------------------------------------------------
# 4. Robolectric's "build system API" file. Robolectric 4.18.1 (DefaultManifestFactory) reads
#    exactly these keys; there is no assets key: assets travel inside the resource APK.
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
log "${#AARS[@]} AARs; $APK; R.java for $APP_PKG + ${#EXTRA_PKGS[@]} library packages"
