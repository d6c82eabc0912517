#!/usr/bin/env bash
# Build step run by Maven (initialize), after maven-dependency-plugin has copied each AAR to
# <target>/aar/<name>.aar: unpacks it into <target>/aar/<name> (its classes.jar is a system
# dependency of the pom), then packages src/main/res (and src/main/assets) with the AARs' resources
# through Debian's aapt into <target>/resources.ap_. The R classes aapt writes for the AARs'
# packages go into the staged sources; its copy of the manifest package's R does not: the project
# holds its own R classes.
set -euo pipefail
target=$1 staged=$2
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  # An AAR without classes (a Kotlin multiplatform root) still gets the jar the pom names.
  [ -f "$dir/classes.jar" ] || (cd "$dir" && jar cfM classes.jar AndroidManifest.xml)
  if [ -d "$dir/res" ]; then
    # aapt 1 reads neither <id name="x"/> nor android:lStar (newer than Debian's framework-res).
    find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d'
  fi
done
args=() packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
[ -d src/main/assets ] && args+=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
gen=$target/generated-r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
manifest_r=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1 | tr . /)/R.java
rm -f "$gen/$manifest_r"
cp -r "$gen"/. "$staged"/
