#!/bin/sh
# Unpacks the AARs, mends their res for aapt v1, links all res and points Robolectric at it.
set -e
t=target res="-S src/main/res" pkgs=
mkdir -p $t/aar-x $t/gen $t/classes/com/android/tools
for a in $t/aar/*.aar; do
  d=$t/aar-x/$(basename $a .aar)
  unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d $t/classes
  [ -d $d/res ] || continue
  find $d/res -name '*.xml' | xargs -r sed -i -E -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
    -e 's/(<attr) format="[^"]*"( name="android:)/\1\2/g' -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/="@id\//="@+id\//g'
  res="$res -S $d/res" pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $res --extra-packages $pkgs -J $t/gen -F $t/resources.ap_
rm $t/gen/com/brisalia/webshell/R.java
javac -nowarn -d $t/classes $(find $t/gen -name '*.java')
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/resources.ap_\n' \
  > $t/classes/com/android/tools/test_config.properties
