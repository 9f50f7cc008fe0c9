/*
 * A checked exception that the sibling exception types extend; it is built from a cause or a
 * message and adds no state of its own.
 */
package com.dranoro.xingjing.upload;

import org.jetbrains.annotations.NotNull;

public class UploadException extends Exception {

	public UploadException(@NotNull Throwable e) {
		super(e);
	}

	public UploadException(@NotNull String message) {
		super(message);
	}
}
