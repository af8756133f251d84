#!/usr/bin/env bash
# Links the app's resources with the AARs' (unpacked by android-libs) using Debian's aapt2 against Debian's
# framework-res.apk. Writes the R classes to target/generated-sources/r, the resources APK to
# target/res/resources.ap_ and the file that tells Robolectric where they are.
# The R classes given in the sources (com.lenovo.api.stylusdraw.R, androidx.cardview.R) are not generated:
# their numbers are pinned with --stable-ids.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
aars=android-libs/target/aars
out=target/res
rm -rf "$out/app" target/generated-sources/r; mkdir -p "$out/flat" "$out/app" target/generated-sources/r
given="com.lenovo.api.stylusdraw androidx.cardview"
# resources of the libraries; the support library is there for its classes only
res=() packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ "$name" = support-compat ] && continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [[ " $given " != *" $pkg "* ]] && packages+=("$pkg")
  [ -d "$dir/res" ] || continue
  flat="$out/flat/$name.zip"
  [ "$flat" -nt "$dir/.done" ] || aapt2 compile --dir "$dir/res" -o "$flat"
  res+=(-R "$flat")
done
if [ -d src/main/res ]; then
  aapt2 compile --dir src/main/res -o "$out/app/res.zip"
  res+=(-R "$out/app/res.zip")
fi
packages+=(com.syteza.notes.main com.syteza.notes.settings com.syteza.notes.share com.syteza.notes.sync
  com.syteza.notes.levoice com.lenovo.lasf zui.platform)
# the numbers of the given R classes
python3 - src/main/java/com/lenovo/api/stylusdraw/R.java src/main/java/androidx/cardview/R.java > "$out/stable-ids.txt" <<'PY'
import re, sys
for path in sys.argv[1:]:
    kind = None
    for line in open(path):
        m = re.search(r'class (\w+)\s*\{', line)
        if m:
            kind = m.group(1)
        m = re.search(r'int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
        if m and kind not in (None, 'R', 'styleable'):
            name = m.group(1).replace('_', '.') if kind == 'style' else m.group(1)
            print('com.syteza.notes:%s/%s = 0x%08x' % (kind, name, int(m.group(2), 0)))
PY
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${res[@]}" \
  --stable-ids "$out/stable-ids.txt" --java target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$out/resources.ap_"
mkdir -p target/generated-test-resources/com/android/tools
cat > target/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.syteza.notes
PROPS
