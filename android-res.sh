#!/usr/bin/env bash
# Android build step for Maven (exec-maven-plugin, phase generate-sources). Needs:
#   apt-get install -y aapt android-framework-res
# Args: <project.build.directory> <java.home>. Inputs prepared by maven-dependency-plugin:
#   target/aar/*.aar   every AAR dependency (direct, transitive, test scope)

# It
#  1. unpacks each AAR to target/aar/<name>/ and puts its classes.jar + libs/*.jar into target/classes
#     (compile+test class path)
#  2. runs aapt over src/main/res + every AAR's res -> target/resources.ap_ (with src/main/assets) and R.java for
#     the app package, $EXTRA_PACKAGES and every AAR's manifest package -> target/generated-sources/r
#  3. writes target/test-classes/com/android/tools/test_config.properties so Robolectric loads that APK
set -euo pipefail
SELF=$(readlink -f "$0"); cd "${SELF%/*}"
T=$1
JAVA_BIN=$2/bin
EXTRA_PACKAGES=org.telegram.messenger    # packages whose code uses the app's R unqualified
FW=/usr/share/android-framework-res/framework-res.apk   # Android 10 (API 29) framework resources
for f in /usr/bin/aapt "$FW"; do
  [ -e "$f" ] || { echo "android-res.sh: $f missing; run: apt-get install -y aapt android-framework-res" >&2; exit 1; }
done
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# ---- 1. AARs
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -f "$d/.unpacked" ] || [ "$a" -nt "$d/.unpacked" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && "$JAVA_BIN/jar" xf "$a")
    # aapt1 knows <item type="id">, not aapt2's <id>; framework-res.apk is API 29, so drop the one
    # newer framework attr (android:lStar, API 31) that androidx.core declares
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
    touch "$d/.unpacked"
  fi
done
res=(-S src/main/res)
pkgs=$EXTRA_PACKAGES
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  stamp=$T/classes/META-INF/aars/${d##*/}   # classes of this AAR already in target/classes?
  if [ ! -f "$stamp" ] || [ "$d/.unpacked" -nt "$stamp" ]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$T/classes" && "$JAVA_BIN/jar" xf "$j")
    done
    mkdir -p "${stamp%/*}" && touch "$stamp"
  fi
  hasres=$(ls -A "$d/res" 2>/dev/null || true)
  if [ -n "$hasres" ]; then res+=(-S "$d/res"); fi
  # an R class for the AAR's package if its code can use one (R.txt lists symbols; old AARs have no R.txt)
  if [ -s "$d/R.txt" ] || { [ ! -f "$d/R.txt" ] && [ -n "$hasres" ]; }; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    if [ -n "$p" ]; then pkgs=$pkgs:$p; fi
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"

# ---- 2. aapt: resource APK + R.java (first -S wins, so the app's res overrides the libraries');
#         skipped when no input is newer than the APK
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
if [ ! -f "$T/resources.ap_" ] || [ -z "$(ls -A "$T/generated-sources/r")" ] || [ -n "$(find "$SELF" src/main/AndroidManifest.xml src/main/res "${assets[@]:1}" \
     "$T"/aar/*/.unpacked -newer "$T/resources.ap_" -print -quit)" ]; then
  rm -rf "$T/r-tmp" && mkdir -p "$T/r-tmp"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" "${assets[@]}" \
    --extra-packages "$pkgs" -J "$T/r-tmp" -F "$T/r-tmp/resources.ap_"
  # androidx.core reads R.styleable.ColorStateListItem_android_lStar (dropped above): alias it to its app:lStar
  # twin. Only replace an R.java whose content changed, so javac doesn't recompile everything each build.
  (cd "$T/r-tmp" && find . -name R.java) | while read -r r; do
    sed -i -E 's/^(\s*public static (final )?int )ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1ColorStateListItem_android_lStar = \3;/' "$T/r-tmp/$r"
    mkdir -p "$(dirname "$T/generated-sources/r/$r")"
    cmp -s "$T/r-tmp/$r" "$T/generated-sources/r/$r" || cp "$T/r-tmp/$r" "$T/generated-sources/r/$r"
  done
  mv "$T/r-tmp/resources.ap_" "$T/resources.ap_"
fi

# ---- 3. Robolectric: binary resources from the APK above (keys read by Robolectric's DefaultManifestFactory)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' src/main/AndroidManifest.xml | head -1 | cut -d'"' -f2)
EOF
