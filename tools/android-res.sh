#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR that
# copy-dependencies left in target/aar on the class path (target/classes), makes the
# library resources readable for Debian's aapt 1, runs aapt to make R for the app and
# every library package plus the resource APK, and writes the test config Robolectric reads.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
t="$base/target"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name="$(basename "$aar" .aar)"
  d="$t/aar-res/$name"
  if [ ! -e "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; done
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p="$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
pkgs+=(com.navercorp.nid.login)
extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
# The build type ($1): a debug build's app is debuggable, as Android's own tools mark it; a release one is not.
build_type="${1:-debug}"
manifest="$base/src/main/AndroidManifest.xml"
if [ "$build_type" = debug ]; then
  manifest="$t/AndroidManifest.xml"
  sed 's#<application#<application android:debuggable="true"#' "$base/src/main/AndroidManifest.xml" > "$manifest"
fi
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -0 enc \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
# (-0 enc: the pose models stay uncompressed, as HumanPoseEngine maps them through assets.openFd.)
# BuildConfig for each package that reads it, from the one build type setting.
for p in com.galredor.edu4k com.navercorp.nid com.navercorp.nid.base.network; do
  d="$t/generated-sources/r/${p//.//}"; mkdir -p "$d"
  cat > "$d/BuildConfig.java" <<J
package $p;

public final class BuildConfig {
  public static final String BUILD_TYPE = "$build_type";
}
J
done
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$manifest
android_custom_package=com.galredor.edu4k
P
# The stand-in servers' TLS key, made once per build folder (no fixed key in git), for every name in tools/stub-hosts.
if [ ! -f "$t/stub.p12" ]; then
  san="$(tr ' ' '\n' < "$base/tools/stub-hosts" | grep -v '^127' | grep . | sed 's/^/DNS:/' | paste -sd, -)"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore "$t/stub.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass >/dev/null 2>&1
fi
