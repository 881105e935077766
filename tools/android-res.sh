#!/usr/bin/env bash
# Links the app's resources with Debian's aapt and puts the AAR libraries on the class path.
# Run by Maven (generate-sources):  android-res.sh <basedir> <target dir> <app package>
#  - unpacks target/aars/main/*.aar; their classes.jar (and libs/*.jar) go into target/classes,
#    those of test-only AARs (in aars/test, not in aars/main) into target/test-classes;
#  - aapt links src/main/res (base) with every AAR's res/ (overlays) against framework-res.apk,
#    writing the app's R.java and target/resources.ap_;
#  - writes each library's R.java from its own R.txt with the final ids of target/R.txt;
#  - writes com/android/tools/test_config.properties, which Robolectric reads to find the manifest and resources.
set -euo pipefail
exec </dev/null
base=$1 target=$2 pkg=$3
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aars=$target/aars unpacked=$target/aars/unpacked gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes"

unjar() { # jar dir
  if unzip -Z1 "$1" | grep -q '^META-INF/'; then unzip -qo "$1" -x 'META-INF/*' -d "$2"; else unzip -qo "$1" -d "$2"; fi
}

overlays=()
for aar in "$aars"/main/*.aar "$aars"/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  scope=$(basename "$(dirname "$aar")")
  if [ "$scope" = test ]; then
    [ -f "$aars/main/$name.aar" ] && continue
    dest=$target/test-classes
  else
    dest=$target/classes
  fi
  dir=$unpacked/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$dest"
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unjar "$lib" "$dest"; done
  if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then overlays+=(-S "$dir/res"); fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${overlays[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" --custom-package "$pkg" --output-text-symbols "$target" -F "$target/resources.ap_"

# Library R classes: the symbols of each library's R.txt, with the ids aapt gave them.
for dir in "$unpacked"/*/; do
  [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ] || continue
  lib=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$lib" ] && [ "$lib" != "$pkg" ] || continue
  out=$gen/${lib//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$lib" -v out="$out" '
    FNR == NR { id[$2 " " $3] = $0; next }
    { key = $2 " " $3
      if (!(key in id)) { skipped++; next }
      line = id[key]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line)
      type = $2; if (!(type in seen)) { seen[type] = 1; order[++n] = type }
      body[type] = body[type] "    public static " ($1 == "int[]" ? "int[]" : "int") " " $3 " = " line ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg > out
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]] > out
      printf "}\n" > out
      if (skipped) printf "android-res.sh: %s: skipped %d R.txt symbols that no linked resource has\n", pkg, skipped > "/dev/stderr" }
  ' "$target/R.txt" "$dir/R.txt"
done

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
