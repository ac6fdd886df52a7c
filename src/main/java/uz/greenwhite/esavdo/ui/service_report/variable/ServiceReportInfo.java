/*
 * Holds one row of a service report as five strings and converts it to and from a JSON object
 * through JSON_ADAPTER. The writer emits every field under fixed keys. The reader accepts those
 * keys in any order and skips unknown ones, so a written value can be read back into an equal set
 * of fields.
 */
package uz.greenwhite.esavdo.ui.service_report.variable;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class ServiceReportInfo {

    public final String servicename;
    public final String abonentnumber;
    public final String valueinaccount;
    public final String cardnumber;
    public final String sysdate;

    public ServiceReportInfo(String servicename, String abonentnumber, String valueinaccount, String cardnumber, String sysdate) {
        this.servicename = servicename;
        this.abonentnumber = abonentnumber;
        this.valueinaccount = valueinaccount;
        this.cardnumber = cardnumber;
        this.sysdate = sysdate;
    }

    public static final JsonAdapter<ServiceReportInfo> JSON_ADAPTER = new JsonAdapter<ServiceReportInfo>() {
        // These key names are shared by write and read, so changing one changes both the emitted
        // JSON and the JSON that is accepted.
        public static final String K_SERVICENAME = "servicename";
        public static final String K_ABONENTNUMBER = "abonentnumber";
        public static final String K_VALUEINACCOUNT = "valueinaccount";
        public static final String K_CARDNUMBER = "cardnumber";
        public static final String K_SYSDATE = "sysdate";

        @Override
        public void write(JsonOutput out, ServiceReportInfo value) throws IOException {
            // All five keys are written on every call, each field passed straight to value(),
            // including fields that are null.
            out.beginObject();
            out.name(K_SERVICENAME).value(value.servicename);
            out.name(K_ABONENTNUMBER).value(value.abonentnumber);
            out.name(K_VALUEINACCOUNT).value(value.valueinaccount);
            out.name(K_CARDNUMBER).value(value.cardnumber);
            out.name(K_SYSDATE).value(value.sysdate);
            out.endObject();
        }

        @Override
        public ServiceReportInfo read(JsonInput in) throws IOException {
            // Each field starts as null, so a key missing from the input leaves that field null.
            // For example, an object holding only servicename yields a ServiceReportInfo with four
            // null fields.
            String servicename = null;
            String abonentnumber = null;
            String valueinaccount = null;
            String cardnumber = null;
            String sysdate = null;
            in.beginObject();
            while (in.hasNext()) {
                // A switch on a string matches names by equals. A repeated key runs its case again
                // and overwrites the earlier value, so the last occurrence wins.
                switch (in.nextName()) {
                    case K_SERVICENAME:
                        servicename = in.nextString();
                        break;
                    case K_ABONENTNUMBER:
                        abonentnumber = in.nextString();
                        break;
                    case K_VALUEINACCOUNT:
                        valueinaccount = in.nextString();
                        break;
                    case K_CARDNUMBER:
                        cardnumber = in.nextString();
                        break;
                    case K_SYSDATE:
                        sysdate = in.nextString();
                        break;
                    default:
                        // An unknown key's value must be consumed with skipValue so the next
                        // hasNext and nextName calls start at the following name; without it the
                        // loop would try to read a value as a name.
                        in.skipValue();
                }
            }
            in.endObject();
            // The object is built only after endObject, once every member has been seen.
            return new ServiceReportInfo(servicename, abonentnumber, valueinaccount, cardnumber, sysdate);
        }
    };
}
