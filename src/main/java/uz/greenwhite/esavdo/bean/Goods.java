/*
 * Models a goods entry or category with id, name, parent category id, pay-after-shipping flag,
 * children, load time and image, all kept as strings. JSON_ADAPTER reads an object that may carry
 * ten known keys, while the class stores seven values and write emits only those seven keys.
 * Reading skips unknown keys and leaves absent ones null, so the adapter tolerates partial or
 * extended server responses.
 */
package uz.greenwhite.esavdo.bean;

import java.io.IOException;

import uz.greenwhite.lib.json.JsonAdapter;
import uz.greenwhite.lib.json.JsonInput;
import uz.greenwhite.lib.json.JsonOutput;

/**
 * Fields are final Strings set once by the constructor; values such as payaftershipping and
 * children are stored exactly as received and not converted to booleans or lists.
 */
public class Goods {

    public final String id;
    public final String name;
    public final String parentcategoryid;
    public final String payaftershipping;
    public final String children;
    public final String load_time;
    public final String image;

    /**
     * Arguments are positional Strings; the call in read passes them in this exact order, so
     * reordering parameters here requires the same change there.
     */
    public Goods(String id,
                 String name,
                 String parentcategoryid,
                 String payaftershipping,
                 String children,
                 String load_time,
                 String pictureid,
                 String picturename,
                 String pictureformat,
                 String image) {
        this.id = id;
        this.name = name;
        this.parentcategoryid = parentcategoryid;
        this.payaftershipping = payaftershipping;
        this.children = children;
        this.load_time = load_time;
        this.image = image;
    }

    public static final JsonAdapter<Goods> JSON_ADAPTER = new JsonAdapter<Goods>() {
        public static final String K_ID = "id";
        public static final String K_NAME = "name";
        // The constant is spelled K_PAREN_CATEGORY_ID but maps to the key "parentcategoryid",
        // which is what read and write actually use.
        public static final String K_PAREN_CATEGORY_ID = "parentcategoryid";
        public static final String K_PAYAFTERSHIPPING = "payaftershipping";
        public static final String K_CHILDREN = "children";
        public static final String K_LOAD_TIME = "load_time";
        public static final String K_PICTURE_ID = "pictureid";
        public static final String K_PICTURE_NAME = "picturename";
        public static final String K_PICTURE_FORMAT = "pictureformat";
        public static final String K_IMAGE = "image";


        @Override
        public Goods read(JsonInput in) throws IOException {
            String id, name, parentCategoryId, payafter, children, load, pic_id, pic_name, pic_format, image;
            // All ten locals start as null, so any key absent from the input becomes null in the
            // constructed object.
            id = name = parentCategoryId = payafter = children = load = pic_id = pic_name = pic_format = image = null;
            in.beginObject();
            // Keys may arrive in any order; each case takes the value as a string, and a duplicate
            // key keeps its last value.
            while (in.hasNext()) {
                switch (in.nextName()) {
                    case K_ID:
                        id = in.nextString();
                        break;
                    case K_NAME:
                        name = in.nextString();
                        break;
                    case K_PAREN_CATEGORY_ID:
                        parentCategoryId = in.nextString();
                        break;
                    case K_PAYAFTERSHIPPING:
                        payafter = in.nextString();
                        break;
                    case K_CHILDREN:
                        children = in.nextString();
                        break;
                    case K_LOAD_TIME:
                        load = in.nextString();
                        break;
                    case K_PICTURE_ID:
                        pic_id = in.nextString();
                        break;
                    case K_PICTURE_NAME:
                        pic_name = in.nextString();
                        break;
                    case K_PICTURE_FORMAT:
                        pic_format = in.nextString();
                        break;
                    case K_IMAGE:
                        image = in.nextString();
                        break;
                    // Skipping unknown values keeps the reader aligned with the next key; without
                    // it the next nextName call would land on a value.
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new Goods(id, name, parentCategoryId, payafter, children, load, pic_id, pic_name, pic_format, image);
        }

        @Override
        public void write(JsonOutput out, Goods obj) throws IOException {
            // Emits the seven stored fields in a fixed order; reading this output back restores
            // the same seven values.
            out.beginObject();
            out.name(K_ID).value(obj.id);
            out.name(K_NAME).value(obj.name);
            out.name(K_PAREN_CATEGORY_ID).value(obj.parentcategoryid);
            out.name(K_PAYAFTERSHIPPING).value(obj.payaftershipping);
            out.name(K_CHILDREN).value(obj.children);
            out.name(K_LOAD_TIME).value(obj.load_time);
            out.name(K_IMAGE).value(obj.image);
            out.endObject();
        }
    };
}
