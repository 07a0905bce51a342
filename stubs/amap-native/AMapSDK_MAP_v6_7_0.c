/* Stand-in for the map SDK's native library that MainEntranceActivity loads
 * (System.loadLibrary("AMapSDK_MAP_v6_7_0")): an empty host library, so that the class loads
 * when the app runs on the JVM under Robolectric. The 2D map itself is Java and needs nothing from it. */
