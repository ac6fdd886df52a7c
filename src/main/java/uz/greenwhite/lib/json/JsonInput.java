/*
 * Pull parser over one JSON text held in memory: callers walk it with begin/end, hasNext, nextName
 * and nextString, and adapters call back into nextObject and nextArray. A stack of scope states
 * records where the reader is, and peek uses the top scope to consume ',' and ':' and find the
 * next token. One token is looked ahead at most: peek caches it in peeked with pos on its first
 * character, and each consuming method clears peeked and moves pos past the token.
 */
package uz.greenwhite.lib.json;

import java.io.IOException;
import java.util.ArrayList;

import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.error.AppError;

/**
 * Streaming JSON reader over a String, in the manner of android.util.JsonReader. Scalars (strings,
 * numbers, booleans) are all read as text.
 */
public class JsonInput {

    /**
     * Reads one value with the adapter; malformed input fails with an unchecked AppError.
     */
    public static <T> T parse(String json, JsonAdapter<T> adapter) {
        // Only the first value is read; text after it is left unread.
        try {
            return adapter.read(new JsonInput(json));
        } catch (IOException e) {
            // Wrapping in AppError lets callers parse without declaring IOException.
            throw new AppError(e);
        }
    }

    // Scopes
    private static final int EMPTY_DOCUMENT = 1;
    /**
     * Each EMPTY_/NONEMPTY_ pair differs in one thing: whether a ',' must come before the next
     * element or member.
     */
    private static final int NONEMPTY_DOCUMENT = 2;
    private static final int EMPTY_ARRAY = 3;
    private static final int NONEMPTY_ARRAY = 4;
    private static final int EMPTY_OBJECT = 5;
    /**
     * An object whose name has been read, but not yet its ':' and value.
     */
    private static final int DANGLING_NAME = 6;
    private static final int NONEMPTY_OBJECT = 7;

    // Tokens
    private static final int NONE = 0;
    private static final int BEGIN_OBJECT = 1;
    private static final int END_OBJECT = 2;
    private static final int BEGIN_ARRAY = 3;
    private static final int END_ARRAY = 4;
    private static final int NAME = 5;
    private static final int STRING = 6;
    private static final int NUMBER = 7;
    private static final int TRUE = 8;
    private static final int FALSE = 9;
    private static final int NULL = 10;
    private static final int END_DOCUMENT = 11;

    /**
     * Indexed by token value; TRUE and FALSE both show as BOOLEAN in error messages.
     */
    private static final String[] TOKEN_NAMES = {"NONE", "BEGIN_OBJECT", "END_OBJECT", "BEGIN_ARRAY",
            "END_ARRAY", "NAME", "STRING", "NUMBER", "BOOLEAN", "BOOLEAN", "NULL", "END_DOCUMENT"};

    private final String s;
    private int pos = 0;
    /**
     * Scope stack: the bottom entry is the document scope, and each open object or array adds one.
     */
    private final ArrayList<Integer> stack = new ArrayList<Integer>();
    // The token at pos, found by peek and not consumed yet; NONE if not peeked.
    private int peeked = NONE;

    private JsonInput(String json) {
        this.s = json;
        stack.add(EMPTY_DOCUMENT);
    }

    public void beginObject() throws IOException {
        expect(BEGIN_OBJECT);
        // peek leaves pos on the '{', so it is stepped over here; endObject, beginArray and
        // endArray do the same with their bracket.
        pos++;
        stack.add(EMPTY_OBJECT);
    }

    public void endObject() throws IOException {
        expect(END_OBJECT);
        pos++;
        stack.remove(stack.size() - 1);
    }

    public void beginArray() throws IOException {
        expect(BEGIN_ARRAY);
        pos++;
        stack.add(EMPTY_ARRAY);
    }

    public void endArray() throws IOException {
        expect(END_ARRAY);
        pos++;
        stack.remove(stack.size() - 1);
    }

