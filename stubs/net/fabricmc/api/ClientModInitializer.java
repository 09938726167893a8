// Stand-in for Fabric Loader's client entrypoint type, which cannot be had here.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
