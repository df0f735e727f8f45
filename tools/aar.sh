#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied under TARGET/aar on the class paths (main ones in
# TARGET/classes, test-only ones in TARGET/test-classes), then packages the app's resources and
# assets with theirs through aapt, which writes R for the app and for each library with resources.
set -e
target=$1
res=()
packages=()
for aar in $(find "$target/aar" -name '*.aar' | sort); do
  dir="$target/aar-unpacked/${aar#"$target/aar/"}"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  classes="$target/classes"
  case "$aar" in "$target/aar/test/"*) classes="$target/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -0 jpg \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
