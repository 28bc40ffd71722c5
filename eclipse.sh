#!/bin/sh
# Builds the plug-in and starts an Eclipse workbench with it from plugin/target/eclipse, starting it
# again each time it exits with 23 (a restart). With -n it only writes that folder's config.ini and
# the Batik bundle (Batik's CSS jars, which have no OSGi manifest), for the tests.
cd "$(dirname "$0")" || exit 1
[ "$1" = -n ] || mvn -q -DskipTests verify || exit 1
t=$PWD/plugin/target
e=$t/eclipse
mkdir -p $e/configuration $e/batik/META-INF
b=reference:file:$t/classes
for j in $(tr : ' ' < $t/classpath); do
	case $j in
	*/org.eclipse.osgi/*) osgi=$j ;;
	*/org.eclipse.equinox.launcher/*) launcher=$j ;;
	*/xmlgraphics/*|*/xml-apis/*|*/commons-io/*|*/commons-logging/*) cp $j $e/batik/; c=$c${c:+,}${j##*/} ;;
	*/org.eclipse.equinox.common/*|*/org.apache.felix.scr/*|*/org.eclipse.equinox.event/*) b=$b,reference:file:$j@2:start ;;
	*/org.eclipse.core.runtime/*) b=$b,reference:file:$j@start ;;
	*) b=$b,reference:file:$j ;;
	esac
done
cat > $e/batik/META-INF/MANIFEST.MF <<MF
Bundle-ManifestVersion: 2
Bundle-SymbolicName: org.apache.batik.css
Bundle-Version: 1.19.0
Bundle-ClassPath: $c
Export-Package: org.apache.batik.css.parser,org.w3c.css.sac;version=1.3.0,org.w3c.css.sac.helpers;version=1.3.0
MF
cat > $e/configuration/config.ini <<INI
osgi.bundles=$b,reference:file:$e/batik
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.product=org.eclipse.platform.ide
INI
[ "$1" = -n ] && exit
while java -Dosgi.framework=file:$osgi -jar $launcher -configuration $e/configuration -data $e/workspace; [ $? = 23 ]; do :; done