    /**
     * True if the current object or array has another member or element.
     */
    public boolean hasNext() throws IOException {
        int p = peek();
        // END_DOCUMENT also counts as no next, so a loop at top level stops at the end of input.
        return p != END_OBJECT && p != END_ARRAY && p != END_DOCUMENT;
    }

    public String nextName() throws IOException {
        expect(NAME);
        return readQuoted();
    }

    /**
     * Reads a one-character name; any other name gives '\0', which matches no key.
     */
    public char nextNameChar() throws IOException {
        String name = nextName();
        return name.length() == 1 ? name.charAt(0) : '\0';
    }

    /**
     * Reads a string, number or boolean as text, and JSON null as null. On an object or array it
     * throws without consuming anything, so skipValue can follow.
     */
    public String nextString() throws IOException {
        switch (peek()) {
            case STRING:
                // Clearing peeked marks the token as consumed; a stale value would be returned
                // again by the next peek.
                peeked = NONE;
                return readQuoted();
            case NUMBER:
                peeked = NONE;
                // Takes the longest run of sign, digit, '.', 'e' and 'E' characters, e.g. -12.5e3
                // out of "-12.5e3," with pos left on the ','.
                int start = pos;
                while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) pos++;
                return s.substring(start, pos);
            case TRUE:
                peeked = NONE;
                pos += 4;
                return "true";
            case FALSE:
                peeked = NONE;
                pos += 5;
                return "false";
            case NULL:
                peeked = NONE;
                pos += 4;
                return null;
            default:
                // Also reached on NAME, the END_ tokens and END_DOCUMENT, each time leaving peeked
                // set.
                throw error("Expected a string but was " + TOKEN_NAMES[peeked]);
        }
    }

    /**
     * Skips the next value, nested objects and arrays included.
     */
    public void skipValue() throws IOException {
        switch (peek()) {
            case BEGIN_OBJECT:
                // Members are walked one name and one value at a time, so nested scopes are pushed
                // and popped through the normal methods and the stack stays balanced.
                beginObject();
                while (hasNext()) {
                    nextName();
                    skipValue();
                }
                endObject();
                break;
            case BEGIN_ARRAY:
                beginArray();
                while (hasNext()) {
                    skipValue();
                }
                endArray();
                break;
            default:
                nextString();
        }
    }

    /**
     * Reads a value with the adapter; JSON null gives null.
     */
    public <T> T nextObject(JsonAdapter<T> adapter) throws IOException {
        if (peek() == NULL) {
            nextString();
            return null;
        }
        return adapter.read(this);
    }

    /**
     * Reads an array of values with the adapter; JSON null gives null.
     */
    public <T> MyArray<T> nextArray(JsonAdapter<T> adapter) throws IOException {
        if (peek() == NULL) {
            nextString();
            return null;
        }
        ArrayList<T> items = new ArrayList<T>();
        beginArray();
        while (hasNext()) {
            items.add(adapter.read(this));
        }
        endArray();
        return MyArray.from(items);
    }

    private void expect(int token) throws IOException {
        // Any other token fails with both names, e.g. "Expected NAME but was BEGIN_ARRAY at
        // position 5", and peeked keeps the token.
        if (peek() != token) {
            throw error("Expected " + TOKEN_NAMES[token] + " but was " + TOKEN_NAMES[peeked]);
        }
        peeked = NONE;
    }

    /**
     * Consumes the separators before the next token and leaves pos at its first character.
     */
    private int peek() throws IOException {
        // A cached token is returned without moving pos, so repeated peeks agree.
        if (peeked != NONE) return peeked;
        int top = stack.size() - 1;
        int scope = stack.get(top);
        char c;
        switch (scope) {
            case EMPTY_ARRAY:
                // Set before looking, so every later element must be preceded by ','; on ']'
                // endArray pops the scope anyway.
                stack.set(top, NONEMPTY_ARRAY);
                if (nextNonWhitespace() == ']') return peeked = END_ARRAY;
                break;
            case NONEMPTY_ARRAY:
                c = nextNonWhitespace();
                if (c == ']') return peeked = END_ARRAY;
                if (c != ',') throw error("Expected ',' or ']'");
                pos++;
                break;
            case EMPTY_OBJECT:
            case NONEMPTY_OBJECT:
                c = nextNonWhitespace();
                if (c == '}') return peeked = END_OBJECT;
                if (scope == NONEMPTY_OBJECT) {
                    if (c != ',') throw error("Expected ',' or '}'");
                    pos++;
                    c = nextNonWhitespace();
                }
                if (c != '"') throw error("Expected a name");
                // DANGLING_NAME makes the next peek demand ':' before the value.
                stack.set(top, DANGLING_NAME);
                return peeked = NAME;
            case DANGLING_NAME:
                if (nextNonWhitespace() != ':') throw error("Expected ':'");
                pos++;
                // The value comes next, and from now on the object counts as non-empty, so the
                // next member needs a ','.
                stack.set(top, NONEMPTY_OBJECT);
                break;
            case EMPTY_DOCUMENT:
                // The document takes one value; after it the default branch allows only whitespace
                // up to the end.
                stack.set(top, NONEMPTY_DOCUMENT);
                break;
            default:
                // Reached only in NONEMPTY_DOCUMENT: whitespace up to the end gives END_DOCUMENT,
                // and anything else fails.
                skipWhitespace();
                if (pos == s.length()) return peeked = END_DOCUMENT;
                throw error("Unexpected text after the value");
        }
        // Trace for {"a":1}: the document scope finds '{'; after beginObject the object scope
        // finds the quote and returns NAME; after nextName the dangling scope consumes ':' and
        // this point sees '1', giving NUMBER; the next peek in the non-empty object finds '}'.
        c = nextNonWhitespace();
        switch (c) {
            case '{':
                return peeked = BEGIN_OBJECT;
            case '[':
                return peeked = BEGIN_ARRAY;
            case '"':
                return peeked = STRING;
            case 't':
                return peeked = literal("true", TRUE);
            case 'f':
                return peeked = literal("false", FALSE);
            case 'n':
                return peeked = literal("null", NULL);
            default:
                // A number may start only with '-' or a digit, so a leading '+' or '.' falls to
                // the error.
                if (c == '-' || (c >= '0' && c <= '9')) return peeked = NUMBER;
                throw error("Unexpected character '" + c + "'");
        }
    }

    private int literal(String word, int token) throws IOException {
        // Only checks the word; pos stays on its first letter, and nextString advances past it.
        if (!s.startsWith(word, pos)) throw error("Expected " + word);
        return token;
    }

    private void skipWhitespace() {
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') break;
            pos++;
        }
    }

    private char nextNonWhitespace() throws IOException {
        skipWhitespace();
        // Every caller needs a character, so running out here means malformed input; END_DOCUMENT
        // is detected separately in peek.
        if (pos == s.length()) throw error("Unexpected end of input");
        return s.charAt(pos);
    }

    /**
     * Reads the string literal at pos, its quotes included.
     */
    private String readQuoted() throws IOException {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            if (pos >= s.length()) throw error("Unterminated string");
            char c = s.charAt(pos++);
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= s.length()) throw error("Unterminated escape");
            c = s.charAt(pos++);
            switch (c) {
                case 'b':
                    sb.append('\b');
                    break;
                case 'f':
                    sb.append('\f');
                    break;
                case 'n':
                    sb.append('\n');
                    break;
                case 'r':
                    sb.append('\r');
                    break;
                case 't':
                    sb.append('\t');
                    break;
                case 'u':
                    // Exactly four hex digits follow and form one UTF-16 char, so a surrogate pair
                    // arrives as two escapes appended in turn.
                    if (pos + 4 > s.length()) throw error("Unterminated escape");
                    try {
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException e) {
                        throw error("Bad \\u escape");
                    }
                    pos += 4;
                    break;
                default:
                    // \" \\ \/ and any other escaped character stand for themselves.
                    sb.append(c);
            }
        }
    }

    private IOException error(String message) {
        return new IOException(message + " at position " + pos);
    }
}
