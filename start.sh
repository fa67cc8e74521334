#!/usr/bin/env bash
# The start: builds the app and the stand-in backend, then runs the app (MainActivity first)
# under Robolectric. Commands come from standard input, one a line; see README.md.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
    -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
    com.tormeno.starkalyanonline.start.StartSessionKt
