/*
 * Configures the RoboSpice service that runs network requests. Request results are cached through
 * a Gson-based persister, and HTTP calls go through a Spring RestTemplate that can convert JSON,
 * form data and plain strings. onCreate limits the Ln logger to errors.
 */
package com.ixtazo.piebudget.service;

import android.app.Application;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;
import com.octo.android.robospice.SpringAndroidSpiceService;

import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import roboguice.util.temp.Ln;

public class SpiceService extends SpringAndroidSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager manager = new CacheManager();
        // Cached results are serialised with Gson by this persister.
        manager.addPersister(new GsonObjectPersisterFactory(application));
        return manager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        GsonHttpMessageConverter gsonConverter = new GsonHttpMessageConverter();
        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        StringHttpMessageConverter stringConverter = new StringHttpMessageConverter();

        // The three converters are appended in this order to the list from getMessageConverters(). The list
        // is then passed back through setMessageConverters(...).
        List converters = restTemplate.getMessageConverters();
        // RestTemplate uses the first converter in its list that can read or write a given type,
        // so these three are consulted only after any converters it already held.
        converters.add(gsonConverter);
        converters.add(formConverter);
        converters.add(stringConverter);

        restTemplate.setMessageConverters(converters);

        return restTemplate;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This runs after super.onCreate, so from here on Ln logs only error messages.
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }
}
