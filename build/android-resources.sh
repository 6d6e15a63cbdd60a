#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
#  - unpacks each resolved AAR (classes into target/classes, res/ and R.txt into target/aar/);
#  - rewrites aapt2-only syntax in the AARs' res to what Debian's aapt (v1) reads;
#  - runs aapt: com.mitanix.dx.R, a slim R per library package, and target/android/resources.ap_;
#  - writes Robolectric's test_config.properties.
# Usage: android-resources.sh <basedir> <target dir> <package>
set -euo pipefail
base=$1; target=$2; pkg=$3
framework=/usr/share/android-framework-res/framework-res.apk

# AARs: unpack once per change of the resolved list.
aars=$target/aar-files.txt; stamp=$target/aar/.list
if ! cmp -s "$aars" "$stamp" 2>/dev/null; then
  rm -rf "$target/aar" "$target/classes"; mkdir -p "$target/aar" "$target/classes"
  tr ':' '\n' < "$aars" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || true
        unzip -qo "$jar" "META-INF/*.kotlin_module" -d "$target/classes" 2>/dev/null || true; }
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]+" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  done
  cp "$aars" "$stamp"
fi

# aapt: the app's res first (it overrides the libraries), then each AAR's res in resolution order.
resargs=(-S "$base/src/main/res")
libs=()
while read -r aar || [ -n "$aar" ]; do
  [ -n "$aar" ] || continue
  dir=$target/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
  libs+=("$dir")
done < <(tr ':' '\n' < "$aars")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rdir=$target/generated-sources/r
rm -rf "$rdir"; mkdir -p "$rdir" "$target/android"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resargs[@]}" "${assets[@]}" \
  -I "$framework" -J "$rdir" --output-text-symbols "$target/android" \
  -F "$target/android/resources.ap_"

# A slim R per library package: only that library's symbols, with the merged table's values.
for dir in "${libs[@]}"; do
  [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ] || continue
  lib=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] || continue
  out=$rdir/${lib//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$lib" '
    FNR == NR { key = $2 " " $3; want[key] = 1; next }
    { key = $2 " " $3
      if (!(key in want)) next
      type = $2; name = $3
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if ($1 == "int[]") { gsub(/[{}]/, "", v); line = "public static final int[] " name " = { " v " };" }
      else line = "public static final int " name " = " v ";"
      body[type] = body[type] "    " line "\n"; types[type] = 1 }
    END { print "package " pkg ";\npublic final class R {"
          for (t in types) printf "  public static final class %s {\n%s  }\n", t, body[t]
          print "}" }' "$dir/R.txt" "$target/android/R.txt" > "$out"
done

# Robolectric reads these three keys to load the merged manifest and the packaged resources.
cfg=$target/generated-test-resources/android/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=$pkg
EOF
