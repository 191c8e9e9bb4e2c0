package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for Fabric Loader's FabricLoader: the game directory, from -Dfabric.gameDir or else the working directory. */
public interface FabricLoader {
    Path getGameDir();

    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath();
    }
}
