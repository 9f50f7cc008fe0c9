/*
 * Has no members; @Keep stops code shrinking from removing or renaming it.
 */
package com.solvevio.network;

import androidx.annotation.Keep;

@Keep
public class EmptyData {
}
