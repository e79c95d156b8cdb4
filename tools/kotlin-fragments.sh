#!/usr/bin/env bash
# Writes a kotlinc @argfile that compiles "common" sources (with `expect`
# declarations) and "android" sources (with the `actual`s) in ONE module.
# K2 needs -Xmulti-platform plus fragments, and every Kotlin source file listed in a
# fragment (directories are not accepted; a .kt file in no fragment is an error).
# Arguments may be directories or single .kt files; a file already given to the
# common fragment is left out of the android one.
# usage: kotlin-fragments.sh <out argfile> <common dir|file>... -- <android dir|file>...
set -euo pipefail
out=$1; shift
srcs=(); frag=common; declare -A seen
for d in "$@"; do
  if [ "$d" = -- ]; then frag=android; continue; fi
  while IFS= read -r -d '' f; do
    [ -n "${seen[$f]:-}" ] && continue
    seen[$f]=1; srcs+=("$frag:$f")
  done < <(find "$d" -name '*.kt' -print0 2>/dev/null | sort -z)
done
mkdir -p "$(dirname "$out")"
{
  echo "-Xmulti-platform"
  echo "-Xexpect-actual-classes"
  echo "-Xfragments=common,android"
  echo "-Xfragment-refines=android:common"
  (IFS=,; echo "-Xfragment-sources=${srcs[*]}")
} > "$out"
