#!/usr/bin/env bash
# Builds the JNI glue of stubs/native (the stand-ins for the app's native libraries) against
# Debian's libSoundTouch and libmp3lame: stubs/native/NAME.c -> OUT/libNAME.so.
# Usage: build.sh OUT [JAVA_HOME]
set -euo pipefail
out=$1
jh=${2:-${JAVA_HOME:-}}
if [ ! -f "$jh/include/jni.h" ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
src=$(dirname "$0")
cc=${CC:-gcc}
flags=(-shared -fPIC -O2 -Wall -Wl,--no-undefined -I"$jh/include" -I"$jh/include/linux")
mkdir -p "$out"
"$cc" "${flags[@]}" -o "$out/libmp3recorder.so" "$src/mp3recorder.c" -lmp3lame
"$cc" "${flags[@]}" -o "$out/libsoundtouch.so" "$src/soundtouch.c" -lSoundTouchDll
"$cc" "${flags[@]}" -o "$out/libreverb.so" "$src/reverb.c" -lm
