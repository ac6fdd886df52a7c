/*
 * Carries a user's sign-up data and serializes it in three request shapes, none of which can be
 * read back. JSON_ADAPTER sends the phone and full name with the company object.
 * JSON_ADAPTER_ADD_ADDRESS sends an address record with action "1", built mostly from fixed
 * values. JSON_ADAPTER_REGISTER sends the account with action "2" and needs the password and
 * address id. The three-argument constructor leaves password and adrId null, and withPassword
 * copies the name data into a new object that has them.
 */
package uz.greenwhite.esavdo.bean.request;

import java.io.IOException;

import uz.greenwhite.lib.error.AppError;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Register {

    public static final JsonAdapter<Register> JSON_ADAPTER = new JsonAdapter<Register>() {
        @Override
        public Register read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, Register r) throws IOException {
            out.beginObject();

            out.name("phoneNumber").value(r.phone);
            // Name and surname are joined with one space by string concatenation, so a null part
            // appears as the text "null", e.g. "Ali" and null give "Ali null".
            out.name("text").value(r.name + " " + r.surname);
            out.name("company").value(ESavdoJson.DEFAULT, ESavdoJson.JSON_ADAPTER_COMPANY);

            out.endObject();
        }
    };

    public static final JsonAdapter<Register> JSON_ADAPTER_ADD_ADDRESS = new JsonAdapter<Register>() {
        @Override
        public Register read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, Register r) throws IOException {
            out.beginObject();

            out.name("73eb65ec486bd1ac4afd696002089508").value("88f0f5300adf1a72d2e1fcfb7ed7fa01");
            out.name("1a0c96ff8c269c287f7388333e430336").value("11a54707b0f52afebe20afa0e60c5d8e");
            out.name("action").value("1");

            // id "0" and the zero, empty and constant fields below are fixed; only the names,
            // email and phone come from the object.
            out.name("id").value("0");
            out.name("firstName").value(r.name);
            out.name("lastName").value(r.surname);
            out.name("email").value(r.email);
            out.name("stateProvinceId").value("135");
            out.name("city").value("Ташкент");
            out.name("address1").value("0");
            out.name("address2").value("0");
            out.name("phoneNumber").value(r.phone);
            out.name("iDistance").value("0");
            out.name("tDistance").value("0");
            out.name("tAddress").value("");
            out.name("tCords").value("");
            out.name("iSummDetail").value("0");

            out.endObject();

        }
    };

    public static final JsonAdapter<Register> JSON_ADAPTER_REGISTER = new JsonAdapter<Register>() {
        @Override
        public Register read(JsonInput jsonInput) throws IOException {
            throw AppError.Unsupported();
        }

        @Override
        public void write(JsonOutput out, Register r) throws IOException {
            out.beginObject();

            out.name("73eb65ec486bd1ac4afd696002089508").value("88f0f5300adf1a72d2e1fcfb7ed7fa01");
            out.name("1a0c96ff8c269c287f7388333e430336").value("11a54707b0f52afebe20afa0e60c5d8e");
            out.name("action").value("2");

            // email is always sent empty here, even when withPassword set one; only the
            // add-address adapter writes the email field.
            out.name("email").value("");
            out.name("password").value(r.password);
            out.name("adrId").value(r.adrId);
            out.name("userName").value(r.phone);


            out.endObject();

        }
    };


    public final String name, surname, phone, password, adrId;
    /**
     * Not final, so the three-argument withPassword can set it after construction; it defaults to
     * the empty string.
     */
    public String email = "";

    public Register(String name, String surname, String phone, String password, String adrId) {
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.password = password;
        this.adrId = adrId;
    }

    public Register(String name, String surname, String phone) {
        this(name, surname, phone, null, null);
    }

    public Register withPassword(String password, String adrId) {
        return new Register(this.name, this.surname, this.phone, password, adrId);
    }

    /**
     * Builds a copy the same way as the two-argument form, then sets email; the receiver is left
     * unchanged.
     */
    public Register withPassword(String password, String adrId, String mail) {
        Register r;
        r = new Register(this.name, this.surname, this.phone, password, adrId);
        r.email = mail;
        return r;
    }

}
