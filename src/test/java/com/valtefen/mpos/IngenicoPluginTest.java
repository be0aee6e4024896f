package com.valtefen.mpos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IngenicoPluginTest {

    @Test
    public void getVersionAnswersTheSdkVersion() throws Exception {
        Host host = new Host();
        String call = host.exec("IngenicoPlugin", "getVersion");
        assertEquals("{\"value\":\"1.5.1.10\",\"done\":true}",
                host.last(call).toString().replace(",\"status\":1", ""));
    }
}
