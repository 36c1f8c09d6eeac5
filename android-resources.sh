#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and their
# res folders join the app's in one aapt run. It writes target/playesporte.ap_, the resource
# package that Robolectric loads, and the R classes of the library packages. The app's own R is
# the committed R.java, whose numbers res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
res=()
pkgs=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    values=$dir/res/values/values.xml
    if [ -f "$values" ]; then
        # aapt1 reads neither <id name=".."/> nor android:lStar, an attribute newer than its
        # framework.
        sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/"android:lStar"/d' "$values"
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx androidx.appcompat | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F playesporte.ap_ -J generated-sources/r \
    --custom-package androidx.appcompat --extra-packages "$extra"
# androidx.core reads the lStar index dropped above; it takes the index of its own lStar.
sed -i 's#^\(\s*public static \(final \)\?int ColorStateListItem_\)lStar\(\s*=\s*[0-9]*;\)#&\n\1android_lStar\3#' \
    generated-sources/r/androidx/core/R.java
