#!/bin/sh
# Launcher of the BGLComp stand-in (standin.BGLCompStandIn) that config files.bglcomp points at:
# bglcomp.sh <file.xml> writes <file.xml>.BGL. Uses the stubs module's classes (mvn package), or CLASSPATH.
dir=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$dir/target/classes${CLASSPATH:+:$CLASSPATH}" standin.BGLCompStandIn "$@"
