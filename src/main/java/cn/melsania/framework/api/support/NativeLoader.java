/*
 * Declares a single hook for loading a native library by name.
 */
package cn.melsania.framework.api.support;

import org.jetbrains.annotations.NotNull;

public interface NativeLoader {

    void load(@NotNull String name);
}
