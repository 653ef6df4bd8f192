package com.ixtazo.piebudget.service;

import android.app.Application;

import com.c.a.a.d.a.a_2;
import com.c.a.a.d.b_2;
import com.c.a.a.d.d.a.a.b;
import com.c.a.a.k;

import java.util.List;

import org.b.b.b.c_2;
import org.b.b.b.f;
import org.b.d.a.g;

public class SpiceService extends k {

    @Override
    public b_2 a(Application application) throws a_2 {
        b_2 manager = new b_2();
        manager.a(new b(application));
        return manager;
    }

    @Override
    public g a() {
        org.b.d.a.g converter = new g();

        org.b.b.b.b.b gsonObjectPersister = new org.b.b.b.b.b();
        c_2 arrayOfTransactionPersister = new c_2();
        f arrayOfAccountPersister = new f();

        // The three persisters are appended in this order to the list from converter.a(). The list
        // is then passed back through converter.a(...).
        List persisters = converter.a();
        persisters.add(gsonObjectPersister);
        persisters.add(arrayOfTransactionPersister);
        persisters.add(arrayOfAccountPersister);

        converter.a(persisters);

        return converter;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        a.a.a.a_2.a().a(6);
    }
}
