// Stand-in for RoboSpice's spring-android module (not served by the registry): caches request
// results as JSON files, one file a cache key, written and read with Gson.
package com.octo.android.robospice.persistence.springandroid.json.gson;

import android.app.Application;

import com.google.gson.Gson;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class GsonObjectPersisterFactory extends InFileObjectPersisterFactory {
    private final Gson gson = new Gson();

    public GsonObjectPersisterFactory(Application application) throws CacheCreationException {
        super(application);
    }

    @Override
    public <T> InFileObjectPersister<T> createInFileObjectPersister(final Class<T> clazz, File cacheFolder)
            throws CacheCreationException {
        return new InFileObjectPersister<T>(getApplication(), clazz, cacheFolder) {
            @Override
            protected T readCacheDataFromFile(File file) throws CacheLoadingException {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                    return gson.fromJson(reader, clazz);
                } catch (IOException | RuntimeException e) {
                    throw new CacheLoadingException(e);
                }
            }

            @Override
            public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(getCacheFile(cacheKey)), "UTF-8")) {
                    gson.toJson(data, clazz, writer);
                    return data;
                } catch (IOException | RuntimeException e) {
                    throw new CacheSavingException(e);
                }
            }
        };
    }
}
