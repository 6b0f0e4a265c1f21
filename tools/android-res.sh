#!/usr/bin/env bash
# Build tool: unpacks the AAR dependencies (classes into the class dirs, res for aapt), compiles
# the app's resources with Debian's aapt into R classes and a resources apk, and writes
# Robolectric's test config.
# Usage: android-res.sh <basedir> <target dir> <app package> <extra R package>...
set -euo pipefail
base=$1; target=$2; app=$3; shift 3
extra=("$@")
fw=/usr/share/android-framework-res/framework-res.apk
out=$target/android
rm -rf "$out/res" "$target/generated-sources/r"
mkdir -p "$out/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

fix_res() { # aapt1 cannot read some newer resource forms
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() { # unpack <aar> <class dir>; prints the package of an AAR with resources
  local aar=$1 classes=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  [ -f "$dir/unpacked" ] && [ -d "$classes/META-INF" ] && return 0
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_res "$dir/res"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >"$dir/package"
  fi
  touch "$dir/unpacked"
}

for aar in "$target"/aar/main/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$target/aar/main/$(basename "$aar")" ] && unpack "$aar" "$target/test-classes"
done

# The app's res, staged: aapt1 knows no navigation type, so graphs become xml resources.
res=$out/res
cp -r "$base/src/main/res" "$res"
if [ -d "$res/navigation" ]; then
  mkdir -p "$res/xml"
  mv "$res"/navigation/*.xml "$res/xml/"
  rmdir "$res/navigation"
fi
find "$res" -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#@navigation/#@xml/#g'
fix_res "$res"

args=(-S "$res")
packages=("${extra[@]}")
for dir in "$out"/aar/*/; do
  if [ -f "$dir/package" ]; then
    args+=(-S "$dir/res")
    packages+=("$(cat "$dir/package")")
  fi
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extras=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx "$app" | paste -sd:)

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" -I "$fw" -J "$target/generated-sources/r" --extra-packages "$extras" \
  -F "$out/resources.ap_"

navs=""
[ -d "$base/src/main/res/navigation" ] && navs=$(cd "$base/src/main/res/navigation" && ls *.xml | sed 's/\.xml$//')
find "$target/generated-sources/r" -name R.java | while read -r r; do
  if [ -n "$navs" ]; then
    body=$(for n in $navs; do printf '        public static final int %s = R.xml.%s;\n' "$n" "$n"; done)
    sed -i '$ d' "$r"
    printf '    public static final class navigation {\n%s\n    }\n}\n' "$body" >>"$r"
  fi
done
sum=$(find "$target/generated-sources/r" -name R.java | sort | xargs cat | md5sum)
if [ "$sum" != "$(cat "$out/r.sum" 2>/dev/null)" ] || [ ! -f "$target/classes/${app//.//}/R.class" ]; then
  find "$target/generated-sources/r" -name R.java -print0 | xargs -0 javac -nowarn --release 8 -d "$target/classes"
  echo "$sum" >"$out/r.sum"
fi

mkdir -p "$target/test-classes/com/android/tools"
cat >"$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(realpath "$out/resources.ap_")
android_merged_manifest=$(realpath "$base/src/main/AndroidManifest.xml")
android_custom_package=$app
EOF
