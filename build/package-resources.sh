#!/usr/bin/env bash
# Packages src/main/res into target/resources.ap_ with the resource ids of the committed R.java.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
R_JAVA=src/main/java/com/evsarel/merchants/R.java
mkdir -p target/r target/public/values
aapt package -f -M "$MANIFEST" -S src/main/res -I "$FRAMEWORK" -J target/r
# names that the resources define, as "type name"
awk '/public static final class/ {type=$5} /public static final int / {sub(/=.*/, "", $5); print type, $5}' \
	"$(find target/r -name R.java)" | sort -u > target/r/names
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk 'NR == FNR {defined[$1 " " $2] = 1; next}
		/public static final class/ {type = $5}
		/public static final int / {
			name = $5; sub(/=.*/, "", name); id = $NF; sub(/;.*/, "", id)
			if (type == "styleable" || !((type " " name) in defined)) next
			if (type == "id") printf "\t<item type=\"id\" name=\"%s\"/>\n", name
			printf "\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, name, id
		}' target/r/names "$R_JAVA"
	echo '</resources>'
} > target/public/values/public.xml
aapt package -f -M "$MANIFEST" --auto-add-overlay -S target/public -S src/main/res -I "$FRAMEWORK" -F target/resources.ap_
