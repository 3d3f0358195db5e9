#!/usr/bin/env bash
# Builds the app's resources the way the Android build would, for the Robolectric host:
# unpacks the support library AARs (classes onto the class path, res/ for aapt), runs Debian's aapt
# to make R.java and the binary resource table, and writes the test_config.properties that tells
# Robolectric where the manifest and resources are. Called by Maven (pom.xml) in generate-sources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

# unpack <aar dir> <classes dir>: expands each AAR's jars into the classes dir, echoes res dirs and packages
unpack() {
	for aar in "$1"/*.aar; do
		[ -e "$aar" ] || continue
		local dir=$target/aar/$(basename "$aar" .aar)
		rm -rf "$dir"; mkdir -p "$dir"
		(cd "$dir" && unzip -qo "$aar")
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && (cd "$2" && unzip -qo "$jar" -x 'META-INF/*')
		done
		if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
			echo "res $dir/res"
			echo "pkg $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
		fi
	done
}

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
libs=$(unpack "$target/aars" "$target/classes")
unpack "$target/test-aars" "$target/test-classes" >/dev/null

args=(-S "$base/src/main/res")
pkgs=""
while read -r kind value; do
	case $kind in
		res) args+=(-S "$value") ;;
		pkg) pkgs="$pkgs${pkgs:+:}$value" ;;
	esac
done <<< "$libs"
[ -n "$pkgs" ] && args+=(--extra-packages "$pkgs")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
	-I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galsanix.lovebama
PROPS
