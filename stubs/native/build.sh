#!/bin/bash
# Builds the native stand-in libraries (stubs/native/*.c) into target/native/.
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cflags=(-O2 -shared -fPIC -Wall -I"$jdk/include" -I"$jdk/include/linux")
out=target/native
mkdir -p "$out"
build() { # <name> <source> <libs...>
  local so="$out/lib$1.so" src="stubs/native/$2"; shift 2
  [ "$so" -nt "$src" ] || gcc "${cflags[@]}" -o "$so" "$src" "$@"
}
build h26xcoder h26xcoder.c $(pkg-config --cflags --libs libavcodec libavutil) -lyuv
build yuvutil yuvutil.c -lyuv
build amr-codec amrcodec.c -lopencore-amrnb
