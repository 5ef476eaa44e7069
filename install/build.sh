#!/bin/sh
# Lays out the installation folder in $1 (default target/install): the files under install/ plus
# the DTDs, word lists and jQuery files Debian packages serve (w3c-sgml-lib, wamerican, wbritish,
# wfrench, witalian, wspanish, wngerman, libjs-jquery, libjs-jquery-ui).
# Given the program's class path as $2, DTDParser then turns every dtds/**/*.dtd into its
# .dtd.object.
set -e
SRC=$(cd "$(dirname "$0")" && pwd)
OUT=${1:-$SRC/../target/install}
W3C=/usr/share/xml/w3c-sgml-lib/schema/dtd
JS=/usr/share/javascript

rm -rf "$OUT"
mkdir -p "$OUT"
(cd "$SRC" && tar cf - --exclude=build.sh --exclude=dtdflat.pl --exclude='*.dtd' --exclude='*.mod' .) | (cd "$OUT" && tar xf -)
D="$OUT/dtds"
# where the modules and entity sets the DTDs name are found
MODS="$W3C/REC-xhtml-modularization-20100729 $W3C/REC-html401-19991224 $W3C/IETF $W3C/CR-wai-aria-20110118
	$W3C/NOTE-xhtml-role-20101216 $W3C/REC-rdfa-syntax-20081014 $W3C/WD-xhtml-rdfa-20120131
	$W3C/REC-xhtml-basic-20101123 $W3C/REC-xhtml11-20101123 $W3C/WD-rdfa-in-html-20110525 $SRC/dtds/5 $D/5"

# HTML5 character entities, one code point each, as <!ENTITY name "&#NNN;">
perl -ne 'printf "<!ENTITY %s \"&#%d;\">\n", $1, hex $2 if /^<!ENTITY\s+(\w+)\s+"&#x([0-9A-F]+);"/i && hex($2) <= 65533;
	printf "<!ENTITY %s \"&#%d;\">\n", $1, $2 if /^<!ENTITY\s+(\w+)\s+"&#38;#(\d+);"/' \
	$W3C/REC-xml-entity-names-20100401/htmlmathml-f.ent > "$D/5/HTML5Ent.ent"

# each DTD, written flat into its folder: folder, then source files
flat() { dest=$D/$1; shift; for f; do perl "$SRC/dtdflat.pl" "$f" $MODS > "$dest/${f##*/}"; done; }
flat 2.0 $W3C/IETF/html.dtd
flat 3.2 $W3C/REC-html32-19970114/HTML32.dtd
flat 4.0 $W3C/REC-html40-19980424/*.dtd
flat 4.01 $W3C/REC-html401-19991224/*.dtd
flat ISO $W3C/ISO-HTML/15445.dtd
flat 1.0 $W3C/REC-xhtml1-20020801/*.dtd
flat 1.1 $W3C/REC-xhtml11-20101123/xhtml11.dtd
flat b1.0 $W3C/REC-xhtml-basic-20001219/xhtml-basic10.dtd
flat b1.1 $W3C/REC-xhtml-basic-20101123/xhtml-basic11.dtd
flat p1.0 $W3C/REC-xhtml-print-20101123/xhtml-print10.dtd
flat a11 $W3C/CR-wai-aria-20110118/xhtml-aria-1.dtd
flat a4 $W3C/CR-wai-aria-20110118/html4-aria-1.dtd
flat r1.0 $W3C/REC-rdfa-syntax-20081014/xhtml-rdfa-1.dtd
flat r1.1 $W3C/WD-xhtml-rdfa-20120131/xhtml-rdfa-2.dtd
flat r11h4 $W3C/WD-rdfa-in-html-20110525/html401-rdfa11-1.dtd
for f in "$SRC"/dtds/*/*.dtd; do [ -f "$f" ] || continue; d=${f%/*}; flat "${d##*/}" "$f"; done

mkdir -p "$OUT/dics"
for p in en-us:american-english en-gb:british-english fr:french it:italian es:spanish de:ngerman; do
	cp /usr/share/dict/${p#*:} "$OUT/dics/${p%%:*}.dic"
done

I="$OUT/images"
cp $JS/jquery/jquery.min.js "$I/jquery.js"
cp $JS/jquery-ui/jquery-ui.min.js $JS/jquery-ui/themes/base/jquery-ui.min.css "$I/"
cp $JS/jquery-ui/themes/base/theme.min.css "$I/jquery-ui.theme.min.css"
mkdir -p "$I/images"
cp $JS/jquery-ui/themes/base/images/* "$I/images/"

if [ -n "$2" ]; then
	"${JAVA_HOME:+$JAVA_HOME/bin/}java" -Djava.awt.headless=true -cp "$2" com.evrirex.parser.DTDParser "$D"
fi
