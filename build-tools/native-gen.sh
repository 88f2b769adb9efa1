#!/usr/bin/env bash
# Builds the native settings stand-in (stubs/native/ccstts.c) into target/native/libccstts.so.
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$BASE/target/native"
if [ ! -f "$BASE/target/native/libccstts.so" ] || [ "$BASE/stubs/native/ccstts.c" -nt "$BASE/target/native/libccstts.so" ]; then
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    "$BASE/stubs/native/ccstts.c" -o "$BASE/target/native/libccstts.so"
fi
