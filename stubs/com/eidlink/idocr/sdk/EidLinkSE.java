// Stand-in for the eID SDK's com.eidlink.idocr.sdk.EidLinkSE, the reader object ScanConfig holds.
package com.eidlink.idocr.sdk;

public class EidLinkSE {
}
