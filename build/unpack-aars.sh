#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to TARGET/aar-files into TARGET/aars/NAME (res/ and the manifest, for
# build/resources.sh) and merges its classes.jar and libs/*.jar into TARGET/classes, the android-libs jar.
set -euo pipefail
target=$1
mkdir -p "$target/aars" "$target/classes"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  [ "$dir/.done" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
  done
  touch "$dir/.done"
done
# keep the *.kotlin_module files: Kotlin finds the libraries' top-level functions (lifecycleScope, …) through them
[ ! -d "$target/classes/META-INF" ] || find "$target/classes/META-INF" -type f ! -name "*.kotlin_module" -delete
