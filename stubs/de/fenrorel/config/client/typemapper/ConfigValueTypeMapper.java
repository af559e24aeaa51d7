/*
 * Stand-in for the maker's config-service client library (de.fenrorel.config.client), which can't
 * be had: hands the JSON of a value to Gson.
 */
package de.fenrorel.config.client.typemapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.fenrorel.config.domain.ConfigValue;
import de.fenrorel.config.domain.exception.InvalidConfigValueException;

import java.io.IOException;
import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * Maps the JSON text of a ConfigValue to a Java type; Gson reads leniently, so unquoted text is a
 * string. Joda DateTime and LocalTime are read from ISO text.
 */
public class ConfigValueTypeMapper {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new IsoTextAdapter<DateTime>() {
                @Override
                protected DateTime parse(final String text) {
                    return new DateTime(text);
                }
            }.nullSafe())
            .registerTypeAdapter(LocalTime.class, new IsoTextAdapter<LocalTime>() {
                @Override
                protected LocalTime parse(final String text) {
                    return new LocalTime(text);
                }
            }.nullSafe())
            .create();

    public <T> T map(final ConfigValue configValue, final Type type) throws InvalidConfigValueException {
        try {
            return GSON.fromJson(configValue.getValue(), type);
        } catch (final JsonParseException | IllegalArgumentException e) {
            throw new InvalidConfigValueException("Cannot read " + configValue.getValue() + " as " + type, e);
        }
    }

    /**
     * Reads and writes a Joda value as its ISO text.
     */
    private abstract static class IsoTextAdapter<T> extends TypeAdapter<T> {

        protected abstract T parse(String text);

        @Override
        public void write(final JsonWriter out, final T value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public T read(final JsonReader in) throws IOException {
            if (in.peek() != JsonToken.STRING) {
                throw new JsonParseException("Expected ISO text but found " + in.peek());
            }
            return parse(in.nextString());
        }
    }
}
