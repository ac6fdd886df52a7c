/*
 * Represents one service entry with nine string fields and converts it to and from JSON. The
 * adapter reads members in any order, skipping unknown keys and leaving missing ones null, and it
 * writes all nine keys back. KEY_ADAPTER keys services by id. rename produces a copy that differs
 * only in name, so instances are never modified in place.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.collection.MyMapper;
import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

public class Service {
    /**
     * Returns the id as the key. A null id gives a null key, and services that share an id produce
     * equal keys.
     */
    public static final MyMapper<Service, String> KEY_ADAPTER = new MyMapper<Service, String>() {
        @Override
        public String apply(Service value) {
            return value.id;
        }
    };
    public static final JsonAdapter<Service> JSON_ADAPTER = new JsonAdapter<Service>() {
        public static final String K_ID = "id";
        public static final String K_NAME = "name";
        // Each constant is the exact, case-sensitive JSON key. Read and write both use it, so
        // changing one constant moves that field's key in both directions.
        public static final String K_PAYNETSERVICETYPEID = "paynetservicetypeid";
        public static final String K_ESSPREFIX = "essprefix";
        public static final String K_SERVICETYPE = "servicetype";
        public static final String K_ISNEW = "isnew";
        public static final String K_STID = "stid";
        public static final String K_STNAME = "stname";
        public static final String K_SERVICE_ID = "service_id";

        @Override
        public Service read(final JsonInput input) throws IOException {
            input.beginObject();
            // Locals start null, so an absent key yields a null field.
            String id = null;
            String name = null;
            String paynetservicetypeid = null;
            String essprefix = null;
            String servicetype = null;
            String isnew = null;
            String stid = null;
            String stname = null;
            String service_id = null;

            while (input.hasNext()) {
                switch (input.nextName()) {
                    case K_ID:
                        id = input.nextString();
                        break;
                    case K_NAME:
                        name = input.nextString();
                        break;
                    case K_PAYNETSERVICETYPEID:
                        paynetservicetypeid = input.nextString();
                        break;
                    case K_ESSPREFIX:
                        essprefix = input.nextString();
                        break;
                    case K_SERVICETYPE:
                        servicetype = input.nextString();
                        break;
                    case K_ISNEW:
                        isnew = input.nextString();
                        break;
                    case K_STID:
                        stid = input.nextString();
                        break;
                    case K_STNAME:
                        stname = input.nextString();
                        break;
                    case K_SERVICE_ID:
                        service_id = input.nextString();
                        break;
                    default:
                        // Skipping the value of an unknown key keeps the reader positioned on the
                        // next member name.
                        input.skipValue();
                        break;
                }
            }
            input.endObject();
            // The arguments follow the constructor's parameter order, which differs from the field
            // declaration order: paynetservicetypeid comes third, before essprefix, while the
            // field list puts essprefix first.
            return new Service(id, name,
                    paynetservicetypeid, essprefix, servicetype,
                    isnew, stid, stname, service_id);
        }

        @Override
        public void write(final JsonOutput output, final Service service) throws IOException {
            // Keys are written in the same order as the constructor's parameters, and null fields
            // are passed to value() unchanged.
            output.beginObject();
            output.name(K_ID).value(service.id);
            output.name(K_NAME).value(service.name);
            output.name(K_PAYNETSERVICETYPEID).value(service.paynetservicetypeid);
            output.name(K_ESSPREFIX).value(service.essprefix);
            output.name(K_SERVICETYPE).value(service.servicetype);
            output.name(K_ISNEW).value(service.isnew);
            output.name(K_STID).value(service.stid);
            output.name(K_STNAME).value(service.stname);
            output.name(K_SERVICE_ID).value(service.service_id);
            output.endObject();
        }
    };

    public final String id;
    public final String name;
    public final String essprefix;
    public final String stid;
    public final String stname;
    public final String paynetservicetypeid;
    public final String servicetype;
    public final String isnew;
    public final String service_id;

    /**
     * All parameters are Strings, so callers must pass them in exactly this order. A swap would
     * compile and silently put a value in the wrong field.
     */
    public Service(String id, String name, String paynetservicetypeid, String essprefix, String servicetype, String isnew, String stid, String stname, String service_id) {
        this.id = id;
        this.name = name;
        this.paynetservicetypeid = paynetservicetypeid;
        this.essprefix = essprefix;
        this.servicetype = servicetype;
        this.isnew = isnew;
        this.stid = stid;
        this.stname = stname;
        this.service_id = service_id;
    }

    /**
     * Returns a new Service with the given name and every other field copied from this one,
     * leaving the original unchanged. For example, rename("X") on a service with id "7" gives a
     * service with id "7" and name "X".
     */
    public Service rename(String name) {
        return new Service(id, name,
                paynetservicetypeid, essprefix, servicetype,
                isnew, stid, stname, service_id);
    }
}
