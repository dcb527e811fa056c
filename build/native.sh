#!/usr/bin/env bash
# Builds the stand-in of the antivirus engine's native libraries (stubs/native) for this machine,
# Arm or x86, into target/native, where the tests' java.library.path points. $1: the JDK (headers).
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/native
gcc -shared -fPIC -Wl,-soname,libsavi.so -o target/native/libsavi.so stubs/native/savi.c
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -o target/native/libsavijni.so stubs/native/savijni.c \
  -Ltarget/native -lsavi -Wl,-rpath,'$ORIGIN'
