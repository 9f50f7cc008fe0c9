/*
 * An UploadException subtype that is built from either a message or a wrapped cause and can be
 * caught on its own.
 */
package com.dranoro.xingjing.upload;

import org.jetbrains.annotations.NotNull;

public class OssTokenException extends UploadException {

	public OssTokenException(@NotNull String message) {
		super(message);
	}

	public OssTokenException(@NotNull Throwable e) {
		super(e);
	}
}
