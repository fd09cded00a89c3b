#!/bin/bash
# The test command: builds everything, then runs the tests inside the product, under Xvfb, against
# the stand-ins (stubs/run.sh with the vendor server), with a fresh workspace.
# Set TESTS_ONLY to a regular expression of test class names to run only those.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"
mvn -B -q package
export RUN_DIR=$ROOT/tests/target/run
rm -rf "$RUN_DIR/data" "$RUN_DIR/talkback.log"
mkdir -p "$RUN_DIR"
# The vendor's versions list names the running version, so the check at start lets the tests run.
VERSION=$(sed -n 's/^studio.version=//p' com.talleno.studio.ui/version.properties)
BUILD=$(sed -n 's/^studio.build=//p' com.talleno.studio.ui/version.properties)
echo "<cloud-studio-versions download-url=\"http://api.vendor.example/download\"><version version=\"$VERSION\" build=\"$BUILD\"/></cloud-studio-versions>" > "$RUN_DIR/versions.xml"
export EXTRA_BUNDLES=reference:file:$ROOT/tests/target/com.talleno.studio.tests-1.0.0.jar
export EC2_OPTS="-Dec2.delay=1000 -Dec2.keep=20000"
export JAVA_OPTS="-Dtests.versions=$RUN_DIR/versions.xml -Dtests.talkback=$RUN_DIR/talkback.log ${TESTS_ONLY:+-Dtests.only=$TESTS_ONLY}"
xvfb-run -a -s "-screen 0 1280x1024x24" bash stubs/run.sh --vendor "$RUN_DIR/versions.xml" \
  -application com.talleno.studio.tests.application -data "$RUN_DIR/data" -clearPersistedState 2>&1 | tee "$RUN_DIR/output.log"
grep -qE "^[0-9]+ passed, 0 failed$" "$RUN_DIR/output.log"
