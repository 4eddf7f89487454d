#!/usr/bin/env bash
# The two Android build steps Maven has no plugin for; called by exec-maven-plugin.
set -euo pipefail
cmd=$1; shift
case "$cmd" in
unpack-aars) # <file listing the *.aar paths> <explode dir> <classes dir>: explode each AAR, merge classes.jar + libs/*.jar
  list=$1 aars=$2 classes=$3
  rm -rf "$aars" "$classes"; mkdir -p "$aars" "$classes"
  i=0
  for f in $(tr ':' ' ' < "$list"); do   # one dir per AAR, numbered in POM order (= overlay order)
    i=$((i + 1)); d=$aars/$(printf %03d $i)-$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$classes"; fi
    done
  done
  rm -f "$classes"/META-INF/MANIFEST.MF "$classes"/module-info.class ;;
sources) # <list of files left out> <staged source dir> <source roots...>: one source tree, less the listed files
  list=$1 out=$2; shift 2
  rm -rf "$out"; mkdir -p "$out"
  for r in "$@"; do if [ -d "$r" ]; then cp -al "$r"/. "$out"/; fi; done
  if [ -f "$list" ]; then
    grep -v '^\s*\(#\|$\)' "$list" | sed 's#^src/main/java/##' | while read -r f; do rm -f "$out/$f"; done
  fi ;;
resources) # <dir of exploded AARs> <android.jar with resources.arsc> <AndroidManifest.xml> <res dir> <namespace> <target dir> <more R packages, colon-separated>
  aars=$1 android_jar=$2 manifest=$3 res=$4 ns=$5 out=$6 extra=${7:-}
  command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install -y aapt" >&2; exit 1; }
  flat=$out/aapt2; gen=$out/generated-sources/r
  rm -rf "$flat" "$gen"; mkdir -p "$flat" "$gen" "$out/test-classes/com/android/tools"
  # the manifest must carry the package for aapt2 and Robolectric
  if grep -q '[[:space:]]package="' "$manifest"; then cp "$manifest" "$out/AndroidManifest.xml"
  else sed "0,/<manifest/s//<manifest package=\"$ns\"/" "$manifest" > "$out/AndroidManifest.xml"; fi
  # the <activity> elements of the AARs' manifests (e.g. ui-test-manifest's ComponentActivity, which
  # createComposeRule() launches) join the app's: a partial manifest merge, enough for Robolectric
  ACTS=$(for d in "$aars"/*/; do perl -0777 -ne 'print "$1\n" while /(<activity\s[^>]*?\/>|<activity\s[^>]*>.*?<\/activity>)/sg' "$d/AndroidManifest.xml"; done) \
    perl -0777 -i -pe 's#</application>#$ENV{ACTS}\n</application>#' "$out/AndroidManifest.xml"
  link=() pkgs=()
  for d in "$aars"/*/; do
    n=$(basename "$d")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o "$flat/$n.zip"; link+=(-R "$flat/$n.zip"); fi
    [ -d "$d/assets" ] && link+=(-A "$d/assets")
    [ -s "$d/R.txt" ] && pkgs+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  done
  # the app's resources go last as an overlay, so they override the libraries' (as with Gradle)
  [ -d "$res" ] && { aapt2 compile --dir "$res" -o "$flat/app.zip"; link+=(-R "$flat/app.zip"); }
  [ -d "$(dirname "$manifest")/assets" ] && link=(-A "$(dirname "$manifest")/assets" "${link[@]}")
  aapt2 link -I "$android_jar" --manifest "$out/AndroidManifest.xml" -o "$out/resources.ap_" --java "$gen" \
    --auto-add-overlay --extra-packages "$(printf '%s\n' "${pkgs[@]}" ${extra//:/ } | sort -u | paste -sd:)" "${link[@]}" 2>&1 \
    | { grep -v 'chunk type' || true; }
  [ -f "$out/resources.ap_" ] || { echo "aapt2 link failed" >&2; exit 1; }
  pkg=$(grep -o '[[:space:]]package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$out/resources.ap_" "$out/AndroidManifest.xml" "$pkg" > "$out/test-classes/com/android/tools/test_config.properties" ;;
*) echo "usage: android.sh unpack-aars|sources|resources ..." >&2; exit 2 ;;
esac
