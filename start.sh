#!/bin/sh
# Builds the program and starts it under MicroEmulator with the backend stand-in of stubs/.
# PORT picks the stand-in's port (default 8080; the JAD's URLs are rewritten to it); DISPLAY set = use that X server, else xvfb-run.
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP=target/classes:$(cat target/cp.txt)
PORT=${PORT:-8080}
sed "s/127.0.0.1:8080/127.0.0.1:$PORT/" soundtrckr.jad > target/run.jad
java -cp "$CP" backend.BackendServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
# the phone's camera folder (CameraUI saves its shots there), in MicroEmulator's file system
mkdir -p "$HOME/.microemulator/filesystem/E:/Images/Camera"
RUN="java -Dstub.location=${LOCATION:-37.778153,-122.407809} -Dstub.contacts=stubs/contacts.txt -cp $CP
 org.microemu.app.Headless --usesystemclassloader --rms file --quit --propertiesjad target/run.jad
 com.quavato.soundtrckr.midlet.SoundtrckrMidlet"
if [ -n "$DISPLAY" ]; then $RUN; else xvfb-run -a $RUN; fi
