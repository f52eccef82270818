#!/usr/bin/env bash
# Development aid: prints the largest set of sources (src/main/java, stubs) that compiles as a whole,
# by dropping files with errors until javac passes. Uses a fresh R.java, like check.sh.
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
cp=$( (tr ':' '\n' < target/cp.txt | grep -v '\.aar$'; ls target/aar-x/*/classes.jar target/aar-x/*/libs/*.jar 2>/dev/null) | paste -sd:)
res_args=(); for d in target/aar-x/*/res; do [ -n "$(ls -A "$d")" ] && res_args+=(-S "$d"); done
packages=$(for m in target/aar-x/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | paste -sd:)
mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -J "$out/r" >&2 || exit 2
find src/main/java stubs -name '*.java' | sort > "$out/in"
find "$out/r" -name '*.java' > "$out/r.txt"
for i in $(seq 1 40); do
  rm -rf "$out/cl"
  cat "$out/in" "$out/r.txt" > "$out/all"
  javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -cp "$cp" -d "$out/cl" @"$out/all" > "$out/log" 2>&1 && break
  grep -oP '^[^ ]+\.java(?=:[0-9]+: error)' "$out/log" | sort -u > "$out/bad"
  [ -s "$out/bad" ] || { cat "$out/log" >&2; break; }
  grep -vxF -f "$out/bad" "$out/in" > "$out/in2"; mv "$out/in2" "$out/in"
done
cat "$out/in"
rm -rf "$out"
