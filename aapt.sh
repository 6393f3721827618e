#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put the
# AARs in target/aar: unpack them, add their classes to target/classes, run Debian's aapt 1 over
# app + AAR resources (R classes + target/resources.ap_), write Robolectric's test_config.
set -e
cd target
for a in aar/*.aar; do mkdir -p "${a%.aar}"; (cd "${a%.aar}" && jar xf "../${a#aar/}"); done
mkdir -p classes r test-classes/com/android/tools
for j in aar/*/classes.jar aar/*/libs/*.jar; do [ ! -f "$j" ] || (cd classes && jar xf "../$j"); done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd:)
# Debian's framework-res (API 29) lacks this API 33 attribute: the linked copy drops it, Robolectric gets the whole manifest
sed 's/ android:enableOnBackInvokedCallback="[^"]*"//' ../src/main/AndroidManifest.xml > AndroidManifest.xml
# support-compat's res are a subset of androidx.core's; aapt 1 rejects enum attrs defined twice
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S ../src/main/res \
  $(ls -d aar/*/res | grep -v support-compat | sed 's/^/-S /') -I /usr/share/android-framework-res/framework-res.apk \
  -J r --custom-package com.bradero.gdpr --extra-packages "$pkgs" -F resources.ap_
javac -nowarn -d classes $(find r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" \
  "${PWD%/target}/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
