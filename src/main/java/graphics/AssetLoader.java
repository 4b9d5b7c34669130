package graphics;

import android.content.res.AssetManager;

/** Gives the scene and its textures and fonts the app's assets. */
public class AssetLoader {
    public final AssetManager assets;

    public AssetLoader(AssetManager assets) {
        this.assets = assets;
    }
}
