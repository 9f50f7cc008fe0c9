package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;

public class PageResponseTest {

    private static PageResponse<Long> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<PageResponse<Long>>() { }.getType());
    }

    @Test
    public void readsAPageUnderEitherKeyWithDefaultsForTheRest() {
        PageResponse<Long> page = parse("{\"list\":[3,4],\"next_cb\":\"c2\",\"more\":1,\"t\":99,\"total\":5}");
        assertEquals(List.of(3L, 4L), page.getItems());
        assertEquals("c2", page.getCursor());
        assertEquals(1, page.getMore());
        assertEquals(99L, page.getOffset());
        assertEquals(5, page.getTotal());

        PageResponse<Long> empty = parse("{\"cursor\":\"c3\"}");
        assertEquals("c3", empty.getCursor());
        assertNull(empty.getItems());
        assertEquals(-1L, empty.getOffset());
    }
}
