#!/usr/bin/env bash
# android-prep.sh <project-basedir>
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:list wrote every AAR dependency
# (transitive, all scopes, absolute path in the local repo) to target/android/aar-list.txt. Produces:
#   target/classes/...   contents of every AAR's classes.jar (+ libs/*.jar) and the compiled R classes for the
#                        app packages and every AAR package. target/classes is on every compile/test class path;
#                        kotlinc therefore must NOT write there (see <output> in the pom).
#   target/android/app-resources.ap_   aapt-linked resource APK (resources.arsc + binary manifest) for Robolectric
#   target/test-classes/com/android/tools/test_config.properties   tells Robolectric where APK/manifest are
set -euo pipefail
BASE="${1:-.}"; cd "$BASE"
APP_PKG=${APP_PKG:-com.ixridex.a4f3client}           # manifest package = application id = resources.arsc package
EXTRA_APP_PKGS=${EXTRA_APP_PKGS:-com.ixridex.a4client} # more R packages with the same ids (':'-separated)
MIN_SDK=${MIN_SDK:-21}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=${2:-target}; A=$T/android; AARS=$A/aars; C=$T/classes
mkdir -p "$A" "$C" "$T/test-classes/com/android/tools"
command -v aapt >/dev/null || { echo "android-prep: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-prep: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }

# ---- 0. sources: src/main/java and stubs/lib less the files listed in build/excluded-sources.txt ----------
# (each line a path or glob relative to src/main/java, a file or a folder)
rm -rf "$T/src"; mkdir -p "$T/src"
# fresh mtimes, so that javac recompiles what inlines R constants
cp -R src/main/java/. "$T/src/"; if [ -d stubs/lib ]; then cp -R stubs/lib/. "$T/src/"; fi
EXCL=$(pwd)/build/excluded-sources.txt
( cd "$T/src" && grep -v '^#' "$EXCL" | sed 's/[[:space:]]*#.*//; /^$/d' | while read -r x; do rm -rf $x; done )

# ---- 1. unpack AARs + their classes into target/classes (only when the AAR set changed) ------------
grep -oE '/[^ ]+\.aar' "$A/aar-list.txt" | sort -u > "$A/aar-set.new"
if ! cmp -s "$A/aar-set.new" "$A/aar-set.txt" || [ ! -f "$C/META-INF/android-prep.stamp" ]; then
  rm -rf "$AARS" "$A/aapt.stamp"; mkdir -p "$AARS"
  # target/classes may hold classes of AARs that are gone: start it afresh (kotlinc/javac rebuild it anyway)
  find "$C" -mindepth 1 -delete
  while read -r f; do
    d="$AARS/$(basename "$f" .aar)"; mkdir -p "$d"
    unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' 2>/dev/null || true
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$C"; fi
    done
    # aapt v1 does not understand some aapt2-era constructs in AAR resources; normalise them:
    #   <id name="x"/>                       -> <item type="id" name="x"/>
    #   <attr format=".." name="android:x"/>  -> <attr name="android:x"/>   (re-declared framework attr)
    if [ -d "$d/res" ]; then
      # resource variants for API > 29 (values-v31, color-v31, ...) may reference framework resources that
      # framework-res.apk (API 29) lacks (@android:color/system_*): drop them, the defaults remain
      find "$d/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
        s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;
        s{<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen">$2</item>}g;'
    fi
  done < "$A/aar-set.new"
  # aapt2 <macro name="m">value</macro> (material >= 1.7): inline every @macro/m and delete the definitions
  find "$AARS" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl -e '
    my %m; my @f = @ARGV;
    for my $f (@f) { open my $h, "<", $f; local $/; my $c = <$h>;
      while ($c =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $m{$1} = $2; } }
    exit 0 unless %m;
    my $sub = sub { my $s = shift; $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge; $s };
    for (1..5) { $m{$_} = $sub->($m{$_}) for keys %m; }
    for my $f (@f) { open my $h, "<", $f; local $/; my $c = <$h>; my $o = $c;
      $c =~ s{<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}gs; $c = $sub->($c);
      if ($c ne $o) { open my $w, ">", $f; print $w $c; } }'
  # Newer AARs use framework attrs that the API-29 framework-res.apk lacks (android:lStar = API 31, used by
  # androidx.core >= 1.7). Inside <declare-styleable> they become a local stub attr (the R.styleable index
  # field is renamed back after aapt, so e.g. R.styleable.ColorStateListItem_android_lStar still exists);
  # every other use (XML attribute, style item) is dropped.
  aapt dump resources "$FW" | grep -oE ' android:attr/[A-Za-z0-9_]+' | sed 's# android:attr/##' | sort -u > "$A/fw-attrs.txt"
  grep -rhoE '(name="android:[A-Za-z0-9_]+"|[[:space:]]android:[A-Za-z0-9_]+=)' "$AARS"/*/res 2>/dev/null \
    | sed -E 's/name="android:([A-Za-z0-9_]+)"/\1/; s/.*android:([A-Za-z0-9_]+)=/\1/' | sort -u \
    | comm -23 - "$A/fw-attrs.txt" > "$A/unknown-attrs.txt"
  UNKNOWN=$(paste -sd'|' - < "$A/unknown-attrs.txt")
  if [ -n "$UNKNOWN" ]; then
    echo "android-prep: framework attrs unknown to API 29, stubbed/dropped: $UNKNOWN"
    grep -rlE "android:($UNKNOWN)\b" "$AARS"/*/res | xargs -r perl -0pi -e "
      s{<attr\s+name=\"android:($UNKNOWN)\"\s*/>}{<attr name=\"android_\$1_api29stub\"/>}g;
      s{<item\s+name=\"android:(?:$UNKNOWN)\"[^>]*>.*?</item>}{}gs;
      s{\s+android:(?:$UNKNOWN)=\"[^\"]*\"}{}g;"
  fi
  find "$C" -name module-info.class -delete; rm -f "$C/META-INF/MANIFEST.MF"
  mv "$A/aar-set.new" "$A/aar-set.txt"; touch "$C/META-INF/android-prep.stamp"
  echo "android-prep: unpacked $(wc -l < "$A/aar-set.txt") AARs, classes into $C"
fi

# ---- 2. Robolectric config (the keys AGP writes for unitTests.includeAndroidResources=true) ---------
ABS=$(pwd)
case "$A" in /*) AABS=$A;; *) AABS=$ABS/$A;; esac
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$AABS/app-resources.ap_
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_merged_assets=$ABS/src/main/assets
android_custom_package=$APP_PKG
PROPS

# Robolectric's native graphics copy the system fonts from the class path resource fonts/, which the app's
# own package `fonts` (target/classes/fonts) would shadow: put nativeruntime-dist-compat's fonts first, in test-classes
ALL_JAR=${3:-}
if [ -n "$ALL_JAR" ] && [ -f "$ALL_JAR" ] && [ ! -d "$T/test-classes/fonts" ]; then
  unzip -qo "$ALL_JAR" 'fonts/*' -d "$T/test-classes"
fi

# ---- 3. aapt: R classes + resource APK (only when app resources or the AAR set changed) ---------------
# (a checksum of the resources, not their times: files copied in keep old times)
RES_SUM=$(find src/main/res src/main/AndroidManifest.xml -type f | sort | xargs md5sum | md5sum)
if [ -f "$A/aapt.stamp" ] && [ -f "$C/$(echo "$APP_PKG" | tr . /)/R.class" ] && [ "$(cat "$A/aapt.stamp")" = "$RES_SUM" ]; then
  echo "android-prep: resources up to date"; exit 0
fi
MANIFEST_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
[ -n "$MANIFEST_PKG" ] || { echo "android-prep: aapt v1 needs package=\"...\" in src/main/AndroidManifest.xml" >&2; exit 1; }
RES=(-S src/main/res)
PKGS=("$APP_PKG")
IFS=: read -r -a MORE <<< "$EXTRA_APP_PKGS"; PKGS+=("${MORE[@]}")
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  # every library with a non-empty R.txt gets its own R class (its code references <libpkg>.R.*)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 only knows ids declared by @+id in a file it has already seen (or <item type="id">);
# aapt2-built AARs reference ids declared elsewhere with plain @id/. Declare every @+id/ of every AAR once.
IDS=$A/aar-ids/res/values; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$AARS"/*/res 2>/dev/null | sed 's/@+id\///' | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$IDS/aar_ids.xml"
while read -r x; do [ -n "$x" ] && echo "<resources><attr name=\"android_${x}_api29stub\" format=\"reference|string|color|dimension|float|integer|boolean|fraction\"/></resources>" > "$IDS/api29stub_$x.xml"; done < "$A/unknown-attrs.txt"
RES+=(-S "$A/aar-ids/res")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$MANIFEST_PKG" | sort -u | paste -sd: -)
# the application id (context.getPackageName(), resources.arsc package) is APP_PKG even if the manifest says otherwise
RENAME=(); [ "$MANIFEST_PKG" = "$APP_PKG" ] || RENAME=(--rename-manifest-package "$APP_PKG")
GEN=$A/r-src; rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
# aapt v1: for a resource defined in several -S dirs the FIRST dir wins, so src/main/res overrides the AARs
# (AARs among themselves: alphabetical order of their file paths, not Gradle's dependency order)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" --min-sdk-version "$MIN_SDK" --target-sdk-version 29 \
  -J "$GEN" --extra-packages "$EXTRA" "${RENAME[@]}" --output-text-symbols "$A" \
  -F "$A/app-resources.ap_"
# compiled here, once, so kotlinc/javac never parse dozens of big R.java files
find "$GEN" -name R.java > "$A/r-sources.txt"
if [ -s "$A/unknown-attrs.txt" ]; then   # Styleable_android_lStar_api29stub -> Styleable_android_lStar
  xargs -r sed -i -E "s/_android_($(paste -sd'|' - < "$A/unknown-attrs.txt"))_api29stub\b/_android_\1/g" < "$A/r-sources.txt"
fi
if ! javac -nowarn -encoding UTF-8 --release 8 -d "$C" @"$A/r-sources.txt" > "$A/r-javac.log" 2>&1; then
  cat "$A/r-javac.log"; exit 1
fi
echo "$RES_SUM" > "$A/aapt.stamp"
echo "android-prep: aapt linked $(grep -c . "$A/R.txt") resources; R classes for $(wc -l < "$A/r-sources.txt") packages"
