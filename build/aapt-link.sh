#!/usr/bin/env bash
# Unpacks every AAR (target/aars), takes out its classes and links the app's res with theirs through
# Debian's aapt: R for the app and each library package, the resource apk and Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar" "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar"
for a in "$t"/aars/*.aar; do unzip -qo "$a" -d "$t/aar/$(basename "$a" .aar)"; done
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=() pkgs=()
for d in "$t"/aar/*/; do
  name=$(basename "$d")
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$t/aar-res/$name"
    find "$t/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
    find "$t/aar-res/$name" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # stripe-android: its Card (in every card token) reads its R; one style's parent is in stripe-3ds2, not used here
    case $name in stripe-android*) sed -i '/parent="BaseStripe3DS2Theme"/d' "$t/aar-res/$name/values/values.xml" ;; esac
    res_args+=(-S "$t/aar-res/$name")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.weldarel.examenescazador
PROPS
