#!/usr/bin/env bash
# Builds each stand-in native library here (NAME.c -> libNAME.so) into the folder given, for the
# tests' java.library.path. Usage: build.sh JAVA_HOME OUT_DIR
set -euo pipefail
java_home=$1 out=$2
mkdir -p "$out"
for c in "$(dirname "$0")"/*.c; do
  so="$out/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$so" "$c"
done
