/*
 * Builds one JSON text in a StringBuilder as callers emit names and values in order. A scope stack
 * mirrors JsonInput's: name and beforeValue read the top scope to decide whether a ',' goes first
 * and whether the call is allowed, then move the scope on. Names write their own ':', so a value
 * after a name is appended directly. Misuse, such as a value in an object without a name or a
 * second top-level value, throws IllegalStateException.
 */
package uz.greenwhite.lib.json;

import java.io.IOException;
import java.util.ArrayList;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.error.AppError;

/**
 * Streaming JSON writer into a String, in the manner of android.util.JsonWriter.
 */
public class JsonOutput {

    /**
     * Writes the value with the adapter; null gives "null".
     */
    public static <T> String stringify(T value, JsonAdapter<T> adapter) {
        JsonOutput out = new JsonOutput();
        try {
            out.value(value, adapter);
        } catch (IOException e) {
            throw new AppError(e);
        }
        // Reached only if the adapter finished, so a partly written text is never returned.
        return out.sb.toString();
    }

    private static final int EMPTY_DOCUMENT = 1;
    private static final int NONEMPTY_DOCUMENT = 2;
    private static final int EMPTY_ARRAY = 3;
    private static final int NONEMPTY_ARRAY = 4;
    private static final int EMPTY_OBJECT = 5;
    private static final int DANGLING_NAME = 6;
    private static final int NONEMPTY_OBJECT = 7;

    private final StringBuilder sb = new StringBuilder();
    private final ArrayList<Integer> stack = new ArrayList<Integer>();

    private JsonOutput() {
        stack.add(EMPTY_DOCUMENT);
    }

    public JsonOutput name(String name) throws IOException {
        int top = stack.size() - 1;
        int scope = stack.get(top);
        // The ',' goes before every member but the first, because beforeValue turns DANGLING_NAME
        // into NONEMPTY_OBJECT after each value. Example: name a, value 1, name b, value 2 gives
        // {"a":1,"b":2}.
        if (scope == NONEMPTY_OBJECT) {
            sb.append(',');
        } else if (scope != EMPTY_OBJECT) {
            throw new IllegalStateException("A name outside an object");
        }
        string(name);
        sb.append(':');
        // The next write must be this member's value; another name() would fail, since
        // DANGLING_NAME is neither object scope.
        stack.set(top, DANGLING_NAME);
        return this;
    }

    public JsonOutput name(char name) throws IOException {
        // One-char names pair with JsonInput.nextNameChar.
        return name(String.valueOf(name));
    }

    /**
     * Writes a string; null writes JSON null.
     */
    public void value(String value) throws IOException {
        beforeValue();
        if (value == null) {
            sb.append("null");
        } else {
            string(value);
        }
    }

    /**
     * Writes the value with the adapter; null writes JSON null.
     */
    public <T> void value(T value, JsonAdapter<T> adapter) throws IOException {
        if (value == null) {
            // Going through value(String) keeps the ',' and scope handling the same as for any
            // other value.
            value((String) null);
        } else {
            adapter.write(this, value);
        }
    }

    /**
     * Writes an array of values with the adapter; null writes JSON null.
     */
    public <T> void value(MyArray<T> values, JsonAdapter<T> adapter) throws IOException {
        if (values == null) {
            value((String) null);
            return;
        }
        beginArray();
        for (T value : values) {
            // Each element goes through value(T, adapter), so null elements write null.
            value(value, adapter);
        }
        endArray();
    }

    public void beginObject() throws IOException {
        beforeValue();
        sb.append('{');
        stack.add(EMPTY_OBJECT);
    }

    public void endObject() throws IOException {
        // Pops without checking that the top is an object, so begin and end calls must pair up.
        stack.remove(stack.size() - 1);
        sb.append('}');
    }

    public void beginArray() throws IOException {
        beforeValue();
        sb.append('[');
        stack.add(EMPTY_ARRAY);
    }

    public void endArray() throws IOException {
        stack.remove(stack.size() - 1);
        sb.append(']');
    }

    /**
     * Every value passes here first. Example: in EMPTY_ARRAY the first value only moves the scope
     * to NONEMPTY_ARRAY, and each later one is preceded by ','.
     */
    private void beforeValue() {
        int top = stack.size() - 1;
        switch (stack.get(top)) {
            case EMPTY_DOCUMENT:
                stack.set(top, NONEMPTY_DOCUMENT);
                break;
            case EMPTY_ARRAY:
                stack.set(top, NONEMPTY_ARRAY);
                break;
            case NONEMPTY_ARRAY:
                sb.append(',');
                break;
            case DANGLING_NAME:
                stack.set(top, NONEMPTY_OBJECT);
                break;
            default:
                // Covers EMPTY_OBJECT and NONEMPTY_OBJECT (no name yet) and NONEMPTY_DOCUMENT.
                throw new IllegalStateException("A value without a name or a second top-level value");
        }
    }

    private void string(String value) {
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
