#!/usr/bin/env bash
# Unpacks the aars that maven-dependency-plugin copied to target/aars, puts their classes on the
# class paths, makes their res/ acceptable to Debian's aapt v1, and runs aapt to generate R
# (target/generated-sources/r) and the resource apk that Robolectric reads.
set -euo pipefail
FRAMEWORK_RES="${1:-/usr/share/android-framework-res/framework-res.apk}"
cd "$(dirname "$0")/.."
mkdir -p "${2:-target}"; T="$(cd "${2:-target}" && pwd)"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # $1 = aar dir, $2 = classes dir
  for aar in "$T"/aars/"$1"/*.aar; do
    [ -e "$aar" ] || continue
    if [ "$1" = test ] && [ -e "$T/aars/main/$(basename "$aar")" ]; then continue; fi
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

RES=(); PKGS=()
for d in "$T"/aar/*; do
  [ -d "$d/res" ] || continue
  res="$d/res"
  find "$res" -maxdepth 1 -type d -regex '.*-v3[0-9].*' -exec rm -rf {} +
  find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find "$res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  RES+=(-S "$res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  -S src/main/res "${RES[@]}" --extra-packages "$EXTRA" \
  $( [ -d src/main/assets ] && echo -A src/main/assets) -J "$T/generated-sources/r" -F "$T/resources.ap_" 2>&1 | { grep -v 'nothing matches overlay' || true; }
test "${PIPESTATUS[0]}" -eq 0

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=garvaRio.GlatTube
PROPS
