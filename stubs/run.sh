#!/bin/sh
# Starts Whisplacer (valrarel.whisplacer.Main) from the ready working folder stubs/workdir, whose whisplacer.ini
# points at the stand-ins. Build first, at the root:
#   mvn -B -q package -DskipTests
cd "$(dirname "$0")/workdir" || exit 1
exec java -cp "../../002_whisplacer/target/whisplacer-1.0.jar:$(cat ../../002_whisplacer/target/cp.txt)" \
    valrarel.whisplacer.Main "$@"
