/*
 * Filename filter that accepts names ending in ".json", case-sensitively; a single shared INSTANCE
 * is provided.
 */
package app.messaging;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
	public static final JsonFileFilter INSTANCE;
	
    static
    {
        INSTANCE = new JsonFileFilter();
    }
	
    public JsonFileFilter() {
    }

    @Override
    public final boolean accept(final File file, final String name) {
        return name.endsWith(".json");
    }
}
