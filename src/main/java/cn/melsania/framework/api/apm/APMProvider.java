package cn.melsania.framework.api.apm;

import androidx.annotation.RequiresApi;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import wn.HttpEvent;
import wn.HttpEventWrapper;

public interface APMProvider {

    /**
     * Callers must pass a non-null map, and it has to be a HashMap rather than any Map.
     */
    void report(@NotNull HashMap<String, Object> map);

    @RequiresApi(17)
    @NotNull
    HttpEventWrapper createHttpEventWrapper(@NotNull HttpEvent httpEvent);
}
