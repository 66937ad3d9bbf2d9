// Stand-in for the Baidu search SDK's GeoCodeResult (a closed vendor SDK, not on Maven Central):
// the app only names the type; this stand-in never produces one.
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
