package cn.melsania.framework.api.apm;

import androidx.annotation.RequiresApi;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

import okhttp3.Call;
import okhttp3.EventListener;

public interface APMProvider {

    /**
     * Callers must pass a non-null map, and it has to be a HashMap rather than any Map.
     */
    void report(@NotNull HashMap<String, Object> map);

    /**
     * Gives the OkHttp event listener for one call, as an EventListener.Factory would.
     */
    @RequiresApi(17)
    @NotNull
    EventListener createHttpEventWrapper(@NotNull Call call);
}
