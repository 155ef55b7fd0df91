#!/bin/sh
# Builds the stand-in for the native media engine (libnhmm_*.so) for the host JVM, and the zip
# the app downloads it as (client_file nhmm_4_4_x_zip), into target/:
#   target/lib/libnhmm_sf.so       what the app loads (System.loadLibrary("nhmm_sf") looks here
#                                  when java.library.path names target/lib)
#   target/lib/libnhmm_hw*.so      the same library under the names tried first on API 17-21
#   target/nhmm_4_4_x.zip          those files at the zip's root, as FFmpegDownloader unpacks them
#   target/lib/libmemchunk.so      Fresco's native memory chunks (memchunk/), for the image pipeline
#   target/lib/libbitmaps.so       Fresco's bitmap helpers (bitmaps/), for the image pipeline
#   target/lib/libgifimage.so      Fresco's GIF decoder (gifimage/), for animated GIFs
set -e
cd "$(dirname "$0")"
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
rm -rf target
mkdir -p target/lib
gcc -shared -fPIC -O2 -Wall -fvisibility=hidden \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/lib/libnhmm_sf.so src/*.c -lpthread
gcc -shared -fPIC -O2 -Wall -fvisibility=hidden \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/lib/libmemchunk.so memchunk/memchunk.c
gcc -shared -fPIC -O2 -Wall -fvisibility=hidden \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/lib/libbitmaps.so bitmaps/bitmaps.c
gcc -shared -fPIC -O2 -Wall -fvisibility=hidden \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o target/lib/libgifimage.so gifimage/gifimage.c
for api in 17 18 19 21; do
    cp target/lib/libnhmm_sf.so target/lib/libnhmm_hw$api.so
done
"$JAVA_HOME/bin/jar" --create --no-manifest --file target/nhmm_4_4_x.zip -C target/lib libnhmm_sf.so \
    -C target/lib libnhmm_hw17.so -C target/lib libnhmm_hw18.so -C target/lib libnhmm_hw19.so \
    -C target/lib libnhmm_hw21.so
