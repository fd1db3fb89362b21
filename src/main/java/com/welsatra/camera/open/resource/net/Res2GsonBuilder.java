package com.welsatra.camera.open.resource.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.api.GsonHelper;

import java.util.Date;

/**
 * Gson for the section (res2) API and for the section JSON the app stores: dates are epoch
 * milliseconds, LocaleType values come in their API form.
 */
public class Res2GsonBuilder {

    private Res2GsonBuilder() {
    }

    public static Gson build() {
        return new GsonBuilder()
                .registerTypeAdapter(LocaleType.class, new GsonHelper.TypeEnumAdapter())
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, context) -> new JsonPrimitive(src.getTime()))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
                .create();
    }
}
