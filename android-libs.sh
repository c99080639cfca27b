#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after the AARs are copied to target/aar:
# puts each AAR's classes on the class path (target/classes), then packages the manifest,
# resources and assets with aapt into the resource APK that Robolectric reads, and compiles
# the libraries' R classes. The app's own R.java is the committed one.
set -euo pipefail
cd "$(dirname "$0")"
out=target
res=(-S src/main/res) packages=()
for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$out/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
rm -rf "$out/r" && mkdir -p "$out/r"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.apk" \
  -m -J "$out/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -r "$out/r/zenrilia"
find "$out/r" -name R.java -print0 | xargs -0 javac -nowarn --release 11 -d "$out/classes"
