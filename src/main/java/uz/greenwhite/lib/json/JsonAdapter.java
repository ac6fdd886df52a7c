/*
 * Two-way JSON codec per type: read pulls one value from a JsonInput, and write emits one to a
 * JsonOutput. toArray and toMap wrap this adapter to build adapters for collections of its type,
 * so they compose, e.g. STRING.toMap().toArray().
 */
package uz.greenwhite.lib.json;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import uz.greenwhite.lib.collection.MyArray;

/**
 * Reads and writes values of type T as JSON.
 */
public abstract class JsonAdapter<T> {

    public static final JsonAdapter<String> STRING = new JsonAdapter<String>() {
        @Override
        public String read(JsonInput in) throws IOException {
            // nextString also returns numbers and booleans as their text and JSON null as null, so
            // this adapter accepts any scalar.
            return in.nextString();
        }

        @Override
        public void write(JsonOutput out, String value) throws IOException {
            out.value(value);
        }
    };

    public abstract T read(JsonInput in) throws IOException;

    public abstract void write(JsonOutput out, T value) throws IOException;

    /**
     * A JSON array of values of this adapter; JSON null reads as null.
     */
    public JsonAdapter<MyArray<T>> toArray() {
        final JsonAdapter<T> element = this;
        return new JsonAdapter<MyArray<T>>() {
            @Override
            public MyArray<T> read(JsonInput in) throws IOException {
                // nextArray passes each element straight to element.read, so a JSON null element
                // is handled only if that adapter accepts it.
                return in.nextArray(element);
            }

            @Override
            public void write(JsonOutput out, MyArray<T> value) throws IOException {
                out.value(value, element);
            }
        };
    }

    /**
     * A JSON object with one member per map entry, in the map's order.
     */
    public JsonAdapter<Map<String, T>> toMap() {
        final JsonAdapter<T> element = this;
        return new JsonAdapter<Map<String, T>>() {
            @Override
            public Map<String, T> read(JsonInput in) throws IOException {
                // Unlike toArray, a JSON null here fails in beginObject. Values go through
                // nextObject, so null members read as null. A repeated name keeps its first
                // position but takes the last value.
                Map<String, T> result = new LinkedHashMap<String, T>();
                in.beginObject();
                while (in.hasNext()) {
                    String name = in.nextName();
                    result.put(name, in.nextObject(element));
                }
                in.endObject();
                return result;
            }

            @Override
            public void write(JsonOutput out, Map<String, T> value) throws IOException {
                out.beginObject();
                for (Map.Entry<String, T> e : value.entrySet()) {
                    out.name(e.getKey()).value(e.getValue(), element);
                }
                out.endObject();
            }
        };
    }
}
