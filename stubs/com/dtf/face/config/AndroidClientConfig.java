// Stand-in for the face SDK's com.dtf.face.config.AndroidClientConfig: the client settings the SDK holds.
package com.dtf.face.config;

public class AndroidClientConfig {
    private Upload upload;

    public Upload getUpload() {
        return upload;
    }

    public void setUpload(Upload upload) {
        this.upload = upload;
    }
}
