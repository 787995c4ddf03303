#!/usr/bin/env bash
# Builds the native engine stand-ins (this folder) with the machine's gcc for the machine it runs on,
# into target/native; the tests find them through -Djava.library.path=target/native.
set -euo pipefail
src="$(cd "$(dirname "$0")" && pwd)"
out="$src/../../target/native"
mkdir -p "$out"
# jni.h: from JAVA_HOME, else the running java's java.home, else the first JDK under /usr/lib/jvm
jh="${JAVA_HOME:-}"
[ -f "$jh/include/jni.h" ] || jh="$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')"
[ -f "$jh/include/jni.h" ] || jh="$(dirname "$(dirname "$(ls /usr/lib/jvm/*/include/jni.h | head -1)")")"
inc=(-I"$jh/include" -I"$jh/include/linux" -I"$src")
cflags=(-O2 -fPIC -shared -fvisibility=hidden -Wall -Wno-unused-parameter -std=gnu11)
newer() { local t="$1"; shift; [ ! -f "$t" ] && return 0; for f in "$@"; do [ "$f" -nt "$t" ] && return 0; done; return 1; }
if newer "$out/libhumanpose.so" "$src"/humanpose.[ch] "$src"/image.[ch]; then
  gcc "${cflags[@]}" "${inc[@]}" -Wl,-soname,libhumanpose.so -o "$out/libhumanpose.so" "$src/humanpose.c" "$src/image.c" -lm
fi
if newer "$out/libhumanposeapi.so" "$src"/humanposeapi.c "$src"/humanpose.h "$src"/image.[ch] "$out/libhumanpose.so"; then
  gcc "${cflags[@]}" "${inc[@]}" -DSTUB_WITH_JNI -o "$out/libhumanposeapi.so" "$src/humanposeapi.c" "$src/image.c" \
    -L"$out" -lhumanpose -Wl,-rpath,'$ORIGIN' -lm
fi
if newer "$out/libpelvenia_see_jni.so" "$src"/pelvenia_see_jni.c "$src"/image.[ch]; then
  gcc "${cflags[@]}" "${inc[@]}" -DSTUB_WITH_JNI -o "$out/libpelvenia_see_jni.so" "$src/pelvenia_see_jni.c" "$src/image.c" -lm
fi
