package com.dranoro.xingjing.imbase.socket;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The long-connection client.
 */
public class Paladin {
    public static final Charset CharsetUTF8 = StandardCharsets.UTF_8;
}
