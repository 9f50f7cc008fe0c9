/*
 * An UploadException subtype that only wraps a cause, so callers can catch it separately.
 */
package com.dranoro.xingjing.upload;

import org.jetbrains.annotations.NotNull;

public class ResourceDamageException extends UploadException {
	
	public ResourceDamageException(@NotNull Throwable e) {
		super(e);
	}
}
