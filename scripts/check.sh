#!/usr/bin/env bash
# Whole-tree compile check for development: compiles every source (excluded or not) with its own R.java
# into a private folder, so it can run beside Maven. Prints javac's errors; `check.sh PATTERN` keeps only
# the errors of files whose path matches PATTERN. Needs one `mvn generate-sources` run first.
set -uo pipefail
cd "$(dirname "$0")/.."
out=$(mktemp -d)
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
cp=$( (tr ':' '\n' < target/cp.txt | grep -v '\.aar$'; ls target/aar-x/*/classes.jar target/aar-x/*/libs/*.jar 2>/dev/null) | paste -sd:)
res_args=(); for d in target/aar-x/*/res; do [ -n "$(ls -A "$d")" ] && res_args+=(-S "$d"); done
packages=$(for m in target/aar-x/*/AndroidManifest.xml; do sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1; done | paste -sd:)
mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J "$out/r" >&2 || { rm -rf "$out"; exit 2; }
find src/main/java stubs "$out/r" -name '*.java' > "$out/files" 2>/dev/null
javac -XDshould-stop.ifError=FLOW -XDshould-stop.ifNoError=FLOW -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -proc:none -cp "$cp" -d "$out/classes" @"$out/files" > "$out/log" 2>&1
rc=$?
if [ $# -gt 0 ]; then
  awk -v pat="$1" '/^[^ ].*\.java:[0-9]+: error:/ {keep = ($0 ~ pat)} /^[0-9]+ errors?$/ {next} keep' "$out/log"
  grep -cE "^[^ ].*($1).*\.java:[0-9]+: error:" "$out/log" | sed 's/$/ errors in matching files/'
else
  cat "$out/log"
fi
rm -rf "$out"
exit $rc
