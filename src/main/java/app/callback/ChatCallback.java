/*
 * An OkHttp Callback whose onFailure, onResponse and release methods all have empty bodies, so any
 * call that uses it finishes with no effect.
 */
package app.callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChatCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException exception) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

    }

    public void release() {
    }

}
