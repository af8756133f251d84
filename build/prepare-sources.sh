#!/usr/bin/env bash
# Copies the sources that are in the build to target/src/java: src/main/java less the files that
# not-in-build.txt names (one path a line, from the repo root; '#' starts a comment).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/src/java
rm -rf "$out"; mkdir -p "$out"
cp -r src/main/java/. "$out"/
{ grep -v '^\s*\(#\|$\)' not-in-build.txt || true; } | while read -r f; do
  rm -f "$out/${f#src/main/java/}"
done
