#!/usr/bin/env bash
# Builds the native stand-ins (stubs/native/*.c) with gcc into shared libraries that
# System.loadLibrary finds through -Djava.library.path: NAME.c -> libNAME.so
# usage: native.sh SRC_DIR OUT_DIR
set -euo pipefail
src=$1; out=$2
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
for c in "$src"/*.c; do
  [ -e "$c" ] || continue
  lib=$out/lib$(basename "$c" .c).so
  if [ ! -e "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$c"
  fi
done
