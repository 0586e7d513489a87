#!/usr/bin/env bash
# Compiles src/main/res with aapt2 and links it into target/resources.apk, generating
# com.nhn.android.phrasebook.R. The ids are pinned (--stable-ids) to the numbers of the given
# src/main/java/com/nhn/android/phrasebookplus/R.java, so both R classes agree.
set -euo pipefail
cd "$(dirname "$0")/.."
fw=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target/aapt
mkdir -p "$out" target/generated-sources/r
awk '/public static final class /{t=$5} t=="styleable"{next} /public static final int [a-zA-Z_0-9]+ = [0-9]+;/{
  n=$5; v=$7; sub(/;/,"",v); printf "com.nhn.android.phrasebook:%s/%s = 0x%08x\n", t, n, v }' \
  src/main/java/com/nhn/android/phrasebookplus/R.java > "$out/stable-ids.txt"
zip="$out/res.$$.zip"
trap 'rm -f "$zip"' EXIT
aapt2 compile --dir src/main/res -o "$zip"
aapt2 link -I "$fw" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --stable-ids "$out/stable-ids.txt" --java target/generated-sources/r \
  -o target/resources.apk "$zip"
