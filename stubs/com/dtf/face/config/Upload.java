// Stand-in for the face SDK's com.dtf.face.config.Upload: what the client is asked to collect.
package com.dtf.face.config;

public class Upload {
    /** Whether the light probe takes a photo. */
    public boolean photinusPicture;
}
