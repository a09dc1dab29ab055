#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path and builds the
# resource apk with Debian's aapt, plus the library R classes and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aapt" "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aapt" "$T/aars" "$T/generated-sources/r" "$T/classes/com/android/tools"
res_args=() packages=()
for aar in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # framework-res.apk is API 29: drop lStar, and write aapt2's <id name="x"/> in aapt1's form.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  fi
done
# aapt1 does not know API 31's dataExtractionRules attribute; Robolectric reads the full manifest.
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f --auto-add-overlay --no-version-vectors -M "$T/aapt/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/generated-sources/r" -m \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R is the hand-written src/main/java/com/telbero/teletravaillor/R.java.
rm -f "$T/generated-sources/r/com/telbero/teletravaillor/R.java"
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 javac -nowarn -d "$T/classes"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.telbero.teletravaillor
PROPS
# Robolectric's native graphics (a PNG of the window) exists for x86_64 only: the start uses it there.
mkdir -p "$T/classes/com/telbero/teletravaillor/start"
if [ "$(uname -m)" = x86_64 ]; then mode=NATIVE; else mode=LEGACY; fi
echo "graphicsMode=$mode" > "$T/classes/com/telbero/teletravaillor/start/robolectric.properties"
