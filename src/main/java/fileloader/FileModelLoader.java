/*
 * A model loader that accepts every File and passes it unchanged to a new FileDataFetcher. The
 * size and options arguments are ignored.
 */
package fileloader;

import load.LoadOptions;
import load.ModelLoader;

import engine.DataFetcher;

import java.io.File;

public class FileModelLoader implements ModelLoader<File, File> {

    @Override
    public DataFetcher<File> createFetcher(File model, int width, int height, LoadOptions options) {
        return new FileDataFetcher(model);
    }

    @Override
    public boolean handles(File model, LoadOptions options) {
        // Accepts every file, so this loader never declines a model.
        return true;
    }
}
