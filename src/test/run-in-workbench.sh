#!/bin/bash
# Run by Maven (integration-test): packs target/test-classes with JUnit into a fragment of the bundle,
# starts the workbench with it on a new workspace, and fails unless every test passed.
# $1 = the test class path (JUnit's jars are taken from it).
set -u
HERE=$(cd "$(dirname "$0")/../.." && pwd); T=$HERE/target; F=$T/test-fragment
rm -rf "$F" "$T/test-workspace" "$T/test-report.txt"; mkdir -p "$F"
cp -r "$T/test-classes/." "$F/"; cp "$HERE/src/test/fragment/fragment.xml" "$F/"
for j in $(echo "$1" | tr ':' ' '); do
  case "${j##*/}" in junit-4*.jar) cp "$j" "$F/junit.jar";; hamcrest-core*.jar) cp "$j" "$F/hamcrest-core.jar";; esac
done
jar cfm "$T/com.brarovia.tad.tools.qml.ui.tests_1.0.0.jar" "$HERE/src/test/fragment/META-INF/MANIFEST.MF" -C "$F" .
QML_NO_BUILD=1 QML_CONFIG=$T/test-configuration QML_JAVA_OPTS="-Dqml.tests.out=$T/test-report.txt -Dlog.pvinfo=true" \
  QML_EXTRA_BUNDLES="$T/com.brarovia.tad.tools.qml.ui.tests_1.0.0.jar" \
  timeout 600 "$HERE/workbench.sh" "$T/test-workspace" >"$T/test-console.txt" 2>&1
cat "$T/test-report.txt" 2>/dev/null; grep -v '^SWT SessionManagerDBus' "$T/test-console.txt" | tail -50
grep -q 'TESTS PASSED' "$T/test-report.txt" 2>/dev/null
