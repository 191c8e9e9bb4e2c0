package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Stand-in for Minecraft 1.21.9's Resource (class_3298): a file found on the classpath. */
public class class_3298 {
    private final URL url;

    class_3298(URL url) { this.url = url; }

    public InputStream method_14482() throws IOException { return url.openStream(); }
}
