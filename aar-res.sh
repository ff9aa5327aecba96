#!/usr/bin/env bash
# Run by Maven: unpacks the AARs of target/aars (classes into target/classes, test ones into
# target/test-classes) and links all resources with aapt: R for every package, and the apk
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes $t/tmp
pkgs=net.elrenix.core:com.nex3z.flowlayout:androidx.legacy.v4
res=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  unzip -qo "$a" -d "$d"
  out=$t/classes
  case $n in monitor-*|espresso-*) out=$t/test-classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  if [ -d "$d/res" ]; then
    # This aapt rejects a format given to an android: attribute inside a styleable.
    find "$d/res" -name 'values*.xml' -exec sed -i -E 's/<attr format="[a-z|]+" name="(android:[A-Za-z]+)"/<attr name="\1"/g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs=$pkgs:$p
done
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/r --extra-packages "$pkgs" -F $t/resources.ap_
# R.java is mostly comments; without them javac needs a third less time and memory.
find $t/r -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +
javac -nowarn -encoding UTF-8 --release 17 -d $t/classes $(find $t/r -name R.java)
