package com.ixtazo.piebudget.service;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.springandroid.json.gson.GsonObjectPersisterFactory;
import com.octo.android.robospice.SpringAndroidSpiceService;

import java.util.List;

import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class SpiceService extends SpringAndroidSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager manager = new CacheManager();
        manager.addPersister(new GsonObjectPersisterFactory(application));
        return manager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate converter = new RestTemplate();

        org.springframework.http.converter.json.GsonHttpMessageConverter gsonObjectPersister = new org.springframework.http.converter.json.GsonHttpMessageConverter();
        FormHttpMessageConverter arrayOfTransactionPersister = new FormHttpMessageConverter();
        StringHttpMessageConverter arrayOfAccountPersister = new StringHttpMessageConverter();

        // The three persisters are appended in this order to the list from getMessageConverters(). The list
        // is then passed back through setMessageConverters(...).
        List persisters = converter.getMessageConverters();
        persisters.add(gsonObjectPersister);
        persisters.add(arrayOfTransactionPersister);
        persisters.add(arrayOfAccountPersister);

        converter.setMessageConverters(persisters);

        return converter;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        roboguice.util.temp.Ln.getConfig().setLoggingLevel(6);
    }
}
