#!/usr/bin/env bash
# Maven の generate-sources から呼ばれる: AAR を展開し、Debian の aapt で R.java と resources.apk を作る。
#   $1 = target ディレクトリ (copy-dependencies が AAR を $1/aars に置いている)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
ex=$target/aar-extracted
rm -rf "$ex" && mkdir -p "$ex" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=() pkgs=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$ex/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  # AAR のクラスをクラスパスへ
  if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian の aapt (API 29) が読めない書き方を直す
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.apk" \
  --extra-packages "$extra"

# Robolectric はこの apk からマニフェスト・リソース・アセットを読む
echo "android_resource_apk=$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
