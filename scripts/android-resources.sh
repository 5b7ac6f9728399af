#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#  1. installs Debian's aapt + android-framework-res if missing (needs root; clean machine)
#  2. unpacks each AAR copied by maven-dependency-plugin:copy-dependencies
#       main AARs  -> target/aar/<groupId>.<artifactId>/ ; classes.jar extracted into target/classes
#       test AARs  -> target/aar-test/... ; classes.jar extracted into target/aar-test-classes
#  3. runs aapt: R.java for the app (com.peldario.base.core) + every library package that has an R.txt,
#     and the resources apk Robolectric loads (android_resource_apk in test_config.properties).
# usage: android-resources.sh BUILD_DIR MANIFEST APP_RES ASSETS MIN_SDK TARGET_SDK [PRIORITY_LIB...]
set -euo pipefail
build=$1 manifest=$2 app_res=$3 assets=$4 min_sdk=$5 target_sdk=$6; shift 6
framework=/usr/share/android-framework-res/framework-res.apk
log() { echo "[android-resources] $*" >&2; }

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$framework" ]; then
	log "installing Debian packages aapt android-framework-res"
	export DEBIAN_FRONTEND=noninteractive
	apt-get install -y -q aapt android-framework-res >/dev/null 2>&1 \
		|| { apt-get update -q >/dev/null && apt-get install -y -q aapt android-framework-res >/dev/null; }
fi

unpack() { # $1 dir of .aar files, $2 unpack root, $3 where classes.jar contents go
	local f name
	mkdir -p "$2" "$3"
	for f in "$1"/*.aar; do
		[ -e "$f" ] || continue
		name=$(basename "$f" .aar)
		if [ ! -d "$2/$name" ] || [ "$f" -nt "$2/$name" ]; then
			rm -rf "$2/$name"; mkdir -p "$2/$name"
			(cd "$2/$name" && jar xf "$f")
		fi
		if [ -s "$2/$name/classes.jar" ]; then (cd "$3" && jar xf "$2/$name/classes.jar" && rm -rf META-INF); fi
	done
}
unpack "$build/aar-files" "$build/aar" "$build/classes"
unpack "$build/aar-test-files" "$build/aar-test" "$build/aar-test-classes"

# library res dirs in priority order, and the packages that need an R class
ordered=()
for p in "$@"; do [ -d "$build/aar/$p" ] && ordered+=("$build/aar/$p"); done
for d in "$build"/aar/*/; do
	d=${d%/}
	case " ${ordered[*]-} " in *" $d "*) ;; *) ordered+=("$d");; esac
done
res_args=() pkgs=()
for d in "${ordered[@]}"; do
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
	if [ -s "$d/R.txt" ]; then
		p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
		case " ${pkgs[*]-} " in *" $p "*) ;; *) pkgs+=("$p");; esac
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

gen="$build/generated-sources/aapt"
rm -rf "$gen"; mkdir -p "$gen"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors
	-M "$manifest" -S "$app_res" "${res_args[@]}" -A "$assets"
	-I "$framework"
	--min-sdk-version "$min_sdk" --target-sdk-version "$target_sdk"
	--custom-package com.peldario.base.core
	--extra-packages "$extra"
	-J "$gen" -F "$build/resources.ap_")
log "${cmd[*]}"
"${cmd[@]}"
