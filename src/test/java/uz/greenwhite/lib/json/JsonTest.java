/*
 * Checks the JSON layer through the Address bean adapter. It parses a server reply that has an
 * unknown nested member, JSON nulls, escapes and both a number and a string id. It then writes the
 * list back, confirms a second round trip changes nothing, and checks that malformed text fails
 * with AppError.
 */
package uz.greenwhite.lib.json;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uz.greenwhite.esavdo.bean.Address;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.error.AppError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonTest {

    @Test
    public void addressesRoundTripThroughTheBeanAdapter() {
        // A server reply: a number id, an unknown nested member, JSON null and escapes.
        String reply = "[{\"id\":17,\"lastname\":\"Иванов\",\"extra\":{\"a\":[1,{\"b\":null}],\"c\":true},"
                + "\"firstname\":\"A \\\"q\\\" \\\\ \\u0041\",\"email\":null,\"phonenumber\":\"998\","
                + "\"address1\":\"line1\\nline2\",\"address2\":\"\"}, {\"id\":\"18\"}]";
        MyArray<Address> list = JsonInput.parse(reply, Address.JSON_ADAPTER.toArray());

        assertEquals(2, list.size());
        Address a = list.get(0);
        // The reply's number 17 is read into the String id as "17".
        assertEquals("17", a.id);
        assertEquals("Иванов", a.lastName);
        // The escaped quotes and backslash are unescaped, and the unicode escape of A becomes A.
        assertEquals("A \"q\" \\ A", a.firstName);
        assertNull(a.email);
        assertEquals("line1\nline2", a.address1);
        // The second element has only an id, so every other member is null.
        assertNull(list.get(1).lastName);

        String json = JsonOutput.stringify(list, Address.JSON_ADAPTER.toArray());
        // Output quotes the id, writes every adapter member even when null, keeps the adapter's
        // member order, and drops the unknown extra member.
        assertEquals("[{\"id\":\"17\",\"lastname\":\"Иванов\",\"firstname\":\"A \\\"q\\\" \\\\ A\","
                + "\"email\":null,\"phonenumber\":\"998\",\"address1\":\"line1\\nline2\",\"address2\":\"\"},"
                + "{\"id\":\"18\",\"lastname\":null,\"firstname\":null,\"email\":null,\"phonenumber\":null,"
                + "\"address1\":null,\"address2\":null}]", json);
        // Parsing this output and writing it again must give identical text.
        assertEquals(json, JsonOutput.stringify(JsonInput.parse(json, Address.JSON_ADAPTER.toArray()),
                Address.JSON_ADAPTER.toArray()));
        assertEquals(0, JsonInput.parse("[]", Address.JSON_ADAPTER.toArray()).size());
    }

    @Test
    public void malformedInputFailsUnchecked() {
        // The cases are a truncated object, a missing colon, a mismatched closing bracket and an
        // unquoted key. Each must throw the unchecked AppError; reaching fail means the text was
        // accepted.
        for (String bad : new String[]{"{\"id\":\"1\",", "{\"id\" \"1\"}", "[{\"id\":\"1\"}}", "{id:1}"}) {
            try {
                JsonInput.parse(bad, Address.JSON_ADAPTER.toArray());
                fail(bad);
            } catch (AppError e) {
                // expected
            }
        }
    }
}
