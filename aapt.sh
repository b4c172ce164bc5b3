#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aars, puts their classes on the class
# path and compiles src/main/res with their res/ through Debian's aapt into target/resources.ap_.
# The R.java aapt writes for com.example.asteroidminer (and androidx.fragment) is dropped: the
# committed ones are compiled.
set -euo pipefail
target=$1
base=$(dirname "$0")
gen=$target/generated-sources/r
rm -rf "$target/aar" "$gen" && mkdir -p "$target/aar" "$gen" "$target/classes" "$target/test-classes"
res_args=() packages=()
for scope in main test; do
  for aar in "$target/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$target/aar/$name" ] && continue
    unzip -q -o "$aar" -d "$target/aar/$name"
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    [ -f "$target/aar/$name/classes.jar" ] && unzip -q -o "$target/aar/$name/classes.jar" -d "$classes"
    [ "$scope" = main ] || continue
    if [ -d "$target/aar/$name/res" ]; then
      # aapt 1 wants <item type="id"> where aapt2 accepts <id>.
      find "$target/aar/$name/res" -path '*values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$target/aar/$name/res")
      pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$target/aar/$name/AndroidManifest.xml" | head -1)
      [ "$pkg" != androidx.fragment ] && packages+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$extra" -F "$target/resources.ap_"
rm -rf "$gen/com/example/asteroidminer" "$gen/androidx/fragment"
