/*
 * Stand-in for the native libraries that XlogLogger loads: libc++_shared.so and libmarsxlog.so
 * (Tencent Mars xlog). The build compiles this file into both, so that System.loadLibrary finds
 * them on the JVM; the xlog work itself is done by the Java stand-in in com/tencent/mars/xlog.
 */
int xlog_stand_in_loaded = 1;
