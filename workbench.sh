#!/bin/bash
# Builds the bundle and starts Debian's Eclipse 4.26 IDE workbench with it installed.
# Usage: ./workbench.sh [workspace-dir]   (default: ./workspace). Runs on $DISPLAY; works under xvfb-run.
# Extra arguments after the workspace go to the launcher (e.g. -console).
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)
WS=$(realpath -m "${1:-$HERE/workspace}"); shift || true
J=/usr/share/java P=/usr/lib/eclipse/plugins
RUN=$HERE/target/workbench CFG=${QML_CONFIG:-$HERE/target/workbench/configuration}
rm -rf "$CFG"; mkdir -p "$CFG" "$WS"   # a fresh configuration: no stale bundle or registry cache

[ -n "${QML_NO_BUILD:-}" ] || (cd "$HERE" && mvn -q -B package -DskipTests)
BUNDLE=$HERE/target/com.brarovia.tad.tools.qml.ui_1.0.0.jar

# OSGi bundles that Debian does not package, from Maven Central
for a in org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 \
         org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
         org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72; do
  IFS=: read -r g n v <<<"$a"
  [ -f "$RUN/mvnjars/$n-$v.jar" ] || mvn -q -B dependency:copy -Dartifact="$a" -DoutputDirectory="$RUN/mvnjars"
done

# Debian's SWT 4.26 jar says Bundle-Version 3.114.100; jface.text needs 3.117 or later
if [ ! -f "$RUN/org.eclipse.swt.jar" ]; then
  cp "$J/org.eclipse.swt.jar" "$RUN/org.eclipse.swt.jar"
  printf 'Bundle-Version: 3.122.0\n' >"$RUN/swt.mf"; jar ufm "$RUN/org.eclipse.swt.jar" "$RUN/swt.mf" 2>/dev/null
fi

B=()
for f in "$P"/*.jar; do
  case "${f##*/}" in org.eclipse.osgi_*|org.eclipse.osgi.services_*|org.eclipse.equinox.launcher_*) continue;; esac
  B+=("$f")
done
for n in icu4j atinject-jsr330-api geronimo-annotation-1.3-spec sac batik-css batik-util batik-i18n \
         batik-gui-util org.apache.felix.scr commons-jxpath servlet-api jna jna-platform xz; do
  B+=("$J/$n.jar"); done
B+=("$RUN/org.eclipse.swt.jar" "$RUN"/mvnjars/*.jar "$BUNDLE" ${QML_EXTRA_BUNDLES:-})
{
  echo "osgi.framework=file:$J/eclipse-osgi.jar"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  printf 'osgi.bundles='
  sep=''
  for f in "${B[@]}"; do
    s=''; case "${f##*/}" in org.apache.felix.scr.jar) s='@2:start';; esac
    printf '%sreference\\:file\\:%s%s' "$sep" "$f" "$s"; sep=','
  done
  echo
} >"$CFG/config.ini"
# no URI-scheme registration (it runs xdg-mime)
echo 'org.eclipse.urischeme/processedSchemes=eclipse+command' >"$CFG/plugin_customization.ini"

export NO_AT_BRIDGE=1
exec java ${QML_JAVA_OPTS:-} -jar "$J/equinox-launcher.jar" -configuration "$CFG" -data "$WS" \
  -consoleLog -nosplash -pluginCustomization "$CFG/plugin_customization.ini" "$@"
