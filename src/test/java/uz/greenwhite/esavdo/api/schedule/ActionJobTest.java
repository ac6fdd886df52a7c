/*
 * Calls the server started by AppTest through the app's own request beans and ActionJob. It covers
 * password login, the registration SMS code, and adding a cart line then reading it back. Request
 * bodies are built by JsonOutput from each bean's JSON_ADAPTER. The cart test stores a logged-in
 * user with its token in preferences before making the cart calls.
 */
package uz.greenwhite.esavdo.api.schedule;

import org.json.JSONObject;
import org.junit.Test;

import uz.greenwhite.esavdo.AppTest;
import uz.greenwhite.esavdo.api.Const;
import uz.greenwhite.esavdo.api.kernel.Gateway;
import uz.greenwhite.esavdo.bean.User;
import uz.greenwhite.esavdo.bean.data.Card;
import uz.greenwhite.esavdo.bean.request.AddCart;
import uz.greenwhite.esavdo.bean.request.Login;
import uz.greenwhite.esavdo.bean.request.Register;
import uz.greenwhite.esavdo.bean.request.ValidateSms;
import uz.greenwhite.lib.collection.MyArray;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in server as the app's own calls and beans meet it. */
public class ActionJobTest extends AppTest {

    private static JSONObject login(String phone, String password) throws Exception {
        String body = JsonOutput.stringify(new Login(phone, password), Login.JSON_ADAPTER);
        return new JSONObject(ActionJob.newInstance("userAuth.jsp", body).execute());
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        // Const.server keeps the path of the given URL and replaces what comes before it with the
        // base URL from esavdo.server.
        assertEquals(server.baseUrl() + "/api/x", Const.server("http://203.0.113.10:8080/api/x"));

        // The login answer's status is the string 0 on success, together with an authToken, and 1
        // with a msg on failure.
        JSONObject ok = login("+998901234567", "123456");
        assertEquals("0", ok.getString("status"));
        assertFalse(ok.getString("authToken").isEmpty());

        JSONObject wrong = login("+998901234567", "654321");
        assertEquals("1", wrong.getString("status"));
        assertFalse(wrong.getString("msg").isEmpty());
    }

    @Test
    public void registrationSmsCodeIsChecked() throws Exception {
        String phone = "+998935550011";
        // Registration goes through newInstancePaycard with a path rather than a .jsp action.
        String sent = ActionJob.newInstancePaycard("api/External/SendRegisterSmS",
                JsonOutput.stringify(new Register("Ali", "Valiyev", phone), Register.JSON_ADAPTER)).execute();
        assertEquals("0", new JSONObject(sent).getString("status"));
        // The server records the code it sent, so the test reads it back without any SMS.
        String code = server.lastSmsCode(phone);

        // Adding one and wrapping at 1000000 always gives a different number from the sent code;
        // for example, 999999 becomes 0.
        String wrong = String.valueOf((Integer.parseInt(code) + 1) % 1000000);
        // Here status is a JSON boolean, unlike the string status of the login answer.
        assertFalse(validate(phone, wrong).getBoolean("status"));
        assertTrue(validate(phone, code).getBoolean("status"));
    }

    private static JSONObject validate(String phone, String code) throws Exception {
        String body = JsonOutput.stringify(new ValidateSms(phone, code), ValidateSms.JSON_ADAPTER);
        return new JSONObject(ActionJob.newInstancePaycard("api/External/RegisterUser", body).execute());
    }

    @Test
    public void cartLinesReadBackAsCards() throws Exception {
        String token = login("+998901234567", "123456").getString("authToken");
        // The token from a real login is stored with the user before the cart calls that need the
        // session.
        Gateway.instance.getPrefValue().user.set(new User("", "", "+998901234567", "123456", token));

        // Going by the values read back below, the three arguments are the product id 101, the
        // cart type id 1 and the quantity 2.
        String added = ActionJob.newInstance("userSetJSON.jsp",
                JsonOutput.stringify(new AddCart("101", "1", "2"), AddCart.JSON_ADAPTER)).execute();
        assertEquals("0", new JSONObject(added).getString("status"));

        // The body card_list sent with action 29 returns the cart's lines, which parse as Card
        // beans.
        String cart = ActionJob.newInstance("userInfo.jsp?action=29", "card_list").execute();
        MyArray<Card> cards = JsonInput.parse(cart, Card.JSON_ADAPTER.toArray());
        assertEquals(1, cards.size());
        assertEquals("101", cards.get(0).id);
        assertEquals("2", cards.get(0).quantity);
        assertEquals("1", cards.get(0).shoppingcarttypeid);
        // The name is not part of the request; it comes from the server's data for product 101.
        assertEquals("Смартфон Galaxy A10", cards.get(0).name);
    }
}
