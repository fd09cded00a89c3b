#!/bin/bash
# Runs Cloud Studio against the stand-ins on this machine: our EC2 stand-in (HTTPS on 443, trusted
# through a certificate made here), S3Proxy for S3 (port 8081) and, with --vendor FILE, the vendor
# server (port 80) serving FILE as its versions list and recording talkback posts. Needs the build
# (mvn package) and root for the ports 80 and 443. Enter the access key "cloudstudio" and the
# secret key "cloudstudio-secret" (those of stubs/s3proxy.properties) in Window > Preferences.
#
# Usage: bash stubs/run.sh [--vendor VERSIONS_FILE] [program arguments]
# Environment: RUN_DIR (default stubs/target/run), JAVA_OPTS (more JVM options for the program),
# EXTRA_BUNDLES (more osgi.bundles entries, comma separated).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN=${RUN_DIR:-$ROOT/stubs/target/run}
PRODUCT=$ROOT/product/target/cloudstudio
STUBS=$ROOT/stubs/target
VENDOR=
if [ "$1" = --vendor ]; then VENDOR=$(realpath "$2"); shift 2; fi
mkdir -p "$RUN/configuration"
PIDS=()
trap 'kill "${PIDS[@]}" 2>/dev/null; wait' EXIT

if [ ! -f "$RUN/trust.p12" ]; then
  keytool -genkeypair -alias ec2 -keyalg RSA -keysize 2048 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
    -validity 3650 -storetype PKCS12 -keystore "$RUN/ec2.p12" -storepass changeit
  keytool -exportcert -alias ec2 -keystore "$RUN/ec2.p12" -storepass changeit -rfc -file "$RUN/ec2.pem"
  keytool -importcert -noprompt -alias ec2 -file "$RUN/ec2.pem" -storetype PKCS12 -keystore "$RUN/trust.p12" -storepass changeit
fi
# The program resolves host names from this file alone; the EC2 stand-in adds its instances.
echo "127.0.0.1 localhost api.vendor.example" > "$RUN/hosts.base"
cp "$RUN/hosts.base" "$RUN/hosts"

java -Dec2.keystore="$RUN/ec2.p12" -Dec2.keystore.password=changeit -Dec2.images="$ROOT/stubs/ec2-images.txt" \
  -Dec2.hosts="$RUN/hosts" -Dec2.hosts.base="$RUN/hosts.base" $EC2_OPTS \
  -cp "$STUBS/stubs-1.0.0.jar" com.talleno.studio.stubs.ec2.EC2StandIn > "$RUN/ec2.log" 2>&1 &
PIDS+=($!)
java -Dlogback.configurationFile="$ROOT/stubs/logback.xml" -cp "$STUBS/s3proxy/*" org.gaul.s3proxy.Main \
  --properties "$ROOT/stubs/s3proxy.properties" > "$RUN/s3proxy.log" 2>&1 &
PIDS+=($!)
if [ -n "$VENDOR" ]; then
  java -Dvendor.versions="$VENDOR" -Dvendor.talkback="$RUN/talkback.log" \
    -cp "$STUBS/stubs-1.0.0.jar" com.talleno.studio.stubs.vendor.VendorStandIn > "$RUN/vendor.log" 2>&1 &
  PIDS+=($!)
fi
for PORT in 443 8081 ${VENDOR:+80}; do
  for i in $(seq 120); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.5; done
done

# The product's configuration plus the fragment that points jets3t at S3Proxy; not cascaded to
# the product's own configuration, whose caches know other bundles.
sed "s|^osgi.bundles=|osgi.bundles=reference:file:$ROOT/stubs/jets3t/,${EXTRA_BUNDLES:+$EXTRA_BUNDLES,}|" \
  "$PRODUCT/configuration/config.ini" > "$RUN/configuration/config.ini"
printf "\nosgi.configuration.cascaded=false\n" >> "$RUN/configuration/config.ini"
java -Daws.host=localhost -Djavax.net.ssl.trustStore="$RUN/trust.p12" -Djavax.net.ssl.trustStorePassword=changeit \
  -Djdk.net.hosts.file="$RUN/hosts" $JAVA_OPTS \
  -jar "$PRODUCT/plugins/org.eclipse.equinox.launcher.jar" -install "$PRODUCT" -framework org.eclipse.osgi.jar \
  -configuration "$RUN/configuration" -clean -consoleLog "$@"
