package com.welsatra.camera.open.resource.api;

import com.welsatra.camera.open.common.preference.LocaleType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Creates new GSON with simple date format and enum value json deserializer supported.
 * <p/>
 * Date format : yyyy-MM-dd'T'HH:mm:ssZ
 * <pre>
 *     ex. 2013-12-02T13:53:08Z
 * </pre>
 */
public class GsonHelper {
    /**
     * Builds gson that can parse date strings in the default date format
     * and LocaleType values from their api form.
     */
    public static Gson buildDateParsableGson() {
        // Dates are read and written with this pattern, and LocaleType fields go through
        // TypeEnumAdapter. Other types keep Gson's default handling.
        GsonBuilder builder = new GsonBuilder();
        // Only deserialization is registered, so a LocaleType is still written out with Gson's
        // default enum name.
        builder.registerTypeAdapter(LocaleType.class, new TypeEnumAdapter());
        return builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
    }

    /**
     * Maps the API string form of a locale to a LocaleType through
     * LocaleType.getLocaleTypeFromApi.
     */
    public static class TypeEnumAdapter implements JsonDeserializer<LocaleType> {
        @Override
        public LocaleType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsString throws if the element is an object or an array, so the field must be a
            // JSON primitive.
            return LocaleType.getLocaleTypeFromApi(json.getAsString());
        }
    }
}
