#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources).
# Inputs : target/android/aar-main.txt, target/android/aar-test.txt  (':'-separated .aar paths written
#          by maven-dependency-plugin:build-classpath, in Maven's class-path order)
# Outputs: AAR classes unpacked into target/classes (main) and target/test-classes (test-only AARs),
#          R.java for the app package, every AAR package with resources and com.kmtmym.sjbq.lib_hlyj_base,
#          the view-binding classes of the app's layouts (tools/viewbinding.py),
#          target/android/resources.ap_ (binary resources for Robolectric),
#          target/generated-test-resources/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
T=$BASE/target
A=$T/android
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.taltalio.hchjnshde
EXTRA_APP_PKGS=com.kmtmym.sjbq.lib_hlyj_base
command -v aapt >/dev/null || { echo "aapt not found: run .ci/run or apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

# up-to-date check: same AAR list, same app resources/manifest/assets/script -> keep previous outputs
stamp=$( { cat "$A/aar-test.txt"; find "$BASE/src/main/res" "$BASE/src/main/assets" "$BASE/src/main/AndroidManifest.xml" "$0" "$BASE/tools/viewbinding.py" \
           -type f -printf '%p %s %T@\n' 2>/dev/null | sort; } | md5sum | cut -d' ' -f1)
if [ -f "$A/stamp" ] && [ "$(cat "$A/stamp")" = "$stamp" ] && [ -f "$A/resources.ap_" ] && [ -d "$T/generated-sources/r-app" ] \
   && [ -f "$T/generated-test-resources/com/android/tools/test_config.properties" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -f "$A/stamp"
rm -rf "$A/aar" "$A/assets" "$T/generated-sources/r" "$T/generated-sources/r-app" "$T/generated-sources/r-lib" "$T/generated-test-resources"
mkdir -p "$A/aar" "$A/assets" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/r-app" "$T/generated-sources/r-lib" \
         "$T/generated-test-resources/com/android/tools"

main_list=$(tr ':' '\n' < "$A/aar-main.txt" | sed '/^$/d')
test_list=$(tr ':' '\n' < "$A/aar-test.txt" | sed '/^$/d')

res_args=(-S "$BASE/src/main/res")
pkgs=()
i=0
while read -r aar; do
  [ -n "$aar" ] || continue
  i=$((i+1))
  d=$A/aar/$(printf '%03d' $i)-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if grep -qxF "$aar" <<<"$main_list"; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  if [ -d "$d/res" ]; then
    # AAPT2-era values that Debian's aapt (AAPT1) rejects, rewritten to their AAPT1 equivalents:
    #   <id name="x"/>                   -> <item type="id" name="x"/>
    #   <attr format=".." name="android:x"> -> <attr name="android:x">  (framework attrs can't be redefined)
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e \
      's/<id name=/<item type="id" name=/g; s/<attr\s+format="[^"]*"\s+name="(android:[^"]*)"/<attr name="$1"/g; s/<attr\s+name="(android:[^"]*)"\s+format="[^"]*"/<attr name="$1"/g' {} +
    #   "@id/x" forward references in layouts etc. -> "@+id/x" (AAPT1 wants ids declared before use)
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_args+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$A/assets/"
  # an R class is needed for every AAR package with resources whose bytecode reads <package>/R$...
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ] && [ -f "$d/classes.jar" ] && (set +o pipefail; unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -aqF "${pkg//.//}/R\$"); then
    pkgs+=("$pkg")
  fi
done <<<"$test_list"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$A/assets/"

extra=$(printf '%s\n' "${pkgs[@]}" $EXTRA_APP_PKGS | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
echo "$extra" | tr ':' '\n' > "$A/r-packages.txt"

cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$A/assets" \
  -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PKG" \
  --extra-packages "$extra" \
  -F "$A/resources.ap_")
printf '%q ' "${cmd[@]}" > "$A/aapt-command.txt"
"${cmd[@]}"
# app-side R classes (read by Kotlin) vs library R classes (only javac needs to see those)
for p in $APP_PKG $EXTRA_APP_PKGS; do
  mkdir -p "$T/generated-sources/r-app/${p//.//}"
  mv "$T/generated-sources/r/${p//.//}/R.java" "$T/generated-sources/r-app/${p//.//}/"
done
cp -r "$T/generated-sources/r/." "$T/generated-sources/r-lib/" && rm -rf "$T/generated-sources/r"
python3 "$BASE/tools/viewbinding.py" "$BASE/src/main/res" "$T/generated-sources/r-app" "$APP_PKG"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "$stamp" > "$A/stamp"
