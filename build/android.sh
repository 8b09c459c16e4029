#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res into aapt) and runs Debian's aapt,
# which writes R for the app and for each library package. Called by the pom with the target dir.
set -euo pipefail
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt" "$T/aar/unpacked"
RES=(); PKGS=()
unpack() { # aar, classes dir
  local d="$T/aar/unpacked/$(basename "$1" .aar)"
  rm -rf "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do # exit 11: the jar holds nothing but META-INF
    [ -f "$j" ] && { unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  # androidx res clashes with support 28 res in aapt; its classes need no R of their own here
  case "$(basename "$1")" in androidx.*) return;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in "$T"/aar/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$T/test-classes"; done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${RES[@]}" -J "$T/generated-sources/aapt" \
  ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
