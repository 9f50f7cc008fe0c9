package app.callback;

import java.io.IOException;

import wn.e0_2;
import wn.e_2;
import wn.f_2;

/**
 * Every method here has an empty body, so calls through this class have no effect.
 */
public class ChatCallback implements f_2 {

    @Override
    public void a(e_2 call, IOException exception) {

    }

    @Override
    public void b(e_2 call, e0_2 response) throws IOException {

    }

    public void release() {
    }

}
