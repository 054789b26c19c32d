#!/bin/sh
# The start command: builds the app, starts the server replacement (stubs/server) and the app
# under Robolectric, and drives it like a phone with the steps of the given file, or of standard
# input when no file is given. See README.md for the steps.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/phone-classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -Dsteps="${1:--}" -cp "target/test-classes:target/classes:$(cat target/phone-classpath.txt)" \
    series.test.online.com.onlinetestseries.phone.Phone
