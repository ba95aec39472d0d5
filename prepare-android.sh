#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR that copy-dependencies put in target/aars,
# puts its classes on the class path (target/classes, or target/test-classes for test scope), and
# compiles src/main/res with every AAR's res/ into R (target/generated-sources/r) and
# target/resources.ap_ with Debian's aapt against the framework resources given as $1.
set -e
out=target/aar-exploded
rm -rf $out
res=''
pkgs=''
for scope in compile runtime test; do
  [ $scope = test ] && classes=target/test-classes || classes=target/classes
  mkdir -p $classes
  for aar in target/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/$scope/$(basename "$aar" .aar)
    mkdir -p $dir
    unzip -qo "$aar" -d $dir
    for jar in $dir/classes.jar $dir/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $classes -x 'META-INF/*'
    done
    if [ $scope != test ] && [ -d $dir/res ]; then
      # aapt v1 wants <item type="id" name="..."/> where newer AARs write <id name="..."/>.
      find $dir/res -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
      res="$res -S $dir/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)"
    fi
  done
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I "$1" -J target/generated-sources/r --extra-packages "${pkgs#:}" \
  -F target/resources.ap_
