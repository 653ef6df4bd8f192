// Stand-in for RoboSpice's spring-android module (not served by the registry): a SpiceRequest
// that is given the service's RestTemplate before it runs.
package com.octo.android.robospice.request.springandroid;

import com.octo.android.robospice.request.SpiceRequest;

import org.springframework.web.client.RestTemplate;

public abstract class SpringAndroidSpiceRequest<RESULT> extends SpiceRequest<RESULT> {
    private RestTemplate restTemplate;

    public SpringAndroidSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
}
